/*
 * Plain data holder for the client ID assigned by the push service and its MQTT address, with a
 * getter and setter for each.
 */
package com.oblatix.push.sdk.net.response;

/**
 * 推送服务分配的客户端 ID 及 MQTT 地址
 */
public class ClientIdData {

    private String clientId;
    private String mqtts;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getMqtts() {
        return mqtts;
    }

    public void setMqtts(String mqtts) {
        this.mqtts = mqtts;
    }
}
