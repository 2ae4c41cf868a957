/*
 * Turns raw location fixes and accelerometer readings into a speed, a motion magnitude and a
 * coarse location quality, then hands control to subclass hooks. The constructor makes this object
 * the listener of both sources, so start and stop only switch them on and off. Each accelerometer
 * event sets currentMotion and calls processMotion. Each accepted fix updates the shared protected
 * location and speed fields, calls processLocation, then notifies the MovementManagerListener.
 */
package com.draranor.app.gpsmanager;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.draranor.app.helper.LocationHelper;

public class MovementManager implements LocationManagerListener, AccelerometerManagerListener {
    // - Public
    public enum LocationAvailability { NONE, POOR, GOOD }
    public interface MovementManagerListener {
        void locationAvailabilityChanged(LocationAvailability status);
        void onSpeedChanged(float speed);
        void onLocationChanged(Location location);
    }

    // - Private
    protected ILocationManager locationManager;
    protected IAccelerometerManager accelerometerManager;
    protected MovementManagerListener listener;
    protected Context context;

    /**
     * Null until the first accepted fix; previousLocation needs two accepted fixes, and until then
     * no speed is computed.
     */
    protected Location currentLocation;
    protected Location previousLocation;

    protected float currentSpeed; // m/s
    protected float currentMotion;
    protected LocationAvailability locationAvailability;

    // - Constants
    public final static float RequiredAccuracy = 20.0f;
    /**
     * Accuracy radii in metres: a fix above 70 is dropped, above 20 it counts as POOR, otherwise
     * GOOD.
     */
    public final static float MaximumAcceptableAccuracy = 70.0f;
    public final static float StationarySpeedThreshold = 0.5f;

    public final static long ValidLocationHistoryDeltaInterval = 5000;

    private static final String TAG = "MovementManager";

    public MovementManager(Context context, ILocationManager locationManager, IAccelerometerManager accelerometerManager, MovementManagerListener listener) {
        this.listener = listener;
        this.context = context;
        this.locationManager = locationManager;;
        this.accelerometerManager = accelerometerManager;
        this.locationAvailability = LocationAvailability.NONE;

        this.locationManager.setListener(this);
        this.accelerometerManager.setListener(this);
    }

    public void start() {
        locationManager.start();
        accelerometerManager.start();
    }

    public void stop() {
        locationManager.stop();
        accelerometerManager.stop();
    }

    protected void processMotion() {
        // > pass to subclass
    }

    @Override
    public void onAccelerometerChanged(float x, float y, float z) {
        // Euclidean magnitude of the three axes: readings 3, 4, 0 give 5.
        currentMotion = (float) Math.sqrt((Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2)));
        processMotion();
    }

    @Override
    public void onAccelerometerFailed(Error error) {

    }

    protected void processLocation() {
        // > pass to subclass
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d("onLocationChanged", location.toString());

        // A fix worse than 70 m is discarded entirely: it never becomes currentLocation and never
        // reaches processLocation.
        if (location.getAccuracy() > MaximumAcceptableAccuracy) {
            if (locationAvailability != LocationAvailability.NONE) {
                locationAvailability = LocationAvailability.NONE;
                listener.locationAvailabilityChanged(locationAvailability);
            }
            return;
        }

        // Example: accuracy 35 gives POOR and 12 gives GOOD; the listener hears only changes, not
        // repeats.
        LocationAvailability newLocationAvailability = location.getAccuracy() > RequiredAccuracy ? LocationAvailability.POOR : LocationAvailability.GOOD;
        if (locationAvailability != newLocationAvailability) {
            locationAvailability = newLocationAvailability;
            listener.locationAvailabilityChanged(locationAvailability);
        }

        previousLocation = currentLocation;
        currentLocation = location;

        // The first accepted fix has nothing to compare with, so it returns before speed, hooks
        // and listener notifications.
        if (previousLocation == null) {
            return;
        }

        // Update speed
        if (location.hasSpeed()) {
            // Use system speed
            currentSpeed = location.getSpeed();
            Log.i(TAG, "Speed: " + currentSpeed + " (system)");

            // Speed calculated from the last two locations
            float calculatedSpeed = LocationHelper.getSpeed(currentLocation, previousLocation);

            // Adjust speed (below 20 km/h)
            if (currentSpeed >= 0 && currentSpeed < 5.555555555555555 && calculatedSpeed > currentSpeed && locationAvailability == LocationAvailability.GOOD) {
                // If the calculated speed is higher than the reported one, move the speed
                // halfway towards the calculated speed (from the GPS history)
                float adjustmentRatio = 0.5f;

                // Example: reported 2 m/s and calculated 4 m/s give 3 m/s; this applies only under
                // 5.56 m/s with GOOD availability.
                currentSpeed = currentSpeed + ((calculatedSpeed - currentSpeed) * adjustmentRatio);

                Log.i(TAG, "Speed adjustment 1: " + currentSpeed);

            }
            // Runs after the first adjustment, so a slow speed is forced to 0 when the two fixes
            // show less than 0.5 m/s of movement, whatever the availability.
            if (currentSpeed >= 0 && currentSpeed < 5.555555555555555 && calculatedSpeed < StationarySpeedThreshold) {
                currentSpeed = 0.0f;
                Log.i(TAG, "Speed adjustment 2: " + currentSpeed);

            }
        } else {
            // Calculate speed
            currentSpeed = LocationHelper.getSpeed(currentLocation, previousLocation);
            // Writes the calculated speed back into the fix, so code that reads getSpeed on
            // currentLocation sees it.
            location.setSpeed(currentSpeed);
            Log.i(TAG, "Speed: " + currentSpeed + " (calculated)");

        }

        // Send speed update event
        if (currentSpeed >= 0.0f) {
            listener.onSpeedChanged(currentSpeed);
        }

        // Process location and notify listeners
        processLocation();

        // Runs after the subclass hook, so listeners see the fix after any state change
        // processLocation made.
        listener.onLocationChanged(currentLocation);
    }

    @Override
    public void onLocationFailed(Error error) {
        Log.i(TAG, "onLocationFailed");
        // Send location availability event
        if (locationAvailability != LocationAvailability.NONE) {
            locationAvailability = LocationAvailability.NONE;
            listener.locationAvailabilityChanged(locationAvailability);
        }
    }
}
