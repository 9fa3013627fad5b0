/*
 * Draws a vertical picker. The shown position is mCurrentItem plus mScrollOffset pixels, and
 * doScroll keeps that offset within one item height. Drags call doScroll directly; flings and
 * settling run the Scroller, whose steps computeScroll passes on to doScroll. When movement stops,
 * justify animates to the nearest item; once the offset is 0, it tells the listeners that
 * scrolling finished. Cyclic mode wraps indices around, while non-cyclic mode stops at the first
 * and last items.
 */
package com.pelnezo.ivms8700.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * 转轮: a vertical wheel of the adapter's items; the item in the middle is the current one.
 * It is dragged or flung with the finger and always comes to rest on an item.
 */
public class WheelView extends View {

	/**
	 * Used only for the measured height.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int COLOR_TEXT = 0xFF999999;
	private static final int COLOR_CURRENT = 0xFF333333;

	private WheelAdapter mAdapter;
	private int mCurrentItem = 0;
	private String mLabel;
	private boolean mCyclic = false;
	private final List<OnWheelScrollListener> mScrollingListeners = new LinkedList<OnWheelScrollListener>();

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * For example, 20sp at a font scale of 3 gives 60 px text and 120 px items.
	 */
	private final int mItemHeight;

	/** How far (pixels) the items have moved up from the current item's resting place */
	private int mScrollOffset = 0;
	/**
	 * Ensures listeners hear one start and one finish per gesture, however many scroll steps come
	 * between.
	 */
	private boolean mIsScrollingPerformed = false;
	private final Scroller mScroller;
	/**
	 * The Scroller reports positions from 0, so differences from this value are the deltas passed
	 * to doScroll.
	 */
	private int mLastScrollY;
	private final GestureDetector mGestureDetector;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				getResources().getDisplayMetrics()));
		mPaint.setTextAlign(Paint.Align.CENTER);
		mItemHeight = (int) (mPaint.getTextSize() * 2);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Touching a spinning wheel stops it.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is positive when the finger moves up, which moves the items up and
				// raises the index.
				doScroll((int) distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				mLastScrollY = 0;
				// Flinging up gives a negative velocityY, which becomes a positive Scroller
				// distance and so higher items.
				mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		// Only the offset is reset; mCurrentItem is kept. requestLayout is needed because the
		// width depends on the adapter's longest item.
		mScrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setLabel(String label) {
		mLabel = label;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (mCyclic) {
			// Negative indices wrap too. For example, -1 with 12 items gives (-1 + 12) % 12 = 11.
			index = (index % count + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		// Stopping the Scroller keeps computeScroll from moving the wheel off the new item.
		mScroller.forceFinished(true);
		mScrollOffset = 0;
		mCurrentItem = index;
		invalidate();
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private void startScrolling() {
		if (!mIsScrollingPerformed) {
			mIsScrollingPerformed = true;
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (mIsScrollingPerformed) {
			mIsScrollingPerformed = false;
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	/** Moves the items up by delta pixels, changing the current item each item height */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		mScrollOffset += delta;
		// Java division truncates toward zero. With 120 px items, an offset of 50 plus a delta of
		// 200 gives 250: two steps forward with 10 px left. An offset of -250 gives two steps back
		// with -10 px left.
		int steps = mScrollOffset / mItemHeight;
		int pos = mCurrentItem + steps;
		mScrollOffset -= steps * mItemHeight;
		if (mCyclic) {
			pos = (pos % count + count) % count;
		} else {
			// no scrolling past the first or the last item
			if (pos <= 0) {
				pos = 0;
				mScrollOffset = Math.max(mScrollOffset, 0);
			}
			if (pos >= count - 1) {
				pos = count - 1;
				mScrollOffset = Math.min(mScrollOffset, 0);
			}
		}
		mCurrentItem = pos;
		invalidate();
	}

	/** Scrolls to rest on the nearest item, or reports the end of scrolling when there */
	private void justify() {
		int offset = mScrollOffset;
		if (offset == 0) {
			finishScrolling();
			return;
		}
		int target;
		// This rounds to the nearest item. For example, an offset of 70 of 120 scrolls 50 more,
		// and doScroll turns the resulting 120 into one step with offset 0.
		if (offset > mItemHeight / 2) {
			target = mItemHeight - offset;
		} else if (offset < -mItemHeight / 2) {
			target = -mItemHeight - offset;
		} else {
			target = -offset;
		}
		mLastScrollY = 0;
		// computeScroll runs this 300 ms move and calls justify again at its end; the offset is
		// then 0 and finishScrolling fires.
		mScroller.startScroll(0, 0, 0, target, 300);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			// Without items the wheel does not consume touches.
			return false;
		}
		mGestureDetector.onTouchEvent(event);
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		// onFling runs inside the detector call above, so after a fling the Scroller is still
		// running and its end triggers justify instead.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			doScroll(y - mLastScrollY);
			mLastScrollY = y;
			if (mScroller.isFinished()) {
				justify();
			} else {
				invalidate();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width fits the longest item (at least 2 digits) plus 2 digits of margin, plus twice
		// the label's width.
		int maxLength = mAdapter == null ? 2 : Math.max(mAdapter.getMaximumLength(), 2);
		float width = mPaint.measureText("0") * (maxLength + 2);
		if (mLabel != null) {
			width += mPaint.measureText(mLabel) * 2;
		}
		setMeasuredDimension(resolveSize((int) width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// Moves the baseline so the text is vertically centred on each row.
		float textOffset = -(mPaint.descent() + mPaint.ascent()) / 2;

		// lines around the current item
		mPaint.setColor(COLOR_TEXT);
		canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mPaint);
		canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mPaint);

		// Rows drawn on each side of the current one; the +1 covers rows that are partly shown
		// while the wheel is offset. For example, a 600 px height with 120 px rows gives 3 per
		// side, so 7 rows in all.
		int half = getHeight() / mItemHeight / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = mAdapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * mItemHeight - mScrollOffset + textOffset;
			mPaint.setColor(i == 0 ? COLOR_CURRENT : COLOR_TEXT);
			canvas.drawText(text, centerX, y, mPaint);
			if (i == 0 && mLabel != null && mLabel.length() > 0) {
				// The label is drawn left-aligned just right of the current item's text, and the
				// shared paint is set back to centre for the next rows.
				mPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(mLabel, centerX + mPaint.measureText(text) / 2 + mPaint.measureText(" "), y, mPaint);
				mPaint.setTextAlign(Paint.Align.CENTER);
			}
		}
	}
}
