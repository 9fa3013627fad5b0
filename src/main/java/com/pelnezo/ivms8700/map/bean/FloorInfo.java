/*
 * One floor of a building: its map ID, display name, map image URL and alarm flag, all read-only.
 */
package com.pelnezo.ivms8700.map.bean;

import java.io.Serializable;

/**
 * 楼层信息
 * 
 * 
 */
public class FloorInfo implements Serializable
{
	/**
	 * A fixed version ID keeps this class serializable together with FloorsBundle, which holds
	 * FloorInfo objects.
	 */
	private static final long serialVersionUID = 1L;

	// 楼层地图ID
	private String id;

	// 楼层名称
	private String name;

	// 楼层地图图片地址
	private String mapUrl;

	// 是否有报警
	private boolean hasAlarm;

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getMapUrl()
	{
		return mapUrl;
	}

	public boolean isHasAlarm()
	{
		return hasAlarm;
	}
}
