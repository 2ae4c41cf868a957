package com.draranor.app.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.FrameLayout;

import com.draranor.app.R;
import com.draranor.app.helper.CameraPreview;
import com.draranor.app.helper.TimeFormatHelper;
import com.draranor.app.stub.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayBrakeTest extends PlayTestBase {
    private PlayBrakeActivity activity;

    /** Stops, reaches 15 m/s, drops under 50 km/h, lets braking take the given time, then stops. */
    private void brakeFromFifty(Duration braking) throws Exception {
        settings.setPackageTest(true);
        activity = (PlayBrakeActivity) startFromCategoryList("brake", 5);
        shadowOf(activity.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(((FrameLayout) activity.findViewById(R.id.camera_preview)).getChildAt(0) instanceof CameraPreview);
        time = System.currentTimeMillis();
        drive(0, 0);
        String reachFifty = activity.getString(R.string.instruction_reach_to, 50);
        waitFor(() -> text(activity, R.id.tv_instruction).equals(reachFifty));
        drive(5, 10, 15);
        waitFor(() -> activity.stage == 3);
        drive(12);
        waitFor(() -> activity.stage == 4);
        shadowOf(Looper.getMainLooper()).idleFor(braking);
        drive(0);
        shake(0, 0, 0);
        shake(0, 0, 0);
        waitFor(() -> activity.stage == 5 || activity.stage == 0);
    }

    @After
    public void stopTimer() {
        if (activity != null && activity.timer != null) activity.timer.cancel();
    }

    @Test
    public void brakeRunShowsSpeaksAndStoresItsTime() throws Exception {
        brakeFromFifty(Duration.ofSeconds(3));

        assertEquals(1, activity.results.size());
        long result = activity.results.get(0);
        assertTrue(result > 1000 && result < 300000);
        assertEquals(TimeFormatHelper.formatInSecMilliSec(result), text(activity, R.id.tv_timer));
        assertEquals(activity.getString(R.string.speech_your_time, TimeFormatHelper.timeFormatForSpeech(result)),
                shadowOf(activity.tts).getLastSpokenText());
        waitFor(() -> !server.store.playEvents.isEmpty());
        Store.PlayEvent event = server.store.playEvents.get(0);
        assertEquals(5, event.categoryId);
        assertEquals(result / 1000.0, event.time, 1e-9);
    }

    @Test
    public void runOutsideTheBoundsStartsOver() throws Exception {
        brakeFromFifty(Duration.ofMinutes(6));

        assertEquals(0, activity.stage);
        assertTrue(activity.results.isEmpty());
        assertEquals(activity.getString(R.string.instruction_waiting_for_gps), text(activity, R.id.tv_instruction));
    }
}
