/*
 * Decides, on each screen off and on, whether the pattern lock must be shown. Screen off raises
 * PatternLockUtils.isNeedShowPatternLock; screen on either clears that flag or shows the lock
 * screen at once.
 */
package com.pelnezo.ivms8700.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.gesture.PatternLockActivity;
import com.pelnezo.ivms8700.login.LoginActivity;
import com.pelnezo.ivms8700.util.PatternLockUtils;

public class ScreenLockReceiver extends BroadcastReceiver {
	private static final String TAG = "ScreenLockReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.i(TAG, "onReceive: action: " + action);
		if(action.equals(Intent.ACTION_SCREEN_OFF)) {
			PatternLockUtils.isNeedShowPatternLock = true;
		} else if(action.equals(Intent.ACTION_SCREEN_ON)) {
			//解锁屏幕
			//开启前台应用(应用处于前台，并且没有经过解锁)
			if(!MyApplication.getInstance().isAppOnForeground() ||
					MyApplication.getInstance().isActivityExist(PatternLockActivity.class.getName()) ||
							MyApplication.getInstance().isActivityOnForeground(LoginActivity.class)) {
				// Reached when the app is not in front, a PatternLockActivity already exists, or
				// LoginActivity is in front; clearing the flag leaves no lock pending.
				PatternLockUtils.isNeedShowPatternLock = false;
			} else {
				// The app is in front with neither screen up, so the lock appears now.
				PatternLockUtils.showPatternLockScreen();
			}
		}
	}
}
