package com.pelnezo.ivms8700.home;

/**
 * Interface - Completion Callback
 * 
 * 
 */

public interface OnFinishListener {

	/**
	 * callback
	 */
	void onFinish();
}
