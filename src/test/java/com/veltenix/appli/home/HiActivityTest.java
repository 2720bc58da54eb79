/*
 * Drives HiActivity: logging in through LogInActivity, the four-tab pager, the custom action bar
 * with its upgrade label and menu button, the side menu's mute, add and switch actions, and the
 * finish broadcast. HomeTestSupport opens the activities and loads the account's Hi, and tearDown
 * closes all of them before closing the host. The click helper idles after each click, because
 * ButterKnife takes no further click until the looper runs. started consumes the next started
 * intent, and muted reads the account's ignorePushFrom list straight from the server state.
 */
package com.veltenix.appli.home;

import static com.veltenix.appli.home.HomeTestSupport.HI;
import static com.veltenix.appli.home.HomeTestSupport.HI2;
import static com.veltenix.appli.model.VeltenixEvent.VeltenixEventType.HAS_LOADED_HISTORY;
import static com.veltenix.appli.model.VeltenixEvent.VeltenixEventType.NEED_LOGOUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.veltenix.appli.AddressActivity;
import com.veltenix.appli.HiActivity;
import com.veltenix.appli.LogInActivity;
import com.veltenix.appli.R;
import com.veltenix.appli.SubscriptionWebViewActivity;
import com.veltenix.appli.TestHost;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.fragments.AccountsFragment;
import com.veltenix.appli.fragments.HelpFragment;
import com.veltenix.appli.fragments.HomeFragment;
import com.veltenix.appli.fragments.VirtualKeysFragment;
import com.veltenix.appli.view.adapters.HiHomeAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** The Hi screen: its tabs, action bar, side menu and the finish broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.scalified") // its classes lack stack maps; instrumenting them adds them
public class HiActivityTest {
    private TestHost host;

    @Before
    public void setUp() {
        host = new TestHost();
    }

    @After
    public void tearDown() {
        HomeTestSupport.closeAll();
        host.close();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A click, then the looper runs (ButterKnife takes no other click until it has). */
    private void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next one; null
     * means none is queued.
     */
    private String started(HiActivity hi) {
        Intent next = shadowOf(hi).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void logInOpensTheFourTabsTheActionBarAndTheMenu() {
        LogInActivity login = HomeTestSupport.open(LogInActivity.class, null).get();
        ((EditText) login.findViewById(R.id.email)).setText("user@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("password1");
        login.findViewById(R.id.button).performClick();
        AtomicReference<Intent> next = new AtomicReference<>();
        // The login answer arrives later, so the wait polls: getAndSet stores the first non-null
        // intent, and the first clause keeps it once found.
        host.waitFor(() -> next.get() != null || next.getAndSet(shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(HiActivity.class.getName(), next.get().getComponent().getClassName());
        // Loaded with a count of 2, matching the two Hi the side menu lists later.
        HomeTestSupport.loadAll(host, 2);
        HiActivity hi = HomeTestSupport.open(HiActivity.class, next.get()).get();

        ViewPager pager = hi.findViewById(R.id.viewpager);
        HiHomeAdapter adapter = (HiHomeAdapter) pager.getAdapter();
        assertEquals(4, ((TabLayout) hi.findViewById(R.id.tabs)).getTabCount());
        // Adapter order: home, virtual keys, accounts, help; the help tab is index 3.
        assertTrue(adapter.getItem(0) instanceof HomeFragment && adapter.getItem(1) instanceof VirtualKeysFragment
                && adapter.getItem(2) instanceof AccountsFragment && adapter.getItem(3) instanceof HelpFragment);
        ((TabLayout) hi.findViewById(R.id.tabs)).getTabAt(3).select();
        idle();
        assertEquals(3, pager.getCurrentItem());

        View bar = hi.getSupportActionBar().getCustomView();
        // The title is the current Hi's name; with the server's default plan the upgrade label is
        // shown and opens the subscription page.
        assertEquals("Front door", ((TextView) bar.findViewById(R.id.tvActionBarTitle)).getText().toString());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.tvUpgrade).getVisibility());
        click(bar.findViewById(R.id.tvUpgrade));
        assertEquals(SubscriptionWebViewActivity.class.getName(), started(hi));

        click(bar.findViewById(R.id.ivOpenMenu));
        assertEquals(View.VISIBLE, hi.findViewById(R.id.cvMenu).getVisibility());

        // The activity finishes only once the looper delivers the broadcast, hence the idle.
        hi.sendBroadcast(new Intent(HiActivity.finish_Intent));
        idle();
        assertTrue(hi.isFinishing());
    }

    @Test
    public void noHiLogsOutAndAPaidPlanHidesTheUpgradeLabel() {
        // Without a login, create alone finishes HiActivity and posts NEED_LOGOUT; destroy is
        // called by hand to end that controller.
        ActivityController<HiActivity> none = Robolectric.buildActivity(HiActivity.class).create();
        assertTrue(none.get().isFinishing());
        host.waitForEvent(NEED_LOGOUT);
        none.destroy();

        // Set before login, so the paid plan hides the upgrade label and makes the plan icon start
        // nothing.
        host.server.setPlan(HI, "gold_4g");
        host.logIn("user@example.com", "password1");
        HomeTestSupport.loadAll(host, 2);
        HiActivity hi = HomeTestSupport.open(HiActivity.class, null).get();
        View bar = hi.getSupportActionBar().getCustomView();
        while (started(hi) != null) ;
        assertEquals(View.INVISIBLE, bar.findViewById(R.id.tvUpgrade).getVisibility());
        click(bar.findViewById(R.id.ivPlan));
        assertNull(started(hi));
    }

    @Test
    public void theSideMenuListsMutesSwitchesAndAddsAHi() {
        host.logIn("user@example.com", "password1");
        HomeTestSupport.loadAll(host, 2);
        ActivityController<HiActivity> controller = HomeTestSupport.open(HiActivity.class, null);
        HiActivity hi = controller.get();
        click(hi.getSupportActionBar().getCustomView().findViewById(R.id.ivOpenMenu));
        RecyclerView list = hi.findViewById(R.id.list);
        // The menu rows are laid out later, hence the wait for both Hi.
        host.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Front door", ((TextView) list.getChildAt(0).findViewById(R.id.tv_names_visiophones)).getText().toString());
        assertEquals("Back gate", ((TextView) list.getChildAt(1).findViewById(R.id.tv_names_visiophones)).getText().toString());

        View muteIcon = hi.findViewById(R.id.iv_volume_off);
        assertEquals(View.GONE, muteIcon.getVisibility());
        host.events.clear();
        list.getChildAt(0).findViewById(R.id.btn_mute).performClick();
        // the mute reloads the Hi (ACTION_REFRESH_HOME)
        host.waitFor(() -> muteIcon.getVisibility() == View.VISIBLE && list.getChildAt(0).findViewById(R.id.btn_mute).isSelected()
                && host.events.contains(HAS_LOADED_HISTORY));
        // The server keeps muted Hi as a JSON array of serials; the next click must empty it and
        // hide the mute icon again.
        assertEquals("[\"" + HI + "\"]", muted());
        list.getChildAt(0).findViewById(R.id.btn_mute).performClick();
        host.waitFor(() -> muteIcon.getVisibility() == View.GONE && muted().equals("[]"));

        click(hi.findViewById(R.id.ajouterUnhi));
        assertEquals(AddressActivity.class.getName(), started(hi));

        // Tapping the second Hi's name makes it current. controller.get() is read again
        // afterwards, and its title must show the new name.
        list.getChildAt(1).findViewById(R.id.tv_names_visiophones).performClick();
        idle();
        assertEquals(HI2, MainApplication.getApplication().getObjectsManager().getCurrentVisophone().getVuid());
        HiActivity rebuilt = controller.get();
        assertEquals("Back gate", ((TextView) rebuilt.getSupportActionBar().getCustomView()
                .findViewById(R.id.tvActionBarTitle)).getText().toString());
    }

    /**
     * Finds the account in the server state by its email and returns its ignorePushFrom as JSON
     * text, or null when no user matches.
     */
    private String muted() {
        for (com.google.gson.JsonElement u : host.server.state().getAsJsonArray("users"))
            if ("user@example.com".equals(u.getAsJsonObject().get("email").getAsString()))
                return u.getAsJsonObject().get("ignorePushFrom").toString();
        return null;
    }
}
