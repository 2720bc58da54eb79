package com.veltenix.appli.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.veltenix.appli.AddressActivity;
import com.veltenix.appli.HiActivity;
import com.veltenix.appli.LogInActivity;
import com.veltenix.appli.NoHiActivity;
import com.veltenix.appli.R;
import com.veltenix.appli.SplashScreenActivity;
import com.veltenix.appli.SubscriptionChangedActivity;
import com.veltenix.appli.TestHost;
import com.veltenix.appli.WelcomeActivity;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.model.VeltenixEvent.VeltenixEventType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/** Start-up from the launcher: permissions, the deep link, the version gate and the route. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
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

    /** Launches the splash as the launcher (or a link) does and answers its permission request. */
    private ActivityController<SplashScreenActivity> launch(Uri link, String... refused) {
        // A null link gives a plain launcher start; a Uri makes the splash see a deep link in its
        // intent data.
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(app, SplashScreenActivity.class).setData(link);
        // setup() runs create, start and resume, during which the splash makes its permission
        // request.
        ActivityController<SplashScreenActivity> c = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(c.get()).getLastRequestedPermission();
        if (asked == null) return c; // granted at an earlier start
        // containsAll requires these four to be asked for; other permissions may be asked for too.
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO)));
        // Results follow the order of requestedPermissions, as onRequestPermissionsResult expects:
        // for example, refusing RECORD_AUDIO marks only its index as DENIED.
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            boolean no = Arrays.asList(refused).contains(asked.requestedPermissions[i]);
            results[i] = no ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
            // Granted permissions are also granted on the shadow application, so a later check of
            // the permission agrees with the result passed here.
            if (!no) shadowOf(app).grantPermissions(asked.requestedPermissions[i]);
        }
        // Dropping the system's permission screen before the results arrive keeps it from being
        // mistaken for the splash's next screen.
        skipPermissionRequests(c.get());
        // The results are delivered by hand, as no system screen answers under Robolectric.
        c.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        return c;
    }

    /** The system's permission screen is recorded as a started activity: it is not one of the app's. */
    static void skipPermissionRequests(Activity a) {
        // String.valueOf guards against intents without an action; the loop only drops permission
        // screens at the head of the queue and stops at the first other intent.
        while (shadowOf(a).peekNextStartedActivity() != null
                && String.valueOf(shadowOf(a).peekNextStartedActivity().getAction()).endsWith("REQUEST_PERMISSIONS")) {
            shadowOf(a).getNextStartedActivity();
        }
    }

    static Intent nextIntent(TestHost host, Activity a) {
        // Waits with the main looper running until the activity has started something, then
        // consumes that intent, so the next call sees the following one.
        host.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static Class<?> next(TestHost host, Activity a) {
        return classOf(nextIntent(host, a));
    }

    static Class<?> classOf(Intent intent) {
        try {
            // Only explicit intents work here; an intent without a component, such as a store
            // link, has a null getComponent and throws.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static AlertDialog dialog(TestHost host) {
        // Both checks are needed: the latest dialog may be another kind, or an AlertDialog already
        // dismissed.
        host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs whatever the button's listener posted, such as finishing the activity,
        // before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(Dialog d) {
        // android.R.id.message is the AlertDialog's own message TextView.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Whether a view of the activity's window shows this text (snackbars included). */
    static boolean shows(Activity a, String text) {
        // Searching from the decor view includes views attached above the content, such as a
        // snackbar.
        return TestHost.shows(a.getWindow().getDecorView(), text);
    }

    @Test
    public void loggedOutStartGrantsPermissionsCarriesOnWithoutLinkAndOpensWelcomeThenLogIn() {
        SplashScreenActivity splash = launch(null).get();
        // With no saved session, the splash sends a fresh install to Welcome and finishes.
        assertEquals(WelcomeActivity.class, next(host, splash));
        assertTrue(splash.isFinishing());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.welcome_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The log-in button is clicked from the last of the three pages.
        pager.setCurrentItem(2);
        welcome.findViewById(R.id.btWelcomeLogIn).performClick();
        assertEquals(LogInActivity.class, next(host, welcome));
    }

    @Test
    public void aRefusedPermissionShowsTheDialogAndCloses() {
        // Refusing just one of the asked permissions is enough to get the denied dialog.
        SplashScreenActivity splash = launch(null, Manifest.permission.RECORD_AUDIO).get();
        AlertDialog dialog = dialog(host);
        assertEquals(app.getString(R.string.permissions_denied), message(dialog));
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        // Null, because the permission screens were already skipped and nothing else was started.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void anOlderAppGetsTheForcedUpdateDialog() {
        // A version code of 0 makes this install the older app of the test's name, so the version
        // gate shows the forced-update dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(0);
        SplashScreenActivity splash = launch(null).get();
        AlertDialog dialog = dialog(host);
        assertEquals(app.getString(R.string.update_dialog_message), message(dialog));
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // The positive button opens the store page for the package and leaves the splash open.
        assertEquals(Uri.parse("market://details?id=com.veltenix.appli"), shadowOf(splash).getNextStartedActivity().getData());
        assertFalse(splash.isFinishing());

        // A new start meets the same gate, as the version code is still 0; the negative button
        // then closes the app without starting anything.
        splash = launch(null).get();
        click(dialog(host), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void loggedInWithAHiOpensHiAndARefusedSessionLogsOut() {
        host.logIn("user@example.com", "password1");
        SplashScreenActivity splash = launch(null).get();
        assertEquals(HiActivity.class, next(host, splash));
        assertEquals("A1B2C3D4E5F60001", app.getObjectsManager().getCurrentVisophone().getVuid());

        // The session ends on the server: the version call is refused and the app logs out.
        String token = PreferenceManager.getDefaultSharedPreferences(app).getString("sessionToken", null);
        try {
            HttpURLConnection logout = (HttpURLConnection) new URL(host.server.url() + "user/logout").openConnection();
            logout.setRequestProperty("x-access-token", token);
            assertEquals(200, logout.getResponseCode());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        splash = launch(null).get();
        assertEquals(WelcomeActivity.class, next(host, splash));
        assertFalse(app.veltenixAPI.isLoggedIn());
        // Log-out leaves an empty user id on the current user rather than removing it.
        assertEquals("", TestHost.users().getCurrentUser().getUserID());
    }

    @Test
    public void withoutInternetTheSplashRetriesEachTimeTheNetworkComesBack() {
        host.logIn("user@example.com", "password1");
        SplashScreenActivity splash = launch(null).get();
        assertEquals(HiActivity.class, next(host, splash));
        // The server can no longer be reached: each load of the Hi finds no internet.
        host.server.stop();
        app.getObjectsManager().checkVisiophones();
        host.waitFor(() -> host.events.contains(VeltenixEventType.HAS_NO_INTERNET));
        // Two rounds show that a retry happens each time the network comes back, not just the
        // first time. The event list is cleared so each round needs a new HAS_NO_INTERNET.
        for (int back = 1; back <= 2; back++) {
            host.events.clear();
            // Every network callback the app registered is told a network is available; null
            // stands in for the Network argument.
            for (ConnectivityManager.NetworkCallback network : shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks())
                network.onAvailable(null);
            host.waitFor(() -> host.events.contains(VeltenixEventType.HAS_NO_INTERNET));
        }
    }

    @Test
    public void loggedInWithoutHiOpensNoHiWhereInvitationsLeadToHiAndNewHiToInstall() {
        // This seeded account has no Hi, so start-up ends on NoHiActivity.
        host.logIn("other@example.com", "password2");
        ActivityController<SplashScreenActivity> c = launch(null);
        Intent noHi = nextIntent(host, c.get());
        assertEquals(NoHiActivity.class, classOf(noHi));
        // The splash is paused and stopped as it would be once the next screen covers it.
        c.pause().stop();

        NoHiActivity screen = Robolectric.buildActivity(NoHiActivity.class, noHi).setup().get();
        screen.findViewById(R.id.ll_new_hi).performClick();
        // The tile starts AddressActivity at once, so its intent is read without waiting.
        assertEquals(AddressActivity.class, classOf(shadowOf(screen).getNextStartedActivity()));
        // other@example.com is invited to the first Hi: the invitation is accepted at once.
        assertEquals(HiActivity.class, next(host, screen));
        assertEquals("A1B2C3D4E5F60001", app.getObjectsManager().getCurrentVisophone().getVuid());
        assertTrue(host.isMember("A1B2C3D4E5F60001", "5e0000000000000000000002"));
    }

    /** Launches with a purchase's link and picks the user's second Hi in the picker it shows. */
    private ActivityController<SplashScreenActivity> bindToSecondHi(String key) {
        // The purchase's key reaches the splash as the subscriptionToken query parameter of the
        // link.
        ActivityController<SplashScreenActivity> c = launch(Uri.parse("veltenix://open?subscriptionToken=" + key));
        host.waitFor(() -> c.get().findViewById(R.id.ll_choose_hi).getVisibility() == View.VISIBLE);
        Spinner spinner = c.get().findViewById(R.id.spinner_splash);
        // Two entries, one for each of this user's Hi; index 1 below is the second.
        assertEquals(2, spinner.getAdapter().getCount());
        spinner.setSelection(1);
        c.get().findViewById(R.id.btn_choose_hi_in_spinner).performClick();
        return c;
    }

    private String plan(String vuid) {
        return host.server.state().getAsJsonObject("subscriptions").getAsJsonObject(vuid).get("plan_id").getAsString();
    }

    @Test
    public void aSubscriptionLinkBindsTheChosenHiAndAChangedPlanOpensItsScreen() throws Exception {
        host.logIn("user@example.com", "password1");
        ActivityController<SplashScreenActivity> first = launch(null);
        assertEquals(HiActivity.class, next(host, first.get()));
        first.pause().stop();
        // Both Hi and the second one's description must be loaded before the picker is shown;
        // otherwise the spinner could hold fewer than two entries.
        host.waitFor(() -> app.getObjectsManager().getVisiophonesObjects().size() == 2
                && app.getObjectsManager().getVisiophonesObjects().get(1).getVisiophoneDescription() != null);

        // A key the stand-in does not know: the bind is refused and start-up carries on.
        ActivityController<SplashScreenActivity> refused = bindToSecondHi("UNKNOWN");
        // The refused bind shows try_again, and the start still goes on to the Hi screen.
        host.waitFor(() -> shows(refused.get(), app.getString(R.string.try_again)));
        assertEquals(HiActivity.class, next(host, refused.get()));
        refused.pause().stop();
        assertFalse(TestHost.users().getCurrentUser().isHasChangedPlan());
        assertEquals("basic", plan("A1B2C3D4E5F60002"));

        // The key of a purchase puts the chosen Hi on its plan.
        host.server.addSubscriptionKey("TOKEN1", "gold_4g");
        ActivityController<SplashScreenActivity> bound = bindToSecondHi("TOKEN1");
        AlertDialog done = dialog(host);
        assertEquals(app.getString(R.string.sub_succeed_message), message(done));
        assertEquals("gold_4g", plan("A1B2C3D4E5F60002"));
        // Only the Hi chosen in the picker changes plan; the first stays on basic.
        assertEquals("basic", plan("A1B2C3D4E5F60001"));
        click(done, DialogInterface.BUTTON_POSITIVE);
        // The Hi already loaded open at once; the kept flag opens the plan screen once they load again.
        assertEquals(HiActivity.class, next(host, bound.get()));
        bound.pause().stop();
        // The next start, with no Hi loaded yet.
        Field current = VeltenixObjectsManager.class.getDeclaredField("currentVisophone");
        current.setAccessible(true);
        // Clearing the private current Hi makes the manager look as it does at a fresh start, so
        // the splash waits for the Hi to load and then acts on the kept changed-plan flag.
        current.set(app.getObjectsManager(), null);
        assertEquals(SubscriptionChangedActivity.class, next(host, launch(null).get()));
    }
}
