/*
 * Flat list of store nodes, each shown by name in a single reused TextView. setData swaps the list
 * without notifying, so the caller must trigger a refresh.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.selectstore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 门店列表适配器
 */
public class StoreListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Starting with an empty list makes getCount return 0 before setData is called.
     */
    private List<SubResourceNodeBean> mData = new ArrayList<SubResourceNodeBean>();

    public StoreListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The reference is kept as given. A null list makes getCount throw.
     */
    public void setData(List<SubResourceNodeBean> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /** 位置超出范围(如列表头)时返回null */
    @Override
    public SubResourceNodeBean getItem(int position) {
        // With 3 items, positions 0 to 2 return nodes, while 3 or -1 return null instead of
        // throwing.
        return (position >= 0 && position < mData.size()) ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The item layout root must be a TextView, because of the cast below.
            convertView = mInflater.inflate(R.layout.chain_area_list_item, parent, false);
        }
        ((TextView) convertView).setText(mData.get(position).getName());
        return convertView;
    }
}
