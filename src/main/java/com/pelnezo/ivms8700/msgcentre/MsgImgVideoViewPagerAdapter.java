/*
 * Supplies the full-size pages for the image pager: each page is an inflated layout holding a
 * ZoomImageView that loads its picture from the server. Each ZoomImageView is recorded in
 * mZoomImageViewMap under its position from instantiateItem until destroyItem. This lets the
 * owning fragment reset the zoom of a page it is leaving. A single tap on any page is forwarded to
 * the listener set through setImgTapListener, if one has been set.
 */
package com.pelnezo.ivms8700.msgcentre;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.images.bean.Image;
import com.pelnezo.ivms8700.widget.ZoomImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class MsgImgVideoViewPagerAdapter extends PagerAdapter
{

	private Context mContext;
	private List<Image> mImgList;
	private LayoutInflater mLayoutInflater;
	private OnViewTapGestureLinstener mViewTapListener;
	/**
	 * Holds only the pages the pager currently keeps alive, keyed by their position.
	 */
	private SparseArray<ZoomImageView> mZoomImageViewMap;
	
	/**
	 * Returns the live map itself, so callers see entries appear and disappear as pages are
	 * created and destroyed.
	 */
	public SparseArray<ZoomImageView> getmZoomImageViewMap()
	{
		return mZoomImageViewMap;
	}

	public MsgImgVideoViewPagerAdapter(Context context,List<Image> imgList)
	{
		super();
		mContext = context;
		mImgList = imgList;
		mZoomImageViewMap = new SparseArray<ZoomImageView>();
		mLayoutInflater  =(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setImgTapListener(OnViewTapGestureLinstener viewTapListener)
	{
		mViewTapListener = viewTapListener;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		RelativeLayout imageViewLayout = (RelativeLayout)mLayoutInflater.inflate(R.layout.pelnezo_msg_detail_img_viewpager_item,null);
		// The layout is added to the container and is also returned as the page key, which is why
		// isViewFromObject can compare by identity.
		container.addView(imageViewLayout);
		final ZoomImageView zoomImageView = (ZoomImageView)imageViewLayout.findViewById(R.id.msg_detail_img_viewpager_imgview);
		zoomImageView.setSingleTapListener(new ZoomImageView.SingleTapGestureListener(){

			@Override
			public void onSingleTap()
			{
				// The listener is read at tap time, so it may be set after pages already exist.
				if (null != mViewTapListener)
				{
					mViewTapListener.onViewTapDone();
				}
					
			}});
		
		//加载图片
		Image image = mImgList.get(position);
		String imageUrl = String.format(Constants.URL.getPic,Constants.URL.getCommon_url())+"?url="+image.getImagePath();
		MyApplication.getInstance();
		ImageLoader.getInstance().displayImage(imageUrl, zoomImageView,MyApplication.getImageLoaderOptions(),new ImageLoadingListener(){

			@Override
			public void onLoadingCancelled(String arg0, View arg1)
			{
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2)
			{
				// Resetting once the bitmap arrives, or once the load fails, applies the default
				// scale to whatever the view ends up showing.
				zoomImageView.initDefaultImgState();
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2)
			{
				zoomImageView.initDefaultImgState();
			}

			@Override
			public void onLoadingStarted(String arg0, View arg1)
			{
			}});
		
		mZoomImageViewMap.put(position, zoomImageView);
		
		return imageViewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View)object);
		// Drops the entry so a destroyed page's view is not reset later by the fragment.
		mZoomImageViewMap.remove(position);
	}

	@Override
	public int getCount()
	{
		return null == mImgList ? 0 : mImgList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1)
	{
		return arg0 == arg1;
	}
	
	public interface OnViewTapGestureLinstener
	{
		public void onViewTapDone();
	}

}
