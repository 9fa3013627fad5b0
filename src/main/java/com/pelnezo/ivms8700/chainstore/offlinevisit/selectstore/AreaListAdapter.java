/*
 * Behaves exactly as the chart package's AreaListAdapter; only the package and import name differ.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.selectstore;

import android.content.Context;

/**
 * 区域列表适配器：与客流统计的区域列表相同
 */
public class AreaListAdapter extends com.pelnezo.ivms8700.chainstore.chart.AreaListAdapter {

    public AreaListAdapter(Context context) {
        super(context);
    }
}
