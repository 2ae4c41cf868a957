/*
 * Contract for a motion source with one replaceable listener, started and stopped explicitly.
 */
package com.draranor.app.gpsmanager;

public interface IAccelerometerManager {
    AccelerometerManagerListener getListener();
    void setListener(AccelerometerManagerListener listener);
    void start();
    void stop();
}
