/*
 * Adapts a mixed list of control units, regions and doors, choosing each row's name, icon and
 * detail text by the item's runtime type. Doors show their status and no arrow, and tapping one
 * opens the door detail screen with the door as an extra. Control units and regions show child
 * counts and an arrow; tapping one sends the add broadcast that DoorListActivity handles to push
 * the next level. setData keeps appending to the same data until clearData drops it.
 */
package com.pelnezo.ivms8700.door;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.door.bean.Door;
import com.pelnezo.ivms8700.door.bean.Region;
import com.pelnezo.ivms8700.resource.bean.ControlUnit;
import com.pelnezo.ivms8700.widget.Toaster;

import java.util.List;

/**
 * 门禁控制点列表适配器
 */
public class DoorListAdapter extends BaseAdapter {
	/**
	 * Null until the first setData. The first non-null list is kept as is and later lists are
	 * appended to it, so that first list must support addAll.
	 */
	private List<Object> mData;

	private Activity mActivity;

	private class ViewHolder {
		TextView itemTxt;
		ImageView itemImg;
		ImageView iv_go;
		TextView tx_detail;
	}

	public DoorListAdapter(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Example: setData([a]) then setData([b, c]) leaves [a, b, c]. A null argument changes
	 * nothing.
	 */
	public void setData(List<Object> data) {
		if (data != null) {
			if (mData == null) {
				mData = data;
			} else {
				mData.addAll(data);
			}
		}
	}
	
	/**
	 * Setting the data to null makes the next setData adopt its argument instead of appending to
	 * it.
	 */
	public void clearData(){
		mData = null;
	}

	@Override
	public int getCount() {
		return (mData != null) ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (mData != null) ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.pelnezo_door_item, null);
			holder.itemTxt = (TextView) convertView.findViewById(R.id.tx_name);
			holder.itemImg = (ImageView) convertView
					.findViewById(R.id.img_icon);
			holder.iv_go = (ImageView) convertView
					.findViewById(R.id.iv_go);
			holder.tx_detail = (TextView) convertView
					.findViewById(R.id.tx_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An object of none of the three types gets an empty name and detail, the door icon and a
		// visible arrow, and tapping it does nothing.
		final Object itemData = getItem(position);
		if (null != itemData) {
			String desc = getItemName(itemData);
			holder.itemTxt.setText(desc);
			holder.itemImg.setImageResource(getItemImg(itemData));
			if(itemData instanceof Door){
				holder.iv_go.setVisibility(View.GONE);
			}else{
				holder.iv_go.setVisibility(View.VISIBLE);
			}
			desc = getItemDetail(itemData);
			holder.tx_detail.setText(desc);
			// The listener is replaced on each bind so a recycled row acts on its current item.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(itemData instanceof Door){
						operateDoor((Door)itemData);
					}else{
						gotoNextLevelList(itemData);
					}
				}
			});
		}

		return convertView;
	}
	
	private void operateDoor(Door info) {
		if (null == info) {
        	Toaster.showShort(mActivity, R.string.txtExceptionOper);
        } else {
    		Intent it = new Intent(mActivity, DoorDetailActivity.class);
    		it.putExtra("Door", info);
	        mActivity.startActivity(it);        	
        }
	}

	private String getItemName(Object itemData) {
		String name = "";
		if(itemData instanceof ControlUnit){
			ControlUnit info = ((ControlUnit) itemData);
			name = info.getName();
		}else if(itemData instanceof Region){
			Region info = ((Region) itemData);
			name = info.getName();
		}else if(itemData instanceof Door){
			Door info = ((Door) itemData);
			name = info.getName();
		}
		return name;
	}
	
	private String getItemDetail(Object itemData) {
		String desc = "";
		if(itemData instanceof ControlUnit){
			ControlUnit info = ((ControlUnit) itemData);
			// Each label is followed directly by its count, e.g. sub-unit label, 2, sub-region
			// label, 5; no separator is added here.
			desc = mActivity.getResources().getString(R.string.sub_control_unit) + info.getSubControlUnitNum() + mActivity.getResources().getString(R.string.control_sub_region) + info.getSubRegionNum();
		}else if(itemData instanceof Region){
			Region info = ((Region) itemData);
			desc = mActivity.getResources().getString(R.string.region_sub_region) + info.getSubRegionNum() + mActivity.getResources().getString(R.string.region_door) + info.getTotalNum();
		}else if(itemData instanceof Door){
			Door info = ((Door) itemData);
			// A door with online value 0, or any value other than 1, shows only the offline text.
			// For online doors, states 1 to 4 pick the open, close, often-open and often-close
			// texts, and 0 or any other state shows unknown.
			switch (info.getIsOnline()) {
			case 0:
				desc = mActivity.getResources().getString(R.string.status_outline);
				break;
			case 1:
				switch (info.getState()) {
				case 0:
					desc = mActivity.getResources().getString(R.string.door_status_unknown);
					break;
				case 1:
					desc = mActivity.getResources().getString(R.string.door_status_open);
					break;
				case 2:
					desc = mActivity.getResources().getString(R.string.door_status_close);
					break;
				case 3:
					desc = mActivity.getResources().getString(R.string.door_status_often_open);
					break;
				case 4:
					desc = mActivity.getResources().getString(R.string.door_status_often_close);
					break;
				default:
					desc = mActivity.getResources().getString(R.string.door_status_unknown);
					break;
				}
				break;
			default:
				desc = mActivity.getResources().getString(R.string.status_outline);
				break;
			}
		}
		return desc;
	}

	private int getItemImg(Object itemData) {
		// The door icon is the default, so unknown types get it as well.
		int img = R.drawable.list_door;
		if(itemData instanceof ControlUnit){
			img = R.drawable.camera_list_cotrol_unit;
		}else if(itemData instanceof Region){
			img = R.drawable.camera_list_region;
		}else if(itemData instanceof Door){
			img = R.drawable.list_door;
		}
		return img;
	}

	/**
	 * Only ControlUnit and Region lead to another level; a null item shows the exception toast.
	 */
	protected void gotoNextLevelList(final Object info) {
		if(null == info){
			Toaster.showShort(mActivity, R.string.txtExceptionOper);
		}else{
			if(info instanceof ControlUnit){
				gotoNextLevelListFromCtrlUnit((ControlUnit)info);
			}else if(info instanceof Region){
				gotoNextLevelListFromRegion((Region)info);
			}
		}
		
	}
	
	private void gotoNextLevelListFromCtrlUnit(ControlUnit info){
		// Uses the action DoorListActivity listens for. The unit goes under the "ControlUnit" key,
		// which the receiver checks first and reads back with getSerializableExtra.
		Intent it = new Intent("com.pelnezo.ivms8700.door_frag_add");
		it.putExtra("ControlUnit", info);
		mActivity.sendBroadcast(it);
	}
	
	private void gotoNextLevelListFromRegion(Region info){
		// Same broadcast as for a control unit, but under the "Region" key, which the receiver
		// only checks when no "ControlUnit" extra is present.
		Intent it = new Intent("com.pelnezo.ivms8700.door_frag_add");
		it.putExtra("Region", info);
		mActivity.sendBroadcast(it);
	}
	
}
