/*
 * Shows images grouped by date in an expandable list. Each group header shows the group's date
 * text. Each child row is a grid that does not scroll, holding every thumbnail of its group, with
 * cells sized as squares from the screen width. A tap on a grid cell is passed on with the group
 * index, the cell's position in that thumbnail list, and the cell's selected-mark view, so the
 * caller can update the selection. The groups are only read here; the list is held as given.
 */
package com.pelnezo.ivms8700.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.images.bean.Image;
import com.pelnezo.ivms8700.images.bean.ImagesGroup;

import java.util.List;

/**
 * 本地图片/录像列表: 每组为一个日期，组内唯一的子项是该日期所有缩略图的网格
 */
public class ImagesExpandableListAdapter extends BaseExpandableListAdapter {

	public interface OnImageItemClickedListener {
		void onImageItemClicked(int groupPosition, int childPosition, ImageView selectedBk);
	}

	private final Context mContext;
	private final List<ImagesGroup> mGroupList;
	private final LayoutInflater mInflater;
	private final int mItemSize;
	/**
	 * While this is null, grid taps do nothing.
	 */
	private OnImageItemClickedListener mListener = null;

	public ImagesExpandableListAdapter(Context context, List<ImagesGroup> groupList) {
		mContext = context;
		mGroupList = groupList;
		mInflater = LayoutInflater.from(context);
		int screenWidth = MyApplication.getInstance().getScreenInitControl().getScreenWidth();
		// Integer division sets a square cell size; for example, a 1080-pixel width over 4 columns
		// gives 270-pixel cells.
		mItemSize = screenWidth / ImagesManager.THUMBNAIL_COLUMNS_NUM;
	}

	public void setOnImageItemClickedListener(OnImageItemClickedListener listener) {
		mListener = listener;
	}

	@Override
	public int getGroupCount() {
		return mGroupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count comes from getChildList, yet each child row draws the group's whole
		// thumbnail list.
		return mGroupList.get(groupPosition).getChildList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mGroupList.get(groupPosition).getChildList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they change when groups are added or removed.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows themselves cannot be selected; taps are handled by the grid's own item
		// listener.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.images_group_date_item, parent, false);
		}
		ImagesGroup group = mGroupList.get(groupPosition);
		((TextView) convertView.findViewById(R.id.images_group_date_text)).setText(group.getDateInfo());
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		FullHeightGridView gridView;
		// A recycled view is reused only when it is already one of these grids; anything else
		// makes a new grid.
		if (convertView instanceof FullHeightGridView) {
			gridView = (FullHeightGridView) convertView;
		} else {
			gridView = new FullHeightGridView(mContext);
			// The column count is set only when the grid is created; recycled grids keep the value
			// they already have.
			gridView.setNumColumns(ImagesManager.THUMBNAIL_COLUMNS_NUM);
		}
		final List<Image> thumbnails = mGroupList.get(groupPosition).getThumbnailList();
		// A new cell adapter is attached on every bind, so the grid always shows the current
		// group's list.
		gridView.setAdapter(new ThumbnailAdapter(thumbnails));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null) {
					// The position indexes the group's thumbnail list. The mark view lets the
					// caller show or hide the selection without a full refresh.
					mListener.onImageItemClicked(groupPosition, position,
							(ImageView) view.findViewById(R.id.images_thumbnail_selected_mark));
				}
			}
		});
		return gridView;
	}

	/**
	 * 一个日期下的缩略图
	 */
	private class ThumbnailAdapter extends BaseAdapter {
		private final List<Image> mThumbnails;

		ThumbnailAdapter(List<Image> thumbnails) {
			mThumbnails = thumbnails;
		}

		@Override
		public int getCount() {
			return mThumbnails.size();
		}

		@Override
		public Object getItem(int position) {
			return mThumbnails.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.images_thumbnail_grid_item, parent, false);
				// The square size is applied only on inflate; recycled cells keep the layout
				// params set here.
				convertView.setLayoutParams(new AbsListView.LayoutParams(mItemSize, mItemSize));
			}
			Image image = mThumbnails.get(position);
			ImageView thumbnail = (ImageView) convertView.findViewById(R.id.images_thumbnail_image);
			// Cleared first so a recycled cell does not keep showing the previous image while the
			// new one loads.
			thumbnail.setImageDrawable(null);
			convertView.findViewById(R.id.images_thumbnail_video_mark).setVisibility(
					Image.ImageType.VIDEO == image.getType() ? View.VISIBLE : View.GONE);
			convertView.findViewById(R.id.images_thumbnail_selected_mark).setVisibility(
					image.isSelected() ? View.VISIBLE : View.GONE);
			// The callback puts the bitmap on the ImageView it is handed.
			ImageLoader.getInstance().loadImages(image.getThumbnailsPath(), thumbnail, true,
					new ImageLoader.ImgCallback() {
						@Override
						public void refresh(Bitmap img, ImageView imageview) {
							imageview.setImageBitmap(img);
						}
					});
			return convertView;
		}
	}

	/**
	 * 在列表中展开全部行的网格(不自己滚动)
	 */
	private static class FullHeightGridView extends GridView {
		FullHeightGridView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// An AT_MOST spec with a huge size makes the GridView measure every row at full height
			// instead of scrolling inside the list. The value is shifted right by 2 because a
			// MeasureSpec keeps its mode in the top two bits.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		}
	}
}
