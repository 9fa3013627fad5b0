package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pelnezo.ivms8700.home.HomeFragment;

/**
 * 首页无限循环的广告栏: pages loop through the adapter's images; the fragment's
 * handler turns them automatically and pauses while a finger is down
 */
public class InfiniteLoopViewPager extends ViewPager {

	/** HomeFragment's handler: 0 turns a page, 1 restarts the automatic turning */
	private static final int MSG_NEXT_PAGE = 0;
	private static final int MSG_RESTART = 1;

	private HomeFragment mFragment;
	private Handler mHandler;

	public InfiniteLoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInfinateAdapter(HomeFragment fragment, Handler handler, InfiniteLoopViewPagerAdapter adapter) {
		mFragment = fragment;
		mHandler = handler;
		setAdapter(adapter);
		// start in the middle, on the first image, so it can be swiped both ways
		int count = adapter.getRealCount();
		if (count > 0) {
			int middle = Integer.MAX_VALUE / 2;
			setCurrentItem(middle - middle % count, false);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mFragment.isDown = true;
			mHandler.removeMessages(MSG_NEXT_PAGE);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mFragment.isDown = false;
			mHandler.removeMessages(MSG_NEXT_PAGE);
			mHandler.sendEmptyMessage(MSG_RESTART);
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
