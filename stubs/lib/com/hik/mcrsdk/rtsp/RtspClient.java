// Stand-in for the RTSP client SDK's RtspClient (com.hik.mcrsdk.rtsp), which pulls live and recorded video
// from the video gateway (MAG). No gateway is reached: it checks the url it is given (rtsp://host:port/...),
// then on its own thread delivers a stream header (data type 1) and frames (data type 2) stamped with the
// current time (live) or with the recording's time from begin on (playback), until stopped; a playback that
// reaches its end time gets the stream-end message (256).
package com.hik.mcrsdk.rtsp;

import org.MediaPlayer.PlayM4.StreamFormat;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps one shared client that maps integer handles to engine threads; each call looks up the
 * handle, then checks the url and the call order, and a failed check leaves its code for
 * getLastError. The user name and password given to startRtspProc and playbackByTime are never
 * used here, where a real RTSP session presents them to the server.
 */
public class RtspClient {

    public static final int DATATYPE_HEADER = 1;
    public static final int DATATYPE_STREAM = 2;
    public static final int RTSPCLIENT_MSG_PLAYBACK_FINISH = 256;

    // error codes of getLastError
    private static final int ERR_NONE = 0;
    private static final int ERR_PARAM = 1;
    private static final int ERR_HANDLE = 2;
    private static final int ERR_URL = 3;
    private static final int ERR_ORDER = 4;

    private static final int FRAME_INTERVAL = 40;
    private static final Pattern URL = Pattern.compile("^rtsp://[^/:\\s]+:(\\d{1,5})/.+");

    private static final RtspClient INSTANCE = new RtspClient();

    private final Map<Integer, Engine> mEngines = new HashMap<Integer, Engine>();
    private int mNextHandle = 0;
    private int mLastError = ERR_NONE;

    /** One client engine and its stream thread */
    private class Engine extends Thread {
        final int handle;
        final RtspClientCallback callback;
        boolean playback;
        long begin;
        long end;
        volatile boolean stopped;
        volatile boolean paused;

        Engine(int handle, RtspClientCallback callback) {
            super("RtspClient-" + handle);
            this.handle = handle;
            this.callback = callback;
        }

        @Override
        public void run() {
            byte[] header = StreamFormat.header(StreamFormat.DEFAULT_WIDTH, StreamFormat.DEFAULT_HEIGHT);
            callback.onDataCallBack(handle, DATATYPE_HEADER, header, header.length, 0, 0, 0);
            long streamTime = begin;
            while (!stopped) {
                if (!paused) {
                    long time = playback ? streamTime : System.currentTimeMillis();
                    if (playback && time >= end) {
                        callback.onMessageCallBack(handle, RTSPCLIENT_MSG_PLAYBACK_FINISH, 0, 0, 0);
                        return;
                    }
                    byte[] frame = StreamFormat.frame(time);
                    callback.onDataCallBack(handle, DATATYPE_STREAM, frame, frame.length, 0, 0, 0);
                    streamTime += FRAME_INTERVAL;
                }
                try {
                    Thread.sleep(FRAME_INTERVAL);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private RtspClient() {
    }

    public static RtspClient getInstance() {
        return INSTANCE;
    }

    /** Returns the handle of a new engine, -1 on error */
    public synchronized int createRtspClientEngine(RtspClientCallback callback, int type) {
        if (callback == null) {
            mLastError = ERR_PARAM;
            return -1;
        }
        int handle = mNextHandle++;
        mEngines.put(handle, new Engine(handle, callback));
        return handle;
    }

    /** Live stream */
    public synchronized boolean startRtspProc(int handle, String url, String userName, String password) {
        Engine engine = engine(handle);
        if (engine == null || !checkUrl(url) || !checkNotStarted(engine)) {
            return false;
        }
        engine.start();
        return true;
    }

    /** Recorded stream from begin to end */
    public synchronized boolean playbackByTime(int handle, String url, String userName, String password,
            ABS_TIME begin, ABS_TIME end) {
        Engine engine = engine(handle);
        if (engine == null || !checkUrl(url) || !checkNotStarted(engine)) {
            return false;
        }
        if (begin == null || end == null || toMillis(end) <= toMillis(begin)) {
            mLastError = ERR_PARAM;
            return false;
        }
        engine.playback = true;
        engine.begin = toMillis(begin);
        engine.end = toMillis(end);
        engine.start();
        return true;
    }

    /** The url of a recording on the MAG given in info */
    public String generatePlaybackUrl(PlaybackInfo info) {
        if (info == null || info.getPlaybackUrl() == null || info.getPlaybackUrl().length() == 0) {
            mLastError = ERR_PARAM;
            return "";
        }
        return "rtsp://" + info.getMagIp() + ":" + info.getMagPort() + "/" + info.getPlaybackUrl();
    }

    public synchronized boolean pause(int handle) {
        return setPaused(handle, true);
    }

    public synchronized boolean resume(int handle) {
        return setPaused(handle, false);
    }

    public synchronized boolean stopRtspProc(int handle) {
        Engine engine = engine(handle);
        if (engine == null) {
            return false;
        }
        engine.stopped = true;
        return true;
    }

    public synchronized boolean releaseRtspClientEngineer(int handle) {
        Engine engine = engine(handle);
        if (engine == null) {
            return false;
        }
        engine.stopped = true;
        mEngines.remove(handle);
        return true;
    }

    public synchronized int getLastError() {
        return mLastError;
    }

    // ---

    private Engine engine(int handle) {
        Engine engine = mEngines.get(handle);
        if (engine == null) {
            mLastError = ERR_HANDLE;
        }
        return engine;
    }

    private boolean checkUrl(String url) {
        Matcher m = url == null ? null : URL.matcher(url);
        if (m == null || !m.matches() || Integer.parseInt(m.group(1)) > 65535) {
            mLastError = ERR_URL;
            return false;
        }
        return true;
    }

    private boolean checkNotStarted(Engine engine) {
        if (engine.getState() != Thread.State.NEW || engine.stopped) {
            mLastError = ERR_ORDER;
            return false;
        }
        return true;
    }

    private boolean setPaused(int handle, boolean paused) {
        Engine engine = engine(handle);
        if (engine == null) {
            return false;
        }
        if (!engine.isAlive() || engine.paused == paused) {
            mLastError = ERR_ORDER;
            return false;
        }
        engine.paused = paused;
        return true;
    }

    private static long toMillis(ABS_TIME t) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(t.getYear(), t.getMonth() - 1, t.getDay(), t.getHour(), t.getMinute(), t.getSecond());
        return c.getTimeInMillis();
    }
}
