/*
 * ListView adapter for defences: each row shows a bean's name and a state label picked from its
 * numeric state code. Rows are recycled through a ViewHolder kept in the view tag. The list passed
 * in is held by reference, so changes to it show after notifyDataSetChanged.
 */
package com.pelnezo.ivms8700.alarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.alarm.bean.SubSystemAndDefenceBean;

import java.util.ArrayList;

/**
 * 防区列表的Adapter
 */
public class DefenceAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<SubSystemAndDefenceBean> dataList;

    public DefenceAdapter(Context context, ArrayList<SubSystemAndDefenceBean> dataList) {
        this.inflater = LayoutInflater.from(context);
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of failing.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public SubSystemAndDefenceBean getItem(int position) {
        // The list widget asks only for positions below getCount, so the list is non-null whenever
        // this runs.
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the row index and change when the data is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; the holder caches both
        // TextViews so later binds skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_alarm_defence, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.state = (TextView) convertView.findViewById(R.id.txt_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SubSystemAndDefenceBean bean = getItem(position);
        holder.name.setText(bean.getName());
        // 1: 已旁路, 2: 正常(可旁路), 其他: 未知
        int stateStrResId;
        // Example: state 1 shows the bypass text, 2 shows the normal text, and 0 or 3 fall through
        // to the unknown text.
        switch (bean.getState()) {
            case 1:
                stateStrResId = R.string.alarm_defence_state_bypass;
                break;
            case 2:
                stateStrResId = R.string.alarm_defence_state_normal;
                break;
            default:
                stateStrResId = R.string.sub_system_state_unknown;
                break;
        }
        holder.state.setText(stateStrResId);
        return convertView;
    }

    /**
     * Caches the name and state views of one row so a recycled row can be bound directly.
     */
    private static class ViewHolder {
        TextView name;
        TextView state;
    }
}
