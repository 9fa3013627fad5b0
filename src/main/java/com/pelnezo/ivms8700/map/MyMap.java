/*
 * Draws one map bitmap on a SurfaceView, scaled by mCurrentScale and placed so its centre sits at
 * mapCenter, with marker bitmaps placed at fractional map coordinates. One-finger drags move the
 * centre within the bitmap's edges. A two-finger pinch rescales relative to oldRate, and a second
 * tap within 300 ms zooms in. A lift that did not end a pinch hit-tests the marks and notifies the
 * mark's listener or the map listener. Every state change ends in draw(), which copies the centre,
 * scale and mark list and renders them on a new thread through lockCanvas. setBitmap must come
 * before any pinch or zoomOut, because both read mBitmap. setMapListener must come before a tap
 * that misses every mark.
 */
package com.pelnezo.ivms8700.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.map.bean.MarkObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MyMap extends SurfaceView implements SurfaceHolder.Callback {

	private Paint mPaint;

	private Bitmap mBitmap;

	/**
	 * Maximum zoom is this many times the fit-to-window minimum scale.
	 */
	private static final int DOUBLE = 6;

	private PointF mStartPoint;

	/**
	 * Screen position, in pixels, of the bitmap's centre.
	 */
	private PointF mapCenter;
	/**
	 * Taken from the display size rather than the view size; height excludes the status bar and
	 * the header dimension. Computed only once, in init().
	 */
	private float windowWidth;
	private float windowHeight;

	private float mCurrentScale;
	private float mCurrentScaleMax;
	private float mCurrentScaleMin;

	private Status mStatus = Status.NONE;

	/**
	 * Scale at the start of a pinch; a pinch sets the scale to oldRate * newDist / oldDist. It is
	 * reset to the current scale on every ACTION_UP and ACTION_POINTER_UP.
	 */
	private float oldRate = 0.35f;

	/**
	 * Finger spacing recorded when the pinch began.
	 */
	private float oldDist = 1f;

	private float offsetX;

	private float offsetY;
	/**
	 * True when the bitmap's height/width ratio is no greater than the window's. In that case the
	 * minimum scale is windowWidth / bitmap width, so at minimum zoom the width fills the window
	 * exactly.
	 */
	private boolean isPortrait = true;
	private List<MarkObject> markList = new ArrayList<MarkObject>();

	private MapClickListener listener;
	
	/**
	 * Event time of the previous ACTION_DOWN, used to detect double taps.
	 */
	private long lastClickTime;
	private final static long DOUBLE_CLICK_TIME_SPACE = 300;//双击时间间隔

	private enum Status {
		NONE, ZOOM, DRAG
	}

	public MyMap(Context context) {
		super(context);
		init();
	}

	public MyMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyMap(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();

	}

	private void init() {
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		windowWidth = getResources().getDisplayMetrics().widthPixels;
		windowHeight = getResources().getDisplayMetrics().heightPixels - getStatusBarHeight() - getResources().getDimension(R.dimen.head_height);

		mPaint = new Paint();

		mStartPoint = new PointF();
		mapCenter = new PointF();
	}

	public void setBitmap(Bitmap bitmap) {
		if (null == bitmap) {
			return;
		}
		this.mBitmap = bitmap;
		// Example: a 1080x1600 window and a 2000x1000 bitmap give min(1.6, 0.54) = 0.54, a maximum
		// of 3.24, a centre of (540, 800), and isPortrait = true because 0.5 <= 1.48.
		mCurrentScaleMin = Math.min(windowHeight / mBitmap.getHeight(), windowWidth / mBitmap.getWidth());
		mCurrentScale = mCurrentScaleMin;
		mCurrentScaleMax = mCurrentScaleMin * DOUBLE;

		// Puts the bitmap's left edge at x = 0 and centres it vertically in the window.
		mapCenter.set(mBitmap.getWidth() * mCurrentScale / 2, windowHeight / 2);
		
		float dRatio = (float) mBitmap.getHeight() / (float) mBitmap.getWidth();
		float dWinR = windowHeight / windowWidth;
		isPortrait = dRatio <= dWinR;

		// Old marks belong to the previous bitmap; callers add new ones afterwards.
		markList.clear();
		draw();

	}

	/**
	 * Does not redraw; call updateMarkInfo once the marks are added.
	 */
	public void addMark(MarkObject object) {
		markList.add(object);

	}

	public void clearMark() {
		markList.clear();
	}

	/**
	 * Redraws only when there is a bitmap and at least one mark.
	 */
	public void updateMarkInfo() {
		if (mBitmap == null || markList == null || markList.size() < 1) {
			return;
		}
		draw();
	}

	public void zoomIn() {
		// Multiplies the scale by 1.5 and caps it; for example 0.54, then 0.81, then 1.215, and so
		// on up to 3.24. The centre is not moved, and oldRate catches up on the next ACTION_UP.
		mCurrentScale = mCurrentScale * 1.5f;
		if (mCurrentScale > mCurrentScaleMax) {
			mCurrentScale = mCurrentScaleMax;
		}
		draw();
	}

	public void zoomOut() {
		// Divides the scale by 1.5, floors it at the minimum, then moves the centre so the
		// shrunken bitmap does not leave a gap on the checked edges.
		mCurrentScale = mCurrentScale / 1.5f;
		if (mCurrentScale < mCurrentScaleMin) {
			mCurrentScale = mCurrentScaleMin;
		}

		if (isPortrait) {
			// If the left edge is right of 0, it snaps to 0; otherwise, if the right edge is left
			// of the window's width, it snaps to that width.
			if (mapCenter.x - mBitmap.getWidth() * mCurrentScale / 2 > 0) {
				mapCenter.x = mBitmap.getWidth() * mCurrentScale / 2;
			}
			else if (mapCenter.x + mBitmap.getWidth() * mCurrentScale / 2 < windowWidth) {
				mapCenter.x = windowWidth - mBitmap.getWidth() * mCurrentScale / 2;
			}

			if (mapCenter.y - windowHeight / 2 > 0) {
				mapCenter.y = windowHeight / 2;
			}
		} else {
			if (mapCenter.y - windowHeight / 2 > 0) {
				mapCenter.y = windowHeight / 2;
			} else if (mapCenter.y + windowHeight < windowHeight) {
				mapCenter.y = windowHeight - windowHeight / 2;
			}

			if (mapCenter.x - mBitmap.getWidth() * mCurrentScale / 2 > 0) {
				mapCenter.x = mBitmap.getWidth() * mCurrentScale / 2;
			}
		}
		draw();
	}

	private void drag(MotionEvent event) {
		PointF currentPoint = new PointF();
		currentPoint.set(event.getX(), event.getY());
		// The offset is measured from the previous move event, not from the initial touch, because
		// mStartPoint is advanced after each applied step.
		offsetX = currentPoint.x - mStartPoint.x;
		offsetY = currentPoint.y - mStartPoint.y;
		
		if(mBitmap != null){
			// 左右边界处理
			if(offsetX > 0 && mapCenter.x + offsetX - mBitmap.getWidth() * mCurrentScale / 2 > 0){
				offsetX = 0;
			}
			if(offsetX < 0 && mapCenter.x + offsetX + mBitmap.getWidth() * mCurrentScale / 2 < windowWidth){
				offsetX = 0;
			}
			
			// 上下边界处理
			if(offsetY > 0 && mapCenter.y + offsetY - mBitmap.getHeight() * mCurrentScale / 2 > 0){
				offsetY = 0;
			}
			if(offsetY < 0 && mapCenter.y + offsetY + mBitmap.getHeight() * mCurrentScale / 2 < windowHeight){
				offsetY = 0;
			}
			
			mapCenter.x += offsetX;
			mapCenter.y += offsetY;
			draw();
			mStartPoint = currentPoint;
		}
	}

	private void zoomAction(MotionEvent event) {
		float newDist = spacing(event); 
		// Spacing of 10 px or less is ignored, which avoids dividing by near-zero distances.
		// Example: oldRate 0.54, oldDist 200, newDist 300 gives a scale of 0.81 before clamping.
		// The same edge snapping as zoomOut follows.
		if (newDist > 10f) {
			float scale = newDist / oldDist;
			mCurrentScale = oldRate * scale;
			if (mCurrentScale < mCurrentScaleMin) {
				mCurrentScale = mCurrentScaleMin;
			}
			else if (mCurrentScale > mCurrentScaleMax) {
				mCurrentScale = mCurrentScaleMax;
			}

			if(isPortrait){
				if (mapCenter.x - mBitmap.getWidth() * mCurrentScale / 2 > 0) {
					mapCenter.x = mBitmap.getWidth() * mCurrentScale / 2;
				} else if (mapCenter.x + mBitmap.getWidth() * mCurrentScale / 2 < windowWidth) {
					mapCenter.x = windowWidth - mBitmap.getWidth() * mCurrentScale / 2;
				}

				if (mapCenter.y - windowHeight / 2 > 0) {
					mapCenter.y = windowHeight / 2;
				}
			}else{
				if (mapCenter.y - windowHeight / 2 > 0) {
					mapCenter.y = windowHeight / 2;
				} else if (mapCenter.y + windowHeight < windowHeight) {
					mapCenter.y = windowHeight - windowHeight / 2;
				}

				if (mapCenter.x - mBitmap.getWidth() * mCurrentScale / 2 > 0) {
					mapCenter.x = mBitmap.getWidth() * mCurrentScale / 2;
				}
			}
		}
		draw();
	}

	private void clickAction(MotionEvent event) { 
		int tapX = (int) event.getX();
		int tapY = (int) event.getY();
		int index = -1;
		for (int i = 0; i < markList.size(); i++) {
			Bitmap mark = markList.get(i).getmBitmap();
			// Turns the mark's fractional map position into the screen position of its icon's
			// top-left corner. Example: centre (540, 800), a 2000x1000 bitmap at 0.54 and a 40x40
			// icon at (0.5, 0.5) give (520, 780).
			int markX = (int) (mapCenter.x - mark.getWidth() / 2 - mBitmap.getWidth() * mCurrentScale / 2 + mBitmap.getWidth() * markList.get(i).getMapX() * mCurrentScale);
			int markY = (int) (mapCenter.y - mark.getHeight() / 2 - mBitmap.getHeight() * mCurrentScale / 2 + mBitmap.getHeight() * markList.get(i).getMapY() * mCurrentScale);

			// The hit box reaches one icon width and one icon height on each side of that corner.
			// The first mark in list order that is hit wins.
			if (markX - mark.getWidth() < tapX && markX + mark.getWidth() > tapX && markY + mark.getHeight() > tapY && markY - mark.getHeight() < tapY) {
				index = i;
				if (markList.get(i).getMarkListener() != null) {
					markList.get(i).getMarkListener().onMarkClick(markList.get(i), tapX, tapY);
				}
				break;
			}
		}

		// A miss notifies the map listener and resets the first pressed mark. A hit resets the
		// first pressed mark other than the one hit. Only one mark is reset in either case.
		if (-1 == index) {
			listener.onMapClick();
			for (int i = 0; i < markList.size(); i++) {
				if (markList.get(i).isPress()) {
					whichPress(i);
					break;
				}
			}
		} else {
			for (int i = 0; i < markList.size(); i++) {
				if (markList.get(i).isPress() && i != index) {
					whichPress(i);
					break;
				}
			}
		}
		draw();
	}
	
	/**
	 * 更改选定状态的资源
	 * @param i 下标
	 */
	private void whichPress(int i) {
		// Types 1, 2 and 3 get their default icon, or its alarm variant when isHasAlarm() is true.
		// Any other type keeps its bitmap but still loses the pressed state.
		switch (markList.get(i).getType()) {
			case 1 :
				if (markList.get(i).isHasAlarm()) {
					markList.get(i).setmBitmap((BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_camera_alarm_def)));
				} else {
					markList.get(i).setmBitmap((BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_camera_def)));
				}
				break;
			case 2 :
				if (markList.get(i).isHasAlarm()) {
					markList.get(i).setmBitmap((BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_alarm_alarm_def)));
				} else {
					markList.get(i).setmBitmap((BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_alarm_def)));
				}
				break;
			case 3 :
				if (markList.get(i).isHasAlarm()) {
					markList.get(i).setmBitmap((BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_build_alarm_def)));
				} else {
					markList.get(i).setmBitmap((BitmapFactory.decodeResource(getResources(), R.drawable.map_mark_build_def)));
				}
				break; 
		}
		markList.get(i).setPress(false);
	}

	/**
	 * Distance between the first two pointers of the event.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void draw() {
		// The centre, scale and a copy of the mark list are taken on the calling thread so each
		// background frame uses one consistent state. mBitmap and each mark's bitmap are still
		// read directly. lockCanvas gives null before the surface exists, and then nothing is
		// drawn.
		final float centerX = mapCenter.x;
		final float centerY = mapCenter.y;
		final float scale = mCurrentScale;
		final List<MarkObject> marks = new ArrayList<MarkObject>(markList);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Canvas canvas = getHolder().lockCanvas();
				if (canvas != null && mBitmap != null) {
					canvas.drawColor(Color.rgb(192, 192, 192));
					Matrix mMatrix = new Matrix();

					// Scales about the bitmap's centre, then translates so that centre lands on
					// mapCenter.
					mMatrix.setScale(scale, scale, mBitmap.getWidth() / 2, mBitmap.getHeight() / 2);
					mMatrix.postTranslate(centerX - mBitmap.getWidth() / 2, centerY - mBitmap.getHeight() / 2);
					canvas.drawBitmap(mBitmap, mMatrix, mPaint);
					for (int i = 0; i < marks.size(); i++) {
						Bitmap mark = marks.get(i).getmBitmap();
						// setScale replaces the whole matrix, so each mark's translation starts
						// from the identity; marks are drawn at their own size.
						mMatrix.setScale(1f, 1f);
						mMatrix.postTranslate(
								centerX - mark.getWidth() / 2 - mBitmap.getWidth() * scale / 2 + mBitmap.getWidth() * marks.get(i).getMapX() * scale,
								centerY - mark.getHeight() / 2 - mBitmap.getHeight() * scale / 2 + mBitmap.getHeight() * marks.get(i).getMapY() * scale);
						canvas.drawBitmap(mark, mMatrix, mPaint);
					}
				}
				if (canvas != null) {
					getHolder().unlockCanvasAndPost(canvas);
				}
			}
		}).start();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) { // 与运算
			case MotionEvent.ACTION_DOWN :
				// A single-finger down within 300 ms of the previous down zooms in instead of
				// starting a drag. Every down updates lastClickTime, so each extra quick tap zooms
				// again.
				if(event.getPointerCount() == 1){
					long currentClickTime = event.getEventTime();
					if(currentClickTime - lastClickTime < DOUBLE_CLICK_TIME_SPACE){
						// 如果触发双击
						zoomIn();
					}else{
						mStartPoint.set(event.getX(), event.getY()); 
						mStatus = Status.DRAG;
					} 
				}
				lastClickTime = event.getEventTime(); 
				break;
			case MotionEvent.ACTION_MOVE : 
				if (mStatus == Status.DRAG) {
					drag(event);
				} else if (mStatus == Status.ZOOM && event.getPointerCount() > 1) {
					zoomAction(event);
				}
				break;
			case MotionEvent.ACTION_UP :
				// Any gesture that did not become a pinch, a drag included, ends by hit-testing
				// the point where the finger lifted.
				if (mStatus != Status.ZOOM) {
					clickAction(event);
				}
				oldRate = mCurrentScale;
				mStatus = Status.NONE;
				break;
			case MotionEvent.ACTION_POINTER_DOWN :
				float distance = spacing(event);
				// A second finger starts a pinch only when the fingers are more than 10 px apart.
				if (distance > 10f) {
					mStatus = Status.ZOOM;
					oldDist = distance;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP :
				// The status stays ZOOM, so the remaining finger neither drags nor fires a tap on
				// its final lift; oldRate is rebased for the next pinch.
				oldRate = mCurrentScale;
				mStatus = Status.ZOOM; 
		}
		// Consuming every event keeps the later MOVE and UP events of the gesture coming to this
		// view.
		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Draws the current state, since any earlier draw got a null canvas.
		draw();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * Recycled bitmaps can no longer be drawn, so call this only when the view will not render
	 * again, or set a new bitmap and new marks first.
	 */
	public void recycleImages() {
		if (mBitmap != null) {
			mBitmap.recycle();
		}
		for (int i = 0; i < markList.size(); i++) {
			if (markList.get(i).getmBitmap() != null) {
				markList.get(i).getmBitmap().recycle();
			}
		}
		System.gc();
	}
	
    private int getStatusBarHeight() {  
        // The platform's internal status_bar_height dimension is read through reflection and
        // converted to pixels. If any step throws, the default of 75 is returned.
        int statusBarHeight = 75;  
        try {  
            Class<?> c = Class.forName("com.android.internal.R$dimen");  
            Object obj = c.newInstance();  
            Field field = c.getField("status_bar_height");  
            int x = Integer.parseInt(field.get(obj).toString());  
            statusBarHeight = getResources().getDimensionPixelSize(x);  
        } catch (Exception e1) {  
            e1.printStackTrace();  
        }  
        return statusBarHeight;  
    }
	
	
	
	
	/**
	 * Called when a tap hits no mark.
	 */
	public interface MapClickListener{
		void onMapClick();
	}
	public void setMapListener(MapClickListener listener){
		this.listener = listener;
	}
}
