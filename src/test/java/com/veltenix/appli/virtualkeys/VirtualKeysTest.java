/*
 * Drives the virtual keys tab of HiActivity and the VirtualKeyActivity screen with Robolectric, as
 * an admin or a member would. Each test checks both the views and the keys held in the server
 * state that host exposes. A test sets a plan if it needs one and logs in; load then waits for the
 * history, home and virtual key loads, and keysTab builds the Hi screen on the keys page. Taps go
 * through click. A screen that a tap starts is taken from the recorded intent by follow and built
 * with that same intent. Results are read back through serverKeys and serverKey, which look in the
 * Hi's virtualkeys array.
 */
package com.veltenix.appli.virtualkeys;

import static com.veltenix.appli.model.VeltenixEvent.VeltenixEventType.HAS_LOADED_HISTORY;
import static com.veltenix.appli.model.VeltenixEvent.VeltenixEventType.HAS_LOADED_HOME;
import static com.veltenix.appli.model.VeltenixEvent.VeltenixEventType.HAS_LOADED_VIRTUALKEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltenix.appli.AddressActivity;
import com.veltenix.appli.HiActivity;
import com.veltenix.appli.R;
import com.veltenix.appli.SubscriptionWebViewActivity;
import com.veltenix.appli.TestHost;
import com.veltenix.appli.VirtualKeyActivity;
import com.veltenix.appli.application.MainApplication;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The virtual keys tab and the key screen, as an admin uses them, against the REST stand-in. The add
 * button's library ships classes without stack maps, which Robolectric rewrites when it instruments them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.scalified")
public class VirtualKeysTest {
    /**
     * The Hi whose keys the tests read from the server state; the other Hi used in the first test
     * has none.
     */
    private static final String HI = "A1B2C3D4E5F60001";
    private TestHost host;
    private MainApplication app;

    @Before
    public void setUp() {
        host = new TestHost();
        app = MainApplication.getApplication();
    }

    @After
    public void tearDown() {
        host.close();
    }


    private void load() {
        // The events are cleared first, so ones left over from logging in cannot satisfy the wait.
        // All three loads and the current Hi's subscription must then be present.
        host.events.clear();
        app.getObjectsManager().checkVisiophones();
        host.waitFor(() -> host.events.contains(HAS_LOADED_HISTORY) && host.events.contains(HAS_LOADED_HOME)
                && host.events.contains(HAS_LOADED_VIRTUALKEY) && app.getObjectsManager().getCurrentVisophone().getSubscription() != null);
    }

    /** The Hi screen on its second tab, the virtual keys. */
    private HiActivity keysTab() {
        // Both the tab and the pager are set, the pager without smooth scrolling, so page 1 is
        // current at once; the 500 ms idle then runs what the page posted.
        HiActivity hi = Robolectric.buildActivity(HiActivity.class).setup().get();
        ((TabLayout) hi.findViewById(R.id.tabs)).getTabAt(1).select();
        ((ViewPager) hi.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        idle();
        return hi;
    }

    /** host.waitFor, given more time for the first screens of a cold run. */
    private void waitLong(BooleanSupplier condition) {
        // Allows up to three host.waitFor rounds. The first two AssertionErrors are swallowed and
        // the loop retries while the condition is still false; the third is thrown. A condition
        // that is already true returns at once.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            try {
                host.waitFor(condition);
            } catch (AssertionError e) {
                if (i == 2) throw e;
            }
        }
    }

    /** A tap on a view bound by ButterKnife, whose debounce may still hold an earlier tap. */
    private static void click(View view) {
        TestHost.allowClicks();
        view.performClick();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String title(AlertDialog dialog) {
        // alertTitle is the appcompat id of the title view inside an AlertDialog.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(Activity hi, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out yet, which
        // would throw here. For that reason the tests wait for the last row's holder before
        // reading any row.
        return ((RecyclerView) hi.findViewById(R.id.rvVirtualKey)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(Activity hi, int position, int id) {
        return ((TextView) row(hi, position).findViewById(id)).getText().toString();
    }

    private JsonArray serverKeys() {
        return host.hi(HI).getAsJsonArray("virtualkeys");
    }

    private JsonObject serverKey(String label) {
        // Returns the first key whose label matches exactly, or null when none does; the delete
        // check relies on that null.
        for (JsonElement k : serverKeys())
            if (label.equals(k.getAsJsonObject().get("label").getAsString())) return k.getAsJsonObject();
        return null;
    }

    private VirtualKeyActivity follow(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so each started screen is
        // followed only once. Building with that intent keeps its extras.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(VirtualKeyActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(VirtualKeyActivity.class, next).setup().get();
    }

    /** Opens the start date or time dialog of the key screen and returns its view. */
    private static View openPicker(VirtualKeyActivity key, int field) {
        // The picker opens as a dialog fragment. After the idle, the first added DialogFragment is
        // taken, so only one picker should be open at a time.
        click(key.findViewById(field));
        idle();
        for (Fragment f : key.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment && f.isAdded()) return f.getView();
        throw new AssertionError("no dialog");
    }

    @Test
    public void anAdminSeesTheKeysUnderTheirHeadersNeedsAPlanToAddAndAHiWithoutKeysShowsTheEmptyView() {
        // Only the second Hi gets a plan, which leaves HI without one for the add check below.
        host.server.setPlan("A1B2C3D4E5F60002", "gold_4g");
        host.logIn("user@example.com", "password1");
        load();
        HiActivity hi = keysTab();
        RecyclerView list = hi.findViewById(R.id.rvVirtualKey);
        // Three rows and a holder at position 2 mean the list has loaded and laid out every key.
        waitLong(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        assertEquals(View.VISIBLE, hi.findViewById(R.id.fabVirtualKeys).getVisibility());
        assertEquals("Cleaner", rowText(hi, 0, R.id.tvVirtualKeyLabel));
        // The recurring key shows no type text, the dated key shows its end date, and the key in
        // the inactive section shows its kind.
        assertEquals("", rowText(hi, 0, R.id.tvVirtualKeyType));
        assertEquals("Family visit", rowText(hi, 1, R.id.tvVirtualKeyLabel));
        assertEquals("Active until 12/31/2099", rowText(hi, 1, R.id.tvVirtualKeyType));
        assertEquals("Old delivery", rowText(hi, 2, R.id.tvVirtualKeyLabel));
        assertEquals("Temporary key", rowText(hi, 2, R.id.tvVirtualKeyType));
        // The active and the inactive keys each start under a header.
        RecyclerView.LayoutManager lm = list.getLayoutManager();
        // The header room comes from StickyHeaderDecoration.getItemOffsets. Rows 0 and 2 each
        // start a header id, while row 1 shares row 0's id, so it gets 0.
        assertTrue(lm.getTopDecorationHeight(row(hi, 0)) > 0);
        assertEquals(0, lm.getTopDecorationHeight(row(hi, 1)));
        assertTrue(lm.getTopDecorationHeight(row(hi, 2)) > 0);
        assertEquals(View.GONE, hi.findViewById(R.id.empty_view).getVisibility());

        // Adding a key needs a plan with permission_qrcode: the unpaid one offers the subscription page.
        click(hi.findViewById(R.id.fabVirtualKeys));
        // getLatestDialog is the dialog the tap opened; its positive button leads to the
        // subscription page.
        AlertDialog plan = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(hi.getString(R.string.need_plan_title), title(plan));
        plan.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(SubscriptionWebViewActivity.class.getName(), shadowOf(hi).getNextStartedActivity().getComponent().getClassName());
        // The first screen is finished before the current Hi is switched and a new screen is built
        // for the other Hi.
        hi.finish();

        // Switches to the second Hi, which has a plan but no keys.
        app.getObjectsManager().changeVisiophoneVuid("A1B2C3D4E5F60002");
        HiActivity other = keysTab();
        host.waitFor(() -> other.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) other.findViewById(R.id.rvVirtualKey)).getAdapter().getItemCount());

        // That Hi has a plan but no address yet: adding a key first leads to the address screen.
        click(other.findViewById(R.id.fabVirtualKeys));
        AlertDialog noAddress = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(other.getString(R.string.hi_has_no_address), title(noAddress));
        noAddress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent address = shadowOf(other).getNextStartedActivity();
        assertEquals(AddressActivity.class.getName(), address.getComponent().getClassName());
        assertTrue(address.getBooleanExtra("FROM_PARAMETERS", false));
    }

    @Test
    public void aMemberIsToldOnlyTheAdminManagesKeys() {
        host.logIn("family@example.com", "password3");
        load();
        HiActivity hi = keysTab();
        // The toast is the only message a member sees; the list and the add button are both GONE.
        assertEquals(hi.getString(R.string.virtual_key_no_admin), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, hi.findViewById(R.id.rvVirtualKey).getVisibility());
        assertEquals(View.GONE, hi.findViewById(R.id.fabVirtualKeys).getVisibility());
    }

    @Test
    public void anAdminCreatesATemporaryKeyOnBothRelays() {
        // A plan on HI lets the add button open the key screen straight away, with no plan dialog.
        host.server.setPlan(HI, "gold_4g");
        host.logIn("user@example.com", "password1");
        load();
        HiActivity hi = keysTab();
        click(hi.findViewById(R.id.fabVirtualKeys));
        VirtualKeyActivity key = follow(hi);
        // A new key starts with the first relay, labelled Gate, switched on.
        assertEquals("Gate", ((Switch) key.findViewById(R.id.swButton1)).getText().toString());
        assertTrue(((Switch) key.findViewById(R.id.swButton1)).isChecked());

        ((EditText) key.findViewById(R.id.etEmail)).setText("guest");
        ((EditText) key.findViewById(R.id.etLabel)).setText("Plumber");
        // An invalid email is refused before anything is sent: a snackbar shows and the server
        // still holds its three keys.
        click(key.findViewById(R.id.btKeyConfirm));
        idle();
        assertEquals("guest is not a valid email address.",
                ((TextView) key.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertEquals(3, serverKeys().size());

        ((EditText) key.findViewById(R.id.etEmail)).setText("New.Guest@example.com");
        View date = openPicker(key, R.id.tvStartDate);
        // The date dialog hides the from time picker, which the time dialog shows.
        assertEquals(View.GONE, date.findViewById(R.id.from).getVisibility());
        ((DatePicker) date.findViewById(R.id.my_date_picker)).updateDate(2030, 4, 20);
        date.findViewById(R.id.button).performClick();
        idle();
        assertEquals("20 May, 2030", text(key, R.id.tvStartDate));
        View time = openPicker(key, R.id.tvStartTime);
        assertEquals(View.VISIBLE, time.findViewById(R.id.from).getVisibility());
        ((TimePicker) time.findViewById(R.id.from)).setHour(9);
        ((TimePicker) time.findViewById(R.id.from)).setMinute(30);
        time.findViewById(R.id.button).performClick();
        idle();
        // 9:30 shows in 12-hour form with a leading zero.
        assertEquals("09:30 AM", text(key, R.id.tvStartTime));

        ((Switch) key.findViewById(R.id.swtemporary)).setChecked(true);
        assertEquals(View.VISIBLE, key.findViewById(R.id.cvTemporary).getVisibility());
        // Turning on the temporary switch fills the end date with the day after the start, 21 May.
        assertEquals("21 May, 2030", text(key, R.id.tvEndDate));
        ((Switch) key.findViewById(R.id.swButton2)).setChecked(true);
        click(key.findViewById(R.id.btKeyConfirm));
        // The screen finishes only once the server holds the new key.
        host.waitFor(() -> serverKey("Plumber") != null && key.isFinishing());

        JsonObject created = serverKey("Plumber");
        // The email is stored in lower case.
        assertEquals("new.guest@example.com", created.get("guestEmail").getAsString());
        assertEquals("dc0000000000000000000011", created.get("dryContactId").getAsString());
        assertEquals("dc0000000000000000000012", created.get("dryContactId2").getAsString());
        assertTrue(created.get("expires").getAsBoolean());
        assertFalse(created.get("schedule").getAsBoolean());
        // Hours and minutes are stored unpadded, so 9:30 arrives as 9 and 30.
        assertEquals("2030-5-20 9:30", created.get("startsAtYear") + "-" + created.get("startsAtMonth") + "-"
                + created.get("startsAtDate") + " " + created.get("startsAtHours") + ":" + created.get("startsAtMinutes"));
        assertEquals(21, created.get("expiresAtDate").getAsInt());
        RecyclerView list = hi.findViewById(R.id.rvVirtualKey);
        // The Hi screen underneath refreshes to four rows.
        host.waitFor(() -> list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void anAdminEditsARecurringKeyAndDeletesAnother() {
        host.logIn("user@example.com", "password1");
        load();
        HiActivity hi = keysTab();
        RecyclerView list = hi.findViewById(R.id.rvVirtualKey);
        waitLong(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);

        // Tapping a row opens the key screen for that key in edit mode.
        row(hi, 0).performClick();
        VirtualKeyActivity key = follow(hi);
        assertEquals("Cleaner", text(key, R.id.etLabel));
        assertEquals("cleaner@example.com", text(key, R.id.etEmail));
        assertEquals(key.getString(R.string.update), text(key, R.id.btKeyConfirm));
        assertEquals(View.VISIBLE, key.findViewById(R.id.btKeyDelete).getVisibility());
        assertTrue(((Switch) key.findViewById(R.id.swRecurring)).isChecked());
        // The recurring window runs from 8:00 to 12:00, shown in 12-hour form.
        assertEquals("08:00 AM", text(key, R.id.tvStartRecurring));
        assertEquals("12:00 PM", text(key, R.id.tvEndRecurring));
        assertTrue(((CheckBox) key.findViewById(R.id.cbFriday)).isChecked());
        assertFalse(((CheckBox) key.findViewById(R.id.cbSaturday)).isChecked());
        // The first relay's switch is checked only some time after setup, so the test waits for
        // it.
        host.waitFor(() -> ((Switch) key.findViewById(R.id.swButton1)).isChecked());
        assertFalse(((Switch) key.findViewById(R.id.swButton2)).isChecked());

        ((EditText) key.findViewById(R.id.etLabel)).setText("Cleaner, weekends too");
        ((CheckBox) key.findViewById(R.id.cbSaturday)).setChecked(true);
        click(key.findViewById(R.id.btKeyConfirm));
        host.waitFor(() -> serverKey("Cleaner, weekends too") != null && key.isFinishing());
        JsonObject edited = serverKey("Cleaner, weekends too");
        // The same _id shows that the key was updated, not created anew.
        assertEquals("vk0000000000000000000001", edited.get("_id").getAsString());
        // Ticking Saturday added 6 to the end of the recurrence, so Saturday is 6 in this
        // numbering.
        assertEquals("[1,2,3,4,5,6]", edited.get("recurrence").toString());
        assertEquals(8, edited.get("scheduleStartHours").getAsInt());
        assertEquals(12, edited.get("scheduleStopHours").getAsInt());

        // Waiting until the app's own model holds the new label keeps row 2 from being read while
        // the list is still refreshing; idle then lets the list rebind.
        host.waitFor(() -> "Cleaner, weekends too".equals(app.getObjectsManager().getCurrentVisophone().getVirtualKeys().get(0).getItem().label));
        idle();
        row(hi, 2).performClick();
        VirtualKeyActivity old = follow(hi);
        assertEquals("Old delivery", text(old, R.id.etLabel));
        click(old.findViewById(R.id.btKeyDelete));
        // Deleting removes the key on the server and closes the screen; the list then drops to two
        // rows.
        host.waitFor(() -> serverKeys().size() == 2 && old.isFinishing());
        assertEquals(null, serverKey("Old delivery"));
        host.waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

}
