/*
 * Root of the event-verification reply: a Status code, a Description, and a Params node holding
 * the verification result as MsgEventVerifyParams.
 */
package com.pelnezo.ivms8700.msgcentre.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 事件核实的XML报文
 */
@Root
public class MsgEventVerifyBody {
	@Element(required = false)
	private int Status;
	@Element(required = false)
	private String Description;
	@Element(required = false)
	private MsgEventVerifyParams Params;

	public int getStatus() {
		return Status;
	}

	public MsgEventVerifyParams getParams() {
		return Params;
	}
}
