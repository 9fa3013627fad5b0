/*
 * Extends the base channel with an enabled flag, a renamed flag and a counter of stream
 * configurations, and converts itself to and from the DBLocalChannel database record.
 * valuedChannel loads a stored record into this channel, and getDBChannel builds a fresh record
 * from it.
 */
package com.pelnezo.ivms8700.live.base;

import com.pelnezo.ivms8700.util.Logger;

/**
 * 表明设备通道的类，包括宁波的IPC、绑定IPC、NVR、DVR
 */
public class LocalChannel extends BaseChannel {

	private static final String TAG = "LocalChannel";

	// 通道设备是否是重命名的
	private boolean mIsNameUpdated = false;
	// 设备是否是在线的
	private boolean mEnable = true;

	// 码流配置计数
	private int mStreamConfigCount = 0;

	public LocalChannel() {
	}

	public LocalChannel(long deviceId, String channelName, int channelType,
			int channelNo, boolean isOnline) {
		super(deviceId, channelName, channelType, channelNo);
		mEnable = isOnline;
	}

	public void setEnable(boolean enable) {
		mEnable = enable;
	}

	public boolean isEnable() {
		return mEnable;
	}

	public void setIsNameUpdated(boolean isUpdated) {
		mIsNameUpdated = isUpdated;
	}

	public boolean isNameUpdated() {
		return mIsNameUpdated;
	}

	/**
	 * Overwrites the device ID, type, number, name, enabled flag and renamed flag from the record.
	 * Stream type is not copied in either direction, so records built by getDBChannel keep stream
	 * type 1.
	 */
	public void valuedChannel(DBLocalChannel channel) {
		this.setDeviceDBId(channel.getDeviceID());
		this.setChannelType(channel.getChannelType());
		this.setChannelNo(channel.getChannelNo());
		this.setChannelName(channel.getName());
		this.setEnable(channel.isEnable());
		this.setIsNameUpdated(channel.isNameUpdated());
	}

	/**
	 * 转换成数据库存储的DBChannel对象
	 */
	public DBLocalChannel getDBChannel() {
		DBLocalChannel channel = new DBLocalChannel();

		channel.setChannelNo(this.getChannelNo());
		channel.setChannelType(this.getChannelType());
		channel.setDeviceID(this.getDeviceDBId());
		channel.setName(this.getChannelName());
		channel.setEnable(this.isEnable());
		channel.setIsNameUpdated(this.isNameUpdated());

		return channel;
	}

	public int addConfigCount() {
		mStreamConfigCount++;

		return mStreamConfigCount;
	}

	/**
	 * Never lets the counter drop below zero: at zero it logs an error and returns 0 without
	 * changing anything. Otherwise it returns the decremented value; after two addConfigCount
	 * calls, for example, it returns 1.
	 */
	public int subConfigCount() {
		if (mStreamConfigCount <= 0) {
			Logger.e(TAG, "LocalChannel StreamConfigCount 计数不正确");
			return 0;
		}
		mStreamConfigCount--;

		return mStreamConfigCount;
	}
}
