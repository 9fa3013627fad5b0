// Stand-in for the PlayM4 player SDK's Player (the native decoder and renderer). It keeps what it is fed:
// ports, an opened stream or file, the time of the current frame, pause, speed, sound and display region.
// It shows the current frame's time on the surface, and a capture is a blank JPEG of the stream's size.
package org.MediaPlayer.PlayM4;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Hands out up to 32 ports from one shared player; a port is opened on a stream or a file, then
 * played, paused and stopped, and its current frame time comes from the data fed to inputData or,
 * for a file, from a thread stepping through the file's frame times. Nothing is decoded: unlike
 * the real player, no picture or audio is produced from the data.
 */
public class Player {

    /** Stream open modes */
    public static final int STREAM_REALTIME = 0;
    public static final int STREAM_FILE = 1;

    // error codes of getLastError
    private static final int ERR_NONE = 0;
    private static final int ERR_PARA = 1;
    private static final int ERR_ORDER = 2;
    private static final int ERR_NO_PORT = 3;
    private static final int ERR_FILE = 4;
    private static final int ERR_BUF_OVER = 5;
    private static final int ERR_NO_FRAME = 6;

    private static final int MAX_PORT = 32;
    private static final int FRAME_INTERVAL = 40;

    private static final Player INSTANCE = new Player();

    private final Port[] mPorts = new Port[MAX_PORT];
    private int mLastError = ERR_NONE;
    private int mSoundPort = -1;

    public static class MPSystemTime {
        public int year;
        public int month;
        public int day;
        public int hour;
        public int min;
        public int sec;
        public int ms;
    }

    public static class MPInteger {
        public int value;
    }

    public static class MPRect {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    /** What one port holds */
    private static class Port {
        int mode = STREAM_REALTIME;
        boolean streamOpen;
        boolean fileOpen;
        boolean playing;
        boolean paused;
        boolean streamEnd;
        int width = StreamFormat.DEFAULT_WIDTH;
        int height = StreamFormat.DEFAULT_HEIGHT;
        long frameTime;
        int speed;
        SurfaceHolder holder;
        MPRect region;
        List<Long> fileFrames;
        long playedMillis;
        Thread fileThread;
        PlayerCallBack.PlayerFileRefCB fileRefCB;
        PlayerCallBack.PlayerPlayEndCB fileEndCB;
        int lastError = ERR_NONE;
        long drawnSecond = -1;
    }

    private Player() {
    }

    public static Player getInstance() {
        return INSTANCE;
    }

    public synchronized int getPort() {
        for (int i = 0; i < MAX_PORT; i++) {
            if (mPorts[i] == null) {
                mPorts[i] = new Port();
                return i;
            }
        }
        mLastError = ERR_NO_PORT;
        return -1;
    }

    public synchronized boolean freePort(int port) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        stopFileThread(p);
        if (mSoundPort == port) {
            mSoundPort = -1;
        }
        mPorts[port] = null;
        return true;
    }

    public synchronized boolean setStreamOpenMode(int port, int mode) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (mode != STREAM_REALTIME && mode != STREAM_FILE) {
            return fail(p, ERR_PARA);
        }
        p.mode = mode;
        return true;
    }

    /** Opens a stream with its header (the header carries the picture size) */
    public synchronized boolean openStream(int port, byte[] header, int headerSize, int bufferSize) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (header == null || headerSize <= 0 || bufferSize <= 0) {
            return fail(p, ERR_PARA);
        }
        if (p.streamOpen || p.fileOpen) {
            return fail(p, ERR_ORDER);
        }
        if (StreamFormat.isHeader(header, 0, headerSize)) {
            p.width = StreamFormat.width(header, 0);
            p.height = StreamFormat.height(header, 0);
        }
        p.streamOpen = true;
        p.streamEnd = false;
        p.frameTime = 0;
        return true;
    }

    public synchronized boolean closeStream(int port) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (!p.streamOpen) {
            return fail(p, ERR_ORDER);
        }
        p.streamOpen = false;
        p.playing = false;
        return true;
    }

    /** Feeds stream data; null data or a size below 1 marks the end of the stream */
    public boolean inputData(int port, byte[] data, int size) {
        PlayerCallBack.PlayerPlayEndCB endCB = null;
        synchronized (this) {
            Port p = port(port);
            if (p == null) {
                return false;
            }
            if (!p.streamOpen) {
                return fail(p, ERR_ORDER);
            }
            if (data == null || size <= 0) {
                endCB = p.streamEnd ? null : p.fileEndCB;
                p.streamEnd = true;
            } else if (p.playing && !p.paused) {
                // The loop stops at the first position that StreamFormat.isFrame rejects and only
                // takes each accepted frame's time, so the data is never decoded as the real
                // player does.
                for (int i = 0; i < size && StreamFormat.isFrame(data, i, size); i += StreamFormat.frameSize(data, i)) {
                    p.frameTime = StreamFormat.frameTime(data, i);
                }
            }
        }
        if (endCB != null) {
            endCB.onPlayEnd(port);
        } else {
            draw(port);
        }
        return true;
    }

    public boolean play(int port, SurfaceHolder holder) {
        synchronized (this) {
            Port p = port(port);
            if (p == null) {
                return false;
            }
            if (!p.streamOpen && !p.fileOpen) {
                return fail(p, ERR_ORDER);
            }
            p.holder = holder;
            p.playing = true;
            p.paused = false;
            if (p.fileOpen && p.fileThread == null) {
                startFileThread(port, p);
            }
        }
        draw(port);
        return true;
    }

    /** nPause 1 pauses, 0 resumes */
    public synchronized boolean pause(int port, int nPause) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (!p.playing) {
            return fail(p, ERR_ORDER);
        }
        p.paused = nPause != 0;
        return true;
    }

    public synchronized boolean stop(int port) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.playing = false;
        p.paused = false;
        p.holder = null;
        stopFileThread(p);
        if (mSoundPort == port) {
            mSoundPort = -1;
        }
        return true;
    }

    public synchronized boolean fast(int port) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (!p.playing || p.speed >= 4) {
            return fail(p, ERR_ORDER);
        }
        p.speed++;
        return true;
    }

    public synchronized boolean slow(int port) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (!p.playing || p.speed <= -4) {
            return fail(p, ERR_ORDER);
        }
        p.speed--;
        return true;
    }

    /** Opens a file recorded from a stream: reads its frames */
    public boolean openFile(int port, String path) {
        PlayerCallBack.PlayerFileRefCB refCB;
        synchronized (this) {
            Port p = port(port);
            if (p == null) {
                return false;
            }
            if (path == null) {
                return fail(p, ERR_PARA);
            }
            if (p.streamOpen || p.fileOpen) {
                return fail(p, ERR_ORDER);
            }
            List<Long> frames = new ArrayList<Long>();
            int[] size = {StreamFormat.DEFAULT_WIDTH, StreamFormat.DEFAULT_HEIGHT};
            try {
                StreamFormat.readFile(path, frames, size);
            } catch (IOException e) {
                return fail(p, ERR_FILE);
            }
            if (frames.isEmpty()) {
                return fail(p, ERR_FILE);
            }
            p.fileFrames = frames;
            p.width = size[0];
            p.height = size[1];
            p.playedMillis = 0;
            p.frameTime = frames.get(0);
            p.fileOpen = true;
            refCB = p.fileRefCB;
        }
        if (refCB != null) {
            refCB.onFileRefDone(port);
        }
        return true;
    }

    public synchronized boolean closeFile(int port) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (!p.fileOpen) {
            return fail(p, ERR_ORDER);
        }
        stopFileThread(p);
        p.fileOpen = false;
        p.playing = false;
        p.fileFrames = null;
        return true;
    }

    public synchronized boolean setFileRefCB(int port, PlayerCallBack.PlayerFileRefCB callBack) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.fileRefCB = callBack;
        return true;
    }

    /** Called when a file (or a stream marked ended by inputData) reaches its end */
    public synchronized boolean setFileEndCB(int port, PlayerCallBack.PlayerPlayEndCB callBack) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        p.fileEndCB = callBack;
        return true;
    }

    /** Total time of the opened file in seconds, -1 on error */
    public synchronized long getFileTime(int port) {
        Port p = port(port);
        if (p == null || !p.fileOpen) {
            fail(p, ERR_ORDER);
            return -1;
        }
        return fileMillis(p) / 1000;
    }

    /** Played time of the opened file in seconds, -1 on error */
    public synchronized int getPlayedTime(int port) {
        Port p = port(port);
        if (p == null || !p.fileOpen) {
            fail(p, ERR_ORDER);
            return -1;
        }
        return (int) (p.playedMillis / 1000);
    }

    public synchronized int getFileTotalFrames(int port) {
        Port p = port(port);
        if (p == null || !p.fileOpen) {
            fail(p, ERR_ORDER);
            return -1;
        }
        return p.fileFrames.size();
    }

    public synchronized boolean setCurrentFrameNum(int port, int frameNum) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (!p.fileOpen) {
            return fail(p, ERR_ORDER);
        }
        if (frameNum < 0 || frameNum >= p.fileFrames.size()) {
            return fail(p, ERR_PARA);
        }
        p.frameTime = p.fileFrames.get(frameNum);
        p.playedMillis = p.frameTime - p.fileFrames.get(0);
        return true;
    }

    /** Time of the current frame (month 1..12) */
    public synchronized boolean getSystemTime(int port, MPSystemTime time) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (time == null) {
            return fail(p, ERR_PARA);
        }
        if (p.frameTime <= 0) {
            return fail(p, ERR_NO_FRAME);
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(p.frameTime);
        time.year = c.get(Calendar.YEAR);
        time.month = c.get(Calendar.MONTH) + 1;
        time.day = c.get(Calendar.DAY_OF_MONTH);
        time.hour = c.get(Calendar.HOUR_OF_DAY);
        time.min = c.get(Calendar.MINUTE);
        time.sec = c.get(Calendar.SECOND);
        time.ms = c.get(Calendar.MILLISECOND);
        return true;
    }

    public synchronized boolean getPictureSize(int port, MPInteger width, MPInteger height) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (width == null || height == null) {
            return fail(p, ERR_PARA);
        }
        if (!p.streamOpen && !p.fileOpen) {
            return fail(p, ERR_ORDER);
        }
        width.value = p.width;
        height.value = p.height;
        return true;
    }

    /** A JPEG of the current frame (blank, of the stream's size) into buffer; jpegSize gets its length */
    public synchronized boolean getJPEG(int port, byte[] buffer, int bufferSize, MPInteger jpegSize) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (buffer == null || jpegSize == null) {
            return fail(p, ERR_PARA);
        }
        if (!p.playing) {
            return fail(p, ERR_ORDER);
        }
        if (p.frameTime <= 0) {
            return fail(p, ERR_NO_FRAME);
        }
        Bitmap bitmap = Bitmap.createBitmap(p.width, p.height, Bitmap.Config.RGB_565);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        byte[] jpeg = out.toByteArray();
        if (jpeg.length > bufferSize || jpeg.length > buffer.length) {
            return fail(p, ERR_BUF_OVER);
        }
        System.arraycopy(jpeg, 0, buffer, 0, jpeg.length);
        jpegSize.value = jpeg.length;
        return true;
    }

    /** Sound is played on one port at a time */
    public synchronized boolean playSound(int port) {
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (!p.playing) {
            return fail(p, ERR_ORDER);
        }
        // Only records the port; the stub produces no audio, unlike the real player, which plays
        // the stream's decoded sound.
        mSoundPort = port;
        return true;
    }

    public synchronized boolean stopSound() {
        mSoundPort = -1;
        return true;
    }

    /** Shows srcRect of the picture (enable 1) or the whole picture again (enable 0) */
    public synchronized boolean setDisplayRegion(int port, int regionNum, MPRect srcRect, SurfaceHolder holder,
            int enable) {
        // regionNum and holder are ignored, and the stored region is never used by draw, so the
        // surface keeps showing the whole picture, unlike the real player, which displays the
        // chosen part.
        Port p = port(port);
        if (p == null) {
            return false;
        }
        if (enable == 0) {
            p.region = null;
            return true;
        }
        if (srcRect == null || srcRect.left < 0 || srcRect.top < 0 || srcRect.right <= srcRect.left
                || srcRect.bottom <= srcRect.top || srcRect.right > p.width || srcRect.bottom > p.height) {
            return fail(p, ERR_PARA);
        }
        p.region = srcRect;
        return true;
    }

    public synchronized int getLastError(int port) {
        Port p = port(port);
        return p == null ? mLastError : p.lastError;
    }

    // ---

    private Port port(int port) {
        if (port < 0 || port >= MAX_PORT || mPorts[port] == null) {
            mLastError = ERR_PARA;
            return null;
        }
        return mPorts[port];
    }

    private boolean fail(Port p, int error) {
        if (p != null) {
            p.lastError = error;
        }
        mLastError = error;
        return false;
    }

    private static long fileMillis(Port p) {
        return p.fileFrames.get(p.fileFrames.size() - 1) - p.fileFrames.get(0);
    }

    /** Plays an opened file: moves the current frame on with the clock and the speed until its end */
    private void startFileThread(final int port, final Port p) {
        p.fileThread = new Thread("Player-file-" + port) {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(FRAME_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                    PlayerCallBack.PlayerPlayEndCB endCB = null;
                    synchronized (Player.this) {
                        if (p.fileThread != this) {
                            return;
                        }
                        if (p.paused) {
                            continue;
                        }
                        long step = p.speed >= 0 ? FRAME_INTERVAL << p.speed : FRAME_INTERVAL >> -p.speed;
                        p.playedMillis = Math.min(p.playedMillis + step, fileMillis(p));
                        long first = p.fileFrames.get(0);
                        for (Long t : p.fileFrames) {
                            if (t - first > p.playedMillis) {
                                break;
                            }
                            p.frameTime = t;
                        }
                        if (p.playedMillis >= fileMillis(p)) {
                            p.fileThread = null;
                            endCB = p.fileEndCB;
                        }
                    }
                    draw(port);
                    if (endCB != null) {
                        endCB.onPlayEnd(port);
                        return;
                    }
                    if (isInterrupted()) {
                        return;
                    }
                }
            }
        };
        p.fileThread.start();
    }

    private void stopFileThread(Port p) {
        if (p.fileThread != null) {
            p.fileThread.interrupt();
            p.fileThread = null;
        }
    }

    /** Shows the current frame's time on the surface, once a second */
    private void draw(int port) {
        SurfaceHolder holder;
        long time;
        synchronized (this) {
            Port p = mPorts[port];
            // Writes the frame's time as text instead of rendering each decoded picture as the
            // real player does.
            if (p == null || !p.playing || p.holder == null || p.frameTime / 1000 == p.drawnSecond) {
                return;
            }
            p.drawnSecond = p.frameTime / 1000;
            holder = p.holder;
            time = p.frameTime;
        }
        if (holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(canvas.getHeight() / 12f);
        canvas.drawColor(Color.BLACK);
        String text = time > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)) : "";
        canvas.drawText(text, canvas.getWidth() / 20f, canvas.getHeight() / 2f, paint);
        holder.unlockCanvasAndPost(canvas);
    }
}
