/*
 * Live-view channel attached to a message: camera and system identifiers, a capability list such
 * as "1,2" allowing both live and playback, an online flag, and two Oblatix fields. All of them
 * are read-only and kept exactly as received.
 */
package com.pelnezo.ivms8700.msgcentre.bean;

/**
 * 消息关联的实况通道
 */
public class ChainPreview {
	private String name;
	private String cameraID;
	private String sysCode;
	/** 1：实况；2：回放；多个以逗号分隔 */
	private String userCapability;
	/**
	 * An integer flag as received; this class does not interpret it.
	 */
	private int isOnline;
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

	public int getIsOnline() {
		return isOnline;
	}

	public int getOblatixFlag() {
		return OblatixFlag;
	}

	public String getOblatixCameraID() {
		return OblatixCameraID;
	}
}
