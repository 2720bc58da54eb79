/*
 * Holds a three-page ViewPager that opens on the home page, with management to its left and
 * follow-up to its right. viewToSet tracks the page to show. Swipes update it, and results coming
 * back from the help, history and FAQ screens redirect it. onResume then applies it without
 * scrolling. Back on a side page returns to home. onStart and onStop report visibility through
 * ActivityUtils, and onStart clears the launcher badge count.
 */
package com.veltenix.appli;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;

import com.veltenix.appli.fragments.FollowUpFragment;
import com.veltenix.appli.fragments.HelpFragment;
import com.veltenix.appli.fragments.HomeFragment;
import com.veltenix.appli.fragments.ManagementFragment;
import com.veltenix.appli.utils.ActivityUtils;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The main activity, paging between the management, home and follow-up screens.
 */
public class HomeActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * The page indices must match the cases in ScreenSlidePagerAdapter.getItem and stay below
     * NUM_PAGES.
     */
    private static final int NUM_PAGES = 3;
    private static final int MANAGEMENT_VIEW_INDEX = 0;
    private static final int DEFAULT_VIEW_INDEX = 1;
    private static final int FOLLOW_UP_VIEW_INDEX = 2;

    /**
     * The page onResume jumps to. onPageSelected keeps it in step with swipes, and onBackPressed
     * reads it as the current page.
     */
    private int viewToSet = DEFAULT_VIEW_INDEX;
    private boolean slideAnimation;

    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);

        mPager = (ViewPager) findViewById(R.id.home_pager);
        ScreenSlidePagerAdapter mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // A limit of NUM_PAGES - 1, that is 2, keeps both neighbours of any page alive, so all
        // three fragments stay created and swiping does not rebuild them.
        mPager.setOffscreenPageLimit(NUM_PAGES - 1);
        mPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The slide animation plays once after FAQ_REQUEST_CODE and is then reset. Otherwise the
        // transition is suppressed.
        if (slideAnimation) {
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            slideAnimation = false;
        }
        else
        {
            overridePendingTransition(0,0);
        }
        // false sets the page without scrolling. onActivityResult runs before onResume, so a page
        // chosen from a result is applied here.
        mPager.setCurrentItem(viewToSet, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityUtils.setActivityUp(this, true);
        ShortcutBadger.removeCount(this.getApplicationContext());
    }

    @Override
    protected void onStop() {
        // Marks the activity as not up before the superclass stops it, the reverse of the order in
        // onStart.
        ActivityUtils.setActivityUp(this, false);
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code picks the page; resultCode and data are not read. For example,
        // returning from FAQ selects page 0 and arms a one-time slide.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == HelpFragment.HELP_REQUEST_CODE) {
            viewToSet = MANAGEMENT_VIEW_INDEX;
        } else if (requestCode == HomeFragment.HISTORY_DETAILS_REQUEST_CODE) {
            viewToSet = FOLLOW_UP_VIEW_INDEX;
        } else if (requestCode == HomeFragment.HISTORY_VIDEO_DETAILS_REQUEST_CODE) {
            viewToSet = FOLLOW_UP_VIEW_INDEX;
        } else if (requestCode == HelpFragment.FAQ_REQUEST_CODE) {
            viewToSet = MANAGEMENT_VIEW_INDEX;
            slideAnimation = true;
        }
    }

    @Override
    public void onPageSelected(int position) {
        Log.i(TAG, "onPageSelected: " + position);
        viewToSet = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onBackPressed() {
        // From any page other than home, back scrolls to home with animation; only on home does
        // back leave the activity.
        if (viewToSet != DEFAULT_VIEW_INDEX) {
            mPager.setCurrentItem(DEFAULT_VIEW_INDEX);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * getItem builds a new fragment each time it is called, and FragmentStatePagerAdapter calls it
     * only for a page that has no fragment yet.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case MANAGEMENT_VIEW_INDEX:
                    return new ManagementFragment();
                case DEFAULT_VIEW_INDEX:
                    return new HomeFragment();
                case FOLLOW_UP_VIEW_INDEX:
                    return new FollowUpFragment();
                default:
                    // Positions outside the three indices give null; getCount keeps the pager from
                    // asking for them.
                    Log.e(TAG, "Should not happen");
                    return null;
            }
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
}
