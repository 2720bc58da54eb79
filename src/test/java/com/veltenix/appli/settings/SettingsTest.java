/*
 * Tests the device settings screen end to end under Robolectric. Each test logs in through
 * TestHost, loads the devices with Settings.load and opens ParametersActivity. It then works the
 * rows, dialogs and the screens they start through the Settings helpers, and checks both the UI
 * and the JSON that the host's server holds, read through hi() and host.server.state().
 * OnePlaceGeocoder is registered for the whole class and gives the address and map tests fixed
 * geocoding answers; the auto-reply test also installs the Microphone shadow. tearDown destroys
 * every activity that Settings.start opened and only then closes the host.
 */
package com.veltenix.appli.settings;

import static com.veltenix.appli.settings.Settings.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.veltenix_phone.Models.Responses;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.android.material.tabs.TabLayout;
import com.veltenix.appli.AddressActivity;
import com.veltenix.appli.AreaSettingActivity;
import com.veltenix.appli.HiActivity;
import com.veltenix.appli.LogInActivity;
import com.veltenix.appli.PairingCarillonActivity;
import com.veltenix.appli.ParametersActivity;
import com.veltenix.appli.R;
import com.veltenix.appli.SplashScreenActivity;
import com.veltenix.appli.SubscriptionWebViewActivity;
import com.veltenix.appli.TestHost;
import com.veltenix.appli.WifiConnectionActivity;
import com.veltenix.appli.dialogfragment.BasePrefEditDialogFragment;
import com.veltenix.appli.fragments.ParametersFragment;
import com.veltenix.appli.view.SelectMotionView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The Hi's settings as a person uses them, against the REST stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.scalified", shadows = SettingsTest.OnePlaceGeocoder.class) // com.scalified lacks stack maps; instrumenting adds them
public class SettingsTest {
    private TestHost host;


    @Before
    public void setUp() {
        // A new host for each test, so server state and login never carry over between tests.
        host = new TestHost();
    }

    @After
    public void tearDown() {
        // Screens are destroyed first, while the host they talk to is still open.
        Settings.closeAll();
        host.close();
    }

    private ParametersActivity openAs(String email, String password, int count) {
        host.logIn(email, password);
        Settings.load(host, count);
        // A null intent starts the settings screen the way a bare launch would, with no extras.
        return open(host, null);
    }

    private JsonObject hi() {
        // Reads HI's record from the server again on every call, so conditions polled in waitFor
        // see each update.
        return host.hi(HI);
    }

    private String started(android.app.Activity activity) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call returns
        // the next one or null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void anAdminReachesEveryRowFromTheHelpTabAndAMemberOnlyTheAddress() {
        // The real login screen, filled in and submitted like a person would.
        LogInActivity login = Settings.start(LogInActivity.class, null);
        ((EditText) login.findViewById(R.id.email)).setText("user@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("password1");
        click(login, R.id.button);
        AtomicReference<Intent> next = new AtomicReference<>();
        // getAndSet returns the old value, so the poll that first captures the intent still
        // returns false and the next poll sees it through next.get(); the short-circuit then stops
        // any later poll from replacing it with null.
        host.waitFor(() -> next.get() != null || next.getAndSet(shadowOf(login).getNextStartedActivity()) != null);
        Settings.load(host, 2);
        HiActivity home = Settings.start(HiActivity.class, next.get());
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(3).select();
        idle();
        click(home, R.id.help_0);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(ParametersActivity.class.getName(), settings.getComponent().getClassName());

        // Opens the settings with the very intent that the help entry started.
        RecyclerView rows = list(open(host, settings));
        // An admin sees all 15 rows; the values below are the ones the server's record holds for
        // HI.
        assertEquals(15, rows.getAdapter().getItemCount());
        assertEquals("Front door", value(rows, R.string.parameters_hi_name));
        assertEquals("MARTIN", value(rows, R.string.parameters_name_on_hi));
        assertEquals("Blue", value(rows, R.string.parameters_color_led_notification));
        assertEquals("French", value(rows, R.string.parameters_tts_language));
        assertEquals("Medium", value(rows, R.string.parameters_motion_sensor_range));
        assertEquals(HI, value(rows, R.string.parameters_imei));
        assertFalse(checked(rows, R.string.parameters_visiophone_alarm));
        assertTrue(checked(rows, R.string.parameters_hi_status_alert));

        // A second login on the same host, as a member of a single device; that member's list has
        // only the address row.
        RecyclerView member = list(openAs("family@example.com", "password3", 1));
        assertEquals(1, member.getAdapter().getItemCount());
        assertEquals(member.getContext().getString(R.string.parameters_change_hi_address), ParametersFragment.ParamAdapter.getLabel(0));
    }

    @Test
    public void withNoHiChosenTheListHoldsTheRowsOpenToAll() {
        // Logs in without loading any device, so no current device exists.
        host.logIn("user@example.com", "password1");
        assertNull(app().getObjectsManager().getCurrentVisophone());
        // Built directly rather than through Settings.start, so it is ended here and not by
        // closeAll.
        ActivityController<ParametersActivity> settings = Robolectric.buildActivity(ParametersActivity.class).setup();
        assertEquals(1, list(settings.get()).getAdapter().getItemCount());
        settings.pause().stop().destroy();
    }

    @Test
    public void anEditOnAHiThatFailsToLoadIsNotSentToTheHiShownBefore() throws InterruptedException {
        openAs("user@example.com", "password1", 2);
        // Loads both devices and closes the first screen, leaving the app's device list in place.
        Settings.closeAll();
        // The user left the second Hi on another phone; this one still lists it and switches to it.
        AtomicReference<String> left = new AtomicReference<>();
        // Removes the user from HI2 on the server only; the app still lists HI2, and the wait ends
        // when the recorded answer is "ok".
        app().veltenixAPI.visiophoneService().deleteMember(HI2, TestHost.users().getCurrentUser().getUserID(), TestHost.recording(left));
        host.waitFor(() -> "ok".equals(left.get()));
        // Makes HI2 the current device, although its load will now fail for this user.
        app().getObjectsManager().changeVisiophone(HI2);
        tap(list(Settings.start(ParametersActivity.class, null)), R.string.parameters_visiophone_alarm);
        // There is no event to wait for when nothing must be sent, so half a second of real time
        // passes before HI's alarm flag is checked to still be false.
        Thread.sleep(500);
        assertFalse(hi().get("isAntiTheftAlarmEnabled").getAsBoolean());
    }

    @Test
    public void valueRowsSaveThroughTheirDialogs() {
        ParametersActivity activity = openAs("user@example.com", "password1", 2);
        RecyclerView rows = list(activity);

        tap(rows, R.string.parameters_color_led_notification);
        // One step up from Blue, which the server stores as 14 and the row then shows as Yellow.
        click(shown(activity), R.id.increment);
        ok(dialog(activity));
        host.waitFor(() -> hi().get("ledColor").getAsInt() == 14);
        assertEquals("Yellow", value(rows, R.string.parameters_color_led_notification));

        tap(rows, R.string.parameters_tts_language);
        // One step up from French, stored as 1.
        click(shown(activity), R.id.increment);
        ok(dialog(activity));
        host.waitFor(() -> hi().get("ttsLanguage").getAsInt() == 1);

        // Loading the Hi leaves its own time zone as it is, not the phone's.
        assertEquals("Europe/Paris", value(rows, R.string.parameters_time_zone));
        tap(rows, R.string.parameters_time_zone);
        // The spinner opens on the zone the row shows.
        Spinner zones = shown(activity).findViewById(R.id.spinner);
        assertEquals(value(rows, R.string.parameters_time_zone), zones.getSelectedItem());
        // The index comes from TimeZone.getAvailableIDs, which assumes the spinner lists the zones
        // in that same order.
        zones.setSelection(Arrays.asList(java.util.TimeZone.getAvailableIDs()).indexOf("Europe/London"));
        idle();
        ok(dialog(activity));
        host.waitFor(() -> "Europe/London".equals(str(hi(), "timeZone")));

        // Range 1 without fast motion is stored as 11; the dialog then opens with the box unticked.
        tap(rows, R.string.parameters_motion_sensor_range);
        View range = shown(activity);
        // The range starts at Medium with fast motion ticked; one step down gives Near, and
        // unticking the box produces the stored value.
        assertTrue(((CheckBox) range.findViewById(R.id.detectFastMotion)).isChecked());
        click(range, R.id.decrement);
        click(range, R.id.detectFastMotion);
        ok(dialog(activity));
        host.waitFor(() -> hi().get("sensorRange").getAsInt() == 11);
        assertEquals("Near", value(rows, R.string.parameters_motion_sensor_range));
        tap(rows, R.string.parameters_motion_sensor_range);
        assertFalse(((CheckBox) shown(activity).findViewById(R.id.detectFastMotion)).isChecked());
        // Dismissed without OK, so reopening the dialog saves nothing.
        dialog(activity).dismiss();
        idle();

        // These two rows toggle straight away with no dialog; switching the status alert off
        // clears both the email and the push flags.
        tap(rows, R.string.parameters_visiophone_alarm);
        tap(rows, R.string.parameters_hi_status_alert);
        host.waitFor(() -> hi().get("isAntiTheftAlarmEnabled").getAsBoolean()
                && !hi().get("disconnectionEmailAlert").getAsBoolean() && !hi().get("disconnectionPushAlert").getAsBoolean());
        assertTrue(checked(rows, R.string.parameters_visiophone_alarm));
        assertFalse(checked(rows, R.string.parameters_hi_status_alert));
        // The colour saved earlier is still 14, so the later saves did not write older values back
        // over it.
        assertEquals(14, hi().get("ledColor").getAsInt());

        // Last, as a new name reloads the Hi.
        tap(rows, R.string.parameters_hi_name);
        BasePrefEditDialogFragment name = dialog(activity);
        EditText field = name.getView().findViewById(R.id.value);
        assertEquals("Front door", field.getText().toString());
        field.setText("");
        // An empty name disables the OK button.
        assertFalse(name.getView().findViewById(R.id.button).isEnabled());
        // The keyboard's Done sends no empty name either.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        // Still the same dialog showing, so Done neither saved nor closed it.
        assertSame(name, dialog(activity));
        field.setText("Porch");
        ok(name);
        tap(rows, R.string.parameters_name_on_hi);
        ((EditText) shown(activity).findViewById(R.id.value)).setText("DUPONT");
        ok(dialog(activity));
        host.waitFor(() -> "Porch".equals(str(hi(), "description")) && "DUPONT".equals(str(hi(), "screenName")));
        assertEquals("Porch", value(rows, R.string.parameters_hi_name));
    }

    @Test
    public void detectionZoneIsEditedDeletedAndAdded() {
        ParametersActivity activity = openAs("user@example.com", "password1", 2);
        // The zone screen needs both the existing zone and the device's photo before it opens.
        host.waitFor(() -> app().getObjectsManager().getCurrentVisophone().getCurrentZones().size() == 1
                && app().getObjectsManager().getCurrentVisophone().getCurrentPhotoFile() != null);

        AreaSettingActivity area = zoneScreen(activity);
        // With a zone already stored, OK is hidden and the edit and delete buttons are used
        // instead.
        assertEquals(View.INVISIBLE, area.findViewById(R.id.btOk).getVisibility());
        SelectMotionView zone = area.findViewById(R.id.cvSelectionMotionView);
        // A finger drags the first corner from 10 %, 10 % of the picture to 20 %, 30 %.
        float w = (int) field(SelectMotionView.class, "width", zone) / 100f;
        float h = (int) field(SelectMotionView.class, "height", zone) / 100f;
        zone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10 * w, 10 * h, 0));
        zone.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 20 * w, 30 * h, 0));
        zone.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 20 * w, 30 * h, 0));
        click(area, R.id.btEdit);
        host.waitFor(area::isFinishing);
        // The dragged corner is stored as [20,30], so the server keeps zone coordinates as
        // percentages of the picture.
        assertEquals("[20,30]", zones().get(0).getAsJsonObject().getAsJsonArray("coords").get(0).toString());

        area = zoneScreen(activity);
        click(area, R.id.btDelete);
        host.waitFor(() -> zones().size() == 0 && app().getObjectsManager().getCurrentVisophone().getCurrentZones().isEmpty());

        area = zoneScreen(activity);
        // With no zone left, OK is visible and adds a default zone.
        assertEquals(View.VISIBLE, area.findViewById(R.id.btOk).getVisibility());
        click(area, R.id.btOk);
        host.waitFor(() -> zones().size() == 1 && app().getObjectsManager().getCurrentVisophone().getCurrentZones().size() == 1);
        assertEquals("Detection zone", str(zones().get(0).getAsJsonObject(), "label"));
        // The server holds the default zone's label and a surface of 25.
        assertEquals(25, zones().get(0).getAsJsonObject().get("surface").getAsInt());
    }

    private JsonArray zones() {
        return hi().getAsJsonArray("zones");
    }

    private AreaSettingActivity zoneScreen(ParametersActivity activity) {
        tap(list(activity), R.string.parameters_motion_sensor_range);
        // The zone button in the motion range dialog starts the zone screen.
        click(shown(activity), R.id.bt_zone);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The dialog is dismissed so the next tap opens a new one.
        dialog(activity).dismiss();
        idle();
        assertEquals(AreaSettingActivity.class.getName(), intent.getComponent().getClassName());
        // Started through Settings.start so closeAll ends it.
        return Settings.start(AreaSettingActivity.class, intent);
    }

    @Test
    public void actionButtonsSaveIconNameHoldModeAndTimerAndTheHomeFollows() {
        AtomicInteger refreshes = new AtomicInteger();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.incrementAndGet();
            }
        };
        // Registered before the settings open, so it counts every home refresh that the save
        // sends.
        LocalBroadcastManager.getInstance(app()).registerReceiver(receiver, new IntentFilter("ACTION_REFRESH_HOME"));
        ParametersActivity activity = openAs("user@example.com", "password1", 2);

        tap(list(activity), R.string.parameters_my_action_buttons);
        View first = shown(activity).findViewById(R.id.first_action_button);
        View second = shown(activity).findViewById(R.id.second_action_button);
        // The first button starts with its stored name and the right-hand mode selected; the
        // second starts with the left-hand mode selected.
        assertEquals("Gate", ((EditText) first.findViewById(R.id.value)).getText().toString());
        assertTrue(first.findViewById(R.id.button_right).isSelected());
        assertTrue(second.findViewById(R.id.button_left).isSelected());
        ((EditText) first.findViewById(R.id.value)).setText("Portal");
        // The increment button moves the first button's icon one step, which the server then
        // stores as garage.
        click(first, R.id.increment);
        click(first, R.id.button_right);
        ((me.tankery.lib.circularseekbar.CircularSeekBar) first.findViewById(R.id.circualarSeekBar1)).setProgress(20);
        // Switches the second button's mode, which the server then stores with isOnHold false.
        click(second, R.id.button_left);
        ok(dialog(activity));

        host.waitFor(() -> "Portal".equals(str(relay(host, "RELAY1"), "name")));
        // Waits for at least one ACTION_REFRESH_HOME broadcast after the save.
        host.waitFor(() -> refreshes.get() > 0);
        JsonObject one = relay(host, "RELAY1");
        // str turns the stored boolean and number into text, so the three values can be compared
        // in one string.
        assertEquals("garage true 20", str(one, "icon") + " " + str(one, "isOnHold") + " " + str(one, "delay"));
        assertEquals("Garage false", str(relay(host, "RELAY2"), "name") + " " + str(relay(host, "RELAY2"), "isOnHold"));
        assertNull(dialog(activity));
        LocalBroadcastManager.getInstance(app()).unregisterReceiver(receiver);
    }

    @Test
    public void unpaidPlanOffersTheSubscriptionPageInsteadOfTheAutoReply() {
        ParametersActivity activity = openAs("user@example.com", "password1", 2);
        // On the unpaid plan the row opens no edit dialog, only a confirmation alert.
        tap(list(activity), R.string.parameters_my_auto_reply);
        assertNull(dialog(activity));
        confirm();
        // Confirming that alert starts the subscription page.
        assertEquals(SubscriptionWebViewActivity.class.getName(), started(activity));
    }

    @Test
    @Config(shadows = Microphone.class)
    public void paidPlanRecordsPlaysAndSavesTheAutoReply() throws IOException {
        // A paid plan lets the auto-reply row open its edit dialog.
        host.server.setPlan(HI, "gold_4g");
        // Granting the microphone permission lets recording start without a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ParametersActivity activity = openAs("user@example.com", "password1", 2);
        File recording = new File(app().getExternalCacheDir(), "Veltenix/temp.mp3");
        // Tells the media player shadow that the file at this path lasts 1000 ms and prepares with
        // no delay, so playback can start and finish.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

        tap(list(activity), R.string.parameters_my_auto_reply);
        View view = shown(activity);
        CheckBox machine = view.findViewById(R.id.answeringMachineCheckBox);
        assertFalse(machine.isChecked());
        // The recording controls stay hidden until the answering machine box is ticked.
        assertEquals(View.GONE, view.findViewById(R.id.ll_record).getVisibility());
        machine.performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_record).getVisibility());
        click(view, R.id.record);
        idle();
        assertTrue(view.findViewById(R.id.record).isSelected());
        // What the microphone would have written.
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write("plain voice".getBytes());
        }
        // Stopping succeeds because the file is not empty, and the record button is then no longer
        // selected.
        click(view, R.id.record);
        idle();
        assertFalse(view.findViewById(R.id.record).isSelected());
        click(view, R.id.play);
        assertTrue(view.findViewById(R.id.play).isSelected());
        // The record button stays disabled while playback runs.
        assertFalse(view.findViewById(R.id.record).isEnabled());
        // Two seconds of looper time let the 1000 ms clip finish, which clears the play button's
        // selection.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(view.findViewById(R.id.play).isSelected());
        ok(dialog(activity));
        // The settings screen keeps the new state for the next opening.
        host.waitFor(() -> dialog(activity) == null && hi().getAsJsonObject("recorder").has("announcement")
                && ((Responses.RecorderStatus) field(ParametersFragment.class, "recorderStatus", fragment(activity))).answeringMachine);
        assertEquals("plain voice", announcement());

        // A recording stopped before the microphone wrote anything is dropped; the stored one stays.
        tap(list(activity), R.string.parameters_my_auto_reply);
        // With the file gone, Microphone.stop sees a length of 0 and throws.
        assertTrue(recording.delete());
        click(shown(activity), R.id.record);
        idle();
        click(shown(activity), R.id.record);
        idle();
        ok(dialog(activity));
        host.waitFor(() -> dialog(activity) == null);
        // The earlier announcement is still stored after the empty recording is dropped.
        assertEquals("plain voice", announcement());

        // Turning the answering machine off without a new recording sends the box alone.
        tap(list(activity), R.string.parameters_my_auto_reply);
        machine = shown(activity).findViewById(R.id.answeringMachineCheckBox);
        // The dialog opens with the box ticked, from the state saved before.
        assertTrue(machine.isChecked());
        machine.performClick();
        ok(dialog(activity));
        host.waitFor(() -> !hi().getAsJsonObject("recorder").get("answeringMachine").getAsBoolean());
        assertNull(dialog(activity));
        // Only the answering machine flag changed; the stored announcement stays.
        assertEquals("plain voice", announcement());
    }

    /** The microphone: stopping a recording that captured nothing fails, as Android's recorder does. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            // File.length is 0 both for an empty file and for one that does not exist, so either
            // makes stop throw before the shadow records the stop.
            if (new File(getOutputPath()).length() == 0) throw new RuntimeException("stop failed.");
            super.stop();
        }
    }

    private String announcement() {
        // The MIME decoder also accepts Base64 text that is split across lines.
        return new String(Base64.getMimeDecoder().decode(str(hi().getAsJsonObject("recorder"), "announcement")));
    }

    @Test
    public void changingTheWifiOpensTheWifiStepForThisHiOnly() {
        ParametersActivity activity = openAs("user@example.com", "password1", 2);
        tap(list(activity), R.string.parameters_change_wifi_on_hi);
        // OK on the Wi-Fi dialog starts the Wi-Fi step instead of saving a value.
        ok(dialog(activity));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WifiConnectionActivity.class.getName(), next.getComponent().getClassName());
        // onlyChangeWifi marks that step as changing the network of this Hi alone.
        assertTrue(next.getBooleanExtra("onlyChangeWifi", false));
        assertNull(dialog(activity));
    }

    /** The geocoding service behind the Places stand-in: one known place. */
    @Implements(Geocoder.class)
    public static class OnePlaceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reporting the geocoder as present lets the code that depends on it run.
            return true;
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            Address address = new Address(Locale.FRANCE);
            address.setSubThoroughfare("5");
            address.setThoroughfare("Place Bellecour");
            address.setPostalCode("69002");
            address.setLocality("Lyon");
            address.setCountryName("France");
            address.setAddressLine(0, "5 Place Bellecour, 69002 Lyon");
            address.setLatitude(45.7578);
            address.setLongitude(4.832);
            // The listener-based lookup gets the one known place only when the query contains its
            // name, and an empty list for any other query.
            listener.onGeocode(name.contains("Bellecour") ? Collections.singletonList(address) : Collections.emptyList());
        }

        /** The map's way: a street at and just east of the Hi's stored position (48.8566,2.3522); no answer north or south. */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // A latitude more than 0.001 from the stored one gets null, so 48.8576 gets no answer
            // at all.
            if (Math.abs(latitude - 48.8566) > 0.001) return null;
            // Within that latitude band, a longitude below the stored one or above 2.36 gets an
            // empty list; 2.35 gets none.
            if (longitude < 2.3522 || longitude > 2.36) return Collections.emptyList();
            Address address = new Address(Locale.FRANCE);
            address.setSubThoroughfare("10");
            address.setThoroughfare("Rue de Rivoli");
            address.setPostalCode("75004");
            address.setLocality("Paris");
            address.setCountryName("France");
            address.setAddressLine(0, "10 Rue de Rivoli, 75004 Paris");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void draggingTheMapSavesTheAddressAndCoordinatesOfItsNewCentre() {
        ParametersActivity activity = openAs("user@example.com", "password1", 2);
        tap(list(activity), R.string.parameters_change_hi_address);
        // The address screen starts with the intent that the row started.
        AddressActivity address = Settings.start(AddressActivity.class, shadowOf(activity).getNextStartedActivity());
        // A finger drags the map 100 pixels to the left: its centre moves east.
        touch(address, new int[][]{{MotionEvent.ACTION_DOWN, 200, 100}, {MotionEvent.ACTION_MOVE, 150, 100}, {MotionEvent.ACTION_MOVE, 100, 100}, {MotionEvent.ACTION_UP, 100, 100}});
        // Waits until the reverse lookup at the new centre fills in the street.
        host.waitFor(() -> "10 Rue de Rivoli, 75004 Paris".equals(((TextView) address.findViewById(R.id.tvAddress)).getText().toString()));

        click(address, R.id.btNextAddress);
        // Waits until the screen has finished and the stored position has moved away from its
        // starting value.
        host.waitFor(() -> address.isFinishing() && !"48.8566,2.3522".equals(str(hi(), "position")));
        String[] centre = str(hi(), "position").split(",");
        // A horizontal drag leaves the latitude unchanged.
        assertEquals(48.8566, Double.parseDouble(centre[0]), 1e-6);
        // at zoom 15 the world is 256 * 2^15 dp wide
        double east = 100 / (256 * Math.pow(2, 15) * address.getResources().getDisplayMetrics().density) * 360;
        assertEquals(2.3522 + east, Double.parseDouble(centre[1]), 1e-6);
        // The address is read from the subscription stored on the server, not from the device
        // record.
        JsonObject stored = host.server.state().getAsJsonObject("subscriptions").getAsJsonObject(HI).getAsJsonObject("address");
        assertEquals("10 Rue de Rivoli, 75004 Paris", str(stored, "street_1") + ", " + str(stored, "zipcode") + " " + str(stored, "city"));
    }

    private static void touch(AddressActivity address, int[][] steps) {
        // The map fragment's root view receives the raw touch events.
        View map = address.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        long t = SystemClock.uptimeMillis();
        // Every event shares the same down time and event time t.
        for (int[] step : steps) map.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], step[1], step[2], 0));
    }

    @Test
    public void theMapKeepsTheStoredAddressWhereItWasPutAndSaysWhenNoStreetIsFound() {
        ParametersActivity activity = openAs("user@example.com", "password1", 2);
        tap(list(activity), R.string.parameters_change_hi_address);
        AddressActivity address = Settings.start(AddressActivity.class, shadowOf(activity).getNextStartedActivity());
        // A touch leaves the map at rest on the stored position, where the geocoder knows a street.
        touch(address, new int[][]{{MotionEvent.ACTION_DOWN, 100, 100}, {MotionEvent.ACTION_UP, 100, 100}});
        // A drag 100 pixels down moves the centre north, where the geocoder answers null.
        touch(address, new int[][]{{MotionEvent.ACTION_DOWN, 100, 100}, {MotionEvent.ACTION_MOVE, 100, 200}, {MotionEvent.ACTION_UP, 100, 200}});
        // The null answer north of the stored position shows the try-again toast.
        host.waitFor(() -> ShadowToast.showedToast(address.getString(R.string.try_again)));
        // The address that was shown before stays on screen.
        assertEquals("1 Example Street 75001 Springfield", ((TextView) address.findViewById(R.id.tvAddress)).getText().toString());

        click(address, R.id.btNextAddress);
        host.waitFor(address::isFinishing);
        JsonObject stored = host.server.state().getAsJsonObject("subscriptions").getAsJsonObject(HI).getAsJsonObject("address");
        assertEquals("1 Example Street", str(stored, "street_1"));
        // The stored street and position are both kept.
        assertEquals("48.8566,2.3522", str(hi(), "position"));
    }

    @Test
    public void changingTheAddressRefusesEmptyNamesAndSavesThePickedPlace() {
        ParametersActivity activity = openAs("user@example.com", "password1", 2);
        tap(list(activity), R.string.parameters_change_hi_address);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // FROM_PARAMETERS marks the address screen as opened from the settings.
        assertTrue(intent.getBooleanExtra("FROM_PARAMETERS", false));
        AddressActivity address = Settings.start(AddressActivity.class, intent);
        EditText first = address.findViewById(R.id.etFirstName);
        EditText last = address.findViewById(R.id.etLastName);
        // The name fields and the address start filled in from the stored subscription.
        assertEquals("Alex", first.getText().toString());
        assertEquals("Martin", last.getText().toString());
        assertEquals("1 Example Street 75001 Springfield", ((TextView) address.findViewById(R.id.tvAddress)).getText().toString());

        last.setText("");
        click(address, R.id.btNextAddress);
        idle();
        // An empty last name shows the empty-fields error on that field, and the screen does not
        // finish.
        assertEquals(address.getString(R.string.error_fields_empty), last.getError().toString());
        assertFalse(address.isFinishing());

        last.setText("Durand");
        // The autocomplete fragment's root view is the search field itself.
        EditText search = (EditText) address.getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment).getView();
        search.setText("5 Place Bellecour Lyon");
        // The search action sends the text to the geocoder, which knows only the one place.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals("5 Place Bellecour, 69002 Lyon", ((TextView) address.findViewById(R.id.tvAddress)).getText().toString());
        click(address, R.id.btNextAddress);
        // The position saved is the picked place's coordinates, joined with a comma.
        host.waitFor(() -> address.isFinishing() && "45.7578,4.832".equals(str(hi(), "position")));
        JsonObject stored = host.server.state().getAsJsonObject("subscriptions").getAsJsonObject(HI).getAsJsonObject("address");
        assertEquals("Alex Durand, 5 Place Bellecour, 69002 Lyon", str(stored, "firstname") + " " + str(stored, "lastname")
                + ", " + str(stored, "street_1") + ", " + str(stored, "zipcode") + " " + str(stored, "city"));
    }

    @Test
    public void chimePairingStartsStopsAndTheBuyLinkOpensTheBrowser() {
        ParametersActivity activity = openAs("user@example.com", "password1", 2);
        tap(list(activity), R.string.parameters_pairing_carillon);
        PairingCarillonActivity chime = Settings.start(PairingCarillonActivity.class, shadowOf(activity).getNextStartedActivity());
        String video = shadowOf((android.widget.VideoView) chime.findViewById(R.id.vvSecurityActivity)).getVideoURIString();
        // The video URI ends with a raw resource id, whose entry name identifies the clip being
        // played.
        assertEquals("chime_pairing", chime.getResources().getResourceEntryName(Integer.parseInt(video.substring(video.lastIndexOf('/') + 1))));

        click(chime, R.id.pairing_button);
        // The pairing button stays disabled while pairing runs.
        assertFalse(chime.findViewById(R.id.pairing_button).isEnabled());
        host.waitFor(() -> hi().has("pairing"));
        // Pairing starts on the server with a timeout of 30.
        assertEquals(30, hi().getAsJsonObject("pairing").get("timeout").getAsInt());
        ShadowDialog.getLatestDialog().cancel();
        // Cancelling the progress dialog ends pairing on the server and enables the button again.
        host.waitFor(() -> !hi().has("pairing") && chime.findViewById(R.id.pairing_button).isEnabled());

        click(chime, R.id.buy_carillon_webview);
        Intent browser = shadowOf(chime).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The buy link opens the URL from the app's resources with ACTION_VIEW.
        assertEquals(chime.getString(R.string.carillon_buy_url), browser.getDataString());
        idle();
    }

    @Test
    public void resettingGoesOnWithTheNextHiThenLogsOutWithTheLast() {
        ParametersActivity activity = openAs("user@example.com", "password1", 2);
        // The Hi screen that opened the settings waits behind them.
        ActivityController<HiActivity> home = Robolectric.buildActivity(HiActivity.class).setup().pause().stop();
        HiActivity before = home.get();
        tap(list(activity), R.string.reset);
        confirm();
        // After confirming, the settings screen finishes and restarts the Hi screen.
        host.waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HiActivity.class.getName(), next.getComponent().getClassName());
        // The REFRESH_ACTIVITY extra is what makes the Hi screen rebuild.
        assertTrue(next.getBooleanExtra(HiActivity.REFRESH_ACTIVITY, false));
        // Brought forward with that intent, it rebuilds itself for the next Hi.
        home.newIntent(next).restart().resume();
        idle();
        // A different instance, so the screen was recreated and not just resumed.
        assertNotSame(before, home.get());
        home.pause().stop().destroy();
        assertEquals(HI2, app().getObjectsManager().getCurrentVisophone().getVuid());
        assertEquals(1, app().getObjectsManager().getVisiophonesObjects().size());
        assertEquals(0, hi().getAsJsonArray("members").size());
        // The first reset removes the user from HI and moves on to HI2, and the user stays logged
        // in.
        assertTrue(app().veltenixAPI.isLoggedIn());

        // Reopens the settings, now on HI2, the last device left.
        activity = open(host, null);
        tap(list(activity), R.string.reset);
        confirm();
        ParametersActivity last = activity;
        AtomicReference<String> splash = new AtomicReference<>();
        // The same capture pattern as in the login test, so the splash intent is not replaced by
        // null on a later poll.
        host.waitFor(() -> splash.get() != null || splash.getAndSet(started(last)) != null);
        assertEquals(SplashScreenActivity.class.getName(), splash.get());
        assertEquals(0, host.hi(HI2).getAsJsonArray("members").size());
        assertFalse(app().veltenixAPI.isLoggedIn());
        // Resetting the last device logs out: the splash screen starts, HI2 has no members and the
        // server holds no tokens.
        assertEquals(0, host.server.state().getAsJsonObject("tokens").size());
    }
}
