/*
 * Presents the integers from min to max inclusive as strings, with index 0 as min. For example,
 * 1..12 gives 12 items and a maximum length of 2. An index out of range returns null, and a minus
 * sign counts toward the length.
 */
package com.pelnezo.ivms8700.widget.wheelview;

/**
 * 数字转轮的Adapter: the numbers from min to max
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int mMinValue;
	private final int mMaxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		mMinValue = minValue;
		mMaxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return mMaxValue - mMinValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return Integer.toString(mMinValue + index);
	}

	@Override
	public int getMaximumLength() {
		return Math.max(Integer.toString(mMaxValue).length(), Integer.toString(mMinValue).length());
	}
}
