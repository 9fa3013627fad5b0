/*
 * Maps an XML response that carries a status code, a description and a nested
 * ModelAccessInfoParam. There are no setters, so values come only from deserialization through
 * Simple XML's field annotations.
 */
package com.pelnezo.ivms8700.modelaccess.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ModelAccessInfoResponse {

    @Element(required = false)
    private int Status;
    @Element(required = false)
    private String Description;
    /**
     * If this element is absent from the XML, the field stays null and toString prints
     * Params=null.
     */
    @Element(required = false)
    private ModelAccessInfoParam Params;

    public int getStatus() {
        return Status;
    }

    public String getDescription() {
        return Description;
    }

    public ModelAccessInfoParam getParams() {
        return Params;
    }

    @Override
    public String toString() {
        return "ModelAccessInfoResponse [Status=" + Status + ", Description="
                + Description + ", Params=" + Params + "]";
    }

}
