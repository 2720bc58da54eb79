/*
 * Drives an action-button editor view. It has an icon picker over the names in the
 * action_button_icons array, stepper arrows, a pair of buttons that choose hold mode, a circular
 * seek bar for the timer and a name field. Every user change is written straight into the current
 * ActionButtonData. getData returns that object, and setData replaces it and pushes its values
 * back into the widgets. updateStates keeps the icon image, the data's icon name and the arrow
 * visibility in step with iconIndex.
 */
package com.veltenix.appli.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.veltenix.appli.R;
import com.veltenix.appli.presentation.ActionButtonData;

import java.util.ArrayList;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class ActionButtonController implements View.OnClickListener, TextWatcher {
    private final ImageView icon;
    private final Button left;
    private final Button right;
    private final EditText name;
    /**
     * Holds the last rounded seek bar value, the same value written to the data's timer.
     */
    public int timeSeconds;
    private ActionButtonData data = new ActionButtonData();
    private final String[] icons;
    private int iconIndex;
    private final View increment;
    private final View decrement;
    /**
     * Drawable ids parallel to icons, so both are indexed by iconIndex.
     */
    private final ArrayList<Integer> iconsInt = new ArrayList<>();
    private CircularSeekBar circular;

    public ActionButtonController(View view) {
        name = view.findViewById(R.id.value);
        icon = view.findViewById(R.id.icon);
        icon.setOnClickListener(this);

        left = view.findViewById(R.id.button_left);
        left.setOnClickListener(this);
        right = view.findViewById(R.id.button_right);
        right.setOnClickListener(this);

        increment = view.findViewById(R.id.increment);
        increment.setOnClickListener(this);
        decrement = view.findViewById(R.id.decrement);
        decrement.setOnClickListener(this);

        circular = (CircularSeekBar) view.findViewById(R.id.circualarSeekBar1);

        circular.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {
                // Progress is rounded to whole seconds, then shown and stored. For example, 12.6
                // becomes 13 and shows as "13 Sec".
                right.setText(String.valueOf(Math.round(progress)) + " Sec");
                timeSeconds = Math.round(progress);
                data.setTimerSeconds(Math.round(progress));
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }


        });


        icons = icon.getResources().getStringArray(R.array.action_button_icons);

        // Cleared before the watcher is attached, so this reset does not write into data.
        name.setText("");
        name.addTextChangedListener(this);

        // Starts on the first icon unless an array entry equals the empty string.
        // left.performClick then puts data in non-hold mode.
        iconIndex = getIconIndexFromString("");
        left.performClick();


        String[] stringArray = icon.getResources().getStringArray(R.array.action_button_icons);

        // Must be filled before updateStates, which looks up the drawable at iconIndex.
        for (String string : stringArray)
            iconsInt.add(DryContactEnum.fromString(string).getImg());

        updateStates();


    }

    /**
     * Case-insensitive search; an unmatched or null name gives index 0 rather than failing.
     */
    private int getIconIndexFromString(String str) {
        for (int i = 0, length = icons.length; i < length; ++i)
            if (icons[i].equalsIgnoreCase(str))
                return i;
        return 0;
    }

    private void updateStates() {
        String ico = this.icons[iconIndex];
        data.setIcon(ico);
        int resInt = this.iconsInt.get(iconIndex);
        this.icon.setImageDrawable(icon.getResources().getDrawable(resInt));

        // Arrows hide at the ends, and INVISIBLE keeps their space. With a single icon, index 0 is
        // also the last one, so the first branch wins and increment stays visible.
        if (iconIndex == 0) {
            decrement.setVisibility(View.INVISIBLE);
            increment.setVisibility(View.VISIBLE);
        } else if (iconIndex == icons.length - 1) {
            decrement.setVisibility(View.VISIBLE);
            increment.setVisibility(View.INVISIBLE);
        } else {
            decrement.setVisibility(View.VISIBLE);
            increment.setVisibility(View.VISIBLE);
        }

        left.setEnabled(true);
        right.setEnabled(true);
        name.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon:
                // Tapping the icon wraps around, unlike the arrows, which stop at the ends. For
                // example, with 5 icons, index 4 goes to 0.
                iconIndex = (iconIndex + 1) % icons.length;
                updateStates();
                break;

            case R.id.decrement:
                if (iconIndex > 0)
                    iconIndex--;
                updateStates();
                break;

            case R.id.increment:
                if (iconIndex < icons.length - 1)
                    iconIndex++;
                updateStates();
                break;
            // The left button means non-hold mode and the right one hold mode.
            case R.id.button_left:
                left.setSelected(false);
                right.setSelected(true);
                data.setHoldMode(false);
                break;

            case R.id.button_right:
                left.setSelected(true);
                right.setSelected(false);
                data.setHoldMode(true);
                break;
        }
    }


    public void setHint(int res) {
        name.setHint(res);
    }


    public ActionButtonData getData() {
        return data;
    }

    /**
     * The new object is installed first, so the text watcher fired by setText writes into it. The
     * final performClick re-applies hold mode to data and the button states.
     */
    public void setData(ActionButtonData data) {
        this.data = data;
        circular.setProgress(data.getTimerSeconds());
        iconIndex = getIconIndexFromString(data.getIcon());
        name.setText(this.data.getName());
        updateStates();
        if (this.data.isHoldMode())
            right.performClick();
        else
            left.performClick();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Keeps the data's name equal to the field's full text after each edit.
        data.setName(s.toString());
    }


}
