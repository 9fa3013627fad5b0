/*
 * One entry of the message list, mapped by Simple XML from a Message element. The fields are the
 * ID, name, type, subtype text, level, state and creation time. State is the only field that can
 * change after parsing.
 */
package com.pelnezo.ivms8700.msgcentre.bean;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 消息列表中的一条消息
 */
@Root(name = "Message")
public class Message implements Serializable {
	/**
	 * Every element is optional: an absent one leaves its field at the Java default, which is null
	 * for strings and 0 for numbers.
	 */
	@Element(required = false)
	private String ID;
	@Element(required = false)
	private String Name;
	@Element(required = false)
	private int Type;
	@Element(required = false)
	private String SubTypeDescribe;
	@Element(required = false)
	private int Level;
	@Element(required = false)
	private int State;
	@Element(required = false)
	private long CreateTime;

	public String getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}

	public int getType() {
		return Type;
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

	/**
	 * The only setter, so state is the one value that can be changed locally after parsing.
	 */
	public void setState(int state) {
		State = state;
	}

	public long getCreateTime() {
		return CreateTime;
	}
}
