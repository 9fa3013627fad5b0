/*
 * Feeds a ViewPager with one page per Image in the list. Each page shows either a zoomable picture
 * loaded through ImageLoader or a video background with a play button. Each live page's views are
 * kept in three position-keyed SparseArrays from instantiateItem until destroyItem. This lets
 * setBackgroundColor and setOrientation restyle pages already built, while new pages read
 * mBackgroundColor and mIsLandscape directly. The play button forwards the item's path and
 * position to an optional listener.
 */
package com.pelnezo.ivms8700.images;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.images.activity.ImageViewTouch;
import com.pelnezo.ivms8700.images.bean.Image;

import java.util.List;

public class ImageViewPagerAdapter extends PagerAdapter {
	public interface OnVideoPlayButtonClickedListener {
		void OnVideoPlayButtonClicked(String strPath, int nPosition);
	}

	/**
	 * The list is held by reference, so after the caller changes it, notifyDataSetChanged is
	 * needed for getCount and the pages to match.
	 */
	private List<Image> mImageList = null;
	/**
	 * Entries exist only for pages the pager currently holds, so lookups for other positions
	 * return null.
	 */
	private SparseArray<ImageViewTouch> mPicImageViewTouchMap = null;
	private SparseArray<ImageView> mVideoImageViewMap = null;
	private SparseArray<RelativeLayout> mRootLayoutMap = null;

	private LayoutInflater mLayoutInflater = null;
	/**
	 * This is a fully transparent default that the constructor always replaces.
	 */
	private int mBackgroundColor = 0x00ffffff;

	private boolean mIsLandscape = false;
	/**
	 * The width is captured once here; setOrientation does not refresh it, so portrait video
	 * heights keep using this value.
	 */
	private int mScreenWidth;
	private OnVideoPlayButtonClickedListener mVideoPlayButtonClickedListener = null;

	public ImageViewPagerAdapter(Activity context, List<Image> imageList,
			int backgroundColor, boolean isLandscape, int screenWidth) {
		mImageList = imageList;
		mBackgroundColor = backgroundColor;
		mPicImageViewTouchMap = new SparseArray<ImageViewTouch>();
		mVideoImageViewMap = new SparseArray<ImageView>();
		mRootLayoutMap = new SparseArray<RelativeLayout>();
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mIsLandscape = isLandscape;
		mScreenWidth = screenWidth;
	}

	public void setVideoPlayButtonClickedListener(
			OnVideoPlayButtonClickedListener videoPlayButtonClickedListener) {
		mVideoPlayButtonClickedListener = videoPlayButtonClickedListener;
	}

	public void setOrientation(boolean isLandscape) {
		mIsLandscape = isLandscape;
		adjustAllVideoImageViewSize();
	}

	@Override
	public int getCount() {
		return mImageList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page layout itself as the key object, so an identity check
		// matches a page to its key.
		return view == object;
	}

	// Makes every page get rebuilt on notifyDataSetChanged()
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		RelativeLayout imageViewLayout = (RelativeLayout) mLayoutInflater
				.inflate(R.layout.images_view_item_layout, null);
		final Image image = mImageList.get(position);
		ImageViewTouch imgView = (ImageViewTouch) imageViewLayout
				.findViewById(R.id.images_view_imageview);
		Button button = (Button) imageViewLayout
				.findViewById(R.id.images_view_play_btn);
		ImageView videoBk = (ImageView) imageViewLayout
				.findViewById(R.id.image_preview_video_bg);
		imgView.setBackgroundColor(mBackgroundColor);
		imageViewLayout.setBackgroundColor(mBackgroundColor);
		if (Image.ImageType.PICTURE == image.getType()) {
			button.setVisibility(View.GONE);
			videoBk.setVisibility(View.GONE);
			// The bitmap arrives through the callback rather than as a return value. The callback
			// checks for a null view before handing the image to the zoom view.
			ImageLoader.getInstance().loadImages(image.getImagePath(), imgView,
					false, new ImageLoader.ImgCallback() {
						@Override
						public void refresh(Bitmap img, ImageView imageview) {
							if (imageview != null) {
								((ImageViewTouch) imageview)
										.setImageBitmapResetBase(img, true);
							}
						}
					});
		} else {
			layoutVideoImageView(videoBk,mIsLandscape);
			button.setVisibility(View.VISIBLE);
			videoBk.setVisibility(View.VISIBLE);
			// The listener field is read when the click happens, not when the page is built, so a
			// listener set after pages exist still receives clicks. With no listener set, the
			// click does nothing.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mVideoPlayButtonClickedListener != null) {
						mVideoPlayButtonClickedListener
								.OnVideoPlayButtonClicked(image.getImagePath(),
										position);
					}
				}
			});
		}
		container.addView(imageViewLayout);
		// Recording the views here and removing them in destroyItem gives the three maps the same
		// lifetime as the attached page.
		mPicImageViewTouchMap.put(position, imgView);
		mVideoImageViewMap.put(position, videoBk);
		mRootLayoutMap.put(position, imageViewLayout);
		return imageViewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		container.removeView((View) view);
		mPicImageViewTouchMap.remove(position);
		mVideoImageViewMap.remove(position);
		mRootLayoutMap.remove(position);
	}

	public ImageViewTouch getPicImageView(int position) {
		return mPicImageViewTouchMap.get(position);
	}

	/**
	 * Stores the color for pages created later and repaints the image view and root layout of
	 * every live page.
	 */
	public void setBackgroundColor(int backgroundColor) {
		mBackgroundColor = backgroundColor;
		int nSize = mPicImageViewTouchMap.size();
		for (int i = 0; i < nSize; i++) {
			// Indexing with keyAt visits only the positions actually present, since the keys are
			// sparse.
			int nKey = mPicImageViewTouchMap.keyAt(i);
			ImageViewTouch imageViewTouch = mPicImageViewTouchMap.get(nKey);
			if (imageViewTouch != null) {
				imageViewTouch.setBackgroundColor(mBackgroundColor);
			}
		}
		int nSizeRootLayout = mRootLayoutMap.size();
		for (int i = 0; i < nSizeRootLayout; i++) {
			int nKey = mRootLayoutMap.keyAt(i);
			RelativeLayout relativeLayout = mRootLayoutMap.get(nKey);
			if (relativeLayout != null) {
				relativeLayout.setBackgroundColor(mBackgroundColor);
			}
		}
	}

	public void adjustAllVideoImageViewSize() {
		int nSize = mVideoImageViewMap.size();
		for (int i = 0; i < nSize; i++) {
			int nKey = mVideoImageViewMap.keyAt(i);
			ImageView imageViewTouch = mVideoImageViewMap.get(nKey);
			if (imageViewTouch != null) {
				layoutVideoImageView(imageViewTouch, mIsLandscape);
			}
		}
	}

	/**
	 * Only the height changes: landscape fills the parent, while portrait uses a 4:3 box sized
	 * from the screen width. The cast requires the view's layout params to be
	 * RelativeLayout.LayoutParams.
	 */
	public void layoutVideoImageView(ImageView imageView, boolean isLandscape) {
		if (isLandscape) {
			RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) imageView
					.getLayoutParams();
			layoutParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) imageView
					.getLayoutParams();
			// Integer math truncates: a width of 1080 gives 810, and 1079 gives 3237/4 = 809.
			int nItemHeight = mScreenWidth * 3 / 4;
			layoutParam.height = nItemHeight;
		}
	}
}
