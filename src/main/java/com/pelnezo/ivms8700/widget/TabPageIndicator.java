/*
 * A horizontally scrolling strip of equal-width text tabs, one per page of the attached ViewPager,
 * kept in step both ways. setViewPager makes this indicator the pager's page change listener and
 * builds the tabs; a tab click turns the pager, onPageSelected marks the matching tab, and
 * dispatchDraw underlines it. Page callbacks are passed on to the listener given to
 * setOnPageChangeListener, because the pager's own listener slot is taken here.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标签页指示器: one tab per page of a ViewPager (its title, and its icon when the
 * adapter is an {@link IconPagerAdapter}); a tab click turns to its page and the
 * current tab is selected and underlined
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	public interface OnTabReselectedListener {
		/** The current tab was clicked again */
		void onTabReselected(int position);
	}

	private final LinearLayout mTabLayout;
	private final Paint mLinePaint = new Paint();
	private final int mLineHeight;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private OnTabReselectedListener mTabReselectedListener;
	private int mSelectedTabIndex;

	private final OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// A tab's index in the layout is its page number, because tabs are added in page
			// order.
			int newSelected = mTabLayout.indexOfChild(view);
			int oldSelected = mViewPager.getCurrentItem();
			mViewPager.setCurrentItem(newSelected);
			// Compared with the page before the click, so only a click on the tab already shown
			// counts as a reselect.
			if (oldSelected == newSelected && mTabReselectedListener != null) {
				mTabReselectedListener.onTabReselected(newSelected);
			}
		}
	};

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 2 dp in pixels, for example 4 at density 2.
		mLineHeight = (int) (2 * getResources().getDisplayMetrics().density);
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		mTabReselectedListener = listener;
	}

	@Override
	public void setViewPager(ViewPager view) {
		// The previous pager's listener is cleared so it no longer drives this indicator.
		if (mViewPager != null) {
			mViewPager.setOnPageChangeListener(null);
		}
		mViewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		// The pager must already have its adapter, since it is used here without a check.
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			tab.setText(adapter.getPageTitle(i));
			if (iconAdapter != null) {
				tab.setCompoundDrawablesWithIntrinsicBounds(0, iconAdapter.getIconResId(i), 0, 0);
			}
			tab.setOnClickListener(mTabClickListener);
			// Width 0 with weight 1 gives every tab an equal share; fillViewport stretches the
			// strip to the full view.
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Keeps the selection in range after pages are removed: index 4 with only 3 pages left
		// becomes 2.
		if (mSelectedTabIndex >= adapter.getCount()) {
			mSelectedTabIndex = adapter.getCount() - 1;
		}
		setCurrentItem(mSelectedTabIndex);
		requestLayout();
	}

	@Override
	public void setCurrentItem(int item) {
		mSelectedTabIndex = item;
		// When the page changes, the pager calls back onPageSelected, which enters this method
		// again with the same index.
		mViewPager.setCurrentItem(item);
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			mTabLayout.getChildAt(i).setSelected(i == item);
		}
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Swipes reach the tabs through here.
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// underline the current tab in its text colour
		TextView tab = (TextView) mTabLayout.getChildAt(mSelectedTabIndex);
		// getChildAt gives null for an index out of range, such as when there are no tabs, and
		// then no line is drawn.
		if (tab != null) {
			mLinePaint.setColor(tab.getCurrentTextColor());
			// The line is mLineHeight tall at the bottom of the strip and spans the selected tab
			// from its left to its right edge.
			canvas.drawRect(tab.getLeft(), getHeight() - mLineHeight, tab.getRight(), getHeight(), mLinePaint);
		}
	}
}
