/*
 * Simple XML binding of the version-check reply: a status code, a description and a nested
 * UpdateInfoParam. Every element is optional, so an absent one reads as 0 or null.
 */
package com.pelnezo.ivms8700.update.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 查询新版本的应答(XML)
 */
@Root
public class UpdateInfoResponse {

    @Element(required = false)
    private int Status;

    @Element(required = false)
    private String Description;

    @Element(required = false)
    private UpdateInfoParam Params;

    public int getStatus() {
        return Status;
    }

    public String getDescription() {
        return Description;
    }

    public UpdateInfoParam getParams() {
        return Params;
    }
}
