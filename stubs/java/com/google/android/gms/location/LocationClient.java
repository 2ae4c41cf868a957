// Stand-in for Play services LocationClient: hands on to Android's LocationManager (GPS provider).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {
    private final LocationManager locationManager;
    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener failedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, android.location.LocationListener> listeners =
            new HashMap<LocationListener, android.location.LocationListener>();
    private boolean connected;

    public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
                          OnConnectionFailedListener failedListener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.connectionCallbacks = connectionCallbacks;
        this.failedListener = failedListener;
    }

    /** Reports the result later on the main looper, as a real connection does; a connected client does nothing. */
    @Override
    public void connect() {
        if (connected) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (locationManager == null) {
                    failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                } else {
                    connected = true;
                    connectionCallbacks.onConnected(null);
                }
            }
        });
    }

    /** Stops every update and any pending connection report. */
    @Override
    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
        for (android.location.LocationListener l : listeners.values()) {
            locationManager.removeUpdates(l);
        }
        listeners.clear();
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    public Location getLastLocation() {
        // Reads only the GPS provider's last fix, where Play services gives a fused location from
        // all providers.
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        android.location.LocationListener l = listeners.get(listener);
        if (l == null) {
            l = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            listeners.put(listener, l);
        }
        // Updates come only from GPS at the request's interval, whatever priority or fastest
        // interval was asked.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f,
                l, Looper.getMainLooper());
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener l = listeners.remove(listener);
        if (l != null) {
            locationManager.removeUpdates(l);
        }
    }
}
