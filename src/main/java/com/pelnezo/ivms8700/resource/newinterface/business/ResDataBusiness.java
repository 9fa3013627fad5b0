/*
 * Builds resource-tree requests and sends them: root nodes for a system code, child nodes under a
 * parent node, and a keyword search. Each method first reads the session ID from Config. If it is
 * empty, the method only logs and returns, and the handler is never called, so the caller gets no
 * callback. Otherwise it fills RequestParams, formats a URL template with the common base URL, and
 * passes both to AsyncHttpExecute together with a new SyncHttpClient. One shared instance is
 * reached through getIns.
 */
package com.pelnezo.ivms8700.resource.newinterface.business;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.util.Logger;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 资源树业务类
 * 
 */
public class ResDataBusiness {
	private static final String TAG = ResDataBusiness.class.getSimpleName();
	/**
	 * Lock that guards the lazy creation of the single instance.
	 */
	private static final Object syncObj = new Object();
	private static ResDataBusiness instance = null;

	// 每页返回数据
	private static final int NUM_PER_PAGE = 999;

	private ResDataBusiness() {
	}

	/**
	 * The check and the creation both run inside the lock, so threads that call this at the same
	 * moment still get the same object.
	 */
	public static ResDataBusiness getIns() {
		synchronized (syncObj) {
			if (null == instance) {
				instance = new ResDataBusiness();
			}
		}
		return instance;
	}

	/**
	 * This is the only method here that is synchronized, so two root-node requests on the shared
	 * instance run one after the other.
	 */
	public synchronized void getRootNodeData(int sysCode,
			TextHttpResponseHandler textHttpResponseHandler) {
		try {
			String sessionID = Config.getIns().getSessionID();
			// An empty session returns without any request and without any handler callback.
			if (StringUtil.isStrEmpty(sessionID)) {
				Logger.i(TAG, "sessionID is empty!");
			} else {
				RequestParams params = new RequestParams();
				params.put("sessionID", sessionID);
				params.put("numPerPage", NUM_PER_PAGE);
				// Only page 1 is asked for, with up to NUM_PER_PAGE entries, so each tree level is
				// fetched in a single call.
				params.put("curPage", 1);
				params.put("sysType", sysCode);
				String url = String.format(Constants.URL.getRootNodeBySyscode,
						Constants.URL.getCommon_url());
				Logger.i(TAG, "url--->" + url);
				// A fresh SyncHttpClient is created for every request; loopj's SyncHttpClient runs
				// the request on the calling thread.
				AsyncHttpExecute.getIns().execute(url, params,
						textHttpResponseHandler, new SyncHttpClient());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as getRootNodeData, plus pId and parentNodeType, which choose whose children are
	 * listed.
	 */
	public void getSubNodeData(int pId, int pNodeType, int sysCode,
			TextHttpResponseHandler textHttpResponseHandler) {
		try {
			String sessionID = Config.getIns().getSessionID();
			if (StringUtil.isStrEmpty(sessionID)) {
				Logger.i(TAG, "sessionID is empty!");
			} else {
				RequestParams params = new RequestParams();
				params.put("sessionID", sessionID);
				params.put("numPerPage", NUM_PER_PAGE);
				params.put("curPage", 1);
				params.put("sysType", sysCode);
				params.put("pId", pId);
				params.put("parentNodeType", pNodeType);
				String url = String.format(Constants.URL.getResourceFromRegion,
						Constants.URL.getCommon_url());
				Logger.i(TAG, "url--->" + url);
				AsyncHttpExecute.getIns().execute(url, params,
						textHttpResponseHandler, new SyncHttpClient());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 资源搜索
	 * 
	 * @param strKey
	 *            关键字
	 * @param sysType
	 *            类型
	 * @param curPage
	 *            页数
	 * @param textHttpResponseHandler
	 *            异步响应
	 */
	public void searchResource(String strKey, int sysType, int curPage,
			TextHttpResponseHandler textHttpResponseHandler) {
		try {
			String sessionID = Config.getIns().getSessionID();
			if (StringUtil.isStrEmpty(sessionID)) {
				Logger.i(TAG, "sessionID is empty!");
			} else {
				RequestParams params = new RequestParams();
				params.put("sessionID", sessionID);
				params.put("mimeType", "json");
				String encodeKeyStr = "";
				try {
					// The keyword is form-encoded as UTF-8 before it is added, so "a b" becomes
					// "a+b". A null strKey throws here and is caught by the outer catch, so no
					// request is sent.
					encodeKeyStr = URLEncoder.encode(strKey, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					// If UTF-8 is not supported, the raw keyword is sent instead.
					encodeKeyStr = strKey;
				}
				params.put("keyWord", encodeKeyStr);
				params.put("sysType", sysType);
				// Search results are paged by Constants.PAGENUM, and the caller sets curPage to
				// move through the pages.
				params.put("numPerPage", Constants.PAGENUM);
				params.put("curPage", curPage);
				String url = String.format(Constants.URL.searchResource,
						Constants.URL.getCommon_url());
				Logger.i(TAG, "url--->" + url);
				AsyncHttpExecute.getIns().execute(url, params,
						textHttpResponseHandler, new SyncHttpClient());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
