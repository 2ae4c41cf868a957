// Stand-in for Google Analytics v3 EasyTracker: one in-memory Tracker for the app.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {
    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    /** Screens are tracked only by the hits the app sends itself, and those stay in memory: nothing to start. */
    public void activityStart(Activity activity) {
    }

    /** Nothing is dispatched, so there is nothing to flush when an activity stops. */
    public void activityStop(Activity activity) {
    }
}
