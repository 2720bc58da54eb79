package com.veltenix.appli.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.veltenix.appli.R;

/**
 * Step indicator of the account screens: a row of segments, the first ones (the steps done)
 * coloured.
 */
public class TopBarView extends View {

    private final Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint todoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float gap;
    private int done;
    private int count;

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        donePaint.setColor(ContextCompat.getColor(context, R.color.main_color));
        todoPaint.setColor(ContextCompat.getColor(context, R.color.top_bar_todo));
        gap = 4 * getResources().getDisplayMetrics().density;
    }

    /**
     * Shows count segments, of which the first done are coloured.
     */
    public void setSegments(int done, int count) {
        this.done = done;
        this.count = count;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        float width = (getWidth() - gap * (count - 1)) / count;
        for (int i = 0; i < count; i++) {
            float left = i * (width + gap);
            canvas.drawRect(left, 0, left + width, getHeight(), i < done ? donePaint : todoPaint);
        }
    }
}
