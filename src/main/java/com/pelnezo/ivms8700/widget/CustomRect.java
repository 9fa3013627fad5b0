package com.pelnezo.ivms8700.widget;

/**
 * 电子放大的区域: the whole picture (original) or the part of it that is shown
 */
public class CustomRect {
	private final float mLeft;
	private final float mTop;
	private final float mRight;
	private final float mBottom;

	public CustomRect(float left, float top, float right, float bottom) {
		mLeft = left;
		mTop = top;
		mRight = right;
		mBottom = bottom;
	}

	public float getLeft() {
		return mLeft;
	}

	public float getTop() {
		return mTop;
	}

	public float getRight() {
		return mRight;
	}

	public float getBottom() {
		return mBottom;
	}
}
