/*
 * Holds one region entry of a RegionList. Every field except ParentID is read from an optional XML
 * element of the same name. Missing elements leave Strings null and counts 0.
 */
package com.pelnezo.ivms8700.door.bean;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 区域信息 Region bean类
 */
@Root
public class Region implements Serializable {
    /**
     * Fixed version number for Java serialization; changing it makes Region objects serialized
     * earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    @Element(required = false)
    private String ID;
    @Element(required = false)
    private String Name;
    /**
     * The XML spells this element ParentId, and the explicit name maps it to the ParentID field.
     */
    @Element(name = "ParentId", required = false)
    private String ParentID;
    @Element(required = false)
    private int CascadeFlag;
    /**
     * CurrentOnlineNum, TotalNum and SubRegionNum are plain numbers copied from the XML; nothing
     * here checks, for example, that CurrentOnlineNum stays at or below TotalNum.
     */
    @Element(required = false)
    private int CurrentOnlineNum;
    @Element(required = false)
    private int TotalNum;
    @Element(required = false)
    private int SubRegionNum;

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

    public String getParentID() {
        return ParentID;
    }

    public void setParentID(String parentID) {
        ParentID = parentID;
    }

    public int getCascadeFlag() {
        return CascadeFlag;
    }

    public void setCascadeFlag(int cascadeFlag) {
        CascadeFlag = cascadeFlag;
    }

    public int getCurrentOnlineNum() {
        return CurrentOnlineNum;
    }

    public void setCurrentOnlineNum(int currentOnlineNum) {
        CurrentOnlineNum = currentOnlineNum;
    }

    public int getTotalNum() {
        return TotalNum;
    }

    public void setTotalNum(int totalNum) {
        TotalNum = totalNum;
    }

    public int getSubRegionNum() {
        return SubRegionNum;
    }

    public void setSubRegionNum(int subRegionNum) {
        SubRegionNum = subRegionNum;
    }

    @Override
    public String toString() {
        // Debug text of all seven fields, which RegionData embeds in its own toString.
        return "Region [ID=" + ID + ", Name=" + Name + ", ParentID=" + ParentID + ", CascadeFlag=" + CascadeFlag + ", CurrentOnlineNum=" + CurrentOnlineNum + ", TotalNum=" + TotalNum + ", SubRegionNum=" + SubRegionNum + "]";
    }

}
