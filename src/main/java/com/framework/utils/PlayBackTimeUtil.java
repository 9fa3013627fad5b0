/*
 * Keeps one static pair of Calendars, with start at index 0 and stop at index 1, as the default
 * range for recording-file searches. The static block sets the pair to today from 00:00:00 to
 * 23:59:59. Each update method overwrites one end from a five-int array and then moves the other
 * end so that stop stays at least one minute after start. Other methods read the pair back as
 * ints, copy it into caller calendars or format it as text.
 */
package com.framework.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class PlayBackTimeUtil
{
    /**
     * 时间间隔
     */
	public final static int PLAYBACK_START_STOP_DAY_SPACE = 0;
	/**
	 * Because this is zero, the span-cap branch in both update methods never runs; only the
	 * one-minute minimum applies.
	 */
	public final static long START_STOP_TIME_SPACE = 0;
	public final static long ONE_MINUTE_TIME = 60000;

    /**
     * 按键录像文件查询默认时间
     */
	static final Calendar[] mDefaultCalendarArray = new GregorianCalendar[2];
	static
	{
		getDefaultCalendarArray()[1] = Calendar.getInstance();

		final int YEAR = getDefaultCalendarArray()[1].get(Calendar.YEAR);
		final int MONTH = getDefaultCalendarArray()[1].get(Calendar.MONTH);
		final int DATE = getDefaultCalendarArray()[1].get(Calendar.DATE);
		getDefaultCalendarArray()[1].get(Calendar.HOUR_OF_DAY);
		getDefaultCalendarArray()[1].get(Calendar.MINUTE);
		// default search starts at midnight of the current day
		final int HOUR = 0;
		final int MINUTE = 0;
		getDefaultCalendarArray()[1].set(YEAR, MONTH, DATE + PLAYBACK_START_STOP_DAY_SPACE, 23, 59, 59);

		getDefaultCalendarArray()[0] = Calendar.getInstance();
		// Start uses the day read from the stop calendar; neither six-argument set clears
		// milliseconds, so they keep the value from getInstance.
		getDefaultCalendarArray()[0].set(YEAR, MONTH, DATE + PLAYBACK_START_STOP_DAY_SPACE, HOUR, MINUTE, 0);
	}

	public static Calendar[] getDefaultCalendarArray()
	{
		return mDefaultCalendarArray;
	}

    /**
     * 获取默认回放的起始和结束时间
     */
	public static int[][] getDefualtSearchTime()
	{
		// Row 0 is start and row 1 is stop, each holding year, one-based month, day, hour and
		// minute; a new array is built on each call.
		int[][] iTimeArray = new int[2][5];
		for (int i = 0; i < 2; i++)
		{
			iTimeArray[i][0] = getDefaultCalendarArray()[i].get(Calendar.YEAR);
			iTimeArray[i][1] = getDefaultCalendarArray()[i].get(Calendar.MONTH) + 1;
			iTimeArray[i][2] = getDefaultCalendarArray()[i].get(Calendar.DAY_OF_MONTH);
			iTimeArray[i][3] = getDefaultCalendarArray()[i].get(Calendar.HOUR_OF_DAY);
			iTimeArray[i][4] = getDefaultCalendarArray()[i].get(Calendar.MINUTE);
		}

		return iTimeArray;
	}

	public static void upDateDefaultSearchStartCalendar(int[] startTime)
	{
		getDefaultCalendarArray()[0].set(Calendar.YEAR, startTime[0]);
		// The value goes straight into Calendar.MONTH, so it is read as zero-based (0 = January),
		// unlike the one-based month from getDefualtSearchTime.
		getDefaultCalendarArray()[0].set(Calendar.MONTH, startTime[1]);
		getDefaultCalendarArray()[0].set(Calendar.DAY_OF_MONTH, startTime[2]);
		getDefaultCalendarArray()[0].set(Calendar.HOUR_OF_DAY, startTime[3]);
		getDefaultCalendarArray()[0].set(Calendar.MINUTE, startTime[4]);
		getDefaultCalendarArray()[0].set(Calendar.SECOND, 0);

		if(START_STOP_TIME_SPACE > 0 && getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0].getTimeInMillis() > START_STOP_TIME_SPACE)
		{
			getDefaultCalendarArray()[1].setTimeInMillis(getDefaultCalendarArray()[0].getTimeInMillis() + START_STOP_TIME_SPACE);
		}
		else if(getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0].getTimeInMillis() < ONE_MINUTE_TIME)
		{
			// For example, start 10:00 with stop at 10:00:30 or earlier moves stop to 10:01:00.
			getDefaultCalendarArray()[1].setTimeInMillis(getDefaultCalendarArray()[0].getTimeInMillis() + ONE_MINUTE_TIME);
		}

	}

	public static void upDateDefaultSearchStopCalendar(int[] stopTime)
	{
		getDefaultCalendarArray()[1].set(Calendar.YEAR, stopTime[0]);
		getDefaultCalendarArray()[1].set(Calendar.MONTH, stopTime[1]);
		getDefaultCalendarArray()[1].set(Calendar.DAY_OF_MONTH, stopTime[2]);
		getDefaultCalendarArray()[1].set(Calendar.HOUR_OF_DAY, stopTime[3]);
		getDefaultCalendarArray()[1].set(Calendar.MINUTE, stopTime[4]);
		getDefaultCalendarArray()[1].set(Calendar.SECOND, 0);

		if(START_STOP_TIME_SPACE > 0 && getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0].getTimeInMillis() > START_STOP_TIME_SPACE)
		{
			getDefaultCalendarArray()[0].setTimeInMillis(getDefaultCalendarArray()[1].getTimeInMillis() - START_STOP_TIME_SPACE);
		}
		else if(getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0].getTimeInMillis() < ONE_MINUTE_TIME)
		{
			// Mirrors the start case by pulling start back to one minute before the new stop.
			getDefaultCalendarArray()[0].setTimeInMillis(getDefaultCalendarArray()[1].getTimeInMillis() - ONE_MINUTE_TIME);
		}
	}

	public static Calendar getSearchFileStopTime()
	{
		// Returns the shared instance, so a caller's changes alter the default stop.
		return getDefaultCalendarArray()[1];
	}

	public static void initDefualtCalendar(Calendar startCalendar, Calendar stopCalendar)
	{
		// Copies only the instants, so both arguments must be non-null and later edits to them
		// leave the defaults untouched.
		startCalendar.setTimeInMillis(getDefaultCalendarArray()[0].getTimeInMillis());
		stopCalendar.setTimeInMillis(getDefaultCalendarArray()[1].getTimeInMillis());
	}

	public static String createTimeString(int[] timeArray)
	{
		// Index 1 prints as given; {Y, 3, 7, 9, 5} gives Y-03-07  09:05, with two spaces before
		// the time.
		return timeArray[0] + "-" + pad(timeArray[1]) + "-" + pad(timeArray[2])
				+ "  " + pad(timeArray[3]) + ":" + pad(timeArray[4]);
	}

	public static String pad(int c)
	{
		// 7 becomes 07, while 12 stays 12.
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}
}
