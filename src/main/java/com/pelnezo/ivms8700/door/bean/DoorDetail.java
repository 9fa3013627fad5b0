/*
 * Holds the detail of a single door as Simple XML reads it from the Params element of a
 * DoorDetailBody. Most fields bind to an element named like the field. Position, DeviceID and
 * DAGIP carry explicit names because the XML spells them differently. All elements are optional,
 * so absent ones leave Strings null and ints 0. The class has no @Root and is read here as a
 * nested element.
 */
package com.pelnezo.ivms8700.door.bean;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * 门禁详情 DoorDetail bean类
 */
public class DoorDetail implements Serializable {
    /**
     * Optional type attribute of the Params element; it has no getter or setter and shows up only
     * in toString.
     */
    @Attribute(required = false)
    private String type;
    @Element(required = false)
    private String ID;
    @Element(required = false)
    private String SysCode;
    @Element(required = false)
    private String Name;
    /**
     * Reads the DoorPosition element, the same name Door uses, but exposes it through getPosition
     * and setPosition.
     */
    @Element(name = "DoorPosition", required = false)
    private String Position;
    @Element(required = false)
    private int IsOnline;
    /**
     * The XML element is DeviceId, which differs in case from the field; without the explicit
     * name, Simple would look for a DeviceID element and leave the value null.
     */
    @Element(name = "DeviceId", required = false)
    private String DeviceID;
    @Element(required = false)
    private int ChannelNo;
    @Element(required = false)
    private int State;
    @Element(required = false)
    private String UserCapability;
    /**
     * The XML element is spelled DAGIp, so the explicit name is needed to fill this field.
     */
    @Element(name = "DAGIp", required = false)
    private String DAGIP;
    @Element(required = false)
    private int DAGPort;
    @Element(required = false)
    private int CollectedFlag;
    /**
     * Parsed as an int here, while Door keeps GroupID as a String, so a GroupID element with
     * non-numeric text cannot be converted into this field.
     */
    @Element(required = false)
    private int GroupID;
    @Element(required = false)
    private int CascadeFlag;
    @Element(required = false)
    private String CameraID;

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getSysCode() {
        return SysCode;
    }

    public void setSysCode(String sysCode) {
        SysCode = sysCode;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPosition() {
        return Position;
    }

    public void setPosition(String position) {
        Position = position;
    }

    public int getIsOnline() {
        return IsOnline;
    }

    public void setIsOnline(int isOnline) {
        IsOnline = isOnline;
    }

    public String getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(String deviceID) {
        DeviceID = deviceID;
    }

    public int getChannelNo() {
        return ChannelNo;
    }

    public void setChannelNo(int channelNo) {
        ChannelNo = channelNo;
    }

    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
    }

    public String getUserCapability() {
        return UserCapability;
    }

    public void setUserCapability(String userCapability) {
        UserCapability = userCapability;
    }

    public String getDAGIP() {
        return DAGIP;
    }

    public void setDAGIP(String dAGIP) {
        DAGIP = dAGIP;
    }

    public int getDAGPort() {
        return DAGPort;
    }

    public void setDAGPort(int dAGPort) {
        DAGPort = dAGPort;
    }

    public int getCollectedFlag() {
        return CollectedFlag;
    }

    public void setCollectedFlag(int collectedFlag) {
        CollectedFlag = collectedFlag;
    }

    public int getGroupID() {
        return GroupID;
    }

    public void setGroupID(int groupID) {
        GroupID = groupID;
    }

    public int getCascadeFlag() {
        return CascadeFlag;
    }

    public void setCascadeFlag(int cascadeFlag) {
        CascadeFlag = cascadeFlag;
    }

    public String getCameraID() {
        return CameraID;
    }

    public void setCameraID(String cameraID) {
        CameraID = cameraID;
    }

    @Override
    public String toString() {
        // Debug text of all sixteen fields, type included; the labels use field names, so the
        // DoorPosition element appears as Position.
        return "DoorDetail [type=" + type + ", ID=" + ID + ", SysCode=" + SysCode + ", Name=" + Name + ", Position=" + Position + ", IsOnline=" + IsOnline + ", DeviceID=" + DeviceID + ", ChannelNo=" + ChannelNo + ", State=" + State + ", UserCapability=" + UserCapability + ", DAGIP=" + DAGIP + ", DAGPort=" + DAGPort + ", CollectedFlag=" + CollectedFlag + ", GroupID=" + GroupID + ", CascadeFlag=" + CascadeFlag + ", CameraID=" + CameraID + "]";
    }

}
