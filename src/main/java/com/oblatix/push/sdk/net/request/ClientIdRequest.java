/*
 * Holds the parameters of a client id request, set one at a time through setters, and flattens
 * them with getMap into a map keyed by the request's field names.
 */
package com.oblatix.push.sdk.net.request;

import java.util.HashMap;
import java.util.Map;

public class ClientIdRequest {
	private static final String APPKEY = "appKey";
	private static final String TOKEN = "token";
	private static final String CLIENTTYPE = "clientType";
	/**
	 * The device id is sent under this key, not under a key named after the device id.
	 */
	private static final String MAC = "mac";
	private static final String VERSION = "version";

	private  String mAppkey;
	private  String mToken;
	private  String mDeviceId;
	private  String mClientType;
	private  String mVersion;

	public String getAppKey() {
		return mAppkey;
	}

	public void setAppKey(String appKey) {
		this.mAppkey = appKey;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		this.mToken = token;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public void setDeviceId(String deviceId) {
		this.mDeviceId = deviceId;
	}

	public String getClientType() {
		return mClientType;
	}

	public void setClientType(String clientType) {
		this.mClientType = clientType;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String version) {
		this.mVersion = version;
	}
	/**
	 * Builds a new HashMap on each call. Unset fields are put in as null values, which HashMap
	 * accepts, so all five keys are always present.
	 */
	public Map getMap() {
		Map<String,String> map=new HashMap<String,String>();
		map.put(APPKEY, mAppkey);
		map.put(TOKEN, mToken);
		map.put(CLIENTTYPE, mClientType);
		map.put(MAC, mDeviceId);
		map.put(VERSION, mVersion);
		return map;
	}
}
