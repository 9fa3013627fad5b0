/*
 * Holds the state of one video play window and links it to its PlayItemContainer view. It tracks
 * the last camera, device and channel, the play status, voice talk, playback speed, stream type,
 * the scroll time and an EZPlayer. The constructor forwards the layout's selection events to a
 * listener that can be set later, and setOnWindowClickListener wires the refresh and add-channel
 * buttons to an OnWindowClickListener. When an error is shown, a RevertLiveOSD task rechecks the
 * error on a delay and puts the device name back once the error has lasted FAIL_TIME.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.framework.utils.Utils;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.live.ConstantLive;
import com.pelnezo.ivms8700.live.base.BaseChannel;
import com.pelnezo.ivms8700.live.base.BaseDevice;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.videogo.openapi.EZPlayer;

import java.util.Calendar;

public class WindowStruct {
	private final String TAG = getClass().getSimpleName();
	private PlayItemContainer mPlayItemContainer;
	private BaseDevice mLastDevice;
	private BaseChannel mLastChannel;
	private Context context;

	/**
	 * Changed in place by the setters and never replaced, so a scroll time is always there; it
	 * starts at the moment the object is built.
	 */
	private final Calendar mScrollCalendar = Calendar.getInstance();
	private WindowStatusEnum mWindowStatus = WindowStatusEnum.IDLE;

	/** 是否正在对讲 **/
	private boolean mIsVoiceTalking = false;

	/**
	 * Stays -1 until setLastInfoCode stores a code.
	 */
	private int mLastInfoCode = -1;
	private boolean mIsHaveError = false;
	/**
	 * Wall-clock milliseconds of the latest error, which RevertLiveOSD compares against FAIL_TIME.
	 */
	private long mErrorStartTime = 0;
	/** 是否启动了尝试恢复OSD线程 */
	private boolean mMonitorOSDThreadRunning = false;
	public static boolean isStreamChanged = false;// 流畅清晰切换之后，监控回放进入后台重新加载（判断是否影响判断其他子项的状态）
	private boolean mIsAcceptCallBackTime = true;// 是否校正进度条
	private Camera mLastCamera;
	/**
	 * Used as the first delay, as each recheck interval of the OSD recovery, and as the minimum
	 * age an error must reach before the device name comes back.
	 */
	private static final long FAIL_TIME = 5000;//多长时间认为是播放失败
	private int mCurIndexInList = -1;
	private int streamType = ConstantLive.STREAM_TYPE;

	private PLAYBACK_SPEED mPlaySpeed = PLAYBACK_SPEED.ONE;

	private EZPlayer ezPlayer;
	private OnWindowSelectedListener mWindowSelectedListener;
	private WindowLinearLayout.OnViewSelectedListener mViewSelectedListener;

	/**
	 * Sets one selection listener on the layout here; it reads mWindowSelectedListener each time
	 * an event fires, so setWindowSelectedListener can be called later, or with null to stop the
	 * callbacks.
	 */
	public WindowStruct(PlayItemContainer viewContainer) {
		mPlayItemContainer = viewContainer;
		mViewSelectedListener = new WindowLinearLayout.OnViewSelectedListener() {

			@Override
			public void onViewSelected(boolean isSelectedView) {
				if (mWindowSelectedListener != null) {
					mWindowSelectedListener.onWindowSelected(WindowStruct.this, isSelectedView);
				}
			}
		};
		mPlayItemContainer.getWindowLayout().setOnViewSelectedListener(mViewSelectedListener);
	}

	public PlayItemContainer getPlayViewItemContainer() {
		return mPlayItemContainer;
	}

	/**
	 * Only the status accessors lock on this object; the other fields are read and written without
	 * a lock.
	 */
	public synchronized void setWindowStatus(WindowStatusEnum status) {
		this.mWindowStatus = status;
	}

	public synchronized WindowStatusEnum getWindowStatus() {
		return this.mWindowStatus;
	}

	public void setIsVoiceTalking(boolean isVoiceTalking) {
		this.mIsVoiceTalking = isVoiceTalking;
	}

	public boolean isVoiceTalking() {
		return this.mIsVoiceTalking;
	}

	public void setLastInfoCode(int lastCode) {
		this.mLastInfoCode = lastCode;
	}

	public int getLastInfoCode() {
		return this.mLastInfoCode;
	}

	public BaseDevice getLastDevice() {
		return this.mLastDevice;
	}

	public void setLastDevice(BaseDevice lastDevice) {
		this.mLastDevice = lastDevice;
	}

	public BaseChannel getLastChannel() {
		return this.mLastChannel;
	}

	public void setLastChannel(BaseChannel lastChannel) {
		this.mLastChannel = lastChannel;
	}

	/**
	 * Each call with true resets the error start time, but only one RevertLiveOSD is scheduled
	 * while the running flag is set. A call with false only clears the error flag, and any pending
	 * check then ends itself.
	 */
	public void showLiveErrorInfo(boolean isHaveError) {

		this.mIsHaveError = isHaveError;
		if (isHaveError) {
			this.setErrorStartTime();
			if (!this.isMonitorOSDRunning()) {
				this.setMonitorOSDThreadRunning(true);
				// 尝试5秒钟自动恢复OSD
				final Handler hander = new Handler();
				// The no-argument Handler binds to the calling thread's Looper, so this has to run
				// on a thread that has one, such as the main thread.
				hander.postDelayed(new RevertLiveOSD(), FAIL_TIME);
			}
		}
	}

	public boolean isHaveErrorInfo() {
		return mIsHaveError;
	}

	public void setErrorStartTime() {
		this.mErrorStartTime = System.currentTimeMillis();
	}

	public long getErrorStartTime() {
		return this.mErrorStartTime;
	}

	public void setIsAcceptCallBackTime(boolean isAcceptCallBackTime) {
		this.mIsAcceptCallBackTime = isAcceptCallBackTime;
	}

	public boolean isAcceptCallBackTime() {
		return mIsAcceptCallBackTime;
	}

	public void setMonitorOSDThreadRunning(boolean isMonitorRunning) {
		this.mMonitorOSDThreadRunning = isMonitorRunning;
	}

	public boolean isMonitorOSDRunning() {
		return mMonitorOSDThreadRunning;
	}

	/**
	 * Copies the time value instead of keeping the caller's Calendar; null leaves the current time
	 * unchanged.
	 */
	public void setScrolllCalendar(Calendar calendar) {
		if (calendar != null) {
			this.mScrollCalendar.setTimeInMillis(calendar.getTimeInMillis());
		}
	}

	// 接收回调回来的时间
	public void setScrolllCalendarByCallBack(long callBackTime) {
		this.mScrollCalendar.setTimeInMillis(callBackTime);
	}

	public long getScrollTime() {
		return mScrollCalendar.getTimeInMillis();
	}

	/**
	 * A null listener is ignored, and any earlier listener and button handlers stay. The handlers
	 * read mListener when they fire, so a later call with another listener sends the events there.
	 */
	public void setOnWindowClickListener(OnWindowClickListener listener) {
		if (listener != null) {
			this.mListener = listener;
			// 刷新按钮点击事件
			this.getPlayViewItemContainer().getRefreshImageView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mListener.onRefresh(WindowStruct.this);
				}
			});
			// 增加通道按钮点击事件
			this.getPlayViewItemContainer().getAddChannelImageView().setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Calls openSingleChannel on ACTION_DOWN only; returning false leaves the
					// event to the view's own touch handling.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:// 按下
						mListener.openSingleChannel(WindowStruct.this);
						break;
					}
					return false;
				}
			});
		}
	}

	private OnWindowClickListener mListener;

	/**
	 * @Title: setWindowSelectedListener
	 * @Description: 绑定窗口选中监听
	 */
	public void setWindowSelectedListener(OnWindowSelectedListener listener) {
		mWindowSelectedListener = listener;
	}

	/**
	 * <p>
	 * Title: 回放速度有关常量<br>
	 * Description:
	 * 
	 */
	public enum PLAYBACK_SPEED {
		/**
		 * index follows declaration order from slowest to fastest, so ONE, the default speed, is
		 * 2.
		 */
		QUARTER(0), HALF(1), ONE(2), DOUBLE(3), FOURFOLD(4);
		public int index;

		private PLAYBACK_SPEED(int index) {
			this.index = index;
		}
	}

	public PLAYBACK_SPEED getPlaySpeed() {
		return mPlaySpeed;
	}

	public void setPlaySpeed(PLAYBACK_SPEED ps) {
		mPlaySpeed = ps;
	}

	public interface OnWindowSelectedListener {
		/**
		 * @Title: onWindowSelected
		 * @Description: 是否选中窗口
		 * @param msc
		 * @param isSelected
		 */
		public void onWindowSelected(WindowStruct msc, boolean isSelected);
	}

	public interface OnWindowStausChange {
		public void onWindowStatusChange(boolean isDisable);
	}

	/**
	 * <p>
	 * Title: RevertLiveOSD <br>
	 * Description:运行线程，失败之后恢复原来的OSD
	 * 
	 */
	public class RevertLiveOSD implements Runnable {

		@Override
		public void run() {
			// Example: an error at t=0 schedules this for t=5000. If another error at t=3000
			// resets the start time, the check at 5000 sees 2000 < 5000 and posts again. The check
			// at 10000 sees 7000 and restores the name.
			if (WindowStruct.this.isHaveErrorInfo()) {
				if (System.currentTimeMillis() - WindowStruct.this.getErrorStartTime() < FAIL_TIME) {
					MyApplication.getInstance().getHandler().postDelayed(new RevertLiveOSD(), FAIL_TIME);
				} else {// 可以恢复设备名信息
					// After removePlayData the device is null, so the text is left as it is, but
					// the running flag is still cleared.
					if (WindowStruct.this.getLastDevice() != null) {
						Utils.updateQualityText(WindowStruct.this, WindowStruct.this.getLastDevice().getName());
					}
					WindowStruct.this.setMonitorOSDThreadRunning(false);
				}
			} else {
				// 没有错误，结束线程
				WindowStruct.this.setMonitorOSDThreadRunning(false);
			}
		}
	}

	/**
	 * 窗口的有限个状态
	 */
	public enum WindowStatusEnum {
		REQUEST_PLAYING, // 0 请求播放中(请求监控播放，请求监控对讲)
		PLAYING, // 1 播放中(监控播放／监控对讲返回回调，别切换走)
		REQUEST_STOPING, // 2 请求停止中(本地调用停止底层接口,返回值判断，线程取消等)
		PLAY_FAIL, // 3 失败
		IDLE, // 4 窗口空闲
		PAUSE, // 5 回放暂停中
	}

	/**
	 * @Title: removePlayData
	 * @Description: 删除设备和通道信息
	 */
	public void removePlayData() {
		mLastCamera = null;
		mLastDevice = null;
		mLastChannel = null;
	}

	public Camera getLastCamera() {
		return mLastCamera;
	}

	public void setLastCamera(Camera mLastCamera) {
		this.mLastCamera = mLastCamera;
	}

	/**
	 * 
	 * @Title: getCurIndexInList
	 * @Description: 播放列表中当前窗口对应的数组对象
	 */
	public int getCurIndexInList() {
		return mCurIndexInList;
	}

	public void setCurIndexInList(int indexInList) {
		this.mCurIndexInList = indexInList;
	}

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamLevel) {
		this.streamType = streamLevel;
	}

	public EZPlayer getEzPlayer() {
		return ezPlayer;
	}

	public void setEzPlayer(EZPlayer ezPlayer) {
		this.ezPlayer = ezPlayer;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
