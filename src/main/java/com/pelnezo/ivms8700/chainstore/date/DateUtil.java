/*
 * Turns a year, a one-based month and a day into a Date at local midnight.
 */
package com.pelnezo.ivms8700.chainstore.date;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * 年、月(1-12)、日转为当天0点的日期
     */
    public static Date getDateFromString(int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time-of-day fields. Without it, the current hour, minute and
        // millisecond would leak into the result.
        calendar.clear();
        // Calendar months are zero-based, so month 3 maps to index 2.
        calendar.set(year, monthOfYear - 1, dayOfMonth);
        return calendar.getTime();
    }
}
