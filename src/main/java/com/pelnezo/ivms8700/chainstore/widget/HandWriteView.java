/*
 * An ImageView that lets the user draw freehand lines over its image. Touch events store the
 * latest finger position and invalidate the view. Each onDraw then calls handWriting, which draws
 * one segment from the previous point to the new one onto an editable RGB_565 copy of the image,
 * or onto a fresh copy after clear, and paints the result over the view. A down event only moves
 * the start point, so separate strokes are not joined. getLastBitmap returns the marked image.
 * Nothing is drawn until a bitmap is supplied through XML, setImageBitmap or setOriginalBitmap.
 */
package com.pelnezo.ivms8700.chainstore.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.pelnezo.ivms8700.R;

@SuppressLint("NewApi")
public class HandWriteView extends ImageView {

	/**
	 * Previous stroke point; each call to handWriting moves it to the latest touch point.
	 */
	private float startX;
	private float startY;
	private int color = Color.GREEN;
	private boolean drawEnabled = true;
	/**
	 * Once clear sets this, strokes go to clearBitmap instead of newBitmap, and no code here sets
	 * it back to false.
	 */
	private boolean isClear = false;
	/**
	 * False after a down event, so the next onDraw only moves the start point and does not draw a
	 * line from the end of the last stroke.
	 */
	private boolean isMove=true;
	private float clickX;
	private float clickY;
	private Paint paint;

	/**
	 * The unmarked image that clear and setImageBitmap copy from.
	 */
	private Bitmap originalBitmap;

	/**
	 * Editable working copy that strokes are drawn onto while clear has not been called.
	 */
	private Bitmap newBitmap;
	private Bitmap clearBitmap;
	/**
	 * The image last painted over the view, which getLastBitmap returns.
	 */
	private Bitmap lastBitmap;

	/**
	 * Stroke width in pixels, changed by setStyle.
	 */
	private float srrokeWidth = 2;

	public HandWriteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Indexes 0 and 2 of the HandWrite styleable give the stroke color and whether drawing
		// starts enabled.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HandWrite);
		color = array.getColor(0, Color.GREEN);
		drawEnabled = array.getBoolean(2, true);

		// The cast throws ClassCastException if the image set in XML is not a BitmapDrawable.
		BitmapDrawable imageDrawable = (BitmapDrawable) getDrawable();
		if (imageDrawable != null) {
			originalBitmap = imageDrawable.getBitmap();
			 // copy(RGB_565, true) makes a mutable copy that a Canvas can draw into; RGB_565 has
			 // no alpha channel.
			 newBitmap = Bitmap.createBitmap(originalBitmap).copy(
			 Bitmap.Config.RGB_565, true);
		}
		array.recycle();
	}

	/**
	 * Replaces clearBitmap and lastBitmap with fresh copies of the unmarked image, so the next
	 * onDraw shows no strokes and later strokes start on that copy.
	 */
	public void clear() {
		isClear = true;
		if (originalBitmap != null) {
			clearBitmap = Bitmap.createBitmap(originalBitmap).copy(Bitmap.Config.RGB_565, true);
			lastBitmap = Bitmap.createBitmap(originalBitmap).copy(Bitmap.Config.RGB_565, true);
			invalidate();
		}
	}
	
	public Bitmap getLastBitmap(){
		return lastBitmap;
	}

	/**
	 * Draws at most one segment per call. For example, a down event at (10,10) only sets the start
	 * to (10,10), and a move to (15,12) then draws a line from (10,10) to (15,12).
	 */
	public Bitmap handWriting(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		} else {
			Canvas canvas = null;
			if (isClear) {
				canvas = new Canvas(clearBitmap);
			} else {
				canvas = new Canvas(bitmap);
			}

			// A new Paint on each call picks up the current color and stroke width.
			paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			paint.setColor(color);
			paint.setStrokeWidth(srrokeWidth);
			if(isMove){
				canvas.drawLine(startX, startY, clickX, clickY, paint);
			}
			
			// The start is updated even when no line was drawn, which is how a down event begins a
			// new stroke.
			startX = clickX;
			startY = clickY;

			if (isClear) {
				return clearBitmap;
			} else {
				return bitmap;
			}
		}
	}

	public boolean isDrawEnabled() {
		return drawEnabled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The bitmap is drawn at (0,0) without scaling, so touch coordinates match bitmap pixels
		// only when the image is shown unscaled at the top-left of the view.
		if (newBitmap != null) {
			if (drawEnabled) {
				lastBitmap = handWriting(newBitmap);
			} 
			if (lastBitmap != null) {
				canvas.drawBitmap(lastBitmap, 0, 0, null);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		// With drawing disabled, touches get the normal ImageView handling.
		if (!drawEnabled)
			return super.onTouchEvent(event);
		clickX = event.getX();
		clickY = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isMove=false;
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			isMove=true;
			invalidate();
		} else {
			// Up, cancel and other actions draw nothing and fall through to ImageView handling.
			result = super.onTouchEvent(event);
		}
		return result;
	}

	public void setDrawEnabled(boolean drawEnabled) {
		this.drawEnabled = drawEnabled;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		BitmapDrawable imageDrawable = (BitmapDrawable) getDrawable();
		if (imageDrawable != null) {
			originalBitmap = imageDrawable.getBitmap();
			// Discards all strokes by resetting both the working copy and the shown image; isClear
			// keeps its current value.
			newBitmap = Bitmap.createBitmap(originalBitmap).copy(
					Bitmap.Config.RGB_565, true);
			 lastBitmap = Bitmap.createBitmap(originalBitmap).copy(
			 Bitmap.Config.RGB_565, true);
		}
	}

	/**
	 * Unlike setImageBitmap, this changes neither the displayed drawable nor lastBitmap.
	 */
	public void setOriginalBitmap(Bitmap bitmap) {
		originalBitmap = Bitmap.createBitmap(bitmap).copy(Bitmap.Config.RGB_565,
				true);
		newBitmap = Bitmap.createBitmap(bitmap).copy(Bitmap.Config.RGB_565,
				true);
	}

	public void setStyle(float newWidth) {
		srrokeWidth = newWidth;
	}
}
