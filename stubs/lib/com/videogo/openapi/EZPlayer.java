// Stand-in for the EZVIZ open SDK's EZPlayer: live view and playback of an EZVIZ camera. No camera is reached:
// a play runs a stand-in stream on its own thread, shown through the PlayM4 player stand-in, and answers through the
// Handler (what 102: playing, 103: failed with the error code in arg1, 133: stopped; a playback answers 202: playing,
// 203: failed, 201: reached its stop time). A local record hands the
// stream's header and frames to the OutputDataCB; a capture is a blank picture of the video level's size.
package com.videogo.openapi;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.hik.streamconvert.StreamConvertCB;
import com.videogo.exception.BaseException;
import com.videogo.remoteplayback.RemoteFileInfo;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.StreamFormat;

public class EZPlayer {

    public static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
    public static final int MSG_REALPLAY_PLAY_FAIL = 103;
    public static final int MSG_REALPLAY_STOP_SUCCESS = 133;
    public static final int MSG_REMOTEPLAYBACK_PLAY_FINISH = 201;
    public static final int MSG_REMOTEPLAYBACK_PLAY_SUCCESS = 202;
    public static final int MSG_REMOTEPLAYBACK_PLAY_FAIL = 203;

    private static final int ERROR_NO_SURFACE = 0;
    private static final int FRAME_INTERVAL = 40;

    private final String mCameraId;
    private EZConstants.EZVideoLevel mVideoLevel = EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED;
    private Handler mHandler;
    private SurfaceHolder mSurfaceHolder;
    private Thread mPlayThread;
    private int mPort = -1;
    private StreamConvertCB.OutputDataCB mRecordCB;
    private boolean mRecordHeaderSent;
    private boolean mSoundOn;
    private boolean mTalking;

    EZPlayer(String cameraId) {
        mCameraId = cameraId;
    }

    public synchronized void setVideoLevel(EZConstants.EZVideoLevel videoLevel) throws BaseException {
        if (videoLevel == null) {
            throw new BaseException("no video level for " + mCameraId, 0);
        }
        mVideoLevel = videoLevel;
    }

    public synchronized void setHandler(Handler handler) {
        mHandler = handler;
    }

    public synchronized void setSurfaceHold(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (mPort != -1) {
            Player.getInstance().play(mPort, holder);
        }
    }

    /** Starts the live view; the result comes through the Handler */
    public synchronized boolean startRealPlay() {
        return start(0, 0);
    }

    public synchronized boolean stopRealPlay() {
        return stopPlay();
    }

    /** Plays a recording from its start; at its stop time the play stops (133) */
    public synchronized boolean startPlayback(RemoteFileInfo file) {
        if (file == null) {
            send(MSG_REMOTEPLAYBACK_PLAY_FAIL, 0);
            return false;
        }
        return start(file.getStartTime().getTimeInMillis(), file.getStopTime().getTimeInMillis());
    }

    public synchronized boolean stopPlayback() {
        return stopPlay();
    }

    /**
     * In this stub a voice talk only sets a flag: no audio goes to the camera and nothing is
     * answered through the Handler, unlike the SDK, where a talk opens a voice channel with the
     * device.
     */
    public synchronized boolean startVoiceTalk() {
        if (mPlayThread == null || mTalking) {
            return false;
        }
        mTalking = true;
        return true;
    }

    public synchronized boolean stopVoiceTalk() {
        if (!mTalking) {
            return false;
        }
        mTalking = false;
        return true;
    }

    /**
     * In this stub turning sound on only sets a flag and nothing is heard, unlike the SDK, which
     * plays the camera's audio.
     */
    public synchronized boolean openSound() {
        if (mPlayThread == null) {
            return false;
        }
        mSoundOn = true;
        return true;
    }

    public synchronized boolean closeSound() {
        if (!mSoundOn) {
            return false;
        }
        mSoundOn = false;
        return true;
    }

    /** The current picture, null when not playing */
    public synchronized Bitmap capturePicture() {
        if (mPlayThread == null) {
            return null;
        }
        return Bitmap.createBitmap(width(), height(), Bitmap.Config.RGB_565);
    }

    /** Hands the stream (header first) to callBack until stopLocalRecord */
    public synchronized boolean startLocalRecord(StreamConvertCB.OutputDataCB callBack) {
        if (mPlayThread == null || mRecordCB != null || callBack == null) {
            return false;
        }
        mRecordCB = callBack;
        mRecordHeaderSent = false;
        return true;
    }

    public synchronized boolean stopLocalRecord() {
        if (mRecordCB == null) {
            return false;
        }
        mRecordCB = null;
        return true;
    }

    // ---

    /** Runs the stream: live (end 0) stamped with the current time, else from begin to end */
    private boolean start(final long begin, final long end) {
        if (mPlayThread != null) {
            return false;
        }
        int fail = end > 0 ? MSG_REMOTEPLAYBACK_PLAY_FAIL : MSG_REALPLAY_PLAY_FAIL;
        if (mSurfaceHolder == null) {
            send(fail, ERROR_NO_SURFACE);
            return false;
        }
        mPort = Player.getInstance().getPort();
        if (mPort == -1) {
            send(fail, Player.getInstance().getLastError(mPort));
            return false;
        }
        byte[] header = header();
        Player.getInstance().openStream(mPort, header, header.length, 1024 * 1024);
        Player.getInstance().play(mPort, mSurfaceHolder);
        mPlayThread = new Thread("EZPlayer-" + mCameraId) {
            @Override
            public void run() {
                long streamTime = begin;
                while (true) {
                    synchronized (EZPlayer.this) {
                        if (mPlayThread != this) {
                            return;
                        }
                        if (end > 0 && streamTime >= end) {
                            stopPlay();
                            send(MSG_REMOTEPLAYBACK_PLAY_FINISH, 0);
                            return;
                        }
                        byte[] frame = StreamFormat.frame(end > 0 ? streamTime : System.currentTimeMillis());
                        streamTime += FRAME_INTERVAL;
                        Player.getInstance().inputData(mPort, frame, frame.length);
                        if (mRecordCB != null) {
                            if (!mRecordHeaderSent) {
                                byte[] header = header();
                                mRecordCB.onOutputData(header, header.length, 0, null);
                                mRecordHeaderSent = true;
                            }
                            mRecordCB.onOutputData(frame, frame.length, 0, null);
                        }
                    }
                    try {
                        Thread.sleep(FRAME_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        mPlayThread.start();
        send(end > 0 ? MSG_REMOTEPLAYBACK_PLAY_SUCCESS : MSG_REALPLAY_PLAY_SUCCESS, 0);
        return true;
    }

    private boolean stopPlay() {
        if (mPlayThread == null) {
            return false;
        }
        mPlayThread = null;
        mRecordCB = null;
        mSoundOn = false;
        mTalking = false;
        Player.getInstance().stop(mPort);
        Player.getInstance().closeStream(mPort);
        Player.getInstance().freePort(mPort);
        mPort = -1;
        send(MSG_REALPLAY_STOP_SUCCESS, 0);
        return true;
    }

    private void send(int what, int arg1) {
        if (mHandler != null) {
            mHandler.obtainMessage(what, arg1, 0).sendToTarget();
        }
    }

    private byte[] header() {
        return StreamFormat.header(width(), height());
    }

    private int width() {
        switch (mVideoLevel) {
        case VIDEO_LEVEL_HD:
            return 1280;
        case VIDEO_LEVEL_FLUNET:
            return 352;
        default:
            return StreamFormat.DEFAULT_WIDTH;
        }
    }

    private int height() {
        switch (mVideoLevel) {
        case VIDEO_LEVEL_HD:
            return 720;
        case VIDEO_LEVEL_FLUNET:
            return 288;
        default:
            return StreamFormat.DEFAULT_HEIGHT;
        }
    }
}
