/*
 * Describes one recorded segment from a query reply: begin and end times kept as the raw strings
 * sent, record type, media data length, lock flag and play URL. All six elements are optional, so
 * absent numbers read as 0 and absent strings as null.
 */
package com.pelnezo.ivms8700.playback.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 录像查询信息录像记录段落信息 内部节点
 */
@Root
public class RecordSegment {
	@Element(required = false)
	private String BeginTime;
	@Element(required = false)
	private String EndTime;
	@Element(required = false)
	private int RecordType;
	/**
	 * A long, so lengths above the int range parse without overflow.
	 */
	@Element(required = false)
	private long MediaDataLen;
	@Element(required = false)
	private int IsLocked;
	@Element(required = false)
	private String PlayURL;

	public String getBeginTime() {
		return BeginTime;
	}

	public void setBeginTime(String beginTime) {
		BeginTime = beginTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public int getRecordType() {
		return RecordType;
	}

	public void setRecordType(int recordType) {
		RecordType = recordType;
	}

	public long getMediaDataLen() {
		return MediaDataLen;
	}

	public void setMediaDataLen(long mediaDataLen) {
		MediaDataLen = mediaDataLen;
	}

	public int getIsLocked() {
		return IsLocked;
	}

	public void setIsLocked(int isLocked) {
		IsLocked = isLocked;
	}

	public String getPlayURL() {
		return PlayURL;
	}

	public void setPlayURL(String playURL) {
		PlayURL = playURL;
	}
	
}
