/*
 * Root of the message-list reply. Status and Description sit beside a Params node, and Params
 * holds any number of Message elements side by side. A missing Params element leaves getParams
 * null.
 */
package com.pelnezo.ivms8700.msgcentre.bean;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 消息列表的XML报文
 */
@Root
public class MsgListBody {
	@Element(required = false)
	private int Status;
	@Element(required = false)
	private String Description;
	@Element(required = false)
	private MsgList Params;

	public int getStatus() {
		return Status;
	}

	public MsgList getParams() {
		return Params;
	}

	/**
	 * Params节点：多个Message
	 */
	public static class MsgList {
		/**
		 * An inline list has no wrapper element, so each Message child of Params becomes one
		 * entry. The initial empty ArrayList keeps getMessage from returning null when nothing is
		 * assigned.
		 */
		@ElementList(inline = true, entry = "Message", required = false)
		private List<Message> Messages = new ArrayList<Message>();

		public List<Message> getMessage() {
			return Messages;
		}
	}
}
