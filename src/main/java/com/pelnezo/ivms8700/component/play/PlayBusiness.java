/*
 * Keeps two play managers for the whole process, one for live view and one for playback, each with
 * its own list of PlayWindow objects keyed by the SurfaceView they draw on. A start call wraps a
 * new receiver in a PCCmd and hands it to the window for that SurfaceView, creating the window on
 * first use. Control calls such as capture, record, audio, PTZ and speed find that window's first
 * command and forward to it. Receiver and window callbacks arrive on internal adapter listeners,
 * which relay them to whatever outside listeners are currently set. The window list is guarded by
 * locking on the list itself.
 */
package com.pelnezo.ivms8700.component.play;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceView;

import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.live.base.BaseChannel;
import com.pelnezo.ivms8700.live.base.BaseDevice;
import com.pelnezo.ivms8700.live.base.LocalChannel;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.CustomRect;
import com.pelnezo.ivms8700.widget.WindowStruct;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class PlayBusiness implements IPlayBusiness {

    /**
     * Two separately built instances, so live view windows and playback windows are kept in
     * different lists.
     */
    private static PlayBusiness mLiveviewSingleton = null;
    private static PlayBusiness mPlaybackSingleton = null;
    private static final String TAG = PlayBusiness.class.getSimpleName();
    /**
     * Holds one entry per SurfaceView, matched by reference in searchWindow. Every read and write
     * locks on this list, because stop callbacks can remove entries while callers start or query
     * windows.
     */
    private final ArrayList<PlayWindow> mPlayWindowList = new ArrayList<PlayWindow>();
    /**
     * The Out fields hold listeners set by callers and may be null. The In fields are fixed
     * adapters built in the constructor that forward to them, so receivers and windows never need
     * re-wiring when an outside listener changes.
     */
    private BasePCReceiver.OnRecordExceptionListener mOnRecordExceptionListenerOut = null;
    private OnPlayStatusListener mOnPlayStatusListenerOut = null;
    private BasePCReceiver.OnOSDTimeListener mOnOSDTimeListenerOut = null;
    private OnWindowListener mOnWindowListenerIn = null;
    private BasePCReceiver.OnPlayEndListener mOnPlayEndListenerIn = null;
    private BasePCReceiver.OnOSDTimeListener mOnOSDTimerListenerIn = null;
    private BasePCReceiver.OnPlayExceptionListener mPlayExceptionListenerIn = null;
    private BasePCReceiver.OnRecordExceptionListener mOnRecordExceptionListenerIn = null;

    private Handler mMainHandler = null;

    private PlayBusiness() {
        // Receivers and windows made by this instance are all given this application handler.
        mMainHandler = MyApplication.getInstance().getHandler();

        // Relays window events outward and may prune the window list after a full stop.
        mOnWindowListenerIn = new OnWindowListener() {

            @Override
            public void onStartFinishUI(boolean isSucc, int lastErrorCode, String infoContent,
                    BasePCReceiver pcReceiver) {

                Logger.i(TAG, "in onStart Finish UI is" + isSucc);

                if (mOnPlayStatusListenerOut != null) {
                    mOnPlayStatusListenerOut.onStartFinishUI(isSucc, lastErrorCode, infoContent,
                            pcReceiver);
                }
            }

            @Override
            public void onStopFinishUI(BasePCReceiver receiver) {
                // A window is removed only if it still holds commands at this point. A window
                // whose command list is empty stays listed, and the next startPlay on its
                // SurfaceView reuses it.
                PlayWindow playWindow = searchWindow(receiver.getSurfaceView());

                if (playWindow != null && playWindow.getActionListSize() != 0) {
                    synchronized (mPlayWindowList) {
                        mPlayWindowList.remove(playWindow);
                    }
                }

                // Outside listeners hear of the stop whether or not the window was removed.
                if (mOnPlayStatusListenerOut != null) {
                    mOnPlayStatusListenerOut.onStopFinishUI(receiver);
                }
            }

            @Override
            public void onReStartUI(BasePCReceiver receiver) {
                if (mOnPlayStatusListenerOut != null) {
                    mOnPlayStatusListenerOut.onReStartUI(receiver);
                }

            }
        };

        // The three adapters below are attached only to PlaybackReceiver in startPlayback. Live
        // view receivers never report end of stream, OSD time or play exceptions through here.
        mOnPlayEndListenerIn = new BasePCReceiver.OnPlayEndListener() {

            @Override
            public void onPlayEndUI(BasePCReceiver receiver) {
                if (mOnPlayStatusListenerOut != null) {
                    mOnPlayStatusListenerOut.onPlayFinishedUI(receiver);
                }
            }
        };

        mOnOSDTimerListenerIn = new BasePCReceiver.OnOSDTimeListener() {

            @Override
            public void onOSDTimerUI(BasePCReceiver receiver) {
                if (mOnOSDTimeListenerOut != null) {
                    mOnOSDTimeListenerOut.onOSDTimerUI(receiver);
                }
            }
        };

        mPlayExceptionListenerIn = new BasePCReceiver.OnPlayExceptionListener() {

            @Override
            public void onPlayExceptionUI(BasePCReceiver receiver) {
                if (mOnPlayStatusListenerOut != null) {
                    mOnPlayStatusListenerOut.onPlayExceptionUI(receiver);
                }
            }
        };

        // Attached to every receiver type started by this class, so running out of space during
        // recording is reported for live view and playback alike.
        mOnRecordExceptionListenerIn = new BasePCReceiver.OnRecordExceptionListener() {

            @Override
            public void onNoSpaceUI(BasePCReceiver receiver) {
                if (mOnRecordExceptionListenerOut != null) {
                    mOnRecordExceptionListenerOut.onNoSpaceUI(receiver);
                }
            }
        };
    }

    /**
     * Synchronized on the class, so concurrent first calls still create a single instance. The
     * live view and playback instances are independent and can both exist at once.
     */
    public synchronized static IPlayBusiness getLiveViewInstance() {
        if (mLiveviewSingleton == null) {
            mLiveviewSingleton = new PlayBusiness();
        }
        return mLiveviewSingleton;
    }

    public synchronized static IPlayBusiness getPlaybackInstance() {
        if (mPlaybackSingleton == null) {
            mPlaybackSingleton = new PlayBusiness();
        }
        return mPlaybackSingleton;
    }

    /**
     * Live view receivers only get the record-exception adapter, so outside listeners learn their
     * progress only through window start, stop and restart events.
     */
    @Override
    public void startLiveView(SurfaceView surfaceView, BaseDevice device, LocalChannel channel) {
        LiveViewReceiver liveViewReceiver = new LiveViewReceiver(surfaceView, device, channel,
                mMainHandler);
        liveViewReceiver.setOnRecordExceptionListener(mOnRecordExceptionListenerIn);

        PCCmd playAction = new PCCmd(liveViewReceiver);

        startPlay(playAction);
    }

    @Override
    public void startOblatixLiveView(Context context, WindowStruct windowStruct) {
        // A context already on the WindowStruct is kept; the argument only fills in a missing one.
        if (windowStruct.getContext() == null) {
            windowStruct.setContext(context);
        }
        OblatixLiveViewReceiver oblatixReceiver = new OblatixLiveViewReceiver(windowStruct, mMainHandler);
        oblatixReceiver.setOnRecordExceptionListener(mOnRecordExceptionListenerIn);
        PCCmd playAction = new PCCmd(oblatixReceiver);
        startPlay(playAction);
    }

    @Override
    public void startPlayback(SurfaceView surfaceView, BaseDevice device, LocalChannel channel,
            Calendar chooseDay, Calendar chooseTime, boolean needToSearch) {
        PlaybackReceiver playbackReceiver = new PlaybackReceiver(surfaceView, device, channel,
                chooseDay, chooseTime, needToSearch, mMainHandler);
        // Wiring happens before startPlay, so every callback from the first moment reaches the
        // adapters.
        playbackReceiver.setOnPlayEndListener(mOnPlayEndListenerIn);
        playbackReceiver.setOSDTimerListener(mOnOSDTimerListenerIn);
        playbackReceiver.setPlayExceptionListener(mPlayExceptionListenerIn);
        playbackReceiver.setOnRecordExceptionListener(mOnRecordExceptionListenerIn);

        PCCmd playAction = new PCCmd(playbackReceiver);

        startPlay(playAction);
    }

    /**
     * Returns the command that was asked to stop. It is null when the SurfaceView has no window or
     * the window holds no command.
     */
    @Override
    public PCCmd stop(SurfaceView surfaceView, boolean needToStopLocalRecord) {
        return stopPlay(surfaceView);
    }

    @Override
    public void stop(BaseDevice device, boolean needToStopLocalRecord) {
    }

    @Override
    public boolean capture(SurfaceView surfaceView) {
        // Each control method from here on acts on the window's first command, which is the one
        // running or still stopping. A command queued behind it is not reached until it becomes
        // first. Each returns false when the SurfaceView has no window or the window has no
        // command.
        PCCmd playAction = getWorkingAction(surfaceView);
        if (playAction != null) {
            return playAction.capture();
        }
        return false;
    }

    @Override
    public boolean startRecord(SurfaceView surfaceView) {
        PCCmd playAction = getWorkingAction(surfaceView);
        if (playAction != null) {
            return playAction.startRecord();
        }
        return false;
    }

    @Override
    public boolean stopRecord(SurfaceView surfaceView) {
        PCCmd playAction = getWorkingAction(surfaceView);
        if (playAction != null) {
            return playAction.stopRecord();
        }
        return false;
    }

    @Override
    public boolean openAudio(SurfaceView surfaceView) {
        PCCmd playAction = getWorkingAction(surfaceView);
        if (playAction != null) {
            return playAction.openAudio();
        }
        return false;
    }

    @Override
    public boolean closeAudio(SurfaceView surfaceView) {
        PCCmd playAction = getWorkingAction(surfaceView);
        if (playAction != null) {
            return playAction.closeAudio();
        }
        return false;
    }

    @Override
    public boolean pause(SurfaceView surfaceView) {
        PCCmd playAction = getWorkingAction(surfaceView);
        if (playAction != null) {
            return playAction.pause();
        }
        return false;
    }

    @Override
    public boolean resume(SurfaceView surfaceView) {
        PCCmd playAction = getWorkingAction(surfaceView);
        if (playAction != null) {
            return playAction.resume();
        }
        return false;
    }

    @Override
    public boolean fastForward(SurfaceView surfaceView) {
        PCCmd playAction = getWorkingAction(surfaceView);
        if (playAction != null) {
            return playAction.fastForward();
        }
        return false;

    }

    @Override
    public boolean slowForward(SurfaceView surfaceView) {
        PCCmd playAction = getWorkingAction(surfaceView);
        if (playAction != null) {
            return playAction.slowForward();
        }
        return false;

    }

    @Override
    public boolean setDisplayRegion(SurfaceView surfaceView, boolean isDigital,
            CustomRect pointRect, CustomRect customRect) {
        PCCmd playAction = getWorkingAction(surfaceView);

        if (playAction != null) {
            return playAction.setDisplayRegion(isDigital, pointRect, customRect);
        }
        return false;
    }

    @Override
    public boolean ptzCtrl(SurfaceView surfaceView, boolean begin, int action, int param,
            boolean isNcg) {
        PCCmd playAction = getWorkingAction(surfaceView);

        if (playAction != null) {
            return playAction.ptzCtrl(begin, action, param, isNcg);
        }
        return false;
    }

    @Override
    public boolean ptzPresetCtrl(SurfaceView surfaceView, int presetOp, int presetIndex, boolean isNcg) {
        PCCmd playAction = getWorkingAction(surfaceView);
        if (playAction != null) {
            return playAction.ptzPresetCtrl(presetOp, presetIndex, isNcg);
        }
        return false;
    }

    @Override
    public BaseDevice getDevice(SurfaceView surfaceView) {
        PCCmd playAction = getWorkingAction(surfaceView);
        if (playAction != null) {
            // Reads the device from the receiver wrapped by the first command, so during a switch
            // it still reports the old command's device.
            return playAction.getReceiver().getDevice();
        }
        return null;
    }

    @Override
    public BaseChannel getChannel(SurfaceView surfaceView) {
        PCCmd playAction = getWorkingAction(surfaceView);
        if (playAction != null) {
            return playAction.getReceiver().getChannel();
        }
        return null;
    }

    /**
     * Replaces any earlier listener. Passing null silences these events, since every relay checks
     * for null.
     */
    @Override
    public void setOnRecordExceptionListener(
            BasePCReceiver.OnRecordExceptionListener onRecordExceptionListener) {
        mOnRecordExceptionListenerOut = onRecordExceptionListener;
    }

    @Override
    public void setOnPlayStatusListener(OnPlayStatusListener onPlayStatusListener) {
        mOnPlayStatusListenerOut = onPlayStatusListener;
    }

    @Override
    public void setOnOSDTimeListener(BasePCReceiver.OnOSDTimeListener onOSDTimeListener) {
        mOnOSDTimeListenerOut = onOSDTimeListener;
    }

    /**
     * Picks the window class from the receiver type. The OblatixLiveViewReceiver check runs first,
     * so it wins even if that class extends one of the other two. Any other receiver type yields
     * null.
     */
    private PlayWindow getPlayWindowFactory(PCCmd playAction) {
        PlayWindow playWindow = null;
        BasePCReceiver receiver = playAction.getReceiver();
        if (receiver instanceof OblatixLiveViewReceiver) {
            playWindow = new OblatixPlayWindow(playAction.getReceiver().getSurfaceView(),
                    mMainHandler);
        } else if (receiver instanceof LiveViewReceiver || receiver instanceof PlaybackReceiver) {
            playWindow = new PlayWindow(playAction.getReceiver().getSurfaceView(), mMainHandler);
        }
        return playWindow;
    }

    /**
     * Search, create and add happen under one lock, so two starts on the same SurfaceView cannot
     * create two windows. The nested lock inside searchWindow is re-entrant on the same thread.
     */
    private PlayWindow startPlay(PCCmd playAction) {
        synchronized (mPlayWindowList) {
            PlayWindow playWindow = searchWindow(playAction.getReceiver().getSurfaceView());
            if (playWindow == null) {
                playWindow = getPlayWindowFactory(playAction);
                mPlayWindowList.add(playWindow);
            }

            // Set on every start, including reused windows, so a window always reports to this
            // instance's adapter.
            playWindow.setOnWindowListener(mOnWindowListenerIn);
            playWindow.startPlay(playAction);
            return playWindow;
        }
    }

    /**
     * The window stays in the list after stopping. Removal can only happen later, in the window
     * listener's stop callback.
     */
    private PCCmd stopPlay(SurfaceView surfaceview) {
        synchronized (mPlayWindowList) {
            PCCmd playAction = null;
            PlayWindow playWindow = searchWindow(surfaceview);
            if (playWindow != null) {
                playAction = playWindow.stopPlay();
            }

            return playAction;
        }
    }

    /**
     * Takes no lock of its own. searchWindow and getFirstAction each lock separately, so the
     * window's commands can change between the two calls.
     */
    private PCCmd getWorkingAction(SurfaceView surfaceview) {
        PlayWindow playWindow = searchWindow(surfaceview);
        PCCmd playAction = null;

        if (playWindow != null) {
            playAction = playWindow.getFirstAction();
        }
        return playAction;
    }

    private PlayWindow searchWindow(SurfaceView surfaceView) {
        synchronized (mPlayWindowList) {
            PlayWindow playWindow = null;
            Iterator<PlayWindow> it = mPlayWindowList.iterator();

            while (it.hasNext()) {
                PlayWindow item = it.next();
                // Compares by reference rather than equals, so only the same SurfaceView object
                // finds its window. The first match is returned.
                if (item.getSurfaceView() == surfaceView) {
                    playWindow = item;
                    break;
                }
            }

            return playWindow;
        }
    }
}
