/*
 * Wraps a region list response: Status and Description elements sit beside a Params element that
 * is parsed into a RegionData holding the count and the Region entries. Params stays null when its
 * element is missing, so check getParams before walking the list.
 */
package com.pelnezo.ivms8700.door.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 门禁 RegionBody bean类
 */
@Root
public class RegionBody {
    @Element(required = false)
    private int Status;
    @Element(required = false)
    private String Description;
    @Element(required = false)
    private RegionData Params;

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public RegionData getParams() {
        return Params;
    }

    public void setParams(RegionData params) {
        Params = params;
    }

    @Override
    public String toString() {
        return "RegionBody [Status=" + Status + ", Description=" + Description + ", Params=" + Params + "]";
    }

}
