/*
 * Exercises the members tab of the Hi screen against TestHost. It covers the list of the logged-in
 * user, the other members and the pending invitations, then inviting, cancelling an invitation,
 * granting admin, removing a member, leaving and logging out. Tests log in and open tab 2 through
 * members, act through dialogs that confirm answers with the positive button, and wait on server
 * state, app events or the lists on screen. Reading the server's arrays with server lets each test
 * compare what the screen shows with what reached the server. An admin gets the invite, delete and
 * set-admin controls, and a plain member can only leave.
 */
package com.veltenix.appli.members;

import static com.veltenix.appli.members.Session.HI;
import static com.veltenix.appli.members.Session.confirm;
import static com.veltenix.appli.members.Session.names;
import static com.veltenix.appli.members.Session.row;
import static com.veltenix.appli.TestHost.shows;
import static com.veltenix.appli.members.Session.text;
import static com.veltenix.appli.model.VeltenixEvent.VeltenixEventType.HAS_DELETED_INVITATION;
import static com.veltenix.appli.model.VeltenixEvent.VeltenixEventType.HAS_DELETED_MAIN_USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltenix.appli.HiActivity;
import com.veltenix.appli.LogInActivity;
import com.veltenix.appli.R;
import com.veltenix.appli.SplashScreenActivity;
import com.veltenix.appli.TestHost;
import com.veltenix.appli.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** The members tab: the list, invitations, member rows and logging out. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {
    private TestHost host;

    @Before
    public void setUp() {
        host = new TestHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Returns one array of the Hi's record as TestHost's server holds it, such as "members" or
     * "invitations".
     */
    private JsonArray server(String key) {
        return host.hi(HI).getAsJsonArray(key);
    }

    /**
     * Logs in, loads the Hi and opens the members tab, which is index 2.
     */
    private HiActivity members(String email, String password) {
        Session.logIn(host, email, password);
        return Session.openTab(null, 2);
    }

    /**
     * Opens the invite dialog and fills in its text field; scanning the dialog's touchable views
     * finds the EditText without its id, and the last one found is used.
     */
    private void invite(View tab, String address) {
        tab.findViewById(R.id.addUser).performClick();
        EditText field = null;
        for (View v : ShadowDialog.getLatestDialog().getWindow().getDecorView().getTouchables())
            if (v instanceof EditText) field = (EditText) v;
        field.setText(address);
        confirm();
    }

    @Test
    public void theListShowsMeOthersAndInvitationsAndAnAdminInvites() {
        // Logs in through the real login screen rather than Session.logIn, so the test also checks
        // that a successful login starts HiActivity.
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("user@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("password1");
        login.findViewById(R.id.button).performClick();
        AtomicReference<Intent> next = new AtomicReference<>();
        // getNextStartedActivity removes the intent it returns, so the AtomicReference keeps the
        // first non-null one; once it is set, the first condition stops any further reads.
        host.waitFor(() -> next.get() != null || next.getAndSet(shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(HiActivity.class.getName(), next.get().getComponent().getClassName());
        // The login screen only starts HiActivity, so the Hi is loaded here, as the app does after
        // login.
        Session.load(host);
        HiActivity hi = Session.openTab(next.get(), 2);
        View tab = hi.findViewById(R.id.nsvAccounts);

        View me = tab.findViewById(R.id.cvUserMe);
        // Waiting for the single invitation row also makes sure the lists are filled before the
        // asserts run.
        host.waitFor(() -> names(tab, R.id.rvUsersInvitation).size() == 1);
        assertEquals("Alex Martin", text(me, R.id.user_name));
        assertTrue(shows(me, "Administrator") && shows(me, "Leave this Hi"));
        assertEquals(Collections.singletonList("Jo Martin"), names(tab, R.id.rvUsers));
        assertEquals(Collections.singletonList("other@example.com"), names(tab, R.id.rvUsersInvitation));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.addUser).getVisibility());
        assertTrue(Session.objects().getCurrentVisophone().isAdmin());

        // The same address again: the earlier invitation gives way to a new one.
        invite(tab, "Other@Example.com");
        // The wait ends only when the server holds one invitation whose id differs from the
        // earlier one, so the old invitation was replaced rather than kept next to a new one; the
        // address was typed in mixed case, and the stored email below is lower case.
        host.waitFor(() -> {
            JsonArray now = server("invitations");
            return now.size() == 1 && !"iv0000000000000000000002".equals(now.get(0).getAsJsonObject().get("_id").getAsString());
        });
        JsonObject invitation = server("invitations").get(0).getAsJsonObject();
        assertEquals("other@example.com", invitation.get("email").getAsString());

        invite(tab, "new.person@example.com");
        host.waitFor(() -> server("invitations").size() == 2);
        // The server count and the adapter count are awaited separately, and the idle lets the
        // RecyclerView lay out the new row before names reads it.
        host.waitFor(() -> ((RecyclerView) tab.findViewById(R.id.rvUsersInvitation)).getAdapter().getItemCount() == 2);
        Session.idle(300);
        assertEquals(Arrays.asList("other@example.com", "new.person@example.com"), names(tab, R.id.rvUsersInvitation));

        // An invalid address is refused with a message on screen and nothing is sent, so the
        // server still holds two invitations.
        invite(tab, "not an address");
        assertTrue(shows(hi.getWindow().getDecorView(), "not an address is not a valid email address."));
        assertEquals(2, server("invitations").size());
    }

    @Test
    public void anAdminCancelsAnInvitationMakesAdminAndRemovesAMember() {
        View tab = members("user@example.com", "password1").findViewById(R.id.nsvAccounts);
        host.waitFor(() -> names(tab, R.id.rvUsersInvitation).size() == 1);

        // Deleting an invitation asks for confirmation first; HAS_DELETED_INVITATION marks the end
        // of the request, and the invitations header hides once that list is empty.
        row(tab, R.id.rvUsersInvitation, "other@example.com").findViewById(R.id.account_user_delete).performClick();
        confirm();
        host.waitForEvent(HAS_DELETED_INVITATION);
        host.waitFor(() -> tab.findViewById(R.id.tvInvitations).getVisibility() == View.GONE);
        assertEquals(0, server("invitations").size());

        View jo = row(tab, R.id.rvUsers, "Jo Martin");
        assertFalse(shows(jo, "Administrator"));
        jo.findViewById(R.id.account_set_admin).performClick();
        confirm();
        // The row is looked up again on each poll because the list rebinds after the change, and
        // the View found earlier may no longer show that member.
        host.waitFor(() -> row(tab, R.id.rvUsers, "Jo Martin") != null && shows(row(tab, R.id.rvUsers, "Jo Martin"), "Administrator"));
        // Once the member is an admin, the row no longer offers the set-admin button.
        assertEquals(View.GONE, row(tab, R.id.rvUsers, "Jo Martin").findViewById(R.id.account_set_admin).getVisibility());
        // The server's member at index 1 must be that member, with the logged-in admin first.
        assertTrue(server("members").get(1).getAsJsonObject().get("isAdmin").getAsBoolean());

        row(tab, R.id.rvUsers, "Jo Martin").findViewById(R.id.account_user_delete).performClick();
        confirm();
        // The header for other members hides once the last other member is removed, which leaves
        // one member on the server.
        host.waitFor(() -> tab.findViewById(R.id.tvOther).getVisibility() == View.GONE);
        assertEquals(1, server("members").size());
        assertTrue(names(tab, R.id.rvUsers).isEmpty());
    }

    @Test
    public void aPlainMemberOnlyLeavesAndIsLoggedOut() {
        // Logs in as a member who is not an admin; the asserts below check that every admin
        // control is hidden.
        HiActivity hi = members("family@example.com", "password3");
        View tab = hi.findViewById(R.id.nsvAccounts);
        host.waitFor(() -> names(tab, R.id.rvUsersInvitation).size() == 1);
        assertEquals(View.GONE, tab.findViewById(R.id.addUser).getVisibility());
        View alex = row(tab, R.id.rvUsers, "Alex Martin");
        assertEquals(View.GONE, alex.findViewById(R.id.account_user_delete).getVisibility());
        assertEquals(View.GONE, alex.findViewById(R.id.account_set_admin).getVisibility());
        assertEquals(View.GONE, row(tab, R.id.rvUsersInvitation, "other@example.com").findViewById(R.id.account_user_delete).getVisibility());

        // The delete button on the user's own card means leaving the Hi.
        tab.findViewById(R.id.cvUserMe).findViewById(R.id.account_user_delete).performClick();
        confirm();
        // After HAS_DELETED_MAIN_USER the app must start the splash screen, with the user removed
        // from the members, the stored username cleared and every server token dropped.
        host.waitForEvent(HAS_DELETED_MAIN_USER);
        Session.idle(200);
        Intent splash = shadowOf(hi).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(1, server("members").size());
        assertEquals("", userName());
        assertEquals(0, host.server.state().getAsJsonObject("tokens").size());

        shadowOf(hi.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO);
        // The splash screen is built from the intent the app sent, with the permissions above
        // granted, and it must go on to WelcomeActivity because no user is logged in any more.
        SplashScreenActivity start = Robolectric.buildActivity(SplashScreenActivity.class, splash).setup().get();
        host.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(WelcomeActivity.class.getName(), Session.started(start));
    }

    @Test
    public void logOutAsksThenEndsTheSession() {
        HiActivity hi = members("user@example.com", "password1");
        View tab = hi.findViewById(R.id.nsvAccounts);
        tab.findViewById(R.id.log_out).performClick();
        // Declining the dialog must leave the session untouched, so no activity is started.
        Session.answer(android.content.DialogInterface.BUTTON_NEGATIVE);
        assertEquals(null, Session.started(hi));

        tab.findViewById(R.id.log_out).performClick();
        confirm();
        AtomicReference<String> next = new AtomicReference<>();
        // Uses the same AtomicReference pattern as the login test, because started also removes
        // the intent it reads.
        host.waitFor(() -> next.get() != null || next.getAndSet(Session.started(hi)) != null);
        assertEquals(SplashScreenActivity.class.getName(), next.get());
        assertEquals(0, host.server.state().getAsJsonObject("tokens").size());
        assertEquals("", userName());
    }

    /**
     * UserManager reports an empty username once logged out, as CoreRulesTest also checks.
     */
    private static String userName() {
        return TestHost.users().getCurrentUser().getUsername();
    }
}
