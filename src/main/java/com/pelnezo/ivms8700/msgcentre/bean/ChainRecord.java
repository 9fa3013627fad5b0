/*
 * Recorded-video channel attached to a message: camera and system identifiers, a capability
 * string, storage type, guid, a start and end time, and two Oblatix fields. It is Serializable, so
 * it can be passed as the "ext_chainrecord" Intent extra read by MsgPlayBackActivity. Only the two
 * times can be written.
 */
package com.pelnezo.ivms8700.msgcentre.bean;

import java.io.Serializable;

/**
 * 消息关联的录像通道
 */
public class ChainRecord implements Serializable {
	private String name;
	private String cameraID;
	private String sysCode;
	/** 1：实况；2：回放；多个以逗号分隔 */
	private String userCapability;
	/** 录像存储位置 */
	private String storageType;
	private String guid;
	/**
	 * MsgPlayBackActivity overwrites this through setStartTime after a search returns a positive
	 * time, so it may no longer hold the value that was received.
	 */
	private long startTime;
	private long endTime;
	/** 是否萤石设备 0:否 1:是 */
	private int OblatixFlag;
	private String OblatixCameraID;

	public String getName() {
		return name;
	}

	public String getCameraID() {
		return cameraID;
	}

	public String getSysCode() {
		return sysCode;
	}

	public String getUserCapability() {
		return userCapability;
	}

	public String getStorageType() {
		return storageType;
	}

	public String getGuid() {
		return guid;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * endTime can be written but has no getter in this class.
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getOblatixFlag() {
		return OblatixFlag;
	}

	public String getOblatixCameraID() {
		return OblatixCameraID;
	}
}
