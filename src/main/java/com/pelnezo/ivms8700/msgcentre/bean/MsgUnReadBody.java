/*
 * Root of the unread-count reply: Status, Description and a Params node whose TotalCount reads 0
 * when the element is missing.
 */
package com.pelnezo.ivms8700.msgcentre.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 未读消息数量的XML报文
 */
@Root
public class MsgUnReadBody {
	@Element(required = false)
	private int Status;
	@Element(required = false)
	private String Description;
	@Element(required = false)
	private UnReadParams Params;

	public int getStatus() {
		return Status;
	}

	public UnReadParams getParams() {
		return Params;
	}

	/**
	 * Params节点：未读总数
	 */
	public static class UnReadParams {
		/**
		 * Optional like every other element here, so a missing count and a real count of zero look
		 * the same.
		 */
		@Element(required = false)
		private int TotalCount;

		public int getTotalCount() {
			return TotalCount;
		}
	}
}
