/*
 * Plays back the recording behind one record passed to the activity's intent, in a single playback
 * window. The constructor reads that record, wraps each child of the layout's window group in a
 * WindowStruct, sets single-window mode and wires the touch, selection and play-status listeners.
 * Starting playback builds a LocalChannel covering the whole calendar day of the record's start
 * time. It reuses a cached device and segment list or fetches them first, then hands surface,
 * device and channel to the shared playback business instance. That instance reports back through
 * one status listener, which finds the window by surface-view identity and updates its status,
 * overlays, the time bar and the toolbar through the activity. Starting and stopping a playing
 * window also posts an operation log to the server from a background task.
 */
package com.pelnezo.ivms8700.msgcentre.msgnew.palyback;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.framework.utils.PlayBackTimeUtil;
import com.framework.utils.StringUtil;
import com.framework.utils.Utils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.component.play.BasePCReceiver;
import com.pelnezo.ivms8700.component.play.IPlayBusiness;
import com.pelnezo.ivms8700.component.play.PlayBusiness;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.data.TempData;
import com.pelnezo.ivms8700.live.WindowGroupControl;
import com.pelnezo.ivms8700.live.base.BaseChannel;
import com.pelnezo.ivms8700.live.base.BaseDevice;
import com.pelnezo.ivms8700.live.base.LocalChannel;
import com.pelnezo.ivms8700.live.base.LocalVideo;
import com.pelnezo.ivms8700.live.business.CameraInfo;
import com.pelnezo.ivms8700.live.business.VideoResourceBusiness;
import com.pelnezo.ivms8700.login.bean.LoginData;
import com.pelnezo.ivms8700.login.bean.MAGServer;
import com.pelnezo.ivms8700.msgcentre.bean.ChainRecord;
import com.pelnezo.ivms8700.playback.bean.RecordSegment;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.PhoneIPUtils;
import com.pelnezo.ivms8700.widget.OnWindowClickListener;
import com.pelnezo.ivms8700.widget.PlayItemContainer;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.WindowGroup;
import com.pelnezo.ivms8700.widget.WindowStruct;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.http.Header;

/**
 * 消息中心窗口组管理类
 * 
 */
public class MsgPlaybackWindowGroupControl extends WindowGroupControl {
    /**
     * 父容器Activity
     */
    private MsgPlayBackActivity mPalyBackActivity;

    /**
     * 录像存储位置
     */
    private String mRecordPos;

    /**
     * 窗口播放监听
     */
    private IPlayBusiness.OnPlayStatusListener mOnWindowListener;

    /**
     * 回放视频资源
     */
    private VideoResourceBusiness mVideoResourceBusiness;

    /**
     * 回放任务
     */
    private ChainRecord mChainRecord;

    /**
     * 设备uid
     */
    private String mGuid;

    /**
     * View:WindowGroupLayout
     */
    private View mWindowGroupLayout;

    /**
     * constructor
     * 
     * @param activity 父容器
     * @param windowGroupLayout 窗口布局
     */
    public MsgPlaybackWindowGroupControl(MsgPlayBackActivity activity, View windowGroupLayout) {
        super(false);
        this.mPalyBackActivity = activity;

        // These default to empty strings so VideoResourceBusiness still gets non-null arguments
        // when the intent carries no record; in that case mRecordPos and mGuid stay null.
        String systemcode = "";
        String cameraid = "";

        // The extra key must match the one the launching code uses. Playback depends on this
        // record being set, because startUnitPlayback reads its start time from it.
        mChainRecord = (ChainRecord) mPalyBackActivity.getIntent().getSerializableExtra("ext_chainrecord");
        if (mChainRecord != null) {
            systemcode = mChainRecord.getSysCode();
            cameraid = mChainRecord.getCameraID();
            mRecordPos = mChainRecord.getStorageType();
            mGuid = mChainRecord.getGuid();
        }
        mVideoResourceBusiness = new VideoResourceBusiness(systemcode, cameraid, mPalyBackActivity);
        this.mWindowGroupLayout = windowGroupLayout;

        // initLayout must run first: it assigns mWindowGroup and fills mWindowStructList, which
        // the mode setup, reMeasureWindows and setListeners all use.
        initLayout();

        // 默认为1分屏
        mWindowViewMode = 1;
        // Current and last mode are both set to 1, so the group starts and stays in single-window
        // layout; reMeasureWindows then reads the mode back into mWindowViewMode.
        mWindowGroup.setWindowMode(mWindowViewMode);
        mWindowGroup.setLastWindowMode(mWindowViewMode);
        reMeasureWindows();
        // setListeners loops over mWindowStructList and registers the play-status listener, so it
        // must come after initLayout.
        setListeners();
    }

    /**
     * 重新测量布局
     */
    public void reMeasureWindows() {
        // The mode is read back from the group rather than taken from the field, so the inherited
        // measureWindows sizes the windows for the mode the group really holds.
        mWindowViewMode = mWindowGroup.getWindowMode();
        measureWindows(mWindowGroup, mWindowStructList);
    }

    /***
     * 初始化布局
     */
    private void initLayout() {

        // The casts here and below assume the view with this id is a WindowGroup and that every
        // child of it is a PlayItemContainer.
        mWindowGroup = (WindowGroup) mWindowGroupLayout.findViewById(R.id.playback_window_group);
        mWindowGroup.setAllowScorll(false);
        // Clearing first keeps the list in step with the group's children if this runs again,
        // instead of appending duplicates.
        mWindowStructList.clear();
        for (int i = 0; i < mWindowGroup.getChildCount(); i++) {
            PlayItemContainer liveitem = (PlayItemContainer) mWindowGroup.getChildAt(i);
            // The container's sub-views are looked up before the struct wraps it and before its
            // getters are used below.
            liveitem.findSubViews();
            WindowStruct windowStruct = new WindowStruct(liveitem);
            windowStruct.getPlayViewItemContainer().setVisibility(View.VISIBLE);
            mWindowStructList.add(windowStruct);
            // Only the first child's window layout is flagged as selected; the other windows start
            // unselected.
            if (i == 0) {
                ((PlayItemContainer) liveitem).getWindowLayout().setViewSelected(true);
            }
            // The serial equals the child index; openSingleChannel later passes it to
            // resetSelectedWindow to pick this window again.
            windowStruct.getPlayViewItemContainer().setWindowSerial(i);
            windowStruct.getPlayViewItemContainer().setHavePlayingChannel(false);

        }
        // Once every window is built, the current window gets the selected background and text
        // colours.
        changeWindowSelectedAction(true, getCurrentWindow());

        // The activity's top layout control must already exist, since its delete image is taken
        // here for the inherited field.
        this.mDeleteImageView = mPalyBackActivity.getTopLayoutControl().getDeleteImageView();

    }

    /***
     * 设置监听事件
     */
    private void setListeners() {
        // Long press, drag and double-click callbacks are all empty, so those gestures do nothing
        // in this screen.
        mWindowGroup.setOnWindowLongClickListener(new WindowGroup.OnViewGroupTouchEventListener() {

            @Override
            public void onLongPressEnd() {
            }

            @Override
            public void onLongPress(PlayItemContainer windowContainer) {
            }

            @Override
            public void onLongPressedMoveY(PlayItemContainer windowDraged, PlayItemContainer windowItemMoveUp) {
            }

            @Override
            public void onDoubleClick(int index, PlayItemContainer currentContainer, int windowMode, int position) {
            }

        });
        // A single click on the group toggles the landscape bar through the activity.
        mWindowGroup.setOnCurrentSelectedWindowListener(new WindowGroup.OnSingleClickListener() {

            @Override
            public void onWindowSingleClick() {
                mPalyBackActivity.showOrHideLandscapeBar();
            }
        });

        for (WindowStruct windowStruct : mWindowStructList) {
            // Each surface view gets its own detector so taps on the video toggle the bar as well;
            // onSingleTapConfirmed fires only once the tap cannot be the start of a double tap.
            windowStruct.getPlayViewItemContainer().getSurfaceView()
                    .setGestureDetector(new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            mPalyBackActivity.showOrHideLandscapeBar();
                            return super.onSingleTapConfirmed(e);
                        }

                    }));
        }

        // Page changes are ignored, as the group runs in single-window mode with scrolling turned
        // off.
        mWindowGroup.setOnPageChangeListener(new WindowGroup.OnPageChangeListener() {

            @Override
            public void onPageChange(int page, int windowMode) {

            }

        });

        for (final WindowStruct window : mWindowStructList) {
            // The colour change below runs on both select and deselect; the time bar and toolbar
            // are refreshed only when the window becomes selected.
            window.setWindowSelectedListener(new WindowStruct.OnWindowSelectedListener() {

                @Override
                public void onWindowSelected(WindowStruct selectedWindow, boolean ischeck) {

                    // 设置窗口的颜色背景
                    changeWindowSelectedAction(ischeck, selectedWindow);

                    if (ischeck) {

                        // Any status other than IDLE, including REQUEST_PLAYING and PLAY_FAIL,
                        // shows the channel's segments and position; an idle window resets the
                        // time bar instead.
                        if (selectedWindow.getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE) {

                            BaseChannel channel = selectedWindow.getLastChannel();

                            if (channel == null) {
                                return;
                            }

                            // The segment list comes from the window's last channel, which
                            // startUnitPlayback set when it opened playback.
                            LinkedList<RecordSegment> records = channel.getRemoteFileListWithClone();

                            mPalyBackActivity.getTimeBarControl().updateFileInfoList(records);

                            long limittime = channel.getCurrentPlaybackTime();
                            // Zero means no position is held, as stopUnitPlayback and a failed
                            // file search store 0. The bar then falls back to the first calendar
                            // of the default array.
                            if (limittime == 0) {
                                Calendar[] calendars = PlayBackTimeUtil.getDefaultCalendarArray();
                                limittime = calendars[0].getTimeInMillis();
                            }
                            mPalyBackActivity.getTimeBarControl().updateTimeBar(limittime);
                        } else {
                            mPalyBackActivity.getTimeBarControl().resetTimeBar();
                        }

                        // The toolbar is refreshed for the newly selected window whatever its
                        // status.
                        mPalyBackActivity.getToolbarControl().updateToolbarState(selectedWindow);
                    }

                }
            });

            // 开启或播放
            window.setOnWindowClickListener(new OnWindowClickListener() {

                // No playback starts here: the activity is only told the channel list is being
                // opened, and the window is reselected by its serial.
                @Override
                public void openSingleChannel(WindowStruct windowStruct) {

                    // 打开回放
                    mPalyBackActivity.setIsOpenChannelList(true);

                    resetSelectedWindow(windowStruct.getPlayViewItemContainer().getWindowSerial());
                }

                // Refresh restarts from the last channel's current position and audio flag, so the
                // window must already have a last channel. On the cached-device path a positive
                // time resumes there; the fetch path restarts at the record's start.
                @Override
                public void onRefresh(WindowStruct selectedWindow) {
                    // 重新播放
                    startUnitPlayback(selectedWindow, selectedWindow.getLastChannel().getCurrentPlaybackTime(),
                            selectedWindow.getLastChannel().isAudioOpen());
                }
            });
        }

        // Every callback finds its window with getWindowStructByReceiver and does nothing when no
        // window owns the receiver's surface.
        mOnWindowListener = new IPlayBusiness.OnPlayStatusListener() {

            @Override
            public void onStartFinishUI(boolean result, int errorCode, String text, BasePCReceiver receiver) {

                WindowStruct windowStruct = getWindowStructByReceiver(receiver);

                if (windowStruct != null) {

                    // The spinner and add-channel icon are hidden, and speed reset to ONE, whether
                    // the start succeeded or failed.
                    windowStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.GONE);
                    windowStruct.getPlayViewItemContainer().getAddChannelImageView().setVisibility(View.GONE);
                    windowStruct.getPlayViewItemContainer().setHavePlayingChannel(true);

                    windowStruct.setPlaySpeed(WindowStruct.PLAYBACK_SPEED.ONE);

                    // 获取回放通道资源
                    BaseChannel channel = receiver.getChannel();
                    boolean issearchfile = false;
                    if (result) {

                        // 保持屏幕常亮
                        mPalyBackActivity.keepScreenOn();
                        // On success the screen is kept on and screen locking is cancelled while
                        // the video plays.
                        mPalyBackActivity.cancelLockScreen();
                        windowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.PLAYING);
                        windowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.GONE);
                        // 更新OSD
                        Utils.updateOSD(windowStruct, receiver.getDevice().getName(), R.string.kPlayback, false);

                        // 播放成功后需要设置回标准速度
                        if (windowStruct.getPlaySpeed() != WindowStruct.PLAYBACK_SPEED.ONE) {
                            mPalyBackActivity
                                    .getToolbarControl()
                                    .getSpeedControl()
                                    .chanageSpeedAction(windowStruct, WindowStruct.PLAYBACK_SPEED.ONE,
                                            windowStruct.getPlaySpeed());
                        }
                        // With the status set to PLAYING just above, the start log is posted for
                        // any window that has a last camera. The AsyncTask keeps the blocking HTTP
                        // call off the UI thread.
                        if (windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
                            Camera camera = windowStruct.getLastCamera();
                            if (camera != null) {
                                SendMsgPlaybackVideoStartLogTask mTask = new SendMsgPlaybackVideoStartLogTask();
                                mTask.execute(camera);
                            }
                        }
                    } else {
                        // On failure the surface is hidden and the refresh icon shown so the user
                        // can retry through onRefresh. The broadcast tells the playback toolbar to
                        // disable itself.
                        windowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.PLAY_FAIL);
                        windowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                        windowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.VISIBLE);
                        Utils.showWindowErrorInfo(windowStruct, receiver.getDevice().getName(), errorCode, false, text);
                        MyApplication.getInstance().sendBroadcast(
                                new Intent("com.pelnezo.ivms8700.playback_toolbar_unable"));
                        // If the receiver was searching for files, the channel position goes back
                        // to 0, so selecting this window later shows the default time instead of a
                        // stale one.
                        issearchfile = receiver.isSearchFile();
                        if (issearchfile) {
                            windowStruct.getLastChannel().setCurrentPlaybackTime(0L);
                            windowStruct.setPlaySpeed(WindowStruct.PLAYBACK_SPEED.ONE);
                        }
                    }

                    // Views are compared by identity. The time bar and toolbar change only when
                    // the callback belongs to the currently selected window, not to a background
                    // one.
                    if (receiver.getSurfaceView() == getCurrentWindow().getPlayViewItemContainer().getSurfaceView()) {

                        // The segment list here comes from the receiver's channel rather than from
                        // the window's last channel.
                        LinkedList<RecordSegment> records = channel.getRemoteFileListWithClone();

                        mPalyBackActivity.getTimeBarControl().updateFileInfoList(records);

                        // 更新ToolbarView状态
                        mPalyBackActivity.getToolbarControl().updateToolbarState(windowStruct);

                    }

                }

            }

            @Override
            public void onStopFinishUI(BasePCReceiver receiver) {

                // This check runs before the window lookup, so the keep-screen-on flag can be
                // released even when no window matches the receiver.
                if (!isHaveWindowPlaying()) {
                    // 取消保持屏幕常亮
                    mPalyBackActivity.cancleKeepScreenOn();
                }

                WindowStruct windowStruct = getWindowStructByReceiver(receiver);

                if (windowStruct != null) {
                    // The window returns to the empty idle look: surface hidden, add-channel icon
                    // shown, refresh and spinner hidden, info text cleared and record frame
                    // hidden.
                    windowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.IDLE);
                    windowStruct.setPlaySpeed(WindowStruct.PLAYBACK_SPEED.ONE);
                    windowStruct.getPlayViewItemContainer().setHavePlayingChannel(false);

                    // 更新WindowStruct的显示
                    windowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                    windowStruct.getPlayViewItemContainer().getAddChannelImageView().setVisibility(View.VISIBLE);
                    windowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.GONE);
                    windowStruct.getPlayViewItemContainer().getProgressBar().setVisibility(View.GONE);
                    windowStruct.getPlayViewItemContainer().getWindowInfoText().setText("");
                    windowStruct.getPlayViewItemContainer().setRecordFrameVisible(false);

                    MyApplication.getInstance()
                            .sendBroadcast(new Intent("com.pelnezo.ivms8700.playback_toolbar_unable"));

                    // 更新ToolbarView状态
                    if (receiver.getSurfaceView() == getCurrentWindow().getPlayViewItemContainer().getSurfaceView()) {

                        // The time bar is reset only when the stopped window is the one currently
                        // selected.
                        mPalyBackActivity.getTimeBarControl().resetTimeBar();
                        mPalyBackActivity.getToolbarControl().updateToolbarState(windowStruct);
                    }
                }
            }

            @Override
            public void onReStartUI(BasePCReceiver receiver) {

            }

            // A finished playback changes only the OSD text; the window's status and speed are
            // left as they were.
            @Override
            public void onPlayFinishedUI(BasePCReceiver receiver) {

                WindowStruct windowStruct = getWindowStructByReceiver(receiver);

                if (windowStruct != null) {

                    Utils.updateOSD(windowStruct, receiver.getDevice().getName(), R.string.kPlaybackFinished, false);
                }

            }

            // A playback exception is shown like a failed start, with refresh visible and code
            // 5301 passed to the error display, but the file position is kept.
            @Override
            public void onPlayExceptionUI(BasePCReceiver receiver) {
                WindowStruct windowStruct = getWindowStructByReceiver(receiver);

                if (windowStruct != null) {
                    windowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.PLAY_FAIL);
                    windowStruct.setPlaySpeed(WindowStruct.PLAYBACK_SPEED.ONE);

                    // 更新WindowStruct的显示
                    windowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                    windowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.VISIBLE);
                    Utils.showWindowErrorInfo(windowStruct, receiver.getDevice().getName(), 5301, false);
                    MyApplication.getInstance()
                            .sendBroadcast(new Intent("com.pelnezo.ivms8700.playback_toolbar_unable"));

                    // 更新ToolbarView状态
                    if (receiver.getSurfaceView() == getCurrentWindow().getPlayViewItemContainer().getSurfaceView()) {
                        mPalyBackActivity.getToolbarControl().updateToolbarState(windowStruct);
                    }
                }
            }

        };

        // The shared playback instance delivers status callbacks for every surface it plays, and
        // this listener maps each back to a window by its surface view.
        PlayBusiness.getPlaybackInstance().setOnPlayStatusListener(mOnWindowListener);
    }

    /**
     * 设置窗口背景
     * 
     * @param isLandscape 是否是横屏
     */
    public void setWindowGroupBg(boolean isLandscape) {
        // Black in landscape, the common background colour in portrait.
        if (isLandscape) {
            mWindowGroup.setBackgroundColor(Color.BLACK);

        } else {
            mWindowGroup.setBackgroundColor(mPalyBackActivity.getResources().getColor(R.color.bg_common_color));
        }
    }

    /***
     * 通过Receiver获得当前对应的WindowStruct
     * 
     * @param receiver PCReceiver
     * @return WindowStruct
     */
    public WindowStruct getWindowStructByReceiver(BasePCReceiver receiver) {
        // Linear search by surface identity; the first match wins, and null is returned if no
        // window owns the receiver's surface.
        WindowStruct windowStruct = null;
        Iterator<WindowStruct> itWindowStructIterator = mWindowStructList.iterator();

        WindowStruct window;
        while (itWindowStructIterator.hasNext()) {
            window = itWindowStructIterator.next();
            if (window.getPlayViewItemContainer().getSurfaceView() == receiver.getSurfaceView()) {
                windowStruct = window;
                break;
            }
        }
        return windowStruct;
    }

    /***
     * 改变窗口选中的状态
     * 
     * @param isCheck 是否选中
     * @param changeWindow 更改的window窗口
     */
    public void changeWindowSelectedAction(boolean isCheck, WindowStruct changeWindow) {
        // Both branches colour the same two views, the surface background and the info text. Only
        // the colour resources differ.
        int selectedColor;
        int textViewColor;

        if (isCheck) {
            selectedColor = mPalyBackActivity.getResources().getColor(R.color.window_selected_bg);
            textViewColor = mPalyBackActivity.getResources().getColor(R.color.window_tv_selected_bg);
            // 选中颜色
            changeWindow.getPlayViewItemContainer().getWindowSurfaceViewBG()
                    .setBackgroundColor(selectedColor);
            changeWindow.getPlayViewItemContainer().getWindowInfoText().setBackgroundColor(textViewColor);
        } else {
            selectedColor = mPalyBackActivity.getResources().getColor(R.color.window_unselected_bg);
            textViewColor = mPalyBackActivity.getResources().getColor(R.color.window_tv_bg);
            // 取消选中颜色
            changeWindow.getPlayViewItemContainer().getWindowSurfaceViewBG()
                    .setBackgroundColor(selectedColor);
            changeWindow.getPlayViewItemContainer().getWindowInfoText().setBackgroundColor(textViewColor);
        }
    }

    /***
     * 改变窗口的播放回放/停止
     * 
     * @param isVisiable 是否开启播放
     */
    public void playbackVisiableAction(boolean isVisiable) {
        // True starts the first window; false posts a stop log for each playing window, then stops
        // every non-idle window without releasing its file list.
        if (isVisiable) {
            // 开启窗口
            startOrStopPlayback();
        } else {

            // 停止窗口
            for (WindowStruct window : mWindowStructList) {
                // The stop log is posted before stopping, while the status still reads PLAYING,
                // because stopAllPlayback sets every window to IDLE.
                if (window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
                    Camera camera = window.getLastCamera();
                    if (camera != null) {
                        SendMsgPlaybackVideoStopLogTask mTask = new SendMsgPlaybackVideoStopLogTask();
                        mTask.execute(camera);
                    }
                }
            }
            // Passing false keeps each channel's file list, position and speed, as
            // stopUnitPlayback clears them only for a complete stop.
            stopAllPlayback(false);
        }
    }

    /***
     * 打开/关闭窗口的播放
     */
    public void startOrStopPlayback() {

        // Despite its name this always starts, and always uses the first window. The window must
        // already have a last channel, since its audio flag is read before startUnitPlayback
        // assigns a new one. Time 0 starts at the record's start.
        WindowStruct window = mWindowStructList.get(0);
        // 开启回放请求
        startUnitPlayback(window, 0, window.getLastChannel().isAudioOpen());
    }

    /***
     * 开启窗口
     * 
     * @param window 选中的窗口
     * @param time 关闭时的时间
     * @param isAudioOpen 是否需要打开声音
     */
    public void startUnitPlayback(final WindowStruct window, long time, final boolean isAudioOpen) {
        // A null window is ignored.
        if (window == null) {
            return;
        }
        // 开始时间
        final long mStartTime = mChainRecord.getStartTime();

        // A new channel is built on every call and replaces the window's last channel below, so
        // any earlier file list and position on the window are dropped.
        final BaseChannel mBaseChannel = new LocalChannel(1L, "1", 1, 1, true);

        // Each start runs at normal speed.
        window.setPlaySpeed(WindowStruct.PLAYBACK_SPEED.ONE);

        // The playback range is the whole calendar day of the record's start. For example, a start
        // at 14:30:05 gives 00:00:00 to 23:59:59 on that same date.
        Calendar calFrom = Calendar.getInstance();
        calFrom.setTimeInMillis(mStartTime);

        // 开始时间
        Calendar start = Calendar.getInstance();
        start.set(calFrom.get(Calendar.YEAR), calFrom.get(Calendar.MONTH), calFrom.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        // 结束时间
        Calendar end = Calendar.getInstance();
        end.set(calFrom.get(Calendar.YEAR), calFrom.get(Calendar.MONTH), calFrom.get(Calendar.DAY_OF_MONTH), 23, 59, 59);

        mBaseChannel.setPlaybackStartTime(start);
        mBaseChannel.setPlaybackEndTime(end);

        // The initial position is the record's start, not the beginning of the day.
        mBaseChannel.setCurrentPlaybackTime(mStartTime);
        window.setLastChannel(mBaseChannel);

        PlayItemContainer windowContainer = window.getPlayViewItemContainer();

        // The window shows the loading state while the device and file list are resolved.
        windowContainer.getProgressBar().setVisibility(View.VISIBLE);
        windowContainer.getAddChannelImageView().setVisibility(View.GONE);
        windowContainer.getRefreshImageView().setVisibility(View.GONE);
        Utils.updateOSD(window, "", R.string.kStartingPlayback, false);
        // stopAllPlayback and stopAllPlaybackBG clear this cached device, so the first start after
        // a stop always goes down the fetch path.
        LocalVideo mPlayBackDevice = mVideoResourceBusiness.getPlayBackVideo();

        // 判断是否存在
        if (mPlayBackDevice == null || null == TempData.getIns().getRecordInfo()
                || TempData.getIns().getRecordInfo().getSegmentList().size() <= 0) {
            // 获取单个回放通道的设备，默认一个设备第一个通道
            mVideoResourceBusiness.getMsgPlayBackVideo(start, end, null, mGuid, mRecordPos);
            // 获取设备信息
            mVideoResourceBusiness.setDeviceNetGetCallBack(new VideoResourceBusiness.IDeviceNetGetCallBack() {

                // The fetch callback always opens at mStartTime with a file search, so the time
                // argument is not used on this path.
                @Override
                public void onSuccess(LocalVideo localDevice) {
                    // A null device is shown as an error with code 5609 and a refresh icon, and
                    // nothing starts.
                    if (localDevice == null) {
                        // 获取到设备信息失败
                        window.getPlayViewItemContainer().getProgressBar().setVisibility(View.GONE);
                        window.getPlayViewItemContainer().getAddChannelImageView().setVisibility(View.GONE);
                        window.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.VISIBLE);
                        Utils.showWindowErrorInfo(window, "", 5609, false);
                    } else {
                        // The device's storage position overwrites the one taken from the record,
                        // and getRecordPos returns it from then on.
                        mRecordPos = localDevice.getRecordPos();
                        window.setLastDevice(localDevice);
                        // The segment list is read from the shared TempData, not from localDevice.
                        // An absent or empty list shows code 5300 instead of starting playback.
                        if (null != TempData.getIns().getRecordInfo()
                                && TempData.getIns().getRecordInfo().getSegmentList() != null
                                && TempData.getIns().getRecordInfo().getSegmentList().size() > 0) {
                            mBaseChannel.addRemoteFileList(TempData.getIns().getRecordInfo().getSegmentList());
                            // 设置音频状态
                            mBaseChannel.setIsAudioOpen(isAudioOpen);
                            openPlayback(window, localDevice, mBaseChannel, mStartTime, mBaseChannel.getPlaybackEndTime(), true);
                        } else {
                            window.getPlayViewItemContainer().getProgressBar().setVisibility(View.GONE);
                            window.getPlayViewItemContainer().getAddChannelImageView().setVisibility(View.GONE);
                            window.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.VISIBLE);
                            Utils.showWindowErrorInfo(window, localDevice.getName(), 5300, false);
                        }

                    }
                }

                // On failure the camera info's storage position is kept if present, and the last
                // error recorded by ErrorsManager is shown in the window.
                @Override
                public void onFail() {
                    CameraInfo cameraInfo = mVideoResourceBusiness.getCameraInfo();
                    if (cameraInfo != null) {
                        mRecordPos = cameraInfo.getRecordPos();
                    }
                    // 获取到设备信息失败
                    window.getPlayViewItemContainer().getProgressBar().setVisibility(View.GONE);
                    window.getPlayViewItemContainer().getAddChannelImageView().setVisibility(View.GONE);
                    window.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.VISIBLE);
                    Utils.showWindowErrorInfo(window, "", ErrorsManager.getInstance().getLastError(), false);
                }
            });
        } else {
            // Cached path: the device and the TempData segment list were both present and
            // non-empty, so playback starts without a fetch.
            window.setLastDevice(mPlayBackDevice);
            // The file search is skipped only when the channel already holds at least one segment.
            // Null or empty both search: null leaves true, zero segments sets true, and any
            // segments set false.
            boolean issearchfile = true;
            LinkedList<RecordSegment> records = mBaseChannel.getRemoteFileListWithClone();
            if (records != null) {
                if (records.size() > 0) {
                    issearchfile = false;
                } else {
                    issearchfile = true;
                }
            }
            mRecordPos = mPlayBackDevice.getRecordPos();
            // The outer condition already ensured record info exists with a non-empty segment
            // list, so this read cannot see null.
            mBaseChannel.addRemoteFileList(TempData.getIns().getRecordInfo().getSegmentList());
            // 设置音频状态
            mBaseChannel.setIsAudioOpen(isAudioOpen);
            // A positive time resumes there, else the record's start is used. For example, a
            // refresh with position 0 restarts at mStartTime.
            openPlayback(window, mPlayBackDevice, mBaseChannel, time > 0 ? time : mStartTime,
                    mBaseChannel.getPlaybackEndTime(), issearchfile);
        }
    }

    /**
     * 取得录像存储位置
     * 
     * @return String
     */
    public String getRecordPos() {
        // Holds the record's storage type until a device or camera info lookup replaces it.
        return mRecordPos;
    }

    /**
     * 打开窗口回放
     * 
     * @param selectedWindow 选中的窗口
     * @param baseDevice 播放的设备
     * @param channel 通道
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param issearchfile 是否重新申请文件索引
     */
    private void openPlayback(WindowStruct selectedWindow, BaseDevice baseDevice, BaseChannel channel, long startTime,
            long endTime, boolean issearchfile) {
        // 设置成为请求开始播放状态
        selectedWindow.setWindowStatus(WindowStruct.WindowStatusEnum.REQUEST_PLAYING);
        // The window is set to REQUEST_PLAYING before the request goes out. onStartFinishUI later
        // moves it to PLAYING or PLAY_FAIL.
        selectedWindow.getPlayViewItemContainer().setHavePlayingChannel(true);
        PlayItemContainer windowContainer = selectedWindow.getPlayViewItemContainer();
        windowContainer.getProgressBar().setVisibility(View.VISIBLE);
        windowContainer.getAddChannelImageView().setVisibility(View.GONE);
        windowContainer.getRefreshImageView().setVisibility(View.GONE);
        windowContainer.getSurfaceView().setVisibility(View.VISIBLE);
        // The surface is made visible with a transparent pixel format before it is handed to the
        // player.
        windowContainer.getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);
        // The record control's status is cleared for this window before playback starts.
        mPalyBackActivity.getToolbarControl().getRecordControl().setRecordStatus(selectedWindow, false);
        // A null device shows an empty name in the OSD.
        Utils.updateOSD(selectedWindow, baseDevice == null ? "" : baseDevice.getName(),
                R.string.kStartingPlayback, false);

        // The millisecond times are converted to calendars because startPlayback takes Calendar
        // bounds.
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(startTime);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(endTime);

        // Only a LocalChannel is passed to the playback business; startUnitPlayback always builds
        // one.
        if (channel instanceof LocalChannel) {
            PlayBusiness.getPlaybackInstance().startPlayback(windowContainer.getSurfaceView(), baseDevice,
                    (LocalChannel) channel, startCalendar, endCalendar, issearchfile);
        }


    }

    /***
     * 结束所有的回放通道
     * 
     * @param isCompletely 是否完全关闭
     */
    public void stopAllPlaybackBG(boolean isCompletely) {
        // The player is stopped without changing window status or views here, leaving those
        // updates to onStopFinishUI when the stop is reported back.
        for (WindowStruct window : mWindowStructList) {
            if (window.getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE) {
                PlayBusiness.getPlaybackInstance().stop(window.getPlayViewItemContainer().getSurfaceView(),
                        isCompletely);
            }
        }
        // Clearing the cached device forces the next startUnitPlayback to fetch the device and
        // file list again.
        if (mVideoResourceBusiness != null) {
            mVideoResourceBusiness.setPlayBackVideo(null);
        }
    }

    /***
     * 结束所有的回放通道
     * 
     * @param isCompletely 是否完全关闭
     */
    public void stopAllPlayback(boolean isCompletely) {
        // Unlike stopAllPlaybackBG, each non-idle window is stopped through stopUnitPlayback,
        // which also resets its status and overlays at once.
        for (WindowStruct window : mWindowStructList) {
            if (window.getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE) {
                stopUnitPlayback(window, isCompletely);
            }
        }
        if (mVideoResourceBusiness != null) {
            mVideoResourceBusiness.setPlayBackVideo(null);
        }
    }

    /***
     * 结束窗口对应的通道，以及将相应的窗口状态恢复到idle
     * 
     * @param window 窗口信息
     * @param isCompletely 是否完全关闭
     */
    private void stopUnitPlayback(WindowStruct window, boolean isCompletely) {
        // If the enlarge action is selected, zoom on this surface is closed before the player is
        // stopped.
        if (mPalyBackActivity.getToolbarControl().getToolbar().getActionImageButtonSelected(Toolbar.ACTION_ENUM.ENLARGE)) {
            mPalyBackActivity.getToolbarControl().getEnlageControl()
                    .closeEnlarge(window.getPlayViewItemContainer().getSurfaceView());
        }

        // 放大还原后
        PlayBusiness.getPlaybackInstance().stop(window.getPlayViewItemContainer().getSurfaceView(), isCompletely);
        // After a complete stop the position is 0, so selecting this window shows the default time
        // on the bar.
        if (isCompletely) // 当需要释放资源时，清空文件列表与播放时间
        {
            window.getLastChannel().clearRemoteFileList();
            window.getLastChannel().setCurrentPlaybackTime(0);
            window.setPlaySpeed(WindowStruct.PLAYBACK_SPEED.ONE);
        }
        // The status becomes IDLE at once. onStopFinishUI applies its own idle overlays when the
        // stop is reported.
        window.setWindowStatus(WindowStruct.WindowStatusEnum.IDLE);

        // 更新WindowStruct的显示
        window.getPlayViewItemContainer().getProgressBar().setVisibility(View.GONE);
        window.getPlayViewItemContainer().getAddChannelImageView().setVisibility(View.GONE);
        // Here the refresh icon is left visible and the add-channel icon hidden, so the user can
        // restart the stopped window.
        window.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.VISIBLE);
    }

    /***
     * 横竖屏转换时，将回放暂停/继续
     * 
     * @param isStart 暂停/继续
     */
    public void pauseOrResumeByScreenOrientaionChanged(boolean isStart) {
        // The list comes from the activity's window group control. Only PLAYING windows are
        // touched: true pauses them and false resumes them.
        for (WindowStruct window : mPalyBackActivity.getWindowGroupControl().getWindowStructList()) {
            if (window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
                if (isStart) {
                    // 暂停/continue
                    PlayBusiness.getPlaybackInstance().pause(window.getPlayViewItemContainer().getSurfaceView());
                } else {
                    PlayBusiness.getPlaybackInstance().resume(window.getPlayViewItemContainer().getSurfaceView());
                }
            }
        }
    }

    /**
     * 发送用户操作记录消息
     * 
     * @param cameraID 流ID
     * @param cameraName 流名称
     * @param controlType 操作类型
     * @param controlState 状态
     * @param ezFlag 是否ez设备(0:非ez设备;1:是ez设备)
     * @param handler 返回结果
     */
    public void sendMsgPlaybackVideoLog(String cameraID, String cameraName, int controlType, int controlState,
            int ezFlag, TextHttpResponseHandler handler) {
        // The log is sent only with a non-empty session ID, login data and a MAG server. Otherwise
        // the method returns and the handler is never called.
        String session_id = "";
        session_id = Config.getIns().getSessionID();

        if (!StringUtil.isStrEmpty(session_id)) {
            LoginData mLoginData = TempData.getIns().getLoginData();
            if (mLoginData != null) {
                MAGServer mMAGServer = mLoginData.getMAGServer();
                if (mMAGServer != null) {
                    // The phone's IP address is sent with the log.
                    String IPString = PhoneIPUtils.getIPAddress(mPalyBackActivity);
                    RequestParams params = new RequestParams();
                    params.put("sessionID", session_id);
                    params.put("mimeType", "json");
                    params.put("IPString", IPString);
                    params.put("cameraID", cameraID);
                    try {
                        // The camera name is URL-encoded as UTF-8; a null name stays null. If
                        // encoding throws, the raw name is sent.
                        params.put("cameraName", cameraName == null ? null : URLEncoder.encode(cameraName, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        params.put("cameraName", cameraName);
                    }
                    params.put("controlState", controlState);
                    params.put("controlType", controlType);
                    params.put("ezFlag", ezFlag);
                    // 获取用户id
                    params.put("userID", TempData.getIns().getLoginData().getUserID());
                    // 获取用户名
                    params.put("userName", Config.getIns().getName());
                    // The URL is built by formatting the sendPlayRecord template with the common
                    // base URL.
                    String url = String.format(Constants.URL.sendPlayRecord, Constants.URL.getCommon_url());
                    // A SyncHttpClient runs the request on the calling thread, so callers must be
                    // off the UI thread, as both AsyncTasks below are.
                    AsyncHttpExecute.getIns().execute(url, params, handler, new SyncHttpClient());

                }
            }
        }
    }

    /**
     * 后台启动线程发送用户操作记录（开始回放）
     * 
     * @see android.os.AsyncTask
     */
    private class SendMsgPlaybackVideoStartLogTask extends AsyncTask<Camera, Integer, Boolean> {

        /**
         * Start log: controlType 1 and controlState 0, with ezFlag set to 1 when isOblatixDevice
         * returns true.
         */
        @Override
        protected Boolean doInBackground(Camera... params) {
            // Only the first camera argument is used.
            Camera mCamera = params[0];
            if (mCamera != null) {

                sendMsgPlaybackVideoLog(mCamera.getID(), mCamera.getName(),
                        1, 0, mCamera.isOblatixDevice() ? 1 : 0,
                        new NetCallBack(MsgPlaybackWindowGroupControl.this.mPalyBackActivity, true) {

                            // Both overrides only delegate to NetCallBack, so the response is
                            // handled by its default behaviour.
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                super.onSuccess(statusCode, headers, responseBody);

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                    Throwable error) {
                                super.onFailure(statusCode, headers, responseBody, error);
                            }

                        });
            }

            // The result is returned whether or not the log was sent; no onPostExecute reads it.
            return true;
        }

    }

    /**
     * 后台启动线程发送用户操作记录（停止回放）
     * 
     * @see android.os.AsyncTask
     */
    private class SendMsgPlaybackVideoStopLogTask extends AsyncTask<Camera, Integer, Boolean> {

        /**
         * Stop log: the same call as the start task, except controlState is 1.
         */
        @Override
        protected Boolean doInBackground(Camera... params) {
            Camera mCamera = params[0];
            if (mCamera != null) {

                // Sent from doInBackground because the synchronous HTTP client blocks this worker
                // thread until the request completes.
                sendMsgPlaybackVideoLog(mCamera.getID(), mCamera.getName(),
                        1, 1, mCamera.isOblatixDevice() ? 1 : 0,
                        new NetCallBack(MsgPlaybackWindowGroupControl.this.mPalyBackActivity, true) {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                super.onSuccess(statusCode, headers, responseBody);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                    Throwable error) {
                                super.onFailure(statusCode, headers, responseBody, error);

                            }

                        });

            }

            // True is returned even when the camera is null and nothing was sent.
            return true;
        }

    }
}
