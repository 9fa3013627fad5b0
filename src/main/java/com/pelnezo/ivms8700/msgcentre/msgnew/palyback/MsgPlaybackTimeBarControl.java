/*
 * Links the playback time bar to the current window in both directions. Picking a time on the bar
 * restarts playback of the current window at that moment, clamped to the span of the window's
 * recorded segments. Drag moves only update the middle time shown in the top layout. In the other
 * direction, an OSD time listener on the shared playback instance moves the bar to the current
 * window's playback time. A single Date, mMiddleLineDate, is reset in place for each of these
 * updates.
 */
package com.pelnezo.ivms8700.msgcentre.msgnew.palyback;

import android.widget.FrameLayout;

import com.framework.utils.CalendarUtil;
import com.framework.utils.PlayBackTimeUtil;
import com.framework.utils.Toaster;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.component.play.BasePCReceiver;
import com.pelnezo.ivms8700.component.play.PlayBusiness;
import com.pelnezo.ivms8700.live.base.BaseChannel;
import com.pelnezo.ivms8700.playback.bean.RecordSegment;
import com.pelnezo.ivms8700.widget.TimeBar;
import com.pelnezo.ivms8700.widget.WindowStruct;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class MsgPlaybackTimeBarControl {
	private MsgPlayBackActivity mPalyBackActivity;
	private FrameLayout mTimeBarFrameLayout;
	private TimeBar mTimeBar;
	private Date mMiddleLineDate = new Date();
	private TimeBar.TimePickedCallBack mTimeBarCallBack;
	private BasePCReceiver.OnOSDTimeListener mOSDTimeListener;

	public MsgPlaybackTimeBarControl(MsgPlayBackActivity palyBackActivity,
			FrameLayout timeBarFrameLayout) {
		mPalyBackActivity = palyBackActivity;
		mTimeBarFrameLayout = timeBarFrameLayout;
		findViews();
		setListeners();
	}

	private void findViews() {
		mTimeBar = (TimeBar) mTimeBarFrameLayout
				.findViewById(R.id.playback_timebar);
	}

	private void setListeners() {
		mTimeBarCallBack = new TimeBar.TimePickedCallBack() {

			// Idle windows are ignored. Any other window is marked REQUEST_PLAYING. If its last
			// channel has a non-empty segment list, the allowed span runs from the first segment's
			// begin time to the last segment's end time.
			public void onTimePickedCallback(Calendar tc) {
				WindowStruct twindow = mPalyBackActivity
						.getCurrentWindow();
				if (twindow.getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE) {
					twindow.setWindowStatus(WindowStruct.WindowStatusEnum.REQUEST_PLAYING);

					BaseChannel channelbase = twindow.getLastChannel();
					if (channelbase != null) {
						LinkedList<RecordSegment> fileList = channelbase
								.getRemoteFileListWithClone();
						if (fileList != null && fileList.size() != 0) {
							mPalyBackActivity
									.getToolbarControl()
									.getRecordControl().setRecordStatus(twindow, false);
							long beginTime = CalendarUtil
									.converLongTime(fileList.getFirst()
											.getBeginTime());
							Date des = new Date(beginTime);
							System.out.println(des.toLocaleString());
							long endTime = CalendarUtil.converLongTime(fileList
									.getLast().getEndTime());
							
							long selectTime = tc.getTimeInMillis();
							
							// With segments from 10:00 to 11:00, a pick at 09:30 starts playback
							// at 10:00. A pick at 11:00 or later shows a no-recording toast,
							// restores PLAYING and returns without starting playback.
							if (selectTime < beginTime) {
								selectTime = beginTime;
							} else if (selectTime >= endTime) {
								Toaster.showShort(
										mPalyBackActivity,
										R.string.kErrorPlaybackNoRecording);
								twindow.setWindowStatus(WindowStruct.WindowStatusEnum.PLAYING);
								return;
							}
							mPalyBackActivity
									.getWindowGroupControl()
									.startUnitPlayback(twindow,
											selectTime,twindow.getLastChannel().isAudioOpen());
						}
					}
				}
			}

			// Called during a drag. It moves only the top layout's middle time and does not touch
			// playback.
			public void onMoveTimeCallback(long moveTime) {
				mMiddleLineDate.setTime(moveTime);
				mPalyBackActivity.getTopLayoutControl().setMiddleTime(
						mMiddleLineDate);
			}
		};

		mOSDTimeListener = new BasePCReceiver.OnOSDTimeListener() {

			public void onOSDTimerUI(BasePCReceiver channel) {
				WindowStruct twindow = mPalyBackActivity
						.getCurrentWindow();
				// Updates only for the window currently shown, only while it is playing, and not
				// while the user's finger is on the bar, so a drag in progress is not pulled back
				// by playback progress.
				if (channel.getSurfaceView() == twindow
						.getPlayViewItemContainer().getSurfaceView()
						&& !mTimeBar.getTouchDownFlag()
						&& twindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
					long time = channel.getChannel().getCurrentPlaybackTime();
					updateTimeBar(time);
				}
			}
		};

		mTimeBar.setTimeBarCallback(mTimeBarCallBack);
		PlayBusiness.getPlaybackInstance().setOnOSDTimeListener(
				mOSDTimeListener);
	}

	public void reDrawTimeBar(boolean isLandscape) {
		if(isLandscape){
			mTimeBarFrameLayout.setBackgroundResource(R.drawable.toolbar_landscape_bg);
		}else{
			mTimeBarFrameLayout.setBackgroundResource(R.drawable.list_under_bar);
		}
		mTimeBar.reDrawTimeBar(isLandscape);
	}

	public void updateFileInfoList(List<RecordSegment> fileInfoList) {
		mTimeBar.addFileInfoList(fileInfoList);
	}

	public void updateNcgFileInfoList(List<RecordSegment> fileInfoList) {
		mTimeBar.addNcgFileInfoList(fileInfoList);
	}

	/**
	 * Resets to the first entry of the default calendar array and pushes the same time to the top
	 * layout, so the bar and the header show one value.
	 */
	public void resetTimeBar() {
		mMiddleLineDate.setTime(PlayBackTimeUtil.getDefaultCalendarArray()[0]
				.getTimeInMillis());
		mTimeBar.reset(mMiddleLineDate);
		mPalyBackActivity.getTopLayoutControl()
				.setMiddleTime(mMiddleLineDate);
	}

	public void updateTimeBar(long time) {
		mMiddleLineDate.setTime(time);
		mTimeBar.setCurrentTime(mMiddleLineDate);
		mPalyBackActivity.getTopLayoutControl().setMiddleTime(
				mMiddleLineDate);
	}
}
