/*
 * One node of a sub-resource list, parsed by the Simple XML framework from lower-case element
 * names such as id, name, nodeType and pid. The annotated elements are all optional, so absent
 * ints read as 0 and absent strings as null. Three fields, ID, hasPermissionLive and
 * hasPermissionPlayback, have no annotation and are filled only through setters. The device flag
 * is stored as an int and is also exposed as a boolean view over that same field.
 */
package com.pelnezo.ivms8700.resource.bean;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class SubResourceNodeBean implements Serializable {


	/**
	 * Fixed version number for Java serialization. Changing it makes instances serialized earlier
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 8128290597642940919L;
	
	@Element(required = false)
	private int id;

    /**
     * Not mapped to XML, so it stays null until setID is called. It is separate from the int id
     * above, which the id element fills.
     */
    private String ID;

    @Element(required = false)
    private String name;
    
    @Element(required = false)
    private int nodeType;

    @Element(required = false)
    private String pid;
    
    @Element(required = false)
    private int isOnline;
    
    @Element(required = false)
    private String sysCode;
    
    @Element(required = false)
    private int groupId;
    
    @Element(required = false)
    private int state;
    
    @Element(required = false)
    private String userCapability;
    
    /**
     * Not read from XML, so it stays false until setHasPermissionLive is called. The playback flag
     * below behaves the same way.
     */
    private boolean hasPermissionLive = false;
    
    private boolean hasPermissionPlayback = false;
    
    @Element(required = false)
    private int cascadeFlag;
    /**
	 * 萤石ID
	 */
	@Element(required = false)
	private String oblatixCameraID;
	
	/**
	 * 是否为萤石设备
	 */
	@Element(required = false)
	private int oblatixFlag;

	/**
	 * 设备总数
	 */
	@Element(required = false)
	private int cameraTotal;
	
	/**
	 * 在线设备数
	 */
	@Element(required = false)
	private int cameraOnline;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		this.ID = iD;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNodeType() {
		return nodeType;
	}

	public void setNodeType(int nodeType) {
		this.nodeType = nodeType;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public int getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(int isOnline) {
		this.isOnline = isOnline;
	}

	public String getSysCode() {
		return sysCode;
	}

	public void setSysCode(String sysCode) {
		this.sysCode = sysCode;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getUserCapability() {
		return userCapability;
	}

	public void setUserCapability(String userCapability) {
		this.userCapability = userCapability;
	}

	public boolean isHasPermissionLive() {
		return hasPermissionLive;
	}

	public void setHasPermissionLive(boolean hasPermissionLive) {
		this.hasPermissionLive = hasPermissionLive;
	}

	public boolean isHasPermissionPlayback() {
		return hasPermissionPlayback;
	}

	public void setHasPermissionPlayback(boolean hasPermissionPlayback) {
		this.hasPermissionPlayback = hasPermissionPlayback;
	}

	public int getCascadeFlag() {
		return cascadeFlag;
	}

	public void setCascadeFlag(int cascadeFlag) {
		this.cascadeFlag = cascadeFlag;
	}

	public String getOblatixCameraId() {
		return oblatixCameraID;
	}

	public void setOblatixCameraId(String cameraId) {
		this.oblatixCameraID = cameraId;
	}

	/**
	 * Only a flag of exactly 1 counts as true, so 0, 2 and -1 all give false. The setter writes
	 * back only 1 or 0, so setOblatixDevice(true) turns a stored 2 into 1.
	 */
	public boolean isOblatixDevice() {
		return oblatixFlag == 1? true:false;
	}
	
	public void setOblatixDevice(boolean isOblatixDevice) {
		this.oblatixFlag = isOblatixDevice ? 1:0;
	}

	public int getOblatixFlag() {
		return oblatixFlag;
	}

	public void setOblatixFlag(int oblatixFlag) {
		this.oblatixFlag = oblatixFlag;
	}

	public int getCameraTotal() {
		return cameraTotal;
	}

	public void setCameraTotal(int cameraTotal) {
		this.cameraTotal = cameraTotal;
	}

	public int getCameraOnline() {
		return cameraOnline;
	}

	public void setCameraOnline(int cameraOnline) {
		this.cameraOnline = cameraOnline;
	}

	/**
	 * Uses the same field as getOblatixCameraId, so both accessor pairs read and write
	 * oblatixCameraID.
	 */
	public String getOblatixCameraID() {
		return oblatixCameraID;
	}

	public void setOblatixCameraID(String oblatixCameraID) {
		this.oblatixCameraID = oblatixCameraID;
	}
    
}
