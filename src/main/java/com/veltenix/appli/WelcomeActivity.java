/*
 * Shows the logged-out welcome screen. onCreate hides the action bar, inflates the layout and
 * feeds a ViewPager from the PAGES drawables, one WelcomeFragment per page, with a circle
 * indicator tied to the pager. The two buttons only start other activities and pass no extras.
 */
package com.veltenix.appli;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veltenix.appli.fragments.WelcomeFragment;

import me.relex.circleindicator.CircleIndicator;

/**
 * The logged-out screen: welcome pages (WelcomeFragment) to swipe through, then log in or sign up
 * (the terms come first, as from the log-in screen).
 */
public class WelcomeActivity extends AppCompatActivity {

    /**
     * The order here is the page order, and getCount returns this array's length, so adding a
     * drawable adds a page.
     */
    private static final int[] PAGES = {R.drawable.welcome_1, R.drawable.welcome_2, R.drawable.welcome_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.welcome_activity);

        ViewPager pager = findViewById(R.id.welcome_pager);
        // With this behaviour only the visible page is resumed. The state adapter may destroy
        // pages far from the current one and rebuild them later through getItem.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return WelcomeFragment.newInstance(PAGES[position]);
            }

            @Override
            public int getCount() {
                return PAGES.length;
            }
        });
        CircleIndicator indicator = findViewById(R.id.welcome_indicator);
        // Bound after setAdapter, since the indicator draws one dot per page of the pager's
        // adapter.
        indicator.setViewPager(pager);

        findViewById(R.id.btWelcomeLogIn).setOnClickListener(v -> startActivity(new Intent(this, LogInActivity.class)));
        findViewById(R.id.btWelcomeSignUp).setOnClickListener(v -> startActivity(new Intent(this, CGUActivity.class)));
    }
}
