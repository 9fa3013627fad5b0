/*
 * Carries the app key, client id and log text for a log upload and converts them into a parameter
 * map with getMap.
 */
package com.oblatix.push.sdk.net.request;

import java.util.HashMap;
import java.util.Map;

public class UpLoadLogRequest {
	private static final String APPKEY = "appKey";
	private static final String CLIENT_ID = "clientId";
	private static final String CALL = "call";

	private String mAppkey;
	private String mClientId;
	private String log;

	public void setLog(String log) {
		this.log = log;
	}

	public String getLog() {
		return log;
	}

	public String getAppKey() {
		return mAppkey;
	}

	public void setAppKey(String appKey) {
		this.mAppkey = appKey;
	}

	public String getClientId() {
		return mClientId;
	}

	public void setClientId(String clientId) {
		this.mClientId = clientId;
	}

	public Map getMap() {
		Map<String,String> map=new HashMap<String,String>();
		map.put(APPKEY, getAppKey());
		map.put(CLIENT_ID, getClientId());
		// The log text travels under the call key; fields that were never set go in as null
		// values.
		map.put(CALL, getLog());
		return map;
	}
}
