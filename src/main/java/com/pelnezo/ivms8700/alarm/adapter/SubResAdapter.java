/*
 * ListView adapter for child resource nodes: each row shows the node's name and one of four icons,
 * chosen by whether the node is a control center and whether it is cascaded. Rows are recycled
 * through a ViewHolder stored in the view tag. The given list is kept by reference.
 */
package com.pelnezo.ivms8700.alarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;

import java.util.ArrayList;

/**
 * 子区域(子分级)列表的Adapter
 */
public class SubResAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<SubResourceNodeBean> dataList;

    public SubResAdapter(Context context, ArrayList<SubResourceNodeBean> dataList) {
        this.inflater = LayoutInflater.from(context);
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public SubResourceNodeBean getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled view is offered; later binds reuse the cached icon and
        // name views.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_alarm_sub_res, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.txt_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SubResourceNodeBean bean = getItem(position);
        // Only a cascade flag of exactly 1 counts as cascaded; any other value gives the plain
        // icon.
        boolean isCascade = bean.getCascadeFlag() == 1;
        // 1: 控制中心, 其他: 区域
        if (1 == bean.getNodeType()) {
            // Example: node type 1 with cascade flag 1 gets img_ctrl_center_cas, while node type 2
            // with flag 0 gets img_area.
            holder.icon.setImageResource(isCascade ? R.drawable.img_ctrl_center_cas : R.drawable.img_ctrl_center);
        } else {
            holder.icon.setImageResource(isCascade ? R.drawable.img_area_cas : R.drawable.img_area);
        }
        holder.name.setText(bean.getName());
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
