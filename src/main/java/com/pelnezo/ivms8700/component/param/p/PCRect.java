/*
 * An immutable rectangle of float edges. It does not check that left < right or top < bottom, so
 * setDisplayRegion tests the width and height itself.
 */
package com.pelnezo.ivms8700.component.param.p;

/**
 * 播放组件使用的矩形区域(电子放大的原始区域与显示区域)
 */
public class PCRect {
	private float mLeft;
	private float mTop;
	private float mRight;
	private float mBottom;

	public PCRect(float left, float top, float right, float bottom) {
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
