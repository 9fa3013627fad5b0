/*
 * Holds the Status, Description and nested LoginData Params of a login message; Simple XML maps
 * each field to a child element of the same name. Every element is optional, so an absent Status
 * reads as 0 and an absent Description or Params as null.
 */
package com.pelnezo.ivms8700.login.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * @描述 用户登录等相关请求的数据结构
 * 
 */
@Root
public class LoginBody {

    /** 状态 */
    @Element(required = false)
    private int Status;

    /** 描述 */
    @Element(required = false)
    private String Description;

    /** 登录相关数据 */
    @Element(required = false)
    private LoginData Params;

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

    public LoginData getParams() {
        return Params;
    }

    public void setParams(LoginData params) {
        Params = params;
    }

    @Override
    public String toString() {
        return "Body [Status=" + Status + ", Description=" + Description + ", Params=" + Params + "]";
    }

}
