// Stand-in for the EZVIZ open SDK's EzvizAPI (the EZVIZ cloud). No cloud is reached: it holds the access token
// issued at sign-in (EZOpenSDK.login) and the devices added through transferAPI, and answers from them.
package com.videogo.openapi;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.resp.CameraInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class EzvizAPI {

    // result codes, as the callers read them
    private static final int CODE_OK = 200;
    private static final int CODE_SERIAL_ERROR = 2007;
    private static final int CODE_VERIFY_CODE_ERROR = 5002;
    private static final int CODE_ADDED_BY_USER = 5000;
    private static final int CODE_BAD_REQUEST = 10001;
    private static final int CODE_TOKEN_INVALID = 10002;

    private static final EzvizAPI INSTANCE = new EzvizAPI();

    private String mAccessToken;
    private final Set<String> mDevices = new HashSet<String>();

    private EzvizAPI() {
    }

    public static EzvizAPI getInstance() {
        return INSTANCE;
    }

    public synchronized String getAccessToken() {
        return mAccessToken;
    }

    synchronized void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    /**
     * A request to the cloud as JSON ({"params": {"accessToken", "deviceSerial", "validateCode"}} adds a device);
     * the reply is {"result": {"code", "msg"}}
     */
    public synchronized String transferAPI(String request) throws BaseException {
        int code;
        try {
            JSONObject params = new JSONObject(request).getJSONObject("params");
            String token = params.optString("accessToken", null);
            String serial = params.optString("deviceSerial", "");
            if (mAccessToken == null || !mAccessToken.equals(token)) {
                code = CODE_TOKEN_INVALID;
            } else if (serial.trim().length() == 0) {
                code = CODE_SERIAL_ERROR;
            } else if (params.optString("validateCode", "").trim().length() == 0) {
                code = CODE_VERIFY_CODE_ERROR;
            } else if (!mDevices.add(serial)) {
                code = CODE_ADDED_BY_USER;
            } else {
                code = CODE_OK;
            }
            JSONObject result = new JSONObject().put("code", code).put("msg", code == CODE_OK ? "ok" : "error " + code);
            return new JSONObject().put("result", result).toString();
        } catch (JSONException e) {
            throw new BaseException("bad request: " + e.getMessage(), CODE_BAD_REQUEST);
        }
    }

    /** Status 1 when the device was added to this account, else 0 */
    public synchronized CameraInfo getCameraInfo(int type, String deviceSerial) throws BaseException {
        if (deviceSerial == null || deviceSerial.trim().length() == 0) {
            throw new BaseException("no device serial", CODE_SERIAL_ERROR);
        }
        return new CameraInfo(mDevices.contains(deviceSerial) ? 1 : 0);
    }
}
