/*
 * A Fragment that declares a FragmentTabHost field and adds no behaviour.
 */
package com.veltenix.appli.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

public class TabFragment extends Fragment {

    FragmentTabHost mTabHost;

    public TabFragment() {
    }
}
