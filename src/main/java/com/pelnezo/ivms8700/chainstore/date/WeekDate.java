/*
 * Splits one calendar year into Monday-to-Sunday weeks, with the first and last weeks clipped at
 * the year's edges. Both lists stay empty until initDate runs, so lookups return -1 before then.
 * mWeeks and mStarts are parallel, and mStarts carries one extra final entry. That lets week i
 * cover the half-open range from start i up to start i+1.
 */
package com.pelnezo.ivms8700.chainstore.date;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 一年的所有周：周一到周日，第一周从1月1日开始，最后一周到12月31日结束
 */
public class WeekDate {
    private final int mYear;
    private final List<Week> mWeeks = new ArrayList<Week>();
    /** 每周开始时间(毫秒)，最后多一项为下一年1月1日 */
    private final List<Long> mStarts = new ArrayList<Long>();

    public WeekDate(int year) {
        mYear = year;
    }

    /**
     * 计算这一年的各周
     */
    public void initDate() {
        mWeeks.clear();
        mStarts.clear();
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(mYear, Calendar.JANUARY, 1);
        // Example: if January 1 falls on a Wednesday, week 1 runs Wednesday to Sunday, and week 2
        // starts on the following Monday.
        while (start.get(Calendar.YEAR) == mYear) {
            Calendar end = (Calendar) start.clone();
            // 周日为一周最后一天
            while (end.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY
                    && end.get(Calendar.DAY_OF_YEAR) < end.getActualMaximum(Calendar.DAY_OF_YEAR)) {
                end.add(Calendar.DAY_OF_MONTH, 1);
            }
            String str = String.format(Locale.getDefault(), "第%d周(%02d.%02d-%02d.%02d)", mWeeks.size() + 1,
                    start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH),
                    end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH));
            mWeeks.add(new Week(mYear, start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH), str));
            mStarts.add(start.getTimeInMillis());
            // The end object becomes the next start, one day later. After the last week this lands
            // on January 1 of the next year, which ends the loop.
            start = end;
            start.add(Calendar.DAY_OF_MONTH, 1);
        }
        // This sentinel start of the next year closes the last week's range.
        mStarts.add(start.getTimeInMillis());
    }

    public List<Week> getWeeks() {
        return mWeeks;
    }

    /**
     * 日期所在周的索引，不在这一年时返回-1
     */
    public int getWeekIndexByDate(long time) {
        for (int i = 0; i < mWeeks.size(); i++) {
            // mStarts always holds one more entry than mWeeks, so i + 1 stays in bounds.
            if (time >= mStarts.get(i) && time < mStarts.get(i + 1)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 日期所在的周，不在这一年时返回null
     */
    public Week getWeekByDate(long time) {
        int index = getWeekIndexByDate(time);
        return index < 0 ? null : mWeeks.get(index);
    }
}
