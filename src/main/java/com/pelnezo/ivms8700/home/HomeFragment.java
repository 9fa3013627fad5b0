package com.pelnezo.ivms8700.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.door.DoorHomeActivity;
import com.pelnezo.ivms8700.guest.GuestQrcodeScanActivity;
import com.pelnezo.ivms8700.modelaccess.ModelAccessController;
import com.pelnezo.ivms8700.modelaccess.bean.WorkshopModelInfo;
import com.pelnezo.ivms8700.resource.ResourceHomeActivity;
import com.pelnezo.ivms8700.widget.InfiniteLoopViewPager;
import com.pelnezo.ivms8700.widget.InfiniteLoopViewPagerAdapter;

import java.util.ArrayList;

public class HomeFragment extends Fragment {

	private GridView mGridView;
	private View mView;
	private HomeItemAdapter mItemAdapter;
	private ArrayList<HomeItemInfo> mItemDatas = new ArrayList<HomeItemInfo>();

	private InfiniteLoopViewPager viewPager;
	private InfiniteLoopViewPagerAdapter pagerAdapter;
	private Activity mActivity;
	/** Scanning Navigation bars */
	private ImageView[] mImageViews;
	/** Layout pane containing point */
	private ViewGroup indicatorViewGroup;
	/** image array */
	private int[] imageViewIds;
	private int sleepTime = 3000;
	public boolean isRun = false;
	public boolean isDown = false;
	public ArrayList<WorkshopModelInfo> mModelInfoList = new ArrayList<WorkshopModelInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = this.getActivity();
		mView = inflater.inflate(R.layout.pelnezo_home_fragment, container, false);
		initView();
		if (MyApplication.getInstance().isUseModelAccess) {
			initDataByModelAccess();
		} else {
			initData();
		}
		return mView;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (isRun && !isDown) {
					sendEmptyMessageDelayed(0, sleepTime);
				}
				break;
			case 0:
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);

				if (isRun && !isDown) {
					sendEmptyMessageDelayed(0, sleepTime);
				}
				break;
			}
		}

	};

	@Override
	public void onPause() {
		super.onPause();
		isRun = false;
		mHandler.removeCallbacksAndMessages(null);
	};

	@Override
	public void onResume() {

		super.onResume();
		isRun = true;
		mHandler.sendEmptyMessageDelayed(0, sleepTime);
	}

	private void initView() {
		mGridView = (GridView) mView.findViewById(R.id.gd_times);
		mItemAdapter = new HomeItemAdapter(mActivity);

		imageViewIds = new int[] { R.drawable.image1, R.drawable.image2, R.drawable.image3 };

		viewPager = (InfiniteLoopViewPager) mView.findViewById(R.id.marquee_image_viewpager);
		pagerAdapter = new InfiniteLoopViewPagerAdapter(mActivity, imageViewIds);
		viewPager.setInfinateAdapter(this, mHandler, pagerAdapter);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		indicatorViewGroup = (ViewGroup) mView.findViewById(R.id.marquee_image_bottomviewgroup);
		createNavBar();
	}

	private void initData() {
		final String[] name = getResources().getStringArray(R.array.home_item_names);
		int[] icon = { R.drawable.camera_list_box_camera, R.drawable.list_door, R.drawable.list_visitor };
		final Class<?>[] activitys = { ResourceHomeActivity.class, DoorHomeActivity.class, GuestQrcodeScanActivity.class };
		mItemDatas.clear();

		for (int i = 0; i < icon.length; i++) {
			HomeItemInfo info = new HomeItemInfo();
			info.setName(name[i]);
			info.setIcon(icon[i]);
			info.setAction(activitys[i]);
			mItemDatas.add(info);
		}

		for (int i = 0; i < 9 - icon.length; i++) {
			HomeItemInfo info = new HomeItemInfo();
			mItemDatas.add(info);
		}

		mItemAdapter.setDatas(mItemDatas);
		mGridView.setAdapter(mItemAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HomeItemInfo info = mItemDatas.get(position);
				if (info.getAction() != null) {
					Intent intent = new Intent(mActivity, info.getAction());
					startActivity(intent);
				}
			}
		});
	}

	private void initDataByModelAccess() {

		mItemDatas.clear();
		mModelInfoList.clear();
		mModelInfoList.addAll(ModelAccessController.getIns().getWorkshopModelList());

		for (int i = 0; i < mModelInfoList.size(); i++) {
			HomeItemInfo info = new HomeItemInfo();
			WorkshopModelInfo modelInfo = mModelInfoList.get(i);
			info.setName(modelInfo.getName());
			info.setIcon(modelInfo.getImgResId());
			info.setAction(modelInfo.getTargetActivity());
			info.setId(modelInfo.getId());
			mItemDatas.add(info);
		}

		for (int i = 0; i < 9 - mModelInfoList.size(); i++) {
			HomeItemInfo info = new HomeItemInfo();
			mItemDatas.add(info);
		}

		mItemAdapter.setDatas(mItemDatas);
		mGridView.setAdapter(mItemAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HomeItemInfo info = mItemDatas.get(position);
				if (info.getAction() != null) {
					Intent intent = new Intent(mActivity, info.getAction());
					intent.putExtra(ResourceHomeActivity.MODELTYPE, info.getId());
					startActivity(intent);
				}
			}
		});
	}

	private void createNavBar() {
		float nowDensity = this.getResources().getDisplayMetrics().density;
		mImageViews = new ImageView[imageViewIds.length];
		for (int i = 0; i < imageViewIds.length; i++) {
			ImageView mImageView = new ImageView(mActivity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (8 * nowDensity), (int) (8 * nowDensity));
			lp.setMargins((int) (4 * nowDensity), 0, (int) (4 * nowDensity), 0);
			mImageView.setLayoutParams(lp);
			if (i == 0) {
				mImageView.setBackgroundResource(R.drawable.point_select);
			} else {
				mImageView.setBackgroundResource(R.drawable.point_normal);
			}
			mImageViews[i] = mImageView;
			indicatorViewGroup.addView(mImageViews[i]);
		}
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

			for (int i = 0; i < mImageViews.length; i++) {
				if (i == position % mImageViews.length) {
					mImageViews[i].setBackgroundResource(R.drawable.point_select);
				} else {
					mImageViews[i].setBackgroundResource(R.drawable.point_normal);
				}
			}
		}
	}

}
