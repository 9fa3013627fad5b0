/*
 * Runs the video playback screen's window group. It wraps each child view of the group in a
 * WindowStruct, wires touch, selection and click listeners, and registers one play-status listener
 * with the shared playback PlayBusiness instance. Playback starts in startUnitPlayback, which
 * computes a one-day time range and asks VideoResourceBusiness for the device and its record
 * segments; its callback then calls openPlayback, which hands the window's surface view to
 * PlayBusiness. Status callbacks find the window by surface-view identity and update its status,
 * overlay icons, time bar and toolbar. Stopping goes through stopAllPlayback and stopUnitPlayback.
 * Start and stop events are also posted to the server as log entries from background AsyncTasks.
 */
package com.pelnezo.ivms8700.playback;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.framework.utils.CalendarUtil;
import com.framework.utils.PlayBackTimeUtil;
import com.framework.utils.StringUtil;
import com.framework.utils.Utils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.component.play.BasePCReceiver;
import com.pelnezo.ivms8700.component.play.IPlayBusiness;
import com.pelnezo.ivms8700.component.play.PlayBusiness;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.data.TempData;
import com.pelnezo.ivms8700.live.WindowGroupControl;
import com.pelnezo.ivms8700.live.base.BaseChannel;
import com.pelnezo.ivms8700.live.base.BaseDevice;
import com.pelnezo.ivms8700.live.base.LocalChannel;
import com.pelnezo.ivms8700.live.base.LocalVideo;
import com.pelnezo.ivms8700.live.business.CameraInfo;
import com.pelnezo.ivms8700.live.business.VideoResourceBusiness;
import com.pelnezo.ivms8700.playback.bean.RecordSegment;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.util.PhoneIPUtils;
import com.pelnezo.ivms8700.widget.OnWindowClickListener;
import com.pelnezo.ivms8700.widget.PlayItemContainer;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.WindowGroup;
import com.pelnezo.ivms8700.widget.WindowStruct;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.LinkedList;

import org.apache.http.Header;

/**
 * Playback-only window control built on the inherited mWindowGroup, mWindowStructList and
 * mWindowViewMode state; every play, pause and stop call here goes to
 * PlayBusiness.getPlaybackInstance().
 */
public class PlaybackWindowGroupControl extends WindowGroupControl {
	private static final String TAG = PlaybackWindowGroupControl.class
			.getSimpleName();
	/**
	 * Root view passed to the constructor; initLayout looks up the playback window group inside
	 * it.
	 */
	private View mWindowGroupLayout;
	/**
	 * Single status listener registered with the playback PlayBusiness; its callbacks drive every
	 * window of this control.
	 */
	private IPlayBusiness.OnPlayStatusListener mOnWindowListener;
	/**
	 * Loads device and record data for playback; startUnitPlayback installs a new result callback
	 * on it on each call.
	 */
	private VideoResourceBusiness mVideoResourceBusiness;
	private PlayBackFragment mPlayBackFragment;
	/**
	 * Record position from the latest device lookup, taken from LocalVideo on success or from
	 * CameraInfo on failure when one is present; null until a lookup has finished.
	 */
	private String mRecordPos;

	public PlaybackWindowGroupControl(PlayBackFragment paramPlayBackFragment,
			View paramView, Camera paramCamera) {
		super(false);
		// Stored first because initLayout and the resource business both read the fragment.
		mPlayBackFragment = paramPlayBackFragment;
		String strDeviceID = null;
		String strCameraID = null;
		// With a null camera the resource business is built from the fragment alone, without
		// device and camera IDs.
		if (null != paramCamera) {
			strDeviceID = paramCamera.getSysCode();
			strCameraID = paramCamera.getID();
			this.mVideoResourceBusiness = new VideoResourceBusiness(strDeviceID,
					strCameraID, this.mPlayBackFragment);
		} else {
			this.mVideoResourceBusiness = new VideoResourceBusiness(
					this.mPlayBackFragment);
		}
		this.mWindowGroupLayout = paramView;
		// Must run before the mode calls and setListeners, because it fills mWindowGroup and
		// mWindowStructList; if setListeners ran first, no window would get its listeners.
		this.initLayout();
		// Mode 1 is written to the field, the group and the group's last mode, so reMeasureWindows
		// reads the same value back before measuring.
		this.mWindowViewMode = 1;
		mWindowGroup.setWindowMode(1);
		mWindowGroup.setLastWindowMode(1);
		reMeasureWindows();
		setListeners();		
	}
	
	/**
	 * Updates both holders of the current camera; startUnitPlayback reads the fragment's camera to
	 * decide between showing the choose-camera notice and starting a lookup.
	 */
	public void setCurPlaybackCamera(Camera camera) {
		if (null != this.mVideoResourceBusiness) {
			this.mVideoResourceBusiness.setCurHandleCamera(camera);
		}
		mPlayBackFragment.setCurrentHandleCamera(camera);
	}
	
	/**
	 * Copies the group's mode into the inherited field first, because measureWindows lays out the
	 * window list for that mode.
	 */
	public void reMeasureWindows() {
		this.mWindowViewMode = mWindowGroup.getWindowMode();
		this.measureWindows(mWindowGroup, mWindowStructList);
	}

	/**
	 * Rebuilds the window list from the group's children, in child order, so every child must be a
	 * PlayItemContainer or the cast throws; serials run 0, 1, 2 and so on.
	 */
	private void initLayout() {
		mWindowGroup = (WindowGroup) mWindowGroupLayout
				.findViewById(R.id.playback_window_group);
		mWindowGroup.setAllowScorll(false);
		// Clearing first keeps the list matched one-to-one with the child views.
		mWindowStructList.clear();
		for (int i = 0; i < mWindowGroup.getChildCount(); i++) {
			PlayItemContainer liveitem = (PlayItemContainer) mWindowGroup
					.getChildAt(i);
			liveitem.findSubViews();
			WindowStruct windowStruct = new WindowStruct(liveitem);
			windowStruct.getPlayViewItemContainer().setVisibility(View.VISIBLE);
			mWindowStructList.add(windowStruct);
			// Only child 0 starts with its view marked selected; every window starts with no
			// playing channel.
			if (0 == i) {
				liveitem.getWindowLayout().setViewSelected(true);
			}
			windowStruct.getPlayViewItemContainer().setWindowSerial(i);
			windowStruct.getPlayViewItemContainer().setHavePlayingChannel(false);
		}
		// Paints the selected colours on whichever window the base class reports as current.
		changeWindowSelectedAction(true, getCurrentWindow());
		// The fragment's top layout control must already exist when this constructor runs.
		mDeleteImageView = mPlayBackFragment.getTopLayoutControl()
				.getDeleteImageView();
	}

	/**
	 * Attaches group-level and per-window listeners, then builds and registers the play-status
	 * listener; it relies on initLayout having filled mWindowStructList.
	 */
	private void setListeners() {

		mWindowGroup
				.setOnWindowLongClickListener(new WindowGroup.OnViewGroupTouchEventListener() {

					@Override
					public void onLongPress(PlayItemContainer windowContainer) {
						if (windowContainer.isHavePlayingChannel()) {
						}
					}

					@Override
					public void onDoubleClick(
							int position, PlayItemContainer mContainer,
							int currentMode, int oldMode) {
					}

					@Override
					public void onLongPressedMoveY(PlayItemContainer container1,
							PlayItemContainer container2) {
					}

					@Override
					public void onLongPressEnd() {
					}
				});
		// A single click on the group toggles the landscape bar.
		mWindowGroup
				.setOnCurrentSelectedWindowListener(new WindowGroup.OnSingleClickListener() {
					@Override
					public void onWindowSingleClick() {
						mPlayBackFragment.showOrHideLandscapeBar();
					}
				});
		// Each surface view gets its own GestureDetector; onSingleTapConfirmed fires only after a
		// possible double tap is ruled out, and returning the default false leaves the event
		// unconsumed.
		for (WindowStruct windowStruct : mWindowStructList) {
			windowStruct.getPlayViewItemContainer().getSurfaceView()
					.setGestureDetector(
							new GestureDetector(
									new GestureDetector.SimpleOnGestureListener() {

										@Override
										public boolean onSingleTapConfirmed(
												MotionEvent e) {
											mPlayBackFragment
										    .showOrHideLandscapeBar();
											return super
													.onSingleTapConfirmed(e);
										}

									}));
		}

		mWindowGroup
				.setOnPageChangeListener(new WindowGroup.OnPageChangeListener() {
					@Override
					public void onPageChange(int pageIndex, int pageSize) {
					}

				});
		// When a window is selected and not IDLE, the time bar is reloaded from that window's
		// channel segments and position; when it is IDLE, the bar is reset. The toolbar is
		// refreshed on every selection.
		for (WindowStruct windowStruct : mWindowStructList) {
			windowStruct
					.setWindowSelectedListener(new WindowStruct.OnWindowSelectedListener() {
						@Override
						public void onWindowSelected(
								WindowStruct windowStruct, boolean isSelected) {
							changeWindowSelectedAction(isSelected,
									windowStruct);
							if (isSelected) {
								if (windowStruct.getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE) {
									BaseChannel baseChannel = windowStruct
											.getLastChannel();
									// A non-idle window with no channel leaves the time bar and
									// toolbar untouched.
									if (baseChannel == null) {
										return;
									}
									LinkedList<RecordSegment> recordSegments = baseChannel.getRemoteFileListWithClone();
									// The fragment flag was last set in startUnitPlayback from the
									// device's cascade flag, so the time bar uses whichever
									// segment format the latest lookup chose.
									if (mPlayBackFragment.isNcgDevice()) {
										mPlayBackFragment
												.getTimeBarControl()
												.updateNcgFileInfoList(
														recordSegments);
									} else {
										mPlayBackFragment
												.getTimeBarControl()
												.updateFileInfoList(
														recordSegments);
									}
									// A zero time is what stopUnitPlayback(window, true) and a
									// failed record search leave behind.
									long beginTime = baseChannel
											.getCurrentPlaybackTime();
									// 若beginTime为0,则使用默认开始时间
									beginTime = 0L == beginTime ? PlayBackTimeUtil.getDefaultCalendarArray()[0]
											.getTimeInMillis()
											: beginTime;
									mPlayBackFragment.getTimeBarControl()
											.updateTimeBar(beginTime);
								} else {
									mPlayBackFragment.getTimeBarControl()
											.resetTimeBar();
								}
								 mPlayBackFragment.getToolbarControl().updateToolbarState(windowStruct);
							}
						}
					});
			windowStruct.setOnWindowClickListener(new OnWindowClickListener() {

				@Override
				public void onRefresh(WindowStruct windowStatus) {
					// Restarts from the channel's current position and keeps its audio state; a
					// zero position makes startUnitPlayback fall back to the default start.
					startUnitPlayback(windowStatus, windowStatus
							.getLastChannel().getCurrentPlaybackTime(),
							windowStatus.getLastChannel().isAudioOpen());
				}

				@Override
				public void openSingleChannel(WindowStruct windowStatus) {
					// Marks the channel list as open and selects the clicked window by its serial
					// before the fragment's add listener runs, so the added channel goes to this
					// window.
					mPlayBackFragment.setIsOpenChannelList(true);
					resetSelectedWindow(windowStatus.getPlayViewItemContainer()
							.getWindowSerial());
					if (null != mPlayBackFragment
							.getOnWindowChannelAddListener()) {
						mPlayBackFragment.getOnWindowChannelAddListener()
								.onWindowChannelAddClick();
					}
					
					if (MyApplication.getInstance().getScreenInitControl()
							.isLandScape()) {
					}
				}
			});
		}
		// 创建播放状态接收监听器
		mOnWindowListener = new IPlayBusiness.OnPlayStatusListener() {
			// Called when a start attempt ends. Both outcomes hide the progress bar and add icon
			// and reset the speed; success moves the window to PLAYING and failure to PLAY_FAIL.
			@Override
			public void onStartFinishUI(boolean isPlaySuccess,
					int lastErrorCode, String lastErrorName,
					BasePCReceiver playReceiver) {
				// Receivers are matched to windows by surface view; a receiver whose surface is
				// not in this group is ignored.
				WindowStruct windowStruct = getWindowStructByReceiver(playReceiver);
				if (null != windowStruct) {
					windowStruct.getPlayViewItemContainer().getProgressBar()
							.setVisibility(View.GONE);
					windowStruct.getPlayViewItemContainer()
							.getAddChannelImageView().setVisibility(View.GONE);
					windowStruct.getPlayViewItemContainer()
							.setHavePlayingChannel(true);
					windowStruct.setPlaySpeed(WindowStruct.PLAYBACK_SPEED.ONE);
					BaseChannel channel = windowStruct.getLastChannel();
					if (isPlaySuccess) {
						// On success the screen is kept on and screen lock is cancelled while
						// video plays.
						mPlayBackFragment.keepScreenOn();
						mPlayBackFragment.cancelLockScreen();
						windowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.PLAYING);
						windowStruct.getPlayViewItemContainer()
								.getRefreshImageView()
								.setVisibility(View.GONE);
						Utils.updateOSD(
								windowStruct,
								playReceiver.getDevice().getName(),
								R.string.kPlayback,
								false);
						if (windowStruct.getPlaySpeed() != WindowStruct.PLAYBACK_SPEED.ONE) {
							mPlayBackFragment
									.getToolbarControl()
									.getSpeedControl()
									.chanageSpeedAction(
											windowStruct,
											WindowStruct.PLAYBACK_SPEED.ONE,
											windowStruct.getPlaySpeed());
						}
						// 发送开始播放视频日志
						WindowStruct.WindowStatusEnum windowStatus = windowStruct.getWindowStatus();
						// Status was set to PLAYING just above, so the start log goes out whenever
						// the window has a camera.
						if(windowStatus == WindowStruct.WindowStatusEnum.PLAYING){
							Camera lastCamera = windowStruct.getLastCamera();
							if(lastCamera!=null){
								// An AsyncTask can execute only once, so a new task is created for
								// each log entry.
								SendPlaybackVideoStartLogTask task = new SendPlaybackVideoStartLogTask();
								task.execute(lastCamera);
							}
						}
					} else {
						// On failure the surface is hidden and the refresh icon shown, so the user
						// can retry through onRefresh.
						windowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.PLAY_FAIL);
						windowStruct.getPlayViewItemContainer()
								.getSurfaceView().setVisibility(View.INVISIBLE);
						windowStruct.getPlayViewItemContainer()
								.getRefreshImageView()
								.setVisibility(View.VISIBLE);
						Utils.showWindowErrorInfo(windowStruct, playReceiver
								.getDevice().getName(), lastErrorCode,
								false,
								null);
						// Tells listeners of this action to disable the playback toolbar; the stop
						// and exception callbacks send the same broadcast.
						MyApplication
								.getInstance()
								.sendBroadcast(
										new Intent(
										"com.pelnezo.ivms8700.playback_toolbar_unable"));
						// 播放失败时，若为查询录像的请求，则清空录像数据
						boolean isSearchFile = playReceiver.isSearchFile();
						if (isSearchFile) {
							// A zero time makes the next selection or refresh fall back to the
							// default start of the day.
							windowStruct.getLastChannel().setCurrentPlaybackTime(0l);
							windowStruct.getLastChannel().clearRemoteFileList();
							windowStruct.setPlaySpeed(WindowStruct.PLAYBACK_SPEED.ONE);
						}
					}
					// Only the currently selected window updates the shared time bar and toolbar,
					// so a background window finishing does not overwrite them.
					if (playReceiver.getSurfaceView() == getCurrentWindow()
							.getPlayViewItemContainer().getSurfaceView()) {
						LinkedList<RecordSegment> recordSegments = channel
								.getRemoteFileListWithClone();
						if (mPlayBackFragment.isNcgDevice()) {
							mPlayBackFragment.getTimeBarControl()
									.updateNcgFileInfoList(recordSegments);
						} else {
							mPlayBackFragment.getTimeBarControl()
									.updateFileInfoList(recordSegments);
						}
						mPlayBackFragment.getToolbarControl()
								.updateToolbarState(windowStruct);
					}
				}
			}

			@Override
			public void onStopFinishUI(BasePCReceiver playReceiver) {
				// Screen-on is released only when isHaveWindowPlaying reports that no window is
				// playing.
				if (!isHaveWindowPlaying()) {
					mPlayBackFragment.cancleKeepScreenOn();
				}
				WindowStruct windowStruct = getWindowStructByReceiver(playReceiver);
				if (null != windowStruct) {
					// Puts the window back to IDLE: speed ONE, no playing channel, hidden surface,
					// no refresh icon, empty info text and no record frame.
					windowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.IDLE);
					windowStruct.setPlaySpeed(WindowStruct.PLAYBACK_SPEED.ONE);
					windowStruct.getPlayViewItemContainer()
							.setHavePlayingChannel(false);
					windowStruct.getPlayViewItemContainer().getSurfaceView()
							.setVisibility(View.INVISIBLE);
					windowStruct.getPlayViewItemContainer()
							.getRefreshImageView().setVisibility(View.GONE);
					windowStruct.getPlayViewItemContainer().getProgressBar()
							.setVisibility(View.GONE);
					windowStruct.getPlayViewItemContainer()
							.getWindowInfoText().setText("");
					windowStruct.getPlayViewItemContainer()
							.setRecordFrameVisible(false);
					MyApplication
							.getInstance()
							.sendBroadcast(
									new Intent(
											"com.pelnezo.ivms8700.playback_toolbar_unable"));
					// The time bar is reset only when the stopped window is the current one.
					if (playReceiver.getSurfaceView() == getCurrentWindow()
							.getPlayViewItemContainer().getSurfaceView()) {
						mPlayBackFragment.getTimeBarControl().resetTimeBar();
						mPlayBackFragment.getToolbarControl()
								.updateToolbarState(windowStruct);
					}
				}
			}

			@Override
			public void onReStartUI(BasePCReceiver playReceiver) {
			}
			@Override
			public void onPlayFinishedUI(BasePCReceiver playReceiver) {
				WindowStruct windowStruct = getWindowStructByReceiver(playReceiver);
				if (null != windowStruct) {
					Utils.updateOSD(
							windowStruct,
							playReceiver.getDevice().getName(),
							R.string.kPlaybackFinished,
							false);
				}
			}
			

			@Override
			public void onPlayExceptionUI(BasePCReceiver playReceiver) {
				WindowStruct windowStruct = getWindowStructByReceiver(playReceiver);
				if (null != windowStruct) {

					playReceiver.getChannel();

					windowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.PLAY_FAIL);
					windowStruct.setPlaySpeed(WindowStruct.PLAYBACK_SPEED.ONE);
					windowStruct.getPlayViewItemContainer()
							.getSurfaceView().setVisibility(View.INVISIBLE);
					windowStruct.getPlayViewItemContainer()
							.getRefreshImageView()
							.setVisibility(View.VISIBLE);
					Utils.showWindowErrorInfo(windowStruct, playReceiver.getDevice().getName(), 5301,
							false, null);
					MyApplication
							.getInstance()
							.sendBroadcast(
									new Intent(
											"com.pelnezo.ivms8700.playback_toolbar_unable"));

					if (playReceiver.getSurfaceView() == getCurrentWindow()
							.getPlayViewItemContainer().getSurfaceView()) {
						mPlayBackFragment.getToolbarControl().updateToolbarState(windowStruct);
					}
				}
			}
		};
		// The playback PlayBusiness reports every window's events through this one listener.
		PlayBusiness.getPlaybackInstance().setOnPlayStatusListener(
				mOnWindowListener);
	}


	/**
	 * Landscape uses a black background; portrait uses the shared common background colour.
	 */
	public void setWindowGroupBg(boolean isLandscape) {
		if (isLandscape) {
			mWindowGroup.setBackgroundColor(Color.BLACK);
		} else {
			mWindowGroup.setBackgroundColor(mPlayBackFragment.getResources().getColor(R.color.bg_common_color));
		}
	}
	
	/**
	 * Linear search by surface-view identity (==); returns the first match, or null if no window
	 * owns the receiver's surface.
	 */
	public WindowStruct getWindowStructByReceiver(BasePCReceiver receiver) {
		WindowStruct windowStruct = null;
		for (WindowStruct tempWindowStruct : mWindowStructList) {
			if (tempWindowStruct.getPlayViewItemContainer().getSurfaceView() == receiver
					.getSurfaceView()) {
				windowStruct = tempWindowStruct;
				break;
			}
		}
		return windowStruct;
	}

	/**
	 * Changes only the two background colours of the window's surface frame and info text;
	 * selection flags are handled by the caller.
	 */
	public void changeWindowSelectedAction(boolean isSelected,
			WindowStruct windowStruct) {
		int mWindowSelectedColor;
		int mWindowTvSelectedColor;
		if (isSelected) {
			mWindowSelectedColor = mPlayBackFragment.getResources().getColor(R.color.window_selected_bg);
			mWindowTvSelectedColor = mPlayBackFragment.getResources().getColor(R.color.window_tv_selected_bg);
			windowStruct.getPlayViewItemContainer().getWindowSurfaceViewBG()
					.setBackgroundColor(mWindowSelectedColor);
			windowStruct.getPlayViewItemContainer().getWindowInfoText()
					.setBackgroundColor(mWindowTvSelectedColor);
		} else {
			mWindowSelectedColor = mPlayBackFragment.getResources().getColor(R.color.window_unselected_bg);
			mWindowTvSelectedColor = mPlayBackFragment.getResources().getColor(R.color.window_tv_bg);
			windowStruct.getPlayViewItemContainer().getWindowSurfaceViewBG()
					.setBackgroundColor(mWindowSelectedColor);
			windowStruct.getPlayViewItemContainer().getWindowInfoText()
					.setBackgroundColor(mWindowTvSelectedColor);
		}
	}

	/**
	 * 当可视的时候开始播放,不可视的时候停止播放
	 * 
	 * @param isVisable
	 */
	public void playbackVisiableAction(boolean isVisable) {
		// Becoming visible always starts window 0 from the default time. Becoming hidden sends
		// stop logs first, while windows still report PLAYING, then stops every window without
		// clearing record lists.
		if (isVisable) {
			startOrStopPlayback();
		} else {
			
			// This check must come before stopAllPlayback, which sets every stopped window to
			// IDLE.
			for (WindowStruct window : this.mWindowStructList) {
				if (window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
					// 发送停止播放视频日志
					Camera lastCamera = window.getLastCamera();
					if(lastCamera!=null){
						SendPlaybackVideoStopLogTask task = new SendPlaybackVideoStopLogTask();
						task.execute(lastCamera);
					}
				}
			}
			// 停止播放
			this.stopAllPlayback(false);
		}
	}

	/**
	 * Always starts window 0, passing time 0 so the default start time is used; window 0 must
	 * already have a channel, because its audio state is read here.
	 */
	public void startOrStopPlayback() {
		WindowStruct paramWindowStruct = this.mWindowStructList.get(0);
		startUnitPlayback(paramWindowStruct, 0L,
				paramWindowStruct.getLastChannel().isAudioOpen());
	}
	
	/**
	 * Sets a one-day range on the window's channel, then either shows the choose-camera notice or
	 * requests device and record data, finishing in the callback below. A null window does
	 * nothing.
	 */
	public void startUnitPlayback(WindowStruct window, long lastCurrentTime,
			boolean isAudioOpen) {
		if (null != window) {
			// 获取回放的开始和结束时间
			long new_begintime = PlayBackTimeUtil.getDefaultCalendarArray()[0]
					.getTimeInMillis();
			
			// Both values come from the default calendar pair; the end is replaced below by the
			// end of the start's day.
			long new_endtime = PlayBackTimeUtil.getDefaultCalendarArray()[1]
					.getTimeInMillis();

			// 窗口没有通道时新建一个本地通道
			BaseChannel channel = window.getLastChannel();
			// A window without a channel gets a new LocalChannel with fixed arguments, so
			// openPlayback's LocalChannel check passes for it.
			if (channel == null) {
				channel = new LocalChannel(1L, "1", 1,
						1, true);
			}
			window.setPlaySpeed(WindowStruct.PLAYBACK_SPEED.ONE);

			// 若beginTime不为0则使用实际回放的视频的当前时间,若为0时使用默认开始时间
			new_begintime = 0 != lastCurrentTime ? lastCurrentTime
					: new_begintime;
			// 设置结束时间为开始时间当天的最后一个时刻
			new_endtime = CalendarUtil.getCurDayEndTime(new_begintime);
			// Example: resuming at 14:30 gives a range from 14:30 to the last moment of that same
			// day.
			Logger.i(TAG, "startUnitPlayback,endTime=" + new_endtime);
			
			Calendar temp_start = Calendar.getInstance();
			temp_start.setTimeInMillis(new_begintime);
			Calendar temp_end = Calendar.getInstance();
			temp_end.setTimeInMillis(new_endtime);
			// The non-Ncg success path reads these start and end times back when it opens
			// playback.
			channel.setPlaybackStartTime(temp_start);
			channel.setPlaybackEndTime(temp_end);
			channel.setCurrentPlaybackTime(new_begintime);
			window.setLastChannel(channel);
			PlayItemContainer windowContainer = window
					.getPlayViewItemContainer();
			final WindowStruct curWindow = window;
			Camera mCamera = mPlayBackFragment.getCurrentHandleCamera();
			String chooseCameraNotice = null;
			// The notice text is passed to the error display when the device lookup returns
			// nothing or fails without a camera.
			if (PlayBackFragment.isNeedShowChooseNotice()) {
				chooseCameraNotice = MyApplication.getInstance().getResources().getString(R.string.choose_camera_to_playback);
			}
			// Without a camera, no lookup is made and the status is left unchanged; the window
			// shows the add icon and the notice.
			if (mCamera == null) {
				windowContainer.getProgressBar().setVisibility(View.GONE);
				windowContainer.getAddChannelImageView().setVisibility(
						View.VISIBLE);
				windowContainer.getRefreshImageView().setVisibility(View.GONE);
				Utils.showWindowErrorInfo(window, "", false, MyApplication
						.getInstance().getResources()
						.getString(R.string.choose_camera_to_playback));
			} else {
				// REQUEST_PLAYING keeps the window out of the IDLE path in selection handling
				// while the lookup runs.
				window.setWindowStatus(WindowStruct.WindowStatusEnum.REQUEST_PLAYING);
				windowContainer.getProgressBar().setVisibility(View.VISIBLE);
				windowContainer.getAddChannelImageView()
						.setVisibility(View.GONE);
				windowContainer.getRefreshImageView().setVisibility(View.GONE);
				Utils.updateOSD(window, mCamera.getName() == null ? "" : mCamera.getName(),
						R.string.kStartingPlayback, false);
				// Requests device and record data for the day range; results arrive through the
				// callback installed next.
				mVideoResourceBusiness.getPlayBackVideo(temp_start, temp_end,
						null);
				// Final copy so the anonymous callback can read the notice text.
				final String chooseCameraNotice2 = chooseCameraNotice;
				
				mVideoResourceBusiness
						.setDeviceNetGetCallBack(new VideoResourceBusiness.IDeviceNetGetCallBack() {
							@Override
							public void onSuccess(LocalVideo paramBaseDevice) {
								curWindow.getPlayViewItemContainer()
										.getProgressBar()
										.setVisibility(View.GONE);
								curWindow.getPlayViewItemContainer()
										.getAddChannelImageView()
										.setVisibility(
												curWindow.getLastCamera() == null ? View.VISIBLE
														: View.GONE);
								curWindow.getPlayViewItemContainer()
										.getRefreshImageView()
										.setVisibility(
												curWindow.getLastCamera() == null ? View.GONE
														: View.VISIBLE);
								if (null == paramBaseDevice) {
									Utils.showWindowErrorInfo(
											curWindow,
											curWindow.getLastCamera() == null ? ""
													: curWindow.getLastCamera()
															.getName(), 5609,
											false, chooseCameraNotice2);
								} else {
									// Stores the record position and device before any record
									// checks, so getRecordPos stays current even when no segments
									// are found.
									mRecordPos = paramBaseDevice.getRecordPos();
									curWindow.setLastDevice(paramBaseDevice);
									BaseChannel localBaseChannel = curWindow
											.getLastChannel();
									// Record data comes from TempData rather than from the device
									// object; a missing, null or empty segment list, or a missing
									// channel, shows error 5300.
									if ((null == TempData.getIns()
											.getRecordInfo())
											|| (null == TempData.getIns()
													.getRecordInfo()
													.getSegmentList())
											|| (TempData.getIns()
													.getRecordInfo()
													.getSegmentList().size() <= 0)
											|| null == localBaseChannel) {
										Utils.showWindowErrorInfo(
												curWindow,
												curWindow.getLastCamera() == null ? ""
														: curWindow
																.getLastCamera()
																.getName(), 5300,
												false, null);
									} else {
										// Segments are copied in only when the channel has none,
										// so a list kept by stopAllPlayback(false) is reused and
										// not added twice.
										if (null == localBaseChannel
												.getRemoteFileListWithClone()
												|| localBaseChannel
														.getRemoteFileListWithClone()
														.size() <= 0) {
											localBaseChannel
													.addRemoteFileList(TempData
															.getIns()
															.getRecordInfo()
															.getSegmentList());
										}
										
										localBaseChannel
												.setIsAudioOpen(isAudioOpen);
										// A cascade flag of 1 selects the Ncg path; any other
										// value uses the channel's day range. The flag is stored
										// on both the fragment and the time bar.
										int cascadeFlag = paramBaseDevice
												.getCascadeFlag();
										boolean isNcg = 1 == cascadeFlag ? true
												: false;
										mPlayBackFragment.setNcgDevice(isNcg);
										mPlayBackFragment
												.getTimeBarControl()
												.setNcgDevice(isNcg);
										if (isNcg) {

											LinkedList<RecordSegment> recordSegments = localBaseChannel
													.getRemoteFileListWithClone();

											// For Ncg devices the range is widened to cover every
											// segment. Example: segments 08:00–09:00 and
											// 07:30–08:15 give start 07:30 and end 09:00. The end
											// starts at 0 and the start at the first segment's
											// begin. An empty list opens nothing.
											if (null != recordSegments && recordSegments.size() > 0) {
												// 取所有录像段中最早的开始时间和最晚的结束时间
												long startTime = CalendarUtil.converLongTimeTZ(recordSegments.get(0).getBeginTime());
												long endTime = 0l;
												long offEndTime;
												long offStartTime;
												for (RecordSegment tempSegment : recordSegments) {
													offEndTime = CalendarUtil
															.converLongTimeTZ(tempSegment
																	.getEndTime());
													offStartTime = CalendarUtil
															.converLongTimeTZ(tempSegment
																	.getBeginTime());
													if (offEndTime > endTime) {
														endTime = offEndTime;
													}
													if (offStartTime < startTime) {
														startTime = offStartTime;
													}
												}
												Calendar cal_start = Calendar
														.getInstance();
												cal_start
														.setTimeInMillis(startTime);
												localBaseChannel
														.setPlaybackStartTime(cal_start);
												Calendar cal_end = Calendar
														.getInstance();
												cal_end.setTimeInMillis(endTime);
												
												localBaseChannel.setPlaybackEndTime(cal_end);
												// The channel's start and end are set to the
												// computed span before opening.
												openPlayback(curWindow,
														paramBaseDevice,
														localBaseChannel,
														startTime, endTime,
														true);
											}
										} else {
											// Uses the day range set at the top of
											// startUnitPlayback.
											openPlayback(
													curWindow,
													paramBaseDevice,
													localBaseChannel,
													localBaseChannel
														.getPlaybackStartTime(),
													localBaseChannel
													.getPlaybackEndTime(), true);
										}
									}
								}
							}

							@Override
							public void onFail() {
								// The record position falls back to CameraInfo, and stays
								// unchanged when that is null.
								CameraInfo cameraInfo = mVideoResourceBusiness
										.getCameraInfo();
								if (cameraInfo != null) {
									mRecordPos = cameraInfo.getRecordPos();
								}
								curWindow.getPlayViewItemContainer()
										.getProgressBar()
										.setVisibility(View.GONE);
								curWindow.getPlayViewItemContainer()
										.getAddChannelImageView()
										.setVisibility(View.GONE);
								curWindow.getPlayViewItemContainer()
										.getRefreshImageView()
										.setVisibility(View.VISIBLE);
								// Without a camera the add icon replaces the refresh icon set just
								// above, and the error display gets the choose-camera notice.
								if (curWindow.getLastCamera() == null) {
										Utils.showWindowErrorInfo(
												curWindow,
												"",
												ErrorsManager.getInstance()
														.getLastError(),
												false, chooseCameraNotice2);
									curWindow.getPlayViewItemContainer()
											.getAddChannelImageView()
											.setVisibility(View.VISIBLE);
									curWindow.getPlayViewItemContainer()
											.getRefreshImageView()
											.setVisibility(View.GONE);
								} else {

									// With a camera, the last error from ErrorsManager is shown
									// under the camera's name, and the refresh icon stays visible.
									Utils.showWindowErrorInfo(curWindow,
											curWindow.getLastCamera().getName(),
											ErrorsManager.getInstance()
													.getLastError(), false);
								}
								}
							});
					}
				}
			}


	public String getRecordPos() {
		return mRecordPos;
	}

	/**
	 * Moves the window to REQUEST_PLAYING, shows the progress bar and surface, turns recording
	 * off, converts the millisecond times to Calendars and starts playback on the window's
	 * surface. The final flag is passed unchanged to PlayBusiness.startPlayback.
	 */
	public void openPlayback(WindowStruct windowStruct, BaseDevice baseDevice,
			BaseChannel baseChannel, long starTime, long endTime,
			boolean isRequestPlayback) {
		windowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.REQUEST_PLAYING);
		windowStruct.getPlayViewItemContainer().setHavePlayingChannel(true);
		PlayItemContainer windowContainer = windowStruct
				.getPlayViewItemContainer();
		windowContainer.getProgressBar().setVisibility(View.VISIBLE);
		windowContainer.getAddChannelImageView().setVisibility(View.GONE);
		windowContainer.getRefreshImageView().setVisibility(View.GONE);
		windowContainer.getSurfaceView().setVisibility(View.VISIBLE);
		// The surface holder is set to a translucent pixel format before the stream is attached to
		// it.
		windowContainer.getSurfaceView().getHolder()
				.setFormat(PixelFormat.TRANSLUCENT);
		mPlayBackFragment.getToolbarControl().getRecordControl()
				.setRecordStatus(windowStruct, false);
		Utils.updateOSD(windowStruct,
				baseDevice == null ? "" : baseDevice.getName(),
				R.string.kStartingPlayback,
				false);
		Calendar mStartTimeCalendar = Calendar.getInstance();
		mStartTimeCalendar.setTimeInMillis(starTime);
		Calendar mEndTimeCalendar = Calendar.getInstance();
		mEndTimeCalendar.setTimeInMillis(endTime);
		// Only a LocalChannel is handed to PlayBusiness; other channel types get the UI changes
		// above without a start call.
		if (baseChannel instanceof LocalChannel) {
			PlayBusiness.getPlaybackInstance().startPlayback(
					windowContainer.getSurfaceView(), baseDevice,
					(LocalChannel) baseChannel, mStartTimeCalendar,
					mEndTimeCalendar, isRequestPlayback);
		}
	}

	/**
	 * Stops each window that is not IDLE, passing the flag on, then clears the resource business's
	 * playback video.
	 */
	public void stopAllPlayback(boolean bool) {
		for (WindowStruct window : this.mWindowStructList) {
			if (window.getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE) {
				this.stopUnitPlayback(window, bool);
			}
		}
		if (mVideoResourceBusiness != null) {
			mVideoResourceBusiness.setPlayBackVideo(null);
		}
	}

	/**
	 * When the flag is true, the channel's segments and position are also cleared, so the next
	 * start uses the default time. Every path ends with the window IDLE and the refresh icon
	 * visible.
	 */
	private void stopUnitPlayback(WindowStruct windowStruct, boolean bool) {
		// An active enlarge view on this surface is closed before the stream is stopped.
		if (this.mPlayBackFragment.getToolbarControl().getToolbar()
				.getActionImageButtonSelected(Toolbar.ACTION_ENUM.ENLARGE)) {
			mPlayBackFragment.getToolbarControl().getEnlageControl()
					.closeEnlarge(windowStruct
							.getPlayViewItemContainer().getSurfaceView());
		}
		PlayBusiness.getPlaybackInstance().stop(
				windowStruct.getPlayViewItemContainer().getSurfaceView(), bool);
		if (bool && windowStruct.getLastChannel() != null) {
			windowStruct.getLastChannel().clearRemoteFileList();
			windowStruct.getLastChannel().setCurrentPlaybackTime(0); //实际回放时间置为0
			windowStruct.setPlaySpeed(WindowStruct.PLAYBACK_SPEED.ONE);
		}
		windowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.IDLE);
		windowStruct.getPlayViewItemContainer().getProgressBar()
				.setVisibility(View.GONE);
		windowStruct.getPlayViewItemContainer().getAddChannelImageView()
				.setVisibility(View.GONE);
		windowStruct.getPlayViewItemContainer().getRefreshImageView()
				.setVisibility(View.VISIBLE);
	}

	/**
	 * True pauses and false resumes, affecting only windows in PLAYING. The window list is taken
	 * through the fragment's window group control rather than this instance's field.
	 */
	public void pauseOrResumeByScreenOrientaionChanged(boolean paramBoolean) {
		for (WindowStruct window : this.mPlayBackFragment
				.getWindowGroupControl().getWindowStructList()) {
			if (window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
				if (paramBoolean) {
					PlayBusiness.getPlaybackInstance().pause(
							window.getPlayViewItemContainer().getSurfaceView());
				} else {
					PlayBusiness.getPlaybackInstance().resume(
							window.getPlayViewItemContainer().getSurfaceView());
				}
			}
		}
	}
	
	/**
	 * 发送回放视频日志
	 * @param cameraID
	 * @param cameraName
	 * @param controlType 监控点控制类型
	 * @param controlState 监控点控制状态
	 * @param ezFlag 是否为萤石设备
	 * @param responseHandler
	 */
	@SuppressWarnings("deprecation")
	public void sendPlaybackVideoLog(String cameraID ,String cameraName , int controlType , 
			int controlState , int ezFlag,final TextHttpResponseHandler responseHandler){
		// Without a session ID no request is sent, and the handler is never called.
		String sessionID = Config.getIns().getSessionID();
		if (StringUtil.isStrEmpty(sessionID)) {
			return;
		}
		// SyncHttpClient runs the request on the calling thread; the log tasks call this from
		// doInBackground, so it stays off the UI thread.
		SyncHttpClient client = new SyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("sessionID", sessionID);
		// mimeType : 返回数据类型
		params.put("mimeType", "json");
		params.put("IPString", PhoneIPUtils.getIPAddress(mPlayBackFragment.getContext()));
		params.put("cameraID", cameraID);
		String camName = null;
		try {
			// A null name is sent as null; if UTF-8 encoding throws, the raw name is sent instead.
			camName = cameraName == null ? null : URLEncoder.encode(cameraName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			camName = cameraName;
			e.printStackTrace();
		}
		params.put("cameraName", camName);
		params.put("controlState", controlState);
		params.put("controlType", controlType);
		params.put("ezFlag", ezFlag);
		// Login data must already be loaded in TempData, or this line throws.
		params.put("userID", TempData.getIns().getLoginData().getUserID());
		params.put("userName", Config.getIns().getName());
		// The request URL is built by formatting the common server URL into the send-record
		// template.
		String url = String.format(Constants.URL.sendPlayRecord, Constants.URL.getCommon_url());
		Logger.i(TAG, "url--->"+url);
		AsyncHttpExecute.getIns().execute(url, params, responseHandler, client);
	}
	
	/**
	 * Posts a playback-start log (type 1, state 0) for the camera passed to execute; the flag is 1
	 * when isOblatixDevice() is true. It always returns true, whatever the request result.
	 */
	private class SendPlaybackVideoStartLogTask extends AsyncTask<Camera, Integer, Boolean>{

		@Override
		protected Boolean doInBackground(final Camera... params) {
			Camera camera = params[0];
			if(camera!=null){
				//controlType 1:回放
				//controlState 0:开始播放
				sendPlaybackVideoLog(camera.getID(), camera.getName(), 1, 0, camera.isOblatixDevice()?1:0, new NetCallBack(mPlayBackFragment.getActivity(),true){
					// Both overrides only delegate to NetCallBack, so response handling is left to
					// it.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBytes) {
						super.onSuccess(statusCode, headers, responseBytes);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						super.onFailure(statusCode, headers, errorResponse, e);
					}
				});
			}
			return true;
		}
		
	}
	
	/**
	 * Same request as the start task but with state 1, sent while windows are stopped on hiding.
	 */
	private class SendPlaybackVideoStopLogTask extends AsyncTask<Camera, Integer, Boolean>{

		@Override
		protected Boolean doInBackground(final Camera... params) {
			Camera camera = params[0];
			if(camera!=null){
				//controlType 1:回放
				//controlState 1:结束播放
				sendPlaybackVideoLog(camera.getID(), camera.getName(), 1, 1, camera.isOblatixDevice()?1:0,new NetCallBack(mPlayBackFragment.getActivity(),true){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBytes) {
						super.onSuccess(statusCode, headers, responseBytes);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						super.onFailure(statusCode, headers, errorResponse, e);
					}
				});
			}
			// Always returns true; the request outcome reaches only the NetCallBack.
			return true;
		}
		
	}
}
