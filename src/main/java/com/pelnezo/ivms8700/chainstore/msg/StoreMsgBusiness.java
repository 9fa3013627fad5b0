package com.pelnezo.ivms8700.chainstore.msg;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.util.Logger;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

/**
 * 门店消息businesss
 * 
 * @ClassName: StoreMsgBusiness
 * 
 */
public class StoreMsgBusiness {

	/** The Constant TAG. */
	private static final String TAG = StoreMsgBusiness.class.getSimpleName();

	/** The Constant MIMETYPE. */
	private static final String MIMETYPE = "mimeType";

	/** The Constant SESSIONID. */
	private static final String SESSIONID = "sessionID";

	/** The m instance. */
	private static StoreMsgBusiness mInstance;

	/**
	 * Instantiates a new store msg business.
	 */
	private StoreMsgBusiness() {

	}

	/**
	 * Gets the single instance of StoreMsgBusiness.
	 *
	 * @return single instance of StoreMsgBusiness
	 */
	public synchronized static StoreMsgBusiness getInstance() {
		// Created lazily. Synchronized so that concurrent first calls share one instance.
		if (mInstance == null) {
			mInstance = new StoreMsgBusiness();
		}
		return mInstance;
	}

	/**
	 * 消息详情
	 *
	 * @param msgID
	 *            the msg id
	 * @param callBack
	 *            the call back
	 */
	public void getMsgDetail(String msgID, TextHttpResponseHandler callBack) {
		String sessionId = Config.getIns().getSessionID();

		// Without a session ID no request is made and the callback is never invoked, so the caller
		// receives no response at all.
		if (StringUtil.isStrEmpty(sessionId)) {
			return;
		}

		RequestParams params = new RequestParams();
		params.put(SESSIONID, sessionId);
		params.put(MIMETYPE, "json");
		params.put("msgID", msgID);

		String url = String.format(Constants.URL.getStoreMsgDetail,
				Constants.URL.getCommon_url());
		// The log line shows only the message ID and leaves the session ID out.
		Logger.i(TAG, "url--->" + url + "?msgID=" + msgID);
		// A SyncHttpClient runs the request on the calling thread and invokes the callback before
		// returning. Callers must therefore be off the main thread.
		AsyncHttpExecute
				.getIns()
				.execute(url, params, callBack, new SyncHttpClient());
	}

	/**
	 * 申请巡店
	 *
	 * @param msgId
	 *            the msg id
	 * @param callBack
	 *            the call back
	 */
	public void applyTourStore(String msgId, TextHttpResponseHandler callBack) {
		String sessionId = Config.getIns().getSessionID();

		if (StringUtil.isStrEmpty(sessionId)) {
			return;
		}

		RequestParams params = new RequestParams();
		params.put(SESSIONID, sessionId);
		params.put(MIMETYPE, "json");
		// This endpoint takes the ID under messageID, not msgID.
		params.put("messageID", msgId);

		String url = String.format(Constants.URL.applyTourStore,
				Constants.URL.getCommon_url());
		Logger.i(TAG, "url--->" + url + "?messageID=" + msgId);
		AsyncHttpExecute
				.getIns()
				.execute(url, params, callBack, new SyncHttpClient());
	}
}
