/*
 * Loads a best-lap leaderboard from a server and shows it in a list, filtered by a date range, a
 * vehicle type and a country. onCreate wires the radio buttons, builds the list header and country
 * picker, and then makes the first request. Every filter change writes one of selectedDateOption,
 * selectedVehicleType or countryCode and calls getDataFromService again. That method builds the
 * URL from those three fields and, when the JSON answer arrives, replaces both the leaderboard
 * list and the list adapter. The leaderboard list is shared by the ajax callbacks, the row click
 * handler and the adapter, so clicked positions match the rows shown.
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
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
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
import com.draranor.app.helper.TimeFormatHelper;
import com.draranor.app.model.Lap;
import com.draranor.app.model.Track;
import com.draranor.app.model.Vehicle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays the best lap championship, which shows the champions in various
 * category (Today, Yesterday, This Week, This Year, All Time).
 *
 */

public class BestLapChampionshipActivity extends BaseActivity implements View.OnClickListener,
        OnCountryPickerListener {

    /**
     * Inflated in makeListViewHeaderForLeaderboard and added to lvResult in onCreate, so it takes
     * list position 0.
     */
    View leaderboardHeader;
    ArrayAdapterLeaderboard arrayAdapterLeaderboard;
    Track track;
    String trackName;
    int trackID;
    /**
     * Used both for the leaderboard requests and, in the adapter, for the cached placeholder
     * bitmap.
     */
    AQuery aQuery;
    /**
     * Null until the first successful answer, then replaced with a new list on each one; the row
     * click handler indexes into it.
     */
    ArrayList<Lap> leaderboard;
    ListView lvResult;
    EditText edtSearch;
    ImageView btnAllCountry;
    CountryPicker countryPicker;
    /**
     * Passed unchanged as the country argument of the URL; the all-country button sets it back to
     * this value and a country pick overwrites it.
     */
    String countryCode = "all";
    String[] dateOption;
    String[] vehicleType;
    /**
     * Index into dateOption, set to 0 to 4 by the radio handler in onClick; the default 4 is the
     * value the all_time button sets.
     */
    int selectedDateOption = 4;
    /**
     * Set to 0 for all, 1 for bike and 2 for car in onClick, and passed as the vehicle-type
     * argument of the URL.
     */
    int selectedVehicleType = 0;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_best_lap_championship);

        findViewById(R.id.vehicle_type_all).setOnClickListener(this);
        findViewById(R.id.vehicle_type_bike).setOnClickListener(this);
        findViewById(R.id.vehicle_type_car).setOnClickListener(this);

        findViewById(R.id.today).setOnClickListener(this);
        findViewById(R.id.yesterday).setOnClickListener(this);
        findViewById(R.id.this_week).setOnClickListener(this);
        findViewById(R.id.this_year).setOnClickListener(this);
        findViewById(R.id.all_time).setOnClickListener(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        dateOption = MiscData.getDateOption();
        vehicleType = MiscData.getVehicleTypeOptions();

        aQuery = new AQuery(this);

        // bindWidget must run first: getDataFromService shows progressBar, and addHeaderView needs
        // leaderboardHeader, and both are only set there.
        bindWidget();
        getDataFromService();
        showCountrySearch();

        lvResult.addHeaderView(leaderboardHeader);
        lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header row, so list rows are shifted by one; for example,
                // position 3 opens leaderboard entry 2, the third lap shown.
                if (position != 0) {
                    Lap selectedRowObject = leaderboard.get(position - 1);
                    Intent intentDetailView = new Intent(BestLapChampionshipActivity.this, ImageViewerActivity.class);
                    intentDetailView.putExtra("imageName", selectedRowObject.getUserFullName());
                    intentDetailView.putExtra("imageURL", selectedRowObject.getVehicleLargePictureUrl().toString());
                    intentDetailView.putExtra("country", selectedRowObject.getUserNationality());
                    startActivity(intentDetailView);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action-bar up arrow enabled in onCreate closes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Method that binds all the fields
     */
    private void bindWidget() {
        // Layout
        lvResult = (ListView) findViewById(R.id.lv_result);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        edtSearch = (EditText) findViewById(R.id.edt_search);
        btnAllCountry = (ImageView) findViewById(R.id.btn_all_country);
        // Registering this activity as the listener routes the chosen country to onSelectCountry.
        countryPicker = new CountryPicker.Builder().with(this).listener(this).build();

        makeListViewHeaderForLeaderboard();
    }

    /**
     * Method used to display the filtered result
     */
    private void getDataFromService() {
        // Shown before each request and hidden again at the top of the callback, whether the
        // answer parsed or came back null.
        progressBar.setVisibility(View.VISIBLE);

        String bestLapsLeaderboardUrl;

        // Both branches build the same request; the first passes 0 literally, which is the value
        // selectedVehicleType holds in that branch.
        if (selectedVehicleType == 0) {

            // The date argument is the lowercased label at selectedDateOption, so that index must
            // stay within dateOption.
            bestLapsLeaderboardUrl = new LeaderboardManager(this).getBestLapsLeaderboardUrl(
                    0, dateOption[selectedDateOption].toLowerCase(), countryCode);

            // AQuery runs the request asynchronously and calls back with the parsed JSONObject, or
            // with null when it failed, in which case the status code is shown instead.
            aQuery.ajax(bestLapsLeaderboardUrl, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject jsonObject, AjaxStatus status) {

                    Log.d("url", url);
                    // The bar goes away on every answer
                    progressBar.setVisibility(View.GONE);
                    if (jsonObject != null) {

                        try {
                            // The laps must sit in an array under "response"; a JSONException is
                            // only printed, so the previous list and adapter stay on screen.
                            Lap[] lapArray = ApiSerializer.getLapFromJson(jsonObject.getJSONArray("response"));
                            // A new list and a new adapter on every answer replace old results
                            // wholesale, and the adapter reads this same list that row clicks
                            // index into.
                            leaderboard = new ArrayList<>();
                            Collections.addAll(leaderboard, lapArray);
                            arrayAdapterLeaderboard = new ArrayAdapterLeaderboard(BestLapChampionshipActivity.this, leaderboard);
                            displayLeaderboardOnListView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(BestLapChampionshipActivity.this, "Error:" + status.getCode(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {

            bestLapsLeaderboardUrl = new LeaderboardManager(this).getBestLapsLeaderboardUrl(
                    selectedVehicleType, dateOption[selectedDateOption].toLowerCase(), countryCode);

            aQuery.ajax(bestLapsLeaderboardUrl, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject jsonObject, AjaxStatus status) {

                    Log.d("url", url);
                    // The bar goes away on every answer
                    progressBar.setVisibility(View.GONE);
                    if (jsonObject != null) {

                        try {
                            Lap[] lapArray = ApiSerializer.getLapFromJson(jsonObject.getJSONArray("response"));
                            leaderboard = new ArrayList<>();
                            Collections.addAll(leaderboard, lapArray);
                            arrayAdapterLeaderboard = new ArrayAdapterLeaderboard(BestLapChampionshipActivity.this, leaderboard);
                            displayLeaderboardOnListView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(BestLapChampionshipActivity.this, "Error:" + status.getCode(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }


    /**
     * Method to create list view's header layout
     */
    private void makeListViewHeaderForLeaderboard() {
        // Reuses another result layout for the header and relabels its three columns: name, an
        // empty middle column, and time.
        leaderboardHeader = LayoutInflater.from(this).inflate(R.layout.listview_race_result_my_lap, null);
        TextView lapNumber = (TextView) leaderboardHeader.findViewById(R.id.tv_lap_number);
        TextView timeHeader = (TextView) leaderboardHeader.findViewById(R.id.tv_time);
        TextView diffHeader = (TextView) leaderboardHeader.findViewById(R.id.tv_diff);

        lapNumber.setText(R.string.lv_header_name);
        lapNumber.setTypeface(null, Typeface.BOLD);
        timeHeader.setText("");
        diffHeader.setText(R.string.lv_header_time);
        diffHeader.setTypeface(null, Typeface.BOLD);

        // Make it unclickable
        leaderboardHeader.setClickable(false);
    }

    /**
     * Method used to populate data in the list view
     */
    private void displayLeaderboardOnListView() {
        // Setting the new adapter redraws the list with the latest results.
        lvResult.setAdapter(arrayAdapterLeaderboard);
    }

    /**
     * Shows the country picker and filter the result accordingly.
     */
    private void showCountrySearch() {
        edtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field acts as a button: a click opens the picker dialog, and its text is
                // only set in code, from the chosen country's name or cleared.
                edtSearch.setOnKeyListener(null);
                countryPicker.showDialog(getSupportFragmentManager());
            }
        });
        btnAllCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the country filter and the shown name, then reloads the leaderboard
                // without a country filter.
                countryCode = "all";
                edtSearch.setText("");
                getDataFromService();
            }
        });
    }

    /**
     * Callback event for the country picker
     */
    @Override
    public void onSelectCountry(Country country) {
        // The picked country's code becomes the filter and its name is shown in the search field
        // before the reload.
        countryCode = country.getCode();
        edtSearch.setText(country.getName());
        getDataFromService();
    }


    @Override
    public void onClick(View v) {

        // Only RadioButton clicks are handled; each id maps to a date index of 0 to 4 or a vehicle
        // index of 0 to 2. The reload runs for any radio click, even one that leaves the selection
        // unchanged.
        if (v instanceof RadioButton) {
            boolean checked = ((RadioButton) v).isChecked();
            switch (v.getId()) {
                case R.id.today:
                    if (checked) {
                        selectedDateOption = 0;
                    }
                    break;
                case R.id.yesterday:
                    if (checked) {
                        selectedDateOption = 1;
                    }
                    break;
                case R.id.this_week:
                    if (checked) {
                        selectedDateOption = 2;
                    }
                    break;
                case R.id.this_year:
                    if (checked) {
                        selectedDateOption = 3;
                    }
                    break;
                case R.id.all_time:
                    if (checked) {
                        selectedDateOption = 4;
                    }
                    break;
                case R.id.vehicle_type_all:
                    if (checked) {
                        selectedVehicleType = 0;
                    }
                    break;
                case R.id.vehicle_type_bike:
                    if (checked) {
                        selectedVehicleType = 1;
                    }
                    break;
                case R.id.vehicle_type_car:
                    if (checked) {
                        selectedVehicleType = 2;
                    }
                    break;

            }

            getDataFromService();
        }


    }

    private class ArrayAdapterLeaderboard extends ArrayAdapter<Lap> {
        List<Lap> list;
        Context context;

        public ArrayAdapterLeaderboard(Context context, List<Lap> list) {
            super(context, R.layout.listview_race_result_leaderboard, list);
            this.list = list;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused as they are, but every field below is set again, so no data
            // from a previous lap is left showing.
            if (convertView == null)
                convertView = LayoutInflater.from(BestLapChampionshipActivity.this).inflate(R.layout.listview_best_lap_leaderboard, null);

            TextView tvPosition = (TextView) convertView.findViewById(R.id.tv_position);
            TextView tvBestLap = (TextView) convertView.findViewById(R.id.tv_time);
            TextView tvUser = (TextView) convertView.findViewById(R.id.tv_user);
            TextView tvVehicle = (TextView) convertView.findViewById(R.id.tv_vehicle);
            TextView tvDriveTrainCategory = (TextView) convertView.findViewById(R.id.tv_drive_train_category);
            TextView tvTrack = (TextView) convertView.findViewById(R.id.tv_track);
            ImageView ivVehicleType = (ImageView) convertView.findViewById(R.id.iv_vehicle_type);
            ImageView ivUserFlag = (ImageView) convertView.findViewById(R.id.iv_flag);

            Lap lap = this.list.get(position);

            // The rank counts from the adapter position, where the header does not count: position
            // 0 shows "#01" and position 11 shows "#12".
            int leadingNumber = position + 1;

            tvPosition.setText(String.format("#%02d", leadingNumber));
            // The time column shows the lap's difference to the fastest time, formatted as a
            // percentage by the helper.
            tvBestLap.setText(String.valueOf(TimeFormatHelper.formatInPercentage(lap.getDifferenceFastestTimeToLapTime())));
            // The nationality is shown uppercased in parentheses, so "de" becomes "(DE)".
            tvUser.setText(String.format("%s (%s)", lap.getUserFullName(), lap.getUserNationality().toUpperCase()));
            tvVehicle.setText(String.format("%s %s", lap.getVehicleBrand(), lap.getVehicleModel()));
            // A drivetrain category is shown only for cars; every other vehicle type shows "-".
            tvDriveTrainCategory.setText(lap.getVehicleType() == Vehicle.VehicleType.VehicleTypeCar ? lap.getDriveTrainCategory() : "-");
            tvTrack.setText(String.format("@%s", lap.getTrackName()));

            int placeholderResId;

            // Bikes get the bike placeholder; any other vehicle type gets the car placeholder.
            if (lap.getVehicleType() == Vehicle.VehicleType.VehicleTypeBike) {
                placeholderResId = R.drawable.bike_placeholder;
            } else {
                placeholderResId = R.drawable.car_placeholder;
            }

            ivVehicleType.setImageResource(placeholderResId);

            // The width of this placeholder bitmap sets both the target width and the rounding of
            // the loaded picture.
            Bitmap placeHolder = aQuery.getCachedImage(placeholderResId);

            ImageOptions options = new ImageOptions();
            options.animation = AQuery.FADE_IN;
            // The preset is shown while the remote picture loads, and the fallback resource is
            // shown if the load fails.
            options.preset = BitmapFactory.decodeResource(context.getResources(), placeholderResId);
            options.fallback = placeholderResId;
            options.targetWidth = placeHolder.getWidth();
            options.round = placeHolder.getWidth();

            // An AQuery bound to this row loads the vehicle picture into the vehicle image view,
            // replacing the placeholder.
            new AQuery(convertView).id(ivVehicleType).image(lap.getVehiclePictureUrl().toString(), options);

            // Display flag
            ivUserFlag.setImageResource(FlagHelper.getFlag(lap.getUserNationality(), BestLapChampionshipActivity.this));

            return convertView;
        }

        /**
         * Returns the index of the smallest lap time with one linear scan; on a tie the earlier
         * lap stays. For times 72, 68 and 70 it returns 1, and for an empty list the loop does not
         * run and it returns 0.
         */
        private int findBestLap() {

            int lapNumberIndex = 0;

            for (int i = 0; i < list.size(); i++) {

                if (list.get(lapNumberIndex).getLapTime() > list.get(i).getLapTime()) {
                    lapNumberIndex = i;
                }
            }
            return lapNumberIndex;
        }
    }

}
