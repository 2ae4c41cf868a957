/*
 * Shows the leaderboard of play events for one play category, filtered by date range, vehicle type
 * and country. A tapped row opens the vehicle's large picture. onCreate binds the widgets, reads
 * the category from the intent, wires the country controls, sets the default filters and requests
 * data. Every filter change (radio clicks, country picker, all-country button) writes into a field
 * and calls getDataFromService again. callback has the AQuery ajax callback shape; it rebuilds the
 * leaderboard list and a fresh adapter. The list view carries an inflated header row, so tapped
 * positions sit one ahead of the leaderboard list indexes.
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
import com.draranor.app.helper.FlagHelper;
import com.draranor.app.helper.MiscData;
import com.draranor.app.model.PlayEvent;
import com.draranor.app.model.Vehicle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayModeLeaderboardActivity extends BaseActivity implements OnCountryPickerListener {

    /**
     * Replaced by a new adapter on every successful callback; it is null until then.
     */
    ArrayAdapterLeaderboard arrayAdapterLeaderboard;
    EditText                edtSearch;
    CountryPicker           countryPicker;
    ListView                lvResult;
    /**
     * Indexed by selectedDateOption, whose values run from 0 to 4 in the radio handler; the chosen
     * entry is lowercased and sent as the date range.
     */
    String[]                dateOption;
    String[]                vehicleType;
    /**
     * selectedVehicleType 0 means no vehicle filter, 1 bike and 2 car. playCategoryID stays 0 when
     * the intent lacks the extra.
     */
    int                     selectedDateOption, selectedVehicleType, playCategoryID;
    /**
     * countryCode is replaced by the picked country's code and reset by the all-country button.
     */
    String                  countryCode = "all", playCategoryName;
    /**
     * Null until the first successful callback, and the same list instance the adapter renders, so
     * the click handler and the rows see identical indexes.
     */
    ArrayList<PlayEvent>    leaderboard;
    View                    leaderboardHeader;
    ImageView               btnAllCountry;
    /**
     * Made visible by each request and hidden only on the success path of callback.
     */
    private ProgressBar     progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_mode_leaderboard);

        // Loaded before getDataFromService runs, because that method indexes dateOption.
        dateOption     = MiscData.getDateOption();
        vehicleType    = MiscData.getVehicleTypeOptions();

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // bindWidget must run first: showCountrySearch uses edtSearch, btnAllCountry and
        // countryPicker, and addHeaderView needs leaderboardHeader. getDataFromIntent must precede
        // the request so playCategoryID is set.
        bindWidget();
        getDataFromIntent();
        showCountrySearch();

        // The number is an index into dateOption; 4 is also what the all_time radio button sets.
        selectedDateOption      = 4; // all time
        selectedVehicleType     = 0;

        getDataFromService();

        setTitle(playCategoryName);
        lvResult.addHeaderView(leaderboardHeader);
        lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header row has no entry behind it
                if (position == 0)
                    return;

                // Shifted by one for the header: tapping the first data row (position 1) reads
                // leaderboard index 0.
                PlayEvent playEvent = leaderboard.get(position - 1);

                Intent intent = new Intent(PlayModeLeaderboardActivity.this, ImageViewerActivity.class);
                intent.putExtra("imageName", playEvent.getUserFullName());
                // Passes the large picture URL, while the row itself loads getVehiclePictureUrl.
                intent.putExtra("imageURL", playEvent.getVehicleLargePictureUrl().toString());
                intent.putExtra("country", playEvent.getUserNationality());
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar Up button closes this activity instead of navigating to a parent.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // ============================================================================================
    // PRIVATE METHODS
    // ============================================================================================

    private void getDataFromService() {

        progressBar.setVisibility(View.VISIBLE);

        LeaderboardManager leaderboardManager = new LeaderboardManager(PlayModeLeaderboardActivity.this);

        // Two overloads. With type 0 the vehicle argument is left out, otherwise 1 or 2 is passed.
        // With the default filters this sends playCategoryID, the lowercased date entry at index 4
        // and "all".
        if (selectedVehicleType == 0)
            leaderboardManager.getPlayLeaderboard(playCategoryID, dateOption[selectedDateOption].toLowerCase(), countryCode);
        else
            leaderboardManager.getPlayLeaderboard(playCategoryID, selectedVehicleType, dateOption[selectedDateOption].toLowerCase(), countryCode);

    }

    private void getDataFromIntent() {
        Intent i = getIntent();

        // Without these extras playCategoryName stays null, and setTitle in onCreate receives
        // null.
        if (i.hasExtra("playCategoryID"))
            playCategoryID = i.getIntExtra("playCategoryID", 0);

        if (i.hasExtra("playCategoryName"))
            playCategoryName = i.getStringExtra("playCategoryName");

    }

    private void bindWidget(){

        lvResult    = (ListView) findViewById(R.id.lv_result);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        edtSearch   = (EditText) findViewById(R.id.edt_search);
        btnAllCountry = (ImageView) findViewById(R.id.btn_all_country);

        // Registered with this activity as listener, so a picked country arrives in
        // onSelectCountry.
        countryPicker = new CountryPicker.Builder().with(this).listener(this).build();

        makeListViewHeaderForLeaderboard();

    }

    private void makeListViewHeaderForLeaderboard() {
        // Reuses the my-lap row layout as a column header: the lap column is relabelled as name,
        // the time column is blanked and the diff column becomes the time heading.
        leaderboardHeader = LayoutInflater.from(this).inflate(R.layout.listview_race_result_my_lap, null);
        TextView tvLapNumber= (TextView) leaderboardHeader.findViewById(R.id.tv_lap_number);
        TextView tvTime     = (TextView) leaderboardHeader.findViewById(R.id.tv_time);
        TextView tvDiff     = (TextView) leaderboardHeader.findViewById(R.id.tv_diff);

        tvLapNumber.setText(R.string.lv_header_name);
        tvLapNumber.setTypeface(null, Typeface.BOLD);

        tvTime.setText("");

        tvDiff.setText(R.string.lv_header_time);
        tvDiff.setTypeface(null, Typeface.BOLD);

        // Position 0 is still filtered out in the item click handler.
        leaderboardHeader.setClickable(false);
    }

    private void displayLeaderboardOnListView() {
        // Setting a new adapter redraws the whole list from the latest results.
        lvResult.setAdapter(arrayAdapterLeaderboard);
    }

    private void showCountrySearch() {

        edtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any key listener before opening the dialog; the field's text is then set
                // only from the picked country's name.
                edtSearch.setOnKeyListener(null);
                countryPicker.showDialog(getSupportFragmentManager());
            }
        });

        btnAllCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "all" is the no-country-filter value, the same as the initial countryCode.
                countryCode = "all";
                edtSearch.setText("");
                getDataFromService();
            }
        });

    }

    // ====================================================================================================
    // EVENT

    @Override
    public void onSelectCountry(Country country) {
        // Only the country filter changes; the date and vehicle selections carry over into the new
        // request.
        countryCode = country.getCode();
        edtSearch.setText(country.getName());
        
        getDataFromService();
    }

    public void onVehicleTypeRadioClick(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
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

    public void onFilterDateRadioClick(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            // Each number is the dateOption index sent in the request, so the case order must
            // match that array's order.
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
     * Only a non-null response whose success flag is true updates the list and hides the progress
     * bar. A null response logs the status code, success false does nothing, and a JSONException
     * is printed; in all three cases the spinner stays visible.
     */
    public void callback(String url, JSONObject jsonResponse, AjaxStatus status) {

        if (jsonResponse != null) {

            // successful ajax call
            try {
                if (jsonResponse.getBoolean("success")) {
                    JSONArray response = jsonResponse.getJSONArray("response");
                    PlayEvent[] leaderboard = ApiSerializer.getPlayEventFromJson(response);
                    // A new list replaces the old one rather than clearing it, so the old adapter
                    // keeps its own list until the new adapter is set.
                    this.leaderboard = new ArrayList<>();
                    Collections.addAll(this.leaderboard, leaderboard);
                    arrayAdapterLeaderboard = new ArrayAdapterLeaderboard(getBaseContext(), this.leaderboard);
                    displayLeaderboardOnListView();
                    progressBar.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // ajax error, log error code
            Log.d("callback", "Error:" + status.getCode());
        }
    }

    // ====================================================================================================
    // ANALYTIC

    @Override
    protected void onStart() {
        // A screen view is sent each time the activity becomes visible, not once per creation.
        super.onStart();

        // Get the Analytics tracker
        Tracker easyTracker = EasyTracker.getInstance(PlayModeLeaderboardActivity.this);

        // Set the screen name
        easyTracker.set(Fields.SCREEN_NAME, "Play Leaderboard");

        easyTracker.send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onStop() {
        // Pairs with the screen view sent in onStart so the tracker closes this activity's
        // session.
        super.onStop();
        // Stop the analytics tracking
        EasyTracker.getInstance(this).activityStop(this);
    }

    // ====================================================================================================
    // PRIVATE CLASS
    private class ArrayAdapterLeaderboard extends ArrayAdapter<PlayEvent> {
        /**
         * The same list instance as the activity's leaderboard field, passed in by callback.
         */
        List<PlayEvent> list;
        Context context;

        public ArrayAdapterLeaderboard(Context context, List<PlayEvent> list) {
            super(context, R.layout.listview_race_result_leaderboard, list);
            this.list = list;
            this.context = context;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row is rewritten field by field below; the drive-train text is explicitly
            // blanked for non-cars so an earlier car's value does not linger.
            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.listview_race_result_leaderboard, null);
            }

            ImageOptions imageOptions = new ImageOptions();
            imageOptions.animation = AQuery.FADE_IN;

            PlayEvent playEvent = list.get(position);

            // Rank follows list order as delivered. Position 0 prints "#01" and position 11 prints
            // "#12"; ranks above 99 print three digits.
            int rank = position + 1;

            TextView tvPosition = (TextView) view.findViewById(R.id.tv_position);
            TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
            TextView tvUserName = (TextView) view.findViewById(R.id.tv_user);
            TextView tvVehicle = (TextView) view.findViewById(R.id.tv_vehicle);
            TextView tvDriveTrainCategory = (TextView) view.findViewById(R.id.tv_drive_train_category);
            ImageView ivVehicleType= (ImageView) view.findViewById(R.id.iv_vehicle_type);
            ImageView ivflag = (ImageView) view.findViewById(R.id.iv_flag);

            tvPosition.setText(String.format("#%02d", rank));

            // Recorded time in minute format
            tvTime.setText(playEvent.getRecordedTimeWithMinuteFormat());

            // The nationality is uppercased for display here, while the flag lookup below receives
            // it unchanged.
            String userFullNameAndCountry = String.format("%s (%s)", playEvent.getUserFullName(), playEvent.getUserNationality().toUpperCase());
            tvUserName.setText(userFullNameAndCountry);

            tvVehicle.setText(String.format("%s %s", playEvent.getVehicleBrand(), playEvent.getVehicleModel()));

            if (playEvent.getVehicleType() == Vehicle.VehicleType.VehicleTypeCar)
                tvDriveTrainCategory.setText(playEvent.getDriveTrainCategory());
            else
                tvDriveTrainCategory.setText("");

            // Instantiate AQuery
            AQuery aq = new AQuery(view);

            // The placeholder is shown at once, then AQuery fades in the downloaded picture. The
            // placeholder serves as the preset while loading and as the fallback on failure. Both
            // targetWidth and round take the cached placeholder's width, so the download is scaled
            // to that width and rounded by it.
            if (playEvent.getVehicleType() == Vehicle.VehicleType.VehicleTypeBike) {
                ivVehicleType.setImageResource(R.drawable.bike_placeholder);
                Bitmap cachedImageBitmap = aq.getCachedImage(R.drawable.bike_placeholder);
                String vehiclePictureURL = playEvent.getVehiclePictureUrl().toString();
                imageOptions.preset = BitmapFactory.decodeResource(context.getResources(), R.drawable.bike_placeholder);
                imageOptions.fallback = R.drawable.bike_placeholder;
                imageOptions.targetWidth = cachedImageBitmap.getWidth();
                imageOptions.round = cachedImageBitmap.getWidth();
                aq.id(ivVehicleType).image(vehiclePictureURL, imageOptions);

            } else if (playEvent.getVehicleType() == Vehicle.VehicleType.VehicleTypeCar) {
                ivVehicleType.setImageResource(R.drawable.car_placeholder);
                Bitmap cachedImageBitmap = aq.getCachedImage(R.drawable.car_placeholder);
                String vehiclePictureURL = playEvent.getVehiclePictureUrl().toString();
                imageOptions.preset = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_placeholder);
                imageOptions.fallback = R.drawable.car_placeholder;
                imageOptions.targetWidth = cachedImageBitmap.getWidth();
                imageOptions.round = cachedImageBitmap.getWidth();
                aq.id(ivVehicleType).image(vehiclePictureURL, imageOptions);

            }

            // Each row's flag comes from FlagHelper using the raw nationality value and the base
            // context.
            ivflag.setImageResource(FlagHelper.getFlag(playEvent.getUserNationality(), getBaseContext()));

            return view;
        }

        /**
         * Returns the index of the smallest recorded time, keeping the first on ties because the
         * comparison is strict. Times 70, 65, 65 give index 1. An empty list skips the loop and
         * yields 0.
         */
        private int findBestLap() {
            int bestLapID = 0;

            for (int i = 0; i < list.size(); i++) {
                if (list.get(bestLapID).getRecordedTime() > list.get(i).getRecordedTime()) {
                    bestLapID = i;
                }
            }
            return bestLapID;
        }

    }

}
