/*
 * Shows the details of one of the user's laps as a column of cards: lap time, gap to the best lap,
 * each split, average speed and top speed. The lap, its 1-based number and a pre-formatted gap
 * string all come from intent extras set by RaceResultActivity. getDataFromIntent must run before
 * the title and cards are built, since both read these fields.
 */
package com.draranor.app.race;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.draranor.app.BaseActivity;
import com.draranor.app.R;
import com.draranor.app.helper.DisplayUnitHelper;
import com.draranor.app.helper.TimeFormatHelper;
import com.draranor.app.model.Lap;

public class RaceResultDetailActivity extends BaseActivity {

    ViewGroup layoutContainer;
    Lap lap;
    /**
     * 1-based lap number used in the title; stays 0 when the extra is absent.
     */
    int lapNumber;
    /**
     * Gap text already formatted by the sender, either the best label or a "+seconds" value, and
     * shown as it is.
     */
    String lapDiff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_race_result_detail);

        getDataFromIntent();
        // The title is formatted from lapNumber, so it is read from the intent first.
        setTitle(getString(R.string.title_activity_race_result_detail, lapNumber));

        layoutContainer = (ViewGroup) findViewById(R.id.ll_container);
        makeContainer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.race_result_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        if(intent.hasExtra("lap")) {
            lap = intent.getParcelableExtra("lap");
        }
        if(intent.hasExtra("lapNumber")) {
            lapNumber = intent.getIntExtra("lapNumber", 0);
        }

        if(intent.hasExtra("lapDiff")) {
            lapDiff = intent.getStringExtra("lapDiff");
        }
    }

    private void makeContainer() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;

        // Add lap time row to container
        view = makeCardView(inflater, getString(R.string.race_label_lap_time), TimeFormatHelper.formatInMinuteSecMilliSec(lap.getLapTime()));
        layoutContainer.addView(view);

        // Add difference time to container
        view = makeCardView(inflater, getString(R.string.race_label_difference), lapDiff);
        layoutContainer.addView(view);

        // Add split time to container
        for (int i = 0; i < lap.getSplitTimes().length; i++) {
            view = makeCardView(inflater, getString(R.string.race_label_split_n, i+1), TimeFormatHelper.formatInMinuteSecMilliSec(lap.getSplitTimes()[i]));
            layoutContainer.addView(view);
        }

        // Speed cards get their text and unit from DisplayUnitHelper for this context.
        view = makeCardView(inflater, getString(R.string.label_avg_speed), DisplayUnitHelper.getDisplaySpeedUnit(this, lap.getAvgSpeed()));
        layoutContainer.addView(view);

        view = makeCardView(inflater, getString(R.string.label_top_speed), DisplayUnitHelper.getDisplaySpeedUnit(this, lap.getMaxSpeed()));
        layoutContainer.addView(view);

    }

    /**
     * Inflates a card with no parent; the caller adds it to the container.
     */
    View makeCardView(LayoutInflater inflater, String title, String value) {
        View view = inflater.inflate(R.layout.cardview_race_result_detail, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvValue = (TextView) view.findViewById(R.id.tv_value);
        tvTitle.setText(title);
        tvValue.setText(value);

        return view;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Get tracker.
        Tracker t = EasyTracker.getInstance(this);
        // Each start records a screen view under this name; onStop below pairs with it.
        t.set(Fields.SCREEN_NAME, "Race Result Detail");

        // Send a screen view.
        t.send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop the analytics tracking
        EasyTracker.getInstance(this).activityStop(this);
    }
}
