/*
 * Holds a push server address and port read by Simple XML from optional child elements of those
 * names; an absent port reads as 0 and an absent address as null. LoginData carries the same two
 * elements directly.
 */
package com.pelnezo.ivms8700.login.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class PushServer {

    /** 推送服务器地址 */
    @Element(required = false)
    private String PushServerAddr;

    /** 推送服务器地址端口 */
    @Element(required = false)
    private int PushServerPort;

    public String getPushServerAddr() {
        return PushServerAddr;
    }

    public void setPushServerAddr(String pushServerAddr) {
        PushServerAddr = pushServerAddr;
    }

    public int getPushServerPort() {
        return PushServerPort;
    }

    public void setPushServerPort(int pushServerPort) {
        PushServerPort = pushServerPort;
    }

    @Override
    public String toString() {
        return "PushServer [PushServerAddr=" + PushServerAddr + ", PushServerPort=" + PushServerPort + "]";
    }

}
