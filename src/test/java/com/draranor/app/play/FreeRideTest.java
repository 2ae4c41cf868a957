/*
 * Tests the free-ride screen and its result screen by feeding one-second GPS fixes through drive
 * and reading the text views. The first test checks the live average, top speed, speedometer and
 * distance in miles. It then ends the ride through the join button and the confirmation dialog,
 * and opens the started result screen twice, once per unit setting, to compare the totals and the
 * drawn route. The second test checks that many short steps add up, and that the timer text stops
 * changing once the screen is destroyed.
 */
package com.draranor.app.play;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.draranor.app.R;
import com.draranor.app.helper.TimeFormatHelper;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FreeRideTest extends PlayTestBase {

    @Test
    public void rideShowsTotalsAndResultShowsThemWithRoute() throws Exception {
        // Miles are chosen before the screen starts, so it formats speeds in mph and distance in
        // mi.
        settings.setSettingDisplayUnitKm(false);
        FreeRideActivity ride = (FreeRideActivity) start(new Intent(context, FreeRideActivity.class));
        // Fix times follow from here, because drive adds 1000 ms before stamping each fix;
        // drive(0) gives the standing start.
        time = System.currentTimeMillis();
        drive(0);
        // 40 one-second fixes alternating 20.5 and 30.5 m/s: average 25.5 m/s, top 30.5 m/s, and
        // every tenth counted fix (the 1st, 11th, 21st and 31st) is kept for the route.
        List<LatLng> kept = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            drive(i % 2 == 0 ? 20.5f : 30.5f);
            if (i % 10 == 0) {
                // latitude already holds the position of the fix just sent, because drive moves it
                // before sending.
                kept.add(new LatLng(latitude, 100.5));
            }
        }
        // 25.5 m/s × 2.23694 = 57.04 mph and 30.5 m/s gives 68.2 mph. The last fix (i = 39) is
        // 30.5 m/s, so the speedometer also shows 68. The distance is 20 × 20.5 + 20 × 30.5 = 1020
        // m = 0.634 mi.
        assertEquals("57 mph", text(ride, R.id.FreeRideActivity_tv_avg_speed));
        assertEquals("68 mph", text(ride, R.id.FreeRideActivity_tv_top_speed));
        assertEquals("68 mph", text(ride, R.id.FreeRideActivity_tv_speedometer));
        assertEquals("0.6 mi", text(ride, R.id.FreeRideActivity_tv_distance));

        ride.findViewById(R.id.button_join).performClick();
        confirm();
        Intent next = shadowOf(ride).getNextStartedActivity();
        Activity result = start(next);
        assertEquals("57 mph", text(result, R.id.FreeRideResultActivity_tv_avg_speed));
        assertEquals("68 mph", text(result, R.id.FreeRideResultActivity_tv_top_speed));
        // The result screen shows the same 1020 m in whole units: 0.634 mi becomes "1 mi".
        assertEquals("1 mi", text(result, R.id.FreeRideResultActivity_tv_distance));
        // The expected text comes from the ride's own timeUsed, formatted with the same helper, so
        // no fixed clock value is needed.
        assertEquals(TimeFormatHelper.formatInHourMinuteSecMilliSec(ride.timeUsed),
                text(result, R.id.FreeRideResultActivity_tv_time));
        MapFragment map = (MapFragment) result.getFragmentManager().findFragmentById(R.id.FreeRideResultActivity_map);
        assertEquals(kept, map.getMap().getPolylines().get(0).getPoints());

        // The same intent is started again after switching units, so only the unit setting differs
        // between the two result screens.
        settings.setSettingDisplayUnitKm(true);
        result = start(next);
        // 25.5 × 3.6 = 91.8 and 30.5 × 3.6 = 109.8 km/h; the 1020 m reads as "1 km".
        assertEquals("92 km/h", text(result, R.id.FreeRideResultActivity_tv_avg_speed));
        assertEquals("110 km/h", text(result, R.id.FreeRideResultActivity_tv_top_speed));
        assertEquals("1 km", text(result, R.id.FreeRideResultActivity_tv_distance));
    }

    @Test
    public void slowRideCountsEveryPartOfAMetreAndLeavingStopsTheTimer() {
        // The screen is built through a controller so the test can later drive pause, stop and
        // destroy itself.
        ActivityController<FreeRideActivity> controller = Robolectric.buildActivity(FreeRideActivity.class).setup();
        FreeRideActivity ride = controller.get();
        time = System.currentTimeMillis();
        drive(0);
        // 100 fixes 1.9 m apart
        for (int i = 0; i < 100; i++) {
            drive(1.9f);
        }
        // 100 × 1.9 = 190 m reads "0.2 km"; counting only whole metres per step would give 100 m.
        assertEquals("0.2 km", text(ride, R.id.FreeRideActivity_tv_distance));

        controller.pause().stop().destroy();
        String shown = text(ride, R.id.FreeRideActivity_tv_timer);
        // Running the main looper a full second after destroy would advance a live timer, so equal
        // text shows it has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(shown, text(ride, R.id.FreeRideActivity_tv_timer));
    }
}
