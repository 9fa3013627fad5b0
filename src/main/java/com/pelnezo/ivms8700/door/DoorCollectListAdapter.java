/*
 * Binds favourite door records to list rows that show the name and a status line. The status line
 * comes from the record's online flag and state, which are stored as numeric strings. Tapping a
 * row builds a Door from the record and opens DoorDetailActivity with it. setData appends to
 * whatever the adapter already holds, so callers call clearData first to replace the rows.
 */
package com.pelnezo.ivms8700.door;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.db.dao.DoorCollect;
import com.pelnezo.ivms8700.door.bean.Door;
import com.pelnezo.ivms8700.widget.Toaster;

import java.util.List;

/**
 * 
 *门收藏列表 Adapter
 *
 */
public class DoorCollectListAdapter extends BaseAdapter {

	/** 活动 */
	private Activity mActivity;
	/** 数据源 */
	private List<DoorCollect> mData;

	/**
	 * @param activity
	 */
	public DoorCollectListAdapter(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 追加数据
	 * 
	 * @param data
	 */
	public void setData(List<DoorCollect> data) {
		// Null input is ignored. The first list given is kept by reference, and later calls add
		// into that same list, which changes the caller's list.
		if (data != null) {
			if (mData == null) {
				mData = data;
			} else {
				mData.addAll(data);
			}
		}
	}

	public void clearData() {
		mData = null;
	}

	@Override
	public int getCount() {
		// After clearData the adapter reports zero rows until new data arrives.
		return mData != null ? mData.size() : 0;
	}

	@Override
	public DoorCollect getItem(int position) {
		return mData != null ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates its views once and keeps them in a ViewHolder tag. A recycled row
		// reuses them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mActivity.getLayoutInflater().inflate(R.layout.pelnezo_door_item,
					null);
			holder.itemTxt = (TextView) convertView.findViewById(R.id.tx_name);
			holder.tx_detail = (TextView) convertView.findViewById(R.id.tx_detail);
			holder.itemImg = (ImageView) convertView
					.findViewById(R.id.img_icon);
			holder.iv_go = (ImageView) convertView.findViewById(R.id.iv_go);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.iv_go.setVisibility(View.GONE);
		holder.itemImg.setImageResource(R.drawable.list_door);
		final DoorCollect itemData = getItem(position);
		if (itemData != null) {
			holder.itemTxt.setText(getItemName(itemData.getName()));
			holder.tx_detail.setText(getItemDetail(itemData));
			// The listener is reset on each bind, so a recycled row opens the door it currently
			// shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					operateDoor(itemData);
				}
			});
		}
		return convertView;
	}

	/**
	 * 操作门，进入门详情
	 * @param info
	 */
	private void operateDoor(DoorCollect info) {
		if(info == null) {
			// Shows a short error message instead of opening the detail screen.
			Toaster.showShort(mActivity, R.string.txtExceptionOper);
		} else {
			Door door = new Door();
			door.setID(info.getID());
			door.setName(info.getName());
			door.setDoorPosition(info.getPosition());
			// The online flag and state must be numeric strings, as the activity writes them. Any
			// other value throws NumberFormatException here.
			door.setIsOnline(Integer.parseInt(info.getIsOnline()));
			door.setState(Integer.parseInt(info.getState()));
			Intent intent = new Intent(mActivity,
					DoorDetailActivity.class);
			intent.putExtra("Door", door);
			mActivity.startActivity(intent);
		}
		
	}

	/**
	 * 获取条目名称
	 * 
	 * @param name
	 * @return
	 */
	private String getItemName(String name) {
		// Names that StringUtil.isStrEmpty rejects are shown as blank text.
		return StringUtil.isStrEmpty(name) ? "" : name;
	}
	
	private String getItemDetail(DoorCollect itemData) {
		String detail = null;
		// Example: isOnline "1" with state "2" shows door_status_close. State values outside 0 to
		// 4 show unknown, and any isOnline other than 1 shows offline. Both fields are parsed, so
		// non-numeric values throw.
		switch (Integer.parseInt(itemData.getIsOnline())) {
		case 0://离线
			detail = mActivity.getResources().getString(R.string.status_outline);
			break;
		case 1://在线
			switch (Integer.parseInt(itemData.getState())) {
			case 0://未知
				detail = mActivity.getResources().getString(R.string.door_status_unknown);
				break;
			case 1://打开
				detail = mActivity.getResources().getString(R.string.door_status_open);
				break;
			case 2://关闭
				detail = mActivity.getResources().getString(R.string.door_status_close);
				break;
            case 3://长期打开
                detail = mActivity.getResources().getString(R.string.door_status_often_open);
                break;
            case 4://长期关闭
                detail = mActivity.getResources().getString(R.string.door_status_often_close);
                break;
            default://未知
                detail = mActivity.getResources().getString(R.string.door_status_unknown);
                break;
			}
			break;
		default://离线
			detail = mActivity.getResources().getString(R.string.status_outline);
			break;
		}
		return detail;
	}

	/**
	 * 视图控件容器类
	 * 
	 *
	 */
	private class ViewHolder {
		/** 图标 */
		ImageView itemImg;
		/** 选项名字文本框 */
		TextView itemTxt;
		/**详情*/
		TextView tx_detail;
		ImageView iv_go;
	}

}
