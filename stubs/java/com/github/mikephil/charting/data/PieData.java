// Stand-in for MPAndroidChart 2.x: the data of a pie chart, one data set.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class PieData extends ChartData<PieDataSet> {

    public PieData() {
        super(new ArrayList<>(), new ArrayList<>());
    }

    public void addXValue(String xVal) {
        getXVals().add(xVal);
    }

    public void setDataSet(PieDataSet dataSet) {
        getDataSets().clear();
        getDataSets().add(dataSet);
    }

    public PieDataSet getDataSet() {
        return getDataSets().isEmpty() ? null : getDataSets().get(0);
    }
}
