/*
 * Parking-lot marker: BaseMarkInfo plus the image URL of its sub-area map.
 */
package com.pelnezo.ivms8700.map.bean;

/**
 * 停车场(子区域地图)信息
 * 
 * 
 */
public class ParkMarkInfo extends BaseMarkInfo
{
	// 子区域地图图片地址
	private String mapUrl;

	public String getMapUrl()
	{
		return mapUrl;
	}
}
