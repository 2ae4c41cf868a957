package com.draranor.app;

import android.support.v7.app.AppCompatActivity;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Base of the app's screens. Starts the analytics session of each screen; every subclass ends it
 * with EasyTracker.activityStop in its onStop.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }
}
