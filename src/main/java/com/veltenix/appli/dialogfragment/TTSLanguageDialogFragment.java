/*
 * Lets the user pick a language flag as an index into the country_flags typed array, with the
 * country_flags_string array giving the label for the same index. The starting index comes from
 * the value newInstance copies out of ParametersFragment.ParamAdapter; the step buttons move it
 * within the array, a tap on the flag moves it forward and wraps to 0, and each change re-runs
 * updateViews. On confirm the plain index goes to the listener. The typed array is obtained in
 * onCreateView and recycled in onDestroyView, so those two calls must stay paired.
 */
package com.veltenix.appli.dialogfragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltenix.appli.R;
import com.veltenix.appli.fragments.ParametersFragment;

public class TTSLanguageDialogFragment extends BasePrefEditDialogFragment {
    private static final String TAG = "TTSLanguageDialogFragment";
    private TextView icon;
    private TextView text;
    private View increment;
    private View decrement;
    private int currentFlagIndex = 0;
    /**
     * Obtained anew on each onCreateView and recycled in onDestroyView, so it is only usable
     * between them.
     */
    private TypedArray flagsArray;
    private String[] stringArray;

    public static TTSLanguageDialogFragment newInstance(int id) {
        Bundle args = getBaseArgs(id);
        TTSLanguageDialogFragment fragment = new TTSLanguageDialogFragment();
        args.putInt("value", (int) ParametersFragment.ParamAdapter.getValue(id));
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.pref_edit_language;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        flagsArray = getResources().obtainTypedArray(R.array.country_flags);
        // Indexed with the same index as flagsArray, so it needs at least as many entries.
        stringArray = getResources().getStringArray(R.array.country_flags_string);

        if (view != null) {
            Bundle args = getArguments();
            if (args != null) {
                currentFlagIndex = args.getInt("value", 0);
            } else {
                currentFlagIndex = 0;
            }

            icon = (TextView) view.findViewById(R.id.icon);
            icon.setOnClickListener(this);

            text = (TextView) view.findViewById(R.id.text);

            increment = view.findViewById(R.id.increment);
            increment.setOnClickListener(this);

            decrement = view.findViewById(R.id.decrement);
            decrement.setOnClickListener(this);

            updateViews();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Recycled before the base class tears down the view; nothing may read flagsArray again
        // until onCreateView obtains a new one.
        flagsArray.recycle();
        super.onDestroyView();
    }

    /**
     * At index 0 only increment shows, at the last index only decrement, elsewhere both; the flag
     * is drawn at the start side of the icon text and the label comes from stringArray.
     */
    private void updateViews() {
        if (currentFlagIndex == 0) {
            decrement.setVisibility(View.GONE);
            increment.setVisibility(View.VISIBLE);
        } else if (currentFlagIndex == flagsArray.length() - 1) {
            decrement.setVisibility(View.VISIBLE);
            increment.setVisibility(View.GONE);
        } else {
            decrement.setVisibility(View.VISIBLE);
            increment.setVisibility(View.VISIBLE);
        }
        icon.setCompoundDrawablesRelativeWithIntrinsicBounds(flagsArray.getDrawable(currentFlagIndex), null, null, null);
        text.setText(stringArray[currentFlagIndex]);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.button:
                if (listener != null) {
                    listener.onChangedValue(this.id, this.currentFlagIndex);
                }
                super.onClick(v);
                break;
            case R.id.icon:
                currentFlagIndex++;
                // With five flags, a tap at index 4 gives 5, equal to length(), so the index wraps
                // to 0.
                if (currentFlagIndex == flagsArray.length()) {
                    currentFlagIndex = 0;
                }
                Log.i(TAG, "onClick: currentColorIndex=" + currentFlagIndex);
                button.setEnabled(true);
                updateViews();
                break;

            case R.id.increment:
                if (currentFlagIndex < flagsArray.length() - 1) {
                    currentFlagIndex += 1;
                }
                Log.i(TAG, "onClick: currentColorIndex=" + currentFlagIndex);
                button.setEnabled(true);
                updateViews();
                break;
            case R.id.decrement:
                // Stops at 0; a press there leaves the index unchanged, though the button is still
                // enabled.
                if (currentFlagIndex >= 1) {
                    currentFlagIndex -= 1;
                }
                Log.i(TAG, "onClick: currentColorIndex=" + currentFlagIndex);
                button.setEnabled(true);
                updateViews();
                break;
        }
    }
}
