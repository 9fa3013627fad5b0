package com.pelnezo.ivms8700.widget.wheelview;

/**
 * 开始滚动和滚动结束的监听
 * <p>
 * Title: OnWheelScrollListener <br>
 * Description:
 * 
 */
public interface OnWheelScrollListener {

	/**
	 * 滚动开始的回调
	 * 
	 * @param wheel
	 */
	public void onScrollingStarted(WheelView wheel);

	/**
	 * 滚动结束的回调
	 * 
	 * @param wheel
	 */
	public void onScrollingFinished(WheelView wheel);
}
