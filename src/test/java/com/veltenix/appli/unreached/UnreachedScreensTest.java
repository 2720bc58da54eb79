/*
 * Opens the home, help and trial screens with Robolectric after logging in through the TestHost,
 * and checks what they show and where they lead. Each test builds a fresh host in setUp and closes
 * it in tearDown. logIn must run before any screen that needs a current Hi and its subscription.
 * Answers from the API come back later, so a test either polls with host.waitFor for a visible
 * change or, when nothing changes on screen, runs settle to give the answer time. The statistics
 * test first reads the month figures straight from VeltenixAPI, then compares every number the
 * home screen shows against them.
 */
package com.veltenix.appli.unreached;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cybenex.veltenix_phone.Models.Objects;
import com.cybenex.veltenix_phone.Models.Responses;
import com.cybenex.veltenix_phone.VeltenixAPI;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonObject;
import com.veltenix.appli.AxaTrialActivity;
import com.veltenix.appli.FAQActivity;
import com.veltenix.appli.HiActivity;
import com.veltenix.appli.HomeActivity;
import com.veltenix.appli.R;
import com.veltenix.appli.TestHost;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.screens.AllScreensTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The screens from other versions that nothing in this one starts, opened as Android opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.scalified", shadows = AllScreensTest.TabHostShadow.class)
public class UnreachedScreensTest {
    /**
     * The Hi id whose month statistics are fetched and whose entry under subscriptions the trial
     * test reads from the server state.
     */
    private static final String HI = "A1B2C3D4E5F60001";
    private TestHost host;
    private MainApplication app;

    @Before
    public void setUp() {
        host = new TestHost();
        // Read after the host exists in each setUp; the tests use both its API client and its
        // objects manager.
        app = MainApplication.getApplication();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Asks the objects manager to load the Hi list, then waits until the current Hi and its
     * subscription are both present, so screens built afterwards find them.
     */
    private void logIn() {
        host.logIn("user@example.com", "password1");
        app.getObjectsManager().checkVisiophones();
        host.waitFor(() -> app.getObjectsManager().getCurrentVisophone() != null
                && app.getObjectsManager().getCurrentVisophone().getSubscription() != null);
    }

    /** Lets a request that changes nothing on screen come back. */
    private static void settle() {
        // Fifty rounds of 20 ms give about one second of main-looper time and one second of real
        // time. The sleep lets a reply on another thread arrive, and the idle runs whatever that
        // reply posted to the main thread.
        for (int i = 0; i < 50; i++) {
            idle(20);
            SystemClock.sleep(20);
        }
    }

    private static void idle(long millis) {
        // Advances the main looper by that many milliseconds, running the tasks and delayed posts
        // that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * At xhdpi the density is 2, so a pixel size handed to setTextSize in its default scaled unit
     * would come out doubled; at density 1 that mistake would pass unnoticed.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void homeShowsItsThreePagesAndBackGoesToTheMiddle() {
        logIn();
        // setup runs the screen through create, start and resume; the 500 ms idle then lets the
        // pager and the charts settle before their state is read.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        idle(500);
        ViewPager pager = home.findViewById(R.id.home_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager opens on the middle of its three pages, index 1.
        assertEquals(1, pager.getCurrentItem());
        // Management tabs (members, Hi settings, virtual keys, help) and the statistics of the follow-up page
        assertNotNull(home.findViewById(android.R.id.tabhost));
        assertNotNull(home.findViewById(R.id.linechart));

        // Back from a side page comes to the home page, and only then leaves
        pager.setCurrentItem(2, false);
        // The follow-up title takes its size in pixels from the dimension, at any density
        TextView title = home.getSupportActionBar().getCustomView().findViewById(R.id.title);
        // getDimension and getTextSize both give pixels; the 0.5 tolerance absorbs rounding of the
        // dimension.
        assertEquals(home.getResources().getDimension(R.dimen.management_followup_title), title.getTextSize(), 0.5f);
        // From page 2, the first back only returns to page 1 and the screen stays open.
        home.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(home.isFinishing());

        // Request code 42 (help) brings the management page up when the screen comes back
        controller.pause();
        // Pausing before help starts mirrors home being covered by it. The result is then
        // delivered while paused and acts only once resume runs.
        home.startActivityForResult(new Intent(home, FAQActivity.class), 42);
        // getNextStartedActivity takes the help intent off the queue, so receiveResult can match
        // it to request code 42.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        controller.resume();
        assertEquals(0, pager.getCurrentItem());
        // From page 0, back again returns to the middle page; only back on the middle page
        // finishes the screen.
        home.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void statisticsShowTheMonthOfTheHiAndRefreshOnTheBroadcast() {
        logIn();
        // Set from the API callback. An AtomicReference lets the waiting test see the value
        // whatever thread the callback ran on. A failure leaves it null, so the wait below times
        // out.
        AtomicReference<Responses.Stats> expected = new AtomicReference<>();
        app.veltenixAPI.visiophoneService().getMonthStats(HI, new VeltenixAPI.ResponseCallback<Responses.Stats>() {
            @Override
            public void onSuccess(Responses.Stats stats) {
                expected.set(stats);
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
        host.waitFor(() -> expected.get() != null);
        Responses.Stats stats = expected.get();
        // A positive call count keeps the percentage below from dividing by zero.
        assertTrue(stats.totalCall.intValue() > 0);

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        LineChart line = home.findViewById(R.id.linechart);
        // The line chart gets data only once the home screen's own request has answered, so this
        // wait also covers the counters read next.
        host.waitFor(() -> line.getData() != null);
        assertEquals(String.valueOf(stats.totalCall.intValue()), ((TextView) home.findViewById(R.id.stats_calls_received_value)).getText().toString());
        assertEquals(String.valueOf(stats.totalMissedCall), ((TextView) home.findViewById(R.id.stats_calls_missed_value)).getText().toString());

        // One donut per user who answered, with the share of the calls in percent
        List<Objects.StatsUser> users = new ArrayList<>(stats.users.values());
        assertFalse(users.isEmpty());
        // users.get(0) is the first user in the map's values order; the asserts expect the first
        // donut to show that same user.
        PieChart pie = home.findViewById(R.id.piechart1);
        // Both sides are truncated to int. For a user with 3 of 8 calls the share is 37.5, so the
        // first entry must be 37 and the second 100 - 37 = 63.
        int percent = (int) (users.get(0).total.floatValue() / stats.totalCall.floatValue() * 100);
        assertEquals(percent, (int) pie.getData().getDataSet().getEntries().get(0).getVal());
        assertEquals(100 - percent, (int) pie.getData().getDataSet().getEntries().get(1).getVal());
        assertEquals(users.get(0).name, ((TextView) home.findViewById(R.id.pielabel1)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.pieroot4).getVisibility());

        // 31 days, each with that day's calls
        List<Entry> days = line.getData().getDataSets().get(0).getEntries();
        // The graph always has 31 points, whatever the month's length; a day missing from
        // stats.graph must show 0.
        assertEquals(31, days.size());
        float sum = 0;
        for (int day = 1; day <= 31; day++) {
            Number calls = (Number) stats.graph.get(String.valueOf(day));
            assertEquals(calls == null ? 0f : calls.floatValue(), days.get(day - 1).getVal(), 0f);
            sum += days.get(day - 1).getVal();
        }
        // The daily points add up to received plus missed calls, so the graph counts both kinds.
        assertEquals(stats.totalCall.intValue() + stats.totalMissedCall.intValue(), (int) sum);

        // Clearing the data first makes the next wait pass only when the broadcast has reloaded
        // the chart.
        line.setData(null);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ACTION_REFRESH_HOME"));
        host.waitFor(() -> line.getData() != null);

        // Left before a reload answers: the answer finds no screen to fill.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ACTION_REFRESH_HOME"));
        // 20 ms lets the second broadcast start its reload. The screen is then destroyed before
        // the reply comes, and settle gives that reply time to arrive, so any error from filling a
        // destroyed screen surfaces in this test.
        idle(20);
        controller.pause().stop().destroy();
        settle();
    }

    @Test
    public void faqOpensAndClosesItsAnswers() {
        ActivityController<FAQActivity> controller = Robolectric.buildActivity(FAQActivity.class).setup();
        FAQActivity faq = controller.get();
        RecyclerView list = faq.findViewById(R.id.list);
        // An exact 480 by 4000 pixel measure and layout places the rows at known positions before
        // any child is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        assertEquals(8, list.getAdapter().getItemCount());
        // Row 0 is the first question, and its answer starts hidden.
        View first = list.getChildAt(0);
        assertEquals(faq.getString(R.string.faq_title_1).toUpperCase(), ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.content).getVisibility());

        // After each tap a layout pass applies the toggled row. The row is then fetched again with
        // getChildAt, because rebinding may swap the child view.
        tap(list, first);
        list.layout(0, 0, 480, 4000);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.content).getVisibility());
        tap(list, list.getChildAt(0));
        list.layout(0, 0, 480, 4000);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.content).getVisibility());

        faq.findViewById(R.id.back).performClick();
        assertTrue(faq.isFinishing());
    }

    private static void tap(RecyclerView list, View row) {
        // A point 5 pixels inside the row's top-left corner, in the list's coordinates as getLeft
        // and getTop give them.
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, short enough to count as a tap. View posts the click
        // rather than running it, and idle(100) then runs it on the main looper.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    @Test
    public void axaTrialIsAskedButGrantsNoPaidPlan() {
        logIn();
        AxaTrialActivity trial = Robolectric.buildActivity(AxaTrialActivity.class).setup().get();
        // The screen finishes only once the server accepts the trial, so waiting for isFinishing
        // waits for that answer.
        trial.findViewById(R.id.btOkTrial).performClick();
        host.waitFor(trial::isFinishing);
        assertEquals(HiActivity.class.getName(), shadowOf(trial).getNextStartedActivity().getComponent().getClassName());
        // The server state records the trial on the Hi's subscription but leaves permission_4g
        // false.
        JsonObject sub = host.server.state().getAsJsonObject("subscriptions").getAsJsonObject(HI);
        assertTrue(sub.has("axaTrial"));
        assertFalse(sub.get("permission_4g").getAsBoolean());

        // A second trial is refused: the screen stays for another try; ignoring goes home
        AxaTrialActivity again = Robolectric.buildActivity(AxaTrialActivity.class).setup().get();
        again.findViewById(R.id.btOkTrial).performClick();
        // A refusal changes nothing visible to wait on, so settle gives the reply time before the
        // test checks that the screen is still open.
        settle();
        assertFalse(again.isFinishing());
        again.findViewById(R.id.btIgnoreAxa).performClick();
        assertTrue(again.isFinishing());
        assertEquals(HiActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
