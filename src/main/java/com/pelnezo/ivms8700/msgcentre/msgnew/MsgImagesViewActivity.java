/*
 * Shows a message's capture pictures full-screen in a pager, starting at a given index. The caller
 * passes the picture URLs as a string array under IMAGELIST_KEY and the start position under
 * CURRENT_IMG_INDEX_KEY. initData turns each URL into a PICTURE image and hands the list to the
 * pager adapter. Tapping the back button or the pager closes the screen, and leaving it stops
 * pending image loads.
 */
package com.pelnezo.ivms8700.msgcentre.msgnew;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.images.bean.Image;
import com.pelnezo.ivms8700.msgcentre.MsgImgVideoViewPagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息图片预览
 *
 */
public class MsgImagesViewActivity extends BaseActivity implements
		View.OnClickListener {

	/** 图片列表intent加载的字符串key */
	public static String IMAGELIST_KEY = "imagelist_key";
	/** 当前图片在图片列表中的索引key */
	public static String CURRENT_IMG_INDEX_KEY = "cur_img_index_key";

	/** 事件图片列表 */
	private List<Image> mImageList;
	private ViewPager mImageViewPager;
	private MsgImgVideoViewPagerAdapter mPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_images_view_activity);
		initView();
		initData();
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.title_title);
		mTitle.setText(R.string.msg_capture);
		findViewById(R.id.title_operation).setVisibility(View.GONE);
		findViewById(R.id.title_back).setOnClickListener(this);
		mImageViewPager = (ViewPager) findViewById(R.id.images_viewpager);
		mImageViewPager.setOnClickListener(this);
	}

	private void initData() {
		// With no URL extra, mImageList stays null and the adapter receives null; the start index
		// defaults to 0.
		String[] urlStr = getIntent().getStringArrayExtra(IMAGELIST_KEY);
		getImgList(urlStr);
		mPagerAdapter = new MsgImgVideoViewPagerAdapter(this, mImageList);
		mImageViewPager.setAdapter(mPagerAdapter);
		// The adapter is set before the current item so the index refers to pages the pager
		// already has.
		mImageViewPager.setCurrentItem(getIntent().getIntExtra(CURRENT_IMG_INDEX_KEY, 0));
		mImageViewPager.setOnPageChangeListener(mPageChangeListener);
		mPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
			case R.id.images_viewpager:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageLoader.getInstance().stop();
	}

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int index) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Appends one PICTURE image per URL in the given order, so page n matches index n of the
	 * caller's array; null or empty input adds nothing.
	 */
	private void getImgList(String[] urlArr) {
		if (urlArr != null && urlArr.length > 0) {
			if (mImageList == null) {
				mImageList = new ArrayList<Image>();
			}
			Image img;
			for (String tmpImgUrl : urlArr) {
				img = new Image();
				img.setImagePath(tmpImgUrl);
				img.setType(Image.ImageType.PICTURE);
				mImageList.add(img);
			}
		}
	}
}
