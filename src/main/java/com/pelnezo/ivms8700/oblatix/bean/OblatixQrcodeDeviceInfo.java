/*
 * Values for adding a device from a scanned code: serial, verification code, type, Wi-Fi SSID and
 * password. Every field starts as an empty string, not null.
 */
package com.pelnezo.ivms8700.oblatix.bean;

import java.io.Serializable;

/**
 * 扫二维码添加设备的返回信息
 */
public class OblatixQrcodeDeviceInfo implements Serializable {

	/**
	 * Serialized instances only deserialize while this value stays the same.
	 */
	private static final long serialVersionUID = -4210988677578004963L;
	private String mSerialNo = "";
	private String mSerialVerifyCode = "";
	private String deviceType = "";
	private String ssid = "";
	private String pswd = "";

	public String getSerialNo() {
		return mSerialNo;
	}

	public void setSerialNo(String serialNo) {
		this.mSerialNo = serialNo;
	}

	public String getSerialVerifyCode() {
		return mSerialVerifyCode;
	}

	public void setSerialVerifyCode(String serialVerifyCode) {
		this.mSerialVerifyCode = serialVerifyCode;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getPswd() {
		return pswd;
	}

	public void setPswd(String pswd) {
		this.pswd = pswd;
	}

	/**
	 * Setters accept null. clean puts the empty-string defaults back, so every getter again
	 * returns "".
	 */
	public void clean() {
		this.mSerialNo = "";
		this.mSerialVerifyCode = "";
		this.deviceType = "";
		this.ssid = "";
		this.pswd = "";
	}

}
