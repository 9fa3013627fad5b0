/*
 * Full detail of one message, mapped by Simple XML from a MessageDetail element. It holds the
 * message header fields, source and content, the attached pictures and recording cameras as
 * comma-joined lists, and the verification submit info. Every element is optional, so a missing
 * string reads as null and a missing number as 0. All fields are read-only.
 */
package com.pelnezo.ivms8700.msgcentre.bean;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 一条消息的详情
 */
@Root(name = "MessageDetail")
public class MsgDetail implements Serializable {
	@Element(required = false)
	private String Name;
	@Element(required = false)
	private String SubTypeDescribe;
	@Element(required = false)
	private int Level;
	@Element(required = false)
	private int State;
	@Element(required = false)
	private long CreateTime;
	@Element(required = false)
	private String SourceID;
	@Element(required = false)
	private String Content;
	/**
	 * Several URLs arrive in one string, for example "a.jpg,b.jpg"; splitting it is left to the
	 * caller.
	 */
	@Element(required = false)
	private String PictureUrl;// url1,url2,...
	/**
	 * A comma-joined list of camera IDs, in the same form as PictureUrl.
	 */
	@Element(required = false)
	private String RecordCameraID;// cam1,cam2,...
	/**
	 * The three Submit fields match those of MsgEventVerifyParams. SubmitTime stays a string,
	 * while CreateTime is a long.
	 */
	@Element(required = false)
	private String SubmitMessage;
	@Element(required = false)
	private String SubmitUser;
	@Element(required = false)
	private String SubmitTime;

	public String getName() {
		return Name;
	}

	public String getSubTypeDescribe() {
		return SubTypeDescribe;
	}

	public int getLevel() {
		return Level;
	}

	public int getState() {
		return State;
	}

	public long getCreateTime() {
		return CreateTime;
	}

	public String getSourceID() {
		return SourceID;
	}

	public String getContent() {
		return Content;
	}

	public String getPictureUrl() {
		return PictureUrl;
	}

	public String getRecordCameraID() {
		return RecordCameraID;
	}

	public String getSubmitMessage() {
		return SubmitMessage;
	}

	public String getSubmitUser() {
		return SubmitUser;
	}

	public String getSubmitTime() {
		return SubmitTime;
	}
}
