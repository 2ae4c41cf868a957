/*
 * Reads the device's last known location through a Play services location client and asks a track
 * service for tracks near that point. callback turns a JSON answer with a success flag and a
 * response array into list rows. Tapping a row remembers the track and opens the race screen once
 * fine location permission is granted. If the permission is missing, it is requested first, and
 * the race screen opens from the permission result. Connecting the client in onStart, or
 * reconnecting it from the refresh item, is what starts each load, through onConnected.
 */
package com.draranor.app.race;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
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
import com.androidquery.callback.ImageOptions;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.draranor.app.BaseActivity;
import com.draranor.app.R;
import com.draranor.app.apimanager.ApiSerializer;
import com.draranor.app.apimanager.TrackManager;
import com.draranor.app.helper.AlertDialogHelper;
import com.draranor.app.helper.SettingHelper;
import com.draranor.app.model.Track;
import com.draranor.app.model.Vehicle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackSelectActivity extends BaseActivity implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {
    ListView lvTrack;
    /**
     * Rebuilt from each successful answer; list positions index straight into it, so a tap at
     * position 2 reads tracks.get(2), the same element the adapter drew in that row.
     */
    ArrayList<Track> tracks;
    StableArrayAdapter adapter;
    Vehicle vehicle;

    LocationClient mLocationClient;
    /**
     * Set in onConnected from the client's last location and may be null, in which case
     * getTrackFromService shows an error instead of sending a request.
     */
    Location mCurrentLocation;
    AQuery aQuery;
    private ProgressBar progressBar;
    /**
     * Kept across the permission dialog so onRequestPermissionsResult can start the race screen
     * with the track tapped before the dialog appeared.
     */
    private Track mSelectedTrack;

    SettingHelper settingHelper;

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this screen's own location
     * permission request.
     */
    private static final int REQUEST_PERMISSIONS = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_select);

        // Passed in by the caller and forwarded unchanged, with the chosen track, to the race
        // screen.
        vehicle = (Vehicle) this.getIntent().getSerializableExtra("vehicle");

        settingHelper = new SettingHelper(this);

        this.aQuery = new AQuery(this);

        bindWidget();

        // The client is only created here; connect and disconnect are driven by onStart, onStop
        // and the refresh item, and every successful connection triggers a track load.
        mLocationClient = new LocationClient(this, this, this);
    }

    /**
     * Needs a location first; the progress bar shown here is hidden again at the top of callback,
     * whatever the answer.
     */
    private void getTrackFromService() {
        if (mCurrentLocation == null) {
            AlertDialogHelper.showError(this,R.string.unable_to_get_location,null);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        TrackManager trackManager = new TrackManager(this);
        // The request carries only the latitude and longitude of the last known fix, so tracks are
        // looked up around wherever the device was last located.
        trackManager.getTracks(mCurrentLocation.getLatitude(),mCurrentLocation.getLongitude());
    }

    private void bindWidget() {
        lvTrack = (ListView) findViewById(R.id.lv_track);
        lvTrack.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                mSelectedTrack = tracks.get(position);

                // The permission is checked on each tap rather than once, so a grant or revoke
                // made in system settings while this screen is open is picked up.
                boolean hasLocationPermission = ContextCompat.checkSelfPermission(TrackSelectActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                if (hasLocationPermission) {
                    startRaceModeActivity();
                } else {
                    // The tap is not lost: mSelectedTrack is already set, and a granted result
                    // reopens the flow in onRequestPermissionsResult.
                    requestRunTimePermission();
                }
            }

        });
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    /**
     * The race screen receives both extras under the keys "vehicle" and "track"; mSelectedTrack
     * must be set before this runs.
     */
    private void startRaceModeActivity() {
        Log.d("select track","trackID:"+mSelectedTrack.getTrackID());
        Intent intent = new Intent(this,RaceModeActivity.class);
        intent.putExtra("vehicle",vehicle);
        intent.putExtra("track",mSelectedTrack);
        startActivity(intent);
    }

    private void requestRunTimePermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_PERMISSIONS);
    }


    /**
     * Binds each Track to a row showing its name, location and picture, plus a marker that appears
     * only for course-type tracks.
     */
    private class StableArrayAdapter extends ArrayAdapter<Track> {
        List<Track> list;
        Context context;

        public StableArrayAdapter(Context context, List<Track> list) {
            super(context, R.layout.listview_vehicle, list);
            this.list = list;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused as they are, so every view in the row is reset below for
            // the new position rather than relying on the inflated defaults.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listview_track, parent, false);
            }

            ImageOptions options = new ImageOptions();
            options.fileCache = true;
            options.memCache = true;
            options.animation = AQuery.FADE_IN;

            TextView nameLabel = (TextView) convertView.findViewById(R.id.track_name_label);
            TextView locationLabel = (TextView) convertView.findViewById(R.id.track_location_label);
            ImageView trackImageView = (ImageView) convertView.findViewById(R.id.track_image);
            ImageView trackCourseImage = (ImageView) convertView.findViewById(R.id.track_course_image);

            Track track = list.get(position);
            aQuery.id(nameLabel).text(track.getName());
            aQuery.id(locationLabel).text(track.getLocation());
            // The cached placeholder doubles as the preset shown while the picture loads and as
            // the width the picture is requested at.
            Bitmap placeholder = aQuery.getCachedImage(R.drawable.track_placeholder);
            String url = "";
            // url stays empty when the track has no picture URL; otherwise the URL's string form
            // is passed to the image load.
            if (list.get(position).getPictureUrl() != null) {
                url = list.get(position).getPictureUrl().toString();
            }
            options.preset = placeholder;
            options.fallback = R.drawable.track_placeholder;
            options.targetWidth = placeholder.getWidth();
            aQuery.id(trackImageView).image(url, options);

            // INVISIBLE rather than GONE keeps the marker's space in the layout, so rows with and
            // without the marker line up.
            trackCourseImage.setVisibility(track.getTrackType() == Track.TrackType.TrackTypeCourse ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }


    /**
     * Replaces the list and adapter instead of updating them, so a refresh shows only the latest
     * answer, and the click handler reads the same list the adapter displays.
     */
    private void setDataToAdapter(Track[] retrievedTracks) {
        tracks = new ArrayList<>();
        Collections.addAll(tracks, retrievedTracks);
        adapter = new StableArrayAdapter(this, tracks);
        lvTrack.setAdapter(adapter);
    }

    //callback: the bar goes away on every answer, and an answer without a list says so
    public void callback(String url, JSONObject json, AjaxStatus status) {
        progressBar.setVisibility(View.GONE);
        if (json != null) {
            Log.d("callback", status.getCode() + ":" + json.toString());
            try {
                // Only success true with a parsable response array returns early; success false, a
                // missing key or a parse error falls through to the toast, so {"success":false}
                // with status 200 shows "Error:200".
                if (json.getBoolean("success")) {
                    JSONArray jsonArray = json.getJSONArray("response");
                    Track[] retrievedTracks = ApiSerializer.getTracksFromJson(jsonArray);
                    setDataToAdapter(retrievedTracks);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("callback", "Error:" + status.getCode());
        }
        Toast.makeText(this, "Error:" + status.getCode(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.i("GMS", "connected");
        // The last location can be null when no fix is known, and getTrackFromService then reports
        // that instead of loading.
        mCurrentLocation = mLocationClient.getLastLocation();
        getTrackFromService();
    }

    @Override
    public void onDisconnected() {
        Log.i("GMS", "disconnected");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("GMS", "ConnectionFailed:" + connectionResult.toString());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the disconnect in onStop, so each return to this screen reconnects and
        // reloads tracks through onConnected.
        mLocationClient.connect();
        Tracker tracker = EasyTracker.getInstance(this);
        // The screen name is set before sending the app view so the hit is attributed to this
        // screen.
        tracker.set(Fields.SCREEN_NAME,"Track Select");
        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onStop() {
        mLocationClient.disconnect();
        EasyTracker.getInstance(this).activityStop(this);
        super.onStop();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.track_select, menu);
        // Returning true is what makes the inflated menu, including the refresh item, appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // Refresh reconnects, since connect alone does nothing on a connected client, so
                // the reload happens through onConnected, with a fresh last location.
                mLocationClient.disconnect();
                mLocationClient.connect();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since a single permission was requested; an empty
        // result array, as when the dialog is dismissed, does nothing.
        if (requestCode == REQUEST_PERMISSIONS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRaceModeActivity();

        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // A denial leaves mSelectedTrack set but starts nothing; the next tap checks the
            // permission again.
            Toast.makeText(this,R.string.error_location_permission_denied, Toast.LENGTH_SHORT).show();
        }
    }

}
