/*
 * Groups a building name, the floor being opened and the full floor list, so the three move as one
 * Serializable object. The constructor stores the given references without copying them.
 */
package com.pelnezo.ivms8700.map.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 进入楼层地图时传递的数据：楼宇名称、当前楼层、全部楼层
 * 
 * 
 */
public class FloorsBundle implements Serializable
{
	/**
	 * Every object this class holds must also be Serializable: String, FloorInfo, and a list
	 * implementation that is serializable.
	 */
	private static final long serialVersionUID = 1L;

	private String name;

	private FloorInfo floorInfo;

	private List<FloorInfo> floors;

	public FloorsBundle(String name, FloorInfo floorInfo, List<FloorInfo> floors)
	{
		this.name = name;
		this.floorInfo = floorInfo;
		this.floors = floors;
	}

	public String getName()
	{
		return name;
	}

	public FloorInfo getFloorInfo()
	{
		return floorInfo;
	}

	public List<FloorInfo> getFloors()
	{
		return floors;
	}
}
