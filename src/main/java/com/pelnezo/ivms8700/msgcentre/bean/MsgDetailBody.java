/*
 * Root of the message-detail reply: Status, Description and a Params node that wraps one
 * MessageDetail. Callers check Status and then go through getParams and getMessageDetail, and
 * either step can be null if its element is missing.
 */
package com.pelnezo.ivms8700.msgcentre.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 消息详情的XML报文
 */
@Root
public class MsgDetailBody {
	@Element(required = false)
	private int Status;
	@Element(required = false)
	private String Description;
	@Element(required = false)
	private DetailParams Params;

	public int getStatus() {
		return Status;
	}

	public DetailParams getParams() {
		return Params;
	}

	/**
	 * Params节点：MessageDetail
	 */
	public static class DetailParams {
		@Element(required = false)
		private MsgDetail MessageDetail;

		public MsgDetail getMessageDetail() {
			return MessageDetail;
		}
	}
}
