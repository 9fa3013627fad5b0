/*
 * Params node of the verification reply: the resulting State plus who submitted the verification,
 * when, and with what message. Every element is optional, so a missing State reads as 0.
 */
package com.pelnezo.ivms8700.msgcentre.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 事件核实结果
 */
@Root(name = "Params")
public class MsgEventVerifyParams {
	@Element(required = false)
	private int State;// 0:超出有效期 1:已核实 2:已被其他用户核实
	@Element(required = false)
	private String SubmitMessage;
	@Element(required = false)
	private String SubmitUser;
	@Element(required = false)
	private String SubmitTime;

	public int getState() {
		return State;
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
