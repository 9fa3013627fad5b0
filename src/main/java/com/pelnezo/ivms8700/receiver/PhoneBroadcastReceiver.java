/*
 * Reacts to call broadcasts: the outgoing-call action resets mIncomingFlag, and any other action
 * reads the current call state from TelephonyManager. Only the ringing state has an effect, which
 * is to send the app's own phone_state broadcast.
 */
package com.pelnezo.ivms8700.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class PhoneBroadcastReceiver extends BroadcastReceiver{
	private boolean mIncomingFlag = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent it = null;
		if(intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
			mIncomingFlag = false;
			intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
		} else {
			TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			switch(tManager.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:
					it = new Intent("com.pelnezo.ivms8700.phone_state");
					context.sendBroadcast(it);
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					if(mIncomingFlag){
					}
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					if(mIncomingFlag) {
					}
					break;
			}
		}
	}
}
