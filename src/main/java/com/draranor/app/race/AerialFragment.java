/*
 * Shows the race track on a map owned by the hosting RaceModeActivity, with the current lap time
 * and the time difference shown beside it. On each resume it reads the track from that activity
 * and runs setUpMap, which configures the map, draws the start line, the finish line (course
 * tracks only) and the split lines, and registers a one-shot camera listener that fits and rotates
 * the view. The activity pushes timing values in through updateUiCurrentLap and
 * updateUiDifference, which do nothing until onCreateView has bound the text views.
 */
package com.draranor.app.race;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.draranor.app.R;
import com.draranor.app.helper.TimeFormatHelper;
import com.draranor.app.model.Line;
import com.draranor.app.model.Split;
import com.draranor.app.model.Track;

public class AerialFragment extends Fragment {

    /**
     * Cached across resumes and looked up only while null, but setUpMap still reapplies the
     * settings, the listener and the lines on every resume once it is set.
     */
    GoogleMap map;

    RaceModeActivity raceModeActivity;
    Track track;

    TextView tvTrackTime, tv_time_diff;

    private OnFragmentInteractionListener mListener;

    public AerialFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_aerial, container, false);

        tvTrackTime = (TextView) view.findViewById(R.id.tv_track_time);
        tv_time_diff = (TextView) view.findViewById(R.id.tv_time_diff);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("af", "onResume");

        // The host must be a RaceModeActivity or this cast throws; the track is reread on each
        // resume, so setUpMap always draws the activity's current track.
        raceModeActivity = (RaceModeActivity) getActivity();
        track = raceModeActivity.track;
        setUpMap();

    }


    void setUpMap() {
        if (map == null) {
            // The map fragment is found in the activity's framework fragment manager, not this
            // support fragment's child manager; if getMap returns null the whole setup below is
            // skipped and the next resume tries again.
            map = ((MapFragment) raceModeActivity.getFragmentManager().findFragmentById(R.id.RaceModeActivity_map)).getMap();
        }

        if (map != null) {

            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Gestures and on-map controls are turned off so the user cannot move the view away
            // from the fitted track, while the my-location dot is still shown.
            map.getUiSettings().setAllGesturesEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.getUiSettings().setCompassEnabled(false);

            map.setMyLocationEnabled(true);

            // Fitting is done in the first camera-change callback rather than right away, because
            // newLatLngBounds with padding needs the map to have been laid out; the listener
            // clears itself at the end so its own moveCamera calls do not trigger it again.
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // move camera to fit track
                    LatLngBounds trackBounds = new LatLngBounds(
                            new LatLng(track.getSouthEast().getLatitude(), track.getNorthWest().getLongitude()),
                            new LatLng(track.getNorthWest().getLatitude(), track.getSouthEast().getLongitude()));
                    // The bounds take the southwest corner from the south-east latitude and
                    // north-west longitude, and the northeast corner from the north-west latitude
                    // and south-east longitude; 40 is the padding in pixels around the track.
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(trackBounds, 40));

                    // rotate map
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(map.getCameraPosition().target)
                            .zoom(map.getCameraPosition().zoom)
                            .bearing(track.getBearing())
                            .build()));

                    // don't execute again
                    map.setOnCameraChangeListener(null);
                }
            });


            // Start and finish lines are red; the finish line is drawn only when the track type is
            // TrackTypeCourse, and any missing line is skipped.
            if (track.getStartLine() != null) {
                drawLine(track.getStartLine(), this.getResources().getColor(R.color.Red));
            }
            if (track.getTrackType() == Track.TrackType.TrackTypeCourse) {
                if (track.getFinishLine() != null) {
                    drawLine(track.getFinishLine(), this.getResources().getColor(R.color.Red));
                }
            }

            // Null entries in the split list are skipped; the others are drawn in blue.
            for (Split split : track.getSplits()) {
                if (split != null) {
                    drawLine(split, this.getResources().getColor(R.color.Blue));
                }

            }

        }
    }

    /**
     * Builds a two-point geodesic polyline from the line's outer endpoint to its inner one; the
     * returned Polyline is not kept by the callers here.
     */
    private Polyline drawLine(Line line, int color) {
        PolylineOptions polylineOptions = new PolylineOptions().color(color).geodesic(true);
        polylineOptions.add(new LatLng(line.getOuter().getLatitude(), line.getOuter().getLongitude()));
        polylineOptions.add(new LatLng(line.getInner().getLatitude(), line.getInner().getLongitude()));

        return map.addPolyline(polylineOptions);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must implement OnFragmentInteractionListener; otherwise attaching fails with a
        // ClassCastException naming the activity.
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


    public void updateUiCurrentLap(long milliSec) {
        if (tvTrackTime == null) return;
        // Any negative time, for example -1, shows "-" instead of a formatted time.
        if (milliSec < 0) {
            tvTrackTime.setText("-");
        } else {
            tvTrackTime.setText(TimeFormatHelper.formatInMinuteSecMilliSec(milliSec));
        }
    }

    public void updateUiDifference(String timeDifference, int color) {
        if (tv_time_diff == null) return;
        // A null difference shows "-" in gray and ignores the given color.
        if (timeDifference == null) {
            tv_time_diff.setText("-");
            tv_time_diff.setTextColor(Color.GRAY);
        } else {
            tv_time_diff.setText(timeDifference);
            tv_time_diff.setTextColor(color);
        }
    }

}
