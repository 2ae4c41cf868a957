/*
 * Contract for a location source with one listener and start/stop control.
 */
package com.draranor.app.gpsmanager;

public interface ILocationManager {
    LocationManagerListener getListener();
    void setListener(LocationManagerListener listener);
    void start();
    void stop();
}
