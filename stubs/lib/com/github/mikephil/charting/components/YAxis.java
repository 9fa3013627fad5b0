/*
 * Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting), written from this app's callers: a value axis
 * at the left or right of the chart.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        /**
         * Only LEFT is defined here; the library's AxisDependency also has RIGHT.
         */
        LEFT
    }
}
