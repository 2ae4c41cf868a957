/*
 * Lists play categories for the mode named in the launching intent, and starts the matching play
 * screen once a category is tapped and the needed permissions are granted. onCreate reads mode and
 * vehicleID, restores a pending selection, binds the list and asks PlayCategoryManager for
 * categories; callback turns a JSON answer into the adapter. A tap stores mSelectedPlayCategory,
 * then either starts play at once or requests location, camera, microphone and storage access.
 * onRequestPermissionsResult then starts play or shows a toast for each refusal. startPlayActivity
 * reads the stored selection, so it must be set before either path reaches it.
 */
package com.draranor.app.play;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.draranor.app.BaseActivity;
import com.draranor.app.R;
import com.draranor.app.apimanager.ApiSerializer;
import com.draranor.app.apimanager.PlayCategoryManager;
import com.draranor.app.helper.SettingHelper;
import com.draranor.app.model.PlayCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaySelectActivity extends BaseActivity {

    ListView lvPlayCategory;
    /**
     * Decides which categories are requested and, in startPlayActivity, which play activity
     * starts.
     */
    String mode;
    private ProgressBar progressBar;

    ArrayList<PlayCategory> playCategory;
    StableArrayAdapter adapter;
    AQuery aQuery;

    /**
     * Passed on unchanged to the play activity; it is 0 when the extra is absent.
     */
    int vehicleID;
    /**
     * The last tapped category, read by startPlayActivity whether the call comes from the tap or
     * from the permission result.
     */
    private PlayCategory mSelectedPlayCategory;
    SettingHelper settingHelper;

    private static final int REQUEST_PERMISSIONS = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_select);

        Intent intent = getIntent();
        mode = intent.getStringExtra("mode");
        vehicleID = intent.getIntExtra("vehicleID", 0);

        Log.d("mode", mode);
        Log.d("vehicleID", "" + vehicleID);

        settingHelper = new SettingHelper(this);
        aQuery = new AQuery(this);
        // A selection waiting for the permission answer outlives recreation
        if (savedInstanceState != null) {
            mSelectedPlayCategory = (PlayCategory) savedInstanceState.getSerializable("selectedPlayCategory");
        }

        // bindWidget runs before the request, so progressBar exists when
        // getPlayCategoryFromService shows it.
        bindWidget();
        getPlayCategoryFromService();

    }

    private void getPlayCategoryFromService() {
        progressBar.setVisibility(View.VISIBLE);
        PlayCategoryManager manager = new PlayCategoryManager(PlaySelectActivity.this);
        manager.getPlayCategory(mode);
    }

    private void bindWidget() {
        lvPlayCategory = (ListView) this.findViewById(R.id.lv_play);
        lvPlayCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Positions index playCategory directly, since the list has no header rows. Before
                // callback fills the list there are no rows to tap.
                mSelectedPlayCategory = playCategory.get(position);

                // All four checks must pass for play to start at once. A single missing grant
                // re-requests all four, and the system prompts only for those not yet granted.
                if (ContextCompat.checkSelfPermission(PlaySelectActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(PlaySelectActivity.this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(PlaySelectActivity.this,
                        Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(PlaySelectActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        startPlayActivity();
                } else {
                    // The order of this array fixes the result indices read in
                    // onRequestPermissionsResult: 0 location, 1 camera, 2 microphone, 3 storage.
                    ActivityCompat.requestPermissions(PlaySelectActivity.this,
                            new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_PERMISSIONS);

                }

            }

        });
        progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
    }

    /**
     * Replaces both list and adapter on each successful answer, so the click handler indexes the
     * same data the list shows.
     */
    private void setDataToAdapter(PlayCategory[] playCategories) {
        playCategory = new ArrayList<PlayCategory>();
        Collections.addAll(playCategory, playCategories);
        adapter = new StableArrayAdapter(this, playCategory);
        lvPlayCategory.setAdapter(adapter);
    }

    /**
     * Rows come from listview_play_category, inflated in getView. The layout passed to the
     * superclass is not used for rows, because getView is overridden.
     */
    private class StableArrayAdapter extends ArrayAdapter<PlayCategory> {

        List<PlayCategory> list;
        Context context;

        public StableArrayAdapter(Context context, List<PlayCategory> list) {
            super(context, R.layout.listview_vehicle, list);
            this.list = list;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;

            // reuse views
            if (rowView == null) {
                LayoutInflater inflater = getLayoutInflater();
                // Inflating against the parent with false keeps the row layout's own parameters
                // without attaching the row twice.
                rowView = inflater.inflate(R.layout.listview_play_category, parent, false);

            }

            TextView tvPlayCategory = (TextView) rowView.findViewById(R.id.tv_play_category);
            ImageView ivIcon = (ImageView) rowView.findViewById(R.id.iv_icon);

            // This local holds one item and hides the activity's list field of the same name
            // inside this method.
            PlayCategory playCategory = list.get(position);

            tvPlayCategory.setText(playCategory.getName());
            // getThumbnailImage is used as a drawable resource id.
            ivIcon.setImageResource(playCategory.getThumbnailImage());

            return rowView;
        }

        /**
         * ArrayAdapter's ids are the row positions. They stay consistent because new data arrives
         * as a new adapter, not as edits to this list.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

    }

    /**
     * Only accelerate and brake map to an activity; any other mode leaves intent null and nothing
     * starts. The vehicle id and the category's id, name, play type and minimal allowed time
     * travel as extras.
     */
    private void startPlayActivity() {
        Intent intent = null;
        switch (mode) {
            case "accelerate":
                intent = new Intent(this.getBaseContext(), PlayAccelerateActivity.class);
                break;
            case "brake":
                intent = new Intent(this.getBaseContext(), PlayBrakeActivity.class);
        }

        if (intent != null) {
            intent.putExtra("vehicleID", vehicleID);

            intent.putExtra("categoryID", mSelectedPlayCategory.getCategoryID());
            intent.putExtra("categoryName", mSelectedPlayCategory.getName());
            intent.putExtra("categoryPlayType", mSelectedPlayCategory.getPlayType());
            intent.putExtra("categoryMinimalAllowedTime", mSelectedPlayCategory.getMinimalAllowedTime());

            startActivity(intent);
        }
    }

    /**
     * Only a response with success set to true fills the list. The progress bar is hidden on every
     * answer.
     */
    public void callback(String url, JSONObject json, AjaxStatus status) {
        progressBar.setVisibility(View.GONE);
        if (json != null) {
            Log.d("callback", status.getCode() + ":" + json.toString());

            try {
                // A missing or non-boolean success field throws JSONException, caught below, which
                // leaves any earlier list on screen.
                if (json.getBoolean("success")) {
                    JSONArray jsonArray = json.getJSONArray("response");

                    PlayCategory[] playCategories = ApiSerializer.getPlayCategoryFromJson(jsonArray);

                    setDataToAdapter(playCategories);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Log.d("callback", "Error:" + status.getCode());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null, so a restored activity has no selection until the next tap.
        // PlayCategory is written as a Serializable.
        outState.putSerializable("selectedPlayCategory", mSelectedPlayCategory);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start sets the screen name and sends one app-view hit.
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.set(Fields.SCREEN_NAME, "Play Select");
        easyTracker.send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array leads to neither branch, so nothing starts and no toast
        // shows. Otherwise each denied permission gets its own toast.
        if (requestCode == REQUEST_PERMISSIONS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
                && grantResults[2] == PackageManager.PERMISSION_GRANTED
                && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
            // All four indices must be granted. Each is compared separately, because the request
            // asked for four permissions in a fixed order.
            startPlayActivity();
        } else if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(getApplicationContext(), R.string.error_location_permission_denied, Toast.LENGTH_SHORT).show();
            }
            if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(getApplicationContext(), R.string.error_camera_permission_denied, Toast.LENGTH_SHORT).show();
            }
            if (grantResults[2] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(getApplicationContext(), R.string.error_microphone_permission_denied, Toast.LENGTH_SHORT).show();
            }
            if (grantResults[3] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(getApplicationContext(), R.string.error_storage_permission_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
