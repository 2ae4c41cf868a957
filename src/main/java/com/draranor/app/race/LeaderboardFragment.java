/*
 * Lists the lap leaderboard for the hosting RaceModeActivity, filtered by a vehicle option chosen
 * in a segmented radio group. On each resume it shows the progress bar and asks the activity for
 * the leaderboard with the checked filter; changing the option sends a new request without showing
 * the bar. The public loadLeaderboard takes the retrieved laps, hides the bar and installs a fresh
 * adapter. Rows are ranked from 1, the row whose vehicle ID matches the activity's vehicle is
 * highlighted as the user's own, and each row after the first shows its gap to the first lap in
 * seconds.
 */
package com.draranor.app.race;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draranor.app.R;
import com.draranor.app.model.Lap;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardFragment extends Fragment {

    RaceModeActivity raceModeActivity;

    ArrayList<Lap> lapLeaderboard;

    StableArrayAdapter adapter;

    RadioGroup segmentedLeaderboard;
    RadioButton leaderboardOptionAll, leaderboardOptionCar, leaderboardOptionBike;
    ListView lvRaceLeaderboard;
    ProgressBar progressBar;

    private OnFragmentInteractionListener mListener;

    public LeaderboardFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured in onCreate because setupListviewHeader and the adapter inflate rows from it,
        // and both run later, from onCreateView and loadLeaderboard.
        raceModeActivity = (RaceModeActivity) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leaderboard, container, false);
        bindWidget(view);
        return view;
    }

    private void bindWidget(View view) {

        segmentedLeaderboard = (RadioGroup) view.findViewById(R.id.segmented_leaderboard);
        // The same view is cast twice, as RadioGroup for the checked listener and as
        // SegmentedGroup for tinting, so the layout widget must be a SegmentedGroup for both casts
        // to succeed.
        SegmentedGroup segmentedGroup = (SegmentedGroup) view.findViewById(R.id.segmented_leaderboard);
        segmentedGroup.setTintColor(this.getResources().getColor(R.color.ColorPrimary));

        leaderboardOptionAll = (RadioButton) view.findViewById(R.id.leaderboard_option_all);
        leaderboardOptionCar = (RadioButton) view.findViewById(R.id.leaderboard_option_car);
        leaderboardOptionBike = (RadioButton) view.findViewById(R.id.leaderboard_option_bike);

        lvRaceLeaderboard = (ListView) view.findViewById(R.id.lv_race_leaderboard);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // The header is added here, before any adapter is set, which older ListView versions
        // require for addHeaderView.
        setupListviewHeader();
        setSegmentedLeaderboardOnClick();
    }


    private void setupListviewHeader() {
        // The header reuses the row layout so its columns line up with the rows; the vehicle
        // column is left blank.
        View header = LayoutInflater.from(raceModeActivity).inflate(R.layout.listview_race_leaderboard, null);

        TextView tvPosition, tvUserFullName, tvVehicle, tvBestLap, tvDiff;
        tvPosition = (TextView) header.findViewById(R.id.tv_position);
        tvUserFullName = (TextView) header.findViewById(R.id.tv_user_full_name);
        tvVehicle = (TextView) header.findViewById(R.id.tv_vehicle);
        tvBestLap = (TextView) header.findViewById(R.id.tv_best_lap);
        tvDiff = (TextView) header.findViewById(R.id.tv_diff);

        tvPosition.setText(R.string.lv_header_position);
        tvUserFullName.setText(R.string.lv_header_name);
        tvVehicle.setText("");
        tvBestLap.setText(R.string.lv_header_best_lap);
        tvDiff.setText(R.string.lv_header_difference);

        lvRaceLeaderboard.addHeaderView(header);

    }


    private void setSegmentedLeaderboardOnClick() {
        segmentedLeaderboard.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                loadLeaderboardWithOption(radioGroup);
            }
        });
    }

    // vehicle filter: 0 = all, 1 = bike, 2 = car
    void loadLeaderboardWithOption(RadioGroup radioGroup) {
        // Maps the checked button to the filter code sent to the activity; when no known button is
        // checked, no request is made and a progress bar shown by onResume stays visible.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.leaderboard_option_all:
                raceModeActivity.getLeaderboardFromService(0);
                break;
            case R.id.leaderboard_option_bike:
                raceModeActivity.getLeaderboardFromService(1);
                break;
            case R.id.leaderboard_option_car:
                raceModeActivity.getLeaderboardFromService(2);
                break;
            default:

                break;
        }
    }


    /**
     * The array must be non-null because its length is read; each call builds a new list and a new
     * adapter, so it replaces the displayed rows instead of adding to them, and it needs the views
     * bound by onCreateView.
     */
    public void loadLeaderboard(Lap[] retrievedLapLeaderboard) {
        progressBar.setVisibility(View.GONE);
        Log.d("lapLeaderboard count", "" + retrievedLapLeaderboard.length);
        lapLeaderboard = new ArrayList<>();
        for (Lap lap : retrievedLapLeaderboard) {
            lapLeaderboard.add(lap);
        }


        // The adapter gets the base context, but rows are inflated from the activity in getView.
        adapter = new StableArrayAdapter(raceModeActivity.getBaseContext(), lapLeaderboard);
        lvRaceLeaderboard.setAdapter(adapter);

    }


    @Override
    public void onResume() {
        super.onResume();

        // Shown on every resume and hidden only when loadLeaderboard runs.
        progressBar.setVisibility(View.VISIBLE);

        loadLeaderboardWithOption(segmentedLeaderboard);
    }


    /**
     * Fills each row of the race leaderboard layout from the lap list it was given, which the
     * fragment does not change after passing it in.
     */
    private class StableArrayAdapter extends ArrayAdapter<Lap> {

        List<Lap> list;
        Context context;

        public StableArrayAdapter(Context context, List<Lap> objects) {
            super(context, R.layout.listview_vehicle, objects);
            this.list = objects;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(raceModeActivity).inflate(R.layout.listview_race_leaderboard, null);
            }
            // Recycled rows may still carry the highlight from an earlier own-vehicle row, so the
            // background is reset to transparent before the check below.
            convertView.setBackgroundColor(getResources().getColor(R.color.Transparent));

            TextView tvPosition, tvUserFullName, tvVehicle, tvBestLap, tvDiff;
            ImageView ivUserNation;
            tvPosition = (TextView) convertView.findViewById(R.id.tv_position);
            ivUserNation = (ImageView) convertView.findViewById(R.id.iv_user_nation);
            tvUserFullName = (TextView) convertView.findViewById(R.id.tv_user_full_name);
            tvVehicle = (TextView) convertView.findViewById(R.id.tv_vehicle);
            tvBestLap = (TextView) convertView.findViewById(R.id.tv_best_lap);
            tvDiff = (TextView) convertView.findViewById(R.id.tv_diff);

            // Adapter positions exclude the header and start at 0, so the first lap is ranked 1.
            tvPosition.setText(String.valueOf(position + 1));

            // If the own-vehicle check throws, for example when the activity has no vehicle, the
            // row is filled as another rider's.
            try {
                // check if it is me
                if (raceModeActivity.vehicle.getVehicleID() == list.get(position).getVehicleID()) {
                    // The matching row shows the "me" label in place of the rider's name and gets
                    // the light primary background.
                    tvUserFullName.setText(getString(R.string.label_me));
                    convertView.setBackgroundColor(getResources().getColor(R.color.ColorPrimaryLight));
                } else {
                    tvUserFullName.setText(list.get(position).getUserFullName());
                }
            } catch (Exception e) {
                tvUserFullName.setText(list.get(position).getUserFullName());
            }


            // Brand and model are shown in parentheses after a leading space, for example brand B
            // and model M give " (B, M)".
            tvVehicle.setText(" (" + list.get(position).getVehicleBrand() + ", " + list.get(position).getVehicleModel() + ")");
            tvBestLap.setText(list.get(position).getLapTimeWithMinuteFormat());

            // set diff column to leader's lap
            if (position == 0) {
                // The first lap is the reference for the gaps, so its own difference column shows
                // "-".
                tvDiff.setText("-");
            } else {
                Lap lap = list.get(position);
                Lap leaderLap = list.get(0);
                // The delta is divided by 1000.0 and printed with three decimals in the default
                // locale, so a delta of 1234 shows as +1.234.
                tvDiff.setText(String.format("+%.3f", lap.deltaToLap(leaderLap) / 1000.0));
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
