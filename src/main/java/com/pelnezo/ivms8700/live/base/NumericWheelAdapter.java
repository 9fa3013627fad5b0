/*
 * Maps wheel index i to the integer min+i, formatted with String.format when a pattern is given,
 * and null outside the range.
 */
package com.pelnezo.ivms8700.live.base;

/**
 * 数字选择控件的适配器: min..max 的整数
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int mMinValue;
	private int mMaxValue;
	private String mFormat;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		mMinValue = minValue;
		mMaxValue = maxValue;
		mFormat = format;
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
		int value = mMinValue + index;
		// With pattern "%02d" and min 0, index 5 gives "05"; without a pattern it would be "5".
		return mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
	}

	@Override
	public int getMaximumLength() {
		// For -12..5 the widest value is 12, which has 2 digits, plus 1 for the minus sign, giving
		// 3. The format pattern is not counted.
		int max = Math.max(Math.abs(mMaxValue), Math.abs(mMinValue));
		int maxLen = Integer.toString(max).length();
		if (mMinValue < 0) {
			maxLen++;
		}
		return maxLen;
	}
}
