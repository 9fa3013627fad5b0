/*
 * Feeds a grid of square photo cells. In history mode it shows one cell per stored image URL,
 * fetched through the picture URL. Otherwise it shows one cell per local file path, followed by a
 * final cell with an add icon. Cells are reused ImageViews sized from a dimension resource, and
 * the selected index sets each cell's selected state.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.chainstore.offlinevisit.selectpictures.ImageManager;

import java.util.List;

/**
 * 照片横向网格的适配器：历史记录显示服务器上的照片，否则显示本地照片，最后一格为添加
 */
public class GridAdapter extends BaseAdapter {
    private Context mContext;
    private String mPicUrl;
    private List<String> mImgUrls;
    private List<String> mImgPaths;
    private boolean mIsHistory;
    /**
     * -1 matches no position, so no cell is selected until setSelectedPosition is called. The new
     * value shows only when getView runs again for the cells.
     */
    private int mSelectedPosition = -1;
    private int mItemSize;

    public GridAdapter(Context context, String picUrl, List<String> imgUrls, List<String> imgPaths,
            boolean isHistory) {
        mContext = context;
        mPicUrl = picUrl;
        mImgUrls = imgUrls;
        mImgPaths = imgPaths;
        mIsHistory = isHistory;
        // 与PhotoFragment中网格的列宽一致
        mItemSize = (int) (context.getResources().getDimension(R.dimen.ten_dp) * 9.4f);
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    @Override
    public int getCount() {
        // In local mode one is added for the add cell, so an empty path list still yields a single
        // cell. History mode has no add cell.
        return mIsHistory ? mImgUrls.size() : mImgPaths.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (mIsHistory) {
            return mImgUrls.get(position);
        }
        // The add cell has no backing path, so it returns null.
        return position < mImgPaths.size() ? mImgPaths.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(mItemSize, mItemSize));
            // Padding is one twentieth of the side on each edge: a 280 px cell gets 14 px.
            int padding = mItemSize / 20;
            imageView.setPadding(padding, padding, padding, padding);
        }
        imageView.setSelected(position == mSelectedPosition);
        if (mIsHistory) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The server image is requested as mPicUrl, then "?url=", then the stored URL.
            ImageManager.imageLoader.displayImage(mPicUrl + "?url=" + mImgUrls.get(position), imageView,
                    ImageManager.options);
        } else if (position < mImgPaths.size()) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageManager.imageLoader.displayImage("file:///" + mImgPaths.get(position), imageView,
                    ImageManager.options);
        } else {
            // 添加照片的格子
            ImageManager.imageLoader.cancelDisplayTask(imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // This is set after the cancel above, so a load still pending for this reused view
            // cannot replace the add icon.
            imageView.setImageResource(android.R.drawable.ic_input_add);
        }
        return imageView;
    }
}
