/*
 * Feeds fixes from the Google Play services LocationClient to one LocationManagerListener. start
 * connects the client, and once onConnected fires it asks for high-accuracy updates with no
 * interval delay. onLocationChanged then passes each fix straight through. A connection failure
 * reaches the listener as an Error, while a disconnect is only logged. The callbacks read the
 * listener field without a null check, so with the one-argument constructor the listener must be
 * set before start.
 */
package com.draranor.app.gpsmanager;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

public class LocationManager implements ILocationManager, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = "LocationManager";
    protected LocationClient locationClient;
    protected LocationRequest locationRequest;
    protected LocationManagerListener listener;

    // Constructors

    public LocationManager(Context context) {
        this(context, null);
    }

    public LocationManager(Context context, LocationManagerListener listener) {
        this.listener = listener;

        locationClient = new LocationClient(context, this, this);
    }

    // Getters and setters

    @Override
    public LocationManagerListener getListener() {
        return listener;
    }

    @Override
    public void setListener(LocationManagerListener listener) {
        this.listener = listener;
    }

    // Public

    @Override
    public void start() {
        locationClient.connect();
    }

    @Override
    public void stop() {
        locationClient.disconnect();
    }

    // GooglePlayServicesClient.ConnectionCallbacks

    @Override
    public void onConnected(Bundle bundle) {
        Log.i(TAG, "onConnected");

        // Reuses one request across reconnects, and the settings below are applied again on each
        // connect.
        if (locationRequest == null) {
            locationRequest = LocationRequest.create();
        }
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Interval and fastest interval of 0 ms ask for fixes as often as the provider delivers
        // them.
        locationRequest.setInterval(0);
        locationRequest.setFastestInterval(0);

        locationClient.requestLocationUpdates(locationRequest, this);
    }

    @Override
    public void onDisconnected() {
        Log.i(TAG, "onDisconnected");
        // Nothing for now
    }

    // GooglePlayServicesClient.OnConnectionFailedListener

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "onConnectionFailed");
        listener.onLocationFailed(new Error("Connection failed"));
    }

    // LocationListener

    @Override
    public void onLocationChanged(Location location) {
        Log.i(TAG, "onLocationChanged");
        listener.onLocationChanged(location);
    }
}
