/*
 * Holds one device record mapped from XML by Simple XML: identity, address, port, login
 * credentials and voice channel counts. Every annotated element is optional, so an absent String
 * stays null and an absent int stays 0. The user name and password getters are the exception: they
 * turn a null or empty value into an empty string.
 */
package com.pelnezo.ivms8700.live.business;

import android.text.TextUtils;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * 获取设备XML解析实体类
 */

public class DeviceInfo {

	@Attribute(required = false)
	private String type;// 获取方式

	@Element(required = false)
	private String DeviceID; // 设备ID

	@Element(required = false)
	private String DeviceName; // 设备名字

	@Element(required = false)
	private int DeviceType; // 设备类型

	@Element(required = false)
	private int DevicePort; // 设备端口号

	@Element(required = false)
	private String UserName;// 用户名

	@Element(required = false)
	private String Password;// 密码

	@Element(required = false)
	private String Supplier;// 厂家

	@Element(required = false)
	private String IndexCode;

	@Element(required = false)
	private String DeviceIP;

	@Element(required = false)
	private int DigitVoiceChannelNum;

	@Element(required = false)
	private int AnalogVoiceChannelNum;

	/**
	 * This field carries no Simple XML annotation, so the parser leaves it null. Only
	 * setCascadeFlag writes it, and no getter reads it.
	 */
	private String CascadeFlag;

	public DeviceInfo() {
		super();
	}

	public String getDeviceID() {
		return DeviceID;
	}

	public void setDeviceID(String id) {
		this.DeviceID = id;
	}

	public String getDeviceName() {
		return DeviceName;
	}

	public void setDeviceName(String name) {
		this.DeviceName = name;
	}

	public int getDeviceType() {
		return DeviceType;
	}

	public void setDeviceType(int deviceType) {
		this.DeviceType = deviceType;
	}

	public int getDevicePort() {
		return DevicePort;
	}

	public void setDevicePort(int devicePort) {
		this.DevicePort = devicePort;
	}

	/**
	 * TextUtils.isEmpty is true for both null and a zero-length string, so this method never
	 * returns null: a missing UserName element yields "".
	 */
	public String getUserName() {
		if (TextUtils.isEmpty(UserName)) {
			return "";
		} else {
			return UserName;
		}

	}

	public void setUserName(String userName) {
		this.UserName = userName;
	}

	/**
	 * Follows the same rule as getUserName: a missing or empty Password gives "" rather than null.
	 */
	public String getPassword() {
		if (TextUtils.isEmpty(Password)) {
			return "";
		} else {
			return Password;
		}

	}

	public String getSupplier() {
		return Supplier;
	}

	public void setSupplier(String supplier) {
		this.Supplier = supplier;
	}

	public String getIndexCode() {
		return IndexCode;
	}

	public void setIndexCode(String indexCode) {
		this.IndexCode = indexCode;
	}

	public String getDeviceIP() {
		return DeviceIP;
	}

	public void setDeviceIP(String deviceIP) {
		this.DeviceIP = deviceIP;
	}

	public void setPassword(String password) {
		this.Password = password;
	}

	public void setCascadeFlag(String cascadeFlag) {
		this.CascadeFlag = cascadeFlag;
	}

	public int getDigitVoiceChannelNum() {
		return DigitVoiceChannelNum;
	}

	public void setDigitVoiceChannelNum(int digitVoiceChannelNum) {
		this.DigitVoiceChannelNum = digitVoiceChannelNum;
	}

	public int getAnalogVoiceChannelNum() {
		return AnalogVoiceChannelNum;
	}

	public void setAnalogVoiceChannelNum(int analogVoiceChannelNum) {
		this.AnalogVoiceChannelNum = analogVoiceChannelNum;
	}

	@Override
	public String toString() {
		// Prints only the id, name and type, so UserName and Password stay out of any log built
		// from this string.
		return "DeviceID [ID=" + DeviceID + ", Name=" + DeviceName + ", Type=" + DeviceType + "]";
	}

}
