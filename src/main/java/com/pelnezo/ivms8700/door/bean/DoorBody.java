/*
 * Wraps a door list response: Status and Description come from elements of those names, and the
 * Params element is parsed into a DoorData holding the count and the Door entries. All three are
 * optional, so Params is null when its element is missing and must be checked before the list is
 * read.
 */
package com.pelnezo.ivms8700.door.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 *门禁body bean类
 */
@Root
public class DoorBody {
    @Element(required = false)
    private int Status;
    @Element(required = false)
    private String Description;
    @Element(required = false)
    private DoorData Params;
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
    public DoorData getParams() {
        return Params;
    }
    public void setParams(DoorData params) {
        Params = params;
    }
    @Override
    public String toString() {
        return "DoorBody [Status=" + Status + ", Description=" + Description + ", Params=" + Params + "]";
    }

}
