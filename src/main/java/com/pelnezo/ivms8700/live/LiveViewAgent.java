/*
 * Binds the live-view screen's portrait and landscape widgets, which it looks up through the
 * owning LiveFragment, and keeps them in step with the split mode and page position. The
 * constructor does all setup at once: it fills the two toolbar item lists, looks up the title
 * bars, builds the toolbars and control bars, and then marks the split button for the current
 * mode. Split-button clicks store a mode from 1 to 4, push it into the WindowGroup and refresh the
 * page indicator from the window count that the fragment's live-view control returns. The other
 * public methods pick the portrait or landscape set of views from MyApplication's isLandScape flag
 * and switch their visibility, or pass calls through to the fragment.
 */
package com.pelnezo.ivms8700.live;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.widget.PageIndicatorsView;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.ToolbarContainer;
import com.pelnezo.ivms8700.widget.WindowGroup;
import com.pelnezo.ivms8700.widget.WindowStruct;

import java.util.ArrayList;

public class LiveViewAgent implements View.OnClickListener, android.view.View.OnTouchListener {
	private LiveFragment mLiveFragment = null;
	/**
	 * Split mode from 1 to 4, matching the one, four, nine and sixteen buttons. It starts at 0,
	 * which matches no case in updateSplitePageMode, so no button is marked until a mode is set.
	 */
	private int mLiveViewMode;
	private WindowGroup mLiveViewGroup = null;
	private FrameLayout mLiveViewGroupContainer = null;
    private FrameLayout mControlBar = null;
	private LinearLayout mSplitePageControlBar = null;
	private PageIndicatorsView mPageIndicator = null;
	private TextView mPageIndicatorNum = null;
	private ImageView mLiveviewPageOneImg = null;
	private ImageView mLiveviewPageFourImg = null;
	private ImageView mLiveviewPageNineImg = null;
	private ImageView mLiveviewPageSixteenImg = null;
	private LinearLayout mPTZControlBar = null;
	private LinearLayout mQualityControlBar = null;
	private RelativeLayout mPTZPopFrame = null;
	private ToolbarContainer mToolbarContainer = null;
	private LinearLayout mTitleBar = null;
	private ImageView mDeleteImageView = null;
	private TextView mTitleTextView = null;
	
	
	
	private FrameLayout mTitleFrameLayout = null;
	private FrameLayout mLandscapeTitleLayout = null;
	private FrameLayout mLandscapeControlBar = null;
	
	private ToolbarContainer mLandToolbarContainer = null;
	private ImageView mLandscapeDeleteImageView = null;
	private RelativeLayout mLandPageIndicateLayout = null;
	private TextView mLandTitleTextView = null;
	private PageIndicatorsView mLandPageIndicator = null;
	private LinearLayout mLandPageSpliteFrame = null;
	private LinearLayout mLandLiveviewPageOne = null;
	private ImageView mLandLiveviewPageOneImg = null;
	private LinearLayout mLandLiveviewPageFour = null;
	private ImageView mLandLiveviewPageFourImg = null;
	private LinearLayout mLandLiveviewPageNine = null;
	private ImageView mLandLiveviewPageNineImg = null;
	private LinearLayout mLandLiveviewPageSixteen = null;
	private ImageView mLandLiveviewPageSixteenImg = null;
	private LinearLayout mLandPTZControlBar = null;
	private LinearLayout mLandQualityControlBar = null;
	
	/**
	 * Parsed once per instance from Constants.VERSION; Double.valueOf throws NumberFormatException
	 * if it is not numeric, so construction would fail. Only used to decide whether VOICE_TALK is
	 * added.
	 */
	private double version = Double.valueOf(Constants.VERSION);
	
	/**
	 * Filled once by loadToolBarData during construction and then passed to createToolbar; the
	 * portrait list also sets each portrait toolbar item's width.
	 */
	public ArrayList<Toolbar.ItemData> mItemDataList = new ArrayList<Toolbar.ItemData>();
	public ArrayList<Toolbar.ItemData> mLandItemDataList = new ArrayList<Toolbar.ItemData>();
	
	/**
	 * When true, the portrait title frame is hidden at init and reLoadPortiaitLayout never makes
	 * it visible again.
	 */
	private boolean isHandleNewUI = false;
	private View mMenuRightButton;
	
	public LiveViewAgent(LiveFragment liveFragment){
		this(liveFragment , false);
	}
	
	/**
	 * All view lookups happen here through the fragment, so the fragment's layout must already be
	 * inflated before an agent is built.
	 */
	public LiveViewAgent(LiveFragment liveFragment , boolean _isHandleNewUI){
		this.mLiveFragment = liveFragment;
		isHandleNewUI = _isHandleNewUI;
		initData();
	};

	/**
	 * Order matters: the item lists must exist before the toolbars divide screen size by their
	 * counts, and the landscape title and control bars must be looked up before touch listeners
	 * are attached to them.
	 */
	private void initData(){
		
	    loadToolBarData();
		
	    initTitleBar();
	    
	    initLandTitleBar();
		
		initPortiaitToolBar();
		initLandscapeToolBar();
		
		initPortiaitControlBar();
		initLandControlBar();
		updateSplitePageMode();
		
		// landscape bars swallow touches so they don't reach the windows below
		mLandscapeTitleLayout.setOnTouchListener(this);
		mLandToolbarContainer.setOnTouchListener(this);
		mLandscapeControlBar.setOnTouchListener(this);
	}
	
	
	
	
	/**
	 * Initializes the portrait play area and control bar.
	 */
	private void initPortiaitControlBar(){
        // The WindowGroup and the PTZ pop frame are looked up inside the play container, while the
        // split, PTZ and quality bars come from the control bar.
        mLiveViewGroupContainer = (FrameLayout)findViewById(R.id.liveview_play_container);
		mLiveViewGroup = (WindowGroup)mLiveViewGroupContainer.findViewById(R.id.liveview_liveviewgroup);
		
        mControlBar = (FrameLayout)findViewById(R.id.liveview_controlbar);
		mPageIndicator = (PageIndicatorsView)mControlBar.findViewById(R.id.liveview_pageindicator);
		
		mPageIndicatorNum = (TextView)mControlBar.findViewById(R.id.liveview_pageindicator_num);
		
		
		// In portrait the click listeners sit on the ImageViews themselves, so onClick sees the
		// liveview_page_*_img ids.
		mLiveviewPageOneImg = (ImageView)mControlBar.findViewById(R.id.liveview_page_one_img);
		mLiveviewPageOneImg.setOnClickListener(this);
		
		mLiveviewPageFourImg = (ImageView)mControlBar.findViewById(R.id.liveview_page_four_img);
		mLiveviewPageFourImg.setOnClickListener(this);
		
		mLiveviewPageNineImg = (ImageView)mControlBar.findViewById(R.id.liveview_page_nine_img);
		mLiveviewPageNineImg.setOnClickListener(this);
		
		mLiveviewPageSixteenImg = (ImageView)mControlBar.findViewById(R.id.liveview_page_sixteen_img);
		mLiveviewPageSixteenImg.setOnClickListener(this);
		
		mSplitePageControlBar = (LinearLayout)mControlBar.findViewById(R.id.liveview_splite_page_frame);
		mPTZControlBar = (LinearLayout)mControlBar.findViewById(R.id.liveview_ptz_frame);
		mPTZPopFrame = (RelativeLayout)mLiveViewGroupContainer.findViewById(R.id.ptz_pop_frame);
		mQualityControlBar = (LinearLayout)mControlBar.findViewById(R.id.liveview_quality_frame);
	}
	
	
	
	
	
	
	/**
	 * Initializes the portrait title bar.
	 */
	private void initTitleBar(){
	   // The frame is hidden for the new UI but its children are still looked up, so mTitleBar and
	   // mTitleTextView are never left null.
	   mTitleFrameLayout = (FrameLayout)findViewById(R.id.liveview_title_framelayout);
	   if(isHandleNewUI){
		   mTitleFrameLayout.setVisibility(View.GONE);
 	   }
	   
    	mTitleBar = (LinearLayout)mTitleFrameLayout.findViewById(R.id.title_back);
		mTitleTextView = (TextView)mTitleFrameLayout.findViewById(R.id.title_title);
		mTitleTextView.setText(R.string.kLiveView);
		// This choice reads LiveFragment's static isHandleNewUI(), not the isHandleNewUI field.
		// With it on, the delete icon belongs to the fragment, not to this title frame.
		if(LiveFragment.isHandleNewUI()){
			mDeleteImageView = mLiveFragment.getDeleteImgView();
		}else{
			mDeleteImageView = (ImageView)mTitleFrameLayout.findViewById(R.id.liveview_delete_imageview);
		}
		mTitleBar.setOnClickListener(this);
		
		
		
		// The right-hand operation button is always hidden here; callers reach it through
		// getMenuRightButton.
		mMenuRightButton = mTitleFrameLayout.findViewById(R.id.title_operation);
	    mMenuRightButton.setVisibility(View.GONE);
	}
	
	/**
	 * Initializes the landscape title bar.
	 */
	private void initLandTitleBar(){
		// This layout gets no click listeners; initData only attaches the touch-swallowing
		// listener to it.
		mLandscapeTitleLayout = (FrameLayout)findViewById(R.id.landscape_title_layout);
		mLandscapeDeleteImageView = (ImageView)mLandscapeTitleLayout.findViewById(R.id.land_liveview_delete_imageview);
		mLandPageIndicateLayout = (RelativeLayout)mLandscapeTitleLayout.findViewById(R.id.landscape_pageindicator_frame);
		mLandTitleTextView = (TextView)mLandscapeTitleLayout.findViewById(R.id.land_title_textview);
		mLandPageIndicator = (PageIndicatorsView)mLandscapeTitleLayout.findViewById(R.id.landscape_liveview_pageindicator);
	}
	
	/**
	 * Initializes the landscape bottom control bar.
	 */
	private void initLandControlBar(){
		mLandscapeControlBar = (FrameLayout)findViewById(R.id.landscape_control_bar);
		mLandPageSpliteFrame = (LinearLayout)mLandscapeControlBar.findViewById(R.id.landscape_page_splite_frame);
		// In landscape the listeners sit on the LinearLayout wrappers, not the images, so onClick
		// sees landscape_page_* ids while selection state is still set on the inner images.
		mLandLiveviewPageOne = (LinearLayout)mLandscapeControlBar.findViewById(R.id.landscape_page_one);
		mLandLiveviewPageOneImg = (ImageView)mLandscapeControlBar.findViewById(R.id.landscape_page_one_img);
		mLandLiveviewPageOne.setOnClickListener(this);
		
		mLandLiveviewPageFour = (LinearLayout)mLandscapeControlBar.findViewById(R.id.landscape_page_four);
		mLandLiveviewPageFourImg = (ImageView)mLandscapeControlBar.findViewById(R.id.landscape_page_four_img);
		mLandLiveviewPageFour.setOnClickListener(this);
		
		mLandLiveviewPageNine = (LinearLayout)mLandscapeControlBar.findViewById(R.id.landscape_page_nine);
		mLandLiveviewPageNineImg = (ImageView)mLandscapeControlBar.findViewById(R.id.landscape_page_nine_img);
		mLandLiveviewPageNine.setOnClickListener(this);
		
		mLandLiveviewPageSixteen = (LinearLayout)mLandscapeControlBar.findViewById(R.id.landscape_page_sixteen);
		mLandLiveviewPageSixteenImg = (ImageView)mLandscapeControlBar.findViewById(R.id.landscape_page_sixteen_img);
		mLandLiveviewPageSixteen.setOnClickListener(this);
		
		mLandPTZControlBar = (LinearLayout)mLandscapeControlBar.findViewById(R.id.landscape_ptz_control_frame);
		mLandQualityControlBar = (LinearLayout)mLandscapeControlBar.findViewById(R.id.landscape_quality_control_frame);
	}
	
	
	/**
	 * Initializes the portrait toolbar.
	 */
	private void initPortiaitToolBar(){
		mToolbarContainer = (ToolbarContainer)findViewById(R.id.toolbar_container);
		Drawable drawable = getContext().getResources().getDrawable(R.drawable.toolbar_bg);
		mToolbarContainer.setBackgroundDrawable(drawable);
		mToolbarContainer.findViews();
		// The item count is capped at Toolbar.MAX_ITEMCOUNT_ONE_SHEET, so the width is based on
		// the number of items one sheet shows. The list always has six or seven items, so the
		// divisor is never zero.
		int each_action_width = 0;
		int item_count = 0;
		if(mItemDataList.size() > Toolbar.MAX_ITEMCOUNT_ONE_SHEET){
			item_count = Toolbar.MAX_ITEMCOUNT_ONE_SHEET;
		}else{
			item_count = mItemDataList.size();
		}
		
		// In landscape heightPixels is used, so the portrait toolbar is always sized to the
		// screen's portrait width whatever the current orientation. For example, 1080 pixels over
		// six items gives 180 per item.
		if(MyApplication.getInstance().getScreenInitControl().isLandScape()){
			each_action_width = MyApplication.getInstance().getResources().getDisplayMetrics().heightPixels / item_count;
		}else{
			each_action_width = MyApplication.getInstance().getResources().getDisplayMetrics().widthPixels / item_count;
		}
		
		
		 // The same list is passed as both arguments of createToolbar.
		 mToolbarContainer.getToolbar().createToolbar(this.mItemDataList, mItemDataList, each_action_width);
	}
	
	/**
	 * Initializes the landscape toolbar.
	 */
	private void initLandscapeToolBar(){
		mLandToolbarContainer = (ToolbarContainer)findViewById(R.id.land_toolbar_container);
		Drawable drawable = getContext().getResources().getDrawable(R.drawable.toolbar_landscape_bg);
		mLandToolbarContainer.setBackgroundDrawable(drawable);
		mLandToolbarContainer.findViews();
		// The long screen side is divided by the item count plus two slots. For example, 1920
		// pixels with seven items gives 1920 / 9 = 213.
		int each_action_width = 0;
		if(MyApplication.getInstance().getScreenInitControl().isLandScape()){
			each_action_width = MyApplication.getInstance().getResources().getDisplayMetrics().widthPixels / (mLandItemDataList.size() + 2);
		}else{
			each_action_width = MyApplication.getInstance().getResources().getDisplayMetrics().heightPixels / (mLandItemDataList.size() + 2);
		}
		mLandToolbarContainer.getToolbar().createToolbar(this.mLandItemDataList, mLandItemDataList, each_action_width);
	}
	
	
	/**
	 * cur_page is zero-based. In landscape only the dot indicator changes. In portrait, whichever
	 * of the dots or the text is visible is updated, and the text takes its total from
	 * getScreenCount: page 0 of 3 shows "1/3".
	 */
	public void updatePageChangedView(int cur_page){
		if(MyApplication.getInstance().getScreenInitControl().isLandScape()){
			mLandPageIndicator.setSelectIndex(cur_page);
		}else{
			if(mPageIndicator.getVisibility() == View.VISIBLE){
				mPageIndicator.setSelectIndex(cur_page);
			}
			if(mPageIndicatorNum.getVisibility() == View.VISIBLE){
				mPageIndicatorNum.setText((cur_page+1)+"/"+mLiveViewGroup.getScreenCount());
			}
		}
	}
	
	/**
	 * In portrait with more than four screens the page is shown as text ("current/total"),
	 * otherwise the dot indicator is used.
	 * @param live_screen_count number of screens
	 */
	public void updatePageIndicator(int live_screen_count){
		// In landscape the dots are used for any count, and the portrait indicator's visibility is
		// left untouched. Example: nine screens in portrait on page index 2 show "3/9".
		if(live_screen_count > 4 && !MyApplication.getInstance().getScreenInitControl().isLandScape()){
			mPageIndicator.setVisibility(View.GONE);
			mPageIndicatorNum.setVisibility(View.VISIBLE);
			mPageIndicatorNum.setText((mLiveViewGroup.getCurrentPage()+1)+"/"+live_screen_count);
		}else{
			if(MyApplication.getInstance().getScreenInitControl().isLandScape()){
				updateLandPageView(live_screen_count , mLiveViewGroup.getCurrentPage());
			}else{
				mPageIndicatorNum.setVisibility(View.GONE);
				mPageIndicator.setVisibility(View.VISIBLE);
				updatePageView(live_screen_count , mLiveViewGroup.getCurrentPage());
			}
		}
	}
	
	/**
	 * Single selection keeps exactly one dot lit. requestLayout is needed because a new item count
	 * changes the indicator's size.
	 */
	private void updatePageView(int count , int cur_page){
		mPageIndicator.setMultiSelectable(false);
		mPageIndicator.setItemCount(count);
		mPageIndicator.setSelectIndex(cur_page);
		mPageIndicator.requestLayout();
	}
	
	private void updateLandPageView(int count , int cur_page){
		mLandPageIndicator.setMultiSelectable(false);
		mLandPageIndicator.setItemCount(count);
		mLandPageIndicator.setSelectIndex(cur_page);
		mLandPageIndicator.requestLayout();
	}
	
	/**
	 * Every lookup in this class goes through here, so all ids must exist in the fragment's view
	 * tree; each lookup is cast without a null check.
	 */
	public View findViewById(int id){
		return mLiveFragment.findViewById(id);
	}
	
	/**
	 * Both lists hold the same actions in the same order and differ only in their drawables: six
	 * items, or seven when version is at least 2.5. A second call would append duplicates.
	 */
	private void loadToolBarData(){
		mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.CAPTURE_PIC , R.drawable.liveview_capturepic_selector));
		mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.RECORD , R.drawable.liveview_record_selector));
		mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.PTZ , R.drawable.liveview_ptz_selector));
		mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.QUALITY , R.drawable.liveview_quality_selector));
		mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.SOUND , R.drawable.liveview_sound_selector));
		mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.ENLARGE , R.drawable.liveview_enlarge_selector));
		// The 2.5 threshold is compared against the parsed Constants.VERSION.
		if(version >= 2.5){
			mItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.VOICE_TALK , R.drawable.liveview_voicetalk_selector));
		}
		
		mLandItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.CAPTURE_PIC , R.drawable.landscape_capturepic_selector));
		mLandItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.RECORD , R.drawable.landscape_record_selector));
		mLandItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.PTZ , R.drawable.landscape_ptz_selector));
		mLandItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.QUALITY , R.drawable.landscape_quality_selector));
		mLandItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.SOUND , R.drawable.landscape_sound_selector));
		mLandItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.ENLARGE , R.drawable.landscape_enlarge_selector));
		if(version >= 2.5){
			mLandItemDataList.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.VOICE_TALK , R.drawable.landscape_voicetalk_selector));
		}
	}
	
	public int getLiveViewMode(){
		return this.mLiveViewMode;
	}

	/**
	 * Only stores the mode; updateSplitePageMode or a click is needed for the buttons and the
	 * WindowGroup to reflect it.
	 */
	public void setLiveViewMode(int mode){
		this.mLiveViewMode = mode;
	}
	

	public WindowGroup getLiveViewGroup(){
		return this.mLiveViewGroup;
	}
	
	public LinearLayout getLandPageSpliteFrame(){
		return this.mLandPageSpliteFrame;
	}
	
	public LinearLayout getLandQualityControlBar(){
		return this.mLandQualityControlBar;
	}
	public LinearLayout getLandPTZControlBar(){
		return this.mLandPTZControlBar;
	}
	
	public LinearLayout getPTZControlBar(){
		return this.mPTZControlBar;
	}
	
	public RelativeLayout getPTZPopFrame(){
		return this.mPTZPopFrame;
	}
	
	public LinearLayout getQualityControlBar(){
		return this.mQualityControlBar;
	}

	public ImageView getLandDeleteImageView(){
		return this.mLandscapeDeleteImageView;
	}
	
	public ImageView getDeleteImageView(){
		return this.mDeleteImageView;
	}
	
	/**
	 * The Toolbar belongs to the container built in initPortiaitToolBar.
	 */
	public Toolbar getToolBar(){
		return mToolbarContainer.getToolbar();
	}
	
	public Toolbar getLandToolBar(){
		return mLandToolbarContainer.getToolbar();
	}

	public void keepScreenOn(){
		mLiveFragment.keepScreenOn();
	}
	
	public void cancleKeepScreenOn(){
		mLiveFragment.cancleKeepScreenOn();
	}
	
	public void cancelLockScreen(){
		mLiveFragment.cancelLockScreen();
	}
	
	/**
	 * Only the bar for the current orientation changes; the other keeps its visibility until the
	 * orientation matching it is active.
	 */
	public void showOrHideSplitePageBar(boolean is_show){
		boolean is_land_scape = MyApplication.getInstance().getScreenInitControl().isLandScape();
		if(is_show){
			if(is_land_scape){
				mLandPageSpliteFrame.setVisibility(View.VISIBLE);
			}else{
				mSplitePageControlBar.setVisibility(View.VISIBLE);
			}
		}else{
			if(is_land_scape){
				mLandPageSpliteFrame.setVisibility(View.GONE);
			}else{
				mSplitePageControlBar.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * INVISIBLE, unlike GONE, keeps the bars' layout space, so the play area does not resize when
	 * they are hidden.
	 */
	public void hideLandscapeControlFrame(){
		mLandToolbarContainer.setVisibility(View.INVISIBLE);
		mLandscapeControlBar.setVisibility(View.INVISIBLE);
		mLandPageIndicateLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The landscape indicator drawable is reapplied each time the frame is shown.
	 */
	public void showLandscapeControlFrame(){
		mLandToolbarContainer.setVisibility(View.VISIBLE);
		mLandscapeControlBar.setVisibility(View.VISIBLE);
		mLandPageIndicateLayout.setVisibility(View.VISIBLE);
		mLandPageIndicator.setItemDrawable(R.drawable.landscape_pageindicators_selector);
	}
	
	/**
	 * The branch follows the current orientation. In portrait it restores the portrait control bar
	 * and dot drawable and hides the landscape bars, and in landscape it does the reverse; the
	 * landscape toolbar container is not touched here.
	 */
	public void showLandscapeToolBar(){
		boolean is_land = MyApplication.getInstance().getScreenInitControl().isLandScape();
		if(is_land){
			mLandscapeControlBar.setVisibility(View.VISIBLE);
			mLandPageIndicateLayout.setVisibility(View.VISIBLE);
			mLandPageIndicator.setItemDrawable(R.drawable.landscape_pageindicators_selector);
			mControlBar.setVisibility(View.GONE);
		}else{
			mControlBar.setVisibility(View.VISIBLE);
			mPageIndicator.setItemDrawable(R.drawable.pageindicators_selector);
			mLandscapeControlBar.setVisibility(View.INVISIBLE);
			mLandPageIndicateLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows or hides the delete icon for the current orientation.
	 * @param should_show whether the delete icon is shown
	 */
	public void showDeleteLayout(boolean should_show){
		// In landscape the back title bar is always hidden. In portrait the delete icon and back
		// title bar swap places, and the landscape page indicator frame is hidden.
		if(MyApplication.getInstance().getScreenInitControl().isLandScape()){
			mTitleBar.setVisibility(View.GONE);
			if(should_show){
				mLandscapeDeleteImageView.setVisibility(View.VISIBLE);
			}else{
				mLandscapeDeleteImageView.setVisibility(View.GONE);
			}
		}else{
			mLandPageIndicateLayout.setVisibility(View.GONE);
			if(should_show){
				mTitleBar.setVisibility(View.GONE);
				mDeleteImageView.setVisibility(View.VISIBLE);
			}else{
				mTitleBar.setVisibility(View.VISIBLE);
				mDeleteImageView.setVisibility(View.GONE);
			}
		}
	
	}
	
	/**
	 * Hides every landscape bar and shows the portrait ones. It ends with showDeleteLayout(false),
	 * which restores the back title bar once portrait is active.
	 */
	public void reLoadPortiaitLayout(){
		int default_bg = getContext().getResources().getColor(R.color.bg_common_color);
		mLiveViewGroupContainer.setBackgroundColor(default_bg);
		this.mLandscapeTitleLayout.setVisibility(View.GONE);
		this.mLandToolbarContainer.setVisibility(View.GONE);
		this.mLandscapeControlBar.setVisibility(View.GONE);
		if(!isHandleNewUI){
			this.mTitleFrameLayout.setVisibility(View.VISIBLE);
		}
		this.mToolbarContainer.setVisibility(View.VISIBLE);
		this.mControlBar.setVisibility(View.VISIBLE);
		showDeleteLayout(false);
	}

	/**
	 * The landscape control bar stays GONE here; showLandscapeToolBar or showLandscapeControlFrame
	 * must make it visible later.
	 */
	public void reLoadLandscapeLayout(){
		this.mTitleFrameLayout.setVisibility(View.GONE);
		this.mToolbarContainer.setVisibility(View.GONE);
		this.mControlBar.setVisibility(View.GONE);
		this.mLandscapeTitleLayout.setVisibility(View.VISIBLE);
		this.mLandToolbarContainer.setVisibility(View.VISIBLE);
		this.mLandscapeControlBar.setVisibility(View.GONE);
		showDeleteLayout(false);
	}

	/**
	 * Resources and drawables are resolved against the fragment's activity.
	 */
	public Context getContext(){
		return this.mLiveFragment.getActivity();
	}
	
	/**
	 * Each of these helpers leaves exactly one button of its orientation selected. Portrait
	 * helpers never touch the landscape images, and the reverse also holds.
	 */
	private void spliteOneSelected(){
		mLiveviewPageOneImg.setSelected(true);
		mLiveviewPageFourImg.setSelected(false);
		mLiveviewPageNineImg.setSelected(false);
		mLiveviewPageSixteenImg.setSelected(false);
	}
	
	private void spliteFourSelected(){
		mLiveviewPageFourImg.setSelected(true);
		mLiveviewPageOneImg.setSelected(false);
		mLiveviewPageNineImg.setSelected(false);
		mLiveviewPageSixteenImg.setSelected(false);
	}
	
	private void spliteNineSelected(){
		mLiveviewPageNineImg.setSelected(true);
		mLiveviewPageOneImg.setSelected(false);
		mLiveviewPageFourImg.setSelected(false);
		mLiveviewPageSixteenImg.setSelected(false);
	}
	
	private void spliteSixteenSelected(){
		mLiveviewPageSixteenImg.setSelected(true);
		mLiveviewPageNineImg.setSelected(false);
		mLiveviewPageOneImg.setSelected(false);
		mLiveviewPageFourImg.setSelected(false);
	}
	
	private void landSpliteOneSelected(){
		mLandLiveviewPageOneImg.setSelected(true);
		mLandLiveviewPageFourImg.setSelected(false);
		mLandLiveviewPageNineImg.setSelected(false);
		mLandLiveviewPageSixteenImg.setSelected(false);
	}
	
	private void landSpliteFourSelected(){
		mLandLiveviewPageFourImg.setSelected(true);
		mLandLiveviewPageOneImg.setSelected(false);
		mLandLiveviewPageNineImg.setSelected(false);
		mLandLiveviewPageSixteenImg.setSelected(false);
	}
	
	private void landSpliteNineSelected(){
		mLandLiveviewPageNineImg.setSelected(true);
		mLandLiveviewPageOneImg.setSelected(false);
		mLandLiveviewPageFourImg.setSelected(false);
		mLandLiveviewPageSixteenImg.setSelected(false);
	}
	
	private void landSpliteSixteenSelected(){
		mLandLiveviewPageSixteenImg.setSelected(true);
		mLandLiveviewPageNineImg.setSelected(false);
		mLandLiveviewPageOneImg.setSelected(false);
		mLandLiveviewPageFourImg.setSelected(false);
	}
	
	/**
	 * A mode outside 1 to 4, including the initial 0, leaves the current selection as it is.
	 */
	public void updateSplitePageMode(){
		boolean is_land_scape = MyApplication.getInstance().getScreenInitControl().isLandScape();
		if(is_land_scape){
			switch(mLiveViewMode){
				case 1:
					landSpliteOneSelected();
					break;
				case 2:
					landSpliteFourSelected();
					break;
				case 3:
					landSpliteNineSelected();
					break;
				case 4:
					landSpliteSixteenSelected();
					break;
			}
		}else{
			switch(mLiveViewMode){
				case 1:
					spliteOneSelected();
					break;
				case 2:
					spliteFourSelected();
					break;
				case 3:
					spliteNineSelected();
					break;
				case 4:
					spliteSixteenSelected();
					break;
			}
		}
	}
	


	/**
	 * Returns true only for the three landscape bars, so touches on them stop there; any other
	 * view gets false and the event continues.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// consume touches on the landscape title, tool and control bars
		return (v == mLandscapeTitleLayout) || (v == mLandToolbarContainer) || (v == mLandscapeControlBar);
	}

	@Override
	public void onClick(View v) {
		// A click updates only the buttons of the orientation it came from. The other
		// orientation's buttons catch up through updateSplitePageMode.
		switch(v.getId()){
			case R.id.title_back:
				mLiveFragment.finish();
				break;
			case R.id.liveview_page_one_img:
			case R.id.landscape_page_one:
				mLiveViewMode = 1;
				if(v.getId() == R.id.landscape_page_one){
					landSpliteOneSelected();
				}else{
					spliteOneSelected();
				}
				break;
			case R.id.liveview_page_four_img:
			case R.id.landscape_page_four:
				mLiveViewMode = 2;
				if(v.getId() == R.id.landscape_page_four){
					landSpliteFourSelected();
				}else{
					spliteFourSelected();
				}
				
				break;
			case R.id.liveview_page_nine_img:
			case R.id.landscape_page_nine:
				mLiveViewMode = 3;
				if(v.getId() == R.id.landscape_page_nine){
					landSpliteNineSelected();
				}else{
					spliteNineSelected();
				}
				
				break;
			case R.id.liveview_page_sixteen_img:
			case R.id.landscape_page_sixteen:
				mLiveViewMode = 4;
				if(v.getId() == R.id.landscape_page_sixteen){
					landSpliteSixteenSelected();
				}else{
					spliteSixteenSelected();
				}
				
				break;
			default:
				break;
		}
		
		// This runs after every click, including title_back. Tapping the current split again
		// matches the group's mode and skips re-measuring. The old mode is stored as the last mode
		// before the new one is set, and the window count from reMeasureLiveWindows feeds the page
		// indicator.
		if(mLiveViewMode != mLiveViewGroup.getWindowMode()){
			mLiveViewGroup.setLastWindowMode(mLiveViewGroup.getWindowMode());
			mLiveViewGroup.setWindowMode(mLiveViewMode);
			updatePageIndicator(mLiveFragment.getLiveViewControl().reMeasureLiveWindows());
		}
		
	}
	
	/**
	 * Forwards window selection to the fragment, which decides how the toolbar reacts.
	 */
	public void windowSelectedAction(boolean change_select , WindowStruct selected_window){
		this.mLiveFragment.windowSelectedAction(change_select, selected_window);
	}
	
	public void hideLandscapeBar(){
		this.mLiveFragment.hideLandscapebar();
	}
	
	public TextView getMenuTitleTextView(){
		return this.mTitleTextView;
	}
	
	public TextView getLandTitleTextView(){
		return this.mLandTitleTextView;
	}
	
	/**
	 * The enable rules live in the fragment; this only forwards the request.
	 */
	public void updateToolBarEnableState(){
		this.mLiveFragment.updateEnableState();
	}
	

    public void closeRecordControl(WindowStruct window){
    	this.mLiveFragment.closeRecordControl(window);
    }

	public View getMenuRightButton() {
		return mMenuRightButton;
	}
	
}
