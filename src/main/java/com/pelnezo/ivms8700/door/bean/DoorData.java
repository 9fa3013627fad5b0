/*
 * Carries the door list inside the Params of DoorBody: an optional type attribute, a DoorNum
 * element and a DoorList element that wraps the Door entries.
 */
package com.pelnezo.ivms8700.door.bean;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 门禁 data bean类
 */
@Root
public class DoorData {
    /**
     * The type attribute has no getter or setter and is visible only through toString.
     */
    @Attribute(required = false)
    private String type;
    @Element(required = false)
    private int DoorNum;
    /**
     * Stays null when the DoorList element is absent; nothing compares its size with DoorNum.
     */
    @ElementList(required = false)
    private List<Door> DoorList;
    public int getDoorNum() {
        return DoorNum;
    }
    public void setDoorNum(int doorNum) {
        DoorNum = doorNum;
    }
    public List<Door> getDoorList() {
        return DoorList;
    }
    public void setDoorList(List<Door> doorList) {
        DoorList = doorList;
    }
    @Override
    public String toString() {
        return "DoorData [type=" + type + ", DoorNum=" + DoorNum + ", DoorList=" + DoorList + "]";
    }
}
