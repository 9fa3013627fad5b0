/*
 * Adds a start and end time to local device and channel parameters. It keeps private copies, so
 * the caller's calendars and returned calendars can change without touching the stored times.
 */
package com.pelnezo.ivms8700.component.param;

import android.view.SurfaceHolder;

import com.pelnezo.ivms8700.component.param.p.LocalPCChannel;
import com.pelnezo.ivms8700.component.param.p.LocalPCDevice;

import java.util.Calendar;

/**
 * 8700的回放参数封装
 *
 */
public class PlayBackPCParam8700 extends BasePCParam {

    /**
     * These final instances take only the instant from the constructor arguments, not the passed
     * calendars' time zone or locale.
     */
    private final Calendar mStartCalendar = Calendar.getInstance();
    private final Calendar mEndCalendar = Calendar.getInstance();

    public PlayBackPCParam8700(SurfaceHolder surfaceHolder, LocalPCDevice device,
                               LocalPCChannel channel, Calendar start, Calendar end) {
        super(surfaceHolder, device, channel);

        // start and end must be non-null, or getTimeInMillis throws. Their order is not checked.
        mStartCalendar.setTimeInMillis(start.getTimeInMillis());
        mEndCalendar.setTimeInMillis(end.getTimeInMillis());
    }

    /**
     * Returns a fresh Calendar on each call, so modifying it leaves mStartCalendar intact.
     */
    public Calendar getStartCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mStartCalendar.getTimeInMillis());
        return calendar;
    }

    public Calendar getEndCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mEndCalendar.getTimeInMillis());
        return calendar;
    }
}
