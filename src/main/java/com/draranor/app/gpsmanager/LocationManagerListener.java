package com.draranor.app.gpsmanager;

import android.location.Location;

/**
 * Receives location fixes or a failure from an ILocationManager.
 */
public interface LocationManagerListener {
    void onLocationChanged(Location location);
    void onLocationFailed(Error error);
}
