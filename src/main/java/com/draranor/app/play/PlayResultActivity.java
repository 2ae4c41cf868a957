/*
 * Shows the lap times passed in the launching intent and a leaderboard for the same category in
 * one shared list view, and a segmented radio group switches between them. onCreate binds the
 * widgets, builds both header rows, reads the intent, starts the leaderboard request and shows the
 * recorded times first. callback later builds the leaderboard adapter from a JSON answer. The two
 * display methods swap header and adapter on lvResult. Apart from them, only callback changes the
 * list, and only when the leaderboard tab is already checked. The screen is left through a share
 * chooser, or through Up or Back, which restart RootActivity in a cleared task.
 */
package com.draranor.app.play;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.draranor.app.BaseActivity;
import com.draranor.app.R;
import com.draranor.app.RootActivity;
import com.draranor.app.apimanager.ApiSerializer;
import com.draranor.app.apimanager.LeaderboardManager;
import com.draranor.app.helper.FlagHelper;
import com.draranor.app.helper.ImageHelper;
import com.draranor.app.model.PlayEvent;
import com.draranor.app.model.Vehicle;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayResultActivity extends BaseActivity {

    ListView lvResult;
    RadioGroup segmentedOption;
    RadioButton optionMyLap, optionLeaderboard;
    AQuery aQuery;

    View leaderboardHeader;
    View recordedTimeHeader;

    ArrayAdapterRecordedTime arrayAdapterRecordedTime;
    ArrayAdapterLeaderboard arrayAdapterLeaderboard;
    /**
     * Rows parsed by the last successful callback. It is null until then, and so is
     * arrayAdapterLeaderboard.
     */
    ArrayList<PlayEvent> leaderboard;

    private ProgressBar progressBar;

    /**
     * Read from the categoryID extra only when a results extra is present. Otherwise it stays 0,
     * which is still sent as the leaderboard category and adds no share subject.
     */
    int playCategoryID;
    int vehicleID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_result);
        bindActionbar();
        // bindWidget must run first: it binds progressBar, which getPlayLeaderboard shows, and it
        // builds both headers that displayRecordedTimeOnListView attaches.
        bindWidget();
        // Sets playCategoryID before getPlayLeaderboard sends it, and builds
        // arrayAdapterRecordedTime; without a results extra that adapter stays null.
        getDataFromIntent();
        getPlayLeaderboard();

        displayRecordedTimeOnListView();

    }

    private void bindActionbar() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.play_result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_share) {
            shareResult();
            return true;
        } else if (id == android.R.id.home) {
            goToHome();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK with FLAG_ACTIVITY_CLEAR_TASK finishes the activities in the current
     * task before RootActivity starts, so Back from the root cannot return here or to the play
     * screens before it.
     */
    private void goToHome() {
        Intent intent = new Intent(this, RootActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void shareResult() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.message_my_result));
        intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name));

        // Category IDs 1 to 4, 9 and 10 count as accelerate and 5 to 8 as brake, matching the switch in
        // getDataFromIntent. Any other ID adds no subject.
        switch (playCategoryID) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 9:
            case 10:
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.message_accelerate_result));
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.message_brake_result));
                break;
        }

        intent.putExtra(Intent.EXTRA_STREAM, ImageHelper.getViewScreenShot(lvResult));
        intent.setType("image/*");

        // The chooser lets the user pick the receiving app for this share, even when a default app
        // exists.
        startActivity(Intent.createChooser(intent, getResources().getText(R.string.menu_action_share)));

    }

    /**
     * Back also goes through goToHome, so it does not simply pop to the activity that launched
     * this one.
     */
    @Override
    public void onBackPressed() {
        goToHome();
    }

    /**
     * Turns each long in the results extra into a PlayEvent with that recorded time and one play
     * type for the whole list, keeping array order. For example, categoryID 9 with results {5230,
     * 4980} gives two accelerate events in that order. An empty array gives an empty adapter.
     */
    private void getDataFromIntent() {
        Intent intent = getIntent();

        if (intent.hasExtra("results")) {
            long results[] = intent.getLongArrayExtra("results");

            playCategoryID = intent.getIntExtra("categoryID", 0);
            PlayEvent.PlayType playType;

            switch (playCategoryID) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 9:
                case 10:
                    playType = PlayEvent.PlayType.PlayTypeAccelerate;
                    break;

                case 5:
                case 6:
                case 7:
                case 8:
                    playType = PlayEvent.PlayType.PlayTypeBrake;
                    break;

                // Unlisted IDs, including the 0 default when categoryID is absent, become
                // PlayTypeAny.
                default:
                    playType = PlayEvent.PlayType.PlayTypeAny;
                    break;
            }

            ArrayList<PlayEvent> list = new ArrayList<PlayEvent>();
            for (long result : results) {
                PlayEvent playEvent = new PlayEvent();
                playEvent.setRecordedTime(result);
                playEvent.setPlayType(playType);
                list.add(playEvent);
            }

            arrayAdapterRecordedTime = new ArrayAdapterRecordedTime(this, list);

        }

        if (intent.hasExtra("vehicleID")) {
            vehicleID = intent.getIntExtra("vehicleID", 0);
        }

    }

    private void bindWidget() {
        lvResult = (ListView) this.findViewById(R.id.lv_result);
        segmentedOption = (RadioGroup) this.findViewById(R.id.segmented_option);
        // The same segmented_option view is cast a second time, as SegmentedGroup, only so it can
        // be tinted.
        SegmentedGroup segmentedGroup = (SegmentedGroup) findViewById(R.id.segmented_option);
        segmentedGroup.setTintColor(getResources().getColor(R.color.ColorPrimary));
        optionMyLap = (RadioButton) this.findViewById(R.id.rb_result_option_recorded_time);
        optionLeaderboard = (RadioButton) this.findViewById(R.id.rb_result_option_leaderboard);
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);

        // Both headers are built once here, so switching tabs detaches and reattaches the same
        // View objects.
        makeListViewHeaderForLeaderboard();
        makeListViewHeaderForRecordedTime();

        setSegmentedOptionOnClick();

    }

    /**
     * The bar stays visible until callback hides it. The request uses playCategoryID, so it must
     * come after getDataFromIntent.
     */
    private void getPlayLeaderboard() {
        progressBar.setVisibility(View.VISIBLE);

        LeaderboardManager leaderboardManager = new LeaderboardManager(PlayResultActivity.this);
        leaderboardManager.getPlayLeaderboard(playCategoryID);
    }

    private void setSegmentedOptionOnClick() {
        // The listener fires only when the checked button changes, so tapping the tab that is
        // already selected rebuilds nothing.
        segmentedOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_result_option_leaderboard:
                        displayLeaderboardOnListView();
                        break;

                    case R.id.rb_result_option_recorded_time:
                        displayRecordedTimeOnListView();
                        break;
                }
            }
        });
    }

    /**
     * Removes the other tab's header before adding this one, so one header row shows; removing a
     * header that is not attached does nothing. The header goes in before setAdapter, because
     * older Android releases refuse addHeaderView once an adapter is set. Until callback succeeds,
     * the adapter set here is null.
     */
    private void displayLeaderboardOnListView() {
        lvResult.removeHeaderView(recordedTimeHeader);
        lvResult.addHeaderView(leaderboardHeader);
        lvResult.setAdapter(arrayAdapterLeaderboard);
    }

    private void displayRecordedTimeOnListView() {
        lvResult.removeHeaderView(leaderboardHeader);
        lvResult.addHeaderView(recordedTimeHeader);
        lvResult.setAdapter(arrayAdapterRecordedTime);
    }

    /**
     * Reuses the lap row layout as the leaderboard header. The first column gets the name heading,
     * the middle column is blanked and the last gets the time heading, all bold in the primary
     * colour.
     */
    private void makeListViewHeaderForLeaderboard() {
        LayoutInflater mInflater = LayoutInflater.from(this);
        leaderboardHeader = mInflater.inflate(R.layout.listview_race_result_my_lap, null);

        TextView label0 = (TextView) leaderboardHeader.findViewById(R.id.tv_lap_number);
        TextView label1 = (TextView) leaderboardHeader.findViewById(R.id.tv_time);
        TextView label2 = (TextView) leaderboardHeader.findViewById(R.id.tv_diff);

        label0.setText(R.string.lv_header_name);
        label0.setTextColor(getResources().getColor(R.color.ColorPrimary));
        label0.setTypeface(null, Typeface.BOLD);

        label1.setText("");

        label2.setText(R.string.lv_header_time);
        label2.setTextColor(getResources().getColor(R.color.ColorPrimary));
        label2.setTypeface(null, Typeface.BOLD);

        leaderboardHeader.setClickable(false);
    }

    private void makeListViewHeaderForRecordedTime() {
        // this deals with the label header at the top of the row
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Inflates the same layout as the recorded-time rows, so the two headings sit in the same
        // columns as each row's time and difference.
        recordedTimeHeader = mInflater.inflate(R.layout.listview_play_result, null);

        TextView label1 = (TextView) recordedTimeHeader.findViewById(R.id.tv_label1);
        TextView label2 = (TextView) recordedTimeHeader.findViewById(R.id.tv_label2);

        label1.setText(R.string.lv_header_time);
        label1.setTextColor(getResources().getColor(R.color.ColorPrimary));
        label1.setTypeface(null, Typeface.BOLD);

        label2.setText(getResources().getString(R.string.lv_header_difference) + "");
        label2.setTextColor(getResources().getColor(R.color.ColorPrimary));
        label2.setTypeface(null, Typeface.BOLD);

        recordedTimeHeader.setClickable(false);
    }

    /**
     * Only a response with success set to true replaces the leaderboard adapter, and shows it when
     * its tab is already selected. The progress bar is hidden on every answer.
     */
    public void callback(String url, JSONObject json, AjaxStatus status) {
        progressBar.setVisibility(View.GONE);
        if (json != null) {
            Log.d("callback", status.getCode() + ":" + json.toString());

            try {
                // getBoolean throws JSONException when success is missing or not convertible to a
                // boolean; the catch below then leaves any earlier leaderboard in place.
                if (json.getBoolean("success")) {
                    JSONArray jsonArray = json.getJSONArray("response");

                    PlayEvent[] playEvents = ApiSerializer.getPlayEventFromJson(jsonArray);
                    // Every success builds a fresh list and adapter that replace the earlier ones
                    // rather than adding to them.
                    leaderboard = new ArrayList<PlayEvent>();
                    for (PlayEvent playEvent : playEvents) {
                        leaderboard.add(playEvent);
                    }

                    arrayAdapterLeaderboard = new ArrayAdapterLeaderboard(getBaseContext(), leaderboard);
                    // While the recorded-time tab is checked, the new adapter is only stored;
                    // displayLeaderboardOnListView sets it on the next switch.
                    if (segmentedOption.getCheckedRadioButtonId() == R.id.rb_result_option_leaderboard) {
                        lvResult.setAdapter(arrayAdapterLeaderboard);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Log.d("callback", "Error:" + status.getCode());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start sets the screen name and sends one app-view hit, so returning to this
        // activity counts again.
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.set(Fields.SCREEN_NAME, "Play Result");
        easyTracker.send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Builds leaderboard rows in list order. The rank shown is the row position, not a field of
     * the event, so ranks follow the order ApiSerializer returned.
     */
    private class ArrayAdapterLeaderboard extends ArrayAdapter<PlayEvent> {

        List<PlayEvent> list;
        Context context;

        public ArrayAdapterLeaderboard(Context context, List<PlayEvent> list) {
            super(context, R.layout.listview_race_result_leaderboard, list);
            this.list = list;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row still holds an earlier event's content. Every text view and the flag
            // are overwritten below.
            View rowView = convertView;

            // reuse views
            if (rowView == null) {
                LayoutInflater inflater = getLayoutInflater();
                rowView = inflater.inflate(R.layout.listview_race_result_leaderboard, null);
            }

            ImageOptions options = new ImageOptions();
            options.animation = -1;
            PlayEvent playEvent = list.get(position);

            TextView tvPosition = (TextView) rowView.findViewById(R.id.tv_position);
            TextView tvTime = (TextView) rowView.findViewById(R.id.tv_time);
            TextView tvUser = (TextView) rowView.findViewById(R.id.tv_user);
            TextView tvVehicle = (TextView) rowView.findViewById(R.id.tv_vehicle);
            ImageView ivVehicleType = (ImageView) rowView.findViewById(R.id.iv_vehicle_type);
            ImageView ivFlag = (ImageView) rowView.findViewById(R.id.iv_flag);

            // %02d pads to at least two digits. Position 0 shows #01, position 11 shows #12, and
            // position 99 shows #100.
            tvPosition.setText(String.format("#%02d", position + 1));
            tvTime.setText(playEvent.getRecordedTimeWithMinuteFormat());
            tvUser.setText(playEvent.getUserFullName());
            tvVehicle.setText(playEvent.getVehicleBrand() + " " + playEvent.getVehicleModel() + ", " + playEvent.getVehicleYear());

            // This AQuery is scoped to the row, so id(...) finds views inside this row only.
            AQuery rowQuery = new AQuery(rowView);

            // The bike and car branches differ only in the placeholder drawable. Other vehicle
            // types skip the image block entirely.
            if (playEvent.getVehicleType() == Vehicle.VehicleType.VehicleTypeBike) {
                // The drawable is set directly first, so the row shows the placeholder at once,
                // before any download.
                ivVehicleType.setImageResource(R.drawable.bike_placeholder);
                // The placeholder bitmap's pixel width is used both as the target width for
                // downscaling the downloaded picture and as the rounding value.
                Bitmap placeholder = rowQuery.getCachedImage(R.drawable.bike_placeholder);
                String url = playEvent.getVehiclePictureUrl().toString();
                // preset is shown while the URL loads, and fallback replaces it if loading fails.
                options.preset = BitmapFactory.decodeResource(context.getResources(), R.drawable.bike_placeholder);
                options.fallback = R.drawable.bike_placeholder;
                options.targetWidth = placeholder.getWidth();
                options.round = placeholder.getWidth();
                rowQuery.id(ivVehicleType).image(url, options);

            } else if (playEvent.getVehicleType() == Vehicle.VehicleType.VehicleTypeCar) {
                ivVehicleType.setImageResource(R.drawable.car_placeholder);
                Bitmap placeholder = rowQuery.getCachedImage(R.drawable.car_placeholder);
                String url = playEvent.getVehiclePictureUrl().toString();
                options.preset = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_placeholder);
                options.fallback = R.drawable.car_placeholder;
                options.targetWidth = placeholder.getWidth();
                options.round = placeholder.getWidth();
                rowQuery.id(ivVehicleType).image(url, options);
            }

            ivFlag.setImageResource(FlagHelper.getFlag(playEvent.getUserNationality(), getBaseContext()));

            return rowView;
        }

        private int findBestLap() {
            // the default is the first in the list
            int best = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(best).getRecordedTime() > list.get(i).getRecordedTime()) {
                    best = i;
                }
            }
            return best;
        }
    }

    /**
     * Shows each recorded time and its gap to the fastest time in the same list. The fastest row
     * gets the best label instead of a gap.
     */
    private class ArrayAdapterRecordedTime extends ArrayAdapter<PlayEvent> {

        List<PlayEvent> list;
        Context context;

        public ArrayAdapterRecordedTime(Context context, List<PlayEvent> list) {
            super(context, R.layout.listview_play_result, list);
            this.list = list;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;

            // reuse views
            if (rowView == null) {
                LayoutInflater inflater = getLayoutInflater();
                rowView = inflater.inflate(R.layout.listview_play_result, null);
            }

            PlayEvent playEvent = list.get(position);

            TextView tvLabel1 = (TextView) rowView.findViewById(R.id.tv_label1);
            TextView tvLabel2 = (TextView) rowView.findViewById(R.id.tv_label2);

            tvLabel1.setText(playEvent.getRecordedTimeWithMinuteFormat());

            // findBestLap scans the whole list on every call, and it runs up to twice per row, so
            // drawing n rows costs about 2n² comparisons.
            if (position == findBestLap()) {
                tvLabel2.setText(R.string.label_best);
            } else {
                // The deltaTo result is divided by 1000 and printed with three decimals after a
                // literal plus sign. A delta of 1234 shows +1.234, and one of 50 shows +0.050.
                tvLabel2.setText(String.format("+%.3f", (float) playEvent.deltaTo(list.get(findBestLap())) / 1000));
            }

            return rowView;
        }

        /**
         * Returns the index of the smallest recorded time. The strict comparison keeps the
         * earliest of equal times, so times 5200, 4800, 4800 give index 1. An empty list returns
         * 0.
         */
        private int findBestLap() {
            // the default is the first in the list
            int best = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(best).getRecordedTime() > list.get(i).getRecordedTime()) {
                    best = i;
                }
            }
            return best;
        }
    }

}
