/*
 * Base response handler for text requests made through the loopj async HTTP client. On failure it
 * shows a connection-error toast only when that was asked for in the constructor. On success it
 * scans the raw body for a Status element equal to 206, treats that as an expired session, and
 * sends the user back to the login screen. Subclasses that override onSuccess need to call super
 * to keep this check.
 */
package com.pelnezo.ivms8700.asynchttp;

import android.app.Activity;
import android.content.Intent;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.login.LoginActivity;
import com.pelnezo.ivms8700.widget.Toaster;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public abstract class NetCallBack extends TextHttpResponseHandler {
	/**
	 * Starts false, so the one-argument constructor gives a handler that stays silent on failure.
	 */
	private boolean isShowFailure = false;
	private final String TAG = NetCallBack.class.getSimpleName();
	private Activity mActivity;

	public NetCallBack(Activity context) {
		mActivity = context;
	}

	public NetCallBack(Activity context, boolean showFailure) {
		mActivity = context;
		isShowFailure = showFailure;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		if (isShowFailure) {
			Toaster.showShort(mActivity, R.string.serverWrokConnectError);
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String responseString) {
		// A plain substring match, so the check fires only on this exact spelling, with no spaces
		// or attributes inside the tags.
		if (responseString.contains("<Status>206</Status>")) {
			Toaster.showShort(mActivity, R.string.session_time_out);
			// CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity and removes the
			// activities above it, so the user lands on the login screen. The stored session ID,
			// auto-login flag and password are then cleared, so the app cannot log back in
			// silently, and the current activity is finished.
			Intent intent = new Intent(mActivity, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mActivity.startActivity(intent);
			Config.getIns().setSessionID("");
			Config.getIns().setAutoLogin(false);
			Config.getIns().setPsw("");
			mActivity.finish();
		}

	}

}
