/*
 * Shows the host activity's image list as a swipeable full-size pager that opens on the thumbnail
 * the user tapped. onCreateView builds the pager adapter from the activity's imgList and starting
 * index. A single tap on any page asks the activity to hide this fragment. The page-change
 * listener keeps lastZoomImgViewPosition in step with the pager, so that leaving a page resets
 * that page's zoom.
 */
package com.pelnezo.ivms8700.msgcentre;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.ZoomImageView;

public class MsgDetailImgVideoFragment extends Fragment
{

	private final String TAG =MsgDetailImgVideoFragment.class.getSimpleName();
	private MessageDetailActivity mActivity;
	private View layoutView;
	private ViewPager viewPager;
	private MsgImgVideoViewPagerAdapter viewPagerAdapter;
	/**
	 * Position of the page whose zoom is reset on the next page change; it starts at the opening
	 * index and is overwritten on each selection.
	 */
	private int lastZoomImgViewPosition;
	
	/*
	 * @Function: onCreateView
	 * @Description: 创建视图
	 * @Parameters:LayoutInflater
	 * 				ViewGroup
	 * 				Bundle
	 * @Return: View
	 * @Call By:Framework
	 * 
	 * */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The cast requires the host to be MessageDetailActivity, whose imgList and
		// currentClickImgThumbnailIndex are read below.
		mActivity  = (MessageDetailActivity)getActivity();
		layoutView =inflater.inflate(R.layout.pelnezo_msg_detail_img_fragment_layout, container,false);
		
		viewPager = (ViewPager)layoutView.findViewById(R.id.msg_detail_img_video_viewpager);
		viewPagerAdapter  = new MsgImgVideoViewPagerAdapter(mActivity.getApplicationContext(),mActivity.imgList);
		viewPagerAdapter.setImgTapListener(new MsgImgVideoViewPagerAdapter.OnViewTapGestureLinstener(){

			@Override
			public void onViewTapDone() {
				mActivity.hideImgVideoFragment();
				Logger.i(TAG, "onViewTapDone called");
			}});
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setCurrentItem(mActivity.currentClickImgThumbnailIndex);
		// The page-change listener is only attached afterwards, so this first jump is not reported
		// and the position must be seeded by hand; otherwise the first swipe would reset the wrong
		// page.
		lastZoomImgViewPosition = mActivity.currentClickImgThumbnailIndex;
		
		initViewPagerEvent();
		
		return layoutView;
	}

	/*
	 * @Function: initViewPagerEvent
	 * @Description: viewpager切换时重置放大缩小图片
	 * @Parameters:
	 * @Return:
	 * @Calls:
	 * @Call By:onCreateView
	 * 
	 * */
	private void initViewPagerEvent()
	{
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				// The previous page's view is looked up in the adapter's position map before
				// lastZoomImgViewPosition is overwritten, so that page's zoom returns to default
				// as it scrolls away.
				ZoomImageView zoomImageView  = viewPagerAdapter.getmZoomImageViewMap().get(lastZoomImgViewPosition);
				zoomImageView.initDefaultImgState();
				lastZoomImgViewPosition = position;
				
			}});
		
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		// Cleared so the detached fragment no longer holds the activity.
		mActivity =null;
	}
	
	
	

}
