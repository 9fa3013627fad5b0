package com.pelnezo.ivms8700.live.base;

/**
 * 选择控件的适配器接口
 */
public interface WheelAdapter {
	/**
	 * 得到适配器的项目总数
	 * 
	 * @return 项目总数
	 */
	int getItemsCount();

	/**
	 * 得到字符串指定索引的项目
	 * 
	 * @param index
	 *            the item index
	 * @return 字符串项目的文本
	 */
	String getItem(int index);

	/**
	 * 得到 项目的最大长度
	 * 
	 * @return 最大长度
	 */
	int getMaximumLength();
}
