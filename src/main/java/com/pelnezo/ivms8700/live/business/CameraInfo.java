/*
 * Holds one camera (monitoring point) record mapped from XML by the Simple XML framework, which
 * creates it through the no-argument constructor and then fills the annotated fields. Every
 * element is optional, so an element missing from the XML leaves its String field null and its int
 * field 0. Callers therefore cannot tell a missing flag from an explicit 0. The class is
 * Serializable, and CameraInfoBody nests one instance as its Params element.
 */
package com.pelnezo.ivms8700.live.business;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * 获取设备XML解析实体类
 */

public class CameraInfo implements Serializable {

	/**
	 * Maps the XML attribute named type, which is separate from the Type element below because
	 * Simple XML matches names case-sensitively. No getter or setter exposes it, so its parsed
	 * value shows only through toString.
	 */
	@Attribute(required = false)
	private String type;// 获取方式

	/**
	 * Element names default to the field names, so the XML must use exactly ID, Name, DeviceID and
	 * so on. Renaming a field changes the element name the parser looks for.
	 */
	@Element(required = false)
	private String ID; // 监控点ID

	@Element(required = false)
	private String Name; // 监控点名字

	@Element(required = false)
	private String DeviceID; // 监控点所在设备ID

	@Element(required = false)
	private int DeviceNetID;//设备网络ID

	@Element(required = false)
	private int ChannelNo; // 监控点所对应通道号

	@Element(required = false)
	private int Type; // 设备类型

	/**
	 * Stays 0 when the element is absent, which reads the same as offline.
	 */
	@Element(required = false)
	private int IsOnline; // 是否在线 1为在线 0为不在线

	@Element(required = false)
	private String UserCapability;

	@Element(required = false)
	private int CollectedFlag; // 是否在当前用户收藏夹内 0为不在 1为在

	@Element(required = false)
	private String GroupID;

	@Element(required = false)
	private String RecordPos;
	@Element(required = false)
	private int CascadeFlag;

	@Element(required = false)
	private String Longitude;

	@Element(required = false)
	private String Latitude;

	@Element(required = false)
	private String Guid;

	@Element(required = false)
	private String SysCode;

	@Element(required = false)
	private String GbSysCode;

	@Element(required = false)
	private int OblatixFlag;

	@Element(required = false)
	private String OblatixCameraID;

	/**
	 * Simple XML needs this no-argument constructor to create an instance before it fills the
	 * fields.
	 */
	public CameraInfo() {
		super();
	}

	public String getID() {
		return ID;
	}

	public void setID(String id) {
		this.ID = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		this.Type = type;
	}

	public int getIsOnline() {
		return IsOnline;
	}

	public void setIsOnline(int isOnline) {
		this.IsOnline = isOnline;
	}

	public String getUserCapability() {
		return UserCapability;
	}

	public void setUserCapability(String userCapability) {
		this.UserCapability = userCapability;
	}

	public int getCollectedFlag() {
		return CollectedFlag;
	}

	public void setCollectedFlag(int collectedFlag) {
		this.CollectedFlag = collectedFlag;
	}

	public String getGroupID() {
		return GroupID;
	}

	public void setGroupID(String groupID) {
		this.GroupID = groupID;
	}

	public int getCascadeFlag() {
		return CascadeFlag;
	}

	public void setCascadeFlag(int cascadeFlag) {
		this.CascadeFlag = cascadeFlag;
	}

	public String getDeviceID() {
		return DeviceID;
	}

	public void setDeviceID(String deviceID) {
		this.DeviceID = deviceID;
	}

	public int getDeviceNetID() {
		return DeviceNetID;
	}

	public void setDeviceNetID(int deviceNetID) {
		this.DeviceNetID = deviceNetID;
	}

	public int getChannelNo() {
		return ChannelNo;
	}

	public void setChannelNo(int channelNo) {
		this.ChannelNo = channelNo;
	}

	public String getLongitude() {
		return Longitude;
	}

	/**
	 * The parameter has the same name as the field, so the this. prefix is what makes the
	 * assignment reach the field.
	 */
	public void setLongitude(String Longitude) {
		this.Longitude = Longitude;
	}

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String Latitude) {
		this.Latitude = Latitude;
	}

	public String getRecordPos() {
		return RecordPos;
	}

	public void setRecordPos(String recordPos) {
		this.RecordPos = recordPos;
	}

	public String getGuid() {
		return Guid;
	}

	public void setGuid(String guid) {
		this.Guid = guid;
	}

	public String getSysCode() {
		return SysCode;
	}

	public void setSysCode(String sysCode) {
		this.SysCode = sysCode;
	}

	public String getGbSysCode() {
		return GbSysCode;
	}

	public void setGbSysCode(String gbSysCode) {
		this.GbSysCode = gbSysCode;
	}

	public int getOblatixFlag() {
		return OblatixFlag;
	}

	public void setOblatixFlag(int oblatixFlag) {
		this.OblatixFlag = oblatixFlag;
	}

	public String getOblatixCameraID() {
		return OblatixCameraID;
	}

	public void setOblatixCameraID(String oblatixCameraID) {
		this.OblatixCameraID = oblatixCameraID;
	}

	@Override
	public String toString() {
		// The output includes the type attribute, which has no accessor, so this string is the
		// only place its parsed value can be seen.
		return "CameraInfo [type=" + type + ", ID=" + ID + ", Name=" + Name + ", DeviceID=" + DeviceID
				+ ", DeviceNetID=" + DeviceNetID + ", ChannelNo=" + ChannelNo + ", Type=" + Type + ", IsOnline="
				+ IsOnline + ", UserCapability=" + UserCapability + ", CollectedFlag=" + CollectedFlag + ", GroupID="
				+ GroupID + ", RecordPos=" + RecordPos + ", CascadeFlag=" + CascadeFlag + ", Longitude=" + Longitude
				+ ", Latitude=" + Latitude + ", Guid=" + Guid + ", SysCode=" + SysCode + ", GbSysCode=" + GbSysCode
				+ ", OblatixFlag=" + OblatixFlag + ", OblatixCameraID=" + OblatixCameraID + "]";
	}

}
