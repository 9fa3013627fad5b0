/*
 * Week dialog on the shared date layout: the month and day wheels are hidden, leaving a year wheel
 * and a week wheel. The week wheel's items come from a WeekDate that setWeekYear rebuilds for the
 * constructor's year. It is rebuilt again whenever the year wheel stops scrolling. OK hands the
 * selected Week and its label to the listener; cancel dismisses.
 */
package com.pelnezo.ivms8700.chainstore.date;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.widget.wheelview.NumericWheelAdapter;
import com.pelnezo.ivms8700.widget.wheelview.OnWheelScrollListener;
import com.pelnezo.ivms8700.widget.wheelview.WheelAdapter;
import com.pelnezo.ivms8700.widget.wheelview.WheelView;

import java.util.Calendar;

/**
 * 周选择对话框：年转轮和该年的周转轮
 */
public class WeekPickDialog extends Dialog implements View.OnClickListener {
    private WheelView wheelYear, wheelWeek;
    private WeekDate mWeekDate;
    private OnOkClickListener okClickListener;

    public interface OnOkClickListener {
        void onOkClick(String strTime, Week week);
    }

    public WeekPickDialog(Context context, int year) {
        super(context, R.style.chain_time_dialog);
        setContentView(R.layout.chain_date_pick_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The year range and index offset use TimePickDialog.START_YEAR, so the two dialogs map
        // wheel indices the same way.
        int maxYear = Math.max(year, Calendar.getInstance().get(Calendar.YEAR));
        wheelYear = (WheelView) findViewById(R.id.chain_wheel_year);
        wheelYear.setAdapter(new NumericWheelAdapter(TimePickDialog.START_YEAR, maxYear));
        wheelYear.setCurrentItem(year - TimePickDialog.START_YEAR);
        wheelYear.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // 年份变了，重新计算周
                setWeekYear(TimePickDialog.START_YEAR + wheel.getCurrentItem());
            }
        });
        findViewById(R.id.chain_wheel_month).setVisibility(View.GONE);
        findViewById(R.id.chain_wheel_day).setVisibility(View.GONE);
        wheelWeek = (WheelView) findViewById(R.id.chain_wheel_week);
        // This must come after wheelWeek is looked up, because setWeekYear reads and resets that
        // wheel.
        setWeekYear(year);
        findViewById(R.id.chain_date_cancel).setOnClickListener(this);
        findViewById(R.id.chain_date_ok).setOnClickListener(this);
    }

    private void setWeekYear(int year) {
        // The current week index is read before swapping adapters and restored afterwards. For
        // example, the 10th week stays selected when the year changes.
        int index = wheelWeek.getCurrentItem();
        mWeekDate = new WeekDate(year);
        mWeekDate.initDate();
        // The adapter reads the mWeekDate field on every call, so it always reflects the most
        // recent year.
        wheelWeek.setAdapter(new WheelAdapter() {
            @Override
            public int getItemsCount() {
                return mWeekDate.getWeeks().size();
            }

            @Override
            public String getItem(int position) {
                return mWeekDate.getWeeks().get(position).getWeekStr();
            }

            @Override
            public int getMaximumLength() {
                // Returns the character length of the longest week label, recomputed over all
                // weeks on each call.
                int max = 0;
                for (Week week : mWeekDate.getWeeks()) {
                    max = Math.max(max, week.getWeekStr().length());
                }
                return max;
            }
        });
        wheelWeek.setCurrentItem(index);
    }

    public void setOnOkClickListener(OnOkClickListener okClickListener) {
        this.okClickListener = okClickListener;
    }

    /** 选中第index周(从0开始) */
    public void setIndexWeek(int index) {
        // Negative indices, such as -1 from WeekDate for a date outside the year, are ignored,
        // leaving the current selection in place.
        if (index >= 0) {
            wheelWeek.setCurrentItem(index);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chain_date_cancel:
                dismiss();
                break;
            case R.id.chain_date_ok:
                if (okClickListener != null) {
                    // The wheel position is used directly as an index into the current year's week
                    // list.
                    Week week = mWeekDate.getWeeks().get(wheelWeek.getCurrentItem());
                    okClickListener.onOkClick(week.getWeekStr(), week);
                }
                break;
            default:
                break;
        }
    }
}
