/*
 * Looks up a vehicle by licence plate on the server through one lazily created shared instance.
 * searchCar reads the current session ID from Config, builds form parameters that ask for a JSON
 * reply, formats the endpoint from the common base URL, and hands the request to AsyncHttpExecute
 * with a loopj SyncHttpClient.
 */
package com.pelnezo.ivms8700.park;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.util.Logger;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

public class CarBusiness {

	private static final String TAG = CarBusiness.class.getSimpleName();
	private static CarBusiness mInstance;
	private final static String SESSIONID = "sessionID";

	private CarBusiness() {

	}

	public static CarBusiness getInstance() {
		if (mInstance == null) {
			mInstance = new CarBusiness();
		}
		return mInstance;
	}

	public void searchCar(String carNo, TextHttpResponseHandler callBack) {

		String sessionId = Config.getIns().getSessionID();
		// With no session ID the method returns at once, and the callback is never invoked with
		// either success or failure.
		if (StringUtil.isStrEmpty(sessionId)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put(SESSIONID, sessionId);
		params.put("licensePlate", carNo);
		params.put("mimeType", "json");

		String url = String.format(Constants.URL.searchCar,
				Constants.URL.getCommon_url());
		Logger.i(TAG, "url--->" + url);
		AsyncHttpExecute.getIns().execute(url, params, callBack,
				new SyncHttpClient());
	}
}
