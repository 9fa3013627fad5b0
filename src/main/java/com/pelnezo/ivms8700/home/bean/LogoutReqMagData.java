/*
 * Holds the single optional SID element, which Simple XML writes under the field's own name.
 */
package com.pelnezo.ivms8700.home.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 从 MAG 注销的请求参数
 */
@Root
public class LogoutReqMagData {
    @Element(required = false)
    private String SID;

    public String getSID() {
        return SID;
    }

    public void setSID(String sID) {
        SID = sID;
    }
}
