package com.pelnezo.ivms8700.widget.wheelview;

/**
 * <p>Title: WheelAdapter  <br>
 * Description:转轮的Adatper
 * 
 */
public interface WheelAdapter {
	
	/**
	 * 获取转轮上的格子（item）的个数
	 */
	public int getItemsCount();
	
	/**
	 * 获取指定位置上的格子（item）的内容
	 * @param index 格子的索引
	 * @return 返回内容
	 */
	public String getItem(int index);
	
	/**
	 * 获取字符串的最大长度
	 */
	public int getMaximumLength();
}
