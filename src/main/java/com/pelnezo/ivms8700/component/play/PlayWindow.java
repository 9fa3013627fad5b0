/*
 * Runs the playback commands for one SurfaceView one at a time. The command list holds the current
 * command at index 0 and at most one waiting command after it. A new start stops the current
 * command when needed, and the waiting command begins only once the stop callback arrives. Command
 * status callbacks come from a background thread, are posted to the main handler, and are handled
 * under the list lock before being passed to one window listener.
 */
package com.pelnezo.ivms8700.component.play;

import android.os.Handler;
import android.view.SurfaceView;

import com.pelnezo.ivms8700.util.Logger;

import java.util.ArrayList;

public class PlayWindow {
    protected final String TAG = this.getClass().getSimpleName();
    protected SurfaceView mSurfaceView = null;
    /**
     * Index 0 is the command running or stopping; index 1, if present, is the newest command
     * waiting to start. The list never holds more than two entries.
     */
    protected final ArrayList<PCCmd> mPlayActionList = new ArrayList<PCCmd>();
    protected PCCmd.OnCommandStatusListener mOnActionListenerIn = null;
    protected OnWindowListener mOnWindowListenerOut = null;
    protected Handler mMainHandler = null;
    /**
     * This constructor skips init and leaves the SurfaceView, handler and command listener null.
     */
    public PlayWindow() {
    }
    
    public PlayWindow(SurfaceView surfaceView, Handler mainHandler) {
        mSurfaceView = surfaceView;
        mMainHandler = mainHandler;
        this.init();
    }

    public void startPlay(PCCmd playAction) {
        synchronized (mPlayActionList) {
            playAction.setOnCommandStatusListener(mOnActionListenerIn);

            if (mPlayActionList.size() > 0) {
                // Only the current command survives the clear, so any earlier waiting command is
                // dropped. Example: with the list [A stopping, B], starting C gives [A, C], and B
                // never runs.
                PCCmd oldPlayAction = mPlayActionList.get(0);
                mPlayActionList.clear();

                Logger.i(TAG, " startPlay1 A status: " + oldPlayAction.getCommandStatus());
                switch (oldPlayAction.getCommandStatus()) {
                    // An idle old command is discarded and the new one starts at once, leaving
                    // only the new command in the list.
                    case IDLE:
                        playAction.startTask();
                        break;
                    case STARTING:
                        // 播放未完成,加入队列，停止正在播放的
                        mPlayActionList.add(oldPlayAction);
                        stopAction(oldPlayAction);
                        break;
                    case PLAYING:
                        // 直接停止,继续播放队列中的
                        mPlayActionList.add(oldPlayAction);
                        stopAction(oldPlayAction);
                        break;
                    case STOPING:
                        // 放入队列，等待停止完成
                        mPlayActionList.add(oldPlayAction);
                        break;
                }

            } else {
                playAction.startTask();// 直接启动播放当前的
            }

            Logger.i(TAG, " startPlay1 B size: " + mPlayActionList.size());
            // Added in every case: alone if it was started directly, otherwise behind the old
            // command until that command's stop callback starts it.
            mPlayActionList.add(playAction);
        }
    }

    /**
     * Asks the current command to stop and returns it, or returns null when the list is empty. Any
     * waiting command is dropped, so the stop callback finds a single entry and reports a full
     * stop instead of a restart.
     */
    public PCCmd stopPlay() {
        synchronized (mPlayActionList) {
            PCCmd playAction = null;
            if (mPlayActionList.size() <= 0) {
                return playAction;
            }
            playAction = mPlayActionList.get(0);
            mPlayActionList.clear();
            mPlayActionList.add(playAction);
            // 此处，直接停止，之后启动另外一个时候，等分支 STOPING
            // 所以，将它添加到列表中
            stopAction(playAction);
            return playAction;
        }
    }

    public int getActionListSize() {
        synchronized (mPlayActionList) {
            return mPlayActionList.size();
        }
    }

    public PCCmd getFirstAction() {
        synchronized (mPlayActionList) {
            PCCmd playAction = null;
            if (mPlayActionList.size() > 0) {
                playAction = mPlayActionList.get(0);
            }

            return playAction;
        }

    }

    public void setOnWindowListener(OnWindowListener onWindowListener) {
        mOnWindowListenerOut = onWindowListener;
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    /**
     * Always passes null as the info text to the window listener.
     */
    protected void onStartFinishUI(boolean isSucc, int lastErrorCode, BasePCReceiver pcReceiver) {
        if (mOnWindowListenerOut != null) {
            mOnWindowListenerOut.onStartFinishUI(isSucc, lastErrorCode, null, pcReceiver);
        }
    }

    /**
     * Runs on the handler thread once a command has stopped. With one entry, the list empties and
     * a stop is reported. With two, the last entry (the waiting command) is started and reported
     * as a restart. Example: [A, B] becomes [B], and onReStartUI receives B's receiver. An empty
     * list does nothing.
     */
    private void onStopFinishUI(BasePCReceiver receiver) {
        synchronized (mPlayActionList) {
            if (mPlayActionList.size() > 0) {
                if (mPlayActionList.size() == 1) {
                    mPlayActionList.clear();
                    if (mOnWindowListenerOut != null) {
                        mOnWindowListenerOut.onStopFinishUI(receiver);
                    }
                } else {
                    PCCmd playAction = mPlayActionList.get(mPlayActionList.size() - 1);

                    mPlayActionList.clear();
                    mPlayActionList.add(playAction);
                    playAction.startTask();

                    if (mOnWindowListenerOut != null) {
                        mOnWindowListenerOut.onReStartUI(playAction.getReceiver());
                    }
                }
            }
        }
    }

    private void init() {
        // Both callbacks arrive off the main thread and are reposted to mMainHandler, so list
        // changes and listener calls from them happen on the handler's thread.
        mOnActionListenerIn = new PCCmd.OnCommandStatusListener() {

            @Override
            public void onStartCommandFinishBG(final boolean isSucc, final int lastErrorCode,
                    final BasePCReceiver pcReceiver) {
                mMainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        onStartFinishUI(isSucc, lastErrorCode, pcReceiver);

                    }
                });

            }

            @Override
            public void onStopCommandFinishBG(final BasePCReceiver receiver) {
                mMainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        onStopFinishUI(receiver);
                    }
                });
            }
        };

    }

    private void stopAction(PCCmd playAction) {
        playAction.stopTask();
    }
}
