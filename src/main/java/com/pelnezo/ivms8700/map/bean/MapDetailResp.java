/*
 * Pairs a MapDetailInfo payload with the result and errorMessage fields inherited from BaseResp.
 */
package com.pelnezo.ivms8700.map.bean;

/**
 * 地图信息的响应实体类
 * 
 * 
 */
public class MapDetailResp extends BaseResp
{
	private MapDetailInfo data;

	public MapDetailInfo getData()
	{
		return data;
	}

	public void setData(MapDetailInfo data)
	{
		this.data = data;
	}

	@Override
	public String toString()
	{
		return "MapDetailResp [result=" + result + ", errorMessage="
				+ errorMessage + ", data=" + data + "]";
	}

}
