/*
 * Feeds a ViewPager from two parallel lists, fragments and titles, which addFragment and clear
 * always change together so that one position indexes both. getItem returns the stored instance
 * instead of building a new one. clear removes those instances from the FragmentManager before it
 * empties the lists.
 */
package com.veltenix.appli.view.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of HiActivity, in the order they are added, each with its title.
 */
public class HiHomeAdapter extends FragmentPagerAdapter {

    /**
     * Kept here for clear, because the superclass does not expose its manager.
     */
    private final FragmentManager fragmentManager;
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public HiHomeAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
        // Without this call, the ViewPager keeps the old page count.
        notifyDataSetChanged();
    }

    /**
     * Removes every page, and its fragment from the manager, so a rebuilt activity starts afresh.
     */
    public void clear() {
        // FragmentPagerAdapter keeps attached fragments in the manager, tagged by position, and
        // reuses them. Without this removal, a rebuilt list would show the old fragments at the
        // same positions.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.remove(fragment);
        }
        // Runs the removal at once, before the lists are emptied and the pager is told; allowing
        // state loss lets it run after the state is saved without throwing.
        transaction.commitNowAllowingStateLoss();
        fragments.clear();
        titles.clear();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // A position past the end throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
