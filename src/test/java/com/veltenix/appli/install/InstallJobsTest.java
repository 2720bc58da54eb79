/*
 * Exercises installing a Hi under Robolectric: the address step, the network step, Bluetooth
 * pairing with a HiDevice and registration on the TestHost server, plus the plan change and Wi-Fi
 * change screens. setUp turns Bluetooth LE on, grants scan and connect permissions and binds
 * BLEService to a real instance, so pairing runs through the app's own service. The AddressBook
 * shadow answers geocoding. nearby() makes a HiDevice both scannable and connectable. Each test
 * starts an activity with the intent the previous step produced and checks the next started
 * intent, the latest dialog or toast, and what the HiDevice or server recorded.
 */
package com.veltenix.appli.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cybenex.veltenix_phone.Models.Objects;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.veltenix.appli.AddressActivity;
import com.veltenix.appli.BLEConnectionActivity;
import com.veltenix.appli.HiActivity;
import com.veltenix.appli.InstallVisiophoneActivity;
import com.veltenix.appli.R;
import com.veltenix.appli.SetActionButtonsSecurityPasswordActivity;
import com.veltenix.appli.SubscriptionChangedActivity;
import com.veltenix.appli.TestHost;
import com.veltenix.appli.WifiConnectionActivity;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.ble.BLEService;
import com.veltenix.appli.manager.SharedPreferencesManager;
import com.veltenix.appli.model.UserObject;
import com.veltenix.appli.model.SubscriptionAddressParcelableWrapper;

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
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import stubs.hi.HiDevice;

/** Installing a Hi: address, network, Bluetooth pairing with the Hi stand-in, registration. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InstallJobsTest.AddressBook.class)
public class InstallJobsTest {
    /**
     * Registration can claim SPARE; FIRST already has members, so registering it is refused, and
     * logInWithHi's user owns it.
     */
    private static final String SPARE = "A1B2C3D4E5F60003";
    private static final String FIRST = "A1B2C3D4E5F60001";
    private TestHost host;
    private MainApplication app;
    private BluetoothAdapter adapter;
    /**
     * Work posted here runs only when the test idles or waits on the main looper.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    /** The geocoder's world: one known street. */
    @Implements(Geocoder.class)
    public static class AddressBook {
        /**
         * Its fields become the expected subscription address: street number and street join into
         * street_1.
         */
        static Address street() {
            Address a = new Address(Locale.FRANCE);
            a.setSubThoroughfare("12");
            a.setThoroughfare("Rue de la Paix");
            a.setLocality("Paris");
            a.setPostalCode("75002");
            a.setCountryName("France");
            a.setAddressLine(0, "12 Rue de la Paix, 75002 Paris");
            a.setLatitude(48.8686);
            a.setLongitude(2.3314);
            return a;
        }

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder so the app takes the geocoding path.
            return true;
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            // Any name whose lowercase form contains "paix" matches; "12 rue de la Paix" does, and
            // everything else gets an empty list.
            listener.onGeocode(name.toLowerCase().contains("paix") ? Collections.singletonList(street()) : Collections.emptyList());
        }
    }

    @Before
    public void setUp() {
        host = new TestHost();
        app = MainApplication.getApplication();
        // Declares LE support, grants the permissions and enables the adapter, so a pairing
        // activity starts scanning without asking.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // Binding BLEService gives the activity the service's own binder, as Android would.
        BLEService service = Robolectric.setupService(BLEService.class);
        // Makes bindService to BLEService return that instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Puts the Hi stand-in within the phone's Bluetooth reach: it advertises to running LE scans
     * every 100 ms and takes GATT connections, connecting 100 ms after the app asks.
     */
    private HiDevice nearby(HiDevice hi) {
        // The same address yields the device the app's scan reports, so its interceptor applies to
        // the app's connection.
        BluetoothDevice device = adapter.getRemoteDevice(hi.address);
        shadowOf(device).setName(HiDevice.NAME);
        // Runs when the app connects. It exposes the HiDevice's service and notifications and
        // replaces the app's callback with the one hi.link builds from it. It then reports the
        // connection 100 ms later.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt g = shadowOf(gatt);
            g.addDiscoverableService(hi.service());
            g.allowCharacteristicNotification(hi.notifications());
            g.setGattCallback(hi.link(gatt, g.getGattCallback()));
            main.postDelayed(() -> g.notifyConnection(hi.address), 100);
        });
        // Reposts itself every 100 ms for the rest of the test, so scans started later still see
        // the device.
        main.post(new Runnable() {
            @Override
            public void run() {
                BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                // The scanner is null while Bluetooth is off; the loop then only reschedules.
                if (scanner != null) {
                    for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
                        // Each registered scan callback gets the device with an RSSI of -60.
                        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                                new ScanResult(device, null, -60, SystemClock.elapsedRealtimeNanos()));
                    }
                }
                main.postDelayed(this, 100);
            }
        });
        return hi;
    }


    private void logInWithHi() {
        host.logIn("user@example.com", "password1");
        app.getObjectsManager().checkVisiophones();
        // Waits until a current Hi is chosen and has its subscription.
        host.waitFor(() -> app.getObjectsManager().getCurrentVisophone() != null
                && app.getObjectsManager().getCurrentVisophone().getSubscription() != null);
    }

    private Intent next(Activity activity) {
        AtomicReference<Intent> next = new AtomicReference<>();
        // getNextStartedActivity consumes the intent, so updateAndGet keeps the first non-null
        // result instead of losing it to a later poll.
        host.waitFor(() -> next.updateAndGet(i -> i != null ? i : shadowOf(activity).getNextStartedActivity()) != null);
        return next.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Dialog dialog() {
        // Null until some dialog has been shown.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the dialog's positive button; the dialog answers on the main looper. */
    private void press(Dialog dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog answers on the main looper, so this waits until it has been dismissed.
        host.waitFor(() -> !dialog.isShowing());
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private Intent wifiIntent(String ssid, String password) {
        // Extras for a Wi-Fi pairing rather than a mobile data one.
        return new Intent(app, BLEConnectionActivity.class).putExtra("SSID_EXTRA", ssid)
                .putExtra("WIFI_PASSWORD_EXTRA", password).putExtra("isMobileDataPairing", false);
    }

    /** Starts the Bluetooth step and taps its scan button. */
    private BLEConnectionActivity scan(Intent intent) {
        return scanning(intent).get();
    }

    private ActivityController<BLEConnectionActivity> scanning(Intent intent) {
        ActivityController<BLEConnectionActivity> controller = Robolectric.buildActivity(BLEConnectionActivity.class, intent).setup();
        // Fails if the activity opens in any state other than ready to scan.
        assertEquals(app.getString(R.string.ble_connexion_scan), text(controller.get(), R.id.button));
        controller.get().findViewById(R.id.button).performClick();
        return controller;
    }

    @Test
    public void addressStepRefusesEmptyFieldsThenHandsTheAddressToTheNetworkStep() {
        AddressActivity activity = Robolectric.buildActivity(AddressActivity.class, new Intent()).setup().get();
        activity.findViewById(R.id.btNextAddress).performClick();
        // Empty fields set an error on the first name, show the no-address toast and start
        // nothing.
        assertNotNull(((EditText) activity.findViewById(R.id.etFirstName)).getError());
        assertEquals(app.getString(R.string.hi_has_no_address), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.etFirstName)).setText("Ada");
        ((EditText) activity.findViewById(R.id.etLastName)).setText("Lovelace");
        // The autocomplete fragment's view is itself the search EditText; the search action
        // triggers AddressBook's lookup.
        EditText search = (EditText) activity.getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment).getView();
        search.setText("12 rue de la Paix");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The geocode result lands through the main looper, so this polls until the address line
        // shows.
        host.waitFor(() -> text(activity, R.id.tvAddress).equals("12 Rue de la Paix, 75002 Paris"));
        activity.findViewById(R.id.btNextAddress).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WifiConnectionActivity.class.getName(), next.getComponent().getClassName());
        SubscriptionAddressParcelableWrapper wrapper = next.getParcelableExtra(AddressActivity.INSTALLATION_ADDRESS_KEY);
        Objects.SubscriptionAddress address = wrapper.getAddress();
        assertEquals("Ada", address.firstname);
        assertEquals("Lovelace", address.lastname);
        assertEquals("12 Rue de la Paix", address.street_1);
        assertEquals("75002", address.zipcode);
        assertEquals("Paris", address.city);
        assertEquals("France", address.country);
        // The coordinates are carried through with the address.
        assertEquals(48.8686, wrapper.getLatLng().latitude, 1e-6);
    }

    @Test
    public void networkStepHandsTheWifiOrTheSimPinToPairing() {
        Objects.SubscriptionAddress address = new Objects.SubscriptionAddress();
        address.city = "Paris";
        Intent intent = new Intent(app, WifiConnectionActivity.class).putExtra(AddressActivity.INSTALLATION_ADDRESS_KEY,
                new SubscriptionAddressParcelableWrapper(address, new LatLng(48.8, 2.3)));
        WifiConnectionActivity wifi = Robolectric.buildActivity(WifiConnectionActivity.class, intent).setup().get();
        ((EditText) wifi.findViewById(R.id.etSsid)).setText("");
        // An empty SSID starts nothing.
        wifi.findViewById(R.id.btWifiNext).performClick();
        assertNull(shadowOf(wifi).getNextStartedActivity());

        ((EditText) wifi.findViewById(R.id.etSsid)).setText("Home");
        ((EditText) wifi.findViewById(R.id.etWifiPassword)).setText("secret");
        wifi.findViewById(R.id.btWifiNext).performClick();
        Intent ble = shadowOf(wifi).getNextStartedActivity();
        assertEquals(BLEConnectionActivity.class.getName(), ble.getComponent().getClassName());
        assertEquals("Home", ble.getStringExtra("SSID_EXTRA"));
        assertEquals("secret", ble.getStringExtra("WIFI_PASSWORD_EXTRA"));
        assertFalse(ble.getBooleanExtra("isMobileDataPairing", true));
        assertEquals("Paris", ((SubscriptionAddressParcelableWrapper) ble.getParcelableExtra(AddressActivity.INSTALLATION_ADDRESS_KEY)).getAddress().city);
        // The network step stays open under pairing, so pairing can return to it.
        assertFalse(wifi.isFinishing());

        ((CheckBox) wifi.findViewById(R.id.cbMobileData)).setChecked(true);
        // Mobile data hides the Wi-Fi fields. The PIN is then sent in place of an SSID, which is
        // absent from the intent.
        assertEquals(View.GONE, wifi.findViewById(R.id.llWifi).getVisibility());
        ((EditText) wifi.findViewById(R.id.etPin)).setText("0000");
        wifi.findViewById(R.id.btWifiNext).performClick();
        ble = shadowOf(wifi).getNextStartedActivity();
        assertTrue(ble.getBooleanExtra("isMobileDataPairing", false));
        assertEquals("0000", ble.getStringExtra("PIN_EXTRA"));
        assertNull(ble.getStringExtra("SSID_EXTRA"));
    }

    @Test
    public void pairingOverWifiSendsTheNetworkAndGoesOnWithTheHisVuid() {
        // A HiDevice that accepts "Home network" with "secret".
        HiDevice hi = nearby(new HiDevice(SPARE, "00:11:22:33:44:55").wifi("Home network", "secret"));
        BLEConnectionActivity ble = scan(wifiIntent("Home network", "secret"));

        // Waits until pairing completes and the registration step starts.
        Intent next = next(ble);
        assertEquals(SetActionButtonsSecurityPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SPARE, next.getStringExtra(BLEConnectionActivity.VUID_EXTRA));
        assertEquals("Home network", next.getStringExtra("SSID_EXTRA"));
        // Exactly one message in the "SSID:...;PASSWORD:...;" form, and the HiDevice adopted that
        // network.
        assertEquals(Collections.singletonList("SSID:Home network;PASSWORD:secret;"), hi.received);
        assertEquals("Home network", hi.network);
        assertEquals(SPARE, text(ble, R.id.vuid));
    }

    @Test
    public void pairingShowsTheHisErrorAsksForBluetoothAndStopsWithoutPermissions() {
        nearby(new HiDevice(SPARE, "00:11:22:33:44:55").wifi("Home", "secret"));
        // "wrong" differs from the HiDevice's "secret", so it reports an error that the app shows
        // as ble_error_wrong_password.
        BLEConnectionActivity ble = scan(wifiIntent("Home", "wrong"));
        host.waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals(app.getString(R.string.ble_error_wrong_password), message(dialog()));
        assertNull(shadowOf(ble).getNextStartedActivity());
        press(dialog());
        // Back to the network step, to try again.
        assertTrue(ble.isFinishing());

        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBleScanAlwaysAvailable(false); // no scanning at all with Bluetooth off
        BLEConnectionActivity off = Robolectric.buildActivity(BLEConnectionActivity.class, wifiIntent("Home", "secret")).setup().get();
        // With Bluetooth off, the activity asks to enable it as soon as it is created.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(off).getNextStartedActivityForResult().intent.getAction());
        // Refused: the scan button asks again.
        off.findViewById(R.id.button).performClick();
        // Runs the click's posted work before the new request is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(off).getNextStartedActivityForResult().intent.getAction());

        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BLEConnectionActivity denied = Robolectric.buildActivity(BLEConnectionActivity.class, wifiIntent("Home", "secret")).setup().get();
        // The permission request the activity made on creation, answered here as denied for both.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        host.waitFor(() -> app.getString(R.string.permissions_denied).equals(message(dialog())));
        press(dialog());
        // Confirming the denial dialog closes the pairing step.
        assertTrue(denied.isFinishing());
    }

    @Test
    public void aPairingCutByLeavingTheScreenIsSentAgainByTheNextScan() throws Exception {
        HiDevice hi = nearby(new HiDevice(SPARE, "00:11:22:33:44:55").wifi("Home network", "secret"));
        ActivityController<BLEConnectionActivity> c = scanning(wifiIntent("Home network", "secret"));
        // Reads the private pairInProgress flag and waits until pairing has begun.
        Field pairing = BLEConnectionActivity.class.getDeclaredField("pairInProgress");
        pairing.setAccessible(true);
        host.waitFor(() -> {
            try {
                return pairing.getBoolean(c.get());
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Left before the pairing message goes out, and back once its time has passed.
        c.pause();
        // 1100 ms pass while paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        c.resume();
        // Nothing reached the HiDevice while the screen was paused.
        assertTrue(hi.received.isEmpty());
        c.get().findViewById(R.id.button).performClick();
        // The fresh scan completes pairing, sending the network exactly once.
        assertEquals(SetActionButtonsSecurityPasswordActivity.class.getName(), next(c.get()).getComponent().getClassName());
        assertEquals(Collections.singletonList("SSID:Home network;PASSWORD:secret;"), hi.received);
    }

    @Test
    public void mobileDataPairingEndsOnAnUnpaidPlanAndGoesOnWithA4gPlan() {
        host.logIn("other@example.com", "password2");
        // A HiDevice on mobile data with PIN "0000".
        HiDevice hi = nearby(new HiDevice(SPARE, "00:11:22:33:44:55").sim("0000"));
        Intent intent = new Intent(app, BLEConnectionActivity.class).putExtra("isMobileDataPairing", true).putExtra("PIN_EXTRA", "0000");
        ActivityController<BLEConnectionActivity> first = scanning(intent);
        BLEConnectionActivity ble = first.get();
        assertEquals(app.getString(R.string.ble_connexion_explanation_4g), text(ble, R.id.status));
        host.waitFor(() -> dialog() != null && dialog().isShowing());
        // Pairing succeeds, sending "PIN:0000;", but the warning then stops the install because
        // the Hi's plan has no 4G.
        assertEquals(app.getString(R.string.warn_buy_4g_after_install), message(dialog()));
        assertEquals(Collections.singletonList("PIN:0000;"), hi.received);
        press(dialog());
        assertTrue(ble.isFinishing());
        assertNull(shadowOf(ble).getNextStartedActivity());
        // Ends the first attempt before the second scan.
        first.pause().stop().destroy();

        // With a gold_4g plan, the same pairing goes on to registration.
        host.server.setPlan(SPARE, "gold_4g");
        Intent next = next(scan(intent));
        assertEquals(SetActionButtonsSecurityPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SPARE, next.getStringExtra(BLEConnectionActivity.VUID_EXTRA));
    }

    @Test
    public void changingOnlyTheWifiShowsTheQrCodeOfTheHiAndSendsTheNewNetwork() throws Exception {
        logInWithHi();
        HiDevice hi = nearby(new HiDevice(FIRST, "00:11:22:33:44:66").wifi("New box", "pass1234"));
        // onlyChangeWifi leads the network step into the Wi-Fi change branch.
        Intent intent = new Intent(app, WifiConnectionActivity.class).putExtra("onlyChangeWifi", true);
        WifiConnectionActivity wifi = Robolectric.buildActivity(WifiConnectionActivity.class, intent).setup().get();
        ((EditText) wifi.findViewById(R.id.etSsid)).setText("New box");
        ((EditText) wifi.findViewById(R.id.etWifiPassword)).setText("pass1234");
        wifi.findViewById(R.id.btWifiNext).performClick();
        // In this mode the network step finishes itself, unlike in a first install.
        assertTrue(wifi.isFinishing());
        Intent bleIntent = shadowOf(wifi).getNextStartedActivity();
        assertTrue(bleIntent.getBooleanExtra("onlyChangeWifi", false));

        BLEConnectionActivity ble = Robolectric.buildActivity(BLEConnectionActivity.class, bleIntent).setup().get();
        // The QR title names the current Hi, "Front door".
        assertEquals(app.getString(R.string.qr_code_for, "Front door"), text(ble, R.id.tvHiName));
        ((CheckBox) ble.findViewById(R.id.cbBackButtonNotAccessible)).setChecked(true);
        // Checking the box shows the QR code.
        assertEquals(View.VISIBLE, ble.findViewById(R.id.llQrCode).getVisibility());
        Bitmap qr = ((BitmapDrawable) ((ImageView) ble.findViewById(R.id.ivQrCode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Decodes the displayed bitmap with ZXing; it must encode FIRST's vuid.
        assertEquals(FIRST, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        // Scanning sends the new network, after which the activity finishes and starts nothing.
        ble.findViewById(R.id.button).performClick();
        host.waitFor(ble::isFinishing);
        assertEquals("New box", hi.network);
        assertNull(shadowOf(ble).getNextStartedActivity());
    }

    @Test
    public void registrationCreatesTheHiSendsTheAddressInvitesAndOpensTheNewHi() {
        host.logIn("other@example.com", "password2");
        Objects.SubscriptionAddress address = new Objects.SubscriptionAddress();
        address.firstname = "Ada";
        address.lastname = "Lovelace";
        address.street_1 = "12 Rue de la Paix";
        address.city = "Paris";
        // Starts registration directly with a vuid, with no Bluetooth step.
        Intent intent = new Intent(app, SetActionButtonsSecurityPasswordActivity.class).putExtra("VUID_EXTRA", SPARE)
                .putExtra(AddressActivity.INSTALLATION_ADDRESS_KEY, new SubscriptionAddressParcelableWrapper(address, new LatLng(48.8, 2.3)));
        SetActionButtonsSecurityPasswordActivity register = Robolectric.buildActivity(SetActionButtonsSecurityPasswordActivity.class, intent).setup().get();

        Intent next = next(register);
        assertEquals(InstallVisiophoneActivity.class.getName(), next.getComponent().getClassName());
        // Registration opens the tutorial flagged as registering.
        assertTrue(next.getBooleanExtra("isRegistering", false));
        String userId = new SharedPreferencesManager(app).getCurrentUser().getUserID();
        // Polls the server's subscriptions until the address sent during registration is there.
        host.waitFor(() -> {
            JsonObject sub = host.server.state().getAsJsonObject("subscriptions");
            return sub.toString().contains("Lovelace");
        });
        // The first member of SPARE is the logged-in user, as admin, and a time zone was stored.
        JsonObject member = host.hi(SPARE).getAsJsonArray("members").get(0).getAsJsonObject();
        assertEquals(userId, member.get("userId").getAsString());
        assertTrue(member.get("isAdmin").getAsBoolean());
        assertNotNull(host.hi(SPARE).get("timeZone"));

        InstallVisiophoneActivity tutorial = Robolectric.buildActivity(InstallVisiophoneActivity.class, next).setup().get();
        // Six calls to next step the tutorial to its end, which asks whether to invite someone.
        for (int page = 1; page <= 6; page++) tutorial.next(null);
        assertEquals(app.getString(R.string.invite_another_person_to_hi), message(dialog()));
        press(dialog());
        AlertDialog invite = (AlertDialog) dialog();
        findEditText(invite.getWindow().getDecorView()).setText("not an address");
        press(invite);
        // An invalid email shows a toast naming the input, and another invite dialog is shown.
        assertEquals("not an address is not a valid email address.", ShadowToast.getTextOfLatestToast());
        invite = (AlertDialog) dialog();
        findEditText(invite.getWindow().getDecorView()).setText("friend@example.com");
        press(invite);
        // A valid invite opens the home, stores the invitation and makes SPARE the current Hi.
        Intent home = next(tutorial);
        assertEquals(HiActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(host.hi(SPARE).getAsJsonArray("invitations").toString().contains("friend@example.com"));
        assertEquals(SPARE, app.getObjectsManager().getCurrentVisophone().getVuid());

        // A Hi that already has its members is refused, with the reason on screen.
        intent.putExtra("VUID_EXTRA", FIRST);
        SetActionButtonsSecurityPasswordActivity refused = Robolectric.buildActivity(SetActionButtonsSecurityPasswordActivity.class, intent).setup().get();
        // Registering FIRST fails, and the error is shown in tv_message with no next activity.
        host.waitFor(() -> text(refused, R.id.tv_message).equals(app.getString(R.string.error_message_user_already_exists)));
        assertNull(shadowOf(refused).getNextStartedActivity());
    }

    private static EditText findEditText(View view) {
        // A depth-first search of the view tree that returns the first EditText found, or null.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void subscriptionChangedShowsThePlanThenGoesHomeOrToTheNetworkChange() {
        logInWithHi();
        SharedPreferencesManager preferences = new SharedPreferencesManager(app);
        UserObject user = preferences.getCurrentUser();
        user.setHasChangedPlan(true);
        // Saves the flag so that the next screen is shown as after a plan change.
        preferences.saveUserSharedPreferences(user);
        SubscriptionChangedActivity basic = Robolectric.buildActivity(SubscriptionChangedActivity.class).setup().get();
        // On a plan without 4G, the change button is hidden and the other button reads next.
        assertEquals(View.GONE, basic.findViewById(R.id.btSubscriptionChange).getVisibility());
        assertEquals(app.getString(R.string.next_button), text(basic, R.id.btSubscriptionIgnore));
        basic.findViewById(R.id.btSubscriptionIgnore).performClick();
        assertEquals(HiActivity.class.getName(), shadowOf(basic).getNextStartedActivity().getComponent().getClassName());
        // Going home clears the changed-plan flag.
        assertFalse(preferences.getCurrentUser().isHasChangedPlan());

        host.server.setPlan(FIRST, "gold_4g");
        // Clears the subscription so that the wait below passes only after a reload brings in
        // gold_4g.
        app.getObjectsManager().getCurrentVisophone().setSubscription(null);
        app.getObjectsManager().checkVisiophones();
        host.waitFor(() -> app.getObjectsManager().getCurrentVisophone().getSubscription() != null
                && "gold_4g".equals(app.getObjectsManager().getCurrentVisophone().getSubscription().plan_id));
        SubscriptionChangedActivity gold = Robolectric.buildActivity(SubscriptionChangedActivity.class).setup().get();
        assertEquals(View.VISIBLE, gold.findViewById(R.id.btSubscriptionChange).getVisibility());
        gold.findViewById(R.id.btSubscriptionChange).performClick();
        Intent wifiIntent = shadowOf(gold).getNextStartedActivity();
        assertEquals(WifiConnectionActivity.class.getName(), wifiIntent.getComponent().getClassName());
        assertTrue(wifiIntent.getBooleanExtra("onlyChangeWifi", false));
        WifiConnectionActivity wifi = Robolectric.buildActivity(WifiConnectionActivity.class, wifiIntent).setup().get();
        // The Wi-Fi change step opens with mobile data already checked for the 4G plan.
        assertTrue(((CheckBox) wifi.findViewById(R.id.cbMobileData)).isChecked());
    }
}
