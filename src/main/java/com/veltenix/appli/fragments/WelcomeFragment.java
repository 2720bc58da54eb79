/*
 * Shows one drawable picked by resource id as a welcome page. newInstance stores the id in the
 * fragment's arguments, and onCreateView reads it back into the layout's image view. Keeping the
 * id in the arguments keeps it available when the system recreates the fragment through the empty
 * constructor.
 */
package com.veltenix.appli.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.veltenix.appli.R;

public class WelcomeFragment extends Fragment implements View.OnClickListener
{
    private static final String IMAGE_EXTRA = "IMAGE";

    public static WelcomeFragment newInstance(int image)
    {
        // Create the bundle and add our data to it.
        Bundle bundle = new Bundle();
        bundle.putInt(IMAGE_EXTRA, image);

        // Create a new instance of WelcomeFragment.
        WelcomeFragment fragment = new WelcomeFragment();

        fragment.setArguments(bundle);

        return fragment;
    }

    public WelcomeFragment()
    {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        // Get the view.
        final View view = inflater.inflate(R.layout.welcome_fragment, container, false);

        // Set the image.
        final ImageView imageView = view.findViewById(R.id.image);
        // This requires the fragment to have been made through newInstance, because without
        // arguments getArguments() returns null and this line throws.
        imageView.setImageResource(getArguments().getInt(IMAGE_EXTRA));

        return view;
    }

    @Override
    public void onClick(View v)
    {

    }
}
