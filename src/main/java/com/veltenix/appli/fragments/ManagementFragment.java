/*
 * Builds a tab host with four icon-only tabs: accounts, parameters, virtual keys and help. Each
 * tab is backed by its own fragment class, nested through the child fragment manager. The tab
 * names serve only as tab tags and are never displayed. When the fragment becomes visible it sets
 * the action bar title to the management string.
 */
package com.veltenix.appli.fragments;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltenix.appli.R;
import com.veltenix.appli.utils.ActionBarUtils;

public class ManagementFragment extends TabFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.tab_host_fragment, container, false);

        mTabHost = (FragmentTabHost) root.findViewById(android.R.id.tabhost);
        // Must run before the addTab calls below. Tabs appear in the order they are added, and the
        // first one added, accounts, is the one initially selected.
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);

        String tabName = getString(R.string.management_accounts);
        addTab(mTabHost, tabName, AccountsFragment.class, R.drawable.tabhost_account_icon);

        tabName = getString(R.string.management_parameters);
        addTab(mTabHost, tabName, ParametersFragment.class, R.drawable.tabhost_settings_icon);

        tabName = getString(R.string.virtualkey_parameter);
        addTab(mTabHost, tabName, VirtualKeysFragment.class, R.drawable.tabhost_virtualkey_icon);

        tabName = getString(R.string.management_help);
        addTab(mTabHost, tabName, HelpFragment.class, R.drawable.tabhost_help_icon);

        // Turns off the dividers drawn between tab indicators.
        mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);

        return root;
    }

    /**
     * Works like a text tab, except that the tab_indicator layout holds an ImageView with id
     * tab_txt, which is set to the icon drawable. Because tabName becomes only the tag, each name
     * must be unique for FragmentTabHost to tell the child fragments apart.
     */
    private void addTab(FragmentTabHost tabHost, String tabName, Class<? extends Fragment> fragClass, int icon) {

        /* Indicator */
        View tabIndicator = LayoutInflater.from(getActivity()).inflate(R.layout.tab_indicator, tabHost.getTabWidget(), false);
        final ImageView title = (ImageView) tabIndicator.findViewById(R.id.tab_txt);
        title.setImageResource(icon);

        /* Content */
        FragmentTabHost.TabSpec spec = tabHost.newTabSpec(tabName).setIndicator(tabIndicator);
        tabHost.addTab(spec, fragClass, null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Runs on every visibility change reported to this fragment but acts only when it turns
        // visible. The cast requires an AppCompatActivity host.
        if (isVisibleToUser) {
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            ActionBarUtils.setCenteredActionBarTitleForManagementAndFollowUp(actionBar, R.string.management);
        }
    }
}
