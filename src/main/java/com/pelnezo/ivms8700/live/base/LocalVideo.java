/*
 * Describes a device entry that carries camera and index codes, gateway IP and ports, capability,
 * cascade and voice-channel fields alongside the BaseDevice data. It keeps its own user name and
 * device type fields and overrides the base accessors to use them, so values passed to the
 * BaseDevice constructor for these are not what getUserName and getDeviceType return. The
 * channel-related methods return fixed values: no channel is ever added, the list size is always
 * 0, and no device, including this one, is reported as the same.
 */
package com.pelnezo.ivms8700.live.base;

public class LocalVideo extends BaseDevice {
    private String deviceID;
    private String camearID;
    private String indexCode;
    /**
     * Separate from BaseDevice's name; getName and setName still use the inherited field, not this
     * one.
     */
    private String deviceName;
    /**
     * Read and written by the overridden getDeviceType and setDeviceType, so BaseDevice's own type
     * field cannot be reached through them on this class.
     */
    private int    deviceType;
    private int    deviceMAGPort;
    private String deviceMAGIP;
    private int    deviceMAGTalkPort;
    /**
     * Backs the overridden user name accessors in place of the inherited mUserName for anyone
     * calling getUserName.
     */
    private String userName;
    private int cnid;
    private int pnid;
    private int auth;
    
    private int streamType = 3;//0：主码流； 1：子码流； 2：第三码流
    private String UserCapability;
    
    private String recordPos;
    private int CascadeFlag;//远程设备还是远程接口    0-远程设备，1-远程接口（国标设备）
    private String GbSysCode;
    
    private boolean isOblatixDevice=false;
    
    private int DigitVoiceChannelNum;
    private int AnalogVoiceChannelNum;
    
    public String getUserCapability() {
        return UserCapability;
    }
    public void setUserCapability(String userCapability) {
        UserCapability = userCapability;
    }
    public String getRecordPos() {
        return recordPos;
    }
    public void setRecordPos(String recordPos) {
        this.recordPos = recordPos;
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
    public int getStreamType() {
        return streamType;
    }
    public void setStreamType(int streamType) {
        this.streamType = streamType;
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
    @Override
    public int getDeviceType() {
        return deviceType;
    }
    @Override
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
    public int getDeviceMAGPort() {
        return deviceMAGPort;
    }
    public void setDeviceMAGPort(int deviceMAGPort) {
        this.deviceMAGPort = deviceMAGPort;
    }
    public String getDeviceMAGIP() {
        return deviceMAGIP;
    }
    public void setDeviceMAGIP(String deviceMAGIP) {
        this.deviceMAGIP = deviceMAGIP;
    }
    @Override
    public String getUserName() {
        return userName;
    }
    @Override
    public void setUserName(String userName) {
        this.userName = userName;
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
    public int getAuth() {
        return auth;
    }
    public void setAuth(int auth) {
        this.auth = auth;
    }
    
    @Override
    public boolean addChannel(BaseChannel channel) {
        // Rejects every channel, so a caller that builds a channel list through addChannel gets
        // false and nothing is stored.
        return false;
    }
    
    @Override
    public boolean isSameDevice(BaseDevice another) {
        // Returns false even when another is this same object.
        return false;
    }
    
    @Override
    public int getChannelListSize() {
        // Consistent with addChannel: no channels are kept, so the size is always 0.
        return 0;
    }
    public int getCascadeFlag() {
        return CascadeFlag;
    }
    public void setCascadeFlag(int cascadeFlag) {
        CascadeFlag = cascadeFlag;
    }
    public String getGbSysCode() {
        return GbSysCode;
    }
    public void setGbSysCode(String gbSysCode) {
        GbSysCode = gbSysCode;
    }
    public boolean isOblatixDevice() {
        return isOblatixDevice;
    }
    public void setOblatixDevice(boolean isOblatixDevice) {
        this.isOblatixDevice = isOblatixDevice;
    }
    public int getDigitVoiceChannelNum() {
        return DigitVoiceChannelNum;
    }
    
    public void setDigitVoiceChannelNum(int digitVoiceChannelNum) {
        DigitVoiceChannelNum = digitVoiceChannelNum;
    }
    
    public int getAnalogVoiceChannelNum() {
        return AnalogVoiceChannelNum;
    }
    
    public void setAnalogVoiceChannelNum(int analogVoiceChannelNum) {
        AnalogVoiceChannelNum = analogVoiceChannelNum;
    }

	public int getDeviceMAGTalkPort() {
		return deviceMAGTalkPort;
	}

	public void setDeviceMAGTalkPort(int deviceMAGTalkPort) {
		this.deviceMAGTalkPort = deviceMAGTalkPort;
	}

  
}
