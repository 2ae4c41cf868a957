/*
 * Seeds three riders with vehicles, track laps and play-mode results, then opens each leaderboard
 * through the hub and checks the rider order as the vehicle-type, today and country filters are
 * combined. seedResults runs before every test. The tests read the board's ListView children,
 * where child 0 is a header and riders start at child 1. fromHub opens the hub and returns the
 * intent of the tapped row, launch builds that intent, and assertRows waits for the expected
 * order. assertViewer taps the first rider and checks the picture viewer it opens.
 */
package com.draranor.app.leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draranor.app.AppTestBase;
import com.draranor.app.ImageViewerActivity;
import com.draranor.app.R;
import com.draranor.app.RootActivity;
import com.draranor.app.stub.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** The leaderboards from home: hub, best-lap championship, track and play-mode boards with their filters, picture viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LeaderboardTest extends AppTestBase {

    @Before
    public void seedResults() throws Exception {
        Store s = server.store;
        // signIn returns the signed-in user's ID, and that user owns the bike that gets a picture
        // below.
        int me = signIn(); // Test Rider, GB
        int ann = s.addUser("ann@example.com", "pw", "Ann Thai", "TH");
        int bob = s.addUser("bob@example.com", "pw", "Bob Brit", "GB");
        int myBike = s.addVehicle(me, 1, "R1", "Yamaha", "R1", 2019);
        int annBike = s.addVehicle(ann, 1, "Ninja", "Kawasaki", "ZX-6R", 2018);
        int annCar = s.addVehicle(ann, 2, "Civic", "Honda", "Civic", 2017);
        int bobCar = s.addVehicle(bob, 2, "M3", "BMW", "M3", 2016);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // This 7 by 5 PNG becomes the picture of Test Rider's bike; the championship test waits
        // for a bitmap 7 pixels wide in the viewer.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        s.vehicle(myBike).picture = png.toByteArray();
        // Riverside Circuit (track 1); Bob's lap is two years old
        s.addLap(myBike, 1, 95, "");
        // The fastest bike lap is Ann's 94 and the fastest car lap is her 88, so both records
        // belong to Ann.
        s.addLap(annBike, 1, 94, "");
        s.addLap(annCar, 1, 88, "");
        // Only Bob's lap and Bob's play event are dated two years back, so the today filter is
        // what drops Bob.
        s.addLap(bobCar, 1, 90, "").at = LocalDateTime.now().minusYears(2);
        // 0-100 km/h (category 2)
        s.addPlayEvent(myBike, 2, 3.5);
        s.addPlayEvent(annCar, 2, 5.25);
        s.addPlayEvent(bobCar, 2, 4.5).at = LocalDateTime.now().minusYears(2);
    }

    @Test
    public void hubFromHomeListsSectionsAndOpensEachBoard() throws Exception {
        Activity home = Robolectric.buildActivity(RootActivity.class).setup().get();
        home.findViewById(R.id.bt_leaderboards).performClick();
        Intent hub = shadowOf(home).getNextStartedActivity();
        assertEquals(WorldLeaderboardActivity.class.getName(), hub.getComponent().getClassName());

        // Each fromHub call opens a fresh hub.
        Intent category = fromHub("0-100 km/h");
        assertEquals(PlayModeLeaderboardActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(2, category.getIntExtra("playCategoryID", 0));
        Intent track = fromHub("Downs Circuit");
        assertEquals(TrackLeaderboardActivity.class.getName(), track.getComponent().getClassName());
        // Downs Circuit is expected to carry track ID 3 in its intent.
        assertEquals(3, track.getIntExtra("trackID", 0));
        assertEquals(BestLapChampionshipActivity.class.getName(),
                fromHub(context.getString(R.string.title_activity_best_lap_championship)).getComponent().getClassName());
    }

    @Test
    public void bestLapChampionshipRanksRidersByGapToTheRecord() throws Exception {
        Activity board = launch(fromHub(context.getString(R.string.title_activity_best_lap_championship)));
        // Riders rank by gap to their vehicle type's record. Ann is on the record; Test Rider's 95
        // against the bike record of 94 gives (95 - 94) / 94 ≈ 1.064%; Bob's 90 against the car
        // record of 88 gives about 2.27%.
        assertRows(board, "Ann Thai (TH)", "Test Rider (GB)", "Bob Brit (GB)");
        assertEquals("1.064%", ((TextView) row(board, 1).findViewById(R.id.tv_time)).getText().toString());
        assertEquals("@Riverside Circuit", ((TextView) row(board, 1).findViewById(R.id.tv_track)).getText().toString());

        // The filters combine: car leaves Ann and Bob, today then drops Bob's old lap, and
        // switching back to all types keeps today, giving Ann and Test Rider.
        board.findViewById(R.id.vehicle_type_car).performClick();
        assertRows(board, "Ann Thai (TH)", "Bob Brit (GB)");
        board.findViewById(R.id.today).performClick();
        assertRows(board, "Ann Thai (TH)");
        board.findViewById(R.id.vehicle_type_all).performClick();
        assertRows(board, "Ann Thai (TH)", "Test Rider (GB)");
        // Narrowing to United Kingdom removes Ann, leaving Test Rider.
        pickCountry(board, "United Kingdom");
        assertRows(board, "Test Rider (GB)");
        // Test Rider is the first row after filtering, so the viewer shows that rider. The image
        // starts as a placeholder and is replaced by the 7-pixel-wide bike picture once it loads.
        ImageView picture = assertViewer(board, "Test Rider", "United Kingdom").findViewById(R.id.iv_image);
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 7);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void trackLeaderboardShowsRecordsAndBestLapPerVehicle() throws Exception {
        Activity board = launch(fromHub("Riverside Circuit"));
        // Laps are sorted by time, one row per vehicle: Ann's car at 88, Bob's car at 90, Ann's
        // bike at 94 and Test Rider's bike at 95.
        assertRows(board, "Ann Thai (TH)", "Bob Brit (GB)", "Ann Thai (TH)", "Test Rider (GB)");
        // The track's location arrives with its details after the rows, so the test waits for it.
        waitFor(() -> text(board, R.id.tv_location).equals("Bangkok"));
        // Records are shown as minutes, seconds and milliseconds: 88 seconds becomes 01:28.000 and
        // 94 becomes 01:34.000.
        assertEquals("01:28.000", text(board, R.id.tv_lap_record_car));
        assertEquals("01:34.000", text(board, R.id.tv_lap_record_bike));
        waitFor(() -> shows(board.findViewById(R.id.iv_track), server.store.track(1).picture));
        assertEquals("01:28.000", ((TextView) row(board, 0).findViewById(R.id.tv_time)).getText().toString());

        board.findViewById(R.id.vehicle_type_bike).performClick();
        assertRows(board, "Ann Thai (TH)", "Test Rider (GB)");
        board.findViewById(R.id.vehicle_type_all).performClick();
        assertRows(board, "Ann Thai (TH)", "Bob Brit (GB)", "Ann Thai (TH)", "Test Rider (GB)");
        // With all types selected again, today removes Bob's two-year-old lap from the four rows.
        board.findViewById(R.id.today).performClick();
        assertRows(board, "Ann Thai (TH)", "Ann Thai (TH)", "Test Rider (GB)");
        pickCountry(board, "Thailand");
        assertRows(board, "Ann Thai (TH)", "Ann Thai (TH)");
        // btn_all_country clears the country filter but keeps today.
        board.findViewById(R.id.btn_all_country).performClick();
        assertRows(board, "Ann Thai (TH)", "Ann Thai (TH)", "Test Rider (GB)");
        assertViewer(board, "Ann Thai", "Thailand");
    }

    @Test
    public void playModeLeaderboardRanksTimesAndIgnoresItsHeader() throws Exception {
        Activity board = launch(fromHub("0-100 km/h"));
        // The board takes the category's name as its title.
        assertEquals("0-100 km/h", board.getTitle().toString());
        // Times rank ascending, 3.5, 4.5 and 5.25 seconds, and 3.5 is shown as 00:03.500.
        assertRows(board, "Test Rider (GB)", "Bob Brit (GB)", "Ann Thai (TH)");
        assertEquals("00:03.500", ((TextView) row(board, 0).findViewById(R.id.tv_time)).getText().toString());

        board.findViewById(R.id.vehicle_type_car).performClick();
        assertRows(board, "Bob Brit (GB)", "Ann Thai (TH)");
        // With car still selected, today drops Bob's old result, leaving Ann.
        board.findViewById(R.id.today).performClick();
        assertRows(board, "Ann Thai (TH)");
        board.findViewById(R.id.vehicle_type_all).performClick();
        assertRows(board, "Test Rider (GB)", "Ann Thai (TH)");
        pickCountry(board, "United Kingdom");
        assertRows(board, "Test Rider (GB)");

        ListView list = board.findViewById(R.id.lv_result);
        // Position 0 is the header, and clicking it must start nothing.
        list.performItemClick(list.getChildAt(0), 0, 0); // the header row
        assertNull(shadowOf(board).getNextStartedActivity());
        assertViewer(board, "Test Rider", "United Kingdom");
    }

    @Test
    public void teamsLeaderboardLoadsBestLapThenAcceleratePage() throws Exception {
        Activity board = launch(fromHub(context.getString(R.string.label_teams)));
        WebView web = board.findViewById(R.id.contentWebView);
        // JavaScript must be enabled and the page requested with contentonly=1; the radio button
        // switches the path from bestlap to accelerate.
        assertEquals("https://sportsapp.example/leaderboards/teams/bestlap?contentonly=1", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        board.findViewById(R.id.accelerateRadio).performClick();
        assertEquals("https://sportsapp.example/leaderboards/teams/accelerate?contentonly=1", shadowOf(web).getLastLoadedUrl());
    }

    /** Opens the hub, waits for its three sections and taps the row showing the text; returns the screen it starts. */
    private Intent fromHub(String rowText) {
        Activity hub = Robolectric.buildActivity(WorldLeaderboardActivity.class).setup().get();
        ViewGroup recycler = hub.findViewById(R.id.leaderboard_recycler);
        // The wait ends only at exactly 18 rows, 3 + 2 + 10 + 3, so a hub showing any other number
        // of rows never counts as ready and the wait fails.
        waitFor(() -> recycler.getChildCount() == 3 + 2 + 10 + 3);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Every row whose texts include rowText is clicked, not only the first match.
            if (texts(recycler.getChildAt(i), new ArrayList<>()).contains(rowText)) {
                recycler.getChildAt(i).performClick();
            }
        }
        // Null if no row matched.
        return shadowOf(hub).getNextStartedActivity();
    }

    /** Waits until the board lists these riders (the "name (NAT)" column), in this order. */
    private void assertRows(Activity board, String... riders) {
        List<String> expected = Arrays.asList(riders);
        // waitFor gives up with an AssertionError; assertEquals then fails again with the expected
        // and actual lists in its message.
        try {
            waitFor(() -> riders(board).equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, riders(board));
        }
    }

    private static List<String> riders(Activity board) {
        ListView list = board.findViewById(R.id.lv_result);
        List<String> names = new ArrayList<>();
        // Starts at 1 to skip the header. A ListView has children only for the rows it lays out,
        // and the tall h2000dp screen set on the class keeps every row on screen.
        for (int i = 1; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_user)).getText().toString());
        }
        return names;
    }

    /** A leaderboard row below the header. */
    private static View row(Activity board, int index) {
        // Index 0 is the first rider, one child below the header.
        return ((ListView) board.findViewById(R.id.lv_result)).getChildAt(index + 1);
    }

    private void pickCountry(Activity board, String name) {
        board.findViewById(R.id.edt_search).performClick();
        // The dialog can appear after the click returns, so the wait comes before reading it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter countries = picker.getListView().getAdapter();
        for (int i = 0; i < countries.getCount(); i++) {
            // Items are compared with equals, so the adapter's items must be the country names as
            // strings; a name not in the list clicks nothing, and the check below fails.
            if (name.equals(countries.getItem(i))) {
                shadowOf(picker).clickOnItem(i);
            }
        }
        assertEquals(name, text(board, R.id.edt_search));
        // Clears the latest dialog, so a later pickCountry waits for its own picker rather than
        // finding this one.
        ShadowAlertDialog.reset();
    }

    /** Taps the first rider and checks the picture viewer it opens (showing the placeholder at first). */
    private Activity assertViewer(Activity board, String name, String country) throws Exception {
        ListView list = board.findViewById(R.id.lv_result);
        // Position 1 is the first rider below the header.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent intent = shadowOf(board).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());
        Activity viewer = launch(intent);
        assertEquals(name, text(viewer, R.id.tv_image_name));
        assertEquals(country, text(viewer, R.id.tv_image_country));
        // The flag and image views must already hold a drawable, even if it is only the
        // placeholder.
        assertNotNull(((ImageView) viewer.findViewById(R.id.iv_image_flag)).getDrawable());
        assertNotNull(((ImageView) viewer.findViewById(R.id.iv_image)).getDrawable());
        return viewer;
    }

    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View view, List<String> into) {
        // Hidden views are included, and any TextView subclass, such as a button, counts as text.
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }
}
