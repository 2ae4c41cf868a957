/*
 * Tests brake mode. startBraking opens category 5 with speech and the camera preview ready, drives
 * from a stop to 15 m/s, then drops to 12 m/s, waiting for the stage field to reach 3 and then 4.
 * brakeFromFifty lets the main looper run for the braking time, then sends a stop fix and two
 * still samples, and waits for stage 5 or a reset to 0. The tests check the stored and spoken
 * time, that pausing unregisters the sensor listener, and that a six-minute brake starts over.
 */
package com.draranor.app.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.FrameLayout;

import com.draranor.app.R;
import com.draranor.app.helper.CameraPreview;
import com.draranor.app.helper.TimeFormatHelper;
import com.draranor.app.stub.Store;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayBrakeTest extends PlayTestBase {
    private PlayBrakeActivity activity;

    /** Stops, reaches 15 m/s and drops under 50 km/h: braking is timed from there. */
    private void startBraking() throws Exception {
        settings.setPackageTest(true);
        activity = (PlayBrakeActivity) startFromCategoryList("brake", 5);
        shadowOf(activity.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The camera preview must be the first child of its frame once the screen is up.
        assertTrue(((FrameLayout) activity.findViewById(R.id.camera_preview)).getChildAt(0) instanceof CameraPreview);
        time = System.currentTimeMillis();
        drive(0, 0);
        String reachFifty = activity.getString(R.string.instruction_reach_to, 50);
        waitFor(() -> text(activity, R.id.tv_instruction).equals(reachFifty));
        // 15 m/s is 54 km/h, above 50; 12 m/s is 43.2 km/h, under 50, which starts the timing.
        drive(5, 10, 15);
        waitFor(() -> activity.stage == 3);
        drive(12);
        waitFor(() -> activity.stage == 4);
    }

    /** Brakes from fifty, lets braking take the given time, then stops while timer ticks are waiting to run. */
    private void brakeFromFifty(Duration braking) throws Exception {
        startBraking();
        // Advancing the looper clock runs the timer ticks scheduled over the braking time.
        shadowOf(Looper.getMainLooper()).idleFor(braking);
        drive(0);
        shake(0, 0, 0);
        shake(0, 0, 0);
        // A real-time sleep lets further timer ticks queue up, so the stop is handled while they
        // are waiting.
        Thread.sleep(350);
        waitFor(() -> activity.stage == 5 || activity.stage == 0);
    }

    @After
    public void stopTimer() {
        // Cancelling the activity's timer keeps it from running past the test.
        if (activity != null && activity.timer != null) activity.timer.cancel();
    }

    @Test
    public void brakeRunShowsSpeaksAndStoresItsTime() throws Exception {
        brakeFromFifty(Duration.ofSeconds(3));

        assertEquals(1, activity.results.size());
        long result = activity.results.get(0);
        // The time is in ms and must fall between 1 s and 300 s; the six-minute run in the last
        // test lies outside this range.
        assertTrue(result > 1000 && result < 300000);
        assertEquals(TimeFormatHelper.formatInSecMilliSec(result), text(activity, R.id.tv_timer));
        assertEquals(activity.getString(R.string.speech_your_time, TimeFormatHelper.timeFormatForSpeech(result)),
                shadowOf(activity.tts).getLastSpokenText());
        waitFor(() -> !server.store.playEvents.isEmpty());
        Store.PlayEvent event = server.store.playEvents.get(0);
        assertEquals(5, event.categoryId);
        // The server stores seconds: the ms result divided by 1000.
        assertEquals(result / 1000.0, event.time, 1e-9);
        // After settling, the counts must still be one, so late ticks add no second result or
        // event.
        settle();
        assertEquals(1, activity.results.size());
        assertEquals(1, server.store.playEvents.size());
    }

    @Test
    public void pausingWhileBrakingReleasesTheMotionSensor() throws Exception {
        startBraking();
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The activity registers itself as the sensor listener, and not always at once, so the
        // test waits.
        waitFor(() -> shadowOf(sensors).hasListener(activity));
        // Only onPause is called, with no stop, so the listener must be released in that step.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        Thread.sleep(350);
        settle();
        assertFalse(shadowOf(sensors).hasListener(activity));
    }

    @Test
    public void runOutsideTheBoundsStartsOver() throws Exception {
        brakeFromFifty(Duration.ofMinutes(6));

        // The out-of-range run keeps no result and returns to stage 0, waiting for GPS.
        assertEquals(0, activity.stage);
        assertTrue(activity.results.isEmpty());
        assertEquals(activity.getString(R.string.instruction_waiting_for_gps), text(activity, R.id.tv_instruction));
    }
}
