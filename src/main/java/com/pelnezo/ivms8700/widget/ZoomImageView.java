/*
 * Shows a picture through one Matrix. mScale tracks the zoom relative to the fitted picture and
 * stays between 1 and MAX_SCALE. Pinch and double tap go through zoom, which scales around a focus
 * point and then calls keepInView to centre the picture or close gaps at its edges. Drags pan the
 * picture only while it is zoomed. initDefaultImgState fits and centres the picture again on every
 * size change. Every touch event feeds both gesture detectors, and while zoomed the parent is told
 * not to intercept.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片: fits the picture to the view, zooms it by pinching or a double tap,
 * and moves it with the finger while zoomed
 */
public class ZoomImageView extends ImageView {

	/**
	 * Limit relative to the fitted size, not to the picture's pixels.
	 */
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	public interface SingleTapGestureListener {
		void onSingleTap();
	}

	/**
	 * Every change to this matrix is applied through setImageMatrix; the view's scale type is
	 * MATRIX, so it is the only transform.
	 */
	private final Matrix mMatrix = new Matrix();
	private final RectF mRect = new RectF();
	/** Zoom relative to the fitted picture */
	private float mScale = 1f;
	private SingleTapGestureListener mSingleTapListener;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// The total scale is clamped and only the remaining factor is applied. For
				// example, at mScale 3.5 a factor of 1.5 would give 5.25, which is clamped to 4,
				// so zoom gets 4 / 3.5 ≈ 1.14.
				float newScale = Math.max(1f, Math.min(mScale * factor, MAX_SCALE));
				zoom(newScale / mScale, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mSingleTapListener != null) {
					mSingleTapListener.onSingleTap();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap toggles: from any zoom it returns to the fitted picture, and at fit
				// it zooms ×2 around the tap.
				if (mScale > 1f) {
					initDefaultImgState();
				} else {
					zoom(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Panning is ignored at fit and during a pinch. The distances are previous minus
				// current position, hence the negation.
				if (mScale > 1f && !mScaleDetector.isInProgress()) {
					mMatrix.postTranslate(-distanceX, -distanceY);
					keepInView();
				}
				return true;
			}
		});
	}

	public void setSingleTapListener(SingleTapGestureListener listener) {
		mSingleTapListener = listener;
	}

	/** Back to the whole picture, fitted and centred in the view */
	public void initDefaultImgState() {
		mScale = 1f;
		mMatrix.reset();
		Drawable drawable = getDrawable();
		// Drawables without an intrinsic size report -1, and these are left with the identity
		// matrix.
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			float dw = drawable.getIntrinsicWidth();
			float dh = drawable.getIntrinsicHeight();
			// For example, a 2000×1000 picture in a 1000×1000 view gets fit 0.5: it shows at
			// 1000×500 and is moved down 250 px.
			float fit = Math.min(getWidth() / dw, getHeight() / dh);
			mMatrix.setScale(fit, fit);
			mMatrix.postTranslate((getWidth() - dw * fit) / 2, (getHeight() - dh * fit) / 2);
		}
		setImageMatrix(mMatrix);
	}

	private void zoom(float factor, float focusX, float focusY) {
		mScale *= factor;
		mMatrix.postScale(factor, factor, focusX, focusY);
		keepInView();
	}

	/** Centres the picture where it is smaller than the view, else leaves no gap at its edges */
	private void keepInView() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			mMatrix.mapRect(mRect);
			mMatrix.postTranslate(shift(mRect.left, mRect.right, getWidth()),
					shift(mRect.top, mRect.bottom, getHeight()));
		}
		setImageMatrix(mMatrix);
	}

	/**
	 * This returns the offset for one axis. If the content fits, it is centred: start 100, end 600
	 * and size 1000 give (1000 - 600 - 100) / 2 = 150, putting it at 250..750. Otherwise a gap at
	 * the start or end is closed.
	 */
	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			return (size - end - start) / 2;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Any size change discards the current zoom and pan.
		initDefaultImgState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector is fed first, so isInProgress already reflects this event when
		// onScroll checks it.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// while zoomed the picture, not the pager around it, takes the finger
		getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
		return true;
	}
}
