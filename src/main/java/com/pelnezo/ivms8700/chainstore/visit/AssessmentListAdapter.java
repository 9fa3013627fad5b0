/*
 * Lists assessment items by their description text, one row each, using an item layout whose root
 * is a TextView. The list starts empty and setData swaps in another.
 */
package com.pelnezo.ivms8700.chainstore.visit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.chainstore.visit.bean.Assessment;

import java.util.ArrayList;
import java.util.List;

/**
 * 评估项列表适配器
 */
public class AssessmentListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Assessment> mData = new ArrayList<Assessment>();

    public AssessmentListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<Assessment> data) {
        // Keeps the given reference, not a copy, and does not redraw the list. The value must not
        // be null, because getCount calls size on it.
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.chain_area_list_item, parent, false);
        }
        ((TextView) convertView).setText(mData.get(position).getDescription());
        return convertView;
    }
}
