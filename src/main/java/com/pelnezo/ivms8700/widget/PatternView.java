/*
 * A square view that tracks one finger over a 3x3 grid and builds the ordered list of cells it
 * touches, telling a listener when a pattern starts, grows, ends and is cleared. Touch handling
 * finds the hit cell, and addCell records it both in the ordered list and in the per-cell drawn
 * flags, adding a skipped middle cell first. onDraw paints circles, dots and connecting lines from
 * that state. A new touch or a cancel clears the last pattern; display and stealth mode change
 * only how it is drawn.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelnezo.ivms8700.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码九宫格: the finger is tracked over a 3x3 grid of cells and the cells it
 * passes are reported, in order, through {@link OnPatternListener}
 */
public class PatternView extends View {

	public static final int SIZE = 3;

	/** One cell of the grid; the nine instances are shared, so equal cells are the same object */
	public static class Cell {
		/**
		 * All nine cells are made here once, so of() hands out shared instances that can be
		 * compared by identity.
		 */
		private static final Cell[][] CELLS = new Cell[SIZE][SIZE];

		static {
			for (int i = 0; i < SIZE; i++) {
				for (int j = 0; j < SIZE; j++) {
					CELLS[i][j] = new Cell(i, j);
				}
			}
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		/**
		 * Row and column must each be 0..2, or the array access throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static Cell of(int row, int column) {
			return CELLS[row][column];
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	/** How the drawn pattern is shown */
	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private static final int COLOR_NORMAL = 0xFFBBBBBB;
	private static final int COLOR_CORRECT = 0xFF2D9CF0;

	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(SIZE * SIZE);
	/**
	 * These flags mirror the contents of mPattern, so no cell is added twice and onDraw can test a
	 * cell directly.
	 */
	private final boolean[][] mDrawn = new boolean[SIZE][SIZE];
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final int mWrongColor;
	private final float mDensity;

	private OnPatternListener mListener;
	private DisplayMode mDisplayMode = DisplayMode.Correct;
	private boolean mInStealthMode = false;
	private boolean mInputEnabled = true;
	/**
	 * True from the first cell until the finger lifts; while true, onDraw extends the line to the
	 * finger.
	 */
	private boolean mPatternInProgress = false;
	private float mTouchX;
	private float mTouchY;

	public PatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWrongColor = getResources().getColor(R.color.gesture_password_color_error);
		mDensity = getResources().getDisplayMetrics().density;
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		mDisplayMode = displayMode;
		invalidate();
	}

	/** In stealth mode the path of the finger is not shown (a wrong pattern still is) */
	public void setInStealthMode(boolean inStealthMode) {
		mInStealthMode = inStealthMode;
		invalidate();
	}

	public void setInputEnabled(boolean inputEnabled) {
		mInputEnabled = inputEnabled;
	}

	public void clearPattern() {
		mPattern.clear();
		for (int i = 0; i < SIZE; i++) {
			for (int j = 0; j < SIZE; j++) {
				mDrawn[i][j] = false;
			}
		}
		mDisplayMode = DisplayMode.Correct;
		mPatternInProgress = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// An unspecified dimension takes the other one, so the view ends up square at the smaller
		// size.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = height;
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			height = width;
		}
		int size = Math.min(width, height);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	/**
	 * Cells are squares that fill the smaller padded side: a 300 x 400 content area gives cells of
	 * 100.
	 */
	private float cellSize() {
		return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
	}

	private float centerX(int column) {
		float gridWidth = cellSize() * SIZE;
		// The grid is centred in the padded area; with a content width of 400 and a grid of 300,
		// its left edge is paddingLeft + 50.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - gridWidth) / 2;
		return left + cellSize() * (column + 0.5f);
	}

	private float centerY(int row) {
		float gridHeight = cellSize() * SIZE;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - gridHeight) / 2;
		return top + cellSize() * (row + 0.5f);
	}

	/** The cell whose circle holds the point, or null */
	private Cell hitCell(float x, float y) {
		// The hit circle, radius 0.35 of a cell, is a little larger than the drawn ring (0.3),
		// while the gaps between cells still hit nothing.
		float radius = cellSize() * 0.35f;
		for (int i = 0; i < SIZE; i++) {
			for (int j = 0; j < SIZE; j++) {
				float dx = x - centerX(j);
				float dy = y - centerY(i);
				if (dx * dx + dy * dy <= radius * radius) {
					return Cell.of(i, j);
				}
			}
		}
		return null;
	}

	private void addCell(Cell cell) {
		if (mPattern.isEmpty()) {
			// The first cell resets the mode to Correct, so a wrong pattern's colour does not
			// carry over.
			mPatternInProgress = true;
			mDisplayMode = DisplayMode.Correct;
			if (mListener != null) {
				mListener.onPatternStart();
			}
		} else {
			// a cell passed over between the last one and this one joins the pattern first
			Cell last = mPattern.get(mPattern.size() - 1);
			int dRow = cell.getRow() - last.getRow();
			int dColumn = cell.getColumn() - last.getColumn();
			// A middle cell exists only when neither difference is 1: from (0,0) to (2,2) both are
			// 2, so (1,1) joins; from (0,0) to (2,1) the column difference of 1 skips it.
			if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
				int row = last.getRow() + dRow / 2;
				int column = last.getColumn() + dColumn / 2;
				if (!mDrawn[row][column]) {
					mDrawn[row][column] = true;
					mPattern.add(Cell.of(row, column));
				}
			}
		}
		mDrawn[cell.getRow()][cell.getColumn()] = true;
		mPattern.add(cell);
		if (mListener != null) {
			// Listeners get a copy, so later changes to the pattern do not show in a list they
			// keep.
			mListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mInputEnabled || !isEnabled()) {
			return false;
		}
		mTouchX = event.getX();
		mTouchY = event.getY();
		Cell cell;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Touching down again drops the finished pattern before a new one starts.
			if (!mPattern.isEmpty()) {
				clearPattern();
				if (mListener != null) {
					mListener.onPatternCleared();
				}
			}
			cell = hitCell(mTouchX, mTouchY);
			if (cell != null) {
				addCell(cell);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			cell = hitCell(mTouchX, mTouchY);
			// Cells already in the pattern are passed over without being added again.
			if (cell != null && !mDrawn[cell.getRow()][cell.getColumn()]) {
				addCell(cell);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if (!mPattern.isEmpty()) {
				// The pattern stays on screen after the lift until the next touch or clearPattern.
				mPatternInProgress = false;
				if (mListener != null) {
					mListener.onPatternDetected(new ArrayList<Cell>(mPattern));
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (!mPattern.isEmpty()) {
				clearPattern();
				if (mListener != null) {
					mListener.onPatternCleared();
				}
			}
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellSize = cellSize();
		float radius = cellSize * 0.3f;
		// Stealth mode hides the ring colours, dots and line unless the mode is Wrong.
		boolean showPath = !mInStealthMode || mDisplayMode == DisplayMode.Wrong;
		int color = mDisplayMode == DisplayMode.Wrong ? mWrongColor : COLOR_CORRECT;

		// circles; a drawn cell gets the colour and a dot
		mPaint.setStrokeWidth(2 * mDensity);
		for (int i = 0; i < SIZE; i++) {
			for (int j = 0; j < SIZE; j++) {
				boolean drawn = showPath && mDrawn[i][j];
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setColor(drawn ? color : COLOR_NORMAL);
				canvas.drawCircle(centerX(j), centerY(i), radius, mPaint);
				if (drawn) {
					mPaint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(centerX(j), centerY(i), radius / 3, mPaint);
				}
			}
		}

		// the lines between the drawn cells, and on to the finger
		if (showPath && !mPattern.isEmpty()) {
			mPath.rewind();
			for (int k = 0; k < mPattern.size(); k++) {
				Cell cell = mPattern.get(k);
				if (k == 0) {
					mPath.moveTo(centerX(cell.getColumn()), centerY(cell.getRow()));
				} else {
					mPath.lineTo(centerX(cell.getColumn()), centerY(cell.getRow()));
				}
			}
			if (mPatternInProgress) {
				mPath.lineTo(mTouchX, mTouchY);
			}
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(3 * mDensity);
			// The line takes the mode colour at alpha 160 of 255, so it is partly see-through.
			mPaint.setColor(Color.argb(160, Color.red(color), Color.green(color), Color.blue(color)));
			canvas.drawPath(mPath, mPaint);
		}
	}
}
