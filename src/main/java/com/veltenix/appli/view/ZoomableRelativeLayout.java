package com.veltenix.appli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that can be zoomed in, between 1x and 4x, around a point.
 */
public class ZoomableRelativeLayout extends RelativeLayout {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;
    private float scale = MIN_SCALE;

    public ZoomableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Multiplies the current zoom by scale, around (focusX, focusY) in this view's coordinates.
     */
    public void relativeScale(float scale, float focusX, float focusY) {
        this.scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, this.scale * scale));
        setPivotX(focusX);
        setPivotY(focusY);
        setScaleX(this.scale);
        setScaleY(this.scale);
    }

    /**
     * End of a gesture: a zoom left close to 1x snaps back to the whole picture.
     */
    public void release() {
        if (scale < 1.1f) {
            relativeScale(MIN_SCALE / scale, getPivotX(), getPivotY());
        }
    }
}
