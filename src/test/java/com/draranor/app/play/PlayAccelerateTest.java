package com.draranor.app.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;
import android.widget.RadioButton;

import com.draranor.app.R;
import com.draranor.app.model.PlayEvent;
import com.draranor.app.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayAccelerateTest extends PlayTestBase {

    /** Stands still for longer than the pause time, then accelerates from rest. */
    private PlayAccelerateActivity standStillThenAccelerate(float... speeds) throws Exception {
        settings.startTrialDate();
        PlayAccelerateActivity activity = (PlayAccelerateActivity) startFromCategoryList("accelerate", 1);
        shadowOf(activity.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        time = System.currentTimeMillis() - 10000;
        drive(0, 0);
        assertEquals(activity.getString(R.string.instruction_stopped), text(activity, R.id.tv_instruction));
        shake(0, 0, 0);
        assertEquals(activity.getString(R.string.instruction_reach_to, 50), text(activity, R.id.tv_instruction));
        drive(speeds);
        return activity;
    }

    @Test
    public void runFromCategoryListReachesTargetAndIsStored() throws Exception {
        // Starts at 3 m/s one second after the stop and reaches 15 m/s four seconds later:
        // 50 km/h (13.8889 m/s) was crossed after 4000 * 13.8889 / 15 = 3703 ms.
        PlayAccelerateActivity activity = standStillThenAccelerate(3, 6, 9, 12, 15);

        assertEquals("3.703 s", text(activity, R.id.tv_timer));
        assertEquals("54 km/h", text(activity, R.id.tv_speedometer));
        assertEquals(activity.getString(R.string.speech_your_time, "03 seconds .703"),
                shadowOf(activity.tts).getLastSpokenText());
        waitFor(() -> !server.store.playEvents.isEmpty());
        Store.PlayEvent event = server.store.playEvents.get(0);
        assertEquals(1, event.categoryId);
        assertEquals(vehicleID, event.vehicleId);
        assertEquals(3.703, event.time, 1e-9);
    }

    @Test
    public void runFasterThanMinimalAllowedTimeIsNotCounted() throws Exception {
        // 0-50 km/h needs at least 1.5 s; 0 to 16 m/s in one second gives 868 ms.
        PlayAccelerateActivity activity = standStillThenAccelerate(8, 16);

        assertEquals(activity.getString(R.string.instruction_time_not_counted), text(activity, R.id.tv_instruction));
        assertEquals("0.000 s", text(activity, R.id.tv_timer));
        assertTrue(activity.results.isEmpty());
    }

    @Test
    public void endingSessionOpensResultsWithTimeAndLeaderboard() throws Exception {
        PlayAccelerateActivity activity = standStillThenAccelerate(3, 6, 9, 12, 15);
        waitFor(() -> !server.store.playEvents.isEmpty());

        activity.endSession(null);
        confirm();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("categoryID", 0));
        PlayResultActivity result = (PlayResultActivity) start(next);

        ListView list = result.findViewById(R.id.lv_result);
        PlayEvent mine = (PlayEvent) list.getAdapter().getItem(1);
        assertEquals(3703, mine.getRecordedTime());
        assertEquals(PlayEvent.PlayType.PlayTypeAccelerate, mine.getPlayType());

        waitFor(() -> result.arrayAdapterLeaderboard != null);
        ((RadioButton) result.findViewById(R.id.rb_result_option_leaderboard)).setChecked(true);
        assertEquals(2, list.getAdapter().getCount());
        PlayEvent best = (PlayEvent) list.getAdapter().getItem(1);
        assertEquals("Test Rider", best.getUserFullName());
        assertEquals(3703, best.getRecordedTime());
    }
}
