/*
 * Wraps a single door detail response: Status and Description elements sit beside a Params element
 * that is parsed into one DoorDetail. Params stays null when its element is missing, so check
 * getParams before reading door fields; Status is 0 then as well.
 */
package com.pelnezo.ivms8700.door.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 门禁详情 DoorDetailBody bean类
 */
@Root
public class DoorDetailBody {
    @Element(required = false)
    private int Status;
    @Element(required = false)
    private String Description;
    @Element(required = false)
    private DoorDetail Params;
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
    public DoorDetail getParams() {
        return Params;
    }
    public void setParams(DoorDetail params) {
        Params = params;
    }
    @Override
    public String toString() {
        return "DoorDetailBody [Status=" + Status + ", Description=" + Description + ", Params=" + Params + "]";
    }

}
