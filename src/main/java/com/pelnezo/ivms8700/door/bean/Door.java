/*
 * Holds one door entry as Simple XML reads it, with each field bound to a child element of the
 * same name, such as ID or Name. Every element is optional. A missing one leaves a String field
 * null and an int field 0, so a 0 in Type, IsOnline, State or the flags looks the same as an
 * absent element. DoorData collects these entries in its DoorList.
 */
package com.pelnezo.ivms8700.door.bean;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * bean类
 */
@Root
public class Door implements Serializable {
    /**
     * Fixed version number for Java serialization; changing it makes Door objects serialized
     * earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The field name, capital letter included, is the XML element name, so renaming a field
     * changes which element is read.
     */
    @Element(required = false)
    private String ID;
    @Element(required = false)
    private String Name;
    @Element(required = false)
    private int Type;
    @Element(required = false)
    private int IsOnline;
    @Element(required = false)
    private String UserCapability;
    @Element(required = false)
    private int CollectedFlag;
    /**
     * GroupID is kept as text here, while DoorDetail reads its GroupID as an int.
     */
    @Element(required = false)
    private String GroupID;
    @Element(required = false)
    private int CascadeFlag;
    @Element(required = false)
    private String DoorPosition;
    @Element(required = false)
    private int State;
    @Element(required = false)
    private String SysCode;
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
        Name = name;
    }
    public int getType() {
        return Type;
    }
    public void setType(int type) {
        Type = type;
    }
    public int getIsOnline() {
        return IsOnline;
    }
    public void setIsOnline(int isOnline) {
        IsOnline = isOnline;
    }
    public String getUserCapability() {
        return UserCapability;
    }
    public void setUserCapability(String userCapability) {
        UserCapability = userCapability;
    }
    public int getCollectedFlag() {
        return CollectedFlag;
    }
    public void setCollectedFlag(int collectedFlag) {
        CollectedFlag = collectedFlag;
    }
    public String getGroupID() {
        return GroupID;
    }
    public void setGroupID(String groupID) {
        GroupID = groupID;
    }
    public int getCascadeFlag() {
        return CascadeFlag;
    }
    public void setCascadeFlag(int cascadeFlag) {
        CascadeFlag = cascadeFlag;
    }
    public String getDoorPosition() {
        return DoorPosition;
    }
    public void setDoorPosition(String doorPosition) {
        DoorPosition = doorPosition;
    }
    public int getState() {
        return State;
    }
    public void setState(int state) {
        State = state;
    }
    public String getSysCode() {
        return SysCode;
    }
    public void setSysCode(String sysCode) {
        SysCode = sysCode;
    }
    @Override
    public String toString() {
        // Builds one line of debug text from all eleven fields; null Strings print as null, and
        // the toString methods of DoorData and DoorBody embed this text in turn.
        return "Door [ID=" + ID + ", Name=" + Name + ", Type=" + Type + ", IsOnline=" + IsOnline + ", UserCapability=" + UserCapability + ", CollectedFlag=" + CollectedFlag + ", GroupID=" + GroupID + ", CascadeFlag=" + CascadeFlag + ", DoorPosition=" + DoorPosition + ", State=" + State + ", SysCode=" + SysCode + "]";
    }

}
