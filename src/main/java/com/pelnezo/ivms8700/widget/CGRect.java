/*
 * Mutable holder for the four integer edges of a rectangle, set by the constructor or the setters;
 * the no-argument constructor leaves every edge at 0.
 */
package com.pelnezo.ivms8700.widget;

/**
 * 窗口所在的矩形区域 (in pixels of the window group)
 */
public class CGRect {
	private int mLeft;
	private int mTop;
	private int mRight;
	private int mBottom;

	public CGRect() {
	}

	/**
	 * Edges are stored as given, with no check that left <= right or top <= bottom.
	 */
	public CGRect(int left, int top, int right, int bottom) {
		mLeft = left;
		mTop = top;
		mRight = right;
		mBottom = bottom;
	}

	public int getLeft() {
		return mLeft;
	}

	public void setLeft(int left) {
		mLeft = left;
	}

	public int getTop() {
		return mTop;
	}

	public void setTop(int top) {
		mTop = top;
	}

	public int getRight() {
		return mRight;
	}

	public void setRight(int right) {
		mRight = right;
	}

	public int getBottom() {
		return mBottom;
	}

	public void setBottom(int bottom) {
		mBottom = bottom;
	}
}
