package com.pelnezo.ivms8700.guest.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Status stays 0 and Params null when their elements are missing; the setters let callers fill one
 * in without parsing.
 */
@Root
public class VisitorInfoResponse {
	@Element(required = false)
	private int Status;
	@Element(required = false)
	private String Description;
	@Element(required = false)
	private VisitorInfoParam Params;

	public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        this.Status = status;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        this.Description = description;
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
