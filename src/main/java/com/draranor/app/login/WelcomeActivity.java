/*
 * Shows a full-screen welcome screen with two buttons. Agreeing opens LoginActivity with a boolean
 * "agree" extra set to true, and the other button opens TermsAndConditionsActivity. onCreate wires
 * both buttons to this activity's single onClick, which picks iAgree or showTermsAndConditions by
 * view ID. onStart sends an app-view hit for the screen name "Welcome" through the EasyTracker
 * tracker, and onStop reports the stop to the same tracker.
 */
package com.draranor.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.draranor.app.R;

public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView, because the framework
        // throws if it is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_welcome);


        Button buttonIAgree = (Button)findViewById(R.id.button_i_agree);
        // A layout without this ID gives null here, and the button is then left without a
        // listener.
        if (buttonIAgree != null) {
            buttonIAgree.setOnClickListener(this);
        }

        Button buttonTerms = (Button)findViewById(R.id.button_t_c);
        if (buttonTerms != null) {
            buttonTerms.setOnClickListener(this);
        }

    }


    /**
     * Takes a View only to match the click-handler signature; the argument is never read.
     */
    public void iAgree(View view) {
        Intent loginActivity = new Intent(this, LoginActivity.class);
        loginActivity.putExtra("agree", true);
        startActivity(loginActivity);
    }

    public void showTermsAndConditions(View view) {
        Intent termsActivity = new Intent(this, TermsAndConditionsActivity.class);
        startActivity(termsActivity);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Tracker tracker = EasyTracker.getInstance(this);
        tracker.set(Fields.SCREEN_NAME, "Welcome");
        tracker.send(MapBuilder.createAppView().build());

    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_i_agree:
                iAgree(view);
                break;
            case R.id.button_t_c:
                showTermsAndConditions(view);
                break;
        }
    }
}
