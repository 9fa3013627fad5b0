/*
 * Two callbacks, each given a WindowStruct: refresh and open single channel.
 */
package com.pelnezo.ivms8700.widget;

public interface OnWindowClickListener {
	public void onRefresh(WindowStruct struct);

	public void openSingleChannel(WindowStruct struct);
}
