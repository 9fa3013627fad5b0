/*
 * Shows the activity's picture list in a swipeable pager of zoomable images inside the message
 * detail page. It takes its data and its close action from the hosting MsgDetailActivity: the
 * adapter is built on the activity's public imgList, and a tap on an image calls
 * hideImgVideoFragment, which removes this fragment. On each page change the image left behind is
 * reset to its default zoom.
 */
package com.pelnezo.ivms8700.chainstore.msg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.msgcentre.MsgImgVideoViewPagerAdapter;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.ZoomImageView;

/**
 * 消息详情，缩略图放大
 * @ClassName: MsgDetailImgFragment
 */
public class MsgDetailImgFragment extends Fragment {
	/** The tag. */
	private final String TAG = MsgDetailImgFragment.class.getSimpleName();
	
	/** The viewpager adapter. */
	private MsgImgVideoViewPagerAdapter viewPagerAdapter;
	
	/** The view pager. */
	private ViewPager viewPager;
	
	/** The layout view. */
	private View layoutView;
	
	/** 上次点击缩放视频的ImgView. */
	private int lastZoomImgViewPosition;    
	
	/** The m activity. */
	private MsgDetailActivity mActivity;
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires the host to be MsgDetailActivity; the reference is kept until
		// onDetach.
		mActivity = (MsgDetailActivity)getActivity();
		layoutView = inflater.inflate(R.layout.pelnezo_msg_detail_img_fragment_layout, container, false);  
		viewPager = (ViewPager)layoutView.findViewById(R.id.msg_detail_img_video_viewpager);  
		// The adapter shares the activity's imgList, so it shows whatever entries getImgList has
		// added by the time the fragment is created.
		viewPagerAdapter = new MsgImgVideoViewPagerAdapter(mActivity.getApplicationContext(),mActivity.imgList);
		viewPagerAdapter.setImgTapListener(new MsgImgVideoViewPagerAdapter.OnViewTapGestureLinstener() {
			
			@Override
			public void onViewTapDone() {
				mActivity.hideImgVideoFragment();
				Logger.i(TAG, "onViewTapDone called");
			}
		});
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setCurrentItem(0);
		// Tracks the page whose zoom must be reset on the next page change; it starts at 0 to
		// match setCurrentItem(0).
		lastZoomImgViewPosition = 0;
		initViewPagerEvent();
		return layoutView;  
	}
	
	/**
	 * Inits the view pager event.
	 */
	private void initViewPagerEvent() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Looks up the previous page's ZoomImageView in the adapter's position map and
				// resets it before recording the new position; e.g. swiping from page 0 to 1
				// resets page 0 and stores 1.
				ZoomImageView  lastZoomImageView = (ZoomImageView)viewPagerAdapter
						        .getmZoomImageViewMap().get(lastZoomImgViewPosition);
				lastZoomImageView.initDefaultImgState();
				lastZoomImgViewPosition = position;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				 
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		}); 
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the host reference once detached; the tap callback uses mActivity.
		mActivity = null;
	}

}
