/*
 * Fetches the account list from the platform and logs in to EZOpenSDK with it, through one lazily
 * created shared instance. getOblatixAccountInBackgroud starts a thread that calls
 * getOblatixAccount; the request is blocking, so its handler runs on that thread. On a 200
 * response, the first account's name and password are stored and passed to login. login keeps the
 * credentials only on success and always writes the outcome to Constants.ISEZVIZLOGIN. The static
 * oblatixQrcodeDeviceInfo is written by the scan screen and read by the network-config screen.
 */
package com.pelnezo.ivms8700.oblatix;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.oblatix.bean.OblatixAccountInfo;
import com.pelnezo.ivms8700.oblatix.bean.OblatixAccountInfoResponse;
import com.pelnezo.ivms8700.oblatix.bean.OblatixQrcodeDeviceInfo;
import com.pelnezo.ivms8700.util.Logger;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.videogo.openapi.EZOpenSDK;

import java.util.List;

import org.apache.http.Header;

/**
 * 萤石(EZVIZ)业务：从平台取萤石账号，登录萤石SDK
 */
public class OblatixBussiness {

	private static final String TAG = OblatixBussiness.class.getSimpleName();

	/** 平台上配置的萤石账号列表(XML)，%s为平台地址 */
	private static final String GET_OBLATIX_ACCOUNT_URL = "%s/msp/getOblatixAccount";

	/** 扫描二维码(或输入序列号)得到的待添加设备 */
	public static OblatixQrcodeDeviceInfo oblatixQrcodeDeviceInfo;

	private String mOblatixAccount;

	private String mOblatixPassword;

	private static class InstanceHolder {
		/**
		 * The holder class is initialized only when getIns first reads it, and the JVM runs that
		 * initialization once, giving a single instance.
		 */
		private static final OblatixBussiness INSTANCE = new OblatixBussiness();
	}

	private OblatixBussiness() {
	}

	public static OblatixBussiness getIns() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * 用萤石账号登录萤石SDK（耗时，在后台线程调用）；成功时记下账号并置Constants.ISEZVIZLOGIN
	 */
	public synchronized boolean login(String userName, String password) {
		// An empty name or password short-circuits before the SDK call, so the SDK is not
		// contacted and the result is false.
		boolean isSucc = !StringUtil.isStrEmpty(userName) && !StringUtil.isStrEmpty(password)
				&& EZOpenSDK.getInstance().login(userName, password);
		if (isSucc) {
			mOblatixAccount = userName;
			mOblatixPassword = password;
		}
		// Written on failure too, so a failed login clears a flag set by an earlier success.
		Constants.ISEZVIZLOGIN = isSucc;
		return isSucc;
	}

	public String getOblatixAccount() {
		return mOblatixAccount;
	}

	public String getOblatixPassword() {
		return mOblatixPassword;
	}

	/**
	 * 向平台查询萤石账号列表，在调用线程上同步执行，应答(OblatixAccountInfoResponse)交给handler
	 */
	public void getOblatixAccount(TextHttpResponseHandler handler) {
		String sessionID = Config.getIns().getSessionID();
		// Without a session ID nothing is sent, and the handler is never called.
		if (StringUtil.isStrEmpty(sessionID)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("sessionID", sessionID);
		String url = String.format(GET_OBLATIX_ACCOUNT_URL, Constants.URL.getCommon_url());
		Logger.i(TAG, "url--->" + url);
		// SyncHttpClient blocks until the response has been handled, so callers must not be on the
		// main thread.
		AsyncHttpExecute.getIns().execute(url, params, handler, new SyncHttpClient());
	}

	/**
	 * 在后台取平台的萤石账号，并用第一个账号登录萤石SDK
	 */
	public void getOblatixAccountInBackgroud() {
		new Thread() {
			@Override
			public void run() {
				getOblatixAccount(new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						OblatixAccountInfoResponse response = (OblatixAccountInfoResponse) AsyncHttpExecute.getIns()
								.parser(responseString, OblatixAccountInfoResponse.class);
						if (response == null || 200 != response.getStatus() || response.getParams() == null) {
							Logger.i(TAG, "getOblatixAccountInBackgroud: no account");
							return;
						}
						List<OblatixAccountInfo> accountList = response.getParams().getAccountList();
						if (accountList != null && accountList.size() > 0) {
							OblatixAccountInfo account = accountList.get(0);
							// The fields are set before login, so they hold this account even when
							// login fails.
							mOblatixAccount = account.getUserName();
							mOblatixPassword = account.getPassword();
							boolean isSucc = login(mOblatixAccount, mOblatixPassword);
							Logger.i(TAG, "getOblatixAccountInBackgroud: login " + (isSucc ? "success" : "failure"));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						Logger.i(TAG, "getOblatixAccountInBackgroud: onFailure " + statusCode);
					}
				});
			}
		}.start();
	}
}
