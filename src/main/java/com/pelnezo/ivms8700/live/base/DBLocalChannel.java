/*
 * Plain record used to store a local channel's settings in the database; LocalChannel copies its
 * fields to and from it. The defaults mark an unassigned record: device ID and channel number are
 * -1, the name is empty, enabled is true and stream type is 1.
 */
package com.pelnezo.ivms8700.live.base;

/**
 * 专门用于数据库存储本地通道信息
 */
public class DBLocalChannel {

	// 设备 ID
	private long mDeviceID = -1;
	// 通道号
	private int mChannelNo = -1;
	// 通道名称
	private String mName = "";

	// 通道类型
	private int mChannelType = 0;
	// 是否在线
	private boolean mEnable = true;
	// 是否在Xml中修改过名称
	private boolean mIsNameUpdated = false;
	// 0-主码流,1-子码流,2-第三码流
	private int mStreamType = 1;

	public long getDeviceID() {
		return mDeviceID;
	}

	public void setDeviceID(long deviceID) {
		mDeviceID = deviceID;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public int getChannelType() {
		return mChannelType;
	}

	public void setChannelType(int channelType) {
		mChannelType = channelType;
	}

	public void setEnable(boolean enable) {
		mEnable = enable;
	}

	public boolean isEnable() {
		return mEnable;
	}

	/**
	 * No setter checks its value, so any integer passed here is stored as given.
	 */
	public void setStreamType(int streamType) {
		mStreamType = streamType;
	}

	public int getStreamType() {
		return mStreamType;
	}

	public void setChannelNo(int channelNo) {
		mChannelNo = channelNo;
	}

	public int getChannelNo() {
		return mChannelNo;
	}

	public void setIsNameUpdated(boolean isUpdated) {
		mIsNameUpdated = isUpdated;
	}

	public boolean isNameUpdated() {
		return mIsNameUpdated;
	}
}
