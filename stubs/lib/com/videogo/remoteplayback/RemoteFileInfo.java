// Stand-in for the EZVIZ open SDK's RemoteFileInfo: a recording on an EZVIZ device, from its start to its stop time.
package com.videogo.remoteplayback;

import java.util.Calendar;

public class RemoteFileInfo {

    private final Calendar mStartTime;
    private final Calendar mStopTime;

    public RemoteFileInfo(Calendar startTime, Calendar stopTime) {
        mStartTime = startTime;
        mStopTime = stopTime;
    }

    public Calendar getStartTime() {
        return mStartTime;
    }

    public Calendar getStopTime() {
        return mStopTime;
    }
}
