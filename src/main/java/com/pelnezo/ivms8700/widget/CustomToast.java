/*
 * Shows centred toasts through one static Toast shared by all four methods. makeText builds a
 * fresh toast each call and stores it. toastShow creates the shared toast only on first use and
 * afterwards reuses it, swapping text and duration before showing it.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.pelnezo.ivms8700.util.Logger;

/**
 * 自定义Toast，居中显示
 * 
 */
public class CustomToast {

	private static final String TAG = "CustomToast";

	/**
	 * This is kept across calls, so the toast keeps the Context it was first created with.
	 */
	static Toast	mToast;

	public static Toast makeText(Context context,int resId,int duration) {
		mToast = Toast.makeText(context,resId, duration);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		return mToast;
	}

	public static Toast makeText(Context context,CharSequence text,int duration) {
		mToast = Toast.makeText(context,text,duration);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		return mToast;
	}


	public static void toastShow(Context context, int resId, int duration) {
		if (mToast == null) {
			Logger.i(TAG, "CustomToast makeText");
			mToast = Toast.makeText(context, resId, duration);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			Logger.i(TAG, "CustomToast setText");
			mToast.setText(resId);
			mToast.setDuration(duration);
		}
		mToast.show();

	}

	public static void toastShow(Context context, String text, int duration) {
		if (mToast == null) {
			Logger.i(TAG, "CustomToast makeText");
			mToast = Toast.makeText(context, text, duration);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			Logger.i(TAG, "CustomToast setText");
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		mToast.show();
	}
}
