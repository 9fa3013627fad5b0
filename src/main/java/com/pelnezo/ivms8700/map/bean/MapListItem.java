/*
 * One node of the static map tree. Nodes link to their parent through the parent ID, and the map
 * image URL says which picture a node opens. The class implements Serializable so a node can be
 * passed as a whole.
 */
package com.pelnezo.ivms8700.map.bean;

import java.io.Serializable;

/**
 * 地图列表(静态地图树)的节点
 * 
 * 
 */
public class MapListItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	// 地图ID，根节点为"root"
	private String id;

	// 父节点ID
	private String pId;

	private String name;

	// 地图图片地址
	private String mapUrl;

	/**
	 * imgUrl and hasAlarm have setters but no getters in this class, so they cannot be read back
	 * through it.
	 */
	private String imgUrl;

	private boolean hasAlarm;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * The getter keeps the field's lower-case p and is named getpId.
	 */
	public String getpId()
	{
		return pId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getMapUrl()
	{
		return mapUrl;
	}

	public void setMapUrl(String mapUrl)
	{
		this.mapUrl = mapUrl;
	}

	public void setImgUrl(String imgUrl)
	{
		this.imgUrl = imgUrl;
	}

	public void setHasAlarm(boolean hasAlarm)
	{
		this.hasAlarm = hasAlarm;
	}
}
