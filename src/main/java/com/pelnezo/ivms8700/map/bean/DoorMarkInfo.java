/*
 * Holds one access-door mark on a map: the inherited mark fields plus security code, user
 * capability and related messages, and can be Java-serialized.
 */
package com.pelnezo.ivms8700.map.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 门禁的信息
 * 
 * 
 */
public class DoorMarkInfo extends BaseMarkInfo implements Serializable
{
	/**
	 * A fixed version id lets serialized doors read back as long as the class changes only in
	 * compatible ways.
	 */
	private static final long serialVersionUID = 1L;

	// 设备的安防编码syscode
	private String syscode;
	// 当前用户权限点
	private String userCapability;

	// 关联数据
	private List<BaseMsgItem> msgList;

	public String getSyscode()
	{
		return syscode;
	}

	public void setSyscode(String syscode)
	{
		this.syscode = syscode;
	}

	public String getUserCapability()
	{
		return userCapability;
	}

	public void setUserCapability(String userCapability)
	{
		this.userCapability = userCapability;
	}

	public List<BaseMsgItem> getMsgList()
	{
		return msgList;
	}

	public void setMsgList(List<BaseMsgItem> msgList)
	{
		this.msgList = msgList;
	}
}
