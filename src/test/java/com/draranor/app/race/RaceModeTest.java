/*
 * Drives the race screens end to end under Robolectric, feeding simulated GPS fixes through the
 * platform location service and idling the main looper so the app handles each one. Before each
 * test, fine location is granted and a bike is registered for the signed-in rider. startRaceNear
 * places the rider, opens the track list, taps its first row and keeps the started race activity
 * in race. text and endSession read that field, so they only work after startRaceNear. Assertions
 * check both what the screens show and what the local server's store holds.
 */
package com.draranor.app.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draranor.app.AppTestBase;
import com.draranor.app.R;
import com.draranor.app.model.Lap;
import com.draranor.app.model.Track;
import com.draranor.app.model.Vehicle;
import com.draranor.app.stub.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Race mode as a rider uses it: pick the nearby track, drive laps (GPS fixes), end the session, read the results. */
@RunWith(RobolectricTestRunner.class)
public class RaceModeTest extends AppTestBase {
    // Riverside Circuit (seed track 1): start line at 13.753, split 1 at (13.757, 100.503), split 2 at (13.757, 100.507)
    static final double[][] CIRCUIT_LAP = {{13.751, 100.503}, {13.755, 100.503}, {13.759, 100.503}, {13.759, 100.507},
            {13.755, 100.507}, {13.751, 100.507}, {13.751, 100.503}, {13.755, 100.503}};
    // crosses the start, then split 2 without split 1, then the start again
    static final double[][] CIRCUIT_SKIPPING_SPLIT_1 = {{13.751, 100.503}, {13.755, 100.503}, {13.755, 100.507},
            {13.759, 100.507}, {13.759, 100.509}, {13.751, 100.509}, {13.751, 100.503}, {13.755, 100.503}};
    // Doi Hill Climb (seed track 2, a course): start at 18.801, split at 18.805, finish at 18.809
    static final double[][] COURSE_RUN = {{18.800, 98.900}, {18.802, 98.902}, {18.804, 98.904}, {18.806, 98.906},
            {18.808, 98.908}, {18.810, 98.910}};

    /**
     * Id returned by signIn; the vehicle added in setUpRider belongs to this rider.
     */
    int userID;
    /**
     * Sent as the "vehicle" extra to the track list. Its id comes from the server store, and its
     * bike type is what the leaderboard's bike filter keeps.
     */
    Vehicle vehicle = new Vehicle();
    /**
     * The race screen opened by startRaceNear; it is null until then.
     */
    RaceModeActivity race;

    @Before
    public void setUpRider() {
        // Granted before any activity is built, so the race screens can request GPS updates
        // without a permission prompt.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        userID = signIn();
        // The id the store hands back becomes the vehicle id that every stored lap must carry.
        vehicle.setVehicleID(server.store.addVehicle(userID, 1, "My bike", "Honda", "CBR", 2015));
        vehicle.setVehicleType(Vehicle.VehicleType.VehicleTypeBike);
    }

    @Test
    public void lapOverStartSplitsAndStartIsShownStoredAndEndsInResults() {
        startRaceNear(CIRCUIT_LAP[0]);
        assertEquals(context.getString(R.string.gps_status_none), text(R.id.tv_gps_status));
        // Fixes come at 10, 20 … 80 s. The start line at 13.753 lies halfway between the first two
        // points, so the lap begins at 15 s. Split 1 falls at 25 s, split 2 halfway between the
        // fourth and fifth points at 45 s, and the start again at 75 s. That gives a 60 s lap with
        // splits of 10 and 30 s.
        drive(CIRCUIT_LAP);

        assertEquals(context.getString(R.string.gps_status_good), text(R.id.tv_gps_status));
        assertEquals("1", text(R.id.tv_race_laps_completed));
        assertEquals("01:00.000", text(R.id.tv_race_best_session_lap));
        // The lap reaches the store asynchronously, so the check waits until it is there.
        waitFor(() -> server.store.laps.size() == 1);
        Store.Lap stored = server.store.laps.get(0);
        assertEquals(60.0, stored.time, 0.001);
        // Splits are stored as one comma-separated string of seconds from the lap's start.
        String[] splits = stored.splits.split(",");
        assertEquals(10.0, Double.parseDouble(splits[0]), 0.01);
        assertEquals(30.0, Double.parseDouble(splits[1]), 0.01);
        assertEquals(vehicle.getVehicleID(), stored.vehicleId);
        assertEquals(1, stored.lapNumber);

        // With a lap recorded, ending the session opens the results screen and passes the laps in
        // the "myLap" extra.
        Intent results = endSession();
        assertEquals(RaceResultActivity.class.getName(), results.getComponent().getClassName());
        ArrayList<Lap> myLaps = results.getParcelableArrayListExtra("myLap");
        assertEquals(1, myLaps.size());
        // The parcelled lap holds its time in milliseconds, so 60 s reads as 60000.
        assertEquals(60000, myLaps.get(0).getLapTime());
        assertEquals("Bangkok", myLaps.get(0).getTrackLocation());
    }

    @Test
    public void skippedSplitCancelsTheLapAndStoresNothing() {
        startRaceNear(CIRCUIT_SKIPPING_SPLIT_1[0]);
        // The start is crossed between the first two points. The third point turns east, and the
        // fourth crosses split 2 at 13.757 while split 1 is still uncrossed, which cancels the
        // lap, so no lap is ever completed.
        drive(CIRCUIT_SKIPPING_SPLIT_1);
        settle();

        assertEquals(context.getString(R.string.race_lap_cancelled), ShadowToast.getTextOfLatestToast());
        // "-" stands for no completed laps.
        assertEquals("-", text(R.id.tv_race_laps_completed));
        assertTrue(server.store.laps.isEmpty());
        // no lap: ending the session goes home
        assertEquals("com.draranor.app.RootActivity", endSession().getComponent().getClassName());
    }

    @Test
    public void leaderboardTabListsTodaysBestLapsWithMeAndFiltersBikes() {
        int other = server.store.addUser("fast@example.com", "x", "Fast Rider", "TH");
        // Three laps on track 1 in all: 55 s on another rider's bike, 58 s on a vehicle of type 2
        // and the rider's own 60 s.
        server.store.addLap(server.store.addVehicle(other, 1, "Bike", "Yamaha", "R1", 2018), 1, 55.0, "9.0,28.0");
        int driver = server.store.addUser("car@example.com", "x", "Car Driver", "GB");
        // a lap sent without split times
        server.store.addLap(server.store.addVehicle(driver, 2, "Car", "Mazda", "MX-5", 2016), 1, 58.0, "");
        server.store.addLap(vehicle.getVehicleID(), 1, 60.0, "10.0,30.0");
        startRaceNear(CIRCUIT_LAP[0]);

        // The radio button swaps the dashboard for the leaderboard within the same activity.
        race.findViewById(R.id.rb_race_leaderboard).performClick();
        assertEquals(View.VISIBLE, race.findViewById(R.id.fragment_race_leaderboard).getVisibility());
        assertEquals(View.GONE, race.findViewById(R.id.fragment_race_dashboard).getVisibility());
        ListView list = race.findViewById(R.id.lv_race_leaderboard);
        // Four rows for three laps: the laps sit at positions 1 to 3, fastest first, so position 0
        // is not a lap row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals("Fast Rider", rowText(list, 1, R.id.tv_user_full_name));
        assertEquals("00:55.000", rowText(list, 1, R.id.tv_best_lap));
        assertEquals("Car Driver", rowText(list, 2, R.id.tv_user_full_name));
        assertEquals(context.getString(R.string.label_me), rowText(list, 3, R.id.tv_user_full_name));
        // The difference to the leader is 60 − 55 = +5.000 s.
        assertEquals("+5.000", rowText(list, 3, R.id.tv_diff));
        // Third of the three laps on the board.
        assertEquals("3", text(R.id.tv_race_position));

        // Only bike laps stay, so the 58 s lap drops out and the rider moves up to row 2.
        race.findViewById(R.id.leaderboard_option_bike).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(context.getString(R.string.label_me), rowText(list, 2, R.id.tv_user_full_name));

        // Without a vehicle of its own the board still names every rider
        RaceModeActivity noVehicle = Robolectric.buildActivity(RaceModeActivity.class,
                new Intent(context, RaceModeActivity.class).putExtra("track", race.getIntent().getSerializableExtra("track"))).setup().get();
        // This screen was opened with only the track extra, so there is no own vehicle, and the
        // rider's row shows the rider's name instead of the me label.
        noVehicle.findViewById(R.id.rb_race_leaderboard).performClick();
        ListView all = noVehicle.findViewById(R.id.lv_race_leaderboard);
        waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == 4);
        assertEquals("Test Rider", rowText(all, 3, R.id.tv_user_full_name));
        // The vehicle cell shows make and model in parentheses, after a leading space.
        assertEquals(" (Honda, CBR)", rowText(all, 3, R.id.tv_vehicle));
    }

    @Test
    public void trackListRefreshesFromWhereTheRiderIsNowAndSaysWhenItCannotLoad() {
        // The fix is set before the list opens, so its first load starts from the circuit.
        fix(CIRCUIT_LAP[0], System.currentTimeMillis());
        TrackSelectActivity select = Robolectric.buildActivity(TrackSelectActivity.class,
                new Intent(context, TrackSelectActivity.class).putExtra("vehicle", vehicle)).setup().get();
        ListView tracks = select.findViewById(R.id.lv_track);
        waitFor(() -> tracks.getAdapter() != null);
        assertEquals("Riverside Circuit", ((Track) tracks.getAdapter().getItem(0)).getName());

        // Moving the fix to the course and refreshing puts that track first, so the list follows
        // the latest fix rather than the one it opened with.
        fix(COURSE_RUN[0], System.currentTimeMillis());
        shadowOf(select).clickMenuItem(R.id.action_refresh);
        waitFor(() -> "Doi Hill Climb".equals(((Track) tracks.getAdapter().getItem(0)).getName()));

        // The server now fails the tracks request; the toast shows its status, and the progress
        // bar is hidden again.
        server.failing.add("tracks");
        shadowOf(select).clickMenuItem(R.id.action_refresh);
        waitFor(() -> "Error:500".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, select.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void finishLineEndsTheLapOnACourse() {
        startRaceNear(COURSE_RUN[0]);
        // Fixes come at 10 to 60 s. The start is crossed halfway from 18.800 to 18.802 at 15 s,
        // the split at 35 s and the finish at 55 s. On a course it is the finish line that closes
        // the lap: 40 s with a 20 s split.
        drive(COURSE_RUN);

        assertEquals("1", text(R.id.tv_race_laps_completed));
        waitFor(() -> server.store.laps.size() == 1);
        // Track 2 is the course.
        assertEquals(2, server.store.laps.get(0).trackId);
        assertEquals(40.0, server.store.laps.get(0).time, 0.01);
        assertEquals(20.0, Double.parseDouble(server.store.laps.get(0).splits), 0.01);
    }

    @Test
    public void resultsShowLapDetailCompareWithLeaderAndShare() throws Exception {
        int other = server.store.addUser("fast@example.com", "x", "Fast Rider", "TH");
        server.store.addLap(server.store.addVehicle(other, 1, "Bike", "Yamaha", "R1", 2018), 1, 55.0, "9.0,28.0");
        startRaceNear(CIRCUIT_LAP[0]);
        // the first board must arrive before the lap, or it may land after the board that holds the lap
        waitFor(() -> race.leaderboard.length == 1);
        drive(CIRCUIT_LAP);
        // The second board entry is the rider's new lap, so the results are built only once the
        // board holds it.
        waitFor(() -> race.leaderboard.length == 2);
        RaceResultActivity results = Robolectric.buildActivity(RaceResultActivity.class, endSession()).setup().get();
        ListView list = results.findViewById(R.id.lv_result);
        assertEquals(2, list.getAdapter().getCount());

        // my lap: the detail screen
        shadowOf(list).performItemClick(1);
        // The item click only records an intent; start builds the detail screen from it.
        Activity detail = start(shadowOf(results).getNextStartedActivity());
        assertEquals("Lap 1", detail.getTitle().toString());
        ViewGroup cards = detail.findViewById(R.id.ll_container);
        assertEquals(6, cards.getChildCount()); // lap time, difference, 2 splits, average and top speed
        assertEquals("01:00.000", ((TextView) cards.getChildAt(0).findViewById(R.id.tv_value)).getText().toString());
        // The difference card shows the best label because this lap is the session's best.
        assertEquals(context.getString(R.string.label_best),
                ((TextView) cards.getChildAt(1).findViewById(R.id.tv_value)).getText().toString());

        // the leader's lap against my best lap
        results.findViewById(R.id.rb_result_option_leaderboard).performClick();
        // Position 1 is the leader's lap.
        list.performItemClick(null, 1, 1);
        Activity compare = start(shadowOf(results).getNextStartedActivity());
        assertEquals("Compare with Fast Rider", compare.getTitle().toString());
        cards = compare.findViewById(R.id.ll_container);
        assertEquals(3, cards.getChildCount());
        // The leader's 55 s against the rider's 60 s gives −5.000 s.
        assertEquals("-5.000 s", ((TextView) cards.getChildAt(0).findViewById(R.id.tv_compare)).getText().toString());

        // share a screenshot of the list
        shadowOf(results).clickMenuItem(R.id.action_share);
        // The share action wraps an ACTION_SEND intent in a chooser.
        Intent chooser = shadowOf(results).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The screenshot goes out as a stream URI, and its path must end in this file name.
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("ScreenShot.png"));
    }

    /** Lets the GPS see the rider there, opens the track list and taps the nearest track. */
    void startRaceNear(double[] latLng) {
        // The fix comes before the list is built, so the list loads its tracks around this
        // position.
        fix(latLng, System.currentTimeMillis());
        Intent intent = new Intent(context, TrackSelectActivity.class).putExtra("vehicle", vehicle);
        TrackSelectActivity select = Robolectric.buildActivity(TrackSelectActivity.class, intent).setup().get();
        ListView tracks = select.findViewById(R.id.lv_track);
        waitFor(() -> tracks.getAdapter() != null);
        // Tapping the first row starts the race screen with that track in its "track" extra, which
        // the leaderboard test reuses.
        tracks.performItemClick(null, 0, 0);
        // Robolectric records started activities instead of launching them, so the race screen is
        // built from the recorded intent.
        race = (RaceModeActivity) start(shadowOf(select).getNextStartedActivity());
    }

    Activity start(Intent intent) throws RuntimeException {
        try {
            // The class named in the intent is loaded by reflection, so one helper can build any
            // activity type; a missing class becomes a RuntimeException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Idles the main looper so that work posted during setup, such as list loads, has run
            // before the caller reads any views.
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** One good fix every ten seconds at each point. */
    void drive(double[][] path) {
        // Timestamps count from now, so the first fix is 10 s later and each further one 10 s
        // after the last; the crossing times in the tests are counted on this clock.
        long time = System.currentTimeMillis();
        for (double[] latLng : path) {
            fix(latLng, time += 10000);
        }
    }

    void fix(double[] latLng, long time) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latLng[0]);
        fix.setLongitude(latLng[1]);
        // A 5 m accuracy is what lets the race screen report good GPS after drive.
        fix.setAccuracy(5);
        fix.setSpeed(25);
        fix.setTime(time);
        // The shadow location manager delivers the fix to the listeners registered for the GPS
        // provider. Idling lets each fix be handled before the next one arrives.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ends the session with the button and its confirmation; returns the screen it opens. */
    Intent endSession() {
        race.findViewById(R.id.bt_end_session).performClick();
        // The confirmation dialog; its positive button ends the session.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(race.isFinishing());
        // No GPS request remains afterwards, which shows the screen stopped its location updates
        // when it ended the session.
        assertTrue(shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        return shadowOf(race).getNextStartedActivity();
    }

    String text(int id) {
        return ((TextView) race.findViewById(id)).getText().toString();
    }

    static String rowText(ListView list, int position, int id) {
        // Builds a fresh row view for the position, with no recycled view, so the list need not be
        // laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
