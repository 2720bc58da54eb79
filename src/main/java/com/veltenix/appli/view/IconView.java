/*
 * Text view that switches to a typeface held by the application object when it is created with XML
 * attributes.
 */
package com.veltenix.appli.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.veltenix.appli.application.MainApplication;

public class IconView extends AppCompatTextView {

    private static final String TAG = "IconView";

    /**
     * This constructor does not call init, so an IconView built in code keeps the default
     * typeface.
     */
    public IconView(Context context) {
        super(context);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public IconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Skipped in the layout editor preview, so the preview does not need the application
        // instance.
        if (!isInEditMode()) {
            Typeface tf = MainApplication.getApplication().getTf();
            setTypeface(tf);
        }
    }
}
