/*
 * Drives HiActivity's home screen under Robolectric against a TestHost, which logs a user in,
 * serves each Hi's JSON and records the relay events that actions produce. Each test logs in and
 * has HomeTestSupport load the user's Hi until their history, subscription and page are in. It
 * then opens activities through HomeTestSupport.open so that tearDown can end them. Assertions
 * read views by id, the latest dialog or toast and the next started intent. A relay counts as
 * fired only when its label is appended to relayEvents on the server side. Delays are passed by
 * idling the main looper for a set duration rather than by sleeping.
 */
package com.veltenix.appli.home;

import static com.veltenix.appli.home.HomeTestSupport.HI;
import static com.veltenix.appli.home.HomeTestSupport.HI2;
import static com.veltenix.appli.home.HomeTestSupport.relayEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonElement;
import com.veltenix.appli.CallActivity;
import com.veltenix.appli.DryContactsSecurityActivity;
import com.veltenix.appli.HiActivity;
import com.veltenix.appli.HistoryDetailActivity;
import com.veltenix.appli.R;
import com.veltenix.appli.TestHost;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.fragments.HomeFragment;
import com.veltenix.appli.utils.HiDateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/** The doorbell's home: header, relays and alarm, the security code pad, refresh and invitations. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.scalified") // its classes lack stack maps; instrumenting them adds them
public class HomeTest {
    /**
     * A fresh host for every test, created in setUp and closed in tearDown.
     */
    private TestHost host;

    @Before
    public void setUp() {
        host = new TestHost();
    }

    @After
    public void tearDown() {
        // Ends the activities opened through HomeTestSupport first, then closes the host they were
        // talking to.
        HomeTestSupport.closeAll();
        host.close();
    }

    /**
     * Logs in, waits until exactly count Hi are loaded, and only then opens HiActivity with no
     * intent, so the home is built from Hi already held by the objects manager.
     */
    private HiActivity openHome(String email, String password, int count) {
        host.logIn(email, password);
        HomeTestSupport.loadAll(host, count);
        return HomeTestSupport.open(HiActivity.class, null).get();
    }

    /**
     * Advances the main looper's clock by millis and runs every post due by then, which is how
     * delayed work such as the relay hold gets to fire.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(HiActivity hi, int id) {
        return ((TextView) hi.findViewById(id)).getText().toString();
    }

    /** The date of a Hi's last event as the home shows it: the time today, else day and month. */
    private String lastEventDate(String vuid) {
        // Starts at the epoch so that any parsed date replaces it; a Hi without notifications
        // therefore yields the epoch, shown as day and month.
        Instant last = Instant.EPOCH;
        for (JsonElement e : host.hi(vuid).getAsJsonArray("notifications")) {
            // Turns the stored "+0000" offset into "Z", because Instant.parse only accepts the
            // ISO-8601 instant form.
            Instant at = Instant.parse(e.getAsJsonObject().get("createdAt").getAsString().replace("+0000", "Z"));
            if (at.isAfter(last)) last = at;
        }
        Date date = Date.from(last);
        // DateUtils.isToday compares against the device's current day, so the expected text
        // switches between the time and the day and month depending on when the test runs.
        return DateUtils.isToday(date.getTime()) ? HiDateUtils.getFormattedTime(date) : HiDateUtils.getDayMonthFormattedDate(date);
    }

    @Test
    public void theHomeShowsTheHeaderTheRelaysAndOpensTheHistory() {
        // This user has two Hi, so loadAll waits for both.
        HiActivity hi = openHome("user@example.com", "password1", 2);
        assertEquals("Gate", text(hi, R.id.home_button_0));
        assertEquals("Garage", text(hi, R.id.home_button_1));
        assertEquals(View.VISIBLE, hi.findViewById(R.id.home_button_1).getVisibility());
        // With two relays, the two numbered buttons are shown and the single button is gone.
        assertEquals(View.GONE, hi.findViewById(R.id.home_button_single).getVisibility());
        assertEquals(lastEventDate(HI), text(hi, R.id.home_date));
        // The image arrives asynchronously, so waitFor polls until a drawable is set.
        host.waitFor(() -> ((ImageView) hi.findViewById(R.id.home_image)).getDrawable() != null);

        hi.findViewById(R.id.show_notif_btn).performClick();
        // Lets the click's posted work run before the started activity is read.
        idle(100);
        Intent next = shadowOf(hi).getNextStartedActivity();
        assertEquals(HistoryDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The user turns the security code off: a relay then only asks for a confirmation. */
    private ActivityController<HiActivity> openHomeWithoutCode() {
        // Logs in first because changeSecurityCodeStatus acts for the logged-in user.
        host.logIn("user@example.com", "password1");
        AtomicReference<String> off = new AtomicReference<>();
        // Code "1234" with false turns the code off; recording stores the callback's result in
        // off, which the next line waits on.
        MainApplication.getApplication().veltenixAPI.userService().changeSecurityCodeStatus("1234", false, TestHost.recording(off));
        host.waitFor(() -> off.get() != null);
        HomeTestSupport.loadAll(host, 2);
        // Waits until the stored user reports the code off, so the home opened next decides on the
        // new state.
        host.waitFor(() -> !TestHost.users().getCurrentUser().isSecurityCodeEnabled());
        // Returns the controller rather than the activity, so tests can pause, stop or destroy the
        // home.
        return HomeTestSupport.open(HiActivity.class, null);
    }

    /**
     * Expects the relay click to show an AlertDialog at once, then presses its positive button.
     */
    private static void confirm(HiActivity hi, int button) {
        hi.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void withNoCodeARelayAsksThenActivatesAndHolds() {
        ActivityController<HiActivity> home = openHomeWithoutCode();
        HiActivity hi = home.get();

        // The relay events the server already holds; later checks compare against this plus the
        // labels appended by the test.
        String seeded = relayEvents(host, HI);
        hi.findViewById(R.id.home_button_1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the negative button and 500 ms the event list is unchanged, so cancelling sends
        // nothing.
        idle(500);
        assertEquals(seeded, relayEvents(host, HI));

        confirm(hi, R.id.home_button_1);
        // home_button_1 is "Garage". The wait needs both the new event on the server and the
        // button disabled while the relay holds.
        host.waitFor(() -> relayEvents(host, HI).equals(seeded + "Garage;") && !hi.findViewById(R.id.home_button_1).isEnabled());
        assertTrue(text(hi, R.id.text_time_contact1).endsWith(" s"));
        // Without a code, no keypad activity is started.
        assertNull(shadowOf(hi).getNextStartedActivity());
        // Idling past the hold re-enables the button and clears the countdown text.
        idle(31_000);
        assertTrue(hi.findViewById(R.id.home_button_1).isEnabled());
        assertEquals("", text(hi, R.id.text_time_contact1));

        // Left before the relay answers, the home still tells it is activated.
        int toasts = ShadowToast.shownToastCount();
        confirm(hi, R.id.home_button_1);
        // The home is destroyed straight after confirming, before the request has answered.
        home.pause().stop().destroy();
        host.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // The second activation still reaches the server, appending another "Garage;".
        assertEquals(seeded + "Garage;Garage;", relayEvents(host, HI));
    }

    @Test
    public void afterARingFromTheOtherHiTheHomesRelaysAreItsOwn() {
        ActivityController<HiActivity> home = openHomeWithoutCode();
        // Pauses and stops the home as if the call screen came over it.
        home.pause().stop();
        // The call is for HI2; declining it ends the call, and the home is then restarted and
        // resumed.
        CallActivity call = HomeTestSupport.open(CallActivity.class, new Intent()
                .putExtra("ROOM_NAME", "r").putExtra("VUID", HI2).putExtra("VNAME", "Back door")).get();
        call.findViewById(R.id.decline).performClick();
        home.restart().resume();
        HiActivity hi = home.get();
        // After the ring, the home's first button carries HI2's label "Button 1", not HI's "Gate".
        assertEquals("Button 1", text(hi, R.id.home_button_0));

        String seeded = relayEvents(host, HI);
        confirm(hi, R.id.home_button_0);
        host.waitFor(() -> relayEvents(host, HI2).equals("Button 1;"));
        // Confirming reached only HI2; HI's events are unchanged.
        assertEquals(seeded, relayEvents(host, HI));
    }

    @Test
    public void withACodeTheKeypadSendsItAndTheHomeHolds() {
        // This user keeps the code on, so a relay click opens the keypad instead of a dialog.
        HiActivity hi = openHome("user@example.com", "password1", 2);
        hi.findViewById(R.id.home_button_1).performClick();
        Intent next = shadowOf(hi).getNextStartedActivity();
        assertEquals(DryContactsSecurityActivity.class.getName(), next.getComponent().getClassName());
        // RELAY2 is the id the keypad receives for home_button_1.
        assertEquals("RELAY2", next.getStringExtra(DryContactsSecurityActivity.EXTRA_DRY_CONTACT_ID));
        String seeded = relayEvents(host, HI);
        DryContactsSecurityActivity pad = HomeTestSupport.open(DryContactsSecurityActivity.class, next).get();

        // 9999 is refused: the wrong-code message appears and nothing is sent.
        type(pad, R.id.button_9, R.id.button_9, R.id.button_9, R.id.button_9);
        host.waitFor(() -> HomeTestSupport.shows(pad, pad.getString(R.string.wrong_security_code)));
        assertEquals(seeded, relayEvents(host, HI));
        idle(4_000);
        // A delete and a digit while the code is on its way change neither the code nor the number of requests.
        type(pad, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4, R.id.delete, R.id.button_5);
        // 1234 is accepted. The delete and 5 typed afterwards still leave exactly one "Garage;".
        host.waitFor(() -> relayEvents(host, HI).equals(seeded + "Garage;") && !hi.findViewById(R.id.home_button_1).isEnabled());
        assertTrue(text(hi, R.id.text_time_contact1).endsWith(" s"));
        idle(1_500);
        // 1.5 s after success the keypad is finishing, and no second request was sent.
        assertTrue(pad.isFinishing());
        assertEquals(seeded + "Garage;", relayEvents(host, HI));
    }

    @Test
    public void theKeypadTellsWhenTheRelaysCannotBeRead() {
        HiActivity hi = openHome("user@example.com", "password1", 2);
        hi.findViewById(R.id.home_button_1).performClick();
        DryContactsSecurityActivity pad = HomeTestSupport.open(DryContactsSecurityActivity.class, shadowOf(hi).getNextStartedActivity()).get();
        // Stopped after the keypad opens, so only the code's request meets no network.
        host.server.stop(); // no network
        type(pad, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4);
        host.waitFor(() -> HomeTestSupport.shows(pad, pad.getString(R.string.try_again)));
        // The failure shows try_again, and no OK button text.
        assertFalse(HomeTestSupport.shows(pad, pad.getString(R.string.action_ok)));
    }

    @Test
    public void theKeypadFiresTheAlarmWithTheCode() {
        // The home is opened only to log in and load the Hi; the alarm keypad is started directly
        // with "ALARM" as its id.
        HiActivity hi = openHome("user@example.com", "password1", 2);
        String seeded = relayEvents(host, HI);
        DryContactsSecurityActivity alarm = HomeTestSupport.open(DryContactsSecurityActivity.class,
                new Intent().putExtra(DryContactsSecurityActivity.EXTRA_DRY_CONTACT_ID, "ALARM")).get();
        type(alarm, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4);
        // The alarm is recorded among HI's events under the label "ALARM".
        host.waitFor(() -> relayEvents(host, HI).equals(seeded + "ALARM;"));
    }

    private static void type(DryContactsSecurityActivity pad, int... keys) {
        // Clicks each key in the given order; each click runs synchronously.
        for (int key : keys) pad.findViewById(key).performClick();
    }

    @Test
    public void theHomeAcceptsInvitationsAndReloadsOnRefresh() {
        host.logIn("user@example.com", "password1");
        AtomicReference<String> invited = new AtomicReference<>();
        MainApplication.getApplication().veltenixAPI.visiophoneService().addUserInvitation(HI2, "family@example.com", TestHost.recording(invited));
        host.waitFor(() -> invited.get() != null);
        assertEquals("ok", invited.get());

        // The invitee logs in while holding one Hi; joining HI2 brings the count to two.
        HiActivity hi = openHome("family@example.com", "password3", 1);
        // Joining reloads both Hi: the first one's page too, which must be in before its rename.
        host.waitFor(() -> ShadowToast.showedToast(hi.getString(R.string.new_hi_joined))
                && MainApplication.getApplication().getObjectsManager().getVisiophonesObjects().size() == 2
                && MainApplication.getApplication().getObjectsManager().getVisiophonesObjects().stream().allMatch(v -> v.getmLatestCybenexPage() != null));
        // The member list for HI2 on the server must now hold the new member's id; the list is the
        // failure message.
        String members = host.hi(HI2).getAsJsonArray("members").toString();
        assertTrue(members, members.contains("5e0000000000000000000003"));

        AtomicReference<String> renamed = new AtomicReference<>();
        // Renames HI's dry contact with that id to "Side door", passing null for the remaining
        // arguments.
        MainApplication.getApplication().veltenixAPI.visiophoneService().updateDryContact(HI, "dc0000000000000000000011",
                "Side door", null, null, null, null, TestHost.recording(renamed));
        host.waitFor(() -> renamed.get() != null);
        assertEquals("ok", renamed.get());
        idle(500);
        // After 500 ms the home still shows "Gate", so the rename alone does not update the
        // screen.
        assertEquals("Gate", text(hi, R.id.home_button_0));
        // The refresh broadcast makes the home reload, after which the new label appears.
        LocalBroadcastManager.getInstance(hi).sendBroadcast(new Intent(HomeFragment.ACTION_REFRESH_HOME));
        host.waitFor(() -> text(hi, R.id.home_button_0).equals("Side door"));
    }
}
