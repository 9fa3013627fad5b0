/*
 * Shows a mixed list of control units, regions and cameras as rows in an Android list. Each row
 * gets a name, an icon and a detail line built from string resources and counts. Tapping a control
 * unit or region broadcasts it so a receiver can load the next level. Tapping a camera opens an
 * inline menu of live, playback and detail buttons under that row, and at most one menu is open at
 * a time, tracked by mIndex and isExpand. The live and playback buttons check the camera's
 * capability string before starting their screen.
 */
package com.pelnezo.ivms8700.resource;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.chainstore.visit.StoreLiveActivity;
import com.pelnezo.ivms8700.door.bean.Region;
import com.pelnezo.ivms8700.live.LiveActivity;
import com.pelnezo.ivms8700.modelaccess.ModelAccessController;
import com.pelnezo.ivms8700.playback.PlayBackActivity;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.resource.bean.ControlUnit;
import com.pelnezo.ivms8700.widget.Toaster;

import java.util.List;

public class ResourceListAdapter extends BaseAdapter {

	/**
	 * Holds ControlUnit, Region and Camera objects together and is null after clearData; later
	 * setData calls append into the first list passed in, so that caller's list changes too.
	 */
	private List<Object> mData;
	private Activity mActivity;

	private boolean isExpand = true;
	/**
	 * Position of the camera row last tapped, or -1 for none; getView shows that row's menu only
	 * while isExpand is true.
	 */
	private int mIndex = -1;

	public ResourceListAdapter(Activity activity) {
		this.mActivity = activity;
	}

	/** set data, or append it to the existing data */
	public void setData(List<Object> newData) {
		// A null list is ignored, and no notifyDataSetChanged is made here, so the caller must
		// refresh the list.
		if (newData != null) {
			if (mData == null) {
				this.mData = newData;
			} else {
				this.mData.addAll(newData);
			}
		}
	}

	public void clearData() {
		mData = null;
		// Resetting the position means no menu is open on the next list; isExpand is left as is,
		// but selecting a row sets it to true again.
		mIndex = -1;
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData != null ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.pelnezo_resource_item, null);
			holder.itemTxt = (TextView) convertView.findViewById(R.id.tx_name);
			holder.itemImg = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.iv_go = (ImageView) convertView.findViewById(R.id.iv_go);
			holder.layoutMenu = convertView.findViewById(R.id.ll_meun);
			holder.tx_detail = (TextView) convertView.findViewById(R.id.tx_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind because a recycled row keeps the old visibility; with mIndex 3 and
		// isExpand true, only row 3 shows its menu.
		holder.layoutMenu.setVisibility(((mIndex == position) && isExpand) ? View.VISIBLE
				: View.GONE);

		final Object itemData = getItem(position);
		if (null != itemData) {
			holder.itemTxt.setText(getItemName(itemData));
			holder.itemImg.setImageResource(getItemImg(itemData));
			holder.tx_detail.setText(getItemDetail(itemData));
			if (itemData instanceof Camera) {
				holder.iv_go.setVisibility(View.GONE);
				operateCamera(convertView, (Camera) itemData);
				// An online value of 0 dims the icon to alpha 100 of 255, and any other value
				// leaves it opaque, even values that getItemDetail labels as offline.
				if (((Camera) itemData).getIsOnline() == 0) {
					holder.itemImg.setAlpha(100);
				} else {
					holder.itemImg.setAlpha(255);
				}
			} else {
				holder.iv_go.setVisibility(View.VISIBLE);
				// Restores full alpha because this recycled row may last have shown a dimmed
				// camera.
				holder.itemImg.setAlpha(255);
			}

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemData instanceof Camera) {
						View layoutMenu = v.findViewById(R.id.ll_meun);
						// Tapping the selected row again toggles its menu in place without
						// rebinding. Tapping another row moves the selection and rebinds every row
						// so the old menu closes; with mIndex 2 and a tap on row 5, mIndex becomes
						// 5, isExpand becomes true and the list refreshes.
						if (mIndex == position) {
							isExpand = !isExpand ? true : false;
							layoutMenu.setVisibility(isExpand ? View.VISIBLE
									: View.GONE);
							v.invalidate();
							mIndex = position;
						} else {
							mIndex = position;
							isExpand = true;
							notifyDataSetChanged();
						}
						operateCamera(v, (Camera) itemData);
					} else {
						gotoNextLevelList(itemData);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * All three menu buttons share one listener that holds this camera's permissions; a null view
	 * is skipped.
	 */
	private void operateCamera(View view, Camera info) {
		if (null != view) {
			View perview = view.findViewById(R.id.button1);
			View playback = view.findViewById(R.id.button2);
			View detail = view.findViewById(R.id.button3);
			OnClickListenerItemMenu onClikeListener = new OnClickListenerItemMenu(
					info);
			perview.setOnClickListener(onClikeListener);
			playback.setOnClickListener(onClikeListener);
			detail.setOnClickListener(onClikeListener);
		}
	}

	private String getItemName(Object itemData) {
		// Any type other than the three known ones gets an empty name.
		String name = "";
		if (itemData instanceof ControlUnit) {
			ControlUnit info = (ControlUnit) itemData;
			name = info.getName();
		} else if (itemData instanceof Region) {
			Region info = (Region) itemData;
			name = info.getName();
		} else if (itemData instanceof Camera) {
			Camera info = (Camera) itemData;
			name = info.getName();
		}

		return name;
	}

	private String getItemDetail(Object itemData) {
		String str = "";
		if (itemData instanceof ControlUnit) {
			ControlUnit info = (ControlUnit) itemData;
			// Joins label text with the counts, giving the sub control unit label, that count, the
			// region label, then the region count.
			str = mActivity.getResources().getString(R.string.sub_control_unit)
					+ info.getSubControlUnitNum()
					+ mActivity.getResources().getString(
							R.string.control_sub_region)
					+ info.getSubRegionNum();
		} else if (itemData instanceof Region) {
			Region info = (Region) itemData;
			str = mActivity.getResources().getString(R.string.region_sub_region)
					+ info.getSubRegionNum()
					+ mActivity.getResources().getString(
							R.string.region_camera)
					+ info.getTotalNum();
		} else if (itemData instanceof Camera) {
			Camera info = (Camera) itemData;
			// Only 1 shows the online label; 0 and every other value show the offline label.
			switch (info.getIsOnline()) {
			case 0:
				str = mActivity.getResources().getString(
						R.string.status_outline);
				break;
			case 1:
				str = mActivity.getResources().getString(
						R.string.status_online);
				break;

			default:
				str = mActivity.getResources().getString(
						R.string.status_outline);
				break;
			}
		}

		return str;
	}

	/**
	 * get item imageview res id
	 * 
	 * @param itemData
	 * @return int
	 */
	private int getItemImg(Object itemData) {
		// The camera icon is the default, so cameras and unknown types share it, which is why the
		// Camera branch is empty.
		int resId = R.drawable.camera_list_box_camera;
		if (itemData instanceof ControlUnit) {
			resId = R.drawable.camera_list_cotrol_unit;
		} else if (itemData instanceof Region) {
			resId = R.drawable.camera_list_region;
		} else if (itemData instanceof Camera) {
		}
		return resId;
	}

	/** when click item, goto next level list */
	protected void gotoNextLevelList(Object info) {
		if (info == null) {
			Toaster.showShort(mActivity, R.string.txtExceptionOper);
		} else if (info instanceof ControlUnit) {
			gotoNextLevelListFromCtrlUnit((ControlUnit) info);
		} else if (info instanceof Region) {
			gotoNextLevelListFromRegion((Region) info);
		}
	}

	/** go to camera playback */
	protected void gotoPlayback(Camera info) {
		if (info == null) {
			Toaster.showShort(mActivity, R.string.txtExceptionOper);
		} else {
			Intent it = new Intent(mActivity, PlayBackActivity.class);
			it.putExtra("Camera", info);
			mActivity.startActivity(it);
		}
	}

	/** go to camera live */
	protected void gotoLive(Camera info) {
		if (info == null) {
			Toaster.showShort(mActivity, R.string.txtExceptionOper);
		} else {
			int paltformId = ModelAccessController.getIns()
					.getCurLoginPaltformId();
			Intent it;
			// A login platform id equal to 8720 opens StoreLiveActivity; any other id opens
			// LiveActivity, and both get the camera under the same "Camera" key.
			if (8720 == paltformId) {
				it = new Intent(mActivity, StoreLiveActivity.class);
			} else {
				it = new Intent(mActivity, LiveActivity.class);
			}
			it.putExtra("Camera", info);
			mActivity.startActivity(it);
		}
	}

	/** go to camera detail */
	protected void gotoDetail(Camera info) {
		if (info == null) {
			Toaster.showShort(mActivity, R.string.txtExceptionOper);
		} else {
			Intent it = new Intent(mActivity, CameraDetailActivity.class);
			it.putExtra("Camera", info);
			mActivity.startActivity(it);
		}
	}

	/** when click ControlUnit, goto next level list */
	private void gotoNextLevelListFromCtrlUnit(ControlUnit info) {
		// Both next-level methods broadcast this same action, and the receiver tells them apart by
		// the extra key, "ControlUnit" or "Region".
		Intent it = new Intent("com.pelnezo.ivms8700.resource_frag_add");
		it.putExtra("ControlUnit", info);
		mActivity.sendBroadcast(it);

	}

	/** when click Region, goto next level list */
	private void gotoNextLevelListFromRegion(Region info) {
		Intent it = new Intent("com.pelnezo.ivms8700.resource_frag_add");
		it.putExtra("Region", info);
		mActivity.sendBroadcast(it);
	}

	/**
	 * Reads the camera's permissions once, when it is built; getView and each row tap build a new
	 * one, so the buttons follow the current camera object.
	 */
	class OnClickListenerItemMenu implements OnClickListener {
		Camera camera;

		public OnClickListenerItemMenu(Camera info) {
			camera = info;
			initPermission(info);
		}

		/**
		 * Java runs these field initializers before the constructor body, so initPermission's
		 * assignments are not reset to false, although the fields are declared after the
		 * constructor.
		 */
		boolean hasLivePermission = false;
		boolean hasPlayBackPermission = false;

		private void initPermission(Camera info) {
			if (info != null) {
				String userCapability = info.getUserCapability();
				if (!StringUtil.isStrEmpty(userCapability)) {
					// The capability is one value or a comma-separated list, where "1" grants live
					// and "2" grants playback. For example, "1,2" grants both and "3" grants
					// neither; tokens are not trimmed, so "1, 2" grants only live.
					if (userCapability.indexOf(",") == -1) {
						if (userCapability.equals("1")) {
							hasLivePermission = true;
						} else if (userCapability.equals("2")) {
							hasPlayBackPermission = true;
						}
					} else {
						String[] strings = userCapability.split(",");
						for (String string : strings) {
							if (string.equals("1")) {
								hasLivePermission = true;
							} else if (string.equals("2")) {
								hasPlayBackPermission = true;
							}
						}
					}
				}

			}
		}

		@Override
		public void onClick(View v) {
			// The detail button needs no permission and opens CameraDetailActivity for the camera
			// directly.
			switch (v.getId()) {
			case R.id.button1:
				if (hasLivePermission) {
					gotoLive(camera);
				} else {
					Toaster.showShort(mActivity, R.string.no_permission);
				}
				break;
			case R.id.button2:
				if (hasPlayBackPermission) {
					gotoPlayback(camera);
				} else {
					Toaster.showShort(mActivity, R.string.no_permission);
				}

				break;
			case R.id.button3:
				gotoDetail(camera);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Caches the row's child views in the view's tag, so a recycled row skips findViewById.
	 */
	private class ViewHolder {
		TextView itemTxt;
		ImageView itemImg;
		ImageView iv_go;
		TextView tx_detail;
		View layoutMenu;
	}
}
