/*
 * Displays a bitmap through a matrix built as the base matrix followed by the supplementary
 * matrix. The base matrix fits the bitmap into the view and centres it. The supplementary matrix
 * collects every zoom and pan, and every zoom and pan method rebuilds the combined matrix and
 * applies it at once. A layout size change rebuilds only the base, so the user's zoom and pan
 * survive a resize. getScale reads the supplementary matrix alone, so 1 means "fitted".
 */
package com.pelnezo.ivms8700.images.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放、拖动的图片控件(图片浏览)。
 * 基础矩阵把图片适配到控件大小，附加矩阵记录用户的缩放和平移；getScale() 为附加的缩放倍数。
 */
public class ImageViewTouch extends ImageView {

	/** 当前显示的图片 */
	public static class DisplayedBitmap {
		private Bitmap mBitmap;

		public Bitmap getBitmap() {
			return mBitmap;
		}
	}

	private static final float DEFAULT_MAX_ZOOM = 3.0f;
	private static final long ZOOM_ANIMATION_MS = 300;

	/**
	 * Set only by setImageBitmapResetBase; the centring and fitting code read the bitmap's size
	 * from here.
	 */
	public final DisplayedBitmap mBitmapDisplayed = new DisplayedBitmap();

	/** 适配控件时图片本身的缩放比例(<1 表示图片比控件大) */
	public float mBaseZoom = 1.0f;
	public float mMinZoom = 1.0f;
	public float mMaxZoom = DEFAULT_MAX_ZOOM;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	/**
	 * A reused buffer for Matrix.getValues, so getScale allocates nothing.
	 */
	private final float[] mMatrixValues = new float[9];

	public ImageViewTouch(Context context) {
		super(context);
		// MATRIX scale type is required for the matrices given to setImageMatrix to take effect.
		setScaleType(ScaleType.MATRIX);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * 设置图片并重新计算基础矩阵
	 *
	 * @param resetSupp 是否清除用户的缩放和平移
	 */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		mBitmapDisplayed.mBitmap = bitmap;
		super.setImageBitmap(bitmap);
		// If the view has not been laid out yet, the base stays an identity matrix until onLayout
		// recomputes it.
		computeBaseMatrix();
		if (resetSupp) {
			mSuppMatrix.reset();
		}
		setImageMatrix(getImageViewMatrix());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The base is recomputed only when the size actually changed and there is a bitmap to fit.
		if (changed && mBitmapDisplayed.mBitmap != null) {
			computeBaseMatrix();
			setImageMatrix(getImageViewMatrix());
		}
	}

	public Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		// postConcat applies the supplementary matrix after the base, so zoom centres and pans are
		// in view pixels rather than bitmap pixels.
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		// Reads only the X scale; this works because every zoomTo call scales both axes by the
		// same factor.
		return mMatrixValues[Matrix.MSCALE_X];
	}

	/** 以控件中心缩放并居中 */
	public void zoomTo(float scale) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
		center(true, true);
	}

	/** 先把指定点移到中心，再放大 */
	public void zoomToPoint(float scale, float pointX, float pointY) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// First pans the chosen point to the view centre, then zooms about the centre, so the
		// point ends up centred and enlarged.
		panBy(cx - pointX, cy - pointY);
		zoomTo(scale, cx, cy);
		center(true, true);
	}

	/** 以指定点缩放(限制在最大倍数内)，不居中 */
	public void zoomToNoCenter(float scale, float centerX, float centerY) {
		// Clamps only from above; a scale below mMinZoom passes through unchanged.
		zoomTo(Math.min(scale, mMaxZoom), centerX, centerY);
	}

	/** 以指定点缩放到给定倍数(不限制)，不居中 */
	public void zoomToNoCenterValue(float scale, float centerX, float centerY) {
		zoomTo(scale, centerX, centerY);
	}

	/** 以指定点从一个倍数渐变缩放到另一个倍数 */
	public void zoomToNoCenterWithAni(final float fromScale, final float toScale, final float centerX,
			final float centerY) {
		final long startTime = SystemClock.uptimeMillis();
		post(new Runnable() {
			@Override
			public void run() {
				// t is the fraction of the 300 ms that has passed. At 150 ms, zooming from 1 to 3
				// gives t = 0.5 and scale 2. The runnable reposts itself each frame until t
				// reaches 1, then centres.
				float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) ZOOM_ANIMATION_MS);
				zoomTo(fromScale + (toScale - fromScale) * t, centerX, centerY);
				if (t < 1f) {
					post(this);
				} else {
					center(true, true);
				}
			}
		});
	}

	public void panBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * 图片比控件小时居中；比控件大时不留空边
	 */
	public void center(boolean horizontal, boolean vertical) {
		Bitmap bitmap = mBitmapDisplayed.mBitmap;
		if (bitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		float deltaX = 0;
		float deltaY = 0;
		if (vertical) {
			deltaY = centerDelta(rect.top, rect.bottom, getHeight());
		}
		if (horizontal) {
			deltaX = centerDelta(rect.left, rect.right, getWidth());
		}
		panBy(deltaX, deltaY);
	}

	/**
	 * Returns the shift needed along one axis. With a 1000 view and a span of 100..700, the span
	 * is smaller, so the shift is (1000-600)/2-100 = 100, giving 200..800. A larger span starting
	 * at 50 is shifted by -50 to close the gap.
	 */
	private static float centerDelta(float start, float end, int viewSize) {
		float size = end - start;
		if (size < viewSize) {
			return (viewSize - size) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	private void zoomTo(float scale, float centerX, float centerY) {
		// Converts the target into a relative factor against the current scale: going from 2 to 3
		// posts a scale of 1.5.
		float deltaScale = scale / getScale();
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * 等比缩放图片适配控件并居中
	 */
	private void computeBaseMatrix() {
		Bitmap bitmap = mBitmapDisplayed.mBitmap;
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		mBaseMatrix.reset();
		if (bitmap == null || viewWidth == 0 || viewHeight == 0) {
			return;
		}
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		// A 2000x1000 bitmap in a 1000x1000 view gives min(0.5, 1) = 0.5. It is drawn at 1000x500
		// and moved down by (1000-500)/2 = 250.
		mBaseZoom = Math.min(viewWidth / w, viewHeight / h);
		mBaseMatrix.postScale(mBaseZoom, mBaseZoom);
		mBaseMatrix.postTranslate((viewWidth - w * mBaseZoom) / 2f, (viewHeight - h * mBaseZoom) / 2f);
		// 至少能放大到原图的3倍
		mMaxZoom = Math.max(DEFAULT_MAX_ZOOM, DEFAULT_MAX_ZOOM / mBaseZoom);
	}
}
