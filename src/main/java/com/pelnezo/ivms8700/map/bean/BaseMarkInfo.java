/*
 * Common fields of a map marker: identifier, name, numeric type code, alarm flag and x/y
 * coordinates. The fields are protected so that FloorMarkInfo and ParkMarkInfo inherit them, and
 * only getters are exposed.
 */
package com.pelnezo.ivms8700.map.bean;

/**
 * 地图标记点的基本信息(摄像头、报警、门禁、楼宇、停车场共有)
 * 
 * 
 */
public class BaseMarkInfo
{
	// 标记点ID
	protected String id;

	// 名称
	protected String name;

	// 标记点类型：1.停车场|2.建筑|3.摄像头|4.门禁|5.报警
	protected int type;

	// 是否有报警
	protected boolean hasAlarm;

	// 坐标
	protected double x;

	protected double y;

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public int getType()
	{
		return type;
	}

	public boolean isHasAlarm()
	{
		return hasAlarm;
	}

	public double getX()
	{
		return x;
	}

	public double getY()
	{
		return y;
	}
}
