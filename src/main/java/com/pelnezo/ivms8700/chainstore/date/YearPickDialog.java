/*
 * TimePickDialog with the month and day wheels hidden. OK still reports the passed-in month and
 * day, with the day clamped to that month's length in the chosen year.
 */
package com.pelnezo.ivms8700.chainstore.date;

import android.content.Context;

/**
 * 年份选择对话框：只显示年转轮，月、日保持传入的值
 */
public class YearPickDialog extends TimePickDialog {

    public YearPickDialog(Context context, int year, int monthOfYear, int dayOfMonth) {
        super(context, year, monthOfYear, dayOfMonth);
        setWheelMonthDis(true);
        setWheelDayDis(true);
    }
}
