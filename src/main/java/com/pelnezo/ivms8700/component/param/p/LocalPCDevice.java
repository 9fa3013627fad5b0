/*
 * A mutable record of a local device's login, identity and stream-fetch details, such as the MAG
 * address and port, the national standard system code and the camera ID. These sit on top of the
 * encryption flag and password from BasePCDevice. Only those two go through the constructor. The
 * rest start at Java defaults (null or 0) and are set through setters. The streamType here is
 * separate from the stream type held by any BasePCChannel.
 */
package com.pelnezo.ivms8700.component.param.p;

/**
 * 本地设备类型
 */
public class LocalPCDevice extends BasePCDevice {

    //设备索引码
    private String indexCode;
    //设备名称
    private String deviceName;
    //设备类型
    private int deviceType;
    //登录用户名
    private String userName;
    //登录密码
    private String password;
    private int cnid;
    private int pnid;
    //级联标志
    private int CascadeFlag;
    //要取流的摄像机存放的设备编号
    private String deviceID;
    //取流之一，MAG地址
    private String deviceMAGIP;
    //取流之一，MAG端口号
    private int deviceMAGPort;
    //取流之一，通道所在设备的国标系统编号
    private String GbSysCode;
    //取流之一，摄像机的资源编号
    private String camearID;
    //拉流的码流类型
    private int streamType;
    private int auth;

    /**
     * Unlike the -1 defaults in the other parameter classes, int fields here start at 0. An unset
     * port or type therefore reads as 0.
     */
    public LocalPCDevice(boolean isStreamEncryptOpen, String streamEncryptPassword) {
        super(isStreamEncryptOpen, streamEncryptPassword);
    }

    public int getAuth() {
        return auth;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    /**
     * Sets only this device's own stream type. A LocalPCChannel keeps its own value, and nothing
     * here keeps the two in sync.
     */
    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getCamearID() {
        return camearID;
    }

    public void setCamearID(String camearID) {
        this.camearID = camearID;
    }

    /**
     * Returns 0 until setStreamType is called.
     */
    public int getStreamType() {
        return streamType;
    }

    public int getDeviceMAGPort() {
        return deviceMAGPort;
    }

    /**
     * Any int is accepted, with no port range check.
     */
    public void setDeviceMAGPort(int deviceMAGPort) {
        this.deviceMAGPort = deviceMAGPort;
    }

    public String getDeviceMAGIP() {
        return deviceMAGIP;
    }

    public void setDeviceMAGIP(String deviceMAGIP) {
        this.deviceMAGIP = deviceMAGIP;
    }

    public String getIndexCode() {
        return indexCode;
    }

    public void setIndexCode(String indexCode) {
        this.indexCode = indexCode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getCnid() {
        return cnid;
    }

    public void setCnid(int cnid) {
        this.cnid = cnid;
    }

    public int getPnid() {
        return pnid;
    }

    public void setPnid(int pnid) {
        this.pnid = pnid;
    }

    public int getCascadeFlag() {
        return CascadeFlag;
    }

    /**
     * The parameter differs from the field CascadeFlag only by case, so the assignment needs no
     * "this".
     */
    public void setCascadeFlag(int cascadeFlag) {
        CascadeFlag = cascadeFlag;
    }

    public String getGbSysCode() {
        return GbSysCode;
    }

    public void setGbSysCode(String gbSysCode) {
        GbSysCode = gbSysCode;
    }
}
