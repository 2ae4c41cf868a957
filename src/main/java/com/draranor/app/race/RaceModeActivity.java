/*
 * RaceManager, fed by a LocationManager, reports GPS availability, status, splits and laps through
 * the listener methods. Between onResume and onPause, a Runnable reposting itself every 100 ms
 * polls the manager's clocks into the race and aerial fragments. The on-track count and the
 * leaderboard come from the server through AQuery. After each lap-upload reply,
 * createLapTimeCallback refreshes both, keeping the last vehicle filter. The radio group picks
 * which of the three tab containers is visible.
 */
package com.draranor.app.race;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.draranor.app.BaseActivity;
import com.draranor.app.R;
import com.draranor.app.RootActivity;
import com.draranor.app.apimanager.ApiSerializer;
import com.draranor.app.apimanager.LeaderboardManager;
import com.draranor.app.apimanager.TrackManager;
import com.draranor.app.gpsmanager.LocationManager;
import com.draranor.app.gpsmanager.RaceManager;
import com.draranor.app.helper.GpsStatusHelper;
import com.draranor.app.helper.MiscData;
import com.draranor.app.model.Lap;
import com.draranor.app.model.Track;
import com.draranor.app.model.Vehicle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Times a session on the selected track with RaceManager and shows it in three tabs: the race
 * dashboard, today's leaderboard and the aerial map. Recorded laps are uploaded; ending the
 * session opens RaceResultActivity.
 */
public class RaceModeActivity extends BaseActivity implements RaceManager.RaceManagerListener,
        RaceFragment.OnFragmentInteractionListener, LeaderboardFragment.OnFragmentInteractionListener,
        AerialFragment.OnFragmentInteractionListener {

    /**
     * The colour for a split delta that is at or ahead of the fastest lap; slower deltas use red.
     */
    private static final int COLOR_FASTER = Color.rgb(0, 150, 0);

    /**
     * Comes from the intent extras and may be null; updateUiPosition then shows "-".
     */
    Vehicle vehicle;
    /**
     * Also from the intent, and must be non-null: onCreate sizes currentLap's splits from it and
     * the requests use its ID.
     */
    Track track;

    RaceManager raceManager;
    GpsStatusHelper gpsStatusHelper;
    AQuery aQuery;

    RaceFragment raceFragment;
    LeaderboardFragment leaderboardFragment;
    AerialFragment aerialFragment;
    RadioGroup segmentedRace;
    ImageView ivGpsStatus;
    TextView tvGpsStatus;

    // the last loaded leaderboard and its vehicle filter (0 all, 1 bike, 2 car)
    Lap[] leaderboard = new Lap[0];
    int leaderboardVehicleType = 0;
    // holds the running lap's splits, to compare them with the best lap
    Lap currentLap = new Lap();

    Handler customHandler = new Handler();
    /**
     * Repeats every 100 ms until onPause or endSession removes it.
     */
    Runnable updateTimerThread = new Runnable() {
        public void run() {
            updateUiTimes();
            customHandler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vehicle = (Vehicle) getIntent().getSerializableExtra("vehicle");
        track = (Track) getIntent().getSerializableExtra("track");
        setContentView(R.layout.activity_race_mode);

        aQuery = new AQuery(this);
        gpsStatusHelper = new GpsStatusHelper(this);
        // Sizes the split array to the track's split count, so splitRecorded can store a split at
        // index 0 to count minus 1.
        currentLap.setSplitTimes(new long[track.getSplits().length]);
        // Must come before the manager is built, since locationAvailabilityChanged below writes to
        // the GPS views.
        bindWidget();

        raceManager = new RaceManager(this, new LocationManager(this), this, track, vehicle);
        locationAvailabilityChanged(RaceManager.LocationAvailability.NONE);
        // The manager keeps running through onPause; only endSession stops it.
        raceManager.start();
        // Fetched once here, and again after each lap-upload reply.
        getOnTrackFromService();
    }

    private void bindWidget() {
        raceFragment = (RaceFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_race_dashboard);
        leaderboardFragment = (LeaderboardFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_race_leaderboard);
        aerialFragment = (AerialFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_race_aerial);
        ivGpsStatus = (ImageView) findViewById(R.id.iv_gps_status);
        tvGpsStatus = (TextView) findViewById(R.id.tv_gps_status);
        segmentedRace = (RadioGroup) findViewById(R.id.segmented_race);
        segmentedRace.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                showTab(checkedId);
            }
        });
        // Applies the initial checked tab. With no button checked the ID is -1, which hides all
        // three.
        showTab(segmentedRace.getCheckedRadioButtonId());
    }

    /**
     * One tab at a time; the aerial tab shows the map together with its fragment.
     */
    private void showTab(int checkedId) {
        findViewById(R.id.fragment_race_dashboard).setVisibility(checkedId == R.id.rb_race_dashboard ? View.VISIBLE : View.GONE);
        findViewById(R.id.fragment_race_leaderboard).setVisibility(checkedId == R.id.rb_race_leaderboard ? View.VISIBLE : View.GONE);
        // The aerial tab toggles the fl_race_aerial container, not the fragment's own ID.
        findViewById(R.id.fl_race_aerial).setVisibility(checkedId == R.id.rb_race_aerial ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A delay of 0 shows the times at once, before the first 100 ms tick.
        customHandler.postDelayed(updateTimerThread, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        customHandler.removeCallbacks(updateTimerThread);
    }

    private void updateUiTimes() {
        long currentLapTime = raceManager.getTimeSinceLapStart();
        raceFragment.updateUiCurrentLap(currentLapTime);
        aerialFragment.updateUiCurrentLap(currentLapTime);
        raceFragment.updateUiRaceSessionTime(raceManager.getTimeSinceSessionStart());
        raceFragment.updateUiRaceLapsCompleted(raceManager.getLapsCompleted());
        Lap fastestLap = raceManager.getFastestLap();
        // Before the first completed lap there is no fastest lap, so the best-lap field shows 0.
        raceFragment.updateUiBestSessionLap(fastestLap == null ? 0 : fastestLap.getLapTime());
    }

    // Leaderboard

    /**
     * Loads today's leaderboard of the track for all (0), bikes (1) or cars (2).
     */
    void getLeaderboardFromService(int vehicleType) {
        // Stores the filter so that createLapTimeCallback reloads the same view.
        leaderboardVehicleType = vehicleType;
        LeaderboardManager lm = new LeaderboardManager(this);
        // Uses the first entry of MiscData.getDateOption, in lower case, as the date parameter.
        String date = MiscData.getDateOption()[0].toLowerCase();
        String url;
        if (vehicleType == 0) {
            url = lm.getLeaderboardUrl(track.getTrackID(), date);
        } else {
            url = lm.getLeaderboardUrl(track.getTrackID(), vehicleType, date);
        }
        aQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // On a failed request the previously loaded leaderboard stays in place.
                if (json == null) {
                    Log.d("leaderboard", "Error:" + status.getCode());
                    return;
                }
                try {
                    // Replaces the stored leaderboard, then refreshes the list and this vehicle's
                    // position from it.
                    leaderboard = ApiSerializer.getLapFromJson(json.getJSONArray("response"));
                    leaderboardFragment.loadLeaderboard(leaderboard);
                    updateUiPosition();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The position is the 1-based index of the first lap whose vehicle ID matches this vehicle.
     * For example, a match at index 2 shows "3". An empty board, no match or a null vehicle shows
     * "-".
     */
    private void updateUiPosition() {
        String position = "-";
        for (int i = 0; vehicle != null && i < leaderboard.length; i++) {
            if (leaderboard[i].getVehicleID() == vehicle.getVehicleID()) {
                position = String.valueOf(i + 1);
                break;
            }
        }
        raceFragment.updateUiPosition(position);
    }

    private void getOnTrackFromService() {
        String url = new LeaderboardManager(this).getOnTrackUrl(track.getTrackID(), MiscData.getDateOption()[0].toLowerCase());
        aQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json == null) {
                    Log.d("ontrack", "Error:" + status.getCode());
                    return;
                }
                try {
                    // The number shown is the length of the response array.
                    raceFragment.updateUiRaceOnTrack(json.getJSONArray("response").length());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Lap upload (TrackManager.createLapTime)

    public void createLapTimeCallback(String url, JSONObject json, AjaxStatus status) {
        // Nothing is refreshed when the upload reply is missing.
        if (json == null) {
            Log.d("createLapTimeCallback", "Error:" + status.getCode());
            return;
        }
        Log.d("createLapTimeCallback", json.toString());
        // A successful reply reloads the on-track count and the leaderboard, using the last
        // filter.
        getOnTrackFromService();
        getLeaderboardFromService(leaderboardVehicleType);
    }

    // RaceManager.RaceManagerListener

    @Override
    public void onLocationChanged(Location currentLocation) {
        // the aerial map shows the position itself
    }

    @Override
    public void locationAvailabilityChanged(RaceManager.LocationAvailability availability) {
        ivGpsStatus.setImageDrawable(gpsStatusHelper.getStatusImageDrawable(availability));
        tvGpsStatus.setText(gpsStatusHelper.getStatusString(availability));
    }

    @Override
    public void statusChanged(RaceManager.Status status) {
        // the timer shows the new lap from getTimeSinceLapStart
        Log.d("race", "status " + status);
    }

    @Override
    public void splitRecorded(long splitTime) {
        // splits crossed before the start line mean nothing yet
        if (raceManager.getStatus() == RaceManager.Status.NOT_STARTED) {
            return;
        }
        Lap fastestLap = raceManager.getFastestLap();
        // Before any lap is complete there is nothing to compare against, and the split is not
        // stored.
        if (fastestLap == null) {
            return;
        }
        // RaceManager counts the split after reporting it, so this is its index
        int index = raceManager.getLastSplitNumber();
        // The index must be below the track's split count that sized this array.
        currentLap.getSplitTimes()[index] = splitTime;
        long delta = currentLap.splitDeltaToLap(fastestLap, index);
        // The delta is in milliseconds. For example, -250 shows "-0.250" in green, 1200 shows
        // "+1.200" in red, and 0 counts as faster.
        String difference = String.format("%+.3f", delta / 1000.0);
        int color = delta <= 0 ? COLOR_FASTER : Color.RED;
        raceFragment.updateUiDifference(difference, color);
        aerialFragment.updateUiDifference(difference, color);
    }

    @Override
    public void lapRecorded(Lap lap) {
        // Refreshes the lap count and best lap at once rather than on the next tick.
        updateUiTimes();
        // Uploads the lap with the completed-lap count.
        new TrackManager(this).createLapTime(lap, raceManager.getLapsCompleted());
    }

    @Override
    public void lapCancelled() {
        Toast.makeText(this, R.string.race_lap_cancelled, Toast.LENGTH_SHORT).show();
    }

    // Fragments' OnFragmentInteractionListener

    @Override
    public void onFragmentInteraction(Uri uri) {
        // the fragments send nothing
    }

    // Ending the session

    @Override
    public void onBackPressed() {
        // Back asks the same confirmation as the end button; the view argument is not used.
        endSession(null);
    }

    public void endSession(View view) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.bt_end_session)
                .setMessage(R.string.end_session_message)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The UI loop and the manager stop before the next screen opens.
                                customHandler.removeCallbacks(updateTimerThread);
                                raceManager.stop();
                                Intent intent;
                                // With no lap there is no result to show, so go home.
                                if (raceManager.getLapsCompleted() == 0) {
                                    intent = new Intent(getApplicationContext(), RootActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                } else {
                                    intent = new Intent(getApplicationContext(), RaceResultActivity.class);
                                    // Passes the session's laps and the last loaded leaderboard,
                                    // which is empty if none has loaded.
                                    intent.putParcelableArrayListExtra("myLap", raceManager.getLaps());
                                    intent.putExtra("leaderboard", leaderboard);
                                }
                                startActivity(intent);
                                // On the result path this is what removes the screen, since no
                                // task flags are set there.
                                finish();
                            }
                        })
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            // "No" only closes the dialog, and the session goes on.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sends a "Race Mode" screen view to Google Analytics each time the screen starts; onStop
        // reports the stop.
        Tracker tracker = EasyTracker.getInstance(this);
        tracker.set(Fields.SCREEN_NAME, "Race Mode");
        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
