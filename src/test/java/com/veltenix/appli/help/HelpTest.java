/*
 * Exercises the help tab of HiActivity and the screens it opens, against a fresh TestHost whose
 * server answers the app's requests. helpTab logs in through Session, builds HiActivity, selects
 * the help tab and idles so the fragment can fill its views. The click helper then reads the
 * intent each entry started. The Wi-Fi tests point the SpeedTestUrl meta-data at the host's server
 * or at a closed port, and watch the button label to learn when a run has ended. The tutorial test
 * walks InstallVisiophoneActivity's pages with the button beside skip.
 */
package com.veltenix.appli.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.veltenix.appli.GenericWebViewActivity;
import com.veltenix.appli.HiActivity;
import com.veltenix.appli.InstallVisiophoneActivity;
import com.veltenix.appli.ParametersActivity;
import com.veltenix.appli.R;
import com.veltenix.appli.SignUpActivity;
import com.veltenix.appli.TestHost;
import com.veltenix.appli.TestMyWifiActivity;
import com.veltenix.appli.UserSettingsActivity;
import com.veltenix.appli.fragments.HelpFragment;
import com.veltenix.appli.members.Session;
import com.veltenix.appli.model.VeltenixEvent;
import com.veltenix.appli.model.VisiophoneObjectModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/** The help tab: version and state, its entries, the Wi-Fi test and the installation tutorial. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    /**
     * Created anew in setUp and closed in tearDown, so no server or state carries over from one
     * test to the next.
     */
    private TestHost host;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        host = new TestHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Tab index 3 holds HelpFragment, as HiActivityTest's adapter check shows; the 500 ms idle
     * lets the fragment bind before any assertion reads its views.
     */
    private ActivityController<HiActivity> helpTab(String email, String password) {
        Session.logIn(host, email, password);
        ActivityController<HiActivity> controller = Robolectric.buildActivity(HiActivity.class).setup();
        ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabAt(3).select();
        Session.idle(500);
        return controller;
    }

    /**
     * getNextStartedActivity removes the intent it returns from the shadow's queue, so each click
     * must be followed by exactly one read, in the same order.
     */
    private static Intent click(HiActivity hi, int id) {
        hi.findViewById(id).performClick();
        return shadowOf(hi).getNextStartedActivity();
    }

    @Test
    public void theTabShowsVersionAndStateAndOpensItsEntries() {
        HiActivity hi = helpTab("user@example.com", "password1").get();
        // The version line is the app version, a newline, then the current Hi's state; the Hi of
        // this account is online.
        assertEquals("Version: 2.6.5(11206)\nHi online", Session.text(hi, R.id.version));

        assertEquals(ParametersActivity.class.getName(), click(hi, R.id.help_0).getComponent().getClassName());
        assertEquals(UserSettingsActivity.class.getName(), click(hi, R.id.help_1).getComponent().getClassName());
        Intent wifi = click(hi, R.id.help_2);
        assertEquals(TestMyWifiActivity.class.getName(), wifi.getComponent().getClassName());
        // This entry passes fromSettings=true; startWifiTest builds the same extra to reproduce
        // this launch.
        assertTrue(wifi.getBooleanExtra("fromSettings", false));
        Intent tutorial = click(hi, R.id.help_3);
        assertEquals(InstallVisiophoneActivity.class.getName(), tutorial.getComponent().getClassName());
        // The tutorial gets no extras at all, not merely none of some keys.
        assertEquals(null, tutorial.getExtras());

        // Each pair is an entry id and the string resource holding the URL it must open. The URL
        // must lie under the pages path of the host's server, and GenericWebViewActivity must load
        // exactly that URL into its WebView.
        for (int[] entry : new int[][]{{R.id.help_5, R.string.hi_help_url}, {R.id.help_6, R.string.hi_url}}) {
            Intent page = click(hi, entry[0]);
            String url = page.getStringExtra(GenericWebViewActivity.URL_PARAM);
            assertEquals(app.getString(entry[1]), url);
            assertTrue(url.startsWith("http://127.0.0.1:8089/pages/"));
            GenericWebViewActivity web = Robolectric.buildActivity(GenericWebViewActivity.class, page).setup().get();
            assertEquals(url, shadowOf((WebView) web.findViewById(R.id.wbSubscription)).getLastLoadedUrl());
        }
    }

    @Test
    public void aPlainMemberHasNoHiSettingsAndAnOfflineHiShowsItsLastPing() {
        // This account sees no Hi settings entry, unlike the one in the first test.
        ActivityController<HiActivity> controller = helpTab("family@example.com", "password3");
        HiActivity hi = controller.get();
        assertEquals(View.GONE, hi.findViewById(R.id.help_0).getVisibility());

        VisiophoneObjectModel visiophone = Session.objects().getCurrentVisophone();
        // 3,600,000 ms is one hour, so the formatted ping differs from the current time.
        Date ping = new Date(System.currentTimeMillis() - 3_600_000);
        visiophone.setTurnedOn(false);
        visiophone.setLastPing(ping);
        // The lifecycle cycle lets the screen read the changed model again, as when the user comes
        // back to it.
        controller.pause().stop().start().resume();
        // The expected time uses the default locale's SHORT date and SHORT time style, which the
        // screen must match character for character.
        String since = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(ping);
        assertEquals("Version: 2.6.5(11206)\nHi offline since " + since, Session.text(hi, R.id.version));
    }

    @Test
    public void withoutAHiTheHelpHasNoHiSettings() {
        // A bare AppCompatActivity hosting HelpFragment alone has no current Hi, so the version
        // line ends after the version, with no state.
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HelpFragment()).commitNow();
        assertEquals(View.GONE, screen.findViewById(R.id.help_0).getVisibility());
        assertEquals("Version: 2.6.5(11206)", Session.text(screen, R.id.version));
    }

    /**
     * Starts a Wi-Fi test as if opened from settings and returns while it runs, which the disabled
     * button proves; runWifiTest waits for its end.
     */
    private ActivityController<TestMyWifiActivity> startWifiTest(String url) {
        // The URL is written into the package manager's own PackageInfo meta-data, which is where
        // the activity looks it up.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("SpeedTestUrl", url);
        ActivityController<TestMyWifiActivity> controller = Robolectric.buildActivity(TestMyWifiActivity.class,
                new Intent(app, TestMyWifiActivity.class).putExtra("fromSettings", true)).setup();
        TestMyWifiActivity wifi = controller.get();
        assertEquals(View.GONE, wifi.findViewById(R.id.test_my_wifi_order_button).getVisibility());
        assertEquals(View.INVISIBLE, wifi.findViewById(R.id.install_now).getVisibility());
        wifi.findViewById(R.id.test_my_wifi_button).performClick();
        assertTrue(!wifi.findViewById(R.id.test_my_wifi_button).isEnabled());
        return controller;
    }

    /**
     * "Test again" is the label the button takes once a run has ended, whether it succeeded or
     * failed.
     */
    private TestMyWifiActivity runWifiTest(String url) {
        TestMyWifiActivity wifi = startWifiTest(url).get();
        host.waitFor(() -> "Test again".equals(Session.text(wifi, R.id.test_my_wifi_button)));
        return wifi;
    }

    @Test
    public void theWifiTestMeasuresDownloadThenUploadAndGivesALevel() {
        TestMyWifiActivity wifi = runWifiTest(host.server.url() + "speedtest/");
        assertEquals(View.VISIBLE, wifi.findViewById(R.id.test_my_wifi_level_message).getVisibility());
        assertEquals("Very good Wi-Fi", Session.text(wifi, R.id.test_my_wifi_level_message));
        assertEquals(app.getResources().getStringArray(R.array.test_my_wifi_icons)[4],
                ((TextView) wifi.findViewById(R.id.test_my_wifi_level)).getText().toString());

        // The regex needs the URL to end in ":port/". It replaces the port with 1, e.g. ":54321/"
        // becomes ":1/", so the connection is refused and the screen must report that no Wi-Fi was
        // detected, without a level.
        String closed = host.server.url().replaceAll(":\\d+/$", ":1/") + "speedtest/";
        TestMyWifiActivity failed = runWifiTest(closed);
        assertEquals(app.getString(R.string.no_wifi_detetected), Session.text(failed, R.id.test_my_wifi_main_message));
        assertEquals(View.GONE, failed.findViewById(R.id.test_my_wifi_level_message).getVisibility());

        // Launched without fromSettings, the screen's install button opens sign-up and finishes
        // this screen.
        TestMyWifiActivity elsewhere = Robolectric.buildActivity(TestMyWifiActivity.class).setup().get();
        elsewhere.findViewById(R.id.install_now).performClick();
        assertEquals(SignUpActivity.class.getName(), shadowOf(elsewhere).getNextStartedActivity().getComponent().getClassName());
        assertTrue(elsewhere.isFinishing());
    }

    @Test
    public void aWifiTestGoesOnBehindAnotherScreenAndShowsItsLevelOnReturn() {
        // The test keeps running while the screen is stopped. TEST_FINISHED_UPLOAD marks its end,
        // and the level must appear after resume, with the button enabled again.
        ActivityController<TestMyWifiActivity> left = startWifiTest(host.server.url() + "speedtest/");
        left.pause().stop();
        host.waitForEvent(VeltenixEvent.VeltenixEventType.TEST_FINISHED_UPLOAD);
        left.start().resume();
        host.waitFor(() -> "Very good Wi-Fi".equals(Session.text(left.get(), R.id.test_my_wifi_level_message)));
        assertTrue(left.get().findViewById(R.id.test_my_wifi_button).isEnabled());
    }

    @Test
    public void theTutorialHasSixPagesAndNoStepIndicator() {
        InstallVisiophoneActivity tutorial = Robolectric.buildActivity(InstallVisiophoneActivity.class).setup().get();
        // The next button is found by position, as the second child of the skip button's parent.
        View next = ((ViewGroup) tutorial.findViewById(R.id.btn_skip).getParent()).getChildAt(1);
        assertEquals(View.GONE, tutorial.findViewById(R.id.step_indicator).getVisibility());
        assertEquals(View.GONE, tutorial.findViewById(R.id.btn_skip).getVisibility());
        assertEquals(app.getString(R.string.installation_step1), Session.text(tutorial, R.id.text1));
        // Five clicks go from page 1 to page 6.
        for (int i = 0; i < 5; i++) next.performClick();
        assertEquals(app.getString(R.string.installation_step6), Session.text(tutorial, R.id.text1));
        // Back returns one page, to 5; the next click goes to 6, and the one after that goes past
        // the last page and finishes the activity.
        tutorial.onBackPressed();
        assertEquals(app.getString(R.string.installation_step5), Session.text(tutorial, R.id.text1));
        next.performClick();
        next.performClick();
        assertTrue(tutorial.isFinishing());
    }
}
