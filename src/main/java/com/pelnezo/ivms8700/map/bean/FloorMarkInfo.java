/*
 * Building marker: BaseMarkInfo plus its floor list, which the getter returns by reference.
 */
package com.pelnezo.ivms8700.map.bean;

import java.util.List;

/**
 * 楼宇信息
 * 
 * 
 */
public class FloorMarkInfo extends BaseMarkInfo
{
	// 楼层集合
	private List<FloorInfo> floorList;

	public List<FloorInfo> getFloorList()
	{
		return floorList;
	}
}
