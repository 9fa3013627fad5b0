/*
 * Immutable value for one week: the year it belongs to, the month and day it starts on, and its
 * display label.
 */
package com.pelnezo.ivms8700.chainstore.date;

/**
 * 一年中的一周：开始日期及显示文字
 */
public class Week {
    private final int yearStart;
    private final int monthStart;
    private final int dayStart;
    private final String weekStr;

    /**
     * monthStart is expected one-based, which is how WeekDate supplies it.
     */
    public Week(int yearStart, int monthStart, int dayStart, String weekStr) {
        this.yearStart = yearStart;
        this.monthStart = monthStart;
        this.dayStart = dayStart;
        this.weekStr = weekStr;
    }

    public int getYearStart() {
        return yearStart;
    }

    /** 开始月份(1-12) */
    public int getMonthStart() {
        return monthStart;
    }

    public int getDayStart() {
        return dayStart;
    }

    /**
     * The label is built by WeekDate and contains the week number and the start and end month.day.
     */
    public String getWeekStr() {
        return weekStr;
    }
}
