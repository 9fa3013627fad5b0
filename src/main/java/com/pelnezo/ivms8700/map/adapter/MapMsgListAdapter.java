/*
 * Feeds an AdapterView such as a ListView with the messages of one map marker, inflating one
 * map_msg_list_item row per BaseMsgItem and filling it with the item's name and time. setData
 * keeps the caller's list by reference and clearData drops it. Neither method calls
 * notifyDataSetChanged, so the caller must call it for the view to refresh.
 */
package com.pelnezo.ivms8700.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.map.bean.BaseMsgItem;

import java.util.List;

/**
 * 地图标记点弹出菜单中的消息列表
 * 
 */
public class MapMsgListAdapter extends BaseAdapter
{
	private List<BaseMsgItem> mData;

	private LayoutInflater inflater;

	public MapMsgListAdapter(Context context)
	{
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(List<BaseMsgItem> mData)
	{
		this.mData = mData;
	}

	public void clearData()
	{
		this.mData = null;
	}

	@Override
	public int getCount()
	{
		// A null list counts as zero rows, so the adapter can be attached before setData and left
		// attached after clearData.
		return mData != null ? mData.size() : 0;
	}

	@Override
	public BaseMsgItem getItem(int position)
	{
		return mData != null ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		// The position is used as the row ID, so IDs shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// View holder pattern: a recycled row already carries its ViewHolder in its tag, so
		// findViewById runs only when a row is first inflated.
		if (convertView == null)
		{
			// Passing parent with attachToRoot false keeps the row's XML layout params without
			// adding the row to the list here.
			convertView = inflater.inflate(R.layout.map_msg_list_item, parent, false);
			holder = new ViewHolder();
			holder.tv_msg_name = (TextView) convertView.findViewById(R.id.tv_msg_name);
			holder.tv_msg_time = (TextView) convertView.findViewById(R.id.tv_msg_time);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		BaseMsgItem item = getItem(position);
		holder.tv_msg_name.setText(item.getName());
		holder.tv_msg_time.setText(item.getTime());
		return convertView;
	}

	private static class ViewHolder
	{
		public TextView tv_msg_name;
		public TextView tv_msg_time;
	}
}
