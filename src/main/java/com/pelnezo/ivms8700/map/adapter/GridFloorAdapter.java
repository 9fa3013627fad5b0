/*
 * Feeds a grid of floor cells from a list of FloorInfo, showing an alarm icon on floors with an
 * alarm and highlighting the selected floor. Callers pass the list through setData and can also
 * set the selected floor, the building name and a refresh listener before the grid is drawn. A tap
 * does one of two things, fixed at construction: in building mode it opens MapFloorActivity with
 * the whole floor list packed in a FloorsBundle; otherwise it hands the tapped floor to the
 * listener.
 */
package com.pelnezo.ivms8700.map.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.map.MapFloorActivity;
import com.pelnezo.ivms8700.map.bean.FloorInfo;
import com.pelnezo.ivms8700.map.bean.FloorsBundle;

import java.util.List;

/**
 * 地图上楼层GRID控件数据实体类
 * 
 */
public class GridFloorAdapter extends BaseAdapter
{
	/**
	 * Backing list; null means no rows, and getCount, getItem and getView each check for it.
	 */
	private List<FloorInfo> mData;

	private LayoutInflater inflater;

	private Context context;
	
	private String name;
	
	private FloorInfo floorInfo;
	
	/**
	 * Read only in the click handler, where it decides whether a tap opens MapFloorActivity or
	 * calls listener.refresh.
	 */
	private boolean isBuilding;
	
	// 楼层刷新的回调函数
	private MapRefreshListener listener;
	
	public GridFloorAdapter(Context context,boolean isBuilding)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.isBuilding = isBuilding;

	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show after the next notify.
	 */
	public void setData(List<FloorInfo> mData)
	{
		this.mData = mData;
		notifyDataSetChanged();
	}
	
	/**
	 * Read only when a tap in building mode builds the FloorsBundle, so set it before the grid can
	 * be clicked.
	 */
	public void setName(String name)
	{
		this.name = name;

	}
	
	/**
	 * Drops the list without calling notifyDataSetChanged; the grid shows zero rows only when it
	 * next asks getCount.
	 */
	public void clearData()
	{
		this.mData = null;

	}
	
	/**
	 * Floor to highlight; getView compares its id with each row's id.
	 */
	public void setFloorInfo(FloorInfo floorInfo)
	{
		this.floorInfo = floorInfo;
	}
	
	
	public void setListener(MapRefreshListener listener)
	{
		this.listener = listener;
	}

	@Override
	public int getCount()
	{
		return mData != null ? mData.size() : 0;
	}

	@Override
	public FloorInfo getItem(int position)
	{
		// Returns null when there is no list; otherwise position must lie in 0..size-1 or List.get
		// throws.
		return mData != null ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		// The row position doubles as the id, so ids change when a different list is set.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// With no list, the recycled view comes back unchanged, and it may be null.
		if (mData != null)
		{
			ViewHolder holder;
			View v = null;

			// Inflates on first use and caches the child views in a ViewHolder stored as the
			// view's tag; a recycled view reuses that holder.
			if (convertView == null)
			{
				holder = new ViewHolder();
				// 加载构造好的界面
				v = inflater.inflate(R.layout.grid_building_floor_item, null);
				holder.lin_item = (LinearLayout) v.findViewById(R.id.lin_item);
				holder.tv_floor_name = (TextView) v
						.findViewById(R.id.tv_floor_name);
				holder.iv_alarm = (ImageView) v.findViewById(R.id.iv_alarm);
				v.setTag(holder);
			}
			else
			{
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}
			// The single return at the end hands back convertView, so it must point at the bound
			// view.
			convertView = v;

			final FloorInfo item = getItem(position);
			if (item != null)
			{
				holder.tv_floor_name.setText(item.getName());
				if (item.isHasAlarm())
				{
					holder.iv_alarm.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.iv_alarm.setVisibility(View.GONE);
				}
				
				// Highlights only when the selected floor has a non-empty id; otherwise background
				// and text colour stay as the layout or an earlier binding left them. Example:
				// with selected id "3", the row with id "3" gets white text on the pressed shape,
				// and every other row gets dark grey text on the selector.
				if (floorInfo != null)
				{
					String id = floorInfo.getId();
					if (!TextUtils.isEmpty(id))
					{
						if (id.equals(item.getId()))
						{
							holder.lin_item
									.setBackgroundResource(R.drawable.shape_building_floor_pre);
							holder.tv_floor_name.setTextColor(Color.WHITE);
						}
						else
						{
							holder.lin_item
									.setBackgroundResource(R.drawable.shape_building_floor_selector);
							holder.tv_floor_name.setTextColor(Color
									.parseColor("#404040"));
						}
					}
				}
				
				
				// A new listener is made for each binding and captures this row's item, so a
				// recycled view acts on the floor it currently shows.
				v.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						if (isBuilding)
						{
							Intent intent = new Intent();
							intent.setClass(context, MapFloorActivity.class);
							FloorsBundle bundle = new FloorsBundle(name, item,
									mData);
							intent.putExtra("FloorsBundle", bundle);
							context.startActivity(intent);
						}
						else
						{
							if(listener != null)
							{
								listener.refresh(item);
							}
						}

					}
				});
			}
		}

		return convertView;
	}

	/**
	 * Child views found once per inflated cell and kept in the view's tag.
	 */
	private static class ViewHolder
	{
		public LinearLayout lin_item;
		public TextView tv_floor_name;
		public ImageView iv_alarm;
	}

	
	
	/**
	 * Called only in non-building mode, with the tapped floor.
	 */
	public interface MapRefreshListener
	{
		void refresh(FloorInfo floorInfo);
	}
}
