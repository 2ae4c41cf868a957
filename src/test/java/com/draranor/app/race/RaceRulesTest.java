/*
 * Tests the geometry and timing that lap timing rests on, without any real GPS. LocationHelper's
 * line tests and its interpolation are called directly. RaceManager is built over a location
 * manager stub whose start and stop do nothing, and the helpers push fixes into its
 * onLocationChanged. The test class is itself the manager's listener and writes each callback into
 * events, so the order of callbacks is asserted as one string. The shared time field moves on 10 s
 * per fix across all helper calls in a test, which is what the worked crossing times rely on.
 */
package com.draranor.app.race;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.Parcel;

import com.draranor.app.gpsmanager.ILocationManager;
import com.draranor.app.gpsmanager.LocationManagerListener;
import com.draranor.app.gpsmanager.RaceManager;
import com.draranor.app.helper.LocationHelper;
import com.draranor.app.helper.Point;
import com.draranor.app.model.Lap;
import com.draranor.app.model.Line;
import com.draranor.app.model.Split;
import com.draranor.app.model.Track;
import com.draranor.app.model.Vehicle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules lap timing rests on: line crossing and its interpolated time (LocationHelper), and RaceManager's laps. */
@RunWith(RobolectricTestRunner.class)
public class RaceRulesTest implements RaceManager.RaceManagerListener {
    // a gate from (10.000, 20.000) to (10.002, 20.002); a meridian path crosses it at (10.001, 20.001)
    static final Point GATE_A = new Point(10.000, 20.000), GATE_B = new Point(10.002, 20.002);

    /**
     * Callbacks received so far, in order, as short labels.
     */
    List<String> events = new ArrayList<>();
    /**
     * Clock for fix timestamps. Each fix adds 10 s, and tests add to it directly to leave a gap
     * between laps.
     */
    long time = 1000000;
    RaceManager raceManager;

    @Test
    public void segmentCrossesALineOnlyBetweenItsEnds() {
        // A path along longitude 20.001 from 10.000 to 10.002 meets the gate at its midpoint.
        assertTrue(LocationHelper.isPassedLine(GATE_A, GATE_B, at(10.000, 20.001), at(10.002, 20.001)));
        // stops short of the line
        assertFalse(LocationHelper.isPassedLine(GATE_A, GATE_B, at(10.000, 20.001), at(10.0009, 20.001)));
        // crosses the line's extension beside the gate
        assertFalse(LocationHelper.isPassedLine(GATE_A, GATE_B, at(10.002, 20.003), at(10.004, 20.003)));
        // Latitude is the point's x coordinate.
        assertEquals(10.001, LocationHelper.getCrossPointOf2Lines(GATE_A, GATE_B, at(10.000, 20.001), at(10.002, 20.001)).x, 1e-9);
    }

    @Test
    public void crossingTimeIsInterpolatedAlongTheSegment() {
        Location a = at(10.000, 20.001), b = at(10.004, 20.001);
        a.setTime(0);
        b.setTime(4000);
        // the crossing lies a quarter of the way from a, so b comes 3 s after it
        assertEquals(3000, LocationHelper.timeBetweenCrossPointToPointB(at(10.001, 20.001), a, b), 2);
    }

    @Test
    public void lapNeedsEverySplitInOrderAndKeepsItsTopSpeed() {
        startCircuit();
        drive(40, 10.000, 10.004); // start line at 10.001: the lap begins 2.5 s after the first fix
        drive(30, 10.008, 10.012); // split 1 at 10.010
        drive(25, 10.008, 10.012); // back over split 1 and over it again: repeats are ignored
        drive(28, 10.016, 10.020); // split 2 at 10.018
        // The return leg runs on longitude 20.010, beside every gate (they span 20.000 to 20.002),
        // so it crosses nothing.
        detour(22, 10.020, 10.000);
        drive(22, 10.000, 10.004); // start line again: the lap ends
        assertEquals("[status STARTED, split, split, lap]", events.toString());
        Lap lap = raceManager.getLaps().get(0);
        // With 10 s steps from 10 s, the start is crossed at 12.5 s, split 1 halfway from 10.008
        // to 10.012 at 35 s, split 2 at 75 s and the start again at 112.5 s. That makes a 100 s
        // lap with splits of 22.5 and 62.5 s.
        assertEquals(100000, lap.getLapTime());
        assertEquals(22500, lap.getSplitTimes()[0], 2);
        assertEquals(62500, lap.getSplitTimes()[1], 2);
        assertEquals(30, lap.getMaxSpeed(), 0); // the 40 m/s before the start does not count
        assertEquals("Testville", lap.getTrackLocation());
        assertEquals(7, lap.getVehicleID());

        events.clear();
        // The start crossing at 112.5 s both closed the first lap and began this one, which then
        // reaches split 2 without split 1.
        detour(30, 10.004, 10.016);
        drive(30, 10.016, 10.020); // split 2 before split 1 cancels the lap
        detour(30, 10.020, 10.000);
        drive(30, 10.000, 10.004); // and the next start crossing records nothing
        assertEquals("[cancelled, cancelled]", events.toString());
        // Only the first lap counts.
        assertEquals(1, raceManager.getLapsCompleted());
    }

    @Test
    public void splitLinesCountOnlyWhileALapRuns() {
        startCircuit();
        drive(30, 10.008, 10.012, 10.016, 10.020); // over both splits before any start crossing
        // No callback at all, not even a cancellation.
        assertEquals("[]", events.toString());
    }

    @Test
    public void lapKeepsItsDriveTrainThroughAParcel() {
        Lap lap = new Lap();
        lap.setDriveTrainCategory("AWD");
        lap.setTrackID(3);
        Parcel parcel = Parcel.obtain();
        lap.writeToParcel(parcel, 0);
        // Rewinds to the start before reading, or createFromParcel would begin after the written
        // data.
        parcel.setDataPosition(0);
        Lap copy = Lap.CREATOR.createFromParcel(parcel);
        assertEquals("AWD", copy.getDriveTrainCategory());
        assertEquals(3, copy.getTrackID());
    }

    @Test
    public void fastestLapIsTheShortestAndTheEarlierOfEqualOnes() {
        startCircuit();
        // With no laps, there is no fastest lap.
        assertNull(raceManager.getFastestLap());
        drive(20, 10.000, 10.004);
        // Each round waits the gap, then drives the same path. Start crossings at 12.5, 152.5,
        // 282.5 and 412.5 s give laps of 140, 130 and 130 s, and the tie goes to the earlier one,
        // at index 1.
        for (long gap : new long[]{60000, 50000, 50000}) {
            time += gap;
            drive(20, 10.008, 10.012, 10.016, 10.020);
            detour(20, 10.020, 10.000);
            drive(20, 10.000, 10.004);
        }
        assertEquals(3, raceManager.getLapsCompleted());
        assertEquals(raceManager.getLaps().get(1), raceManager.getFastestLap());
    }

    @Test
    public void finishLineEndsACourseLapAndTheNextStartBeginsAFreshOne() {
        Track track = track(Track.TrackType.TrackTypeCourse);
        // The finish gate meets the 20.001 meridian at 10.031, between the last two fixes.
        track.setFinishLine(new Line(new Point(10.030, 20.000), new Point(10.032, 20.002)));
        start(track);
        drive(20, 10.000, 10.004, 10.008, 10.012, 10.016, 10.020, 10.028, 10.032);
        // On a course, the finish ends the lap and resets the status to not started.
        assertEquals("[status STARTED, split, split, lap, status NOT_STARTED]", events.toString());
        assertEquals(RaceManager.Status.NOT_STARTED, raceManager.getStatus());

        events.clear();
        detour(20, 10.032, 10.000);
        drive(20, 10.000, 10.004);
        // The next start crossing begins a new lap, with no cancellation first.
        assertEquals("[status STARTED]", events.toString());
        assertEquals(1, raceManager.getLapsCompleted());
    }

    // Helpers: gates across the meridian 20.001 at 10.001 (start), 10.010 and 10.018 (splits); the way back runs on 20.010

    void startCircuit() {
        start(track(Track.TrackType.TrackTypeCircuit));
    }

    Track track(Track.TrackType type) {
        Track track = new Track();
        track.setTrackType(type);
        // This location is copied into each recorded lap.
        track.setLocation("Testville");
        track.setDistance(2000);
        track.setStartLine(new Line(GATE_A, GATE_B));
        // Split gates cross the 20.001 meridian at 10.010 and 10.018 and are numbered 1 and 2, the
        // order in which they must be crossed.
        track.setSplits(new Split[]{new Split(new Point(10.009, 20.000), new Point(10.011, 20.002), 1),
                new Split(new Point(10.017, 20.000), new Point(10.019, 20.002), 2)});
        return track;
    }

    void start(Track track) {
        Vehicle vehicle = new Vehicle();
        // Id 7 must appear on every recorded lap.
        vehicle.setVehicleID(7);
        // The stub only keeps the listener and never produces fixes, so the test calls
        // onLocationChanged itself.
        raceManager = new RaceManager(RuntimeEnvironment.getApplication(), new ILocationManager() {
            LocationManagerListener listener;
            public LocationManagerListener getListener() { return listener; }
            public void setListener(LocationManagerListener listener) { this.listener = listener; }
            public void start() { }
            public void stop() { }
        }, this, track, vehicle);
    }

    void drive(float speed, double... latitudes) {
        fixes(speed, 20.001, latitudes);
    }

    void detour(float speed, double... latitudes) {
        fixes(speed, 20.010, latitudes);
    }

    /** A good fix every 10 s at each latitude, at the given speed (m/s). */
    void fixes(float speed, double longitude, double[] latitudes) {
        for (double latitude : latitudes) {
            Location fix = at(latitude, longitude);
            fix.setAccuracy(5);
            fix.setSpeed(speed);
            // The increment happens inside the call, so timestamps keep rising across all helper
            // calls in a test.
            fix.setTime(time += 10000);
            raceManager.onLocationChanged(fix);
        }
    }

    static Location at(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Fixes and availability changes are not part of the asserted events, so they are ignored.
     */
    public void onLocationChanged(Location currentLocation) { }
    public void locationAvailabilityChanged(RaceManager.LocationAvailability availability) { }
    public void statusChanged(RaceManager.Status status) { events.add("status " + status); }
    public void splitRecorded(long splitTime) { events.add("split"); }
    public void lapRecorded(Lap lap) { events.add("lap"); }
    public void lapCancelled() { events.add("cancelled"); }
}
