/*
 * Lets the user pick a date and minute on five numeric wheels, and reports the choice as a
 * formatted string and as epoch milliseconds. The year range is fixed when the dialog is built,
 * starting from that year. setWheelTime turns Calendar fields into wheel indexes. The OK button
 * does the reverse, building a Calendar from the indexes. Cancel dismisses the dialog, but OK only
 * calls the listener and leaves dismissing to it.
 */
package com.pelnezo.ivms8700.guest;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.widget.wheelview.NumericWheelAdapter;
import com.pelnezo.ivms8700.widget.wheelview.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 访问时间选择对话框：年、月、日、时、分五个转轮
 */
public class VisitTimePickDialog extends Dialog implements View.OnClickListener {

	/** 时间字符串格式 */
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";
	/** 可选年份的个数(从今年起) */
	private static final int YEAR_COUNT = 10;

	/**
	 * The same instance parses in setWheelTime and formats on OK, so the text read and the text
	 * written always share one pattern.
	 */
	private final SimpleDateFormat mFormat = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
	/**
	 * Year wheel index 0 is this year, so index 3 stands for mStartYear + 3.
	 */
	private final int mStartYear;
	private WheelView wheelYear, wheelMonth, wheelDay, wheelHour, wheelMinute;
	private OnOkClickListener okClickListener;

	public interface OnOkClickListener {
		void onOkClick(String strTime, long longTime);
	}

	public VisitTimePickDialog(Activity activity) {
		super(activity, R.style.chain_time_dialog);
		setContentView(R.layout.guest_visit_time_pick_dialog);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mStartYear = Calendar.getInstance().get(Calendar.YEAR);
		// Covers YEAR_COUNT years, from mStartYear to mStartYear + 9 inclusive.
		wheelYear = initWheel(R.id.wheel_visit_year, mStartYear, mStartYear + YEAR_COUNT - 1);
		wheelMonth = initWheel(R.id.wheel_visit_month, 1, 12);
		wheelDay = initWheel(R.id.wheel_visit_day, 1, 31);
		wheelHour = initWheel(R.id.wheel_visit_hour, 0, 23);
		wheelMinute = initWheel(R.id.wheel_visit_minute, 0, 59);
		findViewById(R.id.visit_time_cancel).setOnClickListener(this);
		findViewById(R.id.visit_time_ok).setOnClickListener(this);
	}

	private WheelView initWheel(int viewId, int min, int max) {
		WheelView wheel = (WheelView) findViewById(viewId);
		wheel.setAdapter(new NumericWheelAdapter(min, max));
		// Only the year wheel stops at its ends; month, day, hour and minute wrap around.
		wheel.setCyclic(viewId != R.id.wheel_visit_year);
		return wheel;
	}

	public void setOnOkClickListener(OnOkClickListener okClickListener) {
		this.okClickListener = okClickListener;
	}

	/**
	 * 转轮设置为手机当前时间
	 */
	public void setCurrentWheelTime() {
		setWheelTime(Calendar.getInstance());
	}

	/**
	 * 转轮设置为给定时间(格式 yyyy-MM-dd HH:mm)，无法解析时设为当前时间
	 */
	public void setWheelTime(String strTime) {
		Calendar calendar = Calendar.getInstance();
		try {
			// If parsing fails for any reason, including a null string, the exception is only
			// printed and the calendar keeps the current time.
			calendar.setTime(mFormat.parse(strTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		setWheelTime(calendar);
	}

	private void setWheelTime(Calendar calendar) {
		// A year before mStartYear would give a negative index here.
		wheelYear.setCurrentItem(calendar.get(Calendar.YEAR) - mStartYear);
		// Calendar.MONTH counts from 0, which matches the index on the 1..12 wheel: March is 2,
		// and index 2 shows 3.
		wheelMonth.setCurrentItem(calendar.get(Calendar.MONTH));
		// Day 1 sits at index 0 on the 1..31 wheel, so one is subtracted.
		wheelDay.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		wheelHour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		wheelMinute.setCurrentItem(calendar.get(Calendar.MINUTE));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.visit_time_cancel:
			dismiss();
			break;
		case R.id.visit_time_ok:
			if (okClickListener != null) {
				// 超出当月天数的日期顺延到下月
				Calendar calendar = Calendar.getInstance();
				// Clearing first zeroes the seconds and milliseconds, so the reported millis fall
				// exactly on the chosen minute.
				calendar.clear();
				// The default Calendar is lenient: choosing day 31 in February of a non-leap year
				// gives March 3.
				calendar.set(mStartYear + wheelYear.getCurrentItem(), wheelMonth.getCurrentItem(),
						wheelDay.getCurrentItem() + 1, wheelHour.getCurrentItem(), wheelMinute.getCurrentItem());
				// The dialog stays open after this call, so the listener must dismiss it if that
				// is wanted.
				okClickListener.onOkClick(mFormat.format(calendar.getTime()), calendar.getTimeInMillis());
			}
			break;
		default:
			break;
		}
	}
}
