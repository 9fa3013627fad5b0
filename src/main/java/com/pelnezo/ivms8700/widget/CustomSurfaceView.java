/*
 * Once a zoom listener is set, pinch and one-finger drag on this SurfaceView drive a digital zoom
 * state: a scale from 1 to 4 and the top-left of the visible area, in view coordinates. The scale
 * detector updates the state during a pinch, onTouchEvent handles drags, and both end in
 * notifyZoomChange, which clamps the offset and reports the full rectangle and the visible one.
 * Without a listener, touches get the normal SurfaceView handling.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;

/**
 * 播放窗口的SurfaceView，打开电子放大(设置了OnZoomListener)后支持双指缩放和单指拖动，
 * 每次变化时通知原始区域和当前显示的区域(都以本View的坐标表示)；放大时的单击等手势交给设置的GestureDetector
 */
public class CustomSurfaceView extends SurfaceView {

	/** 最大放大倍数 */
	private static final float MAX_SCALE = 4.0f;

	public interface OnZoomListener {
		void onZoomChange(CustomRect oRect, CustomRect curRect);
	}

	private OnZoomListener mZoomListener = null;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector = null;

	/** 当前放大倍数与显示区域左上角 */
	private float mScale = 1.0f;
	private float mLeft = 0;
	private float mTop = 0;

	private float mLastX;
	private float mLastY;
	private boolean mIsScaling = false;

	public CustomSurfaceView(Context context) {
		super(context);
		init(context);
	}

	public CustomSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				mIsScaling = true;
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The new scale is clamped to 1..4: at scale 3 a factor of 2 gives 4, not 6.
				float newScale = Math.max(1.0f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
				// 以手指中心为缩放中心
				float focusX = mLeft + detector.getFocusX() / mScale;
				float focusY = mTop + detector.getFocusY() / mScale;
				mLeft = focusX - detector.getFocusX() / newScale;
				mTop = focusY - detector.getFocusY() / newScale;
				mScale = newScale;
				notifyZoomChange();
				return true;
			}
		});
	}

	public void setOnZoomListener(OnZoomListener listener) {
		mZoomListener = listener;
		// Setting a listener, or null, also resets to the unzoomed whole picture.
		mScale = 1.0f;
		mLeft = 0;
		mTop = 0;
	}

	/**
	 * 放大状态下(此时本View处理触摸)的手势，如单击显示/隐藏横屏工具栏
	 */
	public void setGestureDetector(GestureDetector gestureDetector) {
		mGestureDetector = gestureDetector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mZoomListener == null) {
			return super.onTouchEvent(event);
		}

		// The scale detector runs first so mIsScaling is already set when a move is handled below;
		// once a pinch starts, no drag happens until the next ACTION_DOWN clears it.
		mScaleDetector.onTouchEvent(event);
		if (mGestureDetector != null) {
			mGestureDetector.onTouchEvent(event);
		}

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mIsScaling = false;
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsScaling && event.getPointerCount() == 1 && mScale > 1.0f) {
				// Dragging the finger right moves the visible area left in content terms, by the
				// distance over the scale: 100 px at scale 2 moves it by 50.
				mLeft -= (event.getX() - mLastX) / mScale;
				mTop -= (event.getY() - mLastY) / mScale;
				notifyZoomChange();
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 剩下的手指继续拖动时从它的位置开始
			int index = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(index);
			mLastY = event.getY(index);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 限制显示区域在画面之内并通知监听者
	 */
	private void notifyZoomChange() {
		float width = getWidth();
		float height = getHeight();
		float curWidth = width / mScale;
		float curHeight = height / mScale;
		// The visible area must stay inside the view: with width 1000 at scale 2 the visible width
		// is 500, so left is clamped to 0..500.
		mLeft = Math.max(0, Math.min(width - curWidth, mLeft));
		mTop = Math.max(0, Math.min(height - curHeight, mTop));

		if (mZoomListener != null) {
			CustomRect oRect = new CustomRect(0, 0, width, height);
			CustomRect curRect = new CustomRect(mLeft, mTop, mLeft + curWidth, mTop + curHeight);
			mZoomListener.onZoomChange(oRect, curRect);
		}
	}
}
