/*
 * Mutable model of one marker drawn on a map image. It holds identity and system fields, a type
 * code, a position on the image, attached messages or floors, and the Bitmap used as its icon. The
 * press flag and markListener only store UI state: nothing in this class draws the icon or calls
 * the listener. Every field is a plain get/set pair with no checks, so the 1 to 5 type range and
 * the 0 to 1 position range are not enforced here.
 */
package com.pelnezo.ivms8700.map.bean;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 地图上的一个标记点：位置、图标、点击回调及其业务数据
 * 
 * 
 */
public class MarkObject
{
	private String id;

	private String name;

	private String syscode;

	private String userCapability;

	private boolean hasAlarm;

	// 标记点类型：1.停车场|2.建筑|3.摄像头|4.门禁|5.报警
	private int type;

	// 在地图图片上的相对位置(0~1)
	private float mapX;

	/**
	 * Uses the same 0 to 1 scale as mapX; for example, 0.5 names the vertical middle of the map
	 * image, whatever its pixel height.
	 */
	private float mapY;

	// 关联消息
	private List<BaseMsgItem> msgList;

	// 楼层集合(建筑)
	private List<FloorInfo> floors;

	private String imgUrl;

	/**
	 * Uses the same field names as ChainPreview and ChainRecord, so those values can be copied
	 * across one for one.
	 */
	private String OblatixCameraID;

	private int OblatixFlag;

	// 标记点图标
	private Bitmap mBitmap;

	// 是否被选中
	private boolean press;

	/**
	 * Null until setMarkListener is called; whoever fires a click must check for null.
	 */
	private MarkClickListener markListener;

	/**
	 * Click callback that receives the tapped marker and integer x and y; the caller that invokes
	 * it fixes what coordinate space they are in.
	 */
	public interface MarkClickListener
	{
		void onMarkClick(MarkObject markObject, int x, int y);
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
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

	public boolean isHasAlarm()
	{
		return hasAlarm;
	}

	public void setHasAlarm(boolean hasAlarm)
	{
		this.hasAlarm = hasAlarm;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public float getMapX()
	{
		return mapX;
	}

	public void setMapX(float mapX)
	{
		this.mapX = mapX;
	}

	public float getMapY()
	{
		return mapY;
	}

	public void setMapY(float mapY)
	{
		this.mapY = mapY;
	}

	public List<BaseMsgItem> getMsgList()
	{
		return msgList;
	}

	public void setMsgList(List<BaseMsgItem> msgList)
	{
		this.msgList = msgList;
	}

	public List<FloorInfo> getFloors()
	{
		return floors;
	}

	public void setFloors(List<FloorInfo> floors)
	{
		this.floors = floors;
	}

	public String getImgUrl()
	{
		return imgUrl;
	}

	public void setImgUrl(String imgUrl)
	{
		this.imgUrl = imgUrl;
	}

	public String getOblatixCameraID()
	{
		return OblatixCameraID;
	}

	public void setOblatixCameraID(String oblatixCameraID)
	{
		this.OblatixCameraID = oblatixCameraID;
	}

	public int getOblatixFlag()
	{
		return OblatixFlag;
	}

	public void setOblatixFlag(int oblatixFlag)
	{
		this.OblatixFlag = oblatixFlag;
	}

	/**
	 * The accessor names keep the field's m prefix: getmBitmap and setmBitmap.
	 */
	public Bitmap getmBitmap()
	{
		return mBitmap;
	}

	public void setmBitmap(Bitmap mBitmap)
	{
		this.mBitmap = mBitmap;
	}

	public boolean isPress()
	{
		return press;
	}

	/**
	 * Selection state only; changing it has no effect until the code that draws markers reads it.
	 */
	public void setPress(boolean press)
	{
		this.press = press;
	}

	public MarkClickListener getMarkListener()
	{
		return markListener;
	}

	public void setMarkListener(MarkClickListener markListener)
	{
		this.markListener = markListener;
	}
}
