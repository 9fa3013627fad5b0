/*
 * Carries the region list inside the Params of RegionBody: an optional type attribute, a RegionNum
 * count and a RegionList element that wraps the Region entries.
 */
package com.pelnezo.ivms8700.door.bean;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 门禁 RegionData bean类
 */
@Root
public class RegionData {
    /**
     * Has no getter or setter; only toString shows it.
     */
    @Attribute(required = false)
    private String type;
    @Element(required = false)
    private int RegionNum;
    /**
     * Null when the RegionList element is absent; RegionNum is read on its own and is never
     * compared with the list size.
     */
    @ElementList(required = false)
    private List<Region> RegionList;

    public int getRegionNum() {
        return RegionNum;
    }

    public void setRegionNum(int regionNum) {
        RegionNum = regionNum;
    }

    public List<Region> getRegionList() {
        return RegionList;
    }

    public void setRegionList(List<Region> regionList) {
        RegionList = regionList;
    }

    @Override
    public String toString() {
        return "RegionData [type=" + type + ", RegionNum=" + RegionNum + ", RegionList=" + RegionList + "]";
    }
}
