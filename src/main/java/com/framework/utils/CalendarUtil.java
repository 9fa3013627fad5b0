/*
 * Converts between Calendar values, two text layouts and epoch milliseconds, and fills the SDK's
 * ABS_TIME. The dashed layout is yyyy-MM-ddTHH:mm:ss.000Z and the compact one is yyyyMMddTHHmmssZ.
 * Each layout has a formatter, a parser returning a Calendar and a parser returning a long.
 * Formatting and parsing use the default time zone, and no state is kept between calls.
 */
package com.framework.utils;

import com.hik.mcrsdk.rtsp.ABS_TIME;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtil {
    public static String converTime(Calendar calenderTime) {
        // The comma marks where the T goes and the trailing dot marks where the suffix goes; both
        // are swapped in below, so a time of 08:05:09 ends as T08:05:09.000Z.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss.");
        String realTime = df.format(calenderTime.getTime());
        realTime = realTime.replace(',', 'T');
        // The formatted text holds only that one dot, so this appends .000Z; the Z is literal text
        // and no UTC conversion happens.
        realTime = realTime.replace(".", ".000Z");
        return realTime;
    }

    public static String converTimeTZ(Calendar calenderTime) {
        // Same substitution scheme, yielding yyyyMMddTHHmmssZ.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd,HHmmss.");
        String realTime = df.format(calenderTime.getTime());
        realTime = realTime.replace(',', 'T');
        realTime = realTime.replace(".", "Z");
        return realTime;
    }

    public static ABS_TIME calendarToABS(Calendar timeValue) {
        ABS_TIME startTimeST = new ABS_TIME();
        startTimeST.setYear(timeValue.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so March (2) is stored as 3; milliseconds are not carried
        // over.
        startTimeST.setMonth(timeValue.get(Calendar.MONTH) + 1);
        startTimeST.setDay(timeValue.get(Calendar.DAY_OF_MONTH));
        startTimeST.setHour(timeValue.get(Calendar.HOUR_OF_DAY));
        startTimeST.setMinute(timeValue.get(Calendar.MINUTE));
        startTimeST.setSecond(timeValue.get(Calendar.SECOND));
        return startTimeST;
    }

    public static Calendar converTime(String time) {
        // The current time is what comes back when the input is null, empty or unparsable.
        Date date = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        if (!StringUtil.isStrEmpty(time))
        {
            String realTime = time.replace("T", " ");
            // yyyy-MM-ddTHH:mm:ss.000Z becomes yyyy-MM-dd HH:mm:ssZ; DateFormat.parse(String)
            // stops after the seconds and ignores the trailing Z, or any other millisecond text
            // such as .500Z.
            realTime = realTime.replace(".000", "");
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                date = df.parse(realTime);
                calendar.setTime(date);
            } catch (ParseException e) {
            }
        }
        return calendar;
    }

    public static Calendar converTimeTZ(String time) {
        Date date = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        if (!StringUtil.isStrEmpty(time))
        {
            String realTime = time.replace("T", " ");
            // Removes every Z, so yyyyMMddTHHmmssZ becomes yyyyMMdd HHmmss.
            realTime = realTime.replace("Z", "");
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HHmmss");
            try {
                date = df.parse(realTime);
                calendar.setTime(date);
            } catch (ParseException e) {
            }
        }
        return calendar;
    }

    public static long converLongTime(String time) {
        // Zero is returned for empty or unparsable text, unlike converTime(String), which falls
        // back to now.
        long ret = 0;
        if (!StringUtil.isStrEmpty(time))
        {
            String realTime = time.replace("T", " ");
            realTime = realTime.replace(".000", "");
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = df.parse(realTime);
                ret = date.getTime();
            } catch (ParseException e) {
            }
        }
        return ret;
    }

    public static long converLongTimeTZ(String time) {
        long ret = 0;
        if (!StringUtil.isStrEmpty(time))
        {
            String realTime = time.replace("T", " ");
            realTime = realTime.replace("Z", "");
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HHmmss");
            try {
                Date date = df.parse(realTime);
                ret = date.getTime();
            } catch (ParseException e) {
            }
        }
        return ret;
    }

    public static long getCurDayEndTime(final long curTime)
    {
        long ret = curTime;
        // Zero and negative inputs come back unchanged.
        if(0 < curTime)
        {
            Calendar curCalendar = Calendar.getInstance();
            curCalendar.setTimeInMillis(curTime);

            // Year down to millisecond are all overwritten, so the result is 23:59:59.999 on
            // curTime's local day, with nothing left from the current time.
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.set(Calendar.YEAR, curCalendar.get(Calendar.YEAR));
            endCalendar.set(Calendar.MONTH, curCalendar.get(Calendar.MONTH));
            endCalendar.set(Calendar.DAY_OF_MONTH, curCalendar.get(Calendar.DAY_OF_MONTH));
            endCalendar.set(Calendar.HOUR_OF_DAY, 23);
            endCalendar.set(Calendar.MINUTE, 59);
            endCalendar.set(Calendar.SECOND, 59);
            endCalendar.set(Calendar.MILLISECOND, 999);
            ret = endCalendar.getTimeInMillis();
        }
        return ret;
    }
}
