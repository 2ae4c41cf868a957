/*
 * Walks a user through welcome, sign in, registration, Facebook sign-in and sign-out, checking
 * both the local server's store and the settings the app keeps. openLogin reaches LoginActivity by
 * agreeing on the welcome screen, and pickProfile fills in country, birth date and visits through
 * their dialogs. assertGoesHome checks the final hop to home, which must clear the task.
 */
package com.draranor.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.draranor.app.AppTestBase;
import com.draranor.app.R;
import com.draranor.app.RootActivity;
import com.draranor.app.apimanager.ApiAuthentication;
import com.draranor.app.helper.Country;
import com.draranor.app.setting.SettingsActivity;
import com.draranor.app.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** Welcome, sign in, register, Facebook and sign-out against the local server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    /**
     * Resolves the intent's component class and runs it through setup; a class that is not an
     * Activity throws ClassCastException.
     */
    static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private LoginActivity openLogin() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.button_i_agree).performClick();
        // Agreeing on the welcome screen starts LoginActivity; the cast fails if any other screen
        // is started.
        return (LoginActivity) launch(shadowOf(welcome).getNextStartedActivity());
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static void pick(Activity activity, int field, int item) {
        activity.findViewById(field).performClick();
        // Idles the main looper so the dialog opened by the click is showing before the latest one
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private void pickProfile(Activity login, String country, int year, int month, int day, int visits) {
        // The country's position is its index in Country.allCountryNames, so the picker must list
        // names in that same order; a name that is not found gives -1.
        pick(login, R.id.login_country, Arrays.asList(Country.allCountryNames(context)).indexOf(country));
        login.findViewById(R.id.login_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 3 becomes 2, and the stored date reads
        // 1990-03-15.
        date.updateDate(year, month - 1, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // visits is a picker position, and the tests expect the stored visit count to equal it: 3
        // in one test and 1 in the other.
        pick(login, R.id.login_visits, visits);
    }

    private static String latestMessage() {
        // String.valueOf turns a missing message into the text "null" instead of throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private void assertGoesHome(Activity activity) {
        // The start happens only after the server replies, so the test waits before taking the
        // intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK clears the existing task, so the login screens do not remain
        // behind home.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void newUserRegistersFromTheLauncherAndReachesHome() throws Exception {
        // Without a session, home starts the welcome screen straight away.
        Activity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        Activity welcome = launch(shadowOf(root).getNextStartedActivity());
        welcome.findViewById(R.id.button_i_agree).performClick();
        Activity login = launch(shadowOf(welcome).getNextStartedActivity());

        type(login, R.id.login_name, "New Rider");
        type(login, R.id.login_email, "new@example.com");
        // Registration must succeed with a password that contains a space and an ampersand.
        type(login, R.id.login_password, "pa ss&word");
        pickProfile(login, "Thailand", 1990, 3, 15, 3);
        login.findViewById(R.id.login_button_register).performClick();

        assertGoesHome(login);
        // The store started empty, so the new user is at index 0.
        Store.User user = server.store.users.get(0);
        assertEquals("new@example.com", user.email);
        assertEquals("TH", user.nationality);
        assertEquals("1990-03-15", user.dateOfBirth);
        assertEquals(3, user.visits);
        // Settings keep the user ID as a string and ApiAuthentication returns it as an int; the
        // server's session map links the app token to that same ID.
        assertEquals(String.valueOf(user.id), settings.getUserID());
        assertEquals(user.id, new ApiAuthentication(context).getUserID());
        assertEquals(user.id, (int) server.store.sessions.get(settings.getAppToken()));
        assertTrue(settings.getLoginStatus());
        // Home now stays instead of sending the user back to the welcome screen
        Activity home = Robolectric.buildActivity(RootActivity.class).setup().get();
        assertFalse(home.isFinishing());
    }

    @Test
    public void signInWithEmailRefusesEmptyFieldsAndWrongPasswordThenStoresTheSession() throws Exception {
        int userID = server.store.addUser("rider@example.com", "secret", "Test Rider", "GB");
        LoginActivity login = openLogin();

        type(login, R.id.login_email, "rider@example.com");
        login.findViewById(R.id.login_button_sign_in).performClick();
        // Refused at once, without a request
        assertEquals(context.getString(R.string.login_error_empty), latestMessage());

        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_button_sign_in).performClick();
        // The wrong-password message arrives only after the server answers, so it is awaited;
        // afterwards nothing may be stored for a session.
        waitFor(() -> context.getString(R.string.login_error_wrong_password).equals(latestMessage()));
        // Settings hold empty strings rather than null when no one is signed in.
        assertEquals("", settings.getAppToken());
        assertEquals("", settings.getUserID());
        assertFalse(settings.getLoginStatus());
        assertTrue(server.store.sessions.isEmpty());

        type(login, R.id.login_password, "secret");
        login.findViewById(R.id.login_button_sign_in).performClick();
        assertGoesHome(login);
        assertEquals(String.valueOf(userID), settings.getUserID());
        assertEquals(userID, (int) server.store.sessions.get(settings.getAppToken()));
        assertTrue(settings.getLoginStatus());
    }

    @Test
    public void facebookSignInCreatesTheUserAndAsksForTheMissingProfile() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_button_facebook).performClick();

        // Waits for the login status; the server has by then created a user whose provider is
        // "facebook:" followed by the token in settings.
        waitFor(settings::getLoginStatus);
        assertTrue(settings.getFacebookLoginStatus());
        assertEquals(1, server.store.users.size());
        Store.User user = server.store.users.get(0);
        assertEquals("facebook:" + settings.getFacebookToken(), user.provider);
        assertEquals(String.valueOf(user.id), settings.getUserID());
        // Only the missing fields are asked for
        assertEquals(View.GONE, login.findViewById(R.id.login_layout_account).getVisibility());
        // No screen is started until the profile is complete.
        assertEquals(null, shadowOf(login).peekNextStartedActivity());

        // The register button now sends only the profile, which updates the same user record.
        pickProfile(login, "Germany", 1985, 6, 1, 1);
        login.findViewById(R.id.login_button_register).performClick();

        assertGoesHome(login);
        assertEquals("DE", user.nationality);
        assertEquals("1985-06-01", user.dateOfBirth);
        assertEquals(1, user.visits);
    }

    @Test
    public void signOutReturnsToTheWelcomeScreenWithTheSessionCleared() throws Exception {
        signIn();
        settings.setFacebookLoginStatus(true);
        // Sets a Facebook status and token so the checks below can confirm that sign-out clears
        // them as well.
        settings.setFacebookToken("0f");
        Activity settingsScreen = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        ArrayList<View> buttons = new ArrayList<>();
        // The sign-out button is found by its label, and the first match is clicked.
        settingsScreen.getWindow().getDecorView().findViewsWithText(buttons,
                context.getString(R.string.bt_sign_out), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();

        // Signing out starts an activity that, once launched, sends the user on to the welcome
        // screen.
        Activity root = launch(shadowOf(settingsScreen).getNextStartedActivity());
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(root).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", settings.getAppToken());
        assertEquals("", settings.getUserID());
        assertEquals("", settings.getFacebookToken());
        assertFalse(settings.getLoginStatus());
        assertFalse(settings.getFacebookLoginStatus());
    }
}
