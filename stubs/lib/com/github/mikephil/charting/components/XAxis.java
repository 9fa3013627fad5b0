/*
 * Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting), written from this app's callers: the x labels
 * along the bottom.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private int mSpaceBetweenLabels = 4;

    /** Kept only: the labels are drawn at the bottom. */
    public void setPosition(XAxisPosition position) {
    }

    /** Number of labels skipped between two drawn ones. */
    public int getSpaceBetweenLabels() {
        return mSpaceBetweenLabels;
    }

    public void setSpaceBetweenLabels(int spaceCharacters) {
        mSpaceBetweenLabels = spaceCharacters;
    }
}
