package com.draranor.app.login;

import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.draranor.app.BaseActivity;
import com.draranor.app.R;

/**
 * Shows the app's terms of use, the text that ships with the app (R.string.terms_text).
 */
public class TermsAndConditionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);
        setTitle(R.string.title_terms);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
