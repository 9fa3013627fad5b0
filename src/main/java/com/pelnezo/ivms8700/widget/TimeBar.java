/*
 * Draws a playback time ruler centred on mMiddleTime, with recorded periods as blue blocks in its
 * lower part and a tick every half hour, labelled on the hour. The view width always spans 6 hours
 * in portrait or 12 in landscape, so getPixelsPerMs turns the width into a scale that both drawing
 * and dragging use. A horizontal drag moves mMiddleTime against the finger, redraws, and reports
 * each new time in ms. On release after any move, it reports the picked time as a Calendar. Both
 * addFileInfoList and addNcgFileInfoList replace all periods and differ only in the parser used
 * for the time strings.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.framework.utils.CalendarUtil;
import com.pelnezo.ivms8700.playback.bean.RecordSegment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 回放时间条: 中间竖线为当前时间，刻度为小时，有录像的时段画成色块；
 * 左右拖动时回调 onMoveTimeCallback，松手时回调 onTimePickedCallback
 */
public class TimeBar extends View {

	/**
	 * onMoveTimeCallback fires on every ACTION_MOVE; onTimePickedCallback fires only on up or
	 * cancel, and only if the finger moved since the last down.
	 */
	public interface TimePickedCallBack {
		/** 拖动结束，选中中间线所在的时间 */
		void onTimePickedCallback(Calendar time);

		/** 拖动中，中间线所在的时间 */
		void onMoveTimeCallback(long time);
	}

	/**
	 * One hour in milliseconds: 3,600,000.
	 */
	private static final long HOUR_MS = 60L * 60 * 1000;
	/** 竖屏/横屏时整条可见的小时数 */
	private static final int PORTRAIT_HOURS = 6;
	private static final int LANDSCAPE_HOURS = 12;

	/**
	 * When null, dragging still moves and redraws the bar but reports nothing.
	 */
	private TimePickedCallBack mCallback = null;

	/** 中间线的时间 */
	private long mMiddleTime = System.currentTimeMillis();
	/** 录像时段, 每项为 {开始, 结束} 毫秒 */
	private final List<long[]> mSegments = new ArrayList<long[]>();

	private boolean mIsLandscape = false;
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; getTouchDownFlag exposes it.
	 */
	private boolean mTouchDown = false;
	/**
	 * Set by any ACTION_MOVE, so a plain tap picks no time.
	 */
	private boolean mMoved = false;
	/**
	 * X of the previous touch event; each move shifts the time by the distance from it.
	 */
	private float mLastX;

	private final Paint mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mSegmentPaint = new Paint();
	private final Paint mMiddlePaint = new Paint();
	private final float mDensity;

	public TimeBar(Context context) {
		this(context, null);
	}

	public TimeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		mScalePaint.setColor(Color.GRAY);
		mScalePaint.setStrokeWidth(mDensity);
		mTextPaint.setColor(Color.GRAY);
		mTextPaint.setTextSize(11 * mDensity);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mSegmentPaint.setColor(0xff4c9ce0);
		mMiddlePaint.setColor(Color.RED);
		mMiddlePaint.setStrokeWidth(2 * mDensity);
	}

	public void setTimeBarCallback(TimePickedCallBack callback) {
		mCallback = callback;
	}

	public boolean getTouchDownFlag() {
		return mTouchDown;
	}

	/**
	 * 横竖屏切换后重画(横屏时显示更长的时段)
	 */
	public void reDrawTimeBar(boolean isLandscape) {
		mIsLandscape = isLandscape;
		invalidate();
	}

	/**
	 * 录像时段(时间格式 yyyy-MM-ddTHH:mm:ss)
	 */
	public void addFileInfoList(List<RecordSegment> fileInfoList) {
		// The old periods are dropped first, so a call replaces rather than appends, and a null
		// list just clears the bar.
		mSegments.clear();
		if (fileInfoList != null) {
			for (RecordSegment segment : fileInfoList) {
				mSegments.add(new long[] { CalendarUtil.converLongTime(segment.getBeginTime()),
						CalendarUtil.converLongTime(segment.getEndTime()) });
			}
		}
		invalidate();
	}

	/**
	 * NCG设备的录像时段(时间格式 yyyyMMddTHHmmssZ)
	 */
	public void addNcgFileInfoList(List<RecordSegment> fileInfoList) {
		// Same as addFileInfoList, but the begin and end strings are parsed with converLongTimeTZ.
		mSegments.clear();
		if (fileInfoList != null) {
			for (RecordSegment segment : fileInfoList) {
				mSegments.add(new long[] { CalendarUtil.converLongTimeTZ(segment.getBeginTime()),
						CalendarUtil.converLongTimeTZ(segment.getEndTime()) });
			}
		}
		invalidate();
	}

	/**
	 * 清除录像时段，中间线回到指定时间
	 */
	public void reset(Date middleTime) {
		mSegments.clear();
		// A null Date throws NullPointerException here, after the periods are already cleared.
		mMiddleTime = middleTime.getTime();
		invalidate();
	}

	public void setCurrentTime(Date time) {
		mMiddleTime = time.getTime();
		invalidate();
	}

	private float getPixelsPerMs() {
		int hours = mIsLandscape ? LANDSCAPE_HOURS : PORTRAIT_HOURS;
		// For example, a 1080 px wide portrait bar gives 1080 / 21,600,000 = 0.00005 px/ms, which
		// is 180 px per hour; before layout the width is 0 and so is the result.
		return getWidth() / (float) (hours * HOUR_MS);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// With width 0 the scale is 0, and the divisions below would be by zero.
		if (width == 0) {
			return;
		}
		float pxPerMs = getPixelsPerMs();
		float middleX = width / 2f;
		// leftTime and rightTime are the times at the two edges, half the visible span from the
		// middle: 3 hours each way in portrait.
		long leftTime = mMiddleTime - (long) (middleX / pxPerMs);
		long rightTime = mMiddleTime + (long) (middleX / pxPerMs);

		// 录像时段
		float segmentTop = height * 0.55f;
		for (long[] segment : mSegments) {
			// This skips periods that end before the left edge or start after the right one;
			// partly visible ones are clipped to 0..width when drawn.
			if (segment[1] < leftTime || segment[0] > rightTime) {
				continue;
			}
			// Positions are measured from the middle line. For example, a period starting an hour
			// before mMiddleTime on the 1080 px bar starts at 540 - 180 = 360 px.
			float left = middleX + (segment[0] - mMiddleTime) * pxPerMs;
			float right = middleX + (segment[1] - mMiddleTime) * pxPerMs;
			canvas.drawRect(Math.max(0, left), segmentTop, Math.min(width, right), height, mSegmentPaint);
		}

		// 小时刻度及半小时刻度
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(leftTime);
		// Ticks start at the top of the hour at or before the left edge, so the first one may fall
		// left of the view.
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long tick = cal.getTimeInMillis();
		long halfHour = HOUR_MS / 2;
		// The loop runs half an hour past the right edge, so the last partly visible tick is still
		// drawn.
		for (; tick <= rightTime + halfHour; tick += halfHour) {
			float x = middleX + (tick - mMiddleTime) * pxPerMs;
			cal.setTimeInMillis(tick);
			// Whole hours get a taller line and an "HH:00" label; half hours get only a shorter
			// line.
			if (cal.get(Calendar.MINUTE) == 0) {
				canvas.drawLine(x, segmentTop - 8 * mDensity, x, height, mScalePaint);
				canvas.drawText(String.format("%02d:00", cal.get(Calendar.HOUR_OF_DAY)), x,
						segmentTop - 12 * mDensity, mTextPaint);
			} else {
				canvas.drawLine(x, segmentTop - 4 * mDensity, x, height, mScalePaint);
			}
		}

		// 中间线
		canvas.drawLine(middleX, 0, middleX, height, mMiddlePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchDown = true;
			mMoved = false;
			mLastX = event.getX();
			// This keeps an enclosing scrolling parent from taking over the horizontal drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float pxPerMs = getPixelsPerMs();
			// Before layout the scale is 0, and dividing by it would push the time to an extreme.
			if (pxPerMs > 0) {
				// Moving the finger right moves the time back. On the 180 px/hour bar, a 90 px
				// move to the right takes 30 minutes off mMiddleTime.
				mMiddleTime -= (long) ((event.getX() - mLastX) / pxPerMs);
			}
			mLastX = event.getX();
			mMoved = true;
			invalidate();
			if (mCallback != null) {
				mCallback.onMoveTimeCallback(mMiddleTime);
			}
			break;
		case MotionEvent.ACTION_UP:
		// A cancel is treated like a release, so a cancelled drag still picks its time.
		case MotionEvent.ACTION_CANCEL:
			mTouchDown = false;
			// 只有拖动过才选取时间
			if (mMoved && mCallback != null) {
				Calendar time = Calendar.getInstance();
				time.setTimeInMillis(mMiddleTime);
				mCallback.onTimePickedCallback(time);
			}
			break;
		default:
			break;
		}
		// Every event is consumed so that the move and up events of the gesture keep arriving.
		return true;
	}
}
