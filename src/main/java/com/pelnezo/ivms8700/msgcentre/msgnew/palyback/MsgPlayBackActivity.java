/*
 * Hosts the four playback controls, reached through its getters, and drives them through the
 * activity lifecycle. onCreate builds the controls in a fixed order and lays them out for the
 * current orientation. onResume restarts playback whenever the current window is idle, and onPause
 * hides playback unless the search screen was opened. On return from the search screen, the chosen
 * medium, index and time go into static ConstantPlayBack fields, and a positive time also moves
 * the record's start time. Rotation and the landscape bar callbacks rearrange the window area, the
 * bars and the two speed bars.
 */
package com.pelnezo.ivms8700.msgcentre.msgnew.palyback;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.home.PlayBaseAcitvity;
import com.pelnezo.ivms8700.msgcentre.bean.ChainRecord;
import com.pelnezo.ivms8700.playback.ConstantPlayBack;
import com.pelnezo.ivms8700.util.LoginUtils;
import com.pelnezo.ivms8700.widget.ToolbarContainer;
import com.pelnezo.ivms8700.widget.WindowStruct;

/**
 * 消息录像的回放界面：回放extra "ext_chainrecord"(ChainRecord)所指通道在消息当天的录像，
 * 各个MsgPlayback*Control通过本界面取得窗口组、工具栏、时间条和速度条。
 */
public class MsgPlayBackActivity extends PlayBaseAcitvity {

	private MsgPlaybackTopLayoutControl mTopLayoutControl;
	private MsgPlaybackWindowGroupControl mWindowGroupControl;
	private MsgPlaybackTimeBarControl mTimeBarControl;
	private MsgPlaybackToolbarControl mToolbarControl;

	private View mWindowLayout;
	private FrameLayout mTimeBarLayout;
	private ToolbarContainer mToolbarContainer;
	private LinearLayout mSpeedBarLayout;
	private LinearLayout mSpeedBarLayoutLand;
	private boolean mIsSpeedbarVisiable = false;

	/** 是否正从回放搜索界面返回：此时回放已由顶部控件停止 */
	private boolean mIsActivityResult = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_playback_activity);
		// Screen info is set up before any view is looked up, and set up again in
		// configurationChangeAction for the current orientation.
		LoginUtils.initScreenInfo(this, MyApplication.getInstance().getScreenInitControl().isLandScape());

		mWindowLayout = findViewById(R.id.msg_playback_window_layout);
		mSpeedBarLayout = (LinearLayout) findViewById(R.id.msg_playback_speedbar);
		mSpeedBarLayoutLand = (LinearLayout) findViewById(R.id.msg_playback_speedbar_land);
		mTimeBarLayout = (FrameLayout) findViewById(R.id.msg_playback_timebar_layout);
		mToolbarContainer = (ToolbarContainer) findViewById(R.id.toolbar_container);

		// 顶部、窗口组须先于工具栏创建（抓拍控件取窗口组）
		mTopLayoutControl = new MsgPlaybackTopLayoutControl(this, findViewById(R.id.playback_title_frame));
		mWindowGroupControl = new MsgPlaybackWindowGroupControl(this, mWindowLayout);
		mTimeBarControl = new MsgPlaybackTimeBarControl(this, mTimeBarLayout);
		mToolbarControl = new MsgPlaybackToolbarControl(this, mToolbarContainer);
		// The time bar is reset here, before configurationChangeAction redraws it for the starting
		// orientation.
		mTimeBarControl.resetTimeBar();
		// Applies the layout for the starting orientation; onConfigurationChanged repeats this on
		// every rotation.
		configurationChangeAction();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only an idle window is started, so resuming while a window is still playing does not
		// start playback a second time.
		if (getCurrentWindow().getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE) {
			startRecordPlayback();
		}
	}

	/** 打开（或重新打开）消息录像的回放 */
	private void startRecordPlayback() {
		WindowStruct window = getCurrentWindow();
		// Channel index 0 is the one playback unit. Audio carries over from the window's last
		// channel and stays off when the window has none.
		mWindowGroupControl.startUnitPlayback(window, 0,
				window.getLastChannel() != null && window.getLastChannel().isAudioOpen());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A normal pause hides playback through playbackVisiableAction(false). While the search
		// screen is open this step is skipped.
		if (!mIsActivityResult) {
			mWindowGroupControl.playbackVisiableAction(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The flag is cleared first, whatever the result, so the next ordinary onPause hides
		// playback again.
		mIsActivityResult = false;
		if (requestCode == ConstantPlayBack.PlayBack.SELECT_MEDIUM_REQUEST_CODE
				&& resultCode == ConstantPlayBack.PlayBack.RESULT_CODE_OK && data != null) {
			// 搜索界面选定的存储介质与日期，onResume时按之重新回放
			ConstantPlayBack.MEDIUM_TYPE = data.getIntExtra(ConstantPlayBack.PlayBack.EXIT_PLAY_BACK_MEDIUM,
					ConstantPlayBack.MEDIUM_TYPE);
			ConstantPlayBack.GUIDINDEX = data.getIntExtra(ConstantPlayBack.PlayBack.EXIT_PLAY_BACK_GUID_INDEX,
					ConstantPlayBack.GUIDINDEX);
			// TIME falls back to 0 when the extra is missing, and 0 leaves the record untouched. A
			// positive value, for example 1500000000000, becomes the record's startTime.
			// onActivityResult runs before onResume, so an idle window restarted there uses the
			// new start.
			ConstantPlayBack.TIME = data.getLongExtra(ConstantPlayBack.PlayBack.EXIT_PLAY_BACK_TIME, 0);
			if (ConstantPlayBack.TIME > 0) {
				// 窗口组读取的是同一个extra对象
				ChainRecord record = (ChainRecord) getIntent().getSerializableExtra("ext_chainrecord");
				record.setStartTime(ConstantPlayBack.TIME);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		configurationChangeAction();
	}

	/** 按横竖屏调整各部分 */
	private void configurationChangeAction() {
		// The orientation comes from the application's screen control, not from newConfig.
		boolean isLandscape = MyApplication.getInstance().getScreenInitControl().isLandScape();
		LoginUtils.initScreenInfo(this, isLandscape);
		if (isLandscape) {
			// 横屏时窗口区即整屏
			MyApplication.getInstance().getScreenInitControl().setAllWindowContainerHeight(
					MyApplication.getInstance().getScreenInitControl().getScreenHeight());
			// In landscape FLAG_FULLSCREEN is set and FLAG_FORCE_NOT_FULLSCREEN is cleared;
			// portrait does the reverse, so only one of the pair is active at a time.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Portrait always shows the bars again, undoing any hiding done by hideLandscapebar in
			// landscape.
			showBars(true);
		}
		// 横屏时窗口铺满，各条浮于其上
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWindowLayout.getLayoutParams();
		// An anchor of 0 removes the BELOW rule, so in landscape the window area starts at the top
		// and the bars lie over it. In portrait it sits under the title frame.
		params.addRule(RelativeLayout.BELOW, isLandscape ? 0 : R.id.playback_title_frame);
		mWindowLayout.setLayoutParams(params);
		mTopLayoutControl.switchTitleLayout(isLandscape);
		mToolbarControl.updateToolbar(isLandscape);
		mTimeBarControl.reDrawTimeBar(isLandscape);
		mWindowGroupControl.setWindowGroupBg(isLandscape);
		// Windows are measured again only after the title, toolbar, time bar and background have
		// switched orientation; then the enlarge control is told of the change.
		mWindowGroupControl.reMeasureWindows();
		mToolbarControl.getEnlageControl().enlargeScreenOrientationChanged();
		// Applies the remembered speed bar state again, which moves a visible speed bar between
		// its portrait and landscape versions.
		setSpeedbarVisiable(mIsSpeedbarVisiable);
	}

	@Override
	protected void showLandscapebar() {
		// Bars are shown only in landscape; in portrait the call does nothing, and the base class
		// method is skipped too.
		if (MyApplication.getInstance().getScreenInitControl().isLandScape()) {
			showBars(true);
			super.showLandscapebar();
		}
	}

	@Override
	protected void hideLandscapebar() {
		if (MyApplication.getInstance().getScreenInitControl().isLandScape()) {
			showBars(false);
			super.hideLandscapebar();
		}
	}

	/** 横屏时显示或隐藏标题、时间条和工具栏 */
	private void showBars(boolean isShow) {
		int visibility = isShow ? View.VISIBLE : View.GONE;
		// The speed bars are not part of this group; they follow setSpeedbarVisiable alone.
		mTopLayoutControl.changeTitleFrameVisibility(isShow);
		mTimeBarLayout.setVisibility(visibility);
		mToolbarContainer.setVisibility(visibility);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch calls resetTimeLand on the inherited listener before normal dispatch.
		mDispatchTouchEventListener.resetTimeLand();
		return super.dispatchTouchEvent(ev);
	}

	public MsgPlaybackTopLayoutControl getTopLayoutControl() {
		return mTopLayoutControl;
	}

	public MsgPlaybackWindowGroupControl getWindowGroupControl() {
		return mWindowGroupControl;
	}

	public MsgPlaybackTimeBarControl getTimeBarControl() {
		return mTimeBarControl;
	}

	public MsgPlaybackToolbarControl getToolbarControl() {
		return mToolbarControl;
	}

	/**
	 * Delegates to the window group control, so it cannot be used before onCreate has created that
	 * control; onResume depends on this order.
	 */
	public WindowStruct getCurrentWindow() {
		return mWindowGroupControl.getCurrentWindow();
	}

	public LinearLayout getSpeedBarLayout() {
		return mSpeedBarLayout;
	}

	public LinearLayout getSpeedBarLayoutLand() {
		return mSpeedBarLayoutLand;
	}

	public boolean isSpeedbarVisiable() {
		return mIsSpeedbarVisiable;
	}

	/** 显示或隐藏回放速度条：竖屏与横屏各一条 */
	public void setSpeedbarVisiable(boolean isVisiable) {
		// Remembered so rotation can apply it again. For example, if the bar is visible in
		// portrait only mSpeedBarLayout shows, and after turning to landscape only
		// mSpeedBarLayoutLand shows.
		mIsSpeedbarVisiable = isVisiable;
		boolean isLandscape = MyApplication.getInstance().getScreenInitControl().isLandScape();
		mSpeedBarLayout.setVisibility(isVisiable && !isLandscape ? View.VISIBLE : View.GONE);
		mSpeedBarLayoutLand.setVisibility(isVisiable && isLandscape ? View.VISIBLE : View.GONE);
	}

	/**
	 * 点击空闲窗口的添加按钮：消息回放只有这一个通道，重新打开它
	 */
	public void setIsOpenChannelList(boolean isOpen) {
		// False is ignored, because there is no channel list to close.
		if (isOpen) {
			startRecordPlayback();
		}
	}

	/** 跳转回放搜索界面前由顶部控件设置 */
	public void setIsActivityResutl(boolean isActivityResult) {
		// Stays true until onActivityResult clears it, and while true it stops onPause from hiding
		// playback.
		mIsActivityResult = isActivityResult;
	}
}
