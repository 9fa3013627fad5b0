package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.RelativeLayout;

import com.framework.utils.Utils;

import java.util.HashMap;

/**
 * Touch frame that turns one-finger drags into PTZ arrow actions and two-finger pinches into zoom
 * actions. It consumes every event it receives.
 */
public class PTZPopFrame extends RelativeLayout {
	public static String TAG = PTZPopFrame.class.getSimpleName();
	/** press shorter than this time (ms) asks for a delayed stop */
	public static long SOBREBARRER_TIME = 200;
	/** ptz control delay space */
	public static final int PTZ_DELAY_SPACE = 1000;
	/** zoom action time */
	public static final int ACTION_ZOOM_TIME = 1000;
	/** action space */
	private static final float ACTION_SPACE = 30.0f;

	/** ptz arrow action listener */
	private OnArrowActionListener mArrowActionListener;
	/** ptz zoom action listener */
	private OnZoomActionListener mZoomActionListener;
	/** ptz anchor point **/
	private float[] mAuchor = new float[2];
	/** ptz press coordinate **/
	private float[] mCoordinate = new float[2];
	/** last ptz action coordinate position **/
	private int mLastPostion = -1;
	/** PTZ button down time */
	private long mDownTime = -1;
	/** current frame is multiTouch mode */
	private boolean mMultiTouchMode = false;
	/** whether ptz opened flag, for close sometime */
	private boolean mPTZOpened = false;
	/** gesture detector fed with every touch event */
	private GestureDetector mGestureDector;
	/** touch action structs of the pointers currently down, keyed by pointer id */
	private HashMap<Integer, TouchActionStruct> mTouchActionStructMap = new HashMap<Integer, TouchActionStruct>();

	public PTZPopFrame(Context context) {
		super(context);
	}

	public PTZPopFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PTZPopFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** first pointer touch action struct */
	private TouchActionStruct firstStruct;
	/** second pointer touch action struct */
	private TouchActionStruct secondStruct;

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// record per pointer action data
		final int pCount = event.getPointerCount();
		// Index and id of the pointer this event is about. For ACTION_MOVE the action index is 0.
		final int index = event.getActionIndex();
		final int pointerID = event.getPointerId(index);
		// The detector sees every event first, in both click and multi-touch mode.
		if( null != mGestureDector ){
			mGestureDector.onTouchEvent(event);
		}
		
		switch( (event.getAction() & MotionEvent.ACTION_MASK)) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			TouchActionStruct downStruct = new TouchActionStruct(pointerID);
			downStruct.setDown(event.getX(index), event.getY(index));
			mTouchActionStructMap.put(pointerID, downStruct);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			/** record **/
			TouchActionStruct struct = mTouchActionStructMap.get(pointerID);
			struct.setUp(event.getX(index), event.getY(index));

			// With two pointers tracked, the first finger lifted becomes firstStruct and the last
			// one becomes secondStruct. The pinch check below compares these two. With three or
			// more fingers down, a lift sets neither.
			if( 2 == mTouchActionStructMap.size() ){
				firstStruct = struct;
			}else if( 1 == mTouchActionStructMap.size() ){
				secondStruct = struct;
			}
			mTouchActionStructMap.remove(pointerID);
			break;
		}
		
		// A second finger ends any running arrow action by sending a stop for the last position.
		// Only then does the frame switch to zoom handling.
		if (pCount >= 2) {
			this.setMultiMode(true);
			if (mPTZOpened) {
				mArrowActionListener.onArrawAction(mLastPostion, 4,
						true, false);
				mPTZOpened = false;
			}
		}

		// Multi mode stays on until the last finger lifts. A pinch that ends with one finger still
		// down therefore never falls into click handling.
		if (this.isMultiMode()) { // multi touch mode
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				break;
			default:
				final int count = event.getPointerCount();
				// A non-move event with one pointer is the final ACTION_UP, so both lifted structs
				// are set by now.
				if (1 == count) { // finished
					this.setMultiMode(false);
					// to judge what to do
					double downTwoPointerSpace = Utils
							.calTwoPointerSpace(firstStruct.getDownPostion(),
									secondStruct.getDownPostion());
					double upTwoPointerSpace = Utils
							.calTwoPointerSpace(firstStruct.getUpPostion(),
									secondStruct.getUpPostion());
					// Fingers ending farther apart than they started mean zoom in. Equal distances
					// count as zoom out.
					boolean zoomIn = upTwoPointerSpace > downTwoPointerSpace;
					mZoomActionListener.onZoomAction(zoomIn);
				}
				break;
			}

		} else { // click mode
			// The action is not masked here, so pointer-indexed events never match these cases.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Anchor and current point both start at the press point, in raw screen
				// coordinates.
				mAuchor[0] = event.getRawX();
				mAuchor[1] = event.getRawY();
				mCoordinate[0] = event.getRawX();
				mCoordinate[1] = event.getRawY();
				mLastPostion = -1;
				mDownTime = System.currentTimeMillis();
				break;

			case MotionEvent.ACTION_MOVE:
				mCoordinate[0] = event.getRawX();
				mCoordinate[1] = event.getRawY();
				double twoPointSpace = Utils.calTwoPointerSpace(mAuchor, mCoordinate);
				// whether move enough space
				if (twoPointSpace >= ACTION_SPACE) {
					double arc = getArc(mAuchor, mCoordinate);
					// This splits the circle into 8 sectors of 45 degrees, each centred on a
					// multiple of 45 degrees. For example, arc 0 (right) gives 0, and arc PI/2
					// (down) gives (PI/2 + PI/8) / (PI/4) = 2.5, so 2. Arc 1.95 PI wraps through
					// the modulo to 0.
					final int position = (int) (((arc + Math.PI / 8) % (2 * Math.PI)) / (Math.PI / 4));
					// whether change button two moves
					if (mLastPostion != position) {
						if (null != mArrowActionListener) {
							mArrowActionListener.onArrawAction(position, 4,
									false, false);

						}
						mLastPostion = position;
						mPTZOpened = true;
					}
					// move to next position
					mAuchor[0] = mCoordinate[0];
					mAuchor[1] = mCoordinate[1];
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				long upTime = System.currentTimeMillis();
				boolean needDelay = false;
				// A press shorter than SOBREBARRER_TIME (200 ms) asks the listener for a delayed
				// stop.
				if ((upTime - mDownTime) < SOBREBARRER_TIME) {
					needDelay = true;
				}
				// If no arrow action was started, the touch counts as a plain click.
				if (mPTZOpened) {
					mArrowActionListener.onArrawAction(mLastPostion, 4, true,
							needDelay);
					mPTZOpened = false;
				} else {
					playSoundEffect(SoundEffectConstants.CLICK);
				}
				break;
			}
		}

		return true;
	}

	/**
	 * get the angle from start to end, in radians from 0 to 2PI
	 */
	private double getArc(float[] start, float[] end) {
		double moveSpace = Utils.calTwoPointerSpace(start, end);
		double spaceY = Math.abs(end[1] - start[1]);
		// first get arch in 0-PI/2
		double temparc = Math.asin((spaceY / moveSpace));

		// Right and below: the asin value already holds.
		if (end[0] > start[0] && end[1] >= start[1]) {
		} else if (end[0] <= start[0] && end[1] > start[1]) {
			temparc = Math.PI - temparc;
		} else if (end[0] < start[0] && end[1] <= start[1]) {
			temparc += Math.PI;
		} else if (end[0] >= start[0] && end[1] < start[1]) {
			temparc = Math.PI * 2 - temparc;
		}

		return temparc;
	}

	/**
	 * set arrow action listener
	 * 
	 * @param listener
	 *            arrow action listener
	 */
	public void setOnArrowActionListener(OnArrowActionListener listener) {
		mArrowActionListener = listener;
	}

	/**
	 * set zoom action listener
	 * 
	 * @param listener
	 *            zoom action listener
	 */
	public void setOnZoomActionListener(OnZoomActionListener listener) {
		mZoomActionListener = listener;
	}

	/**
	 * set gesture detector for frame
	 * 
	 * @param detector
	 *            gesture detector
	 */
	public void setGestureDetector(GestureDetector detector) {
		mGestureDector = detector;
	}

	/**
	 * get is multiTouch mode now
	 * 
	 * @return boolean true: multiTouch mode
	 */
	public boolean isMultiMode() {
		return mMultiTouchMode;
	}

	/**
	 * set is multiTouch mode now
	 */
	public void setMultiMode(boolean is) {
		mMultiTouchMode = is;
	}

	/**
	 * ptz arrow action listener
	 */
	public static interface OnArrowActionListener {
		/**
		 * position is the sector 0..7 computed in onTouchEvent. stop ends the action, and
		 * needDelay is set after a short press.
		 */
		public void onArrawAction(int position, int action, boolean stop, boolean needDelay);
	}

	/**
	 * ptz zoom action listener
	 */
	public static interface OnZoomActionListener {
		public void onZoomAction(boolean zoomIn);
	}

	/**
	 * touch action struct class
	 */
	private class TouchActionStruct {
		private float[] mDown = new float[2];
		private float[] mUp = new float[2];
		@SuppressWarnings("unused")
		private int mActionID = -1;

		public TouchActionStruct(int id) {
			// initial data
			mActionID = id;
		}

		public void setDown(float downX, float downY) {
			mDown[0] = downX;
			mDown[1] = downY;
		}

		public void setUp(float upX, float upY) {
			mUp[0] = upX;
			mUp[1] = upY;
		}

		public float[] getDownPostion() {
			return mDown;
		}

		public float[] getUpPostion() {
			return mUp;
		}
	}
}
