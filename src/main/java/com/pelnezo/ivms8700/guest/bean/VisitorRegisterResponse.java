/*
 * Simple XML maps the Status and Description elements by field name. Both are optional, so an
 * absent Status stays 0.
 */
package com.pelnezo.ivms8700.guest.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 登记到访者的应答
 */
@Root
public class VisitorRegisterResponse {
	@Element(required = false)
	private int Status;/* 错误码 */

	@Element(required = false)
	private String Description;/* 错误描述 */

	public int getStatus() {
        return Status;
    }

    public String getDescription() {
        return Description;
    }
}
