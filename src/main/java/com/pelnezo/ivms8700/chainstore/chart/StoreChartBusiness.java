/*
 * Builds and sends the session-bound HTTP requests behind the store traffic charts: flow chart
 * data, the root node, sub-area lists, the full province/city list and store lists. Callers reach
 * one shared instance through getInstance. Each method reads the session id from Config and
 * returns without sending anything or calling back when that id is empty. Otherwise it adds
 * sessionID and mimeType=json to RequestParams, adds its own parameters, fills a Constants.URL
 * template with the common base URL and hands the request and callback to AsyncHttpExecute.
 */
package com.pelnezo.ivms8700.chainstore.chart;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.util.Logger;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

/**
 * 门店客流量统计model获取数据业务
 *
 */
public class StoreChartBusiness {
	
	private static final String TAG = StoreChartBusiness.class.getSimpleName();
	private static StoreChartBusiness mInstance;
	
	private static final String SESSIONID = "sessionID";
	private static final String MIMETYPE = "mimeType";
	
	
	/**
	 * Creates the single instance on first use; synchronized so that two threads cannot each
	 * create one.
	 */
	public static synchronized StoreChartBusiness getInstance() {
		if (mInstance == null) {
			mInstance = new StoreChartBusiness();
		}
		return mInstance;
	}
	
	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private StoreChartBusiness() {
		
	}
	
	/**
	 * 获取门店客流量信息
	 * @param resourceID
	 * @param type
	 * @param startTime
	 * @param endTime
	 * @param callBack
	 */
	public void getFlowChartData(String resourceID, int type, String startTime, String endTime, TextHttpResponseHandler callBack) {
		
		String sessionId = Config.getIns().getSessionID();
		// With no session no request is sent and the callback is never invoked, so a caller
		// waiting on it gets no response.
		if (StringUtil.isStrEmpty(sessionId)) {
			// 请重新登录
			return;
		}
		
		RequestParams params = new RequestParams();
		params.put(SESSIONID, sessionId);
		params.put(MIMETYPE, "json");
		params.put("resourceID", resourceID);
		params.put("type", type);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		
		// The template receives the common base URL as its only format argument.
		String url = String.format(Constants.URL.getFlowChart, Constants.URL.getCommon_url());
		Logger.i(TAG, "url--->" + url);
		// A fresh SyncHttpClient is passed on each call, unlike getAllCitySubResourceInfo, which
		// uses the executor's three-argument form.
		AsyncHttpExecute.getIns().execute(url, params, callBack, new SyncHttpClient());
	}
	
	/**
	 * 获取系统设备根节点
	 * @param callBack
	 */
	public void requestRootCtrlCenterInfo(int numPerPage, int curPage, TextHttpResponseHandler callBack){
		String sessionID = Config.getIns().getSessionID();
		if (StringUtil.isStrEmpty(sessionID)) {
			// 请重新登录
			return;
		}
		
		RequestParams params = new RequestParams();
		params.put(SESSIONID, sessionID);
		params.put(MIMETYPE, "json");
		params.put("numPerPage", numPerPage);
		params.put("curPage", curPage);
		// The system type is fixed at 1 for this request.
		params.put("sysType", 1);
		
		String url = String.format(Constants.URL.getRootNodeBySyscode, Constants.URL.getCommon_url());
		Logger.i(TAG, "url--->" + url);
		AsyncHttpExecute.getIns().execute(url, params, callBack, new SyncHttpClient());
	}
	
	/**
	 * 获得指定资源下的区域列表
	 * @param resourceID
	 * @param numPerPage
	 * @param curPage
	 * @param callBack
	 */
	public void requestSubResourceInfo(int resourceID, int numPerPage, int curPage, TextHttpResponseHandler callBack) {
		
		// Any exception thrown while building or sending the request is printed and swallowed, and
		// the callback is not invoked for it.
		try {
			String sessionID = Config.getIns().getSessionID();
			if (StringUtil.isStrEmpty(sessionID)) {
				// 请重新登录
				return;
			}
			
			RequestParams params = new RequestParams();
			params.put(SESSIONID, sessionID);
			params.put(MIMETYPE, "json");
			params.put("numPerPage", numPerPage);
			params.put("curPage", curPage);
			params.put("resourceID", resourceID);
			
			String url = String.format(Constants.URL.getAreaList, Constants.URL.getCommon_url());
			Logger.i(TAG, "url--->" + url);
			AsyncHttpExecute.getIns().execute(url, params, callBack, new SyncHttpClient());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 获得所有的省/市列表,2级
	 * @param numPerPage
	 * @param curPage
	 * @param callBack
	 */
	public void getAllCitySubResourceInfo(int numPerPage, int curPage, TextHttpResponseHandler callBack) {
		
		try {
			String sessionID = Config.getIns().getSessionID();
			if (StringUtil.isStrEmpty(sessionID)) {
				// 请重新登录
				return;
			}
			
			RequestParams params = new RequestParams();
			params.put(SESSIONID, sessionID);
			params.put(MIMETYPE, "json");
			params.put("numPerPage", numPerPage);
			params.put("curPage", curPage);
			
			String url = String.format(Constants.URL.getAllProvincesAndCities, Constants.URL.getCommon_url());
			Logger.i(TAG, "url--->" + url);
			// Sent without a client argument, unlike the other requests in this class.
			AsyncHttpExecute.getIns().execute(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 获得所有的门店列表
	 * @param id
	 * @param curPage
	 * @param numPerPage
	 * @param callBack
	 */
	public void getStoreList(int id, int curPage, int numPerPage, TextHttpResponseHandler callBack) {
		try {
			String sessionID = Config.getIns().getSessionID();
			if (StringUtil.isStrEmpty(sessionID)) {
				// 请重新登录
				return;
			}
			
			RequestParams params = new RequestParams();
			params.put(SESSIONID, sessionID);
			params.put(MIMETYPE, "json");
			params.put("numPerPage", numPerPage);
			params.put("curPage", curPage);
			
			// The id argument is sent to the server as resourceID.
			params.put("resourceID", id);
			String url = String.format(Constants.URL.getStoreList, Constants.URL.getCommon_url());
			Logger.i(TAG, "url--->" + url);
			AsyncHttpExecute.getIns().execute(url, params, callBack, new SyncHttpClient());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
