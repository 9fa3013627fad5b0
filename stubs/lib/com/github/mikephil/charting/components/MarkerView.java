/*
 * Stand-in for MPAndroidChart's MarkerView (com.github.mikephil.charting), written from this app's callers: a view
 * from a layout that the chart draws at the touched value, after refreshContent.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Fills the view for the touched entry; called before each draw. */
    public abstract void refreshContent(Entry e, Highlight highlight);

    /** Offset from the touched point to the view's left: centred by default. */
    public int getXOffset() {
        return -(getWidth() / 2);
    }

    /** Offset from the touched point to the view's top: above it by default. */
    public int getYOffset() {
        return -getHeight();
    }
}
