/*
 * Shows the result of a race as a single list that switches between the user's own laps and a
 * leaderboard, with a segmented radio group choosing the view. onCreate reads both data sets from
 * the launching intent, builds the widgets and two header rows, then starts on the My Lap view and
 * attaches one click listener. Each view swaps in its own header and adapter, so list position 0
 * is always the header and data rows start at 1. Tapping a lap opens RaceResultDetailActivity,
 * tapping a leaderboard entry opens RaceResultCompareActivity, and the share action sends a
 * screenshot of the list.
 */
package com.draranor.app.race;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.draranor.app.BaseActivity;
import com.draranor.app.R;
import com.draranor.app.RootActivity;
import com.draranor.app.helper.FlagHelper;
import com.draranor.app.helper.ImageHelper;
import com.draranor.app.helper.TimeFormatHelper;
import com.draranor.app.model.Lap;
import com.draranor.app.model.Vehicle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds both data sets and both adapters for the whole life of the screen, so switching views only
 * re-binds the list and never re-reads the intent.
 */
public class RaceResultActivity extends BaseActivity {

    private ShareActionProvider mShareActionProvider;

    ListView lvResult;
    RadioGroup segmentedOption;
    RadioButton optionMyLap, optionLeaderboard;

    /**
     * Leaderboard entries in rank order as received; the click listener indexes this array with
     * the list position minus one.
     */
    Lap[] leaderboard;
    /**
     * The user's laps in lap order; the My Lap adapter shows this same list, and the click handler
     * picks best and clicked laps from it.
     */
    ArrayList<Lap> myLaps;

    /**
     * Header rows inflated once in bindWidget and swapped in and out of the list by the two
     * display methods.
     */
    View myLapHeader, leaderboardHeader;

    AdapterView.OnItemClickListener onItemClickListener;

    AQuery aQuery;

    ArrayAdapterLeaderboard arrayAdapterLeaderboard;
    ArrayAdapterMyLap arrayAdapterMyLap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_race_result);

        // Initialize AQuery
        aQuery = new AQuery(this);

        // Data is read before widgets are bound and the first view is shown, because
        // displayMyLapOnListView hands the adapter created here to the list view.
        getDataFromIntent();
        bindWidget();

        // My Lap is the view shown first, so it is loaded here without waiting for a radio change
        // event.
        displayMyLapOnListView();

        initOnItemClickListener();
        lvResult.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.race_result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if(menuItem.getItemId() == R.id.action_share){
            // Builds its own chooser intent instead of going through the share action provider.
            shareResult();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void setShareIntent(Intent shareIntent) {
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }

    private void shareResult(){
        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.message_my_result));
        intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.message_race_result));
        intent.putExtra(Intent.EXTRA_STREAM, ImageHelper.getViewScreenShot(lvResult));
        intent.setType("image/*");
        startActivity(Intent.createChooser(intent, getResources().getText(R.string.menu_action_share)));
    }

    @Override
    public void onBackPressed() {
        // Back goes to RootActivity in a new, cleared task rather than the default finish, so the
        // race screens behind this one are dropped from the back stack.
        Intent intent = new Intent(this, RootActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Get all data from previous activity, either is lap data or leaderboard data.
     */
    private void getDataFromIntent() {
        Intent intent = getIntent();

        // Get lap data
        if(intent.hasExtra("myLap")) {
            // The adapter is built only when the extra is present; without it arrayAdapterMyLap
            // stays null and the My Lap view has no rows.
            myLaps = intent.getParcelableArrayListExtra("myLap");
            arrayAdapterMyLap = new ArrayAdapterMyLap(this, myLaps);
        }

        // Get leaderboard data
        if(intent.hasExtra("leaderboard")) {
            Parcelable[] leaderboardParcelable = intent.getParcelableArrayExtra("leaderboard");
            // A present but null array gives an empty leaderboard, so the adapter is still created
            // and shows no rows.
            if (leaderboardParcelable == null) {
                leaderboard = new Lap[0];
            } else {
                // A Parcelable[] cannot be cast straight to Lap[], so the elements are copied into
                // a new Lap[]; System.arraycopy throws ArrayStoreException if any element is not a
                // Lap.
                leaderboard = new Lap[leaderboardParcelable.length];
                System.arraycopy(leaderboardParcelable, 0, leaderboard, 0, leaderboardParcelable.length);
            }

            // Convert leaderboard to ArrayList for array adapter
            List<Lap> listLeaderboard = new ArrayList<Lap>();
            for (Lap lap : leaderboard) {
                listLeaderboard.add(lap);
            }
            arrayAdapterLeaderboard = new ArrayAdapterLeaderboard(this, listLeaderboard);
        }
    }

    /**
     * Bind all UI widgets to be controlled by this activity.
     */
    private void bindWidget() {
        this.lvResult = (ListView) findViewById(R.id.lv_result);
        this.segmentedOption = (RadioGroup) findViewById(R.id.segmented_option);
        this.optionMyLap = (RadioButton) findViewById(R.id.rb_result_option_my_lap);
        this.optionLeaderboard = (RadioButton) findViewById(R.id.rb_result_option_leaderboard);

        // Both headers are built up front so the display methods can add and remove the same View
        // objects by reference.
        makeListViewHeaderForLeaderboard();
        makeListViewHeaderForMyLap();

        // The listener is registered after the radio buttons are looked up, and only switches
        // views on later check changes.
        setSegmentedOptionOnClick();
    }

    /**
     * Define onItemClickListener for list view.
     */
    private void initOnItemClickListener() {
        this.onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header row of whichever view is showing, so taps on it are
                // ignored.
                if (position == 0) {
                    return;
                }

                // If user view My Lap
                if(segmentedOption.getCheckedRadioButtonId() == R.id.rb_result_option_my_lap) {
                    Intent intent = new Intent(getBaseContext(), RaceResultDetailActivity.class);
                    // The raw position is passed as the lap number before the header offset is
                    // removed, which makes it 1-based: tapping the third row (position 3) sends
                    // lapNumber 3 and shows myLaps index 2.
                    intent.putExtra("lapNumber", position);

                    position -= 1;    // Decrease position by one because header will be the 0 index

                    // Calculate difference
                    if(position == findBestLap(myLaps)){
                        intent.putExtra("lapDiff", getString(R.string.label_best));
                    } else {
                        intent.putExtra("lapDiff", String.format("+%.3f", myLaps.get(position).deltaToLap(myLaps.get(findBestLap(myLaps))) / 1000.0F));
                    }

                    intent.putExtra("lap", myLaps.get(position));
                    startActivity(intent);
                } else if(segmentedOption.getCheckedRadioButtonId() == R.id.rb_result_option_leaderboard) { // If user view Leaderboard
                    Intent intent = new Intent(getBaseContext(), RaceResultCompareActivity.class);
                    // The compare screen always gets the user's best lap, whichever leaderboard
                    // row was tapped, together with the entry at position - 1 (tapping position 1
                    // picks the leader).
                    intent.putExtra("myLap", myLaps.get(findBestLap(myLaps)));
                    intent.putExtra("leaderboardLap", leaderboard[position - 1]);
                    startActivity(intent);
                }
            }
        };
    }

    /**
     * Define onClickListener for segmented option.
     */
    private void setSegmentedOptionOnClick() {
        segmentedOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
                // Switches views from the newly checked id; any other id leaves the list as it is.
                switch(radioId) {
                    case R.id.rb_result_option_my_lap:
                        displayMyLapOnListView();
                        break;
                    case R.id.rb_result_option_leaderboard:
                        displayLeaderboardOnListView();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Display leaderboard data on ListView.
     */
    private void displayLeaderboardOnListView() {
        // Remove the existing header first
        lvResult.removeHeaderView(myLapHeader);

        // Add leaderboard header
        lvResult.addHeaderView(leaderboardHeader);
        // The adapter is set again after the header is added, so the list wraps it with the
        // current header and data rows start at position 1.
        lvResult.setAdapter(arrayAdapterLeaderboard);
    }

    /**
     * Display my lap data on ListView.
     */
    private void displayMyLapOnListView() {
        // Remove the existing header first
        lvResult.removeHeaderView(leaderboardHeader);

        // Add My Lap header
        lvResult.addHeaderView(myLapHeader);
        lvResult.setAdapter(arrayAdapterMyLap);
    }

    /**
     * Make list view header for leaderboard.
     */
    private void makeListViewHeaderForLeaderboard() {
        // Reuses the My Lap row layout: the lap-number column holds the name label, the time
        // column is blanked and the diff column holds the time label.
        leaderboardHeader = LayoutInflater.from(this).inflate(R.layout.listview_race_result_my_lap, null);
        TextView tvLapNumber = (TextView) leaderboardHeader.findViewById(R.id.tv_lap_number);
        TextView tvTime = (TextView) leaderboardHeader.findViewById(R.id.tv_time);
        TextView tvDiff = (TextView) leaderboardHeader.findViewById(R.id.tv_diff);

        tvLapNumber.setText(R.string.lv_header_name);
        tvLapNumber.setTypeface(null, Typeface.BOLD);

        tvTime.setText("");

        tvDiff.setText(R.string.lv_header_time);
        tvDiff.setTypeface(null, Typeface.BOLD);

        leaderboardHeader.setClickable(false);
    }

    /**
     * Make list view header for my lap.
     */
    private void makeListViewHeaderForMyLap() {
        myLapHeader = LayoutInflater.from(this).inflate(R.layout.listview_race_result_my_lap, null);
        TextView tvLapNumber = (TextView) myLapHeader.findViewById(R.id.tv_lap_number);
        TextView tvTime = (TextView) myLapHeader.findViewById(R.id.tv_time);
        TextView tvDiff = (TextView) myLapHeader.findViewById(R.id.tv_diff);

        tvLapNumber.setText(R.string.lv_header_lap);
        tvLapNumber.setTypeface(null, Typeface.BOLD);

        tvTime.setText("        " + getResources().getString(R.string.lv_header_time));
        tvTime.setTypeface(null, Typeface.BOLD);

        tvDiff.setText("");

        // Header rows are also skipped in the click listener by their position 0.
        myLapHeader.setClickable(false);
    }

    /**
     * Find the index of the lap with the shortest lap time.
     */
    private int findBestLap(ArrayList<Lap> laps) {
        // Returns the index of the first lap with the smallest lap time; the strict > keeps the
        // earlier lap on ties, so times 62000, 60500, 60500 give index 1, and an empty list
        // returns 0.
        int index = 0;
        for (int i = 0; i < laps.size(); i++) {
            if(laps.get(index).getLapTime() > laps.get(i).getLapTime()) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Array Adapter for leaderboard list view.
     */
    private class ArrayAdapterLeaderboard extends ArrayAdapter<Lap> {

        Context context;
        List<Lap> list;

        public ArrayAdapterLeaderboard(Context context, List<Lap> objects) {
            // Keeps its own reference to the list passed in so getView can read laps by position.
            super(context, R.layout.listview_race_result_leaderboard, objects);
            this.list = objects;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one and inflates a new row only
            // otherwise.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.listview_race_result_leaderboard, null);
            }

            ImageOptions imgOpt = new ImageOptions();
            imgOpt.animation = AQuery.FADE_IN;

            Lap lap = list.get(position);
            TextView tvPosition = (TextView) convertView.findViewById(R.id.tv_position);
            TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            TextView tvUser = (TextView) convertView.findViewById(R.id.tv_user);
            TextView tvVehicle = (TextView) convertView.findViewById(R.id.tv_vehicle);
            ImageView ivVehicle = (ImageView) convertView.findViewById(R.id.iv_vehicle_type);
            ImageView ivFlag = (ImageView) convertView.findViewById(R.id.iv_flag);

            // Rank is shown 1-based and zero-padded to two digits: position 0 shows "#01",
            // position 11 shows "#12".
            tvPosition.setText(String.format("#%02d", position+1));
            tvTime.setText(TimeFormatHelper.formatInMinuteSecMilliSec(lap.getLapTime()));
            tvUser.setText(lap.getUserFullName());
            tvVehicle.setText(lap.getVehicleBrand() + " " + lap.getVehicleModel() + ", " + lap.getVehicleYear());

            AQuery aq = new AQuery(convertView);
            Bitmap placeholder;

            // Only bike and car laps load a picture; for each, the matching placeholder is set at
            // once and is also the preset shown while the remote image loads and the fallback if
            // it fails.
            if(lap.getVehicleType() == Vehicle.VehicleType.VehicleTypeBike) {
                ivVehicle.setImageResource(R.drawable.bike_placeholder);

                placeholder = aq.getCachedImage(R.drawable.bike_placeholder);

                String imagePath = lap.getVehiclePictureUrl().toString();

                imgOpt.preset = BitmapFactory.decodeResource(context.getResources(), R.drawable.bike_placeholder);
                imgOpt.fallback = R.drawable.bike_placeholder;
                // The cached placeholder's width sets both the target width of the loaded picture
                // and its corner rounding, so loaded pictures keep the placeholder's size.
                imgOpt.targetWidth = placeholder.getWidth();
                imgOpt.round = placeholder.getWidth();

                aq.id(ivVehicle).image(imagePath, imgOpt);
            } else if(lap.getVehicleType() == Vehicle.VehicleType.VehicleTypeCar) {
                ivVehicle.setImageResource(R.drawable.car_placeholder);

                placeholder = aq.getCachedImage(R.drawable.car_placeholder);

                String imagePath = lap.getVehiclePictureUrl().toString();

                imgOpt.preset = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_placeholder);
                imgOpt.fallback = R.drawable.car_placeholder;
                imgOpt.targetWidth = placeholder.getWidth();
                imgOpt.round = placeholder.getWidth();

                aq.id(ivVehicle).image(imagePath, imgOpt);
            }

            // The flag drawable is chosen from the user's nationality by FlagHelper.
            ivFlag.setImageResource(FlagHelper.getFlag(lap.getUserNationality(), getBaseContext()));

            return convertView;
        }

        /**
         * Same first-smallest-lap-time search as the activity's findBestLap, but over this
         * adapter's list.
         */
        private int findBestLap() {
            int index = 0;
            for (int i = 0; i < list.size(); i++) {
                if(list.get(index).getLapTime() > list.get(i).getLapTime()) {
                    index = i;
                }
            }
            return index;
        }
    }

    /**
     * Array Adapter for my lap list view.
     */
    private class ArrayAdapterMyLap extends ArrayAdapter<Lap> {

        Context context;
        List<Lap> list;

        public ArrayAdapterMyLap(Context context, List<Lap> objects) {
            super(context, R.layout.listview_race_result_my_lap, objects);
            this.list = objects;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.listview_race_result_my_lap, null);
            }

            Lap lap = list.get(position);
            TextView tvLapNumber = (TextView) convertView.findViewById(R.id.tv_lap_number);
            TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            TextView tvDiff = (TextView) convertView.findViewById(R.id.tv_diff);

            // Lap numbers are shown 1-based from the position within the adapter, which does not
            // count the list header.
            tvLapNumber.setText(String.valueOf(position + 1));
            tvTime.setText(TimeFormatHelper.formatInMinuteSecMilliSec(lap.getLapTime()));

            // Calculate difference
            if(position == findBestLap()) {
                tvDiff.setText(R.string.label_best);
            } else {
                // Other laps show their delta to the best lap divided by 1000 with three decimals
                // and a plus sign, so a delta of 2500 shows "+2.500".
                tvDiff.setText(String.format("+%.3f", lap.deltaToLap(list.get(findBestLap())) / 1000.0F));
            }

            return convertView;
        }

        /**
         * Returns the first index with the smallest lap time, or 0 for an empty list; ties keep
         * the earlier lap.
         */
        private int findBestLap() {
            int index = 0;
            for (int i = 0; i < list.size(); i++) {
                if(list.get(index).getLapTime() > list.get(i).getLapTime()) {
                    index = i;
                }
            }
            return index;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Get tracker.
        Tracker t = EasyTracker.getInstance(this);
        t.set(Fields.SCREEN_NAME, "Race Result");

        // Send a screen view.
        t.send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop the analytics tracking
        EasyTracker.getInstance(this).activityStop(this);
    }
}
