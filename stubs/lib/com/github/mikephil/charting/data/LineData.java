/*
 * Stand-in for MPAndroidChart's LineData (com.github.mikephil.charting), written from this app's callers: the x
 * labels and the line data sets of a chart.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineData {
    private final List<String> mXVals;
    private final List<LineDataSet> mDataSets;
    private int mValueTextColor = Color.BLACK;
    private float mValueTextSize = 9f;

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        mXVals = xVals;
        mDataSets = dataSets;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<LineDataSet> getDataSets() {
        return mDataSets;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    /**
     * Both setters only store the value here; the library also applies it to every data set.
     */
    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    /** Size in dp. */
    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }
}
