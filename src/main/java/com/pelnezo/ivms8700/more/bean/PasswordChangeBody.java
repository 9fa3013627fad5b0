/*
 * Simple XML mapping of the change-password reply's root element. Both child elements are
 * optional, so a reply missing Status reads as 0 and one missing Description reads as null.
 */
package com.pelnezo.ivms8700.more.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 修改密码的应答(XML)
 */
@Root
public class PasswordChangeBody {

    @Element(required = false)
    private int Status;

    @Element(required = false)
    private String Description;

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
}
