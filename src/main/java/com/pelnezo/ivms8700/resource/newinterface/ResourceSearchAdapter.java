/*
 * List adapter for camera search results. It keeps its own list and one selected index that is
 * drawn highlighted. setData appends, so a new search should call clearData first. Rows show a
 * cascade icon when getCascadeFlag is 1 and are drawn at 0.6 alpha when the camera is not online.
 */
package com.pelnezo.ivms8700.resource.newinterface;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览/回放主页面资源菜单-搜索结果(监控点)列表的适配器，选中的一项高亮
 */
public class ResourceSearchAdapter extends BaseAdapter {

	private final List<SubResourceNodeBean> mData = new ArrayList<SubResourceNodeBean>();
	private Activity mActivity;
	/**
	 * -1 means no row is highlighted.
	 */
	private int mSelectedPosition = -1;

	public ResourceSearchAdapter(Activity activity) {
		this.mActivity = activity;
	}

	public void setData(List<SubResourceNodeBean> data) {
		if (data != null) {
			// Appends without notifying the list view; a null argument is ignored.
			mData.addAll(data);
		}
	}

	public void clearData() {
		mData.clear();
	}

	public void setCurrentSelectedPosition(int position) {
		mSelectedPosition = position;
		notifyDataSetChanged();
	}

	public int getCurSelectedPosition() {
		// Guards against a stale index: a selection of 5 with only 3 rows left returns -1. A
		// negative selection is returned unchanged.
		return mSelectedPosition < mData.size() ? mSelectedPosition : -1;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return position >= 0 && position < mData.size() ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.layout_item_res_tree, parent, false);
		}
		SubResourceNodeBean camera = mData.get(position);
		((TextView) convertView.findViewById(R.id.node_value)).setText(camera.getName());
		convertView.findViewById(R.id.num).setVisibility(View.GONE);
		((ImageView) convertView.findViewById(R.id.icon)).setImageResource(
				1 == camera.getCascadeFlag() ? R.drawable.img_video_cas : R.drawable.img_video);
		// 摄像头离线时半透明
		convertView.setAlpha(1 == camera.getIsOnline() ? 1 : 0.6f);
		if (position == mSelectedPosition) {
			convertView.setBackgroundColor(mActivity.getResources().getColor(R.color.res_tree_view_item_checked));
		} else {
			// Resets a background a recycled view may have kept from a highlighted row.
			convertView.setBackgroundColor(0);
		}
		return convertView;
	}
}
