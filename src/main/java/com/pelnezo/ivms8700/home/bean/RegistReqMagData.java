/*
 * A request holder that Simple XML writes with elements named exactly after the fields. It has no
 * logic of its own: setters store values and getters return them unchanged.
 */
package com.pelnezo.ivms8700.home.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 注册到 MAG 的请求参数
 */
@Root
public class RegistReqMagData {
    /**
     * This is a primitive int, so it always has a value and defaults to 0, unlike the String
     * fields, which stay null until set.
     */
    @Element(required = false)
    private int Redirect;
    @Element(required = false)
    private String SID;
    @Element(required = false)
    private String PID;
    @Element(required = false)
    private String UserName;
    @Element(required = false)
    private String McuType;

    public int getRedirect() {
        return Redirect;
    }

    public void setRedirect(int redirect) {
        Redirect = redirect;
    }

    public String getSID() {
        return SID;
    }

    public void setSID(String sID) {
        SID = sID;
    }

    public String getPID() {
        return PID;
    }

    public void setPID(String pID) {
        PID = pID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getMcuType() {
        return McuType;
    }

    public void setMcuType(String mcuType) {
        McuType = mcuType;
    }
}
