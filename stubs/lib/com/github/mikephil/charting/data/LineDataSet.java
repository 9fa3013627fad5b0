/*
 * Stand-in for MPAndroidChart's LineDataSet (com.github.mikephil.charting), written from this app's callers: the
 * entries of one line and how it is drawn.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

/**
 * Keeps one line's entries and style in plain fields: line width and circle size stay in dp as
 * given, where the library clamps the width and converts both to pixels, and no minimum or maximum
 * is computed over the entries, as the library does.
 */
public class LineDataSet {
    private final List<Entry> mYVals;
    private final String mLabel;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private int mColor = Color.BLACK;
    private int mCircleColor = Color.BLACK;
    private float mLineWidth = 1f;
    private float mCircleSize = 4f;
    private int mFillAlpha = 85;
    private int mFillColor = Color.BLACK;
    private int mHighLightColor = Color.BLACK;
    private boolean mDrawCircleHole = true;
    private boolean mDrawFilled;
    private boolean mDrawValues = true;

    public LineDataSet(List<Entry> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
    }

    public List<Entry> getYVals() {
        return mYVals;
    }

    public String getLabel() {
        return mLabel;
    }

    /** Kept only: the chart draws every set against its left axis. */
    public void setAxisDependency(YAxis.AxisDependency axisDependency) {
        mAxisDependency = axisDependency;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getCircleColor() {
        return mCircleColor;
    }

    public void setCircleColor(int circleColor) {
        mCircleColor = circleColor;
    }

    /** Width in dp. */
    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    /** Radius in dp. */
    public float getCircleSize() {
        return mCircleSize;
    }

    public void setCircleSize(float circleSize) {
        mCircleSize = circleSize;
    }

    public int getFillAlpha() {
        return mFillAlpha;
    }

    public void setFillAlpha(int fillAlpha) {
        mFillAlpha = fillAlpha;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setFillColor(int fillColor) {
        mFillColor = fillColor;
    }

    public int getHighLightColor() {
        return mHighLightColor;
    }

    public void setHighLightColor(int highLightColor) {
        mHighLightColor = highLightColor;
    }

    public boolean isDrawCircleHoleEnabled() {
        return mDrawCircleHole;
    }

    public void setDrawCircleHole(boolean drawCircleHole) {
        mDrawCircleHole = drawCircleHole;
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    public void setDrawFilled(boolean drawFilled) {
        mDrawFilled = drawFilled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public void setDrawValues(boolean drawValues) {
        mDrawValues = drawValues;
    }
}
