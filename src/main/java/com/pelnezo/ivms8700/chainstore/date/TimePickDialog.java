/*
 * Date dialog built on a shared layout with year, month and day wheels; the week wheel is hidden.
 * The constructor seeds each wheel as an index offset from its first value. OK converts the
 * indices back to values, clamps the day to the chosen month's length, formats the date as
 * year-month-day with zero-padded month and day, and passes it to the listener. Cancel dismisses
 * the dialog; OK does not dismiss it here.
 */
package com.pelnezo.ivms8700.chainstore.date;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.widget.wheelview.NumericWheelAdapter;
import com.pelnezo.ivms8700.widget.wheelview.WheelView;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择对话框：年、月、日三个转轮，可隐藏其中的转轮
 */
public class TimePickDialog extends Dialog implements View.OnClickListener {
    /** 可选的最早年份 */
    protected static final int START_YEAR = 2000;

    private WheelView wheelYear, wheelMonth, wheelDay;
    private OnOkClickListener okClickListener;

    public interface OnOkClickListener {
        /** monthOfYear为1-12 */
        void onOkClick(String strTime, int year, int monthOfYear, int dayOfMonth);
    }

    public TimePickDialog(Context context, int year, int monthOfYear, int dayOfMonth) {
        super(context, R.style.chain_time_dialog);
        setContentView(R.layout.chain_date_pick_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Taking the larger of the given year and the current year keeps a future starting year
        // inside the wheel's range.
        int maxYear = Math.max(year, Calendar.getInstance().get(Calendar.YEAR));
        wheelYear = (WheelView) findViewById(R.id.chain_wheel_year);
        wheelYear.setAdapter(new NumericWheelAdapter(START_YEAR, maxYear));
        // The wheel index is the offset from START_YEAR, so a year 5 past START_YEAR selects index
        // 5.
        wheelYear.setCurrentItem(year - START_YEAR);
        wheelMonth = (WheelView) findViewById(R.id.chain_wheel_month);
        wheelMonth.setAdapter(new NumericWheelAdapter(1, 12));
        // Cyclic wheels wrap around, so scrolling past 12 returns to 1.
        wheelMonth.setCyclic(true);
        wheelMonth.setCurrentItem(monthOfYear - 1);
        wheelDay = (WheelView) findViewById(R.id.chain_wheel_day);
        // The day wheel always offers 1 to 31 whatever the month. Days that don't exist in the
        // month are corrected only when OK is pressed.
        wheelDay.setAdapter(new NumericWheelAdapter(1, 31));
        wheelDay.setCyclic(true);
        wheelDay.setCurrentItem(dayOfMonth - 1);
        // The shared layout also contains the week wheel, which only WeekPickDialog uses.
        findViewById(R.id.chain_wheel_week).setVisibility(View.GONE);
        findViewById(R.id.chain_date_cancel).setOnClickListener(this);
        findViewById(R.id.chain_date_ok).setOnClickListener(this);
    }

    public void setOnOkClickListener(OnOkClickListener okClickListener) {
        this.okClickListener = okClickListener;
    }

    /** 隐藏年转轮 */
    public void setWheelYearDis(boolean dis) {
        wheelYear.setVisibility(dis ? View.GONE : View.VISIBLE);
    }

    /** 隐藏月转轮 */
    public void setWheelMonthDis(boolean dis) {
        wheelMonth.setVisibility(dis ? View.GONE : View.VISIBLE);
    }

    /** 隐藏日转轮 */
    public void setWheelDayDis(boolean dis) {
        wheelDay.setVisibility(dis ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chain_date_cancel:
                dismiss();
                break;
            case R.id.chain_date_ok:
                // Without a listener, OK does nothing at all, not even dismiss.
                if (okClickListener != null) {
                    int year = START_YEAR + wheelYear.getCurrentItem();
                    int month = wheelMonth.getCurrentItem() + 1;
                    // 超出当月天数的日期取当月最后一天
                    Calendar calendar = Calendar.getInstance();
                    calendar.clear();
                    // The calendar is cleared and set to the 1st so that getActualMaximum reflects
                    // the chosen month and year.
                    calendar.set(year, month - 1, 1);
                    // Example: month 2 of a non-leap year with wheel day 31 gives a maximum of 28,
                    // so day becomes 28.
                    int day = Math.min(wheelDay.getCurrentItem() + 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                    String strTime = String.format(Locale.getDefault(), "%d-%02d-%02d", year, month, day);
                    okClickListener.onOkClick(strTime, year, month, day);
                }
                break;
            default:
                break;
        }
    }
}
