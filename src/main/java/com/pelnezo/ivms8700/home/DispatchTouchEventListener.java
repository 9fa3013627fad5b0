package com.pelnezo.ivms8700.home;

/**
 * Interface - Handle onTouch Event
 * 
 * 
 */

public interface DispatchTouchEventListener {

	/**
	 * refresh time
	 */
	void resetTimeLand();
}
