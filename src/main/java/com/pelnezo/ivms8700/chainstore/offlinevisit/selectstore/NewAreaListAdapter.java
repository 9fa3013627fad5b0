/*
 * Behaves exactly as the chart package's NewAreaListAdapter. The superclass is written fully
 * qualified because both classes share a simple name.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.selectstore;

import android.content.Context;

import com.pelnezo.ivms8700.chainstore.offlinevisit.selectstore.bean.CitysJsonBean.Province;

import java.util.List;

/**
 * 省/市列表适配器：与客流统计的省/市列表相同
 */
public class NewAreaListAdapter extends com.pelnezo.ivms8700.chainstore.chart.NewAreaListAdapter {

    /**
     * The province list is passed straight to the parent, which keeps the same reference.
     */
    public NewAreaListAdapter(Context context, List<Province> data) {
        super(context, data);
    }
}
