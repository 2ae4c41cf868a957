package com.draranor.app.gpsmanager;

import android.content.Context;
import android.util.Log;

import com.draranor.app.helper.LocationHelper;
import com.draranor.app.helper.SettingHelper;

/**
 * Drag-run state machine: STOPPING -> STOPPED -> READY -> ACCELERATING -> TARGET_REACHED. Location
 * and motion updates drive it, and only reset() leaves TARGET_REACHED.
 */
public class AccelerationManager extends MovementManager {
    // - Public
    public enum AccelerationTarget { TARGET_50, TARGET_100, TARGET_150, TARGET_200, TARGET_250, TARGET_300 };
    public enum Status { STOPPING, STOPPED, READY, ACCELERATING, TARGET_REACHED }

    public interface AccelerationManagerListener extends MovementManagerListener {
        void statusChanged(Status status);
        void targetReached(long actualAccelerateTime);
    }

    // - Private
    private static final String TAG = "AccelerationManager";

    private long stoppedTimestamp;
    private int movementCounter;
    private long accelerateStartTimestamp;
    protected Status status;
    protected final AccelerationTarget target;
    protected final AccelerationManagerListener accListener;
    /**
     * Starts at 0.3 and rises by 0.1 per backoff while below 0.9. Nothing lowers it, and reset()
     * keeps it.
     */
    private float movementThreshold;

    private final SettingHelper settingHelper;

    // - Constants
    private final float kMovementThresholdInit = 0.3f;
    private final float kMovementThresholdMax = 0.9f;
    private final int kMovementThresholdBackoffDelay = 1;
    private final float kMovementThresholdBackoffAmount = 0.1f;
    private final int kMovementCountTrigger = 3;

    private final float kStationarySpeedThreshold = 0.5f;
    private final float kAcceleratingSpeedThreshold = 0.5f;


    public AccelerationManager(Context context,
                               ILocationManager locationManager,
                               IAccelerometerManager accelerometerManager,
                               AccelerationTarget target,
                               AccelerationManagerListener listener) {
        super(context, locationManager, accelerometerManager, listener);
        this.target = target;
        // Must be assigned before reset() below, which notifies this listener.
        this.accListener = listener;

        settingHelper = new SettingHelper(context);

        movementThreshold = kMovementThresholdInit;

        reset();
    }

    /**
     * Returns to STOPPING and marks both timestamps unset with -1. The movement threshold is not
     * restored.
     */
    public void reset() {
        this.stoppedTimestamp = -1;
        this.movementCounter = 0;
        this.accelerateStartTimestamp = -1;
        status = Status.STOPPING;
        accListener.statusChanged(status);
    }

    @Override
    protected void processLocation() {
        // Determine the drag run status
        if (status == Status.STOPPING) {
            // - Determine if the user has come to a rest
            if ((currentSpeed >= 0) && (currentSpeed < kStationarySpeedThreshold)) {
                Log.i(TAG, "Stopped (locationUpdate)");
                this.stoppedTimestamp = currentLocation.getTime();
                status = Status.STOPPED;
                accListener.statusChanged(status);
            }
        } else if (status == Status.STOPPED) {
            // - Determine if the user has started moving again
            if (currentSpeed >= kAcceleratingSpeedThreshold) {
                Log.i(TAG, "Stopping (locationUpdate)");
                status = Status.STOPPING;
                accListener.statusChanged(status);
            }
        } else if (status == Status.READY) {
            // - Check if the user has started accelerating
            if (currentSpeed >= kAcceleratingSpeedThreshold) {
                Log.i(TAG, "Accelerating (locationUpdate)");
                // Location time, so the duration below compares times from the same clock.
                accelerateStartTimestamp = currentLocation.getTime();
                status = Status.ACCELERATING;
                accListener.statusChanged(status);
            }
        } else if (status == Status.ACCELERATING) {
            // - Determine if the target speed has been reached
            float speed = speedForTarget();
            if (currentSpeed >= speed) {
                Log.i(TAG, "Target reached (locationUpdate)");

                // - Adjust to the reported time stamps of the locations
                long adjustedDuration = LocationHelper.actualAccelerateTime(currentLocation.getSpeed(), speed, (currentLocation.getTime() - accelerateStartTimestamp));

                // No branch handles TARGET_REACHED, so later updates are ignored until reset().
                status = Status.TARGET_REACHED;

                // statusChanged always fires before targetReached.
                accListener.statusChanged(status);
                accListener.targetReached(adjustedDuration);
            }
        }
    }

    @Override
    protected void processMotion() {
        if (status == Status.STOPPED) {
            // - Determine if the resume ready duration has passed
            long stoppedTime = System.currentTimeMillis() - stoppedTimestamp;

            // The pause setting is in seconds. For example, 3 means 3000 ms of rest before READY.
            if (stoppedTime >= settingHelper.getSettingPauseDuration() * 1000) {
                Log.i(TAG, "Ready (motionUpdate)");
                status = Status.READY;
                accListener.statusChanged(status);
            } else if (currentMotion > movementThreshold && stoppedTime > kMovementThresholdBackoffDelay && movementThreshold < kMovementThresholdMax) {

                Log.i(TAG, "Backoff applied (motionUpdate)");

                // - Back off the motion sensitivity threshold
                // - This lets you control how much shaking results in a traverse through to accelerating
                movementThreshold += kMovementThresholdBackoffAmount;
                // Restarting the stop time makes a shake restart the pause wait.
                stoppedTimestamp = System.currentTimeMillis();
            }
        } else if (status == Status.READY) {
            // - Determine whether to start accelerating or not
            // - Either enough consecutive motion samples or a fresh location with speed starts the run
            if (currentMotion > movementThreshold) {
                // - Don't immediately start
                movementCounter++;
            } else {
                movementCounter = 0;
            }

            boolean startNow = movementCounter >= kMovementCountTrigger;

            // The fix may be up to 100 ms old or ahead of the system clock.
            startNow = startNow || ((currentSpeed >= kAcceleratingSpeedThreshold) && (Math.abs(System.currentTimeMillis() - currentLocation.getTime()) < 100)); // If the last location was in the last 100ms then we can accept it
            if (startNow) {
                Log.i(TAG, "Accelerating (motionUpdate)");
                accelerateStartTimestamp = System.currentTimeMillis();
                accelerateStartTimestamp = currentLocation.getTime();
                status = Status.ACCELERATING;
                accListener.statusChanged(status);
            }
        }
    }

    // Helpers

    // Target speed in m/s
    private float speedForTarget() {
        if (target == AccelerationTarget.TARGET_50) {
            return 13.8889f;
        } else if (target == AccelerationTarget.TARGET_100) {
            return 27.7778f;
        } else if (target == AccelerationTarget.TARGET_150) {
            return 41.6667f;
        } else if (target == AccelerationTarget.TARGET_200) {
            return 55.5556f;
        } else if (target == AccelerationTarget.TARGET_250) {
            return 69.4444f;
        } else if (target == AccelerationTarget.TARGET_300) {
            return 83.3333f;
        } else {
            throw new UnsupportedOperationException("Speed not supported");
        }
    }

    // Public helpers

    public Status getStatus() {
        return status;
    }

    /**
     * Returns -1 until acceleration has started, otherwise milliseconds since the start.
     */
    public long getTimeSinceAccelerateStart() {
        if (accelerateStartTimestamp <= 0) {
            return -1;
        } else {
            // - Note: currently we return the calculated time using system clock
            // -- rather than the timestamps from the locations
            return System.currentTimeMillis() - accelerateStartTimestamp;
        }
    }

}
