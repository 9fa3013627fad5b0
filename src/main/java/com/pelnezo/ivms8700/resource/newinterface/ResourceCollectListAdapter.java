/*
 * List adapter for collected cameras. It keeps its own copy list and one selected index that is
 * drawn highlighted. setData appends to the list, so replacing the content takes clearData first.
 * Neither method redraws; setCurrentSelectedPosition does.
 */
package com.pelnezo.ivms8700.resource.newinterface;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.db.dao.CameraCollect;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览/回放主页面资源菜单-收藏列表的适配器，选中的一项高亮
 */
public class ResourceCollectListAdapter extends BaseAdapter {

	private final List<CameraCollect> mData = new ArrayList<CameraCollect>();
	private Activity mActivity;
	/**
	 * -1 means no row is highlighted.
	 */
	private int mSelectedPosition = -1;

	public ResourceCollectListAdapter(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Adds after any existing rows and does not call notifyDataSetChanged; a null list is ignored.
	 */
	public void setData(List<CameraCollect> data) {
		if (data != null) {
			mData.addAll(data);
		}
	}

	public void clearData() {
		mData.clear();
	}

	public void setCurrentSelectedPosition(int position) {
		mSelectedPosition = position;
		// Redraws the list so the old highlight is removed and the new one is drawn.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions, including -1, return null instead of throwing.
		return position >= 0 && position < mData.size() ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused, so every field set below must be set again for each row.
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.layout_item_res_tree, parent, false);
		}
		CameraCollect camera = mData.get(position);
		((TextView) convertView.findViewById(R.id.node_value)).setText(camera.getName());
		convertView.findViewById(R.id.num).setVisibility(View.GONE);
		((ImageView) convertView.findViewById(R.id.icon)).setImageResource(R.drawable.img_video);
		// 摄像头离线时半透明
		convertView.setAlpha("1".equals(camera.getIsOnline()) ? 1 : 0.6f);
		if (position == mSelectedPosition) {
			convertView.setBackgroundColor(mActivity.getResources().getColor(R.color.res_tree_view_item_checked));
		} else {
			// Clearing the background is needed because a recycled view may still carry the
			// highlight color from another row.
			convertView.setBackgroundColor(0);
		}
		return convertView;
	}
}
