/*
 * Holds one camera mark on a map: the inherited id, name, type, alarm flag and x/y position, plus
 * security code, image URL, user capability, related messages and an Oblatix camera id with its
 * flag. Each member is a plain getter or setter.
 */
package com.pelnezo.ivms8700.map.bean;

import java.util.List;

/**
 * 摄像机信息实体类
 * 
 * 
 */
public class CameraMarkInfo extends BaseMarkInfo
{
	// 设备的安防编码syscode
	private String syscode;
	// 摄像头图片URL
	private String imgUrl;
	// 摄像机当前用户权限点：0 无权限关注 1 有权限关注（可设置）
	private String userCapability;

	// 关联数据
	private List<BaseMsgItem> msgList;

	// 萤石摄像机ID
	private String OblatixCameraID;

	// 是否是萤石设备,0:不是;1:是
	private int OblatixFlag;

	public String getSyscode()
	{
		return syscode;
	}

	public void setSyscode(String syscode)
	{
		this.syscode = syscode;
	}

	public String getImgUrl()
	{
		return imgUrl;
	}

	public void setImgUrl(String imgUrl)
	{
		this.imgUrl = imgUrl;
	}

	public String getUserCapability()
	{
		return userCapability;
	}

	public void setUserCapability(String userCapability)
	{
		this.userCapability = userCapability;
	}

	public List<BaseMsgItem> getMsgList()
	{
		return msgList;
	}

	public void setMsgList(List<BaseMsgItem> msgList)
	{
		this.msgList = msgList;
	}

	public String getOblatixCameraID()
	{
		return OblatixCameraID;
	}

	public void setOblatixCameraID(String oblatixCameraID)
	{
		this.OblatixCameraID = oblatixCameraID;
	}

	/**
	 * The field's comment gives 0 or 1; the int reads 0 when it was never set.
	 */
	public int getOblatixFlag()
	{
		return OblatixFlag;
	}

	public void setOblatixFlag(int oblatixFlag)
	{
		this.OblatixFlag = oblatixFlag;
	}

	/**
	 * Leaves out OblatixCameraID and OblatixFlag, so log lines built from it won't show them.
	 */
	@Override
	public String toString()
	{
		return "CameraMarkInfo [id=" + id + ", name=" + name + ", type=" + type
				+ ", hasAlarm=" + hasAlarm + ", x=" + x + ", y=" + y
				+ ", syscode=" + syscode + ", imgUrl=" + imgUrl
				+ ", userCapability=" + userCapability + ", msgList=" + msgList
				+ "]";
	}
}
