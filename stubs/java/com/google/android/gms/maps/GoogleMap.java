// Stand-in for Play services maps GoogleMap: keeps map type, camera and polylines; renders nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private OnCameraChangeListener cameraChangeListener;
    private boolean laidOut;
    private boolean firstChangeHeard;

    /** The first layout of the map's view counts as a camera change, as on a real map. */
    GoogleMap(View view) {
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                v.removeOnLayoutChangeListener(this);
                laidOut = true;
                cameraChanged();
            }
        });
    }

    /** Listeners hear of changes later on the main looper, so one may move the camera from within. */
    private void cameraChanged() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    firstChangeHeard = true;
                    cameraChangeListener.onCameraChange(camera);
                }
            }
        });
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** A plain view shows no position. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** A listener set after the first layout, before anyone heard of it, still hears of it. */
    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
        if (listener != null && laidOut && !firstChangeHeard) {
            cameraChanged();
        }
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        cameraChanged();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Stand-in only: the lines drawn so far, for reading back. */
    public List<Polyline> getPolylines() {
        return polylines;
    }
}
