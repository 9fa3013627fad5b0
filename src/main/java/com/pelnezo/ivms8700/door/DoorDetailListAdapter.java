/*
 * Shows cameras in a list where tapping a row opens a menu of preview and playback buttons for
 * that camera. Only one row's menu is open at a time: mIndex holds the last tapped position and
 * isExpand whether its menu shows, and getView reads both on every bind. Each bind attaches new
 * listeners to the row and to its two buttons. The button listener works out the camera's live and
 * playback rights from its capability string when it is built, then either starts the live or
 * playback screen with the camera as an extra, or shows a no-permission toast.
 */
package com.pelnezo.ivms8700.door;

import android.annotation.SuppressLint;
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
import com.pelnezo.ivms8700.live.LiveActivity;
import com.pelnezo.ivms8700.playback.OblatixPlayBackActivity;
import com.pelnezo.ivms8700.playback.PlayBackActivity;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.widget.Toaster;

import java.util.ArrayList;
import java.util.List;

public class DoorDetailListAdapter extends BaseAdapter {

    /**
     * Starts as an empty list so the count is zero before setData runs; setData keeps the caller's
     * list object itself rather than a copy.
     */
    private List<Camera> mData = new ArrayList<Camera>();
	private Activity mActivity;
	/**
	 * Whether the menu at mIndex is shown; it has no effect until mIndex points at a row.
	 */
	private boolean isExpand = true;
	/**
	 * -1 means no row has been tapped yet, so every menu starts hidden.
	 */
	private int mIndex = -1;
	
	public DoorDetailListAdapter(Activity activity){
		mActivity = activity;
    }
	
	/**
	 * A null argument is ignored and the previous data stays.
	 */
	public void setData(List<Camera> data){
		if(null!=data){
			mData = data;
		}
	}
	
	@Override
	public int getCount() {
		return (null!=mData) ? mData.size() : 0;
	}

	@Override
	public Camera getItem(int position) {
		return (null!=mData) ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mActivity.getLayoutInflater().inflate(
					R.layout.pelnezo_door_detail_item, null);
			holder.itemTxt = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.tv_detail = (TextView) convertView
					.findViewById(R.id.tv_detail);
			holder.itemImg = (ImageView) convertView
					.findViewById(R.id.img_icon);
			holder.layoutMenu = convertView.findViewById(R.id.lin_menu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Recycled views may still show an open menu from another position, so visibility is set
		// on every bind, not only when the view is inflated.
		holder.layoutMenu
				.setVisibility(((mIndex == position) && isExpand) ? View.VISIBLE
						: View.GONE);

		final Camera info = getItem(position);
		if (null != info) {
			if (!StringUtil.isStrEmpty(info.getName())) {
				holder.itemTxt.setText(info.getName());
			} else {
				holder.itemTxt.setText("");
			}
			
			// Any online value other than 1, including 0, shows the offline text.
			switch (info.getIsOnline()) {
			case 0:
				
				holder.tv_detail.setText(R.string.status_outline);
				break;
			case 1:
				
				holder.tv_detail.setText(R.string.status_online);
				break;
			default:
				holder.tv_detail.setText(R.string.status_outline);
				break;
			}
			
			holder.itemImg.setImageResource(R.drawable.camera_list_box_camera);
			
			// Only a value of exactly 0 dims the icon (alpha 100 of 255); any other value,
			// including ones that show the offline text above, keeps it fully opaque.
			if (info.getIsOnline() == 0) {
				holder.itemImg.setAlpha(100);
			}else {
				holder.itemImg.setAlpha(255);
			}
			
			// The buttons are rebound on every bind because a recycled row would otherwise launch
			// the camera it showed before.
			operateCamera(convertView, info);
			// 设置隐藏按钮点击事件
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					View layoutMenu = v.findViewById(R.id.lin_menu);
					// Tapping the open row again flips isExpand and changes only this row's menu.
					// Tapping another row moves mIndex there, opens it and rebinds every row, so
					// the old menu closes through the visibility rule above.
					if (mIndex == position) {
						isExpand = isExpand ? false : true;
						layoutMenu
								.setVisibility(isExpand ? View.VISIBLE
										: View.GONE);
						v.invalidate();
						mIndex = position;
					} else {
						mIndex = position;
						isExpand = true;
						notifyDataSetChanged();
					}
					// Gives the buttons a new listener for the same camera, so its rights are read
					// again.
					operateCamera(v,info);
				}
			});
		}

		return convertView;
	}

	private class ViewHolder {
		TextView itemTxt;
		ImageView itemImg;
		TextView tv_detail;
		View layoutMenu;
	}

	/**
	 * v must be a row inflated from the detail item layout, because the two buttons found here are
	 * used without a null check.
	 */
	private void operateCamera(View v, Camera info) {
		if (null != v) {
			 // 设置隐藏按钮点击事件
            View perview = v.findViewById(R.id.btn_perview);
            View playback = v.findViewById(R.id.btn_playback);
            OnClickListenerItemMenu onClikeListener = new OnClickListenerItemMenu(info);
            perview.setOnClickListener(onClikeListener);
            playback.setOnClickListener(onClikeListener);
		}
	}

	/**
	 * Both buttons of a row share one instance. The permission flags are fixed when it is built,
	 * so later changes to the camera's capability string only take effect after the row is
	 * rebound.
	 */
	class OnClickListenerItemMenu implements OnClickListener{
		Camera camera;

		boolean hasLivePermission = false;
		boolean hasPlayBackPermission = false;
		
		public OnClickListenerItemMenu(Camera info){
			camera = info;
			
			initPermission(info);
		}

		/**
		 * The capability string holds comma-separated codes: "1" grants live view, "2" grants
		 * playback, and other codes are ignored. Entries are compared exactly: "1,2" sets both
		 * flags, "2" sets only playback, and "1, 2" grants only live view because " 2" keeps its
		 * space. An empty string leaves both flags false.
		 */
		private void initPermission(Camera info) {
			String userCapability = info.getUserCapability();
			if (!StringUtil.isStrEmpty(userCapability)) {
				if (userCapability.indexOf(",") == -1) {
					if (userCapability.equals("1")
							)
						hasLivePermission = true;
					else if(userCapability.equals("2"))
						hasPlayBackPermission = true;
				} else {
					String[] strings = userCapability.split(",");
					for (String string : strings) {
						if (string.equals("1"))
							hasLivePermission = true;
						else if (string.equals("2"))
							hasPlayBackPermission = true;
					}
				}
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_perview:
				if (hasLivePermission) {
					gotoLive(camera);
				} else {
					Toaster.showShort(mActivity, R.string.no_permission);
				}
				break;
			case R.id.btn_playback:
				if (hasPlayBackPermission) {
					gotoPlayback(camera);
				} else {
					Toaster.showShort(mActivity,R.string.no_permission);
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Oblatix devices open their own playback screen and all others use the standard one. Either
	 * way the camera is passed under the "Camera" extra.
	 */
	protected void gotoPlayback(Camera info) {
		if (null == info) {
        	Toaster.showShort(mActivity, R.string.txtExceptionOper);
        } else {
        	Class<?> c;
        	if (info.isOblatixDevice()) {
        		c = OblatixPlayBackActivity.class;
        	}else {
        		c = PlayBackActivity.class;
        	}
    		Intent it = new Intent(mActivity, c);
    		it.putExtra("Camera", info);
	        mActivity.startActivity(it);
        }
	}
	
	/**
	 * The live screen also gets the "LiveInOne" flag set to true alongside the camera.
	 */
	protected void gotoLive(Camera info) {
		if (null == info) {
        	Toaster.showShort(mActivity, R.string.txtExceptionOper);
        } else {
			Intent it = new Intent(mActivity, LiveActivity.class);
			it.putExtra("LiveInOne", true);
			it.putExtra("Camera", info);
	        mActivity.startActivity(it);
        }
	}
	
}
