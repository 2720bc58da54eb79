/*
 * A Fragment subclass that adds nothing to Fragment's own behaviour.
 */
package com.veltenix.appli.fragments;

import androidx.fragment.app.Fragment;

public class UserParametersFragment extends Fragment {
}
