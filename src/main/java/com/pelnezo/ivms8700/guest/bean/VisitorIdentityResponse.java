/*
 * Read-only Simple XML target for a reply with Status, Description and a VisitorInfoParam Params
 * element; toString labels it "VisitorInfo".
 */
package com.pelnezo.ivms8700.guest.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class VisitorIdentityResponse {
	@Element(required = false)
	private int Status;
	@Element(required = false)
	private String Description;
	/**
	 * Its VisitorIdentitys string can be parsed with getVisitorIdentitysList.
	 */
	@Element(required = false)
	private VisitorInfoParam Params;

	public int getStatus() {
        return Status;
    }

    public String getDescription() {
        return Description;
    }

    public VisitorInfoParam getParams() {
        return Params;
    }

    @Override
	public String toString() {
		return "VisitorInfo [Status=" + Status + ", Description=" + Description
				+ ", Params=" + Params + "]";
	}
}
