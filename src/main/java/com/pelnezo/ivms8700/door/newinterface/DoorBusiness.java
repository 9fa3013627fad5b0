/*
 * Builds and sends door and camera requests to the server and hands each reply to the handler the
 * caller passes in. Every method first reads the session ID from Config and returns without
 * sending anything, and without calling the handler, when it is empty. Otherwise it fills a
 * RequestParams, formats the endpoint URL with the common base URL and passes both to
 * AsyncHttpExecute. All four methods are synchronized on the instance, so calls on one
 * DoorBusiness object do not overlap while they build and dispatch their requests.
 */
package com.pelnezo.ivms8700.door.newinterface;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.door.bean.DoorDetail;
import com.pelnezo.ivms8700.util.Logger;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

/**
 * 门禁控制的网络请求处理类
 * 
 */
//门禁功能 
public class DoorBusiness {

	/**
	 * Log tag, the runtime class's simple name.
	 */
	private final String TAG = getClass().getSimpleName();

	/** 门类型：Door_Often_Open */
	public static final int Door_Often_Open = 0;
	/** 门类型：Door_Close */
	public static final int Door_Close = 1;
	/** 门类型：Door_Open */
	public static final int Door_Open = 2;
	/** 门类型：Door_Often_Close */
	public static final int Door_Often_Close = 3;

	/**
	 * Requests one door's details by doorID; the reply, if any, reaches getDoorDetailHandler.
	 */
	public synchronized void getDoorDetail(String doorID, TextHttpResponseHandler getDoorDetailHandler) {
		String sessionID = Config.getIns().getSessionID();
		if (StringUtil.isStrEmpty(sessionID)) {
			return;
		}
		RequestParams map = new RequestParams();
		map.put("sessionID", sessionID);
		map.put("doorID", doorID);

		String url = String.format(
				Constants.URL.getDoorInfo, Constants.URL.getCommon_url());
		Logger.i(TAG, "onSuccess url--->" + url);

		AsyncHttpExecute.getIns().execute(url, map, getDoorDetailHandler, new SyncHttpClient());
	}

	/**
	 * Sends a control command for a door using its ID and group ID; a null doorDetail sends
	 * nothing. The door type constants above are plain ints, and controlType is sent as
	 * controlFlag without being checked against them.
	 */
	public synchronized void controlDoor(DoorDetail doorDetail, int controlType, TextHttpResponseHandler controlDoorHandler) {
		String sessionID = Config.getIns().getSessionID();
		if (StringUtil.isStrEmpty(sessionID) || doorDetail == null) {
			return;
		}
		RequestParams map = new RequestParams();
		map.put("sessionID", sessionID);
		map.put("doorID", doorDetail.getID());
		map.put("groupId", doorDetail.getGroupID());
		map.put("controlFlag", controlType);

		String url = String.format(
				Constants.URL.controlDoor, Constants.URL.getCommon_url());
		Logger.i(TAG, "onSuccess url--->" + url);
		AsyncHttpExecute.getIns().execute(url, map, controlDoorHandler, new SyncHttpClient());
	}

	/**
	 * Requests camera details by cameraID.
	 */
	public synchronized void getCameraInfo(String cameraID, TextHttpResponseHandler getCameraInfoHandler) {

		String sessionID = Config.getIns().getSessionID();
		if (StringUtil.isStrEmpty(sessionID)) {
			return;
		}
		RequestParams map = new RequestParams();
		map.put("sessionID", sessionID);
		map.put("cameraID", cameraID);
		String url = String.format(
				Constants.URL.getCameraInfo, Constants.URL.getCommon_url());
		Logger.i(TAG, "onSuccess url--->" + url);

		// Unlike the other three methods, this passes no client object, so the three-argument
		// execute overload decides how the request is sent.
		AsyncHttpExecute.getIns().execute(url, map, getCameraInfoHandler);

	}

	/**
	 * Hits the same getCameraInfo endpoint as above but identifies the camera by sysCode instead
	 * of cameraID.
	 */
	public synchronized void getCameraInfoBySys(String SysCode, TextHttpResponseHandler getCameraInfoHandler) {

		String sessionID = Config.getIns().getSessionID();
		if (StringUtil.isStrEmpty(sessionID)) {
			return;
		}
		RequestParams map = new RequestParams();
		map.put("sessionID", sessionID);
		map.put("sysCode", SysCode);
		String url = String.format(
				Constants.URL.getCameraInfo, Constants.URL.getCommon_url());
		Logger.i(TAG, "onSuccess url--->" + url);
		AsyncHttpExecute.getIns().execute(url, map, getCameraInfoHandler, new SyncHttpClient());

	}

}
