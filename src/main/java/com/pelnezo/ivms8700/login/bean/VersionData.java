/*
 * Pairs a subsystem code with its version text for Gson, whose JSON keys come from the field names
 * subSystemCode and subSystemVersion; LoginBusiness builds these for its version string and reads
 * the code-0 entry from the reply.
 */
package com.pelnezo.ivms8700.login.bean;

/**
 * 版本数据实体信息类
 * 
 */
public class VersionData {
    /** 子系统代码 */
    private int subSystemCode;
    /** 子系统版本号 */
    private String subSystemVersion;

    public String getSubSystemVersion() {
        return subSystemVersion;
    }

    public void setSubSystemVersion(String subSystemVersion) {
        this.subSystemVersion = subSystemVersion;
    }

    public int getSubSystemCode() {
        return subSystemCode;
    }

    public void setSubSystemCode(int subSystemCode) {
        this.subSystemCode = subSystemCode;
    }
    @Override
    public String toString(){
            return "VersionData subSystemCode is"+subSystemCode+",subSystemVersion is"+subSystemVersion;
    }
}
