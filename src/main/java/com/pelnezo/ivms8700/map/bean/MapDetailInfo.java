/*
 * Describes one map as MapHandle.getMapDetail decodes it from JSON with Gson: its width and
 * height, plus the marks on it grouped into camera, alarm, building, parking and door lists. Gson
 * fills fields by name, so renaming a field stops it from loading. A list whose key is absent
 * stays null, so callers must check before iterating.
 */
package com.pelnezo.ivms8700.map.bean;

import java.util.List;

/**
 * 地图详情实体类
 * 
 * 
 */
public class MapDetailInfo
{
	// 宽度
	private int width;

	// 高度
	private int height;

	// 摄像头集合
	private List<CameraMarkInfo> cameraList;

	// 报警集合
	private List<AlarmMarkInfo> alarmList;

	// 楼层集合
	private List<FloorMarkInfo> buildingList;

	// 停车场集合
	private List<ParkMarkInfo> parkList;

	// 门禁集合
	private List<DoorMarkInfo> doorList;

	/**
	 * Reads 0 when the JSON has no width.
	 */
	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public List<CameraMarkInfo> getCameraList()
	{
		return cameraList;
	}

	public void setCameraList(List<CameraMarkInfo> cameraList)
	{
		this.cameraList = cameraList;
	}

	public List<AlarmMarkInfo> getAlarmList()
	{
		return alarmList;
	}

	public void setAlarmList(List<AlarmMarkInfo> alarmList)
	{
		this.alarmList = alarmList;
	}

	public List<FloorMarkInfo> getBuildingList()
	{
		return buildingList;
	}

	public void setBuildingList(List<FloorMarkInfo> buildingList)
	{
		this.buildingList = buildingList;
	}

	public List<ParkMarkInfo> getParkList()
	{
		return parkList;
	}

	public void setParkList(List<ParkMarkInfo> parkList)
	{
		this.parkList = parkList;
	}

	public List<DoorMarkInfo> getDoorList()
	{
		return doorList;
	}

	public void setDoorList(List<DoorMarkInfo> doorList)
	{
		this.doorList = doorList;
	}

	@Override
	public String toString()
	{
		// Leaves out parkList and doorList.
		return "MapDetailInfo [width=" + width + ", height=" + height
				+ ", cameraList=" + cameraList + ", alarmList=" + alarmList
				+ ", buildingList=" + buildingList + "]";
	}

}
