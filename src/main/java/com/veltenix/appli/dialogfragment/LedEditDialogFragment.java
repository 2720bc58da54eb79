/*
 * Lets the user step through a fixed list of LED colours or an off state, and reports the chosen
 * index. currentColorIndex is the only state: -1 means off, and 0 to colorsResArray.length - 1
 * selects a colour. The led_color array and COLOR_STRING_RESOURCES are read with that same index,
 * so their orders must match. Clicking the icon cycles forward and wraps through off, while the
 * increment and decrement views step without wrapping. updateViews redraws the icon, label and
 * arrows after every change, and OK sends the index to the base class's listener before passing
 * the click on.
 */
package com.veltenix.appli.dialogfragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veltenix.appli.R;
import com.veltenix.appli.fragments.ParametersFragment;

public class LedEditDialogFragment extends BasePrefEditDialogFragment {
    private static final String TAG = LedEditDialogFragment.class.getSimpleName();
    /**
     * Label resource for each colour, indexed by currentColorIndex in step with the led_color
     * array.
     */
    public static final int[] COLOR_STRING_RESOURCES = {
            R.string.magenta, R.string.cyan, R.string.blue, R.string.yellow, R.string.white, R.string.dark_cyan,
            R.string.orange, R.string.red, R.string.green
    };

    private int[] colorsResArray;

    private int currentColorIndex = 0;
    private TextView icon;
    private TextView iconBackground;
    private TextView text;
    private View increment;
    private View decrement;

    public LedEditDialogFragment() {
    }

    public static LedEditDialogFragment newInstance(int id) {
        Bundle args = getBaseArgs(id);
        LedEditDialogFragment fragment = new LedEditDialogFragment();
        int valueIndex = (int) ParametersFragment.ParamAdapter.getValue(id);
        // Values of 11 or more are shifted down by 11, so a stored 13 opens at index 2; smaller
        // values pass through unchanged.
        args.putInt("value", valueIndex >= 11 ? valueIndex - 11 : valueIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        colorsResArray = getResources().getIntArray(R.array.led_color);
        if (root != null) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                // The clamp caps at the array length, not length - 1, and updateViews draws an
                // index equal to the length as off. A missing "value" key gives -1, which is also
                // off.
                currentColorIndex = Math.min(arguments.getInt("value", -1), colorsResArray.length);
            } else currentColorIndex = -1;
            icon = root.findViewById(R.id.icon);
            iconBackground = root.findViewById(R.id.icon_background);
            icon.setOnClickListener(this);
            text = root.findViewById(R.id.text);
            increment = root.findViewById(R.id.increment);
            increment.setOnClickListener(this);
            decrement = root.findViewById(R.id.decrement);
            decrement.setOnClickListener(this);

            button.setEnabled(true);
            updateViews();
        }
        return root;
    }

    private void updateViews() {
        // At off only the increment arrow shows, and at the last colour only decrement, matching
        // where the step buttons stop.
        if (currentColorIndex == -1) {
            decrement.setVisibility(View.GONE);
            increment.setVisibility(View.VISIBLE);
        } else if (currentColorIndex == colorsResArray.length - 1) {
            decrement.setVisibility(View.VISIBLE);
            increment.setVisibility(View.GONE);
        } else {
            decrement.setVisibility(View.VISIBLE);
            increment.setVisibility(View.VISIBLE);
        }

        // Any index outside 0 to length - 1, including -1 or the clamped length, falls to the off
        // display.
        if ((currentColorIndex != -1) && (currentColorIndex < colorsResArray.length)) {
            icon.setText("v");
            icon.setTextColor(colorsResArray[currentColorIndex]);
            text.setText(COLOR_STRING_RESOURCES[currentColorIndex]);
            iconBackground.setVisibility(View.VISIBLE);
        } else {
            icon.setText("s");
            icon.setTextColor(ContextCompat.getColor(requireContext(), R.color.led_edit_no_color));
            text.setText(R.string.light_off);
            iconBackground.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.pref_edit_led;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                if (listener != null) {
                    listener.onChangedValue(id, currentColorIndex);
                }
                super.onClick(v);
                break;
            case R.id.icon:
                // Icon taps cycle: after the last colour comes off (-1), and the next tap from -1
                // reaches index 0.
                if (++currentColorIndex == colorsResArray.length) {
                    currentColorIndex = -1;
                }
                Log.i(TAG, "onClick: currentColorIndex=" + currentColorIndex);
                button.setEnabled(true);
                updateViews();
                break;
            case R.id.increment:
                // Increment stops at the last colour and decrement stops at -1, so neither of them
                // wraps.
                if (currentColorIndex < colorsResArray.length - 1) {
                    ++currentColorIndex;
                }
                Log.i(TAG, "onClick: currentColorIndex=" + currentColorIndex);
                button.setEnabled(true);
                updateViews();
                break;
            case R.id.decrement:
                if (currentColorIndex >= 0) {
                    --currentColorIndex;
                }
                Log.i(TAG, "onClick: currentColorIndex=" + currentColorIndex);
                button.setEnabled(true);
                updateViews();
                break;
        }
    }

}
