/*
 * Wraps one optional element, VisitorIdentitys, a JSON string that is kept unparsed here. Simple
 * XML fills it and leaves it null when the element is absent.
 */
package com.pelnezo.ivms8700.guest.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 访客身份对象内部对象--参数对象
 */
@Root
public class VisitorIdentityParam {
	@Element(required = false)
	private String VisitorIdentitys;/* json串 */

    public String getVisitorIdentitys() {
        return VisitorIdentitys;
    }

    public void setVisitorIdentitys(String visitorIdentitys) {
        VisitorIdentitys = visitorIdentitys;
    }

    @Override
	public String toString() {
		return "VisitorIdentityParam [VisitorIdentitys=" + VisitorIdentitys
				+ "]";
	}
}
