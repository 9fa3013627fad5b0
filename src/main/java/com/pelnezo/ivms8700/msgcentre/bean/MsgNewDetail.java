/*
 * Message detail from the newer JSON interface. It holds the header fields plus an end time, face
 * alarm text, snapshot URLs as an array, and lists of live and recorded channels. There are no
 * setters, and every getter returns the stored field itself.
 */
package com.pelnezo.ivms8700.msgcentre.bean;

import java.util.ArrayList;

/**
 * 消息详情（2.3及以后的JSON接口）
 */
public class MsgNewDetail {
	private String name;
	private String subType;
	private String subTypeDescribe;
	private int level;
	private int state;
	private long createTime;
	/**
	 * endTime sits beside createTime with the same long type.
	 */
	private long endTime;
	/** 人脸告警信息：相似度##姓名##性别##... */
	private String faceAlarmInfo;
	/** 截图url */
	private String[] chainPictures;
	/** 实况通道 */
	private ArrayList<ChainPreview> chainPreviews;
	/** 录像通道 */
	private ArrayList<ChainRecord> chainRecords;

	public String getName() {
		return name;
	}

	public String getSubType() {
		return subType;
	}

	public String getSubTypeDescribe() {
		return subTypeDescribe;
	}

	public int getLevel() {
		return level;
	}

	public int getState() {
		return state;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getFaceAlarmInfo() {
		return faceAlarmInfo;
	}

	/**
	 * Returns the internal array, not a copy, so changes made by the caller are visible to every
	 * other reader.
	 */
	public String[] getChainPictures() {
		return chainPictures;
	}

	public ArrayList<ChainPreview> getChainPreviews() {
		return chainPreviews;
	}

	public ArrayList<ChainRecord> getChainRecords() {
		return chainRecords;
	}
}
