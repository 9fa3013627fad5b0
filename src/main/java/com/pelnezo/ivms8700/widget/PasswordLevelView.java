/*
 * Draws one bar per password strength level, side by side. Bars up to the current level take that
 * level's colour and the rest take a default colour. onMeasure places each bar's rectangle from
 * the measured size and padding, onDraw paints them, and updateLevel stores a new level and
 * redraws.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.constant.Constants;

import java.util.ArrayList;

public class PasswordLevelView extends View {
	/**
	 * Gap in pixels between neighbouring bars.
	 */
	private static final int DIVIDER_DISTANCE = 10;
	private static final int LEVEL_COUNT = Level.values().length;
	private int widthPerRect;
	private int heightPerRect;
	private Level curLevel = null;
	/**
	 * One Rect per level, in enum order. They are created empty in the constructor, positioned by
	 * onMeasure and read by index in onDraw.
	 */
	private ArrayList<Rect> levelRectList = new ArrayList<Rect>();
	private Paint paint = new Paint();

	public PasswordLevelView(Context context, AttributeSet attrs,
			int defaultStyle) {
		super(context, attrs, defaultStyle);
		for (int i = 0; i < LEVEL_COUNT; i++) {
			levelRectList.add(new Rect(0, 0, 0, 0));
		}
	}

	public PasswordLevelView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public PasswordLevelView(Context context) {
		this(context, null, -1);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDraw(Canvas canvas) {
		Level[] allLevels = Level.values();
		for (int i = 0; i < LEVEL_COUNT; i++) {
			int curColorResId = R.color.pswd_level_default;
			// A bar is coloured when the current level's value is at least that bar's value. For
			// example, MID (1) colours DANGEROUS, LOW and MID and leaves HIGH in the default
			// colour. With no level set, every bar stays default.
			if (curLevel != null && curLevel.level >= allLevels[i].level) {
				curColorResId = allLevels[i].colorResId;
			}
			paint.setColor(getResources().getColor(curColorResId));
			canvas.drawRect(levelRectList.get(i), paint);
			paint.reset();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		// Content width minus the three gaps, split four ways with integer division. For example,
		// 250 px gives (250 - 30) / 4 = 55 per bar, and any remainder is left empty at the right.
		widthPerRect = (width - (LEVEL_COUNT - 1) * DIVIDER_DISTANCE)
				/ LEVEL_COUNT;
		heightPerRect = height;
		int curLeftBound = getPaddingLeft();
		int topBound = getPaddingTop();
		int bottomBound = topBound + heightPerRect;

		for (int i = 0; i < LEVEL_COUNT; i++) {
			levelRectList.get(i).set(curLeftBound, topBound, curLeftBound
					+ widthPerRect, bottomBound);
			// The next bar starts after this bar's width plus one gap.
			curLeftBound = curLeftBound + widthPerRect + DIVIDER_DISTANCE;
		}
	}

	public void updateLevel(Level level) {
		// A null level is ignored, so once a level is set this method cannot return the view to
		// having none.
		if (level != null) {
			curLevel = level;
			invalidate();
		}
	}

	public int getCurrentLevel() {
		// Returns -1 when nothing is set, the same value DANGEROUS reports.
		return curLevel == null ? -1 : curLevel.level;
	}

	public String getCurrentLevelStr() {
		return curLevel == null ? Constants.PswdLevel.LEVEL_DANGEROUS_STR : curLevel.levelString;
	}

	/**
	 * 密码强度等级
	 */
	public static enum Level {
		DANGEROUS(-1, Constants.PswdLevel.LEVEL_DANGEROUS_STR, R.color.pswd_level_dangerous), LOW(0,
				Constants.PswdLevel.LEVEL_LOW_STR, R.color.pswd_level_low), MID(1, Constants.PswdLevel.LEVEL_MID_STR,
				R.color.pswd_level_mid), HIGH(2, Constants.PswdLevel.LEVEL_HIGH_STR,
				R.color.pswd_level_high);
		public int level;
		public int colorResId;
		public String levelString;

		Level(int level, String levelStr, int colorId) {
			this.level = level;
			this.levelString = levelStr;
			this.colorResId = colorId;
		}
	}
}
