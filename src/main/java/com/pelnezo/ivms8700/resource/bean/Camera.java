/*
 * Holds one camera channel read from an XML response by the Simple XML framework, and CameraData
 * keeps these objects in its CameraList under CameraBody's Params. Every annotated field is an
 * optional element, so an element absent from the response leaves a string null and an int 0.
 * Three fields, cameraId, isOblatixDevice and windowIndex, carry no annotation and are never read
 * from the XML. Callers fill them only through their setters.
 */
package com.pelnezo.ivms8700.resource.bean;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * CDVR实体
 */
@Root
public class Camera implements Serializable{

	/**
	 * 通道ID
	 */
	@Element(required=false)
	private String ID;
	/**
	 * 通道名称
	 */
	@Element(required=false)
	private String Name;
	/**
	 * 摄像机类型
	 */
	@Element(required=false)
	private int Type;
	/**
	 * 在线状态
	 */
	@Element(required=false)
	private int IsOnline;
	/**
	 * 用户操作权限
	 */
	@Element(required=false)
	private String UserCapability;
	/**
	 * 收藏FLAG
	 */
	@Element(required=false)
	private int CollectedFlag;
	/**
	 * 收藏分组ID
	 */
	@Element(required=false)
	private String GroupID;
	/**
	 * 级联Flag
	 */
	@Element(required=false)
	private int CascadeFlag;
	
	/**
	 * 上级域code
	 */
	@Element(required=false)
	private String SysCode;
	
	/**
	 * 萤石ID
	 */
	private String cameraId;
	
	/**
	 * 是否为萤石设备
	 */
	private boolean isOblatixDevice = false;
	
	/**
	 * Not mapped to XML, so it stays 0 until setWindowIndex is called.
	 */
	private int windowIndex;
	
	/**
	 * Element names are taken from the field names, so ID, Name, Type and the rest must keep their
	 * exact capitalised spelling. Renaming a field changes which XML element it reads.
	 */
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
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
	public String getSysCode() {
		return SysCode;
	}
	public void setSysCode(String sysCode) {
		this.SysCode = sysCode;
	}
	/**
	 * Reads and writes the unannotated cameraId field, so the value is null after parsing until
	 * setOblatixCameraId is called.
	 */
	public String getOblatixCameraId() {
		return cameraId;
	}
	public void setOblatixCameraId(String cameraId) {
		this.cameraId = cameraId;
	}
	/**
	 * Always false after parsing, because the field starts false and no XML element sets it.
	 */
	public boolean isOblatixDevice() {
		return isOblatixDevice;
	}
	public void setOblatixDevice(boolean isOblatixDevice) {
		this.isOblatixDevice = isOblatixDevice;
	}
	public int getWindowIndex() {
		return windowIndex;
	}
	public void setWindowIndex(int windowIndex) {
		this.windowIndex = windowIndex;
	}
	
	@Override
	public String toString() {
		return "Camera [ID=" + ID + ", Name=" + Name + ", Type=" + Type
				+ ", IsOnline=" + IsOnline + ", UserCapability=" + UserCapability
				+ ", CollectedFlag=" + CollectedFlag + ", GroupID=" + GroupID
				+ ", CascadeFlag=" + CascadeFlag + ", SysCode=" + SysCode
				+ ", cameraId=" + cameraId + ", isOblatixDevice=" + isOblatixDevice
				+ ", windowIndex=" + windowIndex + "]";
	}
	
}
