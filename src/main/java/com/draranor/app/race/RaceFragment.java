/*
 * Shows the race dashboard: laps completed, session time, riders on track, current lap, time
 * difference, best session lap and position, each set by the hosting RaceModeActivity through an
 * updateUi method. The best lap, the difference with its color and the lap count are stored in
 * fields when set, and onResume repaints those three after the view is recreated; the other values
 * are only written to their views. Every update except the lap count returns early while its view
 * is null, and the best lap and the difference are then not stored either.
 */
package com.draranor.app.race;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draranor.app.R;
import com.draranor.app.helper.TimeFormatHelper;

public class RaceFragment extends Fragment {

    RaceModeActivity raceModeActivity;

    TextView tvRaceLapsCompleted, tvRaceSessionTime, tvRaceOnTrack, tvRaceCurrentLap, tvRaceDifference, tvRaceBestSessionLap, tvRacePosition;


    /**
     * Cached display state repainted by onResume; before the first update they are 0, null and 0,
     * which all render as "-".
     */
    long bestSessionLap;
    String timeDiff;
    int timeDiffColor, lapsCompleted;

    private OnFragmentInteractionListener mListener;

    public RaceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a RaceModeActivity or this cast throws.
        raceModeActivity = (RaceModeActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_race, container, false);
        tvRaceLapsCompleted = (TextView) view.findViewById(R.id.tv_race_laps_completed);
        tvRaceSessionTime = (TextView) view.findViewById(R.id.tv_race_session_time);
        tvRaceOnTrack = (TextView) view.findViewById(R.id.tv_race_on_track);
        tvRaceCurrentLap = (TextView) view.findViewById(R.id.tv_race_current_lap);
        tvRaceDifference = (TextView) view.findViewById(R.id.tv_race_difference);
        tvRaceBestSessionLap = (TextView) view.findViewById(R.id.tv_race_best_session_lap);
        tvRacePosition = (TextView) view.findViewById(R.id.tv_race_position);
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement OnFragmentInteractionListener; otherwise attaching fails
            // with a ClassCastException naming the activity.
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

    @Override
    public void onResume() {
        super.onResume();

        // Repaints from the cached fields, which also stores them again because each update method
        // writes its field before drawing.
        updateUiBestSessionLap(bestSessionLap);

        updateUiDifference(timeDiff, timeDiffColor);


        updateUiRaceLapsCompleted(this.lapsCompleted);

    }

    /**
     * This method has no null check on its view, so it may only be called after onCreateView; a
     * count of 0 shows "-" and any other value, for example 3, shows "3".
     */
    public void updateUiRaceLapsCompleted(int lapsCompleted) {
        this.lapsCompleted = lapsCompleted;
        if (this.lapsCompleted == 0) {
            tvRaceLapsCompleted.setText("-");
        } else {
            tvRaceLapsCompleted.setText(String.valueOf(this.lapsCompleted));
        }
    }

    /**
     * Session time is formatted in hours and minutes, unlike the lap times, which include seconds
     * and milliseconds.
     */
    public void updateUiRaceSessionTime(long milliSec) {
        if (tvRaceSessionTime != null)
            tvRaceSessionTime.setText(TimeFormatHelper.formatInHourMinute(milliSec));
    }


    public void updateUiRaceOnTrack(int onTrack) {
        if (tvRaceOnTrack != null)
            tvRaceOnTrack.setText(String.valueOf(onTrack));
    }

    public void updateUiCurrentLap(long milliSec) {
        if (tvRaceCurrentLap == null) return;
        // Any negative time, for example -1, shows "-".
        if (milliSec < 0) {
            tvRaceCurrentLap.setText("-");
        } else {
            tvRaceCurrentLap.setText(TimeFormatHelper.formatInMinuteSecMilliSec(milliSec));
        }
    }

    public void updateUiDifference(String timeDifference, int color) {
        if (tvRaceDifference == null) return;

        // Stored only after the null check, so a difference sent before the view exists is lost
        // rather than shown on resume.
        this.timeDiff = timeDifference;
        this.timeDiffColor = color;

        // A null difference shows "-" in gray and ignores the stored color.
        if (timeDiff == null) {
            tvRaceDifference.setText("-");
            tvRaceDifference.setTextColor(Color.GRAY);
        } else {
            tvRaceDifference.setText(timeDiff);
            tvRaceDifference.setTextColor(this.timeDiffColor);
        }
    }


    public void updateUiBestSessionLap(long milliSec) {

        if (tvRaceBestSessionLap == null) return;

        // Stored only after the null check, like the difference; a value of 0 or less, including
        // the unset 0, shows "-".
        this.bestSessionLap = milliSec;

        if (bestSessionLap <= 0) {
            tvRaceBestSessionLap.setText("-");
        } else {
            tvRaceBestSessionLap.setText(TimeFormatHelper.formatInMinuteSecMilliSec(this.bestSessionLap));
        }
    }

    public void updateUiPosition(String position) {
        if (tvRacePosition == null) return;

        // The position text is shown exactly as given, with no placeholder for missing values.
        tvRacePosition.setText(position);
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
