/*
 * Runs the settings, profile, subscription, trial and tutorial screens under Robolectric and
 * checks each change both on screen and where it is kept: local preferences in settings, profile
 * data in the local server's store. Small helpers read views, click by text, pick dialog items and
 * build the activity a screen started, since Robolectric only records started intents. Server
 * calls finish later, so tests wait for a visible result, such as a filled field, a hidden
 * progress bar or a recorded request, before acting. The failing set makes named requests fail,
 * which tests the paths where data is missing.
 */
package com.draranor.app.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draranor.app.AppTestBase;
import com.draranor.app.ProfileActivity;
import com.draranor.app.R;
import com.draranor.app.RootActivity;
import com.draranor.app.SubscriptionsActivity;
import com.draranor.app.apimanager.UserManager;
import com.draranor.app.helper.Country;
import com.draranor.app.helper.DisplayUnitHelper;
import com.draranor.app.stub.Store;
import com.draranor.app.tutorial.TutorialActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Settings, profile, subscriptions, the trial and the tutorial, signed in against the local server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private static void clickText(Activity activity, int text) {
        ArrayList<View> views = new ArrayList<>();
        // Searches the whole window for views showing that text and clicks the first match, so the
        // text must pick out the intended view.
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    /** The activity that the given one started, created. */
    private static <T extends Activity> T started(Activity activity, Class<T> type) {
        // The class name is checked before building, so a wrong screen fails here with a clear
        // message.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void pick(Activity activity, int field, int item) {
        activity.findViewById(field).performClick();
        // Idles the looper so the picker dialog is showing before its item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private SettingsActivity openSettings() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Ends when either the username arrives or a dialog appears, as happens with an expired
        // login, so both paths can use this helper.
        waitFor(() -> text(screen, R.id.SettingsActivity_tv_username).length() > 0
                || ShadowAlertDialog.getLatestAlertDialog() != null);
        return screen;
    }

    @Test
    public void settingsAreStoredAndShownOnReopeningAndTheUnitChangesSpeeds() {
        signIn();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity screen = controller.get();
        waitFor(() -> text(screen, R.id.SettingsActivity_tv_username).equals("Test Rider"));
        assertEquals("rider@example.com", text(screen, R.id.SettingsActivity_tv_user_email));
        // Metric by default: 10 m/s × 3.6 = 36 km/h.
        assertEquals("36 km/h", DisplayUnitHelper.getDisplaySpeedUnit(context, 10.0));

        // Each click flips one switch or picks the 5 s pause; the assertions below give the values
        // these leave.
        for (int id : new int[] { R.id.SettingsActivity_sw_display_unit, R.id.SettingsActivity_sw_vibration,
                R.id.SettingsActivity_sw_speech, R.id.sw_video_record, R.id.SettingsActivity_rb_pause_5s }) {
            screen.findViewById(id).performClick();
        }
        assertFalse(settings.getSettingDisplayUnitKm());
        assertTrue(settings.isSettingVibration());
        assertFalse(settings.isSettingSpeech());
        assertFalse(settings.isVideoRecord());
        assertEquals(5, settings.getSettingPauseDuration());
        // The first screen is destroyed before a second opens, so the checks below read stored
        // settings, not the live views.
        controller.pause().stop().destroy();

        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(checked(again, R.id.SettingsActivity_sw_display_unit));
        assertTrue(checked(again, R.id.SettingsActivity_sw_vibration));
        assertFalse(checked(again, R.id.SettingsActivity_sw_speech));
        assertFalse(checked(again, R.id.sw_video_record));
        assertTrue(checked(again, R.id.SettingsActivity_rb_pause_5s));
        // In miles: 10 m/s is about 22.37 mph, shown as 22.
        assertEquals("22 mph", DisplayUnitHelper.getDisplaySpeedUnit(context, 10.0));
    }

    @Test
    public void profileEditIsStoredOnTheServer() {
        int userID = signIn();
        // Set only on the server, so it still being there after the save shows the save keeps the
        // fetched birth date.
        server.store.user(userID).dateOfBirth = "1990-03-15";
        SettingsActivity screen = openSettings();
        screen.findViewById(R.id.SettingsActivity_tv_edit_profile).performClick();
        ProfileActivity profile = started(screen, ProfileActivity.class);
        waitFor(() -> text(profile, R.id.profile_name).equals("Test Rider")
                && profile.findViewById(R.id.progress_bar).getVisibility() == View.GONE);

        ((EditText) profile.findViewById(R.id.profile_name)).setText("Fast Rider");
        // The country is picked by its position in the app's own country list, so the test does
        // not depend on that list's order.
        pick(profile, R.id.profile_country, Arrays.asList(Country.allCountryNames(context)).indexOf("Germany"));
        pick(profile, R.id.profile_home_track, 1);
        assertEquals("Germany", text(profile, R.id.profile_country));
        profile.findViewById(R.id.profile_button_save).performClick();

        waitFor(profile::isFinishing);
        Store.User user = server.store.user(userID);
        assertEquals("Fast Rider", user.name);
        // The country shown by name is saved as its two-letter code.
        assertEquals("DE", user.nationality);
        assertEquals("1990-03-15", user.dateOfBirth);
        Store.Track track = server.store.track(user.homeTrack);
        // The label reads "name, location" of the stored track, which ties the picked row to the
        // saved id.
        assertEquals(text(profile, R.id.profile_home_track), track.name + ", " + track.location);
    }

    @Test
    public void profileScreenWaitsForItsUserAndFillsTheHomeTrackWhenTheUserComesLast() {
        int userID = signIn();
        server.store.user(userID).homeTrack = 3;
        // The user request fails, so the screen ends its load with no user.
        server.failing.add("me");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The recorded "me" request shows the failed fetch was really attempted.
        waitFor(() -> profile.findViewById(R.id.progress_bar).getVisibility() == View.GONE && server.requests.contains("me"));

        // No user yet: picking and saving change nothing
        pick(profile, R.id.profile_country, 0);
        pick(profile, R.id.profile_home_track, 0);
        profile.findViewById(R.id.profile_button_save).performClick();
        settle();
        assertFalse(profile.isFinishing());
        // The rider's nationality from sign-in is unchanged.
        assertEquals("GB", server.store.user(userID).nationality);

        // The user arrives after the tracks; it has no birth date
        server.failing.clear();
        // The user is fetched directly, after the tracks have already loaded, to cover the order
        // where the user comes last.
        new UserManager(profile).getMeWithSuccess();
        Store.Track home = server.store.track(3);
        waitFor(() -> text(profile, R.id.profile_home_track).equals(home.name + ", " + home.location));
        assertEquals("Test Rider", text(profile, R.id.profile_name));
    }

    @Test
    public void homeTrackPickerListsASingleTrackOnceAndAnEmptyListIsFetchedOnce() {
        signIn();
        // Keeps only the first track.
        server.store.tracks.subList(1, server.store.tracks.size()).clear();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(() -> profile.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        profile.findViewById(R.id.profile_home_track).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().getAdapter().getCount());

        server.store.tracks.clear();
        ProfileActivity empty = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(() -> empty.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // Counts the earlier tracks requests, so the check below isolates the one that the click
        // makes.
        long before = server.requests.stream().filter("tracks"::equals).count();
        empty.findViewById(R.id.profile_home_track).performClick();
        settle();
        // With no tracks loaded, opening the picker asks the server exactly once more.
        assertEquals(before + 1, server.requests.stream().filter("tracks"::equals).count());
    }

    @Test
    public void expiredLoginShowsTheDialogAndSignsOut() {
        signIn();
        // A token the server does not accept, so loading the settings meets an expired login.
        settings.setAppToken("0badc0de");
        SettingsActivity screen = openSettings();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.dialog_login_expired), String.valueOf(shadowOf(dialog).getMessage()));
        // The negative button is the one that signs out.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        started(screen, RootActivity.class);
        // Signing out leaves an empty token and clears the login flag.
        assertEquals("", settings.getAppToken());
        assertFalse(settings.getLoginStatus());
    }

    @Test
    public void subscriptionsShowTheTrialAndAnUnpaidPurchaseSubscribesNothing() {
        signIn();
        // Starts the trial now, so 60 days remain.
        settings.startTrialDate();
        SettingsActivity screen = openSettings();
        clickText(screen, R.string.bt_subscribe);
        SubscriptionsActivity subscriptions = started(screen, SubscriptionsActivity.class);
        assertEquals(context.getString(R.string.subscriptions_trial_days, 60), text(subscriptions, R.id.subscriptions_trial));
        assertEquals(context.getString(R.string.subscriptions_not_subscribed), text(subscriptions, R.id.subscriptions_status));

        // This purchase does not complete: the dialog says so, and neither package B nor any
        // subscription is set.
        subscriptions.findViewById(R.id.subscriptions_button_b).performClick();
        assertEquals(context.getString(R.string.subscriptions_purchase_not_completed),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertFalse(settings.getPackageB());
        assertFalse(settings.hasSubscription());
        assertEquals(context.getString(R.string.subscriptions_not_subscribed), text(subscriptions, R.id.subscriptions_status));

        // A completed purchase, as a real billing service would answer it, stores its package
        subscriptions.onPurchaseFinished("wmrc.pack3", true);
        // The completed purchase for that product id sets package C, and the status now reads
        // subscribed.
        assertTrue(settings.getPackageC());
        assertEquals(context.getString(R.string.subscriptions_subscribed), text(subscriptions, R.id.subscriptions_status));
    }

    @Test
    public void trialLastsSixtyDaysFromItsStart() {
        assertFalse(settings.isTrialPeriod());
        // The trial start is kept in this preferences file, so the test moves it back directly;
        // commit writes it at once.
        android.content.SharedPreferences prefs = context.getSharedPreferences("settings_file", Context.MODE_PRIVATE);
        prefs.edit().putLong("startTrialDate", System.currentTimeMillis() - 59 * DAY).commit();
        // 59 days after the start is inside the 60-day trial; 61 days is past it.
        assertTrue(settings.isTrialPeriod());
        prefs.edit().putLong("startTrialDate", System.currentTimeMillis() - 61 * DAY).commit();
        assertFalse(settings.isTrialPeriod());
        Activity subscriptions = Robolectric.buildActivity(SubscriptionsActivity.class).setup().get();
        assertEquals(context.getString(R.string.subscriptions_trial_over), text(subscriptions, R.id.subscriptions_trial));
    }

    @Test
    public void tutorialShowsBothVideosAndATapOpensTheSecond() throws Exception {
        // Thumbnails are served here instead of from their web host
        List<Uri> loaded = new CopyOnWriteArrayList<>();
        // Picasso keeps one global instance, and setSingletonInstance will not replace an existing
        // one. The field is cleared by reflection before the test and again in finally, so later
        // tests build their own.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // The handler accepts every request, records its URI and returns an 8×8 bitmap, so no
        // network is used.
        Picasso.setSingletonInstance(new Picasso.Builder(context).addRequestHandler(new RequestHandler() {
            @Override
            public boolean canHandleRequest(Request data) {
                return true;
            }

            @Override
            public Result load(Request request, int networkPolicy) {
                loaded.add(request.uri);
                return new Result(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);
            }
        }).build());
        try {
            TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
            waitFor(() -> ((ImageView) tutorial.findViewById(R.id.iv_video1)).getDrawable() != null
                    && ((ImageView) tutorial.findViewById(R.id.iv_video2)).getDrawable() != null);
            // Exactly two loads, one thumbnail per video.
            assertEquals(2, loaded.size());
            assertTrue(loaded.contains(Uri.parse("http://img.youtube.com/vi/whkz62IGlIs/hqdefault.jpg")));
            assertEquals("Overview of the World Motor Racing Club", text(tutorial, R.id.tx_video1));
            assertEquals("World Motor Racing Club AccelerationTest 0-50 kph", text(tutorial, R.id.tx_video2));

            // Tapping the second thumbnail opens its video with an ACTION_VIEW intent for the
            // watch URL.
            tutorial.findViewById(R.id.iv_video2).performClick();
            Intent video = shadowOf(tutorial).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, video.getAction());
            assertEquals("https://www.youtube.com/watch?v=whkz62IGlIs", video.getDataString());
        } finally {
            singleton.set(null, null);
        }
    }
}
