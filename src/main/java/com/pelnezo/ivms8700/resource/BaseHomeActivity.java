/*
 * Base screen with two tabs over a ViewPager, where a page can be the window of a child activity
 * hosted by a LocalActivityManager. onCreate sets the layout, creates the manager and then runs
 * init, which wires the tab labels, the back button and the pager to myPagerAdapter. Pages are not
 * built here: getView turns an intent into a view, and setListView hands a view list to the
 * adapter, which starts empty. Tab taps and page swipes both end in startTab1 or startTab2, so the
 * tab styling follows the current page either way.
 */
package com.pelnezo.ivms8700.resource;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.utils.UIUtils;
import com.framework.utils.Utils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.home.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class BaseHomeActivity extends BaseActivity {

	protected ViewPager viewpage;
	/**
	 * Hosts the child activities whose windows become pages; created in onCreate, so it is null
	 * before then.
	 */
	protected LocalActivityManager manager = null;
	/** viewPager的视图列表 **/
	protected ArrayList<View> list = new ArrayList<View>();
	protected LinearLayout lin_tab01, lin_tab02;
	/**
	 * String resource for the first tab's label; init reads it, so a subclass must set it before
	 * onCreate runs init.
	 */
	protected int res = R.string.audio_res;
	protected MyPagerAdapter myPagerAdapter = new MyPagerAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pelnezo_common_home);
		// Single mode keeps at most one hosted activity resumed; dispatchCreate hands the saved
		// bundle to the hosted activities.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);

		// Runs after setContentView because init finds every view by id in that layout.
		init();
	}

	protected void init() {
		mTitle = (TextView) findViewById(R.id.title_title);
		mTitle.setVisibility(View.GONE);
		lin_tab_change = (View) findViewById(R.id.lin_tab_change);
		lin_tab_change.setVisibility(View.VISIBLE);
		tv_tab01 = (TextView) findViewById(R.id.tv_tab01);
		tv_tab01.setText(res);
		lin_tab01 = (LinearLayout) findViewById(R.id.lin_tab01);
		// Both the tab container and its label get a listener, so a tap on either moves the pager
		// to page 0.
		lin_tab01.setOnClickListener(new TabListener(0));
		tv_tab01.setOnClickListener(new TabListener(0));

		tv_tab02 = (TextView) findViewById(R.id.tv_tab02);
		tv_tab02.setText(R.string.my_collect);
		lin_tab02 = (LinearLayout) findViewById(R.id.lin_tab02);
		lin_tab02.setOnClickListener(new TabListener(1));
		tv_tab02.setOnClickListener(new TabListener(1));

		// Styles the first tab as selected to match the pager's initial page 0; it touches only
		// the labels, so it can run before viewpage is assigned.
		startTab1();
		
		mBack = findViewById(R.id.title_back);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		View mOperation = findViewById(R.id.title_operation);
		mOperation.setVisibility(View.GONE);
		
		viewpage = (ViewPager) findViewById(R.id.viewpage);
		viewpage.setAdapter(myPagerAdapter);
		viewpage.setCurrentItem(0);
		// Attached after setCurrentItem(0), so later swipes, not the initial selection, restyle
		// the tabs through this listener.
		viewpage.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 返回
	 */
	protected void back() {
		com.framework.utils.Utils.hideKeyboard(this);
		this.finish();
	}

	@Override
	protected void onDestroy() {
		UIUtils.cancelProgressDialog();
		// Destroys the hosted child activities before this activity's own teardown in
		// super.onDestroy.
		manager.removeAllActivities();
		super.onDestroy();
	}

	/**
	 * Selected background and title-colour text on tab one, default background and white text on
	 * tab two; startTab2 is the mirror image.
	 */
	protected void startTab1() {
		Utils.hideKeyboard(this);
		tv_tab01.setBackgroundResource(R.drawable.shape_tab01_item_sel);
		tv_tab02.setBackgroundResource(R.drawable.shape_tab02_item_def);
		tv_tab01.setTextColor(getResources().getColorStateList(R.color.common_title_bg));
		tv_tab02.setTextColor(getResources().getColorStateList(R.color.white));
	}

	protected void startTab2() {
		Utils.hideKeyboard(this);
		tv_tab01.setBackgroundResource(R.drawable.shape_tab01_item_def);
		tv_tab02.setBackgroundResource(R.drawable.shape_tab02_item_sel);
		tv_tab01.setTextColor(getResources().getColorStateList(R.color.white));
		tv_tab02.setTextColor(getResources().getColorStateList(R.color.common_title_bg));
	}

	/**
	 * 切换点击事件
	 */
	protected class TabListener implements View.OnClickListener {
		/**
		 * Page this listener moves to: 0 for the first tab's views, 1 for the second.
		 */
		private int index = 0;

		public TabListener(int index) {
			super();
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Moves the pager first, then picks the styling by the clicked view's id rather than
			// by index; a view with another id changes the page but not the styling.
			viewpage.setCurrentItem(index);
			switch (v.getId()) {
			case R.id.lin_tab01:
			case R.id.tv_tab01:
				startTab1();
				break;
			case R.id.lin_tab02:
			case R.id.tv_tab02:
				startTab2();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 填充各个界面的ViewPager的适配器
	 */
	public class MyPagerAdapter extends PagerAdapter {

		/** 界面列表 **/
		private List<View> listView = new ArrayList<View>();

		/**
		 * Replaces the list by reference without notifying the pager; ViewPager expects
		 * notifyDataSetChanged whenever getCount changes.
		 */
		public void setListView(List<View> listView) {
			this.listView = listView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// With no pages there is nothing to remove; otherwise the view stored at this position
			// is detached from the pager.
			if (listView == null || listView.size() == 0) {
				return;
			} else {
				ViewPager pViewPager = ((ViewPager) container);
				pViewPager.removeView(listView.get(position));
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity check
			// matches a view to its page.
			return view == object;
		}

		@Override
		public int getCount() {
			return listView == null ? 0 : listView.size();
		}

		/**
		 * Adds the stored view for this position to the pager and returns that same view as the
		 * page key; returns null when there are no pages.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			if (listView == null || listView.size() == 0) {
				return null;
			} else {
				ViewPager pViewPager = ((ViewPager) container);
				pViewPager.addView(listView.get(position));
				return listView.get(position);
			}
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved and restoreState ignores its input, so the adapter carries no page
			// state across recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * 页卡切换监听
	 */
	protected class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Restyles the tabs for pages 0 and 1; any other index leaves the styling as it was.
			switch (arg0) {
			case 0:
				startTab1();
				break;
			case 1:
				startTab2();
				break;
			default:
				break;
			}
		}
	};

	protected View getView(String id, Intent intent) {
		// Starts the child activity under this id in the manager and returns its window's decor
		// view to serve as a page.
		return manager.startActivity(id, intent).getDecorView();
	}
}
