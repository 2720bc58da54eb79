/*
 * Launches every activity that the app's manifest declares and checks that each one puts a view
 * into its content frame. First the test grants the requested permissions, logs in and waits until
 * the user's two Hi devices are loaded. Then it starts each screen with the intent extras that
 * extrasOf gives for its simple class name. Failures are gathered instead of thrown, so one run
 * reports every broken screen together. TabHostShadow is registered through @Config, and setUp and
 * tearDown give each test its own TestHost.
 */
package com.veltenix.appli.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.cybenex.veltenix_phone.Models.Objects;
import com.cybenex.veltenix_phone.VeltenixAPI;
import com.google.android.gms.maps.model.LatLng;
import com.veltenix.appli.AddressActivity;
import com.veltenix.appli.R;
import com.veltenix.appli.TestHost;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.model.SubscriptionAddressParcelableWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Every activity of the manifest opens, with the extras its callers give, and shows its layout. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.scalified", shadows = AllScreensTest.TabHostShadow.class)
public class AllScreensTest {
    /**
     * The VUID extra that the call and video screens receive.
     */
    private static final String HI = "A1B2C3D4E5F60001";
    /**
     * Built fresh in setUp and closed in tearDown; it performs the login and the polling waits.
     */
    private TestHost host;


    /** Robolectric's TabHost looks its tabs up in the activity only; a tab host in a fragment has its own. */
    @Implements(TabHost.class)
    public static class TabHostShadow extends ShadowTabHost {
        /**
         * The TabHost being shadowed, which lets the override search that host's own views instead
         * of the activity's.
         */
        @RealObject TabHost real;

        @Implementation
        @Override
        protected TabWidget getTabWidget() {
            // findViewById searches only below this tab host, so a tab host inside a fragment
            // finds its own tabs and not a widget elsewhere in the activity.
            return real.findViewById(android.R.id.tabs);
        }
    }

    @Before
    public void setUp() {
        host = new TestHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The extras that the callers of each screen put (none where nothing or no caller puts any). */
    private Bundle extrasOf(String screen) {
        // A new Bundle on each call keeps one screen's extras from reaching the next screen.
        Bundle b = new Bundle();
        Objects.SubscriptionAddress address = new Objects.SubscriptionAddress();
        // Built on every call even where no case uses it: an empty address with fixed coordinates,
        // put under INSTALLATION_ADDRESS_KEY by two of the cases.
        SubscriptionAddressParcelableWrapper where = new SubscriptionAddressParcelableWrapper(address, new LatLng(48.85, 2.35));
        // The key is the simple class name, so two activities in different packages with the same
        // simple name would get the same extras.
        switch (screen) {
            case "AddressActivity": b.putBoolean("FROM_PARAMETERS", true); break;
            case "WifiConnectionActivity": b.putParcelable(AddressActivity.INSTALLATION_ADDRESS_KEY, where); break;
            case "BLEConnectionActivity":
                b.putParcelable(AddressActivity.INSTALLATION_ADDRESS_KEY, where);
                b.putBoolean("isMobileDataPairing", false);
                b.putString("SSID_EXTRA", "home");
                b.putString("WIFI_PASSWORD_EXTRA", "secret12");
                break;
            case "SetActionButtonsSecurityPasswordActivity": b.putString("VUID_EXTRA", "A10F552B4BD51165"); break;
            case "CallActivity":
                b.putString("ROOM_NAME", "room1");
                b.putString("VUID", HI);
                b.putBoolean("RECORDING", true);
                break;
            case "VideoActivity":
                b.putString("IMAGE_NAME_EXTRA", "ev0000000000000000000001");
                b.putString("VUID", HI);
                break;
            case "DryContactsSecurityActivity": b.putString("EXTRA_DRY_CONTACT_ID", "dc0000000000000000000011"); break;
            // The URL comes from the app's own string resource rather than a literal.
            case "GenericWebViewActivity": b.putString("URL_PARAM", RuntimeEnvironment.getApplication().getString(R.string.hi_help_url)); break;
            case "HistoryActivity": b.putInt("EXTRA_POSITION", 0); break;
            case "UpgradeActivity":
                b.putInt("EXTRA_ACTION_BAR_TITLE", R.string.upgrade_title);
                b.putString("EXTRA_URL_TO_LOAD", "http://vendor.example/");
                break;
            case "VirtualKeyActivity":
                b.putBoolean("isEdit", true);
                b.putInt("keyID", 0);
                break;
            // Any other screen gets the empty bundle, and putExtras then adds nothing to its
            // intent.
            default:
        }
        return b;
    }

    @Test
    public void everyScreenShowsItsLayout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests, so permission checks made while a screen
        // starts up succeed.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        host.logIn("user@example.com", "password1");
        MainApplication.getApplication().getObjectsManager().checkVisiophones();
        // Polls until there are exactly two devices and each has both a subscription and at least
        // one history page, so that no screen starts against half-loaded data.
        host.waitFor(() -> MainApplication.getApplication().getObjectsManager().getVisiophonesObjects().size() == 2
                && MainApplication.getApplication().getObjectsManager().getVisiophonesObjects().stream().allMatch(hi ->
                hi.getSubscription() != null && hi.getHistoryListObject().getPages() > 0));

        // GET_ACTIVITIES fills activities with one entry per activity the manifest declares.
        ActivityInfo[] screens = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Protects against an empty or missing list, which would leave the loop with nothing to
        // check and let the test pass.
        assertTrue(screens.length > 30);
        List<String> failed = new ArrayList<>();
        for (ActivityInfo screen : screens) {
            // Keeps the text after the last dot, for example "VideoActivity" from its full name; a
            // name with no dot gives lastIndexOf -1, so the whole name is kept.
            String name = screen.name.substring(screen.name.lastIndexOf('.') + 1);
            Intent intent = new Intent().setClassName(app, screen.name).putExtras(extrasOf(name));
            try {
                // asSubclass throws if the class is not an Activity, and setup() runs create,
                // start, resume and visible; a failure at any of these steps lands in the catch
                // below.
                ActivityController<? extends Activity> screenController = Robolectric.buildActivity(
                        Class.forName(screen.name).asSubclass(Activity.class), intent).setup();
                ViewGroup content = screenController.get().findViewById(android.R.id.content);
                if (content == null || content.getChildCount() == 0) failed.add(name + ": no layout");
                // Ending each screen before the next one starts stops listeners and callbacks from
                // piling up across the more than thirty screens.
                screenController.pause().stop().destroy();
            } catch (Throwable t) {
                // Throwable rather than Exception, so errors such as a class that fails to load
                // also count against that one screen and the loop goes on.
                t.printStackTrace();
                failed.add(name + ": " + t);
            }
        }
        // Comparing against the empty string puts every failure in the assertion message, one
        // screen per line.
        assertEquals("", String.join("\n", failed));
    }
}
