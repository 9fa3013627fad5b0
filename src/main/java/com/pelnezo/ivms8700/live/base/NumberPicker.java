/*
 * A scrolling number wheel drawn by hand on the canvas. mCurrentItem is the centred index, and
 * mScrollOffset is the drag distance not yet turned into items. Moves convert whole item heights
 * into index changes. On release the remainder is rounded to the nearest item, the offset is
 * reset, and every listener is told. Items come from a WheelAdapter, and in cyclic mode normalize
 * wraps indexes past either end.
 */
package com.pelnezo.ivms8700.live.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelnezo.ivms8700.live.control.PTZControl;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚动的数字选择轮(预置点选择): 上下拖动，松手后停在最近的一项并通知监听者
 */
public class NumberPicker extends View {

	/** 可见的项数(中间一项为当前项) */
	private static final int VISIBLE_ITEMS = 3;

	private WheelAdapter mAdapter;
	private int mCurrentItem = 0;
	private boolean mIsCyclic = false;
	/**
	 * Every listener is called on each release or cancel, even when the item did not change.
	 */
	private final List<PTZControl.OnPickerFinishedListener> mScrollingListeners =
			new ArrayList<PTZControl.OnPickerFinishedListener>();

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** 拖动中的偏移(像素) */
	private float mScrollOffset = 0;
	private float mLastY;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(16 * density);
		mTextPaint.setColor(Color.GRAY);
		mCurrentPaint.setTextAlign(Paint.Align.CENTER);
		mCurrentPaint.setTextSize(20 * density);
		mCurrentPaint.setColor(Color.WHITE);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		// A new adapter always starts at its first item with no drag offset.
		mCurrentItem = 0;
		mScrollOffset = 0;
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		mIsCyclic = isCyclic;
		invalidate();
	}

	public void addScrollingListener(PTZControl.OnPickerFinishedListener listener) {
		mScrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index, boolean animated) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		// With wrapping, -1 among 10 items becomes 9. Without wrapping, an out-of-range index is
		// ignored and the current item stays.
		index = normalize(index);
		if (index < 0) {
			return;
		}
		mCurrentItem = index;
		mScrollOffset = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		float itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// half is 3/2+1 = 2, so five rows from -2 to 2 are drawn, and rows sliding in from outside
		// the three visible slots are painted too.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = normalize(mCurrentItem + i);
			if (index < 0) {
				continue;
			}
			String text = mAdapter.getItem(index);
			float y = centerY + i * itemHeight + mScrollOffset;
			// Only the centre row at rest gets the larger white paint; while dragging, every row
			// uses the grey paint.
			Paint paint = (i == 0 && mScrollOffset == 0) ? mCurrentPaint : mTextPaint;
			// Subtracting half of descent plus ascent centres the glyphs vertically on y instead
			// of sitting them on the baseline.
			canvas.drawText(text, centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			// Stops the parent from taking over a vertical drag that started on the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			mScrollOffset += event.getY() - mLastY;
			mLastY = event.getY();
			takeWholeItems(false);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			takeWholeItems(true);
			mScrollOffset = 0;
			invalidate();
			for (PTZControl.OnPickerFinishedListener l : mScrollingListeners) {
				l.onScrollingFinished();
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 把拖过的整项计入当前项; round 为 true 时按四舍五入计入剩余的偏移
	 */
	private void takeWholeItems(boolean round) {
		float itemHeight = getItemHeight();
		// Dragging down gives a positive offset and lowers the index. With 100-pixel items and an
		// offset of 250, a move truncates to 2 steps and leaves 50. On release, 50/100 rounds to 1
		// more step.
		int steps = round ? Math.round(mScrollOffset / itemHeight) : (int) (mScrollOffset / itemHeight);
		if (steps == 0) {
			return;
		}
		int target = mCurrentItem - steps;
		if (!mIsCyclic) {
			// Clamps to the ends, then recomputes steps from the real move, so only that distance
			// leaves the offset. From item 1, dragging 3 items down moves just 1 step.
			target = Math.max(0, Math.min(mAdapter.getItemsCount() - 1, target));
			steps = mCurrentItem - target;
		} else {
			target = normalize(target);
		}
		mCurrentItem = target;
		mScrollOffset -= steps * itemHeight;
	}

	/**
	 * 循环时取模，不循环时越界返回 -1
	 */
	private int normalize(int index) {
		int count = mAdapter.getItemsCount();
		if (mIsCyclic) {
			// The double modulo keeps negatives in range: -1 % 10 is -1, plus 10 is 9, and 9 % 10
			// is 9.
			return ((index % count) + count) % count;
		}
		return (index < 0 || index >= count) ? -1 : index;
	}

	private float getItemHeight() {
		// max(1, ...) keeps the height above zero before layout, so the divisions by item height
		// never divide by zero.
		return Math.max(1, getHeight()) / (float) VISIBLE_ITEMS;
	}
}
