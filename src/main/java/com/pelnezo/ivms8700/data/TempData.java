/*
 * Holds objects for the current session in memory only: the login data, the selected camera, a
 * recording and device info, all reached through one eagerly created instance. Nothing here is
 * persisted, and the fields are not synchronized.
 */
package com.pelnezo.ivms8700.data;

import com.pelnezo.ivms8700.live.business.DeviceInfo;
import com.pelnezo.ivms8700.login.bean.LoginData;
import com.pelnezo.ivms8700.playback.bean.RecordInfo;
import com.pelnezo.ivms8700.resource.bean.Camera;

/**
 * 缓存数据<br/>
 * 容易丢失的对象信息
 * 
 *
 */
public final class TempData {

	private static TempData ins = new TempData();
	private LoginData mUserInfo;
	private Camera camera;
	
	private RecordInfo recordInfo;
	
	private DeviceInfo deviceInfo;
	
	public static TempData getIns(){
		return ins;
	}

	/**
	 * Clears only recordInfo; login data, camera and device info keep their values.
	 */
	public void initValue() {
		/** 录像对象 */
		recordInfo = null;
	}
	
	public LoginData getLoginData(){
		return mUserInfo;
	}
	
	public void setLoginData(LoginData userInfo){
		mUserInfo = userInfo;
	}
	
	public void setCamera(Camera cameraInfo) {
		this.camera = cameraInfo;
	}

	public Camera getCamera() {
		return camera;
	}

	
	public RecordInfo getRecordInfo() {
		return recordInfo;
	}

	public void setRecordInfo(RecordInfo recordInfo) {
		this.recordInfo = recordInfo;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
	

}
