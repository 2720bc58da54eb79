// Stand-in for MPAndroidChart 2.x: a pie chart drawn as plain coloured slices, a ring when the
// hole is transparent, with its centre text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart<PieData> {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean usePercentValues;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private String centerText;
    private boolean drawCenterText = true;
    private boolean holeTransparent;
    private float transparentCircleRadius = 55f;

    public PieChart(Context context) {
        super(context);
        init();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFF000000);
        setCenterTextSize(12f);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
        invalidate();
    }

    /**
     * Only stored: the pie never turns under a finger in this stub, while MPAndroidChart lets a
     * drag rotate it when this is on.
     */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setCenterText(String text) {
        centerText = text;
        invalidate();
    }

    /** The size is in dp. */
    public void setCenterTextSize(float size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics()));
        invalidate();
    }

    public void setCenterTextTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public void setCenterTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
        invalidate();
    }

    public void setHoleColorTransparent(boolean enabled) {
        holeTransparent = enabled;
        invalidate();
    }

    /**
     * Ignored when drawing: no translucent circle is painted around the hole in this stub.
     */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        PieData data = getData();
        PieDataSet set = data != null ? data.getDataSet() : null;
        if (set != null && size > 0) {
            float total = 0;
            for (Entry entry : set.getEntries()) {
                total += Math.max(0, entry.getVal());
            }
            // Only a transparent hole leaves a ring here; otherwise the pie is solid, unlike
            // MPAndroidChart, which by default draws a hole in its hole colour.
            float ring = holeTransparent ? size / 4 : 0;
            float inset = ring / 2;
            RectF oval = new RectF((getWidth() - size) / 2 + inset, (getHeight() - size) / 2 + inset,
                    (getWidth() + size) / 2 - inset, (getHeight() + size) / 2 - inset);
            paint.setStyle(holeTransparent ? Paint.Style.STROKE : Paint.Style.FILL);
            paint.setStrokeWidth(ring);
            float angle = rotationAngle;
            for (int i = 0; i < set.getEntries().size() && total > 0; i++) {
                float sweep = 360f * Math.max(0, set.getEntries().get(i).getVal()) / total;
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle, sweep, !holeTransparent, paint);
                angle += sweep;
            }
        }
        if (drawCenterText && centerText != null) {
            float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(centerText, getWidth() / 2f, y, textPaint);
        }
    }
}
