// Stand-in for MPAndroidChart 2.x: a chart's legend (the stand-in charts draw none).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
