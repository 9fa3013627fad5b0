/*
 * Feeds an expandable list from a single list of Province objects. Each province's nested province
 * node gives the group label, and its city list gives the children. The list is taken by reference
 * in the constructor and never copied. Views are single TextViews reused through convertView.
 */
package com.pelnezo.ivms8700.chainstore.chart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.chainstore.offlinevisit.selectstore.bean.CitysJsonBean.Province;

import java.util.List;

/**
 * 省/市列表适配器：省为group，其城市为child
 */
public class NewAreaListAdapter extends BaseExpandableListAdapter {
    private LayoutInflater mInflater;
    private List<Province> mData;

    /**
     * data must be non-null, since every count and lookup dereferences it directly.
     */
    public NewAreaListAdapter(Context context, List<Province> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each Province must return a non-null city list, otherwise counting its children throws.
        return mData.get(groupPosition).getCities().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mData.get(groupPosition).getCities().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within the group and repeat across groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The group layout root must be a TextView, because of the cast that follows.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.chain_area_group_item, parent, false);
        }
        ((TextView) convertView).setText(mData.get(groupPosition).getProvince().getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.chain_area_list_item, parent, false);
        }
        ((TextView) convertView).setText(mData.get(groupPosition).getCities().get(childPosition).getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
