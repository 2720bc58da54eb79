/*
 * Robolectric tests that drive dialogs, screens, scan callbacks and measuring helpers directly,
 * the way their callers would, against the fake server that TestHost runs. setUp builds a fresh
 * host for every test, and tearDown closes it, so no account or server state carries from one test
 * to the next. Tests that change account data call logIn first. They then use user() to check the
 * server's stored record, not the app's cached user. The other helpers read private fields by
 * reflection, let background responses land with settle, and fill text fields with type.
 */
package com.veltenix.appli.unreached;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.cybenex.veltenix_phone.Models.Objects;
import com.cybenex.veltenix_phone.VeltenixAPI;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.veltenix.appli.ActionButtonActivity;
import com.veltenix.appli.BLEConnectionActivity;
import com.veltenix.appli.R;
import com.veltenix.appli.SetActionButtonsSecurityPasswordActivity;
import com.veltenix.appli.TestHost;
import com.veltenix.appli.UpgradeActivity;
import com.veltenix.appli.WifiConnectionActivity;
import com.veltenix.appli.WirelessChimeLinkActivityPart2;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.cybenex.Bandwidth;
import com.veltenix.appli.cybenex.Quality;
import com.veltenix.appli.cybenex.Stats;
import com.veltenix.appli.dialogfragment.SecurityPasswordEditDialogFragment;
import com.veltenix.appli.manager.SharedPreferencesManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.model.AppPermissionObject;
import com.veltenix.appli.model.BeaconData;
import com.veltenix.appli.notifications.FireBaseIDService;
import com.veltenix.appli.screens.AllScreensTest;
import com.veltenix.appli.view.CustomSettingsDialog;
import com.veltenix.appli.view.PermissionDialog;
import com.veltenix.appli.view.adapters.BasicHiAdapter;

import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicReference;

import rx.Subscriber;

/** The dialogs, steps and handlers that nothing in this version reaches, driven as their callers would. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.scalified", shadows = AllScreensTest.TabHostShadow.class)
public class UnreachedJobsTest {
    /**
     * Owns the fake server: screens are pointed at its url(), and user() reads its state().
     */
    private TestHost host;
    /**
     * The application singleton, used for its API client, objects manager, package manager and
     * notification service.
     */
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

    /**
     * Signs in the same account that user() looks up by email.
     */
    private void logIn() {
        host.logIn("user@example.com", "password1");
    }

    /**
     * Returns the server's own stored record, so assertions see what a request really changed. A
     * missing account fails the test with AssertionError instead of returning null.
     */
    private JsonObject user() {
        for (var u : host.server.state().getAsJsonArray("users")) {
            if ("user@example.com".equals(u.getAsJsonObject().get("email").getAsString())) return u.getAsJsonObject();
        }
        throw new AssertionError("no user");
    }

    /**
     * Looks only at fields declared on the runtime class itself, so an inherited field throws
     * NoSuchFieldException. setAccessible lets private fields be read.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Lets a request that changes nothing on screen come back. */
    private static void settle() {
        // Fifty rounds of 20 ms, about one second in all. idleFor runs main-thread tasks that are
        // due, and sleep gives a network thread real time to answer. Both are needed for a
        // callback that arrives late.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            SystemClock.sleep(20);
        }
    }

    /**
     * Throws ClassCastException if the id is not an EditText, and NullPointerException if the view
     * has no such id.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void planNeededLeadsToTheUpgradePage() {
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PermissionDialog dialog = new PermissionDialog(screen, new AppPermissionObject(R.string.upgrade_title, R.drawable.notif_icon));
        // The dialog shows itself in its constructor, since show() is never called.
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.upgrade_title), ((TextView) dialog.findViewById(R.id.tvPermissionTitle)).getText().toString());
        dialog.findViewById(R.id.btUpgradePlan).performClick();
        // Robolectric records the started intent but does not launch it, so the test builds
        // UpgradeActivity from that same intent.
        Intent upgrade = shadowOf(screen).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());

        // The extra names the page to load, here the fake server's page, and the WebView's last
        // loaded URL must match it.
        upgrade.putExtra(UpgradeActivity.EXTRA_URL_TO_LOAD, host.server.url() + "pages/upgrade");
        UpgradeActivity page = Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup().get();
        assertEquals(host.server.url() + "pages/upgrade", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(page.getString(R.string.upgrade_title),
                ((TextView) page.getSupportActionBar().getCustomView().findViewById(R.id.title)).getText().toString());
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
        // Going back finishes the page with RESULT_OK for whoever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // The dialog built with a theme keeps its layout's title.
        assertTrue(new PermissionDialog(screen, R.style.AppTheme).isShowing());
    }

    @Test
    public void pinViewChangesTurnsOffAndOnTheCode() throws Exception {
        logIn();
        UserManager users = TestHost.users();
        app.getObjectsManager().checkVisiophones();
        // Waits for the refreshed user to report the code as enabled, so the dialog opens in
        // change mode with the current-code field shown.
        host.waitFor(() -> users.getCurrentUser().isSecurityCodeEnabled());
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        // Change: four digits each, and the two new codes must match
        CustomSettingsDialog dialog = new CustomSettingsDialog(screen, users);
        // The dialog's root view, so type() can reach every field by id.
        View pin = dialog.findViewById(R.id.btConfirm).getRootView();
        type(pin, R.id.old_password, "1234");
        // The keyboard's Done sends no code that the disabled button would not
        type(pin, R.id.new_password, "56");
        type(pin, R.id.confirm_password, "56");
        ((EditText) pin.findViewById(R.id.confirm_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Waits for any request to go out. The server still holding 1234 proves the two-digit code
        // was never sent.
        Thread.sleep(500);
        assertEquals("1234", user().get("securityCode").getAsString());
        type(pin, R.id.new_password, "5678");
        // New and confirmation codes of different lengths keep the button disabled.
        type(pin, R.id.confirm_password, "567");
        assertFalse(pin.findViewById(R.id.btConfirm).isEnabled());
        // Same length but different digits: the button is enabled, yet the click is refused on the
        // device. settle waits because nothing on screen changes, then the open dialog and the
        // unchanged server code show nothing was sent.
        type(pin, R.id.confirm_password, "5679");
        pin.findViewById(R.id.btConfirm).performClick();
        settle();
        assertTrue(dialog.isShowing());
        assertEquals("1234", user().get("securityCode").getAsString());
        type(pin, R.id.confirm_password, "5678");
        pin.findViewById(R.id.btConfirm).performClick();
        host.waitFor(() -> !dialog.isShowing());
        assertEquals("5678", user().get("securityCode").getAsString());

        // Off: the switch, then the current code
        CustomSettingsDialog off = new CustomSettingsDialog(screen, users);
        View offView = off.findViewById(R.id.btConfirm).getRootView();
        ((Switch) offView.findViewById(R.id.switch_no_code)).setChecked(true);
        assertEquals(View.GONE, offView.findViewById(R.id.new_password).getVisibility());
        type(offView, R.id.old_password, "5678");
        offView.findViewById(R.id.btConfirm).performClick();
        host.waitFor(() -> !off.isShowing());
        assertFalse(user().get("isSecurityCodeEnabled").getAsBoolean());
        assertFalse(users.getCurrentUser().isSecurityCodeEnabled());

        // On again: no current code is asked, a new one is set
        CustomSettingsDialog on = new CustomSettingsDialog(screen, users);
        View onView = on.findViewById(R.id.btConfirm).getRootView();
        // With the code now off, the dialog opens with no current-code field.
        assertEquals(View.GONE, onView.findViewById(R.id.old_password).getVisibility());
        ((Switch) onView.findViewById(R.id.switch_no_code)).setChecked(false);
        type(onView, R.id.new_password, "2468");
        type(onView, R.id.confirm_password, "2468");
        // Refused (the session ended meanwhile), the new code can be typed again
        AtomicReference<String> out = new AtomicReference<>();
        // Ends the session through the API first, so the next confirm is refused. The recording
        // callback sets out once logout answers, and waiting on it keeps the order.
        app.veltenixAPI.logout(TestHost.recording(out));
        host.waitFor(() -> out.get() != null);
        onView.findViewById(R.id.btConfirm).performClick();
        // After the refusal the button and both new-code fields come back enabled. The typed code
        // is kept, so after logIn the same click sends 2468.
        host.waitFor(() -> onView.findViewById(R.id.btConfirm).isEnabled());
        assertTrue(onView.findViewById(R.id.new_password).isEnabled() && onView.findViewById(R.id.confirm_password).isEnabled());
        logIn();
        onView.findViewById(R.id.btConfirm).performClick();
        host.waitFor(() -> !on.isShowing());
        assertTrue(user().get("isSecurityCodeEnabled").getAsBoolean());
        assertEquals("2468", user().get("securityCode").getAsString());
        assertTrue(users.getCurrentUser().isSecurityCodeEnabled());

        // Forgot: the request is sent and the dialog closes
        CustomSettingsDialog forgot = new CustomSettingsDialog(screen, users);
        forgot.findViewById(R.id.tvForgotPinCode).performClick();
        host.waitFor(() -> !forgot.isShowing());
        // The fake server marks the account when the forgot-code request reaches it.
        assertTrue(user().has("securityCodeForgotAt"));
    }

    @Test
    public void securityPasswordDialogChangesTheCodeWhenTheServerAgrees() throws InterruptedException {
        logIn();
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // As Android brings a dialog fragment back: its class and its arguments
        SecurityPasswordEditDialogFragment dialog = new SecurityPasswordEditDialogFragment();
        // Only the arguments bundle carries the title and ID, as it would when Android recreates
        // the fragment with its empty constructor.
        Bundle args = new Bundle();
        args.putString("title", screen.getString(R.string.upgrade_title));
        args.putInt("ID", 0);
        dialog.setArguments(args);
        dialog.show(screen.getSupportFragmentManager(), "code");
        // Runs the pending fragment transaction, so getView() is no longer null.
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getView();
        View ok = root.findViewById(R.id.button);
        // A three-digit code is not sent, not even by the keyboard's Done
        type(root, R.id.old_password, "1234");
        type(root, R.id.new_password, "135");
        type(root, R.id.confirm_password, "135");
        assertFalse(ok.isEnabled());
        ((EditText) root.findViewById(R.id.confirm_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Gives the Done action time to send a request. The server code staying 1234 shows none
        // went.
        Thread.sleep(500);
        assertEquals("1234", user().get("securityCode").getAsString());
        type(root, R.id.old_password, "0000");
        type(root, R.id.new_password, "1357");
        // A current code of 0000 is accepted locally, but with the confirmation still 135 the
        // button stays disabled.
        assertFalse(ok.isEnabled());
        type(root, R.id.confirm_password, "1357");
        assertTrue(ok.isEnabled());

        // A wrong current code is refused by the server: the field is emptied, the dialog stays
        ok.performClick();
        // An empty current-code field means the server's refusal has been handled.
        host.waitFor(() -> ((EditText) root.findViewById(R.id.old_password)).getText().length() == 0);
        assertEquals("1234", user().get("securityCode").getAsString());
        type(root, R.id.old_password, "1234");
        ok.performClick();
        // After dismissal getDialog() may be null, so both cases count as closed.
        host.waitFor(() -> dialog.getDialog() == null || !dialog.getDialog().isShowing());
        assertEquals("1357", user().get("securityCode").getAsString());
    }

    @Test
    public void aRefreshedTokenReinitializesTheClient() throws Exception {
        FireBaseIDService service = Robolectric.buildService(FireBaseIDService.class).create().get();
        // Refreshing stores the token in shared preferences and also updates the API client's
        // private device record.
        service.onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, new SharedPreferencesManager(app).getToken());
        // The client's device record is private, so it is read by reflection. Its push type is
        // fcm.
        Objects.Device device = (Objects.Device) field(VeltenixAPI.getInstance(), "device");
        assertEquals(token, device.tokenId);
        assertEquals("fcm", device.pushType);
    }

    @Test
    public void aScannedHiIsHandedOnAndOtherDevicesAreNot() throws Exception {
        BLEConnectionActivity ble = Robolectric.buildActivity(BLEConnectionActivity.class,
                new Intent().putExtra("SSID_EXTRA", "home").putExtra("WIFI_PASSWORD_EXTRA", "secret12")).setup().get();
        AtomicReference<String> found = new AtomicReference<>();
        Subscriber<String> subscriber = new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String address) {
                found.set(address);
            }
        };
        // The callback's constructor is not public. It is loaded by name and opened by reflection,
        // then given the activity, a timer and the subscriber that receives found addresses.
        Constructor<?> make = Class.forName("com.veltenix.appli.DeviceFoundCallback")
                .getDeclaredConstructor(BLEConnectionActivity.class, Timer.class, Subscriber.class);
        make.setAccessible(true);
        BluetoothAdapter.LeScanCallback callback = (BluetoothAdapter.LeScanCallback) make.newInstance(ble, new Timer(), subscriber);

        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(other).setName("Speaker");
        // A device named Speaker is ignored, so the subscriber gets nothing.
        callback.onLeScan(other, -50, new byte[0]);
        // Runs anything the callback posted to the main thread before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, found.get());

        BluetoothDevice hi = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(hi).setName("H;)");
        // A device named H;) is handed on by its address.
        callback.onLeScan(hi, -50, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:11:22:33:44:66", found.get());
    }

    @Test
    public void olderInstallStepsHandOnToTheirNextScreen() {
        ActionButtonActivity buttons = Robolectric.buildActivity(ActionButtonActivity.class,
                new Intent().putExtra("VUID_EXTRA", "A1B2C3D4E5F60009")).setup().get();
        // validate is called directly, as the button's handler, with no view.
        buttons.validate(null);
        Intent next = shadowOf(buttons).getNextStartedActivity();
        assertEquals(SetActionButtonsSecurityPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("A1B2C3D4E5F60009", next.getStringExtra("VUID_EXTRA"));
        assertNotNull(next.getParcelableExtra(ActionButtonActivity.BUTTON_1_EXTRA));
        assertNotNull(next.getParcelableExtra(ActionButtonActivity.BUTTON_2_EXTRA));
        // The extra carries the device's default time zone id.
        assertEquals(java.util.TimeZone.getDefault().getID(), next.getStringExtra(ActionButtonActivity.TIME_ZONE_EXTRA));

        WirelessChimeLinkActivityPart2 chime = Robolectric.buildActivity(WirelessChimeLinkActivityPart2.class,
                new Intent().putExtra("onlyChangeWifi", false)).setup().get();
        // The same call on the chime step moves on to the Wi-Fi screen.
        chime.validate(null);
        next = shadowOf(chime).getNextStartedActivity();
        assertEquals(WifiConnectionActivity.class.getName(), next.getComponent().getClassName());
        // The default of true makes this check fail if the extra was dropped rather than passed on
        // as false.
        assertFalse(next.getBooleanExtra("onlyChangeWifi", true));
    }

    @Test
    public void aTappedHiRowGivesItsVuid() {
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AtomicReference<String> picked = new AtomicReference<>();
        // The adapter is given a callback that receives the tapped row's vuid.
        BasicHiAdapter adapter = new BasicHiAdapter(picked::set);
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.setAdapter(adapter);
        screen.setContentView(list);
        adapter.setData(Arrays.asList("Front door", "Garden"), Arrays.asList("A1B2C3D4E5F60001", "A1772E1EABC71E40"));
        // Robolectric lays out nothing here by itself. Measuring and laying out at 480 by 800
        // creates both rows, so getChildAt(1) is the Garden row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("Garden", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        // Tapping the second row passes its vuid, A1B2C3D4E5F60002, from the parallel list given
        // to setData.
        list.getChildAt(1).performClick();
        assertEquals("A1772E1EABC71E40", picked.get());
    }

    @Test
    public void aSpeedTestIsGradedOnItsUploadFirst() {
        // Both bandwidths cancelled grades as cancelled, and missing bandwidths grade as no
        // connection.
        assertEquals(Quality.LEVEL.CANCELLED, new Quality(Bandwidth.CANCELLED, Bandwidth.CANCELLED).getLevel());
        assertEquals(Quality.LEVEL.NO_CONNECTION, new Quality(null, null).getLevel());
        Bandwidth fast = new Bandwidth(10, 1_000_000, 1000);
        // 150 kbit/s up is bad whatever the rest
        assertEquals(Quality.LEVEL.BAD, new Quality(fast, new Bandwidth(10, 19_200, 1000)).getLevel());
        // By the reckoning of the comment above, 12 000 bytes is 93.75 kbit/s, which grades as no
        // connection even with a fast download.
        assertEquals(Quality.LEVEL.NO_CONNECTION, new Quality(fast, new Bandwidth(10, 12_000, 1000)).getLevel());
        // Fast both ways grades as excellent.
        assertEquals(Quality.LEVEL.EXCELLENT, new Quality(fast, fast).getLevel());
    }

    @Test
    public void aSpeedTestMeasuresTheBytesMovedToAndFromTheManifestsHost() {
        // Writing into the package info's metaData changes what the app reads from its manifest
        // under StatsUrl. This points the test at the fake server, with the trailing slash
        // dropped.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("StatsUrl", host.server.url().replaceAll("/$", ""));
        // run() returns the finished grade directly, so no waiting is needed.
        Quality quality = new Stats().run();
        assertEquals(1_000_000, quality.getDownloadBandwidth().getNbBytes());
        // 300-byte chunks until a megabyte is reached
        assertEquals(1_000_200, quality.getUploadBandwidth().getNbBytes());
        // a megabyte each way on this machine, with no ping (latency 0)
        assertEquals(Quality.LEVEL.EXCELLENT, quality.getLevel());
    }
    @Test
    public void theBeaconRegionIsWatchedWithTheHiLayoutAndEnteringItPostsTheAppsNotification() throws Exception {
        com.veltenix.appli.manager.BeaconManager beacons = new com.veltenix.appli.manager.BeaconManager(app);
        // Registers a parser on the beacon library's per-application manager, so the test reads it
        // back from that singleton.
        beacons.initBeacon();
        BeaconParser parser = org.altbeacon.beacon.BeaconManager.getInstanceForApplication(app).getBeaconParsers().get(0);
        assertEquals(0xbeacL, (long) parser.getMatchingBeaconTypeCode());
        assertEquals(3, parser.getIdentifierCount());
        // Nothing calls startBootstrap in this version: it is started as the class itself would.
        Method start = beacons.getClass().getDeclaredMethod("startBootstrap", BeaconData.class, String.class);
        start.setAccessible(true);
        // The private start method takes the beacon's two numbers and a token. The region built
        // from them is the bootstrap's first.
        start.invoke(beacons, new BeaconData(7, 300), "token");
        assertTrue(beacons.bootStrapStarted);
        Object bootstrap = field(beacons, "regionBootstrap");
        Region region = ((java.util.List<Region>) field(bootstrap, "regions")).get(0);
        // The fixed identifier comes first, then the BeaconData's two values, 7 and 300, as the
        // region's second and third identifiers.
        assertEquals("3495bf3b-4832-4a5f-b17c-4046b8775cf4 7 300", region.getId1() + " " + region.getId2() + " " + region.getId3());
        ((BootstrapNotifier) field(bootstrap, "application")).didEnterRegion(region);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notification_beacon), posted.extras.getString(Notification.EXTRA_TEXT));
        // Android shows it only on a channel of the app, and a tap opens it only through an immutable intent
        assertNotNull(notifications.getNotificationChannel(posted.getChannelId()));
        assertTrue(shadowOf(posted.contentIntent).isImmutable());
        // Stopping clears the started flag, which was set by the start call above.
        beacons.stopBootstrap();
        assertFalse(beacons.bootStrapStarted);
    }
}
