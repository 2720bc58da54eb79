/*
 * Button that applies the application-wide typeface from MainApplication when it is created with
 * XML attributes; the context-only constructor keeps the default font.
 */
package com.veltenix.appli.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.veltenix.appli.application.MainApplication;

public class CustomButton extends AppCompatButton {
    private static final String TAG = "CustomButton";

    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The lookup is skipped in layout preview tools, where the application instance is not
        // available.
        if (!isInEditMode()) {
            Typeface tf = MainApplication.getApplication().getTf();
            setTypeface(tf);
        }
    }
}
