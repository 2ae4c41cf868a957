/*
 * Compares one leaderboard lap with the user's lap as a column of cards, one for total lap time
 * and one per split. Both laps come from intent extras set by RaceResultActivity. Each card shows
 * the leaderboard time and its signed gap to the user's time. The title is built from the
 * leaderboard lap's user name, so both extras must be present before the layout is filled.
 */
package com.draranor.app.race;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.draranor.app.helper.TimeFormatHelper;
import com.draranor.app.model.Lap;

public class RaceResultCompareActivity extends BaseActivity {

    ViewGroup layoutContainer;

    Lap myLap;
    Lap leaderboardLap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_race_result_compare);

        getDataFromIntent();

        // Runs after getDataFromIntent, because the title reads the leaderboard lap's user name.
        setTitle(getString(R.string.title_activity_race_result_compare, leaderboardLap.getUserFullName()));

        layoutContainer = (ViewGroup) findViewById(R.id.ll_container);
        makeContainer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.race_result_compare, menu);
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

    /**
     * Each lap is read only when its extra is present; the debug logs read split index 0, so each
     * lap received needs at least one split time.
     */
    private void getDataFromIntent() {
        Intent intent = getIntent();
        if(intent.hasExtra("myLap")) {
            myLap = intent.getParcelableExtra("myLap");
            Log.d("has myLap", myLap.toString());
            Log.d("myLap time", myLap.getLapTime() + "");
            Log.d("myLap split1", myLap.getSplitTimes()[0] + "");

        }

        if(intent.hasExtra("leaderboardLap")) {
            leaderboardLap = intent.getParcelableExtra("leaderboardLap");
            Log.d("has leaderboardLap", leaderboardLap.toString());
            Log.d("leaderboardLap", leaderboardLap.getLapTime() + "");
            Log.d("leaderboardLap split1", leaderboardLap.getSplitTimes()[0] + "");
        }
    }

    private void makeContainer() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;

        // Add lap time row to container
        view = makeCardView(inflater, getString(R.string.race_label_lap_time), leaderboardLap.getLapTime(), myLap.getLapTime());
        layoutContainer.addView(view);

        // Add split time to container
        for (int i = 0; i < leaderboardLap.getSplitTimes().length; i++) {
            // Split labels are 1-based: index 0 is labelled as split 1.
            view = makeCardView(inflater, getString(R.string.race_label_split_n, i+1), leaderboardLap.getSplitTimes()[i], myLap.getSplitTimes()[i]);
            layoutContainer.addView(view);
        }
    }

    View makeCardView(LayoutInflater inflater, String title, long comparedTime, long myTime) {
        View view = inflater.inflate(R.layout.cardview_race_result_compare, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvValue = (TextView) view.findViewById(R.id.tv_value);
        TextView tvDiff = (TextView) view.findViewById(R.id.tv_compare);

        tvTitle.setText(title);
        tvValue.setText(TimeFormatHelper.formatInMinuteSecMilliSec(comparedTime));

        // The gap is the leaderboard time minus the user's time, shown in seconds: 61500 against
        // 60250 gives "+1.250 s", 59200 against 60000 gives "-0.800 s", which already carries its
        // minus sign from the format.
        long diffTime = comparedTime - myTime;
        String diffStr = null;
        if(diffTime > 0) {
            diffStr = String.format("+%02.3f s", diffTime/1000.0);
        } else {
            if(diffTime < 0) {
                diffStr = String.format("%02.3f s", diffTime/1000.0);
            }
        }

        // When the two times are equal diffStr stays null, so the card shows no gap.
        tvDiff.setText(diffStr);

        return view;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Get tracker.
        Tracker t = EasyTracker.getInstance(this);
        // Each start records a screen view under this name; onStop below pairs with it.
        t.set(Fields.SCREEN_NAME, "Race Result Compare");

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
