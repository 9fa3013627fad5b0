/*
 * Reads the server's JSON replies: it checks the status field and extracts the clientId and mqtts
 * strings from the data object.
 */
package com.oblatix.push.sdk.net;

import android.text.TextUtils;

import com.oblatix.push.sdk.net.response.ClientIdData;

import org.json.JSONObject;

public class JSONUtils {
    
    public static final String STATUS = "status";
    public static final String CLIENT_ID = "clientId";
    public static final String CLIENT_ID_RESPONSE_DATA = "data";
    public static final String MQTTS = "mqtts";
    
    /**
     * return true if response http is ok. otherwise false 
     * @param  rootJsonObject
     * @return true if the status field is 200
     */
    public static boolean isHttpSuccess(JSONObject rootJsonObject) {
        // optInt yields 0 for a missing status, so a null root and an absent field both count as
        // failure.
        return (rootJsonObject != null && rootJsonObject.optInt(STATUS) == 200);
    }
    
    public static ClientIdData getClientIdDate(JSONObject rootjsonobject){
    	ClientIdData cliendiddata=null;
    	String clientId=null;
    	String mqtts=null;
    	JSONObject clientdatajson=rootjsonobject == null ? null : rootjsonobject.optJSONObject(CLIENT_ID_RESPONSE_DATA);
    	if (clientdatajson != null) {
    		clientId=clientdatajson.optString(CLIENT_ID);
    		mqtts=clientdatajson.optString(MQTTS);
		}
    	// optString gives an empty string for absent keys, so null is returned unless data exists
    	// and both values are non-empty.
    	if (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(mqtts)) {
    		cliendiddata=new ClientIdData();
    		cliendiddata.setClientId(clientId);
    		cliendiddata.setMqtts(mqtts);
		}
    	return cliendiddata;
    }
}
