/*
 * A marker message's name and time, both kept as strings and shown unchanged by MapMsgListAdapter.
 */
package com.pelnezo.ivms8700.map.bean;

/**
 * 标记点关联的消息
 * 
 * 
 */
public class BaseMsgItem
{
	// 消息名称
	private String name;

	// 消息时间
	private String time;

	public String getName()
	{
		return name;
	}

	public String getTime()
	{
		return time;
	}
}
