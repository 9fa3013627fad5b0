/*
 * Simple XML target for a department query reply: a Status code, a Description, and a Params
 * element whose Department string MasterDepartmentParam parses.
 */
package com.pelnezo.ivms8700.guest.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class MasterDepartmentResponse {
	/**
	 * Stays 0 when the element is missing.
	 */
	@Element(required = false)
	private int Status;/* 错误码 */

	@Element(required = false)
	private String Description;/* 错误描述 */

	@Element(required = false)
	private MasterDepartmentParam Params;/* 被访人部门表 */

	public int getStatus() {
        return Status;
    }

    public String getDescription() {
        return Description;
    }


    public MasterDepartmentParam getParams() {
        return Params;
    }

    @Override
	public String toString() {
		return "MasterDepartmentResponse [Status=" + Status + ", Description="
				+ Description + ", Params=" + Params + "]";
	}
}
