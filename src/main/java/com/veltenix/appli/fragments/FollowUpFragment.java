/*
 * Builds a tab host with one text-labelled tab that shows StatisticsFragment. Whenever the
 * fragment becomes visible to the user, it sets the action bar title to the follow-up string.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltenix.appli.R;
import com.veltenix.appli.utils.ActionBarUtils;

public class FollowUpFragment extends TabFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.tab_host_fragment, container, false);

        mTabHost = (FragmentTabHost) root.findViewById(android.R.id.tabhost);
        // setup must run before any addTab call. It binds the host to the child fragment manager,
        // so tab fragments are nested inside this one and placed in realtabcontent.
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);

        String tabName = getString(R.string.followup_history);
        tabName = getString(R.string.followup_statistics);
        addTab(mTabHost, tabName, StatisticsFragment.class);

        // Turns off the dividers drawn between tab indicators.
        mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);

        return root;
    }

    /**
     * Inflates a text indicator, labels it with tabName and registers fragClass as the tab
     * content. The name also serves as the tab tag, which FragmentTabHost uses to find the child
     * fragment, so names should be distinct.
     */
    private void addTab(FragmentTabHost tabHost, String tabName, Class<? extends Fragment> fragClass) {

        /* Indicator */
        View tabIndicator = LayoutInflater.from(getActivity()).inflate(R.layout.tab_text_indicator, tabHost.getTabWidget(), false);
        final TextView title = (TextView) tabIndicator.findViewById(R.id.tab_txt);

        title.setText(tabName);

        /* Content */
        FragmentTabHost.TabSpec spec = tabHost.newTabSpec(tabName).setIndicator(tabIndicator);
        tabHost.addTab(spec, fragClass, null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The title is updated only when the fragment turns visible; hiding leaves it unchanged.
        // The cast requires the host to be an AppCompatActivity.
        if (isVisibleToUser) {
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            ActionBarUtils.setCenteredActionBarTitleForManagementAndFollowUp(actionBar, R.string.followup);
        }
    }
}
