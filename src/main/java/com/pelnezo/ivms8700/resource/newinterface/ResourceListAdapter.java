/*
 * Binds resource nodes to list rows, showing a name and icon for every node and an online status
 * for camera nodes (node type 3). Tapping a camera row toggles a three-button menu, and only the
 * row at mIndex can have its menu open. Tapping any other node sends REFRESH_FRAG_ADD so
 * ResourceListActivity pushes a child list. Menu buttons go through OnClickListenerItemMenu, which
 * parses the camera's capability string to gate live view and playback before starting the
 * matching activity.
 */
package com.pelnezo.ivms8700.resource.newinterface;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.chainstore.visit.StoreLiveActivity;
import com.pelnezo.ivms8700.live.LiveActivity;
import com.pelnezo.ivms8700.modelaccess.ModelAccessController;
import com.pelnezo.ivms8700.playback.PlayBackActivity;
import com.pelnezo.ivms8700.resource.CameraDetailActivity;
import com.pelnezo.ivms8700.resource.ResourceHomeActivity;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.widget.Toaster;

import java.util.List;

public class ResourceListAdapter extends BaseAdapter {

	private List<Object> mData;
	private Activity mActivity;

	public ResourceListAdapter(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Null is ignored. The first call keeps the caller's list itself, and later calls append into
	 * that same list, so the caller's first list grows.
	 */
	public void setData(List<Object> data) {
		if (data == null) {
			return;
		}
		if (mData == null) {
			mData = data;
		} else {
			mData.addAll(data);
		}
	}

	/**
	 * Also collapses any open menu. Nothing is redrawn until notifyDataSetChanged is called.
	 */
	public void clearData() {
		mData = null;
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
	
	//用于判断是否需要展开层
	private boolean isExpand = true;
	/**
	 * mIndex is the row whose menu was last opened (-1 for none), and isExpand records whether
	 * that menu is currently shown.
	 */
	private int mIndex = -1;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mActivity.getLayoutInflater().inflate(R.layout.pelnezo_resource_item, null);
			holder.itemTxt = (TextView) convertView.findViewById(R.id.tx_name);
			holder.itemImg = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.iv_go = (ImageView) convertView.findViewById(R.id.iv_go);
			holder.layoutMenu = convertView.findViewById(R.id.ll_meun);
			holder.tx_detail = (TextView) convertView.findViewById(R.id.tx_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Recycled rows carry the previous row's menu state, so visibility is reset on every bind.
		// For example, with mIndex 2 and isExpand true, only row 2 shows its menu.
		holder.layoutMenu.setVisibility(mIndex == position && isExpand ? View.VISIBLE : View.GONE);
		// Every item must be a SubResourceNodeBean, or this cast throws.
		final SubResourceNodeBean itemData = (SubResourceNodeBean) getItem(position);
		if (null != itemData) {
			holder.itemTxt.setText(getItemName(itemData));
			holder.itemImg.setImageResource(getItemImg(itemData));
			holder.tx_detail.setText(getItemDetail(itemData));
			if (3 == itemData.getNodeType()) {
				holder.iv_go.setVisibility(View.GONE);
				// Menu buttons are rebound with this row's camera so a recycled view never
				// launches the camera it showed before.
				operateCamera(convertView, initCameraInfo(itemData));
				holder.tx_detail.setVisibility(View.VISIBLE);
				// Offline cameras (0) are drawn at alpha 100 of 255. Any other status is drawn
				// fully opaque.
				if (itemData.getIsOnline() == 0) {
					holder.itemImg.setAlpha(100);
				} else {
					holder.itemImg.setAlpha(255);
				}
			} else {
				holder.iv_go.setVisibility(View.VISIBLE);
				holder.tx_detail.setVisibility(View.GONE);
				holder.itemImg.setAlpha(255);
			}
			// A fresh listener on each bind captures this position and node.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (3 == itemData.getNodeType()) {
						Camera cameraInfo = initCameraInfo(itemData);
						View layoutMenu = v.findViewById(R.id.ll_meun);
			            if (mIndex == position) {
			                isExpand = isExpand ? false : true;
			                layoutMenu.setVisibility(isExpand ? View.VISIBLE : View.GONE);
			                v.invalidate();
			                mIndex = position; 
			            } else {
			                mIndex = position; 
			                isExpand = true;
			                notifyDataSetChanged();
			            }
						operateCamera(v,cameraInfo);
					} else {
						getSubResourceList(itemData);
					}
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Copies the node fields a Camera needs, turning the numeric id into a String.
	 */
	private Camera initCameraInfo(SubResourceNodeBean itemData) {
		Camera camera = new Camera();
		camera.setID(String.valueOf(itemData.getId()));
		camera.setIsOnline(itemData.getIsOnline());
		camera.setName(itemData.getName());
		camera.setSysCode(itemData.getSysCode());
		camera.setUserCapability(itemData.getUserCapability());
		return camera;
	}

	
	/**
	 * 给布局中的按钮设置监听器
	 * @param v
	 * @param cameraInfo
	 */
	private void operateCamera(View v,Camera cameraInfo) {
		if (v == null || cameraInfo == null)
			return;
		View perview = v.findViewById(R.id.button1);
		View playback = v.findViewById(R.id.button2);
		View detail = v.findViewById(R.id.button3);

		OnClickListenerItemMenu onClikeListener = new OnClickListenerItemMenu(cameraInfo);
		perview.setOnClickListener(onClikeListener);
		playback.setOnClickListener(onClikeListener);
		detail.setOnClickListener(onClikeListener);
	}

	/**
	 * 获取item名称
	 * 
	 * @param itemData
	 * @return
	 */
	private String getItemName(Object itemData) {

		// Returns an empty string for anything that is not a node bean.
		String name = "";
		if (itemData instanceof SubResourceNodeBean) {
			SubResourceNodeBean info = (SubResourceNodeBean) itemData;
			name = info.getName();
		}
		return name;
	}
	
	private String getItemDetail(SubResourceNodeBean itemData) {

		String detail = "";
		// Status text appears only for cameras. Any value other than 1 is shown as offline.
		if (3 == itemData.getNodeType()) {
			switch (itemData.getIsOnline()) {
			case 0:
				detail = mActivity.getResources().getString(R.string.status_outline);
				break;
			case 1:
				detail = mActivity.getResources().getString(R.string.status_online);
				break;
			default:
				detail = mActivity.getResources().getString(R.string.status_outline);
				break;
			}
		}
		return detail;
	}

	private int getItemImg(Object itemData) {
		
		// Types 1 and 2 get their own icons, and every other type keeps the camera icon.
		int img = R.drawable.camera_list_box_camera;
		if (itemData instanceof SubResourceNodeBean) {
			int type = ((SubResourceNodeBean) itemData).getNodeType();
			switch (type) {
			case 1:
				img = R.drawable.camera_list_cotrol_unit;
				break;
			case 2:
				img = R.drawable.camera_list_region;
				break;
			}
		}
		return img;
	}

	/**
	 * 前往Playback界面
	 * 
	 * @param camera
	 *            相机信息
	 */
	protected void gotoPlayback(Camera camera) {

		if (null == camera) {
			Toaster.showShort(mActivity, R.string.txtExceptionOper);
		} else {
			Intent it = new Intent(mActivity, PlayBackActivity.class);
			it.putExtra("Camera", camera);
			mActivity.startActivity(it);
		}
	}

	/**
	 * 前往实时预览界面
	 * 
	 * @param camera
	 *            相机信息
	 */
	protected void gotoLive(Camera camera) {

		if (null == camera) {
			Toaster.showShort(mActivity, R.string.txtExceptionOper);
		} else {
			int paltformId = ModelAccessController.getIns().getCurLoginPaltformId();
			// Reads the model type from the intent that started the host activity, or -1 if it is
			// absent. Only platform 8720 combined with model type 5 opens the store live screen.
			int modelType = mActivity.getIntent().getIntExtra(ResourceHomeActivity.MODELTYPE, -1);
			Intent it;
			if (8720 == paltformId && 5 == modelType) {
				it = new Intent(mActivity, StoreLiveActivity.class);
			} else {
				it = new Intent(mActivity, LiveActivity.class);
			}
			it.putExtra("Camera", camera);
			mActivity.startActivity(it);
		}
	}

	/**
	 * 前往相机详细信息界面
	 * 
	 * @param camera
	 *            相机信息
	 */
	protected void gotoDetail(Camera camera) {

		if (null == camera) {
			Toaster.showShort(mActivity, R.string.txtExceptionOper);
		} else {
			Intent it = new Intent(mActivity, CameraDetailActivity.class);
			// Forwards the host's model type so the detail screen receives the same value.
			it.putExtra(ResourceHomeActivity.MODELTYPE, mActivity.getIntent().getIntExtra(ResourceHomeActivity.MODELTYPE, -1));
			it.putExtra("Camera", camera);
			mActivity.startActivity(it);
		}
	}

	/**
	 * A new listener is built for each camera bind, so permissions are recomputed from that
	 * camera's capability string.
	 */
	class OnClickListenerItemMenu implements View.OnClickListener {

		boolean hasLivePermission = false;
		boolean hasPlayBackPermission = false;
		Camera camera;

		public OnClickListenerItemMenu(Camera cameraInfo) {
			camera = cameraInfo;
			initPermission(cameraInfo);
		}

		/**
		 * Empty capability leaves both flags false. Comma-separated tokens are checked one by one:
		 * "1" grants live and "2" grants playback. For example, "1,2" grants both, "2" grants only
		 * playback, and "3" grants nothing.
		 */
		private void initPermission(Camera cameraInfo) {
			if (cameraInfo != null) {
				String userCapability = cameraInfo.getUserCapability();
				if (StringUtil.isStrEmpty(userCapability))
					return;
				else {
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
			// The detail button has no permission check.
			case R.id.button3:
				gotoDetail(camera);
				break;
			default:
				break;
			}

		}

	}

	private class ViewHolder {
		TextView itemTxt;
		ImageView itemImg;
		ImageView iv_go;
		TextView tx_detail;
		View layoutMenu;
	}
	
	/**
	 * The node travels as the "SubResource" serializable extra, which ResourceListActivity reads
	 * to build the child fragment.
	 */
	private void getSubResourceList(SubResourceNodeBean itemData) {
		Intent intent = new Intent(ResourceListActivity.REFRESH_FRAG_ADD);
		intent.putExtra("SubResource", itemData);
		mActivity.sendBroadcast(intent);
		
	}
	
}
