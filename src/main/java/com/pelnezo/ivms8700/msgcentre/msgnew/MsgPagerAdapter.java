/*
 * Pager adapter over a fixed list of already built views, one per page. instantiateItem adds the
 * stored view at that position to the container, and destroyItem removes it again. Views are
 * matched to pages by identity.
 */
package com.pelnezo.ivms8700.msgcentre.msgnew;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 消息详情页（详情、评论）的ViewPager适配器，每页是一个已启动的Activity的视图
 */
public class MsgPagerAdapter extends PagerAdapter {

	private ArrayList<View> mListView = new ArrayList<View>();

	/**
	 * Replaces the list by reference. The caller must then call notifyDataSetChanged so the pager
	 * sees the new count.
	 */
	public void setListView(ArrayList<View> listView) {
		mListView = listView;
	}

	@Override
	public int getCount() {
		return mListView.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so an identity check is enough
		// here.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListView.get(position);
		// Each view can be attached to only one parent at a time; addView throws
		// IllegalStateException if the view is still inside another parent.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
