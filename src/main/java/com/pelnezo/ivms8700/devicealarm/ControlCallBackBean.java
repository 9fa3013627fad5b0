/*
 * Simple XML maps the answer's Status and Description elements into this bean. Both are optional,
 * so a missing element leaves 0 or null.
 */
package com.pelnezo.ivms8700.devicealarm;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Answer (XML) of the device arm/disarm request
 */
@Root
public class ControlCallBackBean {
    @Element(required = false)
    private int Status;
    @Element(required = false)
    private String Description;

    public int getStatus() {
        return Status;
    }
}
