/*
 * Text view that uses the light Futura font by default and switches to the medium weight when its
 * XML customFont attribute is "medium". The font is loaded in a field initializer and replaced in
 * init when needed, then applied. Only the constructors that take XML attributes run init, so only
 * those apply a font.
 */
package com.veltenix.appli.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.veltenix.appli.R;

public class CustomTextView extends AppCompatTextView {
    private static final String MEDIUM_FONT = "medium";
    /**
     * The initializer runs after the superclass constructor and before init, so the light font is
     * loaded for every instance, including one built from the context-only constructor, which
     * never applies it.
     */
    private Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/FuturaStd-Light.otf");

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (!isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.CustomTextView);

            // Iterates only the attributes actually set in XML, not every attribute in the
            // styleable.
            final int N = a.getIndexCount();
            for (int i = 0; i < N; ++i) {
                int attr = a.getIndex(i);

                switch (attr) {
                    // first attribute of the CustomTextView styleable: the font weight
                    case R.styleable.CustomTextView_customFont:
                        String typeface = a.getString(attr);
                        // The match ignores case, so "Medium" selects the medium font, while a
                        // value such as "bold" or a missing value keeps the light font.
                        if (typeface != null && typeface.equalsIgnoreCase(MEDIUM_FONT)) {
                            tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/FuturaStd-Medium.otf");
                        }
                        break;
                }
            }
            // The TypedArray is recycled after all attributes are read and before the font is
            // applied.
            a.recycle();

            setTypeface(tf);
        }
    }
}
