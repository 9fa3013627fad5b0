/*
 * Simple XML target for a reply carrying a Status code, a Description and a Params element read as
 * VisitorInfoParam, so only the fields that class annotates are filled. The setters let code build
 * or change one by hand.
 */
package com.pelnezo.ivms8700.guest.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class VisitorDepartmentResponse {
    @Element(required = false)
    private int Status;/* 错误码 */

    @Element(required = false)
    private String Description;/* 错误描述 */

    /**
     * Null when the reply has no Params element.
     */
    @Element(required = false)
    private VisitorInfoParam Params;/* 被访人部门表 */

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

    public VisitorInfoParam getParams() {
        return Params;
    }

    public void setParams(VisitorInfoParam params) {
        Params = params;
    }

    @Override
    public String toString() {
        return "VisitorInfo [Status=" + Status + ", Description=" + Description
                + ", Params=" + Params + "]";
    }
}
