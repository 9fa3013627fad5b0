/*
 * Adds a device to the cloud account through EzvizAPI's transfer call. addDevice fills a request
 * with the current access token, the serial and the validate code. It converts the request to JSON
 * through ReflectionUtils, sends it and hands the reply text to paserCode. paserCode reads the
 * nested result object into a Result.
 */
package com.pelnezo.ivms8700.oblatix.transferapi;

import com.pelnezo.ivms8700.util.Logger;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.ReflectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferAPI
{
	public static final String TAG = TransferAPI.class.getSimpleName();
	
	public static final String RESULT = "result";
	public static final String CODE = "code";
	public static final String MSG = "msg";

	/**
	 * paserCode compares the reply code against this value to set the success flag.
	 */
	public static final int SUSCCEED = 200;


	/**
	 * Defaults until set: code 0, not succeeded, msg "".
	 */
	public static class Result
	{
		private int code;
		private boolean mIsSucceed = false;
		private String msg = "";

		/**
		 * @return the code
		 */
		public int getCode()
		{
			return code;
		}


		/**
		 * @param code the code to set
		 */
		public void setCode(int code)
		{
			this.code = code;
		}


		/**
		 * @return the mIsSucceed
		 */
		public boolean isSucceed()
		{
			return mIsSucceed;
		}


		/**
		 * @param isSucceed the mIsSucceed to set
		 */
		public void setSucceed(boolean isSucceed)
		{
			this.mIsSucceed = isSucceed;
		}


		/**
		 * @return the msg
		 */
		public String getMsg()
		{
			return msg;
		}

		/**
		 * @param msg the msg to set
		 */
		public void setMsg(String msg)
		{
			this.msg = msg;
		}	
		
	}


	/**
	 * The reply must contain a "result" object, or getJSONObject throws JSONException. A missing
	 * code defaults to 10000, which counts as failure. A missing msg then becomes "Resp
	 * Error:10000".
	 */
	private static Result paserCode(String obj) throws BaseException, JSONException
	{
		Result result = new Result();
		JSONObject resultObj = new JSONObject(obj);
		JSONObject objResult = resultObj.getJSONObject(RESULT);
		int resultCode = objResult.optInt(CODE, 10000);
		String msg = objResult.optString(MSG, "Resp Error:" + resultCode);
		result.setCode(resultCode);
		result.setSucceed(resultCode == SUSCCEED);
		result.setMsg(msg);
		return result;
	}

	/**
	 * 添加设备
	 */
	public static Result addDevice(String deviceSerial, String validateCode) throws BaseException,
			JSONException
	{
		AddDeviceReq addDeviceReq = new AddDeviceReq();
		// The token is read when the call is made, not cached here.
		addDeviceReq.params.accessToken = EzvizAPI.getInstance().getAccessToken();
		addDeviceReq.params.deviceSerial = deviceSerial;
		addDeviceReq.params.validateCode = validateCode;

		JSONObject reqObj = ReflectionUtils.convObjectToJSON(addDeviceReq);
		Logger.i(TAG, "reqObj=" + reqObj);
		String result = EzvizAPI.getInstance().transferAPI(reqObj.toString());
		Logger.i(TAG, result);
		// A null reply returns null instead of a Result, so callers must check. Parse errors and
		// BaseException pass up to the caller.
		if (result == null)
		{
			return null;
		}
		return paserCode(result);
	}

}
