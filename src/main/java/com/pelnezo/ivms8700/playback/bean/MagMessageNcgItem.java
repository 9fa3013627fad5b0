/*
 * Simple XML mapping of an Item element holding a recording segment's begin and end time strings
 * and its record type. Every element is optional, so a missing one leaves the string null or the
 * type 0.
 */
package com.pelnezo.ivms8700.playback.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 级联(NCG)设备的一个录像段（时间带时区）
 */
@Root(name = "Item")
public class MagMessageNcgItem {
	/**
	 * With no explicit name, each element name is the field name as written, including its capital
	 * first letter.
	 */
	@Element(required = false)
	private String BeginTime;
	@Element(required = false)
	private String EndTime;
	@Element(required = false)
	private int RecordType;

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
}
