/*
 * Tests acceleration mode from the category list through to stored results.
 * standStillThenAccelerate completes speech setup, sends a stop fix dated back in time and a still
 * motion sample so the screen asks for the target, then feeds the given speeds one per second. The
 * tests check the timer, the spoken time, the play event on the stub server, the rule against
 * impossibly quick runs, the result and leaderboard lists, and a category picked before the select
 * screen is recreated.
 */
package com.draranor.app.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draranor.app.R;
import com.draranor.app.model.PlayCategory;
import com.draranor.app.model.PlayEvent;
import com.draranor.app.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayAccelerateTest extends PlayTestBase {

    /** Stands still for longer than the pause time, then accelerates from rest. */
    private PlayAccelerateActivity standStillThenAccelerate(int categoryID, float... speeds) throws Exception {
        settings.startTrialDate();
        PlayAccelerateActivity activity = (PlayAccelerateActivity) startFromCategoryList("accelerate", categoryID);
        // The speech engine's init listener is called by hand with SUCCESS; later checks read the
        // last spoken text from the same shadow.
        shadowOf(activity.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The clock starts 10 s back, so the stop fix (stamped 9 s ago) is older than the pause
        // time when the motion sample arrives.
        time = System.currentTimeMillis() - 10000;
        drive(0, 0);
        assertEquals(activity.getString(R.string.instruction_stopped), text(activity, R.id.tv_instruction));
        // A still sample after the pause has run out moves the screen from "stopped" to asking for
        // the target speed.
        shake(0, 0, 0);
        assertEquals(activity.getString(R.string.instruction_reach_to, activity.targetSpeed), text(activity, R.id.tv_instruction));
        drive(speeds);
        return activity;
    }

    @Test
    public void runFromCategoryListReachesTargetAndIsStored() throws Exception {
        // Starts at 3 m/s one second after the stop and reaches 15 m/s four seconds later:
        // 50 km/h (13.8889 m/s) was crossed after 4000 * 13.8889 / 15 = 3703 ms.
        PlayAccelerateActivity activity = standStillThenAccelerate(1, 3, 6, 9, 12, 15);

        assertEquals("3.703 s", text(activity, R.id.tv_timer));
        // The last fix is 15 m/s × 3.6 = 54 km/h.
        assertEquals("54 km/h", text(activity, R.id.tv_speedometer));
        assertEquals(activity.getString(R.string.speech_your_time, "03 seconds .703"),
                shadowOf(activity.tts).getLastSpokenText());
        // The event reaches the stub server later than the screen update, so the test polls for
        // it.
        waitFor(() -> !server.store.playEvents.isEmpty());
        Store.PlayEvent event = server.store.playEvents.get(0);
        assertEquals(1, event.categoryId);
        assertEquals(vehicleID, event.vehicleId);
        // The stored time is in seconds: 3703 ms becomes 3.703.
        assertEquals(3.703, event.time, 1e-9);
    }

    @Test
    public void runFasterThanMinimalAllowedTimeIsNotCounted() throws Exception {
        // 0-50 km/h needs at least 1.5 s; 0 to 16 m/s in one second gives 868 ms.
        PlayAccelerateActivity activity = standStillThenAccelerate(1, 8, 16);

        // 868 ms is under the 1.5 s minimum, so the instruction says the run is not counted, the
        // timer stays at zero and no result is kept.
        assertEquals(activity.getString(R.string.instruction_time_not_counted), text(activity, R.id.tv_instruction));
        assertEquals("0.000 s", text(activity, R.id.tv_timer));
        assertTrue(activity.results.isEmpty());
    }

    @Test
    public void endingSessionOpensResultsWithTimeAndLeaderboard() throws Exception {
        // 0-250 km/h: from 5 m/s to 70 m/s in 13 s, 250 km/h crossed after 12896 ms.
        PlayAccelerateActivity activity = standStillThenAccelerate(9, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65, 70);
        waitFor(() -> !server.store.playEvents.isEmpty());

        // Ending the session shows a dialog, which confirm accepts before the result screen is
        // started.
        activity.endSession(null);
        confirm();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayResultActivity.class.getName(), next.getComponent().getClassName());
        // The result screen receives the category as an intent extra.
        assertEquals(9, next.getIntExtra("categoryID", 0));
        PlayResultActivity result = (PlayResultActivity) start(next);

        ListView list = result.findViewById(R.id.lv_result);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("00:12.896", ((TextView) row.findViewById(R.id.tv_label1)).getText().toString());
        // Position 1 of the result list holds the run just made, typed as an accelerate event.
        assertEquals(PlayEvent.PlayType.PlayTypeAccelerate, ((PlayEvent) list.getAdapter().getItem(1)).getPlayType());

        // The leaderboard arrives separately, so its adapter is null until then.
        waitFor(() -> result.arrayAdapterLeaderboard != null);
        ((RadioButton) result.findViewById(R.id.rb_result_option_leaderboard)).setChecked(true);
        assertEquals(2, list.getAdapter().getCount());
        row = list.getAdapter().getView(1, null, list);
        assertEquals("Test Rider", ((TextView) row.findViewById(R.id.tv_user)).getText().toString());
        assertEquals("00:12.896", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());

        // The leaderboard tab chosen before the leaderboard has arrived (the server waits) shows it once it does
        PlayResultActivity early;
        // While the test holds the store's lock, the server cannot answer. The tab is therefore
        // checked before any data exists, and the data only comes after the lock is released.
        synchronized (server.store) {
            early = Robolectric.buildActivity(PlayResultActivity.class, next).setup().get();
            ((RadioButton) early.findViewById(R.id.rb_result_option_leaderboard)).setChecked(true);
        }
        ListView earlyList = early.findViewById(R.id.lv_result);
        waitFor(() -> earlyList.getAdapter().getCount() == 2);
    }

    @Test
    public void categoryChosenBeforeTheScreenIsRecreatedStartsOnceAllowed() {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Denied permissions make tapping a category ask for them instead of starting the run.
        shadowOf((Application) context).denyPermissions(permissions);
        ActivityController<PlaySelectActivity> select = Robolectric.buildActivity(PlaySelectActivity.class,
                new Intent(context, PlaySelectActivity.class).putExtra("mode", "accelerate").putExtra("vehicleID", vehicleID)).setup();
        ListView list = select.get().findViewById(R.id.lv_play);
        waitFor(() -> list.getAdapter() != null);
        list.performItemClick(null, 1, 1);
        // The permission request shows up as a started activity carrying the request-permissions
        // action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(select.get()).getNextStartedActivity().getAction());

        select.recreate();
        // A new int[4] is all zeros, and 0 is PERMISSION_GRANTED, so all four permissions count as
        // granted for the recreated screen.
        select.get().onRequestPermissionsResult(1, permissions, new int[4]);
        Intent next = shadowOf(select.get()).getNextStartedActivity();
        // The next screen still carries the category tapped before recreation.
        assertEquals(((PlayCategory) list.getAdapter().getItem(1)).getCategoryID(), next.getIntExtra("categoryID", 0));
    }
}
