/*
 * Shows every saved picture and video from ImagesManager in a swipeable pager, one item per page,
 * with an "x/y" title and delete, share and back actions. Touches on the pager are routed by the
 * current item's type: video pages only toggle the bars, while picture pages feed a tap/scroll
 * detector and a pinch detector, and reach the pager itself only when no pinch is running and the
 * zoomed picture cannot pan sideways. mCurrentPosition is the shared index into mImageList that
 * the title, share, delete and gesture code read, and the page-change listener moves it. A
 * background task runs from onStart to onStop, polls every half second and hides the bars once ten
 * seconds pass without a touch.
 */
package com.pelnezo.ivms8700.images.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.images.BuildDeleteImageDialog;
import com.pelnezo.ivms8700.images.ImageViewPager;
import com.pelnezo.ivms8700.images.ImageViewPagerAdapter;
import com.pelnezo.ivms8700.images.ImagesManager;
import com.pelnezo.ivms8700.images.OnDeleteImageListener;
import com.pelnezo.ivms8700.images.bean.Image;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ImagesViewActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra read in initViews as the page to open first; when there are no extras the first
	 * page opens.
	 */
	public static final String CURRENT_IMG_INDEX_KEY = "current_image_index";	
	
	/**
	 * Idle time after which processTaskUpdate hides the bars, measured from mStartTimeInMillis.
	 */
	private static final int HIDE_TIMEOUT_IN_MS = 10 * 1000;
	
	private TextView mTitleView;
	private ImageViewPager mImageViewPager;
	private Button mBackButton;
	private Button mDeleteButton;
	private RelativeLayout mNavigationBarLayout;
	private LinearLayout mToolbarLayout;	
	private LinearLayout mToolbarBlankLayoutLeft;
	private LinearLayout mToolbarBlankLayoutRight;
	
	private ImageViewPagerAdapter mPagerAdapter;
	private List<Image> mImageList;
	/**
	 * Index into mImageList of the page on screen; set in initViews and onPageSelected.
	 */
	private int mCurrentPosition = 0;
	private ScaleGestureDetector mScaleGestureDetector;
	private GestureDetector mGestureDetector;
	private GestureDetector mVideoGestureDetector;
	/**
	 * True from pinch start until 300 ms after it ends; while set, the tap/scroll detector and the
	 * pager get no events.
	 */
	private boolean mOnScale = false;
	/**
	 * True only while the pager is being dragged; it keeps both picture detectors from treating a
	 * page swipe as a pan or pinch.
	 */
	private boolean mOnPagerScoll = false;
	private AlertDialog mDeleteDialog;
    private ImageViewTask mImageViewTask;
    private long mStartTimeInMillis;
    /**
     * Poll period in ms, so the bars hide at most about 0.5 s after the ten-second timeout.
     */
    private static final int TASK_LOOP_INTERVAL = 500;
	
	private boolean mIsViewsHidden = false;
	
	/**
	 * Layout height of the navigation bar, read once in findViews before layoutViews changes it,
	 * so landscape halving always starts from this base and is not compounded on rotation.
	 */
	private int mTitlePortraitHeight;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.images_view_activity);
        
        // findViews must run first because initViews uses the views, and initViews must precede
        // setListeners because it creates mPagerAdapter.
        findViews();
        initViews();
        
        setListeners();
	}
	
	@Override
	protected void onStart() {		
		super.onStart();
		// Layout is redone on every start because the orientation may have changed while the
		// activity was stopped.
		layoutViews();
        // Restarting the idle timer keeps the bars from hiding at once when the user returns.
        resetStartTime();
        mImageViewTask = new ImageViewTask();
        // The thread-pool executor keeps this endless loop from holding the serial AsyncTask
        // queue.
        mImageViewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
	}
	
	@Override
	protected void onStop() {
        // cancel(false) does not interrupt the sleep; the loop sees the flag after waking and ends
        // within one interval.
        mImageViewTask.cancel(false);
        mImageViewTask = null;
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override 
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        layoutViews();
    }
	
	//查找相应的view ID
	private void findViews() {
		mImageViewPager = (ImageViewPager) this.findViewById(R.id.images_viewpager);
		
		mTitleView = (TextView) this.findViewById(R.id.image_view_title);
		
		mBackButton = (Button)this.findViewById(R.id.image_view_back_btn);
		mDeleteButton = (Button) this.findViewById(R.id.image_view_delete_btn);
		
		mNavigationBarLayout = (RelativeLayout) this.findViewById(R.id.image_navigationbar_layout);
		mToolbarLayout = (LinearLayout) this.findViewById(R.id.image_view_toolbar_layout);
		mToolbarBlankLayoutLeft = (LinearLayout) this.findViewById(R.id.image_view_toolbar_blank_layout_left);
		mToolbarBlankLayoutRight = (LinearLayout) this.findViewById(R.id.image_view_toolbar_blank_layout_right);
		
		android.widget.RelativeLayout.LayoutParams titlebarLayoutParam = (android.widget.RelativeLayout.LayoutParams) mNavigationBarLayout.getLayoutParams();
		mTitlePortraitHeight = titlebarLayoutParam.height;
	}
	
	//设置监听事件
	private void setListeners() {
		mImageViewPager.setOnPageChangeListener(mPageChangeListener);
		mDeleteButton.setOnClickListener(this);
		findViewById(R.id.image_view_share_btn).setOnClickListener(this);
		mBackButton.setOnClickListener(this);
		
		mGestureDetector = new GestureDetector(this, new PictureGestureListener());
		mScaleGestureDetector = new ScaleGestureDetector(this, new PictureScaleGestureListener());
		mVideoGestureDetector = new GestureDetector(this, new VideoGestureListener());
		
		mImageViewPager.setOnTouchListener(mViewPagerOnTouchListener);
		
		mPagerAdapter.setVideoPlayButtonClickedListener(new ImageViewPagerAdapter.OnVideoPlayButtonClickedListener() {
			@Override
			public void OnVideoPlayButtonClicked(String filePath, int position) {
				onVideoPlayButtonClicked(filePath, position);
			}
			
		});
	}
	
	//设置布局
	private void layoutViews() {
		boolean isLandScape = MyApplication.getInstance().getScreenInitControl().isLandScape();
		if (isLandScape) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			android.widget.RelativeLayout.LayoutParams titleLayoutParams = (android.widget.RelativeLayout.LayoutParams) mNavigationBarLayout.getLayoutParams();
			// Landscape halves the bar, e.g. 96 px becomes 48, and hides the blank spacers with
			// INVISIBLE so they keep their space, while portrait removes them with GONE.
			titleLayoutParams.height = this.mTitlePortraitHeight / 2;
			mBackButton.setVisibility(View.INVISIBLE);
			mToolbarBlankLayoutLeft.setVisibility(View.INVISIBLE);
			mToolbarBlankLayoutRight.setVisibility(View.INVISIBLE);
			
			mPagerAdapter.setOrientation(true);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			android.widget.RelativeLayout.LayoutParams titleLayoutParams = (android.widget.RelativeLayout.LayoutParams) mNavigationBarLayout.getLayoutParams();
			titleLayoutParams.height = this.mTitlePortraitHeight;
			mBackButton.setVisibility(View.VISIBLE);
			mToolbarBlankLayoutLeft.setVisibility(View.GONE);
			mToolbarBlankLayoutRight.setVisibility(View.GONE);
			
			mPagerAdapter.setOrientation(false);
		}		
	}
	
	/**
	 * Sends a 1-based index and the total count to LocalPlayActivity, then finishes this viewer so
	 * it does not stay behind the player.
	 */
	private void onVideoPlayButtonClicked(String filePath, int position) {
		Bundle bundle = new Bundle();
		bundle.putString("file_path", filePath);
		bundle.putInt("current_index", position + 1);
		bundle.putInt("all_count", mImageList.size());
		Intent intent = new Intent(this, LocalPlayActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		this.finish();
	}
	
	//数据初始化
	private void initViews() {
		// All dates' items flattened into one list in the manager's date order; pager positions
		// index this list.
		mImageList = getImageList();
		
		int screenWidth = MyApplication.getInstance().getScreenInitControl().getScreenWidth();
		boolean isLandscape = MyApplication.getInstance().getScreenInitControl().isLandScape();
		
		mPagerAdapter = new ImageViewPagerAdapter(this, mImageList, getResources().getColor(R.color.list_bg_white), isLandscape, screenWidth);
		mImageViewPager.setAdapter(mPagerAdapter);
		mPagerAdapter.notifyDataSetChanged();
		
		int imageIndex = 0;
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			imageIndex = bundle.getInt(CURRENT_IMG_INDEX_KEY);
		}
		
		// Only a negative index is clamped to the first page.
		if (imageIndex < 0) {
			imageIndex = 0;
		}
		mImageViewPager.setCurrentItem(imageIndex);
		mCurrentPosition = imageIndex;
		updateTitleText();
		
		// The dialog is built once and reused; confirming it deletes whatever page is current at
		// that moment.
		mDeleteDialog = BuildDeleteImageDialog.buildDeleteImageDialog(this, new OnDeleteImageListener() {	
			@Override
			public void onDeleteImage() {
				onDeleteButtonClick();
			}
		});
		
	}
	
	@Override
	public void onClick(View view) {				
		switch (view.getId()) {
		case R.id.image_view_back_btn:
			onBackButtonClick();
			break;
		case R.id.image_view_delete_btn:
			mDeleteDialog.show();
			break;
		case R.id.image_view_share_btn:
			shareImage();
			break;
		default:
			break;
		}
	}

	/**
	 * 分享图片
	 */
	@SuppressWarnings("unused")
	private void shareImage() {
		Image image = mImageList.get(mCurrentPosition);
		Uri uri = null;
		if (image != null && !TextUtils.isEmpty(image.getImagePath())) {
			uri = Uri.parse("file://" + image.getImagePath());
		}
		
		if (uri != null) {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			if (image.getType() == Image.ImageType.PICTURE) {
				intent.setType("image/*");
			} else {
				intent.setType("application/octet-stream");
			}
			
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(intent);
		}		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch anywhere in the activity restarts the idle timer before normal dispatch.
        resetStartTime();
		return super.dispatchTouchEvent(ev);
	}
	
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// The previous page's view is taken before the index moves, so the page just left can
			// be reset to its base scale with its own bitmap.
			ImageViewTouch preImageView = mPagerAdapter.getPicImageView(mCurrentPosition);
			mCurrentPosition = position;
			
			updateTitleText();
			
			if (preImageView != null) {
				preImageView.setImageBitmapResetBase(preImageView.mBitmapDisplayed.getBitmap(), true);
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			// Only the dragging state sets the flag; settling and idle both clear it.
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				mOnPagerScoll = true;
			} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
				mOnPagerScoll = false;
			} else {
				mOnPagerScoll = false;
			}
		}
	};
	
	
	private View.OnTouchListener mViewPagerOnTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Image image = mImageList.get(mCurrentPosition);
			
			// On video pages the event only goes to the tap detector, and returning false lets the
			// pager and its children handle it as usual.
			if (Image.ImageType.VIDEO == image.getType()) {
				mVideoGestureDetector.onTouchEvent(event);
				return false;
			} else {
				if (!mOnScale && !mOnPagerScoll) {
					mGestureDetector.onTouchEvent(event);	
				}
				
				if (!mOnPagerScoll) {
					mScaleGestureDetector.onTouchEvent(event);
				}
				
				final ImageViewTouch imageView = 
						getCurrentPicImageView();
				
				if (imageView == null) {
					return true;
				}
				
				Bitmap bitmap = imageView.mBitmapDisplayed.getBitmap();
				if (null == bitmap) {
					return true;
				}
				
				// During a pinch the pager gets nothing, so the page cannot change while zooming.
				if (!mOnScale) {	
					//手势放大缩小的过程中不处理，手势放大的时候支持滑动看图
					Matrix m = imageView.getImageViewMatrix();
					// Maps the bitmap bounds through the view's matrix to get its on-screen
					// rectangle; e.g. in a 1080 px view, left -200 and right 1500 means hidden
					// parts on both sides, so the event is kept for panning, whereas left 0 lets
					// the pager swipe.
					RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
					m.mapRect(rect);
					
					//当图片可以左右滑动的时候不滑动pager，专注滑动图片
					if (rect.right > (imageView.getWidth() + 0.1) && rect.left < -0.1) {				
						return true;
					}
					
					// Errors from the pager's own touch handling are printed and the event is
					// still consumed.
					try {
						mImageViewPager.onTouchEvent(event);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}								
			}
			
			// Returning true stops normal dispatch, so the pager moves only through the explicit
			// call above.
			return true;
		}
	};
	
	public List<Image> getImageList() {
		List<Image> imageList = new ArrayList<Image>();
		List<String> dateList = ImagesManager.getInstance().getDateList();
		
		for (String date : dateList) {
			List<Image> list = ImagesManager.getInstance().getImageListForDate(date);
			imageList.addAll(list);
		}
		
		return imageList;
	}
	

	/**
	 * 返回按钮
	 */
	private void onBackButtonClick() {
		finish();
	}
	
	/**
	 * 删除按钮
	 */
	private void onDeleteButtonClick() {
		// The index is bounds-checked, and the item is removed from the list before the manager
		// deletes it; removing the last item closes the viewer.
		if (mCurrentPosition >= 0 && mCurrentPosition < mImageList.size()) {
			Image image = mImageList.get(mCurrentPosition);
			mImageList.remove(image);
			ImagesManager.getInstance().deleteImage(image);
			if (!mImageList.isEmpty()) {
				mPagerAdapter.notifyDataSetChanged();
				updateTitleText();
			} else {
				mPagerAdapter.notifyDataSetChanged();
				finish();
			}
		}
	}
		
	/**
	 * 更新title信息 x/y
	 */
	private void updateTitleText() {
		// E.g. index 2 of 5 items shows "3/5".
		String titleText = String.format("%d/%d", mCurrentPosition + 1, mImageList.size());
		mTitleView.setText(titleText);		
	}
	
	private ImageViewTouch getCurrentPicImageView() {
		return mPagerAdapter.getPicImageView(mCurrentPosition);
	}
	
	private void showViews() {
		mNavigationBarLayout.setVisibility(View.VISIBLE);
		mToolbarLayout.setVisibility(View.VISIBLE);
		
		mIsViewsHidden = false;
		mPagerAdapter.setBackgroundColor(getResources().getColor(R.color.list_bg_white));
	}
	
	private void hideViews() {
		mNavigationBarLayout.setVisibility(View.GONE);
		mToolbarLayout.setVisibility(View.GONE);
		
		mIsViewsHidden = true;	
		mPagerAdapter.setBackgroundColor(getResources().getColor(R.color.black));
	}
	
	/**
	 * Used by single taps on both picture and video pages to flip the bars.
	 */
	private void showOrHideViews() {
		if (!mIsViewsHidden) {
			hideViews();
		} else {
			showViews();
		}
	}
	
    private void resetStartTime() {
        mStartTimeInMillis = Calendar.getInstance().getTimeInMillis();
    }
    
    /**
     * Runs on the UI thread through onProgressUpdate; with the last touch at time t, the bars hide
     * at the first poll at or after t + 10000 ms.
     */
    private void processTaskUpdate() {
        if (!mIsViewsHidden) {
            Calendar now = Calendar.getInstance();
            long timeNow = now.getTimeInMillis();
            if (timeNow  - mStartTimeInMillis >= HIDE_TIMEOUT_IN_MS) {
                hideViews();
            }
        }
    }	
	
    private class ImageViewTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {
            while (!isCancelled()) {
                try {
                    Thread.sleep(TASK_LOOP_INTERVAL);
                } catch (InterruptedException e) {
                }
                
                // Second check after the sleep, so no update is published once the task is
                // cancelled.
                if (isCancelled()) {
                    break;
                }
                
                publishProgress();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            processTaskUpdate();
        }
    }
    
	private class PictureScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		
		/**
		 * Last scale and focus point from onScale, kept for the final snap in onScaleEnd.
		 */
		private float currentScale;
		private float currentMiddleX;
		private float currentMiddleY;
		
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mOnScale = true;
			return true;
		}
		
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			final ImageViewTouch imageView = 
					getCurrentPicImageView();
			
			if (imageView == null) {
				return;
			}
			
			// The ending scale is kept within 0.5 to 1.5, e.g. a pinch ending at 2.0 settles at
			// 1.5; below 0.5 it first animates toward mMinZoom and then sets 0.5.
			if (currentScale > 1.5) {
				
				currentScale = 1.5f;
				imageView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);				
			} else if (currentScale < 0.5) {				
				imageView.zoomToNoCenterWithAni(currentScale, imageView.mMinZoom, currentMiddleX, currentMiddleY);
				
				currentScale = 0.5f;
				imageView.zoomToNoCenterValue(currentScale, currentMiddleX, currentMiddleY);
				
			} else {
				imageView.zoomToNoCenter(currentScale, currentMiddleX, currentMiddleY);
			}
			
			// The picture is re-centred after the snap.
			imageView.center(true, true);
			
			
			// mOnScale clears 300 ms later so trailing finger events after a pinch are not taken
			// as a pan or a page swipe.
			imageView.postDelayed(new Runnable() {

				@Override
				public void run() {
					mOnScale = false;
					
				}
			}, 300);
		}
		
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float x = detector.getFocusX();
			float y = detector.getFocusY();
			final ImageViewTouch imageView = 
					getCurrentPicImageView();
			
			if (imageView == null) {
				return true;
			}

			// The target scale is the current scale times this step's factor, e.g. 1.2 × 1.1 =
			// 1.32, applied around the fingers' focus point while the gesture is running.
			float currentScale = imageView.getScale() * detector.getScaleFactor();
			
			if (detector.isInProgress()) {
				imageView.zoomToNoCenter(currentScale, x, y);
			}
			
			this.currentScale = currentScale;
			currentMiddleX = x;
			currentMiddleY = y;
			
			return true;
		}
	}
	
	private class PictureGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			
			if (!mOnScale) {
				final ImageViewTouch imageView = 
						getCurrentPicImageView();
				
				if (imageView == null) {
					return true;
				}
				
				// GestureDetector gives distance as previous minus current position, so it is
				// negated to move the picture with the finger, and centring follows.
				imageView.panBy(-distanceX, -distanceY);
				imageView.center(true, true);
				
			}
			
			return true;
		}
		

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {			
			// Fires only after the double-tap window passes, so a double tap zooms without also
			// toggling the bars.
			showOrHideViews();
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			
			final ImageViewTouch imageView = 
					getCurrentPicImageView();
			
			if (imageView != null) {
				// With a base zoom below 1, a double tap toggles between 1.0 and 3.0 at the tap
				// point, split at 2.0; otherwise it toggles between mMinZoom and mMaxZoom, split
				// at their midpoint, e.g. with 1 and 3, a scale above 2 zooms out.
				if (imageView.mBaseZoom < 1.0f) {
					if (imageView.getScale() > 2.0f) {
						imageView.zoomTo(1.0f);
					} else {
						imageView.zoomToPoint(3.0f, e.getX(), e.getY());
					}
				} else {
					if (imageView.getScale() > (imageView.mMinZoom + imageView.mMaxZoom) / 2) {
						imageView.zoomTo(imageView.mMinZoom);
					} else {
						imageView.zoomToPoint(imageView.mMaxZoom, e.getX(), e.getY());
					}
				}
			}
			
			return true;
		}
	}	
	
	private class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {			
			// A confirmed single tap on a video page only toggles the bars.
			showOrHideViews();
			return true;
		}
	}
}
