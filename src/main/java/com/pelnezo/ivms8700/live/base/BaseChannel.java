/*
 * Holds the per-channel state for live view and remote playback: the channel's identity and owning
 * device, a reference count that drives the playing flag, recording and audio flags, a playback
 * time window and current position, and a list of remote record segments. Live view is started and
 * stopped through setPlaying, which keeps the count and the flag in step under the object lock.
 * The other members are plain setters and getters without synchronization. Playback times are
 * copied into Calendar objects the channel owns.
 */
package com.pelnezo.ivms8700.live.base;

import com.pelnezo.ivms8700.playback.bean.RecordSegment;

import java.util.Calendar;
import java.util.LinkedList;

/**
 * 直播首页设备通道抽象类
 */
public abstract class BaseChannel {

	// 直播预览引用计数.若大于0 为在直播 ，若等于0，为停止播放
	private int mLivePlayingIndex = 0;

	// 通道所属设备数据库唯一ID
	private long mDeviceDBId = -1;

	/**
	 * Serial number of the owning device; neither constructor sets it, so it stays null until
	 * setDeviceSerialNo is called.
	 */
	private String mDeviceSerialNo = null;

	// 通道名称
	private String mChannelName = "";
	// 通道编号（为设备返回通道编号）
	private int mChannelNo = -1;
	// 通道类型： 0-模拟通道；1-数字通道
	private int mChannelType = 0;
	// 0：主码流； 1：子码流； 2：第三码流
	private int mStreamType = 3;

	// 是否结束搜索远程文件
	private boolean mIsSearchFileAbort = false;

	// 用来存储远程回放的文件
	private final LinkedList<RecordSegment> mFileList = new LinkedList<RecordSegment>();
	// 回放开始时间
	private final Calendar mPlayBackStartTime = Calendar.getInstance();
	// 回放结束时间
	private final Calendar mPlaybackEndTime = Calendar.getInstance();
	// 录像状态
	private boolean mIsRecording = false;
	// 是否打开音频
	private boolean mIsAudioOpen = false;
	// 是否在播放
	private boolean mIsPlaying = false;
	// 当前播放的时间
	private long mCurrentPlayTime = 0;

	public BaseChannel() {
	}

	public BaseChannel(long deviceId, String channelName, int channelType, int channelNo) {
		this.mDeviceDBId = deviceId;
		this.mChannelName = channelName;
		this.mChannelType = channelType;
		this.mChannelNo = channelNo;
	}

	/**
	 * Moves the live-view count by one and derives mIsPlaying from it, so several viewers of one
	 * channel keep it playing until the last one stops. For example, true, true, false leaves the
	 * count at 1 and playing true. A false at count 0 is clamped back to 0 rather than going
	 * negative.
	 */
	public synchronized void setPlaying(boolean isLive) {
		if (isLive) {
			mLivePlayingIndex++;
		} else {
			mLivePlayingIndex--;
		}
		if (mLivePlayingIndex < 0) {
			mLivePlayingIndex = 0;
		}
		if (mLivePlayingIndex > 0) {
			mIsPlaying = true;
		} else {
			mIsPlaying = false;
		}
	}

	public synchronized boolean isChannelPlaying() {
		return mIsPlaying;
	}

	public void setRecording(boolean isRecording) {
		this.mIsRecording = isRecording;
	}

	public boolean isRecording() {
		return mIsRecording;
	}

	public void setIsAudioOpen(boolean isOpen) {
		this.mIsAudioOpen = isOpen;
	}

	public boolean isAudioOpen() {
		return mIsAudioOpen;
	}

	public void setPlaybackStartTime(Calendar time) {
		// Only the millisecond value is copied, so later changes to the caller's Calendar do not
		// move this window; a null argument throws NullPointerException.
		mPlayBackStartTime.setTimeInMillis(time.getTimeInMillis());
	}

	public long getPlaybackStartTime() {
		return mPlayBackStartTime.getTimeInMillis();
	}

	public void setPlaybackEndTime(Calendar time) {
		mPlaybackEndTime.setTimeInMillis(time.getTimeInMillis());
	}

	public long getPlaybackEndTime() {
		return mPlaybackEndTime.getTimeInMillis();
	}

	public void setDeviceDBId(long deviceDBId) {
		this.mDeviceDBId = deviceDBId;
	}

	public long getDeviceDBId() {
		return mDeviceDBId;
	}

	public void setDeviceSerialNo(String serialNo) {
		this.mDeviceSerialNo = serialNo;
	}

	public String getDeviceSerialNo() {
		return mDeviceSerialNo;
	}

	public void setChannelName(String name) {
		this.mChannelName = name;
	}

	public String getChannelName() {
		return mChannelName;
	}

	public void setChannelNo(int channelNo) {
		this.mChannelNo = channelNo;
	}

	public int getChannelNo() {
		return mChannelNo;
	}

	public void setChannelType(int type) {
		this.mChannelType = type;
	}

	public int getChannelType() {
		return mChannelType;
	}

	public void setStreamType(int streamType) {
		this.mStreamType = streamType;
	}

	public int getStreamType() {
		return mStreamType;
	}

	public void abortSearchFile(boolean isAbort) {
		mIsSearchFileAbort = isAbort;
	}

	public boolean isSearchFileAbout() {
		return mIsSearchFileAbort;
	}

	public void addRemoteFileList(LinkedList<RecordSegment> list) {
		// Appends to any segments already held and does not filter duplicates; call
		// clearRemoteFileList first to replace the list.
		mFileList.addAll(list);
	}

	public LinkedList<RecordSegment> getRemoteFileListWithClone() {
		// LinkedList.clone is shallow: the caller gets its own list to modify, but the
		// RecordSegment objects are shared with this channel.
		return (LinkedList<RecordSegment>) mFileList.clone();
	}

	public void clearRemoteFileList() {
		mFileList.clear();
	}

	public void setCurrentPlaybackTime(long time) {
		mCurrentPlayTime = time;
	}

	public long getCurrentPlaybackTime() {
		return mCurrentPlayTime;
	}

}
