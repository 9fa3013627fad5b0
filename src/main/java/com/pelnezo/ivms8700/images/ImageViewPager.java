/*
 * A ViewPager that swallows the argument error its touch interception can throw, so a bad
 * multi-touch event cannot crash the gallery.
 */
package com.pelnezo.ivms8700.images;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览的ViewPager; 双指缩放图片时ViewPager的拦截可能因手指索引抛出异常，此处忽略
 */
public class ImageViewPager extends ViewPager {

	public ImageViewPager(Context context) {
		super(context);
	}

	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
