/*
 * A mutable holder of connection settings for one device. It covers signalling encryption, CAS,
 * proxy and LAN proxy addresses, UPnP, VTM, serial number, user name and operation code. Only the
 * two encryption values from BasePCDevice go through the constructor. Every other field starts at
 * its default and is filled through setters, so a caller must set the values it needs before
 * reading them.
 */
package com.pelnezo.ivms8700.component.param.p;

/**
 *
 * 萤石云设备拉流参数
 */
public class EZVIZPCDevice extends BasePCDevice {

    // 信令加密类型
    private int mSignalEncryptType = -1;
    // 信令加密密钥
    private String mSignalEncryptKey = null;
    // 取流串CAS IP
    private String mCasIp = null;
    // 取流串CAS Port
    private int mCasPort = -1;
    // 代理IP
    private String mDeviceIp = null;
    // 代理Port(信令端口)
    private int mDevicePort = -1;
    // 代理Port(流媒体端口)
    private int mStreamPort = -1;
    // 局域网代理IP
    private String mLocalDeviceIp = null;
    // 局域网代理端口(信令端口)
    private int mLocalDevicePort = -1;
    // 局域网代理端口(流媒体端口)
    private int mLocalStreamPort = -1;
    // 是否处于局域网
    private boolean mIsLan = false;
    // UPnP标示值
    private int mUpnpValue = -1;
    // 视频流类型
    private int mVideoType = VIDEO_TYPE_CAS;

    /**
     * Values for mVideoType, which starts at VIDEO_TYPE_CAS. setVideoType does not check that a
     * value is one of these three.
     */
    public static final int VIDEO_TYPE_CAS = 0;
    public static final int VIDEO_TYPE_UPNP = 1;
    public static final int VIDEO_TYPE_RTSP = 2;

    // 操作码
    private String mOperationCode = null;

    // 序列号
    private String mSerialNo = null;
    // 用户名
    private String mUserName = "admin";

    // VTM IP地址
    private String mVtmIp = null;
    // VTM 端口号
    private int mVtmPort = -1;

    /**
     * Leaves the user name at "admin" and the video type at VIDEO_TYPE_CAS. Ints start at -1,
     * other strings at null, and isLan at false.
     */
    public EZVIZPCDevice(boolean streamEncryOpen, String streamEncryptPwd) {
        super(streamEncryOpen, streamEncryptPwd);
    }
    // 返回信令加密类型
    public int getStreamEncryptType() {
        return mSignalEncryptType;
    }

    public void setSignalEncryptType(int signalEncryptType) {
        mSignalEncryptType = signalEncryptType;
    }

    public void setOperationCode(String operationCode) {
        mOperationCode = operationCode;
    }

    public String getOperationCode() {
        return mOperationCode;
    }

    public void setCasIp(String casIp) {
        mCasIp = casIp;
    }

    public String getCasIp() {
        return mCasIp;
    }

    public int getCasPort() {
        return mCasPort;
    }

    /**
     * Stores any int with no 0 to 65535 range check. The port stays -1 until this is called.
     */
    public void setCasPort(int port) {
        mCasPort = port;
    }

    public void setDeviceIp(String deviceIp) {
        mDeviceIp = deviceIp;
    }

    public String getDeviceIp() {
        return mDeviceIp;
    }

    public void setDevicePort(int port) {
        mDevicePort = port;
    }

    public int getDevicePort() {
        return mDevicePort;
    }

    public void setStreamPort(int port) {
        mStreamPort = port;
    }

    public int getStreamPort() {
        return mStreamPort;
    }

    public void setLocalDeviceIp(String ip) {
        mLocalDeviceIp = ip;
    }

    public String getLocalDeviceIp() {
        return mLocalDeviceIp;
    }

    public void setLocalDevicePort(int port) {
        mLocalDevicePort = port;
    }

    public int getLocalDevicePort() {
        return mLocalDevicePort;
    }

    public void setLocalStreamPort(int port) {
        mLocalStreamPort = port;
    }

    public int getLocalStreamPort() {
        return mLocalStreamPort;
    }

    public void setUpnpValue(int upNpValue){
        mUpnpValue = upNpValue;
    }

    public int getUpnpValue() {
        return mUpnpValue;
    }

    /**
     * The flag is stored on its own. Nothing in this class switches between the proxy fields and
     * the local proxy fields based on it.
     */
    public void setIsLan(boolean isLan) {
        mIsLan = isLan;
    }

    public boolean isLan() {
        return mIsLan;
    }

    public void setVideoType(int videoType) {
        mVideoType = videoType;
    }

    public int getVideoType() {
        return mVideoType;
    }

    /**
     * The key is kept apart from the stream encryption password held in BasePCDevice.
     */
    public void setSignalEncryptKey(String encryptKey) {
        mSignalEncryptKey = encryptKey;
    }

    public String getSignalEncryptKey() {
        return mSignalEncryptKey;
    }

    public String getSerialNo() {
        return mSerialNo;
    }

    public void setSerialNo(String serialNo) {
        mSerialNo = serialNo;
    }

    /**
     * Replaces the "admin" default. Passing null stores null.
     */
    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getVtmIp() {
        return mVtmIp;
    }

    public void setVtmIp(String vtmIp) {
        this.mVtmIp = vtmIp;
    }

    /**
     * Returns -1 until setVtmPort is called.
     */
    public int getVtmPort() {
        return mVtmPort;
    }

    public void setVtmPort(int vtmPort) {
        this.mVtmPort = vtmPort;
    }
}
