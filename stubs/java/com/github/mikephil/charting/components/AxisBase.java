// Stand-in for MPAndroidChart 2.x: what the X and Y axes share.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

    private boolean drawGridLines = true;

    /**
     * Stored only; this stub draws no grid lines.
     */
    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }
}
