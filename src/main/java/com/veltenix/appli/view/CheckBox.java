/*
 * Check box whose background follows its checked state: each setChecked call applies the select or
 * deselect drawable before updating the state.
 */
package com.veltenix.appli.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.veltenix.appli.R;

public class CheckBox extends AppCompatCheckBox {


    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        if (checked)
            setBackgroundResource(R.drawable.select);
        else
            setBackgroundResource(R.drawable.deselect);

        super.setChecked(checked);
    }
}
