/*
 * Main tabbed screen that shows four fragments in a ViewPager with icon tabs, next to a slide menu
 * listing the visiophones. It relies on the injected VeltenixObjectsManager for the current
 * visiophone and its names. It also relies on EventBus events, received only between onStart and
 * onStop, to refresh the menu and action bar, toggle the menu, switch visiophone, open the address
 * screen or rebuild itself. A broadcast receiver, live from onCreate to onDestroy, finishes the
 * activity when the finish action is sent.
 */
package com.veltenix.appli;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.fragments.AccountsFragment;
import com.veltenix.appli.fragments.HelpFragment;
import com.veltenix.appli.fragments.HomeFragment;
import com.veltenix.appli.fragments.VirtualKeysFragment;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.manager.UserManager;
import com.veltenix.appli.model.VeltenixEvent;
import com.veltenix.appli.utils.ActionBarUtils;
import com.veltenix.appli.utils.ActivityUtils;
import com.veltenix.appli.view.MenuView;
import com.veltenix.appli.view.adapters.HiHomeAdapter;
import com.google.android.material.tabs.TabLayout;

import javax.inject.Inject;

import me.leolin.shortcutbadger.ShortcutBadger;
import me.tangke.slidemenu.SlideMenu;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HiActivity extends AppCompatActivity {
    public static final String TAG = "HiActivity";
    /**
     * Boolean intent extra; when it is true at onStart, the activity resets it to false and
     * rebuilds itself once.
     */
    public static final String REFRESH_ACTIVITY = "REFRESH_ACTIVITY";
    /**
     * Action of the broadcast that closes this screen; mFinishIntentFilter matches on it.
     */
    public static final String finish_Intent = "com.veltenix.appli.finish";

    @Inject UserManager userManager;
    @Inject VeltenixObjectsManager objectsManager;

    private HiHomeAdapter adapter;
    @BindView(R.id.slideMenu)
    SlideMenu slideMenu;
    @BindView(R.id.cvMenu)
    MenuView cvMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before objectsManager is read below, and the receiver is registered
        // even when the screen finishes at once, so the unregister in onDestroy always has a
        // matching registration.
        MainApplication.getComponent().inject(this);
        registerReceiver(mFinishReceiver, mFinishIntentFilter);
        // With no current visiophone the user is logged out and the screen closes without
        // inflating or binding any views, so cvMenu and the pager stay null.
        if (objectsManager.getCurrentVisophone() == null) {
            objectsManager.logOut();
            finish();
        } else {
            // Snapshot of the admin flag. onObjectsLoaded restarts from the splash screen when
            // it changes.
            isAdmin = objectsManager.getCurrentVisophone().isAdmin();
            // ButterKnife.bind needs the layout set first so the bound views exist.
            ActionBarUtils.setCenteredActionBarTitleHi(getSupportActionBar());
            setContentView(R.layout.hi_activity_l);
            ButterKnife.bind(this);
            // Fragments are added before the adapter is attached to the pager, and the tab layout
            // builds its tabs from the pager, so createTabIcons can only run after
            // setupWithViewPager.
            adapter = new HiHomeAdapter(getSupportFragmentManager());
            setupViewPager();
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            createTabIcons();
            Log.d(TAG, ": visiophones in menu = "+objectsManager.getVisophonesNames().toString());
        }
    }

    /**
     * Refills the slide menu with the visiophone names, their vuid list and the user's
     * do-not-disturb setting. It does nothing when cvMenu was never bound.
     */
    private void refreshHiMenu(){
        if(objectsManager != null && cvMenu != null){
            cvMenu.initList(objectsManager.getVisophonesNames(), objectsManager.getVisophonesVuid(), userManager.getDoNotDisturb());
        }
    }

    /**
     * Runs on the main thread. Every VeltenixEvent also reaches onDescriptionChanged, so
     * HAS_LOADED_NEW_HI_NAME updates both the menu and the action bar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onObjectsLoaded(VeltenixEvent veltenixEvent) {
        // The new admin flag is compared with the snapshot from onCreate, and a change restarts
        // the task at the splash screen: true at onCreate and false now restarts, while equal
        // values do nothing.
        if (veltenixEvent.getType() == VeltenixEvent.VeltenixEventType.HAS_LOADED_HOME){
            if( objectsManager.getCurrentVisophone().isAdmin() != isAdmin){
                Intent intentHi = new Intent(this, SplashScreenActivity.class);
                intentHi.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentHi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentHi);
            }
        }
        else if(veltenixEvent.getType() == VeltenixEvent.VeltenixEventType.HAS_LOADED_NEW_HI_NAME){
            refreshHiMenu();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Events stop reaching this screen after onStop, so the action bar and menu are rebuilt on
        // each resume to pick up changes made meanwhile.
        ActionBarUtils.setActionBar(getSupportActionBar(), objectsManager, this, false, true);
        refreshHiMenu();
    }

    /**
     * Admin flag captured in onCreate; it stays false if onCreate returned early.
     */
    private boolean isAdmin = false;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent that brings this screen forward (REFRESH_ACTIVITY) is read by onStart.
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears the launcher badge count each time the screen starts.
        ShortcutBadger.removeCount(getApplicationContext());
        // Registers both subscriber methods; the matching unregister is in onStop.
        EventBus.getDefault().register(this);
        if(getIntent().getBooleanExtra(REFRESH_ACTIVITY, false)){
            // The extra is reset before the refresh so a later onStart on the same intent does not
            // rebuild again.
            getIntent().putExtra(REFRESH_ACTIVITY, false);
            // Calls the handler directly, where REFRESH_ACTIVITY closes the menu, empties the
            // adapter and recreates the activity.
            onDescriptionChanged(new VeltenixEvent(VeltenixEvent.VeltenixEventType.REFRESH_ACTIVITY));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityUtils.setActivityUp(this, false);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(mFinishReceiver);
        super.onDestroy();
    }

    @BindView(R.id.viewpager)
    ViewPager viewPager;

    @BindView(R.id.tabs)
    TabLayout tabLayout;

    /**
     * Gives each tab a custom tab_indicator view with its icon, following the fragment order from
     * setupViewPager. It requires tabs 0 to 3 to exist already, since getTabAt returns null for a
     * missing index.
     */
    private void createTabIcons() {
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.setFillViewport(true);
        View tabHome = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        ImageView tab_txt = (ImageView) tabHome.findViewById(R.id.tab_txt);
        tab_txt.setImageResource(R.drawable.tabhost_hi_icon);
        tabLayout.getTabAt(0).setCustomView(tabHome);

        View tabKey = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        ImageView tab_txt1 = (ImageView) tabKey.findViewById(R.id.tab_txt);
        tab_txt1.setImageResource(R.drawable.tabhost_virtualkey_icon);
        tabLayout.getTabAt(1).setCustomView(tabKey);


        View tabAccount = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        ImageView tab_txt2 = (ImageView) tabAccount.findViewById(R.id.tab_txt);
        tab_txt2.setImageResource(R.drawable.tabhost_account_icon);
        tabLayout.getTabAt(2).setCustomView(tabAccount);

        View tabHelp = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        ImageView tab_txt3 = (ImageView) tabHelp.findViewById(R.id.tab_txt);
        tab_txt3.setImageResource(R.drawable.tabhost_help_icon);
        tabLayout.getTabAt(3).setCustomView(tabHelp);

        // The TabLayout's first child holds the tab views, and each one's padding is zeroed so the
        // custom view fills its tab.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            vg.getChildAt(j).setPadding(0, 0, 0, 0);
        }
    }

    /**
     * This order fixes tab positions 0 to 3, which createTabIcons relies on.
     */
    private void setupViewPager(){
        adapter.addFragment(new HomeFragment(), "HOME");
        adapter.addFragment(new VirtualKeysFragment(), "VIRTUALKEY");
        adapter.addFragment(new AccountsFragment(), "ACCOUNTS");
        adapter.addFragment(new HelpFragment(), "HELP");
    }

    /**
     * Subscriber with the default thread mode that dispatches on event type; types not listed here
     * are ignored.
     */
    @Subscribe
    public void onDescriptionChanged(VeltenixEvent veltenixEvent) {
        if (veltenixEvent.getType() == VeltenixEvent.VeltenixEventType.HAS_LOADED_NEW_HI_NAME)
            ActionBarUtils.setActionBar(getSupportActionBar(), objectsManager, this, false, true);
        else if (veltenixEvent.getType() == VeltenixEvent.VeltenixEventType.OPEN_MENU) {
            Log.d(TAG, "openEvent");
            // OPEN_MENU toggles the menu: it opens when closed and closes when open.
            if(!slideMenu.isOpen()) {
                slideMenu.open(false, true);
            }else{
                slideMenu.close(true);
            }
        } else if (veltenixEvent.getType() == VeltenixEvent.VeltenixEventType.CHANGE_HI) {
            // CHANGE_HI carries the chosen visiophone as a String in the event object; the cast
            // throws if any other type is sent.
            objectsManager.changeVisiophone((String) veltenixEvent.getObjectEvent());
        }
        else if (veltenixEvent.getType() == VeltenixEvent.VeltenixEventType.ADD_NEW_HI_FROM_MENU) {
            startActivity(new Intent(this, AddressActivity.class));
        }
        else if (veltenixEvent.getType() == VeltenixEvent.VeltenixEventType.REFRESH_ACTIVITY) {
            // The menu is closed without animation and the adapter emptied before recreate
            // rebuilds the whole activity.
            slideMenu.close(false);
            adapter.clear();
            recreate();
        }
    }

    private final IntentFilter mFinishIntentFilter = new IntentFilter(finish_Intent);
    /**
     * Any broadcast matching finish_Intent closes this screen, whatever its extras.
     */
    private final BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
}
