package com.pelnezo.ivms8700.widget.wheelview;

/**
 * <p>Title: OnWheelChangedListener  <br>
 * Description: 监听滚动的接口，滚动到指定数值的时候回调此接口
 * 
 */
public interface OnWheelChangedListener {
	
	/**
	 * Receives the value before the change, then the value after it.
	 */
	public void onChanged(WheelView wheelView, int oldValue, int newValue);
}
