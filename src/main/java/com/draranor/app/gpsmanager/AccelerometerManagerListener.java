/*
 * Callback pair for an accelerometer source: per-axis readings or a failure.
 */
package com.draranor.app.gpsmanager;

public interface AccelerometerManagerListener {
    void onAccelerometerChanged(float x, float y, float z);
    void onAccelerometerFailed(Error error);
}
