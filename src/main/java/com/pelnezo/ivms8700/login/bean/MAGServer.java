/*
 * Holds the addresses and ports of the services listed after login: the MAG server itself, media
 * streaming, the file service with its FTP user name and password, HTTP, GPS, notification and
 * talk. Simple XML fills each field from an optional child element of the same name, so a missing
 * element leaves 0 or null. Ports are not typed alike: the stream, HTTP and talk ports are ints,
 * while the file, GPS and notification ports are kept as text and need parsing before numeric use.
 */
package com.pelnezo.ivms8700.login.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * @描述 服务器相关数据结构
 * 
 */
@Root
public class MAGServer {

    /** MAG服务器IP */
    @Element(required = false)
    private String MAGAddr;

    /** 媒体服务器地址 */
    @Element(required = false)
    private String MAGStreamSerAddr;

    /** 媒体服务器端口 */
    @Element(required = false)
    private int MAGStreamSerPort;

    /** 文件服务地址 */
    @Element(required = false)
    private String MAGFileSerAddr;

    /** 文件服务端口 */
    @Element(required = false)
    private String MAGFileSerPort;

    /** 文件服务ftp用户名 */
    @Element(required = false)
    private String FTPUserName;

    /** 文件服务ftp用户密码 */
    @Element(required = false)
    private String FTPPassword;

    /** http服务器IP */
    @Element(required = false)
    private String MAGHttpSerAddr;

    /** http服务器端口 */
    @Element(required = false)
    private int MAGHttpSerPort;

    /** GPS服务器IP */
    @Element(required = false)
    private String MAGGPSSerAddr;

    /** GPS服务器端口 */
    @Element(required = false)
    private String MAGGPSSerPort;

    /** 推送服务IP */
    @Element(required = false)
    private String MAGNotifyAddr;

    /** 推送服务端口 */
    @Element(required = false)
    private String MAGNotifyPort;

    /** 对讲服务IP */
    @Element(required = false)
    private String MAGTalkAddr;

    /** 对讲服务端口 */
    @Element(required = false)
    private int MAGTalkSerPort;

    public String getMAGAddr() {
        return MAGAddr;
    }

    public void setMAGAddr(String mAGAddr) {
        MAGAddr = mAGAddr;
    }

    public String getMAGStreamSerAddr() {
        return MAGStreamSerAddr;
    }

    public void setMAGStreamSerAddr(String mAGStreamSerAddr) {
        MAGStreamSerAddr = mAGStreamSerAddr;
    }

    /**
     * An int, so an absent element reads as port 0.
     */
    public int getMAGStreamSerPort() {
        return MAGStreamSerPort;
    }

    public void setMAGStreamSerPort(int mAGStreamSerPort) {
        MAGStreamSerPort = mAGStreamSerPort;
    }

    public String getMAGFileSerAddr() {
        return MAGFileSerAddr;
    }

    public void setMAGFileSerAddr(String mAGFileSerAddr) {
        MAGFileSerAddr = mAGFileSerAddr;
    }

    /**
     * Kept as text; an absent element leaves null rather than 0.
     */
    public String getMAGFileSerPort() {
        return MAGFileSerPort;
    }

    public void setMAGFileSerPort(String mAGFileSerPort) {
        MAGFileSerPort = mAGFileSerPort;
    }

    public String getFTPUserName() {
        return FTPUserName;
    }

    public void setFTPUserName(String fTPUserName) {
        FTPUserName = fTPUserName;
    }

    public String getFTPPassword() {
        return FTPPassword;
    }

    public void setFTPPassword(String fTPPassword) {
        FTPPassword = fTPPassword;
    }

    public String getMAGHttpSerAddr() {
        return MAGHttpSerAddr;
    }

    public void setMAGHttpSerAddr(String mAGHttpSerAddr) {
        MAGHttpSerAddr = mAGHttpSerAddr;
    }

    /**
     * An int like the stream and talk ports; an absent element gives 0.
     */
    public int getMAGHttpSerPort() {
        return MAGHttpSerPort;
    }

    public void setMAGHttpSerPort(int mAGHttpSerPort) {
        MAGHttpSerPort = mAGHttpSerPort;
    }

    public String getMAGGPSSerAddr() {
        return MAGGPSSerAddr;
    }

    public void setMAGGPSSerAddr(String mAGGPSSerAddr) {
        MAGGPSSerAddr = mAGGPSSerAddr;
    }

    /**
     * Text, as with the file and notification ports; null when absent.
     */
    public String getMAGGPSSerPort() {
        return MAGGPSSerPort;
    }

    public void setMAGGPSSerPort(String mAGGPSSerPort) {
        MAGGPSSerPort = mAGGPSSerPort;
    }

    public String getMAGNotifyAddr() {
        return MAGNotifyAddr;
    }

    public void setMAGNotifyAddr(String mAGNotifyAddr) {
        MAGNotifyAddr = mAGNotifyAddr;
    }

    /**
     * Text; parse before use as a number, and expect null when the element was absent.
     */
    public String getMAGNotifyPort() {
        return MAGNotifyPort;
    }

    public void setMAGNotifyPort(String mAGNotifyPort) {
        MAGNotifyPort = mAGNotifyPort;
    }

    public String getMAGTalkAddr() {
        return MAGTalkAddr;
    }

    public void setMAGTalkAddr(String mAGTalkAddr) {
        MAGTalkAddr = mAGTalkAddr;
    }

    /**
     * The field and the element read are both named MAGTalkSerPort, while the setter's parameter
     * and toString both say MAGTalkPort.
     */
    public int getMAGTalkSerPort() {
        return MAGTalkSerPort;
    }

    public void setMAGTalkSerPort(int mAGTalkPort) {
        MAGTalkSerPort = mAGTalkPort;
    }

    @Override
    public String toString() {
        // Prints all fifteen fields, labelling the talk port MAGTalkPort.
        return "MAGServer [MAGAddr=" + MAGAddr + ", MAGStreamSerAddr=" + MAGStreamSerAddr + ", MAGStreamSerPort="
                + MAGStreamSerPort + ", MAGFileSerAddr=" + MAGFileSerAddr + ", MAGFileSerPort=" + MAGFileSerPort
                + ", FTPUserName=" + FTPUserName + ", FTPPassword=" + FTPPassword + ", MAGHttpSerAddr="
                + MAGHttpSerAddr + ", MAGHttpSerPort=" + MAGHttpSerPort + ", MAGGPSSerAddr=" + MAGGPSSerAddr
                + ", MAGGPSSerPort=" + MAGGPSSerPort + ", MAGNotifyAddr=" + MAGNotifyAddr + ", MAGNotifyPort="
                + MAGNotifyPort + ", MAGTalkAddr=" + MAGTalkAddr + ", MAGTalkPort=" + MAGTalkSerPort + "]";
    }

}
