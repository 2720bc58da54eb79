// Stand-in for MPAndroidChart 2.x: the settings of a Y axis (left or right) of a line chart.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    private int labelCount = 6;
    private boolean forceLabels;
    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private boolean startAtZero = true;
    private ValueFormatter valueFormatter;

    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public boolean isStartAtZeroEnabled() {
        return startAtZero;
    }

    /**
     * Kept but never called, since this stub draws no axis labels.
     */
    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
