/*
 * Adapter that feeds a list of channel preview entries into an Android list view. Each row shows
 * the entry's name and a camera icon, and both the icon and the text colour depend on the entry's
 * online flag. The owner supplies the list through setData, and getCount, getItem and getView then
 * read that same list. Rows are recycled through a holder kept in the view's tag.
 */
package com.pelnezo.ivms8700.msgcentre.msgnew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.msgcentre.bean.ChainPreview;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MsgChainPreviewsAdapter
 * @Description: 预览警情通道列表的适配器
 */
@SuppressLint("InflateParams")
public class MsgChainPreviewsAdapter extends BaseAdapter {

	/**
	 * Starts empty rather than null, so the list shows no rows until setData is called. setData
	 * may still store null, which getCount treats as zero rows.
	 */
	private List<ChainPreview> mData=new ArrayList<ChainPreview>();;
	private Activity mActivity;

	public MsgChainPreviewsAdapter(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * Stores the caller's list reference as is and does not notify the view, so the caller must
	 * trigger a refresh itself.
	 */
	public void setData(List<ChainPreview> data){
		mData=data;
	}
	
	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public ChainPreview getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ChainPreview mChainPreview = getItem(position);
		if (mChainPreview != null) {
			ViewHolder viewHolder;
			if (convertView == null) {
				view = mActivity.getLayoutInflater().inflate(
						R.layout.msg_chainpreviews_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvName = (TextView) view
						.findViewById(R.id.tv_camera_name);
				viewHolder.tvCamera = (ImageView) view
						.findViewById(R.id.iv_camera);
				// Keeping the holder in the tag lets a recycled row reach its child views without
				// repeating findViewById.
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.tvName.setText(mChainPreview.getName());
			// Only an online flag of exactly 0 counts as offline. Any other value, such as 1 or 2,
			// gets the online icon and text colour.
			if (mChainPreview.getIsOnline() == 0) {
				viewHolder.tvName.setTextColor(Color.parseColor("#999999"));
				viewHolder.tvCamera
						.setImageResource(R.drawable.iv_camera_offline);
			} else {
				viewHolder.tvName.setTextColor(Color.parseColor("#5d5d5d"));
				viewHolder.tvCamera
						.setImageResource(R.drawable.iv_camera_online);
			}
		}
		return view;
	}

	private final static class ViewHolder {

		private TextView tvName;

		private ImageView tvCamera;
	}

}
