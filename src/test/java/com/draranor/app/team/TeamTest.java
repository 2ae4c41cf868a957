/*
 * Robolectric tests of the team screens, each starting signed in by the @Before method with the
 * rider's id kept in me. Each test seeds memberships in server.store, reaches the my-teams screen
 * from the home activity through openMyTeams, then clicks rows and waits with waitFor for the
 * lists to reload before checking both the UI and the store. Robolectric only records started
 * intents, so launch builds each next activity from its intent. row and status find a row by team
 * name in either list layout and read a visible status label.
 */
package com.draranor.app.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.draranor.app.AppTestBase;
import com.draranor.app.R;
import com.draranor.app.RootActivity;
import com.draranor.app.stub.Store;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Teams from home: my teams with accept/reject, search and join, team profile. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest extends AppTestBase {

    /**
     * The signed-in rider's id; seeded memberships use it as userId, and the join test checks it
     * on the new membership.
     */
    int me;

    @Before
    public void signInRider() {
        me = signIn();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void teamFilteredByNameIsJoinedAndShowsRequested() throws Exception {
        int bangkok = teamID("Bangkok Racers"), hill = teamID("Hill Climbers");
        // Status 200 makes Bangkok a team the rider already belongs to, so its search row must
        // read Member.
        server.store.addMembership(bangkok, me, 200);
        Activity myTeams = openMyTeams();
        shadowOf(myTeams).clickMenuItem(R.id.action_search_team);
        Activity search = launch(shadowOf(myTeams).getNextStartedActivity());
        ViewGroup list = search.findViewById(R.id.team_recycler);
        // status returns null while the label is hidden, so this waits for three rows and a
        // visible Member label on Bangkok.
        waitFor(() -> list.getChildCount() == 3 && "Member".equals(status(row(list, "Bangkok Racers"), R.id.team_member_status_text_view)));

        waitFor(() -> shows(row(list, "Bangkok Racers").findViewById(R.id.team_image), server.store.team(bangkok).picture));
        ((SearchView) search.findViewById(R.id.team_search_view)).setQuery("HILL", false);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // A tap on the row body opens the team page; the extra defaults to 0, which fails the
        // check if it is missing.
        assertEquals(hill, shadowOf(search).getNextStartedActivity().getIntExtra("teamID", 0));
        list.getChildAt(0).findViewById(R.id.team_member_status_join_layout).performClick();

        // The join adds a second membership to the store, which is read back as index 1.
        waitFor(() -> server.store.memberships.size() == 2);
        Store.Membership joined = server.store.memberships.get(1);
        assertEquals(hill, joined.teamId);
        assertEquals(me, joined.userId);
        assertEquals(202, joined.status);
        waitFor(() -> "Requested".equals(status(row(list, "Hill Climbers"), R.id.team_member_status_text_view)));

        // Once the rider has left a team, the reloaded list offers to join it again
        server.store.memberships.removeIf(m -> m.teamId == bangkok);
        // Pausing and resuming the activity makes the search list load again from the store, which
        // no longer holds the Bangkok membership.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(search);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(search);
        // The row can be missing while the list reloads, so it is null-checked before its join
        // button is read.
        waitFor(() -> row(list, "Bangkok Racers") != null && row(list, "Bangkok Racers")
                .findViewById(R.id.team_member_status_join_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void invitationsAreAcceptedByTapAndRejectedAfterConfirmation() throws Exception {
        // Status 201 memberships show as invitations, with an accept button on each row.
        Store.Membership accepted = server.store.addMembership(teamID("Bangkok Racers"), me, 201);
        Store.Membership rejected = server.store.addMembership(teamID("Kent Track Club"), me, 201);
        Activity myTeams = openMyTeams();
        ViewGroup list = myTeams.findViewById(R.id.my_team_recycler);
        waitFor(() -> list.getChildCount() == 2);

        row(list, "Bangkok Racers").findViewById(R.id.my_team_member_status_accept_layout).performClick();
        waitFor(() -> "Member".equals(status(row(list, "Bangkok Racers"), R.id.my_team_member_status_text_view)));
        // The assertion reads the object held by the test, so accepting must change that
        // membership in place to 200.
        assertEquals(200, accepted.status);

        row(list, "Kent Track Club").performLongClick();
        // Cancelling the first dialog must start no request, so the progress bar stays gone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(View.GONE, myTeams.findViewById(R.id.progress_bar).getVisibility());
        row(list, "Kent Track Club").performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.reject_confirmation), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the rejection removes its row; the store keeps the accepted membership and
        // drops the rejected one.
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(server.store.memberships.contains(accepted));
        assertFalse(server.store.memberships.contains(rejected));

        myTeams.findViewById(R.id.manageTeamButton).performClick();
        Intent manage = shadowOf(myTeams).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, manage.getAction());
        // The manage button opens the team-add web page in a browser through a view intent.
        assertEquals(Uri.parse("https://sportsapp.example/teams/add"), manage.getData());
    }

    @Test
    public void tappingATeamOpensItsProfilePage() throws Exception {
        int kent = teamID("Kent Track Club");
        server.store.addMembership(kent, me, 100);
        Activity myTeams = openMyTeams();
        ViewGroup list = myTeams.findViewById(R.id.my_team_recycler);
        waitFor(() -> list.getChildCount() == 1);
        // A status 100 membership shows as Team manager.
        assertEquals("Team manager", status(list.getChildAt(0), R.id.my_team_member_status_text_view));

        list.getChildAt(0).performClick();
        Activity profile = launch(shadowOf(myTeams).getNextStartedActivity());
        WebView web = profile.findViewById(R.id.team_profile_web_view);
        // The profile's web view loads the team's best-lap page, built from the team id, with
        // contentonly=1.
        assertEquals("https://team-portal.example/teams/" + kent + "/bestlap?contentonly=1", shadowOf(web).getLastLoadedUrl());

        // Opened with no teamID extra, the profile activity finishes itself at once.
        assertTrue(Robolectric.buildActivity(TeamProfileActivity.class).setup().get().isFinishing());
    }

    private Activity openMyTeams() throws Exception {
        Activity home = Robolectric.buildActivity(RootActivity.class).setup().get();
        home.findViewById(R.id.bt_teams).performClick();
        return launch(shadowOf(home).getNextStartedActivity());
    }

    private int teamID(String name) {
        for (Store.Team team : server.store.teams) {
            if (team.name.equals(name)) {
                return team.id;
            }
        }
        // An unknown name fails the test, so a missing seeded team can never yield a wrong id.
        throw new AssertionError(name);
    }

    /** The row of the list that shows this team name, or null. */
    private static View row(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Search rows label the name with team_name and my-teams rows with my_team_name, so
            // one helper serves both lists.
            TextView label = row.findViewById(R.id.team_name) != null ? row.findViewById(R.id.team_name) : row.findViewById(R.id.my_team_name);
            if (name.contentEquals(label.getText())) {
                return row;
            }
        }
        // null when no row matches, for example after filtering or before the list has loaded.
        return null;
    }

    private static String status(View row, int id) {
        TextView status = row == null ? null : row.findViewById(id);
        // null for a missing row, a missing label or a hidden one, so waitFor conditions stay
        // false until the label shows.
        return status == null || status.getVisibility() != View.VISIBLE ? null : status.getText().toString();
    }

    private static Activity launch(Intent intent) throws Exception {
        // Needs an explicit intent; the named class is loaded and checked to be an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
