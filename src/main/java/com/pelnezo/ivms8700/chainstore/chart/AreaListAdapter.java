/*
 * Feeds a two-level expandable list from two parallel lists: group i comes from mGroupList, and
 * its children come from entry i of mChildList. Both lists are swapped in wholesale by the
 * setters, and nothing here calls notifyDataSetChanged. Each level inflates a single TextView
 * layout, reuses it through convertView, and shows the node's name.
 */
package com.pelnezo.ivms8700.chainstore.chart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;

import java.util.ArrayList;

/**
 * 区域列表适配器：省为group，市为child
 */
public class AreaListAdapter extends BaseExpandableListAdapter {
    private LayoutInflater mInflater;
    private ArrayList<SubResourceNodeBean> mGroupList = new ArrayList<SubResourceNodeBean>();
    /**
     * Invariant: this list needs at least as many entries as mGroupList. If it has fewer,
     * getChildrenCount and getChildView throw IndexOutOfBoundsException for the extra groups.
     */
    private ArrayList<ArrayList<SubResourceNodeBean>> mChildList = new ArrayList<ArrayList<SubResourceNodeBean>>();

    public AreaListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The reference is stored as given, so later edits to the caller's list show up after a
     * refresh. A null list makes getGroupCount throw.
     */
    public void setGroupList(ArrayList<SubResourceNodeBean> groupList) {
        mGroupList = groupList;
    }

    public void setChildList(ArrayList<ArrayList<SubResourceNodeBean>> childList) {
        mChildList = childList;
    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds returns false to match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, for example the first child of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout root must itself be a TextView, because the result is cast directly
            // below.
            convertView = mInflater.inflate(R.layout.chain_area_group_item, parent, false);
        }
        ((TextView) convertView).setText(mGroupList.get(groupPosition).getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.chain_area_list_item, parent, false);
        }
        ((TextView) convertView).setText(mChildList.get(groupPosition).get(childPosition).getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
