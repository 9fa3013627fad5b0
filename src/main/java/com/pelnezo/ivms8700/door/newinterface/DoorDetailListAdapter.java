/*
 * Lists a door's cameras as rows showing name, online status and a hidden menu with preview and
 * playback buttons. At most one row's menu is open: mIndex holds the selected position and
 * isExpand whether its menu shows. Tapping the selected row toggles its menu in place, while
 * tapping another row selects it and redraws the list. Each row's buttons get a listener that
 * reads the camera's capability string once and opens LiveActivity or PlayBackActivity with the
 * camera as the "Camera" extra, or shows a no-permission toast.
 */
package com.pelnezo.ivms8700.door.newinterface;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.live.LiveActivity;
import com.pelnezo.ivms8700.playback.PlayBackActivity;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.widget.Toaster;

import java.util.ArrayList;
import java.util.List;

public class DoorDetailListAdapter extends BaseAdapter {
	private Activity mActivity;
	/**
	 * setData replaces this reference, so the adapter shows the caller's own list object.
	 */
	private List<Camera> mData = new ArrayList<Camera>();
	/**
	 * Starts true so the first tap on any row opens its menu.
	 */
	private boolean isExpand = true;
	/** 当前选中条目位置*/
	private int mIndex = -1;

	public DoorDetailListAdapter(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * A null list is ignored and the previous data stays; this method does not call
	 * notifyDataSetChanged itself.
	 */
	public void setData(List<Camera> list) {
		if (list == null) {
			return;
		}
		this.mData = list;
	}
	
	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Camera getItem(int position) {
		return mData != null ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The item ID is simply the position.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its child views cached in the tag; a recycled row reuses the
		// cached holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mActivity.getLayoutInflater().inflate(R.layout.pelnezo_door_detail_item, null);
			holder.itemTxt = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_detail=(TextView)convertView.findViewById(R.id.tv_detail);
			holder.itemImg = (ImageView) convertView.findViewById(R.id.img_icon);
			// 扩展菜单项
			holder.layoutMenu = convertView.findViewById(R.id.lin_menu);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 根据位置index来确定菜单项是否展开
		holder.layoutMenu.setVisibility(mIndex == position && isExpand ? View.VISIBLE: View.GONE);

		final Camera info = getItem(position);
		
		if (info != null) {
			if (!StringUtil.isStrEmpty(info.getName())) {
				holder.itemTxt.setText(info.getName());
			} else {
				holder.itemTxt.setText("");
			}
			
			// 1 shows online; 0 and any other value show offline.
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
			// Only exactly 0 dims the icon to alpha 100, so a value of 2 shows the offline text at
			// full alpha 255.
			if (info.getIsOnline() == 0) {
				holder.itemImg.setAlpha(100);
			} else {
				holder.itemImg.setAlpha(255);
			}
			// Buttons are rebound on every bind because a recycled row may still hold another
			// camera's listener.
			operateCamera(convertView, info);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					View layoutMenu = v.findViewById(R.id.lin_menu);
					// Same row again: flip isExpand and change only this row's menu visibility,
					// without rebinding the list.
					if (mIndex == position) {
						isExpand = !isExpand ? true : false;
						layoutMenu.setVisibility(isExpand == true ? View.VISIBLE
								: View.GONE);
						// 重绘条目
						v.invalidate();
						mIndex = position;
					} else {
						// 如果位置不同，则刷新列表
						mIndex = position; // Point to a new location
						isExpand = true;
						notifyDataSetChanged();
					}
					// Rebinds the buttons on the clicked row to this camera.
					operateCamera(v, info);
				}
			});
		}
		
		return convertView;
	}

	/**
	 * Each call makes one new listener shared by both buttons of the row.
	 */
	private void operateCamera(View view,final Camera info){
		if (view != null) {
			View perview = view.findViewById(R.id.btn_perview);
			View playback = view.findViewById(R.id.btn_playback);
			OnClickListenerItemMenu onClikeListener = new OnClickListenerItemMenu(info);
			perview.setOnClickListener(onClikeListener);
			playback.setOnClickListener(onClikeListener);
		}
	}
	
	/**
	 * 根据传递过来的监控点,跳转到回放界面
	 */
	protected void gotoPlayback(Camera camera) {
		if (camera == null) {
			Toaster.showShort(mActivity, R.string.txtExceptionOper);
		} else {
			Intent it = new Intent(mActivity, PlayBackActivity.class);
			it.putExtra("Camera", camera);
			mActivity.startActivity(it);
		}
	}
	
	protected void gotoLive(Camera camera) {
		if (camera == null) {
			Toaster.showShort(mActivity, R.string.txtExceptionOper);
		} else {
			Intent it = new Intent(mActivity, LiveActivity.class);
			it.putExtra("Camera", camera);
			mActivity.startActivity(it);
		}
	}
	
	private class ViewHolder {
		TextView itemTxt;
		ImageView itemImg;
		TextView tv_detail;
		// 操作菜单
		View layoutMenu;
	}

	/**
	 * Permissions are worked out once, in the constructor, from the camera it is given.
	 */
	class OnClickListenerItemMenu implements View.OnClickListener{
		Camera camera;
		boolean hasLivePermission = false;
		boolean hasPlayBackPermission = false;
		public OnClickListenerItemMenu(Camera camera){
			this.camera=camera;
			initPermission(camera);
		}

		/**
		 * The capability string lists codes separated by commas: "1" grants preview and "2" grants
		 * playback, and any other code is ignored. For example, "1,2" grants both, "2" grants
		 * playback only, and "1, 2" grants only preview because " 2" does not equal "2". An empty
		 * string grants neither.
		 */
		private void initPermission(Camera camera) {
			/**通道权限   1:预览    2:回放*/			
			String userCapability = camera.getUserCapability();
			if (!StringUtil.isStrEmpty(userCapability)) {// 权限非空时
				if (userCapability.indexOf(",") == -1) {
					if(userCapability.equals("1")){
						hasLivePermission=true;
					}else if(userCapability.equals("2")){
						hasPlayBackPermission=true;
					}
				} else {
					String[] strings = userCapability.split(",");
					for (String string : strings) {
						if(string.equals("1")){
							hasLivePermission=true;
						}else if(string.equals("2")){
							hasPlayBackPermission=true;
						}
					}
				}
			}
		}
	
		@Override
		public void onClick(View v) {
			// Branches on which button was tapped; the permission flags decide whether the screen
			// opens.
			switch (v.getId()) {
			case R.id.btn_playback:
				if(hasPlayBackPermission){
					gotoPlayback(camera);
				}else{
					Toaster.showShort(mActivity, R.string.no_permission);
				}
				break;
			case R.id.btn_perview:
				if(hasLivePermission){
					gotoLive(camera);
				}else{
					Toaster.showShort(mActivity, R.string.no_permission);
				}
				break;
			}
		}
		
	}
}
