/*
 * Simple XML binding of a Params element, holding the BComplete flag and a list of Message
 * entries. Each element is optional, so an absent one leaves 0 or null.
 */
package com.pelnezo.ivms8700.playback.bean;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * MAG查询级联(NCG)设备录像的应答报文体：每条Message带一个录像段
 */
@Root(name = "Params")
public class MagMessageNcgParams {
	@Element(required = false)
	private int BComplete;
	/**
	 * Stays null rather than empty when the reply has no Messages element.
	 */
	@ElementList(required = false)
	private List<Message> Messages;

	public int getBComplete() {
		return BComplete;
	}

	public void setBComplete(int bComplete) {
		BComplete = bComplete;
	}

	public List<Message> getMessages() {
		return Messages;
	}

	public void setMessages(List<Message> messages) {
		Messages = messages;
	}
}
