/*
 * Holds one alarm mark on a map: the inherited id, name, type, alarm flag and x/y position, plus
 * the device's security code, the user's capability flag and related message items, all set
 * through plain getters and setters.
 */
package com.pelnezo.ivms8700.map.bean;

import java.util.List;

/**
 * 报警信息
 * 
 * 
 */
public class AlarmMarkInfo extends BaseMarkInfo
{
	// 设备的安防编码syscode
	private String syscode;
	// 摄像机当前用户权限点：0 无权限关注 1 有权限关注（可设置）
	private String userCapability;

	// 关联数据
	private List<BaseMsgItem> msgList;

	public List<BaseMsgItem> getMsgList()
	{
		return msgList;
	}

	public void setMsgList(List<BaseMsgItem> msgList)
	{
		this.msgList = msgList;
	}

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

	/**
	 * Leaves out syscode and userCapability.
	 */
	@Override
	public String toString()
	{
		return "AlarmMarkInfo [id=" + id + ", name=" + name + ", type=" + type
				+ ", hasAlarm=" + hasAlarm + ", x=" + x + ", y=" + y
				+ ", msgList=" + msgList + "]";
	}

}
