/*
 * Declares a callback that receives a decoded result as a string.
 */
package com.google.zxing.listener;

public interface OnDecodeSuccessListener {
	
	public void onDecodeSuccess(String result);

}
