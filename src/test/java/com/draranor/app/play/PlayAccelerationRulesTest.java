/*
 * Exercises AccelerationManager directly, with the test class as its listener. It records
 * statuses, target times, availability changes and locations in events, and speeds in speeds. fix
 * builds each GPS fix one second after the last and a given number of metres further north; motion
 * samples are passed straight to onAccelerometerChanged. The tests cover the status order from
 * stopping to target, the raised movement threshold, adjusted low speeds and accuracy bands. They
 * also check which sensor AccelerometerManager listens to and the equal-speed case of
 * LocationHelper's time to target.
 */
package com.draranor.app.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;

import com.draranor.app.gpsmanager.AccelerationManager;
import com.draranor.app.gpsmanager.AccelerationManager.Status;
import com.draranor.app.gpsmanager.AccelerometerManager;
import com.draranor.app.gpsmanager.AccelerometerManagerListener;
import com.draranor.app.gpsmanager.LocationManager;
import com.draranor.app.gpsmanager.MovementManager.LocationAvailability;
import com.draranor.app.helper.LocationHelper;
import com.draranor.app.helper.SettingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The rules AccelerationManager and MovementManager apply to fixes and motion samples. */
@RunWith(RobolectricTestRunner.class)
public class PlayAccelerationRulesTest implements AccelerationManager.AccelerationManagerListener {
    /**
     * One log in arrival order, so a test can check that a status comes just before the time that
     * follows it.
     */
    private final List<Object> events = new ArrayList<>();
    private final List<Float> speeds = new ArrayList<>();
    private final SettingHelper settings = new SettingHelper(RuntimeEnvironment.getApplication());
    /**
     * Built with TARGET_100, so the run ends at 100 km/h; this test object receives every
     * callback.
     */
    private final AccelerationManager manager = new AccelerationManager(RuntimeEnvironment.getApplication(),
            new LocationManager(RuntimeEnvironment.getApplication()),
            new AccelerometerManager(RuntimeEnvironment.getApplication()),
            AccelerationManager.AccelerationTarget.TARGET_100, this);
    /**
     * Fixes start a minute in the past, so a stop fix is already well over the pause time old when
     * a motion sample arrives.
     */
    private long time = System.currentTimeMillis() - 60000;
    private double latitude = 13.7;

    /** A fix one second after the last, {@code metres} further on. */
    private void fix(double metres, Float speed, float accuracy) {
        time += 1000;
        // Dividing by 110637 turns the metres into degrees of latitude, so consecutive fixes lie
        // about the given distance apart.
        latitude += metres / 110637.0;
        Location l = new Location("gps");
        l.setLatitude(latitude);
        l.setLongitude(100.5);
        l.setTime(time);
        l.setAccuracy(accuracy);
        // With a null speed the Location carries none, and the manager has to work it out from the
        // distance covered.
        if (speed != null) {
            l.setSpeed(speed);
        }
        manager.onLocationChanged(l);
    }

    private void fix(float speed) {
        // The speed in m/s is also the metres covered in that one second, with a good 5 m
        // accuracy.
        fix(speed, speed, 5);
    }

    @Test
    public void statusesRunFromStopToTarget() {
        // Before any fix the manager is in STOPPING.
        assertEquals(Status.STOPPING, manager.getStatus());
        fix(0);
        fix(0);
        assertEquals(Status.STOPPED, manager.getStatus());
        fix(2);
        // One moving fix at 2 m/s ends the stop.
        assertEquals(Status.STOPPING, manager.getStatus());
        fix(0);
        // The stop fix is 58 s old, more than the 3 s pause: the next motion sample readies the run.
        manager.onAccelerometerChanged(0, 0, 0);
        assertEquals(Status.READY, manager.getStatus());
        // Three samples in a row above the movement threshold start it.
        manager.onAccelerometerChanged(0.5f, 0, 0);
        manager.onAccelerometerChanged(0.5f, 0, 0);
        assertEquals(Status.READY, manager.getStatus());
        manager.onAccelerometerChanged(0.5f, 0, 0);
        assertEquals(Status.ACCELERATING, manager.getStatus());
        fix(10);
        fix(20);
        fix(25);
        assertEquals(Status.ACCELERATING, manager.getStatus());
        // 100 km/h (27.7778 m/s) crossed: 4000 ms * 27.7778 / 30 = 3703 ms, after the status.
        fix(30);
        // These are the two entries before the latest one: the status and then the time in ms.
        assertEquals(List.of(Status.TARGET_REACHED, 3703L), events.subList(events.size() - 3, events.size() - 1));
        fix(0);
        // A stop after the target keeps TARGET_REACHED; only reset returns to STOPPING.
        assertEquals(Status.TARGET_REACHED, manager.getStatus());
        manager.reset();
        assertEquals(Status.STOPPING, manager.getStatus());
    }

    @Test
    public void shakingWhileStoppedBacksOffTheMovementThreshold() {
        fix(0);
        fix(0);
        // A long pause keeps the restarted pause from running out on the next sample.
        settings.setSettingPauseDuration(100);
        // Above 0.3 while stopped: the threshold rises to 0.4 and the pause starts again.
        manager.onAccelerometerChanged(0.35f, 0, 0);
        assertEquals(Status.STOPPED, manager.getStatus());
        // With no pause, the next still sample readies the run at once.
        settings.setSettingPauseDuration(0);
        manager.onAccelerometerChanged(0, 0, 0);
        assertEquals(Status.READY, manager.getStatus());
        for (int i = 0; i < 3; i++) {
            // 0.35 is below the raised 0.4 threshold, so three samples in a row do not start the
            // run.
            manager.onAccelerometerChanged(0.35f, 0, 0);
        }
        assertEquals(Status.READY, manager.getStatus());
        for (int i = 0; i < 3; i++) {
            manager.onAccelerometerChanged(0.45f, 0, 0);
        }
        assertEquals(Status.ACCELERATING, manager.getStatus());
    }

    @Test
    public void lowSpeedsAreAdjustedFromTheDistanceCovered() {
        // This first fix is the reference that later speeds are measured against.
        fix(0);
        // Reported 2 m/s over 4.3 m (4 m/s after the 0.3 m error allowance): halfway, 3 m/s.
        fix(4.3, 2f, 5);
        // Under 0.5 m/s covered: 0.
        fix(0.4, 2f, 5);
        // A poor fix (over 20 m) is not moved towards the distance covered.
        fix(4.3, 2f, 30);
        // Over 20 km/h the reported speed stands.
        fix(8.3, 6f, 5);
        // Without a speed, the distance covered gives it.
        fix(5.3, null, 5);
        // 4.3 m less 0.3 is 4 m/s, and halfway to the reported 2 gives 3. The 30 m fix keeps its
        // 2, and 6 m/s is 21.6 km/h, so it stands. 5.3 m less 0.3 gives 5.
        float[] expected = {3, 0, 2, 6, 5};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], speeds.get(i), 0.01f);
        }
    }

    @Test
    public void accuracyBandsSetAvailabilityAndDropBadFixes() {
        // Accuracy 10, 40, 80 and 10 m gives GOOD, POOR, NONE and GOOD; the 80 m fix is the one
        // dropped.
        fix(0, 0f, 10);
        fix(0, 0f, 40);
        fix(100, 0f, 80);
        // The -100 m step returns to the first fix's latitude, so against the last kept fix no
        // distance was covered.
        fix(-100, 0f, 10);
        assertEquals(List.of(LocationAvailability.GOOD, LocationAvailability.POOR, LocationAvailability.NONE,
                LocationAvailability.GOOD), events.stream().filter(e -> e instanceof LocationAvailability)
                .collect(Collectors.toList()));
        // The dropped fix 100 m away never became the last one: no speed was made up from it.
        assertEquals(List.of(0f, 0f), speeds);
    }

    @Test
    public void motionLeavesGravityOutWhereTheDeviceMeasuresItApart() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        Sensor linear = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        // Both gravity and linear acceleration sensors exist, so the manager can choose between
        // them.
        shadowOf(sensors).addSensor(gravity);
        shadowOf(sensors).addSensor(linear);
        List<Float> motion = new ArrayList<>();
        AccelerometerManager accelerometer = new AccelerometerManager(RuntimeEnvironment.getApplication(), new AccelerometerManagerListener() {
            // Each sample is logged as its magnitude.
            public void onAccelerometerChanged(float x, float y, float z) { motion.add((float) Math.sqrt(x * x + y * y + z * z)); }
            public void onAccelerometerFailed(Error error) { }
        });
        accelerometer.start();
        assertFalse(shadowOf(sensors).hasListener(accelerometer, gravity));
        // With linear acceleration available, only that sensor gets a listener.
        assertTrue(shadowOf(sensors).hasListener(accelerometer, linear));
        // its samples are motion already
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(linear).setValues(new float[]{0, 0, 0.5f}).build());
        // The magnitude of (0, 0, 0.5) is 0.5, passed on unchanged.
        assertEquals(List.of(0.5f), motion);
        accelerometer.stop();
    }

    @Test
    public void equalSpeedsAtBothFixesGiveNoTimeToTheTarget() {
        Location before = new Location("gps"), now = new Location("gps");
        before.setSpeed(10);
        now.setSpeed(10);
        now.setTime(1000);
        // Both fixes are at 10 m/s, one second apart, and the target is 13.9; with no change in
        // speed the helper returns 0.
        assertEquals(0, LocationHelper.timeBetweenSpeedPointToCurrentLocation(before, now, 13.9f));
    }

    @Override
    public void statusChanged(Status status) {
        // Each callback appends in call order, so the events slices in the tests follow the
        // manager's order.
        events.add(status);
    }

    @Override
    public void targetReached(long actualAccelerateTime) {
        events.add(actualAccelerateTime);
    }

    @Override
    public void locationAvailabilityChanged(LocationAvailability status) {
        events.add(status);
    }

    @Override
    public void onSpeedChanged(float speed) {
        // Only speed callbacks land here, one per call.
        speeds.add(speed);
    }

    @Override
    public void onLocationChanged(Location location) {
        events.add(location);
    }
}
