/*
 * Shows one track's leaderboard with its picture, location and car and bike lap records, filtered
 * by country, vehicle type and date range. The track ID and name come from the launching intent. A
 * track request and a leaderboard request are started from the current filter fields. callback
 * handles the JSON replies and tells them apart by a substring of the URL: a track reply fills the
 * header views, and a leaderboard reply replaces the list and its adapter. Each filter change
 * updates a field and requests the leaderboard again. The list's fixed header row takes position
 * 0, so tapped positions are shifted down by one to find the lap.
 */
package com.draranor.app.leaderboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.OnCountryPickerListener;
import com.draranor.app.BaseActivity;
import com.draranor.app.ImageViewerActivity;
import com.draranor.app.R;
import com.draranor.app.apimanager.ApiSerializer;
import com.draranor.app.apimanager.LeaderboardManager;
import com.draranor.app.apimanager.TrackManager;
import com.draranor.app.helper.FlagHelper;
import com.draranor.app.helper.MiscData;
import com.draranor.app.helper.TimeFormatHelper;
import com.draranor.app.model.Lap;
import com.draranor.app.model.Track;
import com.draranor.app.model.Vehicle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackLeaderboardActivity extends BaseActivity implements OnCountryPickerListener {
    /**
     * Replaced with a new list on each successful leaderboard reply; the item click handler reads
     * it with the header offset applied.
     */
    ArrayList<Lap> leaderboard;
    ArrayAdapterLeaderboard arrayAdapterLeaderboard;
    View leaderboardHeader;
    ListView lvResult;
    private ProgressBar progressBar;
    ImageView ivTrack;
    TextView tvLocation, tvLapRecordCar, tvLapRecordBike;
    /**
     * "all" is sent as the country filter until a country is picked, and the all-country button
     * sets it back to "all".
     */
    String countryCode = "all";
    CountryPicker countryPicker;
    EditText edtSearch;
    ImageView btnAllCountry;
    /**
     * selectedDateOption indexes dateOption and starts at 4, the index the all_time radio sets.
     * selectedVehicleType is 0 for all, 1 for bike and 2 for car, and 0 also picks the leaderboard
     * overload without a vehicle type.
     */
    int trackID, selectedDateOption = 4, selectedVehicleType = 0;
    String trackName, dateOption[], vehicleType[];
    Track track;

    /**
     * The order of steps matters: dateOption must be loaded before getDataFromService indexes it,
     * bindWidget must run before the fetches touch progressBar, and getDataFromIntent must set
     * trackID before either request is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_leaderboard);

        dateOption = MiscData.getDateOption();
        vehicleType = MiscData.getVehicleTypeOptions();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        bindWidget();
        getDataFromIntent();
        getMetaDataFromService();
        getDataFromService();
        showCountrySearch();

        // trackName stays null when the intent has no trackName extra.
        setTitle(trackName);

        // Add header for listview
        lvResult.addHeaderView(leaderboardHeader);
        // The header is added here, before any adapter exists; the adapter is only set later in
        // callback.
        lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header row has no lap behind it
                if (position == 0) {
                    return;
                }

                // Example: a tap at position 3 is the third lap row and reads leaderboard index 2.
                Lap lap = leaderboard.get(position - 1);
                Intent intent = new Intent(TrackLeaderboardActivity.this, ImageViewerActivity.class);
                intent.putExtra("imageName", lap.getUserFullName());
                intent.putExtra("imageURL", lap.getVehicleLargePictureUrl().toString());
                intent.putExtra("country", lap.getUserNationality());
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the progress bar; callback hides it only after a reply whose success flag is true.
     */
    private void getMetaDataFromService() {
        progressBar.setVisibility(View.VISIBLE);
        TrackManager tm = new TrackManager(this);
        tm.getTrack(trackID);
    }

    /**
     * With selectedVehicleType 2 and selectedDateOption 4, this calls the four-argument overload
     * with vehicle type 2, the lower-cased dateOption[4] and the current countryCode.
     */
    private void getDataFromService() {
        progressBar.setVisibility(View.VISIBLE);
        LeaderboardManager lm = new LeaderboardManager(this);

        if (selectedVehicleType == 0) {
            lm.getLeaderboard(trackID, dateOption[selectedDateOption].toLowerCase(), countryCode);
        } else {
            lm.getLeaderboard(trackID, selectedVehicleType, dateOption[selectedDateOption].toLowerCase(), countryCode);
        }
    }

    /**
     * An extra that is absent leaves its field unchanged, so trackID stays 0 and trackName stays
     * null.
     */
    private void getDataFromIntent() {
        Intent intent = getIntent();

        if (intent.hasExtra("trackID")) {
            trackID = intent.getIntExtra("trackID", 0);
        }

        if (intent.hasExtra("trackName")) {
            trackName = intent.getStringExtra("trackName");
        }
    }

    /**
     * The picker is built with this activity as its listener, which is why onSelectCountry
     * receives the chosen country. showCountrySearch relies on countryPicker existing, so this
     * must run first.
     */
    private void bindWidget() {
        lvResult = (ListView) findViewById(R.id.lv_result);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ivTrack = (ImageView) findViewById(R.id.iv_track);
        tvLocation = (TextView) findViewById(R.id.tv_location);
        tvLapRecordCar = (TextView) findViewById(R.id.tv_lap_record_car);
        tvLapRecordBike = (TextView) findViewById(R.id.tv_lap_record_bike);
        edtSearch = (EditText) findViewById(R.id.edt_search);
        btnAllCountry = (ImageView) findViewById(R.id.btn_all_country);
        countryPicker = new CountryPicker.Builder().with(this).listener(this).build();

        makeListViewHeaderForLeaderboard();
    }

    /**
     * Reuses the my-lap row layout as column headings: the lap-number column shows the name
     * heading, the diff column shows the time heading, and the time column is blanked.
     */
    private void makeListViewHeaderForLeaderboard() {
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

    private void displayLeaderboardOnListView() {
        lvResult.setAdapter(arrayAdapterLeaderboard);
    }

    /**
     * Tapping the search box opens the picker dialog instead of taking typed text, and its key
     * listener is cleared at that point. The all-country button clears the box, resets the filter
     * and fetches again.
     */
    private void showCountrySearch() {
        edtSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edtSearch.setOnKeyListener(null);
                countryPicker.showDialog(getSupportFragmentManager());
            }
        });

        btnAllCountry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                countryCode = "all";
                edtSearch.setText("");
                getDataFromService();
            }
        });
    }

    /**
     * Stores the picked country's code as the filter and shows its name in the search box before
     * fetching again.
     */
    @Override
    public void onSelectCountry(Country country) {
        countryCode = country.getCode();
        edtSearch.setText(country.getName());
        getDataFromService();
    }

    /**
     * Only a button that is now checked changes selectedVehicleType, but the leaderboard is
     * fetched again on every call, even when the value did not change.
     */
    public void onVehicleTypeRadioClick(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.vehicle_type_all:
                if (checked)
                    selectedVehicleType = 0;
                break;
            case R.id.vehicle_type_bike:
                if (checked)
                    selectedVehicleType = 1;
                break;
            case R.id.vehicle_type_car:
                if (checked)
                    selectedVehicleType = 2;
                break;
        }

        getDataFromService();
    }

    /**
     * The indexes set here are positions in dateOption: today 0, yesterday 1, this week 2, this
     * year 3, all time 4.
     */
    public void onFilterDateRadioClick(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.today:
                if (checked)
                    selectedDateOption = 0;
                break;
            case R.id.yesterday:
                if (checked)
                    selectedDateOption = 1;
                break;
            case R.id.this_week:
                if (checked)
                    selectedDateOption = 2;
                break;
            case R.id.this_year:
                if (checked)
                    selectedDateOption = 3;
                break;
            case R.id.all_time:
                if (checked)
                    selectedDateOption = 4;
                break;
        }

        getDataFromService();
    }

    /**
     * A null json only logs the status code. A reply with success false changes nothing, not even
     * the progress bar. A URL containing both "leaderboard" and "tracks" runs both branches. A
     * JSONException is printed, and any updates made before it stay in place.
     */
    public void callback(String url, JSONObject json, AjaxStatus status) {
        if (json != null) {
            // successful ajax call, show status code and json content
            Log.d("callback", status.getCode() + ":" + json.toString());

            try {
                boolean success = json.getBoolean("success");

                if (success) {
                    if (url.contains("leaderboard")) {
                        JSONArray arrayJson = json.getJSONArray("response");
                        Lap[] laps = ApiSerializer.getLapFromJson(arrayJson);
                        // A new list and a new adapter are built for each reply, so the list shows
                        // only the latest filter's laps.
                        leaderboard = new ArrayList<Lap>();

                        Collections.addAll(leaderboard, laps);

                        arrayAdapterLeaderboard = new ArrayAdapterLeaderboard(getBaseContext(), leaderboard);
                        displayLeaderboardOnListView();
                    }

                    if (url.contains("tracks")) {
                        JSONObject trackJson = json.getJSONObject("response");
                        track = ApiSerializer.getTrackFromJson(trackJson);

                        AQuery aq = new AQuery(this);
                        ImageOptions imageOptions = new ImageOptions();
                        imageOptions.animation = AQuery.FADE_IN;

                        // The preset bitmap is shown while the picture loads, and the fallback
                        // drawable is used if loading fails.
                        String trackPictureUrl = track.getPictureUrl().toString();
                        imageOptions.preset = BitmapFactory.decodeResource(getResources(), R.drawable.track_placeholder);
                        imageOptions.fallback = R.drawable.car_placeholder;
                        aq.id(ivTrack).image(trackPictureUrl, imageOptions);
                        tvLocation.setText(track.getLocation());

                        // A fastest time of 0 is treated as no record, and the text view keeps
                        // whatever text it already had.
                        if (track.getFastestTimeCar() != 0) {
                            tvLapRecordCar.setText(TimeFormatHelper.formatInMinuteSecMilliSec(track.getFastestTimeCar()));
                        }

                        if (track.getFastestTimeBike() != 0) {
                            tvLapRecordBike.setText(TimeFormatHelper.formatInMinuteSecMilliSec(track.getFastestTimeBike()));
                        }
                    }

                    progressBar.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // ajax error, show error code
            Log.d("callback", "Error:" + status.getCode());
        }
    }

    /**
     * Sends one screen view under a fixed screen name each time the activity starts.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Get tracker.
        Tracker t = EasyTracker.getInstance(this);

        // Set screen name.
        t.set(Fields.SCREEN_NAME, "Track Leaderboard");

        // Send a screen view.
        t.send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stop the analytics tracking
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * list is the same list object that was passed in, so in this activity it is the leaderboard
     * field at the time the adapter was built.
     */
    private class ArrayAdapterLeaderboard extends ArrayAdapter<Lap> {

        List<Lap> list;
        Context context;

        public ArrayAdapterLeaderboard(Context context, List<Lap> laps) {
            super(context, R.layout.listview_race_result_leaderboard, laps);
            list = laps;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row keeps its old views, and each field below is set again for the new
            // lap.
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.listview_race_result_leaderboard, null);
            }

            ImageOptions imageOptions = new ImageOptions();
            imageOptions.animation = AQuery.FADE_IN;

            Lap lap = list.get(position);

            TextView tvPosition = (TextView) view.findViewById(R.id.tv_position);
            TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
            TextView tvUser = (TextView) view.findViewById(R.id.tv_user);
            TextView tvVehicle = (TextView) view.findViewById(R.id.tv_vehicle);
            TextView tvDriveTrainCategory = (TextView) view.findViewById(R.id.tv_drive_train_category);
            ImageView ivVehicleType = (ImageView) view.findViewById(R.id.iv_vehicle_type);
            ImageView ivFlag = (ImageView) view.findViewById(R.id.iv_flag);

            // Rank is the list index plus one, padded to two digits: index 0 gives "#01" and index
            // 11 gives "#12", while index 100 gives "#101".
            tvPosition.setText(String.format("#%02d", position + 1));
            tvTime.setText(String.valueOf(TimeFormatHelper.formatInMinuteSecMilliSec(lap.getLapTime())));
            tvUser.setText(String.format("%s (%s)", lap.getUserFullName(), lap.getUserNationality().toUpperCase()));
            tvVehicle.setText(String.format("%s %s", lap.getVehicleBrand(), lap.getVehicleModel()));

            // Only car laps show a drive-train category; for every other vehicle type the text is
            // set empty so a recycled row does not keep an old value.
            String driveTrainCategory = lap.getVehicleType() == Vehicle.VehicleType.VehicleTypeCar ? lap.getDriveTrainCategory() : "";
            tvDriveTrainCategory.setText(driveTrainCategory);

            AQuery aq = new AQuery(view);

            // A lap that is neither bike nor car skips both branches, so a recycled row keeps the
            // vehicle image it had before.
            if (lap.getVehicleType() == Vehicle.VehicleType.VehicleTypeBike) {
                ivVehicleType.setImageResource(R.drawable.bike_placeholder);

                // The placeholder's cached bitmap gives the width used both as the target width
                // and as the corner rounding of the downloaded picture.
                Bitmap bitmapBike = aq.getCachedImage(R.drawable.bike_placeholder);
                String url = lap.getVehiclePictureUrl().toString();
                imageOptions.preset = BitmapFactory.decodeResource(context.getResources(), R.drawable.bike_placeholder);
                imageOptions.fallback = R.drawable.bike_placeholder;
                imageOptions.targetWidth = bitmapBike.getWidth();
                imageOptions.round = bitmapBike.getWidth();
                aq.id(ivVehicleType).image(url, imageOptions);

            } else if (lap.getVehicleType() == Vehicle.VehicleType.VehicleTypeCar) {
                ivVehicleType.setImageResource(R.drawable.car_placeholder);

                Bitmap bitmapCar = aq.getCachedImage(R.drawable.car_placeholder);
                String url = lap.getVehiclePictureUrl().toString();
                imageOptions.preset = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_placeholder);
                imageOptions.fallback = R.drawable.car_placeholder;
                imageOptions.targetWidth = bitmapCar.getWidth();
                imageOptions.round = bitmapCar.getWidth();
                aq.id(ivVehicleType).image(url, imageOptions);
            }

            // The flag resource is looked up from the rider's nationality code, the same code
            // shown in upper case beside the name.
            ivFlag.setImageResource(FlagHelper.getFlag(lap.getUserNationality(), getBaseContext()));

            return view;
        }

        /**
         * Linear scan that returns the index of the smallest lap time. Only a strictly smaller
         * time moves the result, so a tie keeps the first lap: times 70, 65, 65 give 1. An empty
         * list skips the loop and returns 0.
         */
        private int findBestLap() {
            int result = 0;

            for (int i = 0; i < list.size(); i++) {
                if (list.get(result).getLapTime() > list.get(i).getLapTime()) {
                    result = i;
                }
            }

            return result;
        }

    }
}
