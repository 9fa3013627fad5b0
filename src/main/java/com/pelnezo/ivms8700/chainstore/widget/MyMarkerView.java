/*
 * A chart marker that shows the highlighted entry's value as a whole number.
 */
package com.pelnezo.ivms8700.chainstore.widget;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * 图表选中点上显示数值的标记
 */
public class MyMarkerView extends MarkerView {
    private TextView tvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        // 布局的根就是显示数值的TextView
        tvContent = (TextView) getChildAt(0);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The long cast truncates toward zero: 12.9 shows as "12" and -3.7 as "-3".
        tvContent.setText(String.valueOf((long) e.getVal()));
    }
}
