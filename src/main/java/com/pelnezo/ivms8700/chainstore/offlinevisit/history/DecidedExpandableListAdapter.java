/*
 * Expandable list of reviewed plan periods. Each DecidedTimerPeriod is a group showing its plan
 * name through a format string, with an up or down arrow that follows the expanded state. Its
 * stores are the children, each showing a name and a numeric score. The store type is the Store
 * nested in the history.bean PeriodStoresJsonBean. The data list is held by reference and never
 * copied.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.chainstore.offlinevisit.history.bean.DecidedTimerPeriod;
import com.pelnezo.ivms8700.chainstore.offlinevisit.history.bean.PeriodStoresJsonBean;

import java.util.List;

/**
 * 已评巡店历史适配器：计划时间段为group，已评门店及得分为child
 */
public class DecidedExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * The Context is kept only to load the period format string in getGroupView.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    private List<DecidedTimerPeriod> mData;

    public DecidedExpandableListAdapter(Context context, List<DecidedTimerPeriod> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The store list must be non-null. DecidedTimerPeriod starts with an empty list, but its
        // setter can replace it with anything.
        return mData.get(groupPosition).getStoreList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mData.get(groupPosition).getStoreList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within the group, so they repeat across groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The group layout is the same one used for the unvisited-period list, and it must
            // contain the period text and the arrow icon ids.
            convertView = mInflater.inflate(R.layout.offline_unvisit_period_group, parent, false);
        }
        TextView periodView = (TextView) convertView.findViewById(R.id.offline_visit_time_period);
        // The string resource is a pattern whose placeholder receives the plan name.
        periodView.setText(String.format(mContext.getString(R.string.offline_visit_time_period),
                mData.get(groupPosition).getPlanName()));
        ((ImageView) convertView.findViewById(R.id.rating_item_parent_icon))
                .setImageResource(isExpanded ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.chain_rating_child_item, parent, false);
        }
        // The score is shown as a plain number via String.valueOf. There is no not-rated text
        // here, unlike the rating adapter.
        PeriodStoresJsonBean.Store store = mData.get(groupPosition).getStoreList().get(childPosition);
        ((TextView) convertView.findViewById(R.id.chain_rating_item_name)).setText(store.getName());
        ((TextView) convertView.findViewById(R.id.chain_rating_item_score)).setText(String.valueOf(store.getScore()));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
