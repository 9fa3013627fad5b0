/*
 * Feeds a two-level expandable list: each group is one plan period taken from a PlanPeriodBean,
 * and its children are that period's stores. The adapter keeps its own list of period beans, which
 * the constructor fills and updateData replaces, while the store lists inside those beans stay
 * shared with whoever built them. Group rows show the formatted plan name and an arrow that
 * follows the expanded state. Child rows show store name and address, plus an edit icon when the
 * application holds a decided rating cache entry for that job and store.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.chainstore.offlinevisit.bean.PeriodStoresJsonBean;
import com.pelnezo.ivms8700.chainstore.offlinevisit.bean.PlanPeriodBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description : 未巡店时间段及其下属的门店列表的适配器类
 */

public class UnvisitPeriodListAdapter extends BaseExpandableListAdapter {

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 数据
     */
    private List<PlanPeriodBean> mData = new ArrayList<>();



    /**
     * 构造方法
     * @param context
     * @param list
     */
    public UnvisitPeriodListAdapter(Context context, List<PlanPeriodBean> list) {
        mContext = context;
        // Copies the element references into the adapter's own list. Adding to or removing from
        // the caller's list later does not show here, but edits to the period beans themselves,
        // such as removeStore, do. A null list throws from addAll.
        mData.addAll(list);
    }

    /**
     * 更新数据
     * @param list
     */
    public void updateData(List<PlanPeriodBean> list){
        // Replaces the whole contents, but nothing here notifies the list view, so the caller has
        // to call notifyDataSetChanged afterwards for rows to redraw.
        mData.clear();
        mData.addAll(list);
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Never null, since PlanPeriodBean creates its store list up front and has no setter for
        // it; an empty list gives a group with no children.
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
        // Packs both indexes into one number, e.g. group 2, child 3 gives 23.
        return groupPosition * 10 + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are derived from positions, so they shift whenever the data shifts and are not
        // reported as stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder mHolder;

        // A recycled row already carries its holder in its tag, so views are looked up only when a
        // row is first inflated.
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.offline_unvisit_period_group, parent, false);
            mHolder = new GroupViewHolder();
            mHolder.tv = (TextView) convertView.findViewById(R.id.offline_visit_time_period);
            mHolder.icon = (ImageView) convertView.findViewById(R.id.rating_item_parent_icon);
            convertView.setTag(mHolder);
        } else {
            mHolder = (GroupViewHolder) convertView.getTag();
        }
        // 设置时间段
        try {
            // The string resource is a format pattern that takes the plan name. Any exception
            // while reading the bean or formatting shows fixed error text instead of leaving a
            // recycled row's old text.
            String period = mData.get(groupPosition).getPlanName();
            String periodStr = String.format(mContext.getString(R.string.offline_visit_time_period), period);
            mHolder.tv.setText(periodStr);
        }catch (Exception e){
            mHolder.tv.setText("时间段数据错误");
        }

        // 设置右侧箭头显示状态
        if(isExpanded){
            mHolder.icon.setImageResource(R.drawable.ic_arrow_up);
        }else {
            mHolder.icon.setImageResource(R.drawable.ic_arrow_down);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder mHolder;
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.offline_unvisit_period_child, parent, false);
            mHolder = new ChildViewHolder();
            mHolder.nameView = (TextView) convertView.findViewById(R.id.unvisit_stores_item_name);
            mHolder.addressView = (TextView) convertView.findViewById(R.id.unvisit_stores_item_address);
            mHolder.editView = (ImageView) convertView.findViewById(R.id.unvisit_stores_item_edit);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ChildViewHolder) convertView.getTag();
        }

        // 设置门店名字和地址
        try {
            PeriodStoresJsonBean.ParamsEntity bean = (PeriodStoresJsonBean.ParamsEntity) mData.get(groupPosition).getStoreList().get(childPosition);
            String name = bean.getName();
            String address = bean.getAddress();
            // Both IDs arrive as strings; a missing or non-numeric value throws
            // NumberFormatException, which lands in the catch below.
            int storeId = Integer.parseInt(bean.getStoreID());
            int jobId = Integer.parseInt(bean.getJobID());
            mHolder.nameView.setText(name);
            mHolder.addressView.setText(address);
            // 设置编辑是否显示
            if(MyApplication.getInstance().getDecidedRatingCache(jobId*10000000+storeId) != null){
                mHolder.editView.setVisibility(View.VISIBLE);
            }else {
                mHolder.editView.setVisibility(View.GONE);
            }
        }catch (Exception e){
            // All three views are reset so a recycled row does not keep a previous store's name,
            // address or icon.
            mHolder.nameView.setText("服务器返回数据有错");
            mHolder.addressView.setText("");
            mHolder.editView.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * group ViewHolder
     */
    class GroupViewHolder {
        /**
         * 时间段
         */
        TextView tv = null;
        /**
         * 箭头图标
         */
        ImageView icon = null;
    }

    /**
     * child ViewHolder
     */
    class ChildViewHolder {
        /**
         * store名字
         */
        TextView nameView = null;
        /**
         * store地址
         */
        TextView addressView = null;
        /**
         * 编辑是否显示
         */
        ImageView editView = null;
    }
}
