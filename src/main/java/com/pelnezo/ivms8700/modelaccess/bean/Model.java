/*
 * One module entry from the platform: an integer subsystem code and all of its function codes in
 * one comma-separated string, for example "1,2,5". The string is stored unsplit, and parsing it is
 * left to the caller.
 */
package com.pelnezo.ivms8700.modelaccess.bean;

/**
 * 平台返回的功能模块(JSON)：子系统码及其功能码（逗号分隔）
 */
public class Model {

    private int subSystemCode;
    private String functionCode;

    public int getSubSystemCode() {
        return subSystemCode;
    }

    public void setSubSystemCode(int subSystemCode) {
        this.subSystemCode = subSystemCode;
    }

    public String getFunctionCode() {
        return functionCode;
    }

    public void setFunctionCode(String functionCode) {
        this.functionCode = functionCode;
    }
}
