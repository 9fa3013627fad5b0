/*
 * Runs the live-view screen's grid of playback windows. Each child of the agent's window group is
 * wrapped in a WindowStruct, and a device list tags every started device with the index of the
 * window it plays in. Streams are started and stopped through the shared PlayBusiness live-view
 * instance as the user pages, double-clicks, long-presses or taps refresh. The constructor reads a
 * Camera and a "LiveInOne" flag from the launching intent, builds the windows, sets the split
 * mode, registers listeners and starts the current page. Start, stop and error results arrive
 * later through an OnPlayStatusListener, which finds the window whose surface view matches the
 * receiver's and updates its status, overlays and toolbar.
 */
package com.pelnezo.ivms8700.live.control;

import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.View;

import com.framework.utils.StringUtil;
import com.framework.utils.Utils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.component.play.BasePCReceiver;
import com.pelnezo.ivms8700.component.play.BasePCReceiver.OnRecordExceptionListener;
import com.pelnezo.ivms8700.component.play.IPlayBusiness.OnPlayStatusListener;
import com.pelnezo.ivms8700.component.play.PlayBusiness;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.data.TempData;
import com.pelnezo.ivms8700.live.LiveFragment;
import com.pelnezo.ivms8700.live.LiveViewAgent;
import com.pelnezo.ivms8700.live.WindowGroupControl;
import com.pelnezo.ivms8700.live.base.BaseChannel;
import com.pelnezo.ivms8700.live.base.BaseDevice;
import com.pelnezo.ivms8700.live.base.LocalChannel;
import com.pelnezo.ivms8700.live.base.LocalVideo;
import com.pelnezo.ivms8700.live.business.VideoResourceBusiness;
import com.pelnezo.ivms8700.login.bean.LoginData;
import com.pelnezo.ivms8700.login.bean.MAGServer;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.util.PhoneIPUtils;
import com.pelnezo.ivms8700.widget.OnWindowClickListener;
import com.pelnezo.ivms8700.widget.PlayItemContainer;
import com.pelnezo.ivms8700.widget.Toolbar.ACTION_ENUM;
import com.pelnezo.ivms8700.widget.WindowGroup;
import com.pelnezo.ivms8700.widget.WindowGroup.OnSingleClickListener;
import com.pelnezo.ivms8700.widget.WindowStruct;
import com.pelnezo.ivms8700.widget.WindowStruct.OnWindowSelectedListener;
import com.pelnezo.ivms8700.widget.WindowStruct.WindowStatusEnum;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Extends WindowGroupControl, from which it inherits mWindowGroup, mWindowStructList,
 * mBaseDeviceList, mWindowViewMode, mDeleteImageView, mIsShouldDelete and the selection and
 * measuring helpers used below.
 */
public class LiveViewControl extends WindowGroupControl {
    public final static String  TAG                          = LiveViewControl.class.getSimpleName();
    /**
     * Notified in stopLivePlay and stopAllLiveWithBG before a window's stream is stopped; it is
     * called without a null check, so it must be set before any window is stopped.
     */
    private DeleteLiveViewListener mDeleteLiveViewListener;
    private LiveFragment           mLiveFragment             = null;// LiveFragment中间层
    /**
     * Built in initListeners and registered on the shared live-view instance; when storage runs
     * out it stops recording and clears the record indicators.
     */
    private BasePCReceiver.OnRecordExceptionListener mOnRecordExceptionListener;
    private LiveViewAgent          mLiveViewAgent            = null;
    /**
     * Resolves a LocalVideo over the network for a window that has no device yet; built with the
     * intent camera's sysCode and ID when a camera was passed in.
     */
    private VideoResourceBusiness  mDeviceBusiness;//videoBusiness
    // 播放状态监听器
    private OnPlayStatusListener   mOnWindowListener;
    /**
     * Parsed once from Constants.VERSION, so a non-numeric value makes construction throw
     * NumberFormatException; the exact value 2.5 hides the voice-talk buttons at startup and
     * enables the capability check in onStartFinishUI.
     */
    private double version = Double.valueOf(Constants.VERSION);
    public Handler handler = new Handler();
    /**
     * Called on every successful start without a null check, so it must be set before the first
     * stream succeeds.
     */
    private StartLiveSuccessListener mStartLiveSuccessListener;
    /**
     * Camera passed under the intent key "Camera"; it may be null, in which case the device
     * business is built without a system code or device ID.
     */
    private Camera mCamera;

    /**
     * Order matters: the device list must exist before startLiveView reads it, the group's mode
     * must be set before reMeasureLiveWindows reads it back, and listeners are registered before
     * the first page is started so that start results reach onStartFinishUI.
     */
    public LiveViewControl(LiveFragment liveFragment,
                           LiveViewAgent liveViewFragment) {
        super(true);
        mLiveViewAgent = liveViewFragment;
        mLiveFragment = liveFragment;
        mBaseDeviceList = new ArrayList<BaseDevice>();


        // The fragment must already be attached to its activity, because getActivity() is
        // dereferenced here without a check.
        mCamera = (Camera) mLiveFragment.getActivity().getIntent().getSerializableExtra("Camera");
        if (mCamera != null){
           String sysCode = mCamera.getSysCode();
            String deviceID;
            // For an Oblatix-flagged camera its Oblatix camera ID is passed instead of the plain
            // ID.
            if (mCamera.isOblatixDevice()){
                deviceID = mCamera.getOblatixCameraId();
            }else {
                deviceID = mCamera.getID();
            }
            mDeviceBusiness = new VideoResourceBusiness(sysCode, deviceID, mLiveFragment);
        } else {
            mDeviceBusiness = new VideoResourceBusiness(mLiveFragment);
        }
        initLayout();
        // Mode is the side length of the grid, so 1 gives one window per page and 2 gives a 2 by 2
        // page of four; "LiveInOne" also hides the split-page bar and turns off scrolling between
        // pages.
        boolean isLiveInOne=mLiveFragment.getActivity().getIntent().getBooleanExtra("LiveInOne",false);
        mWindowGroup.setWindowMode(isLiveInOne?1:2);
        mWindowGroup.setLastWindowMode(isLiveInOne?1:2);
        mLiveViewAgent.setLiveViewMode(isLiveInOne?1:2);
        mLiveViewAgent.updatePageIndicator(reMeasureLiveWindows());
        mLiveViewAgent.showOrHideSplitePageBar(isLiveInOne?false:true);
        // Exact double comparison, so only a version string that parses to exactly 2.5 hides the
        // two voice-talk buttons.
        if (version == 2.5) {
            mLiveViewAgent.getToolBar()
                    .getActionImageButton(ACTION_ENUM.VOICE_TALK)
                    .setVisibility(View.GONE);
            mLiveViewAgent.getLandToolBar()
                    .getActionImageButton(ACTION_ENUM.VOICE_TALK)
                    .setVisibility(View.GONE);
        }
        initListeners();
        if(isLiveInOne){
            mWindowGroup.setAllowScorll(false);
        }
        // The device list is still empty here, so this call only works out the page's window range
        // and starts nothing until devices are added.
        startLiveView(mWindowGroup.getCurrentPage());
    }

    /**
     * 强制刷新分屏
     */
    public int reMeasureLiveWindows() {
        // Copies the group's mode into mWindowViewMode first, because reCreateWindowSerial divides
        // by its square; the value returned by measureWindows is what callers pass to
        // updatePageIndicator.
        mWindowViewMode = mWindowGroup.getWindowMode();
        reCreateWindowSerial();
       return   measureWindows(mWindowGroup, mWindowStructList);

    }

    /**
     * Every child of the group is cast to PlayItemContainer, so any other child type throws here.
     * The list is cleared and rebuilt in child order, so position i in mWindowStructList is child
     * i; later code indexes the list by a device's window index and relies on this.
     */
    private void initLayout() {
        mWindowGroup = mLiveViewAgent.getLiveViewGroup();
        mDeleteImageView = mLiveViewAgent.getDeleteImageView();
        mWindowStructList.clear();
        for (int i = 0; i < mWindowGroup.getChildCount(); i++) {
            PlayItemContainer liveitem = (PlayItemContainer) mWindowGroup
                    .getChildAt(i);
            liveitem.findSubViews();
            WindowStruct windowStruct = new WindowStruct(
                    liveitem);
            windowStruct.getPlayViewItemContainer().setVisibility(View.VISIBLE);

            windowStruct.setCurIndexInList(i);
            // Only the first four windows get serials 0 to 3 and window 0 starts selected; every
            // later window gets serial -1.
            if (i < 4)// 前4个窗口分配窗口序号，第0号默认选中
            {
                if (i == 0) {
                    liveitem.getWindowLayout().setViewSelected(true);
                }
                windowStruct.getPlayViewItemContainer().setWindowSerial(i);
            } else {
                windowStruct.getPlayViewItemContainer().setWindowSerial(-1);
            }

            windowStruct.getPlayViewItemContainer()
                    .setHavePlayingChannel(false);
            mWindowStructList.add(windowStruct);
        }
    }

    /**
     * Works out how many pages are in use, moves to a valid page, and marks which windows hold a
     * device. Example: with one device stored, curWindowCount stays 4, so mode 1 gives 4/1 = 4
     * pages and mode 2 gives 4/4 = 1 page; with no devices pageCount stays 1.
     */
    private void reCreateWindowSerial() {
        int oldPageCount = mWindowGroup.getScreenCount();
        int pageCount = 1;
        int curWindowCount = 4;
        ArrayList<Integer> windowIndexs = new ArrayList<Integer>();
        // Null entries are skipped, so they never mark a window as playing.
        for (BaseDevice mDevice : mBaseDeviceList) {
            if (mDevice != null) {
                windowIndexs.add(mDevice.getWindowIndex());
            }
        }
        if (windowIndexs.size() > 0) {
            curWindowCount = 4;
            if (curWindowCount % (mWindowViewMode * mWindowViewMode) == 0) {
                pageCount = curWindowCount / (mWindowViewMode * mWindowViewMode);
            } else {
                pageCount = curWindowCount
                        / (mWindowViewMode * mWindowViewMode) + 1;
            }
        }
        // A selected index of 4 or more is moved back to page 0, with the selection reset to
        // window 0 if it lies past the first page. Otherwise the page is index / mode², so index 3
        // shows page 3 in mode 1 and page 0 in mode 2.
        if (getCurrentIndex() >= curWindowCount
                && (pageCount == 1 || pageCount != oldPageCount)) {
            mWindowGroup.setCurrentPage(0);
            if (getCurrentIndex() >= mWindowViewMode * mWindowViewMode) {
                resetSelectedWindow(0);
            }
        } else {
            mWindowGroup.setCurrentPage(getCurrentIndex()
                    / (mWindowViewMode * mWindowViewMode));
        }
        // Windows inside mode² × pageCount are marked by whether a device claims their index; the
        // rest are always marked empty. Example: mode 2 with devices on windows 0 and 2 marks 0
        // and 2 as playing and 1, 3 and every later window as empty.
        for (int i = 0; i < mWindowStructList.size(); i++) {
            WindowStruct window = mWindowStructList.get(i);
            /* 窗口超过总页数,不显示 */
            if (i < mWindowViewMode * mWindowViewMode * pageCount) {
                if (windowIndexs.contains(i)) {
                    window.getPlayViewItemContainer().setHavePlayingChannel(true);
                } else {
                    window.getPlayViewItemContainer().setHavePlayingChannel(false);
                }
            } else {
                window.getPlayViewItemContainer().setHavePlayingChannel(false);
            }
        }
    }

    private void initListeners() {
        // Long press, drag-swap and double-click on the group are handled here. Deleting is a long
        // press ended over the delete area, which the inherited code reports through
        // mIsShouldDelete.
        mWindowGroup
                .setOnWindowLongClickListener(new WindowGroup.OnViewGroupTouchEventListener() {
                    /**
                     * 删除窗口
                     *
                     * @param windowContainer
                     */
                    @Override
                    public void onLongPress(PlayItemContainer windowContainer) {
                        // The intent flag is read again on each gesture; in single-window mode a
                        // long press does nothing, and the delete area only appears when the
                        // pressed window holds a channel.
                        boolean isLiveInOne=mLiveFragment.getActivity().getIntent().getBooleanExtra("LiveInOne",false);
                        if(!isLiveInOne){
                            longPressedStart();
                            if (windowContainer.isHavePlayingChannel()) {
                                mLiveViewAgent.hideLandscapeBar();
                                mLiveViewAgent.showDeleteLayout(true);
                            }
                        }

                    }

                    @Override
                    public void onLongPressEnd() {
                        // After a drag that does not delete, the windows are measured again so
                        // that a swap made during the drag shows in the layout and page indicator.
                        boolean isLiveInOne=mLiveFragment.getActivity().getIntent().getBooleanExtra("LiveInOne",false);
                        if(!isLiveInOne){
                            mLiveViewAgent.showDeleteLayout(false);
                            // The shared static stream-changed flag is cleared before deleting, so
                            // any later start on this class shows the normal "starting" text.
                            if(mIsShouldDelete){
                                WindowStruct.isStreamChanged = false;
                                deleteUnitLive();
                            }else{
                                mLiveViewAgent.updatePageIndicator(reMeasureLiveWindows());
                                longPressedEnd();
                            }
                        }
                    }

                    /**
                     * 需要重新调用分屏
                     */
                    @Override
                    public void onDoubleClick(int page, PlayItemContainer currentContainer,int windowMode,int toMode) {
                        /**判断下窗口是否正在讲话 如果正在讲话 就不能双击*/
                        WindowStruct window = getCurrentWindow();
                        // Double-click is ignored while the selected window has voice talk
                        // running.
                        if (!window.isVoiceTalking()) {
                            // A toMode of -1 toggles between one window and the remembered mode.
                            // For example, from mode 2 it saves 2 and switches to 1, and a second
                            // double-click goes back to 2.
                            if(toMode==-1){
                                if(1!=windowMode) {
                                    mWindowGroup.setLastWindowMode(windowMode);
                                    mWindowGroup.setWindowMode(1);
                                    mLiveViewAgent.setLiveViewMode(1);
                                }else {
                                    mWindowGroup.setWindowMode(mWindowGroup.getLastWindowMode());
                                    mLiveViewAgent.setLiveViewMode(mWindowGroup.getLastWindowMode());
                                }
                            }else {
                                // An explicit target mode is applied directly and the remembered
                                // last mode is left unchanged.
                                mWindowGroup.setWindowMode(toMode);
                                mLiveViewAgent.setLiveViewMode(toMode);
                            }
                            mLiveViewAgent.updateSplitePageMode();
                            mLiveViewAgent.updatePageIndicator(reMeasureLiveWindows());
                        }

                    }

                    /**
                     * 长按不松，移动一次，交换分屏，左右上下都可以
                     */
                    @Override
                    public void onLongPressedMoveY(
                            PlayItemContainer currentContainer,PlayItemContainer moveContainer) {
                        // Moving during a long press swaps the two windows through the inherited
                        // longPressedMoveAction.
                        longPressedMoveAction(currentContainer,moveContainer);
                    }
                });

        mWindowGroup.setOnPageChangeListener(new WindowGroup.OnPageChangeListener() {
            @Override
            public void onPageChange(int page, int windowMode) {
                mLiveViewAgent.updatePageChangedView(page);
                // The first window of the new page is mode × page × mode, so mode 2 page 1 selects
                // window 4; paging only moves the selection here and does not start or stop any
                // stream.
                int startIndex = mWindowGroup.getWindowMode() * page * mWindowGroup.getWindowMode();
                //第一个播放的窗口的监听
                int currenrWindowIndex = startIndex;
                resetSelectedWindow(currenrWindowIndex);
            }
        });

        // Every callback finds its window by comparing surface view references with the
        // receiver's, because the receiver does not carry the window itself.
        mOnWindowListener = new OnPlayStatusListener() {

            @Override
            public void onReStartUI(final BasePCReceiver receiver) {

            }

            @Override
            public void onStartFinishUI(final boolean isSucc,
                                        final int lastErrorCode, final String infoContent,
                                        final BasePCReceiver receiver) {
                Logger.i(TAG, "onStartFinishUI is==" + isSucc);
                // Skipped once the fragment is detached; if no window owns the receiver's surface,
                // only a log line is written.
                if (mLiveFragment.getActivity() != null ) {
                    WindowStruct windowStruct = null;
                    for (WindowStruct struct : mWindowStructList) {
                        if (struct.getPlayViewItemContainer().getSurfaceView() == receiver
                                .getSurfaceView()) {
                            windowStruct = struct;
                            break;
                        }
                    }
                    // The progress and add overlays are cleared and the window is marked as
                    // holding a channel whether or not the start succeeded, so a failed window
                    // keeps its slot and shows refresh.
                    if (windowStruct != null && mLiveFragment != null) {
                        windowStruct.getPlayViewItemContainer().getProgressBar()
                                .setVisibility(View.GONE);
                        windowStruct.getPlayViewItemContainer()
                                .getAddChannelImageView().setVisibility(View.GONE);
                        windowStruct.getPlayViewItemContainer()
                                .setHavePlayingChannel(true);
                        // On success the window's last camera is dereferenced, so it must have
                        // been set, for example through setCurWindowCamera, before the stream was
                        // started.
                        if (isSucc) {
                            mLiveFragment.keepScreenOn();
                            mLiveFragment.cancelLockScreen();
                            windowStruct
                                    .setWindowStatus(WindowStatusEnum.PLAYING);
                            windowStruct.getPlayViewItemContainer()
                                    .getRefreshImageView().setVisibility(View.GONE);
                            //LastCamera判断以前是否有播放历史
                            if(windowStruct.getLastCamera().isOblatixDevice()){
                                // Oblatix cameras always show the voice-talk button; for other
                                // devices the button is only changed at version 2.5.
                                mLiveViewAgent.getToolBar().getActionImageButton(ACTION_ENUM.VOICE_TALK).setVisibility(View.VISIBLE);
                            }else{
                                // 确认是否支持对讲
                                if (version == 2.5) {
                                    // The cast requires the window's last device to be a
                                    // LocalVideo; the button is shown when the device reports a
                                    // user capability and hidden otherwise.
                                    LocalVideo mDevice = (LocalVideo) windowStruct
                                            .getLastDevice();
                                    if (mDevice.getUserCapability() != null) {
                                        mLiveViewAgent.getToolBar()
                                                .getActionImageButton(ACTION_ENUM.VOICE_TALK)
                                                .setVisibility(View.VISIBLE);
                                    } else {
                                        mLiveViewAgent.getToolBar()
                                                .getActionImageButton(ACTION_ENUM.VOICE_TALK)
                                                .setVisibility(View.GONE);
                                    }
                                }
                            }
                            // Success is reported to the listener before the quality text is
                            // updated with the receiver's device name.
                            mStartLiveSuccessListener.onLiveSuccess(windowStruct);
                            Utils.updateQualityText(windowStruct, receiver
                                    .getDevice().getName());
                        } else {
                            // On failure the receiver's own error code and message are shown, and
                            // the surface is hidden so that no old frame remains under the refresh
                            // icon.
                            windowStruct
                                    .setWindowStatus(WindowStatusEnum.PLAY_FAIL);
                            Utils.showWindowErrorInfo(windowStruct, receiver
                                    .getDevice().getName(), lastErrorCode, false, infoContent);
                            windowStruct.getPlayViewItemContainer()
                                    .getSurfaceView()
                                    .setVisibility(View.INVISIBLE);// surfaceView里面可能存在上一次播放的最后一帧的遗留图像
                            windowStruct.getPlayViewItemContainer()
                                    .getRefreshImageView().setVisibility(View.VISIBLE);
                        }
                        // The toolbar is refreshed for the selected window, which need not be the
                        // window that just finished starting.
                        mLiveViewAgent.windowSelectedAction(true,getCurrentWindow());
                    } else {
                        Logger.i(TAG, "windowStruct == null");
                    }
                }
            }

            @Override
            public void onStopFinishUI(BasePCReceiver receiver) {
                // A finished stop is what finally sets IDLE; stopLivePlay only sets
                // REQUEST_STOPING.
                WindowStruct windowStruct = null;
                for (WindowStruct struct : mWindowStructList) {
                    if (struct.getPlayViewItemContainer().getSurfaceView() == receiver
                            .getSurfaceView()) {
                        windowStruct = struct;
                        break;
                    }
                }
                if (windowStruct != null && mLiveFragment != null
                        && mLiveFragment.getActivity() != null) {
                    windowStruct.setWindowStatus(WindowStatusEnum.IDLE);
                    windowStruct.getPlayViewItemContainer().getProgressBar()
                            .setVisibility(View.GONE);
                    boolean isHandleNewUI = LiveFragment.isHandleNewUI();

                    // The add-channel icon stays hidden only when the new-UI handling is on and
                    // the screen is landscape; in every other case it is shown.
                    windowStruct
                            .getPlayViewItemContainer()
                            .getAddChannelImageView()
                            .setVisibility(
                                    isHandleNewUI
                                            && MyApplication.getInstance()
                                            .getScreenInitControl()
                                            .isLandScape() ? View.GONE
                                            : View.VISIBLE);

                    windowStruct.getPlayViewItemContainer()
                            .getRefreshImageView().setVisibility(View.GONE);
                    windowStruct.getPlayViewItemContainer().getSurfaceView()
                            .setVisibility(View.INVISIBLE);
                    windowStruct.getPlayViewItemContainer().getWindowInfoText()
                            .setText("");
                    // Clearing the playing flag lets the next measure pass treat this window as
                    // empty even if a device is still stored for it.
                    windowStruct.getPlayViewItemContainer()
                            .setHavePlayingChannel(false);
                    Logger.i(TAG, "onStopFinishUI done.");
                }
            }

            @Override
            public void onPlayFinishedUI(BasePCReceiver receiver) {

            }

            @Override
            public void onPlayExceptionUI(BasePCReceiver receiver) {
                // A playback exception during a stream marks the window failed and shows the
                // refresh icon, the same way a failed start does.
                WindowStruct windowStruct = null;
                for (WindowStruct struct : mWindowStructList) {
                    if (struct.getPlayViewItemContainer().getSurfaceView() == receiver
                            .getSurfaceView()) {
                        windowStruct = struct;
                        break;
                    }
                }
                if (windowStruct != null && mLiveFragment != null
                        && mLiveFragment.getActivity() != null) {
                    windowStruct.setWindowStatus(WindowStatusEnum.PLAY_FAIL);
                    // A fixed error code of 5302 is passed here, not a code taken from the
                    // receiver.
                    Utils.showWindowErrorInfo(windowStruct, receiver
                            .getDevice().getName(), 5302, false);
                    windowStruct.getPlayViewItemContainer().getSurfaceView()
                            .setVisibility(View.INVISIBLE);// surfaceView里面可能存在上一次播放的最后一帧的遗留图像
                    windowStruct.getPlayViewItemContainer()
                            .getRefreshImageView().setVisibility(View.VISIBLE);
                }
            }
        };
        // Must come after mOnWindowListener is assigned, because setOnPlayListener does nothing
        // while it is null.
        setOnPlayListener();
        // Each window gets its own click listener, captured as the final loop variable.
        for (final WindowStruct window : mWindowStructList) {
            window.setOnWindowClickListener(new OnWindowClickListener() {
                @Override
                public void openSingleChannel(WindowStruct window) {
                    // The add request is only forwarded if the fragment has an add-channel
                    // listener.
                    if (mLiveFragment.getAddChannelListener() != null) {
                        mLiveFragment.getAddChannelListener()
                                .onWindowChannelAddClick();
                    }
                }
                @Override
                public void onRefresh(WindowStruct window) {
                    // Refresh selects the window by the serial set in initLayout, then restarts it
                    // with the device it last had, which may be null and then leads to a network
                    // lookup.
                    resetSelectedWindow(window.getPlayViewItemContainer().getWindowSerial());
                    startUnitLive(window, window.getLastDevice(),false);
                }
            });
        }

        // Runs when recording hits a full disk: the record indicators are cleared only if stopping
        // the recording on that surface succeeds.
        mOnRecordExceptionListener = new OnRecordExceptionListener() {
            @Override
            public void onNoSpaceUI(BasePCReceiver receiver) {
                WindowStruct windowStruct = null;
                // Skipped when the receiver's channel is not recording, so repeated reports after
                // a stop do nothing.
                if (receiver.getChannel().isRecording()) {
                    boolean succ = PlayBusiness.getLiveViewInstance().stopRecord(receiver.getSurfaceView());
                    if (succ) {
                        for (WindowStruct struct : mWindowStructList) {
                            if (struct.getPlayViewItemContainer().getSurfaceView() == receiver
                                    .getSurfaceView()) {
                                windowStruct = struct;
                                break;
                            }
                        }
                        // The window's channel may be null, so only the record frame and toolbar
                        // button are reset in that case.
                        if (windowStruct != null) {
                            if (windowStruct.getLastChannel() != null) {
                                windowStruct.getLastChannel().setRecording(false);
                            }
                            windowStruct.getPlayViewItemContainer()
                                    .setRecordFrameVisible(false);
                            if (receiver.getSurfaceView() == windowStruct
                                    .getPlayViewItemContainer().getSurfaceView()) {
                                mLiveViewAgent
                                        .getToolBar()
                                        .setActionImageButtonSelected(
                                                ACTION_ENUM.RECORD, false);
                            }
                        }
                    }
                }
            }
        };
        // Registered once here on the shared live-view instance, after the listener has been
        // built.
        PlayBusiness.getLiveViewInstance().setOnRecordExceptionListener(
                mOnRecordExceptionListener);


    }

    //Camera转LocalVideo
    private LocalVideo generateOblatixDeviceInfo(Camera camera, int windowIndex) {
        // Builds the device for an Oblatix camera from the camera itself: window index, Oblatix
        // camera ID, name and user capability. The caller sets the stream type afterwards.
        LocalVideo localvideo = new LocalVideo();
        localvideo.setWindowIndex(windowIndex);
        String camearID = camera.getOblatixCameraId();
        localvideo.setCamearID(camearID);
        localvideo.setOblatixDevice(true);
        localvideo.setName(camera.getName());
        localvideo.setUserCapability(camera.getUserCapability());
        return localvideo;
    }

    /**
     * Starts one window by one of three paths: an Oblatix camera uses the given device or builds
     * one from the camera; a null device is fetched over the network; any other device is opened
     * directly with the window's last channel.
     */
    public void startUnitLive(final WindowStruct window, BaseDevice mBaseDevice, final boolean isStreamChanged) {
        final PlayItemContainer container = window.getPlayViewItemContainer();
        // Progress is shown and the surface hidden at once, so the window shows loading while a
        // network lookup is still running.
        container.getProgressBar().setVisibility(View.VISIBLE);
        container.getAddChannelImageView().setVisibility(View.GONE);
        container.getRefreshImageView().setVisibility(View.GONE);
        container.getSurfaceView().setVisibility(View.INVISIBLE);
        // A static field shared by every window, so the last call sets the flag for all of them.
        WindowStruct.isStreamChanged = isStreamChanged;
        // A playing window is stopped first so that its surface can take the new stream.
        if (WindowStatusEnum.PLAYING == window.getWindowStatus()) {
            stopLivePlay(window);
        }

        Camera camera = window.getLastCamera();
        if (camera != null && camera.isOblatixDevice()) {
            // The given device must be a LocalVideo or null; if it is null, one is built from the
            // camera using the window's position in the list.
            LocalVideo localVideo = (LocalVideo) mBaseDevice;
            if (localVideo == null){
                localVideo = generateOblatixDeviceInfo(camera, window.getCurIndexInList());
            }
            // The stream type comes from the window's last channel when there is one, so a refresh
            // keeps the stream already chosen; otherwise the configured default is used.
            int streamType = Config.getIns().getStreamType();
            if (window.getLastChannel() != null){
                streamType = window.getLastChannel().getStreamType();
            }
            localVideo.setStreamType(streamType);
            startLivePlay(window, localVideo, isStreamChanged);
        } else if (mBaseDevice == null) {
            // The callback is stored on the shared device business, so a second lookup before the
            // first one answers replaces the first window's callback.
            mDeviceBusiness
                    .setDeviceNetGetCallBack(new VideoResourceBusiness.IDeviceNetGetCallBack() {
                        @Override
                        public void onSuccess(LocalVideo localDevice) {
                            startLivePlay(window, localDevice, isStreamChanged);
                        }

                        @Override
                        public void onFail() {
                            window.getPlayViewItemContainer().getProgressBar().setVisibility(View.GONE);
                            window.getPlayViewItemContainer().getAddChannelImageView().setVisibility(View.GONE);
                            window.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.VISIBLE);
                            // A failed lookup shows the refresh icon and error 99991 with no
                            // device name.
                            Utils.showWindowErrorInfo(window, "", 99991, true);
                        }
                    });
            int streamType;
            if (window.getLastChannel() == null) {
                streamType = Config.getIns().getStreamType();
            } else {
                streamType = window.getLastChannel().getStreamType();
            }
            // Starts the asynchronous lookup; the result comes back through the callback set
            // above.
            mDeviceBusiness.getLiveVideoInfo(streamType);
        } else {
            // A device name of null is shown as an empty string.
            Utils.updateOSD(window,
                    mBaseDevice.getName() != null ? mBaseDevice.getName() : "",
                    R.string.kStartingLiveView, false);
            // The device is cast to LocalVideo only when the window has a last channel, so the
            // stream type carries over from it.
            if (window.getLastChannel() != null) {
                int streamType = window.getLastChannel().getStreamType();
                ((LocalVideo) mBaseDevice).setStreamType(streamType);
            }
            // The device is stored on the window before opening, so that refresh and stop can find
            // it later.
            window.setLastDevice(mBaseDevice);
            openLivePlay(window, mBaseDevice, window.getLastChannel(), isStreamChanged);//默认关声音
        }
    }

    private void startLivePlay(WindowStruct window, LocalVideo localDevice, boolean isStreamChanged) {
        // A lookup that returned no device shows error 5609 and the refresh icon; nothing is added
        // to the device list.
        if (localDevice == null) {
            window.getPlayViewItemContainer().getProgressBar().setVisibility(View.GONE);
            window.getPlayViewItemContainer().getAddChannelImageView().setVisibility(View.GONE);
            window.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.VISIBLE);
            Utils.showWindowErrorInfo(window, "", 5609, true);
        } else {
            // The device is tagged with the window's position in the list, which startLiveView
            // later uses as an index back into that list.
            int windowIndex = window.getCurIndexInList();
            localDevice.setWindowIndex(windowIndex);
            addToDeviceList(window, localDevice);
            // The fragment's flag is set only when the device's cascade flag is exactly 1.
            mLiveFragment.setNcgDeviceFlag(1 == localDevice.getCascadeFlag());

            // A fresh channel is built from the device's database ID and device name, carrying the
            // stream type over, so every network-started window gets a new channel.
            BaseChannel baseChannel = new LocalChannel(localDevice.getDBId(), localDevice.getDeviceName(), 1, 1, true);
            baseChannel.setStreamType(localDevice.getStreamType());
            window.setLastDevice(localDevice);
            window.setLastChannel(baseChannel);
            openLivePlay(window, localDevice, baseChannel, isStreamChanged);
        }
    }

    // 添加到缓存
    private void addToDeviceList(WindowStruct window, LocalVideo localDevice) {
        // Keeps at most one device per window index. Example: with devices on windows [0, 2],
        // adding a new one for window 2 removes the old entry and appends the new one, giving [0,
        // new 2]. Null arguments are ignored.
        if (localDevice == null || window == null) {
            return;
        }
        int indexInDeviceList = -1;

        for (int i = 0; i < mBaseDeviceList.size(); i++) {
            if (mBaseDeviceList.get(i)
                    .getWindowIndex() == window.getCurIndexInList()) {
                indexInDeviceList = i;
                break;
            }
        }
        // Only the first match is removed, which is enough while this method is the only place
        // that adds entries.
        if (-1 != indexInDeviceList) {
            mBaseDeviceList.remove(indexInDeviceList);
        }
        mBaseDeviceList.add(localDevice);
    }

    /**
     * 删除窗口上的直播
     */
    private void deleteUnitLive() {
        // Acts on the selected window. A window with a device is stopped and its device removed
        // from the list; a window with no device just has its overlays reset to the empty state
        // with the add icon.
        WindowStruct window = getCurrentWindow();
        BaseDevice device = window.getLastDevice();
        if (device != null) {
            stopLivePlay(window);
            // 后台数据结构调整
            for (BaseDevice baseDevice : mBaseDeviceList) {
                // The loop breaks right after removing, because going on after a remove would
                // throw ConcurrentModificationException; device, channel and camera are only
                // cleared when a matching entry is found.
                if (device.equals(baseDevice)) {
                    mBaseDeviceList.remove(baseDevice);
                    window.setLastDevice(null);
                    window.setLastChannel(null);
                    window.setLastCamera(null);
                    break;
                }
            }
        } else {
            // With no device there is no stream to stop, so the overlays and the OSD text are
            // reset directly.
            window.getPlayViewItemContainer().getAddChannelImageView()
                    .setVisibility(View.VISIBLE);
            window.getPlayViewItemContainer().getRefreshImageView()
                    .setVisibility(View.GONE);
            window.getPlayViewItemContainer().getProgressBar()
                    .setVisibility(View.GONE);
            window.getPlayViewItemContainer().getSurfaceView()
                    .setVisibility(View.INVISIBLE);
            window.getPlayViewItemContainer().getSurfaceView().getHolder()
                    .setFormat(PixelFormat.TRANSPARENT);
            window.getPlayViewItemContainer().getWindowInfoText().setText("");
            window.getPlayViewItemContainer().getWindowInfoText()
                    .requestLayout();
        }
    }

    /**
     * @param window  窗口
     * @param device  设备
     * @param channel 通道
     */
    private void openLivePlay(WindowStruct window, BaseDevice device,
                              BaseChannel channel, boolean isStreamChanged) {
        //播放请求改变状态
        window.setWindowStatus(WindowStatusEnum.REQUEST_PLAYING);

        // REQUEST_PLAYING is set first so that startLiveView does not request the same window
        // again while the start is pending.
        PlayItemContainer container = window.getPlayViewItemContainer();
        //显示进度条
        container.getProgressBar().setVisibility(View.VISIBLE);
        container.getAddChannelImageView().setVisibility(View.GONE);
        container.getRefreshImageView().setVisibility(View.GONE);
        // The surface is made visible with a transparent format, so the progress bar is not hidden
        // behind a blank surface before the first frame.
        container.getSurfaceView().setVisibility(View.VISIBLE);
        container.getSurfaceView().getHolder()
                .setFormat(PixelFormat.TRANSPARENT);
        // After a stream change the text shows the stream setting; otherwise audio is marked off
        // on the channel and the "starting" text is shown.
        if (isStreamChanged) {
            Utils.updateWindowTextStreamConfig(
                    device.getName() == null ? "" : device.getName(), window);
        } else {
            if (channel != null) {
                channel.setIsAudioOpen(false);
            }
            Utils.updateOSD(window,
                    device.getName() == null ? "" : device.getName(),
                    R.string.kStartingLiveView, false);
        }
        // Only LocalVideo devices are sent to the player; any other device type leaves the window
        // in REQUEST_PLAYING.
        if (device instanceof LocalVideo) {
            LocalVideo localVideo = (LocalVideo) device;
            // Oblatix devices start from the host activity and the window; the rest start on the
            // window's surface, with the channel cast to LocalChannel.
            if (localVideo.isOblatixDevice()){
                PlayBusiness.getLiveViewInstance().startOblatixLiveView(mLiveFragment.getHostActivity(),window);
            } else {
                PlayBusiness.getLiveViewInstance().startLiveView(
                        container.getSurfaceView(),
                        (LocalVideo) device, (LocalChannel) channel);
            }
        }
    }

    /**
     * 停止直播
     *
     * @param window 需要停止直播的窗口
     */
    public void stopLivePlay(WindowStruct window) {
        // A null window is ignored. The listener is told first, then the status becomes
        // REQUEST_STOPING until onStopFinishUI sets IDLE.
        if (window != null) {
            mDeleteLiveViewListener.onDeleteLiveView(window);
            window.setWindowStatus(WindowStatusEnum.REQUEST_STOPING);
            window.getPlayViewItemContainer().getAddChannelImageView()
                    .setVisibility(View.GONE);
            window.getPlayViewItemContainer().getRefreshImageView()
                    .setVisibility(View.GONE);
            window.getPlayViewItemContainer().getProgressBar()
                    .setVisibility(View.VISIBLE);
            window.getPlayViewItemContainer().getSurfaceView()
                    .setVisibility(View.VISIBLE);
            window.getPlayViewItemContainer().getSurfaceView().getHolder()
                    .setFormat(PixelFormat.TRANSPARENT);
            // The stream is stopped by the window's surface view, the same key the status
            // callbacks use to find the window.
            PlayBusiness.getLiveViewInstance()
                    .stop(window.getPlayViewItemContainer().getSurfaceView(),
                            true);
            BaseDevice device = window.getLastDevice();
            if (device != null) {
                Utils.updateOSD(window, device.getName(), R.string.video_stop,
                        false);
            }
            // Any two-way talk on this window is closed along with the video.
            mLiveFragment.getVoiceTalkControl().closeTwoWayTalkBackground(
                    window);
        }
    }

    /**
     * 根据当前分页，开始播放该分页的窗口
     * @param page
     * @return 屏内开始的窗口号
     *
     */
    // 分页播放
    public int startLiveView(int page) {
        //获得开始的窗口号，包含在内
        int startIndex = mWindowGroup.getWindowMode() * page * mWindowGroup.getWindowMode();
        //endIndex 是结束的窗口号，包含在内
        int endIndex = (page + 1)
                * (mWindowGroup.getWindowMode() * mWindowGroup.getWindowMode()) - 1;
        // For page p in mode m, windows m²·p to m²·(p+1) − 1 are on screen. Example: mode 2 page 1
        // covers windows 4 to 7, and mode 1 page 3 covers only window 3.
        Logger.i(TAG, " page:" + page + ",startIndex:" + startIndex + ",endIndex:" + endIndex);
        // Iterates over a copy, because startUnitLive can reach addToDeviceList, which removes and
        // adds entries in the real list.
        ArrayList<BaseDevice> deviceList = new ArrayList<BaseDevice>(mBaseDeviceList);
        int size = deviceList.size();
        for (int i = 0; i < size; i++) {
            BaseDevice baseDevice = deviceList.get(i);
            int curWindowIndex = baseDevice.getWindowIndex();//获取窗口索引
            // A device's window index must be a valid position in mWindowStructList, or this
            // lookup throws.
            WindowStruct window = mWindowStructList.get(curWindowIndex);
            //若窗口索引在当前分页内
            if (startIndex <= curWindowIndex && curWindowIndex <= endIndex) {
                //若是窗口状态不是播放状态，并且不是播放请求状态，就发送可以播放请求
                if (window.getWindowStatus() != WindowStatusEnum.PLAYING
                        && window.getWindowStatus() != WindowStatusEnum.REQUEST_PLAYING) {
                    // An on-page window that is neither playing nor already requesting is started
                    // with its stored device.
                    startUnitLive(window, baseDevice,false);

                }
            } else {
                //若是窗口状态不是空的，并且不是停止请求状态，就发送停止请求
                if (window.getWindowStatus() != WindowStatusEnum.IDLE
                        && window.getWindowStatus() != WindowStatusEnum.REQUEST_STOPING) {
                    // Windows on other pages are stopped unless they are already idle or stopping,
                    // so only the visible page streams.
                    stopLivePlay(window);

                }
            }

        }
        // The returned index is the first window of the page, whether or not any device was
        // started.
        return startIndex;
    }

    /**
     * 播放选中窗口
     */
    public void startLiveViewAtSeletedWindow() {
        // The last channel is cleared and a null device passed, so the stream type falls back to
        // the configured default and the device is fetched again or built from an Oblatix camera.
        WindowStruct window = getCurrentWindow();
        window.setLastChannel(null);
        startUnitLive(window, null,false);
    }

    /**
     * 设置窗口激活监听
     *
     * @param listener
     */
    public void setOnWindowSelectedListener(OnWindowSelectedListener listener) {
        // A null listener is ignored; otherwise the same listener is given to every window.
        if (listener != null) {
            for (final WindowStruct window : mWindowStructList) {

                window.setWindowSelectedListener(listener);
            }
        }
    }

    /**
     * 设置当前选中窗口监听
     *
     * @param listener
     */
    public void setOnCurrentSelectedWindowListener(
            OnSingleClickListener listener) {
        // A null listener is ignored; otherwise it is set on the agent's window group, the same
        // group initLayout stored in mWindowGroup.
        if (listener != null) {
            mLiveViewAgent.getLiveViewGroup().setOnCurrentSelectedWindowListener(listener);
        }

    }

    /**
     * 所有窗口是否为空闲状态
     *
     * @return
     */
    public boolean isAllWindowIdle() {
        // Any window that is not IDLE, including one still requesting or stopping, makes this
        // false; an empty list gives true.
        for (final WindowStruct window : mWindowStructList) {
            if (window.getWindowStatus() != WindowStatusEnum.IDLE) {
                return false;
            }
        }
        return true;
    }

    /**
     * 停止直播（内置功能）
     */
    public void stopLiveView() {
        // Does not stop any stream; it only marks the selected window failed, hides its surface
        // and shows the refresh icon.
        if (mWindowStructList != null) {
            WindowStruct struct = getCurrentWindow();
            if (struct != null){
                struct.setWindowStatus(WindowStatusEnum.PLAY_FAIL);
                struct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);// surfaceView里面可能存在上一次播放的最后一帧的遗留图像
                struct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.VISIBLE);};
        }
    }

    /**
     * 全部停止播放直播
     */
    public void pauseAllLive() {
        // Stops every non-idle window but keeps the device list, so a later startLiveView can
        // start the same devices again; the view then returns to window 0 on page 0.
        if (mWindowStructList != null) {
            for (WindowStruct window : mWindowStructList) {
                if (window.getWindowStatus() != WindowStatusEnum.IDLE) {
                    stopLivePlay(window);
                }
            }
            mLiveViewAgent.updatePageIndicator(reMeasureLiveWindows());
            resetSelectedWindow(0);
            mWindowGroup.setCurrentPage(0);
        }
    }

    /**
     * For each non-idle window, the listener is notified, the stream is stopped and the window's
     * play data is removed; window status and overlays are left as they are.
     */
    public void stopAllLiveWithBG() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (WindowStruct w : mWindowStructList) {
                    if (w.getWindowStatus() != WindowStatusEnum.IDLE) {
                        mDeleteLiveViewListener.onDeleteLiveView(w);
                        PlayBusiness
                                .getLiveViewInstance()
                                .stop(w.getPlayViewItemContainer().getSurfaceView(),
                                        true);
                        w.removePlayData();
                    }
                }
            }
        }).run();
    }

    /**
     * 是否已全部停止直播
     *
     * @return
     */
    public boolean isAllPlayClosed() {
        // Only PLAYING counts, so windows still requesting or stopping are treated as closed; an
        // empty list gives true.
        for (WindowStruct window : mWindowStructList) {
            if (window.getWindowStatus() == WindowStatusEnum.PLAYING) {
                return false;
            }
        }
        return true;
    }

    /**
     * The window must have a last channel, because it is dereferenced here to read the recording
     * flag.
     */
    public void setWindowRecordStatus(WindowStruct window) {
        window.getPlayViewItemContainer().setRecordFrameVisible(
                window.getLastChannel().isRecording());
    }

    /**
     * 关闭所有窗口声音
     */
    public void closeAllSound() {
        // Only playing windows are tried; the channel's audio flag is cleared only when closing
        // succeeds, and failures are ignored.
        boolean isSucess = false;
        for (WindowStruct window : mWindowStructList) {
            if (window.getWindowStatus() == WindowStatusEnum.PLAYING) {
                isSucess = PlayBusiness.getLiveViewInstance().closeAudio(
                        window.getPlayViewItemContainer().getSurfaceView());
                if (isSucess) {
                    window.getLastChannel().setIsAudioOpen(false);
                }
            }
        }
    }

    /**
     * 关闭指定窗口声音
     */
    public boolean closeSound(WindowStruct curWindow) {
        // Returns true only if the window is playing and closing audio on its surface succeeds;
        // the channel flag is then kept in step.
        boolean isSucess = false;
        if (curWindow.getWindowStatus() == WindowStatusEnum.PLAYING) {
            isSucess = PlayBusiness.getLiveViewInstance().closeAudio(
                    curWindow.getPlayViewItemContainer().getSurfaceView());
            if (isSucess) {
                curWindow.getLastChannel().setIsAudioOpen(false);
                return true;
            }
        }
        return false;
    }

    /**
     * 开启指定窗口声音
     */
    public boolean openSound(WindowStruct curWindow) {
        // Returns true only if the window is playing and opening audio on its surface succeeds,
        // then marks the channel's audio as open.
        boolean isSucess = false;
        if (curWindow.getWindowStatus() == WindowStatusEnum.PLAYING) {
            isSucess = PlayBusiness.getLiveViewInstance().openAudio(
                    curWindow.getPlayViewItemContainer().getSurfaceView());
            if (isSucess) {
                curWindow.getLastChannel().setIsAudioOpen(true);
                return true;
            }
        }
        return false;
    }


    /**
     * Returns the largest index, for example 3 for [0, 3, 1]; an empty list throws
     * IndexOutOfBoundsException at the first get.
     */
    private int calLargestWindowIndex(ArrayList<Integer> windowIndexs) {
        int max = windowIndexs.get(0);
        for (Integer num : windowIndexs) {
            if (max < num) {
                max = num;
            }
        }
        return max;
    }

    /**
     * Returns the live list itself, so changes made by callers change the windows this control
     * works on.
     */
    @Override
    public ArrayList<WindowStruct> getWindowStructList() {
        return mWindowStructList;
    }

    public void setDeleteLiveViewListener(DeleteLiveViewListener deleteLiveViewListener) {
        this.mDeleteLiveViewListener = deleteLiveViewListener;
    }

    /**
     * Must be called before any stream succeeds, since onStartFinishUI calls this listener without
     * a check.
     */
    public void setmStartLiveSuccessListener(StartLiveSuccessListener startLiveSuccessListener) {
        this.mStartLiveSuccessListener = startLiveSuccessListener;
    }

    /**
     * Public so that the status listener can be set again on the shared instance; it does nothing
     * until initListeners has built the listener.
     */
    public void setOnPlayListener(){
        if (mOnWindowListener != null){
            PlayBusiness.getLiveViewInstance().setOnPlayStatusListener(mOnWindowListener);
        }
    }

    /**
     * A null camera is ignored; otherwise the camera is stored on the selected window and on the
     * device business, so the next start and lookup use it.
     */
    public void setCurWindowCamera(Camera camera){
        if (camera != null){
            WindowStruct curWindow =  getCurrentWindow();
            curWindow.setLastCamera(camera);
            mDeviceBusiness.setCurHandleCamera(camera);
        }
    }

    /**
     * 窗口中添加设备按钮的可视状态
     */
    public void setAddChannelBtnVisible(int visibility) {
        // Only idle windows are changed, and a visible progress bar overrides the requested value
        // and keeps the add icon hidden.
        for (WindowStruct windowStruct : mWindowStructList) {
            if (windowStruct != null
                    && WindowStatusEnum.IDLE == windowStruct
                    .getWindowStatus()) {
                windowStruct.getPlayViewItemContainer().getAddChannelImageView()
                        .setVisibility(visibility);
                if (windowStruct.getPlayViewItemContainer().getProgressBar().getVisibility() == View.VISIBLE) {
                    windowStruct.getPlayViewItemContainer().getAddChannelImageView()
                            .setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 发送直播视频日志
     */
    public void  sendLiveVideoLog(final String cameraID, String cameraName, int controlType, int controlState, int ezFlag,TextHttpResponseHandler handler) {

        // Returns without sending when there is no session ID, no login data or no MAG server.
        String sessionID = Config.getIns().getSessionID();
        if (StringUtil.isStrEmpty(sessionID)) {
            return;
        }
        LoginData data = TempData.getIns().getLoginData();
        if (data == null) {
            return;
        }
        MAGServer mag = data.getMAGServer();
        if (mag == null) {
            return;
        }
        // Sends the session, the phone's IP, the camera, the control type and state, the ezFlag
        // flag and the user, as JSON.
        RequestParams params = new RequestParams();
        params.put("sessionID", sessionID);
        params.put("mimeType", "json");
        params.put("IPString", PhoneIPUtils.getIPAddress(MyApplication.getInstance().getApplicationContext()));
        params.put("cameraID", cameraID);
        // The camera name is URL-encoded as UTF-8 and null stays null; if encoding throws, the raw
        // name is sent.
        try {
            cameraName = cameraName == null ? null : URLEncoder.encode(cameraName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("cameraName", cameraName);
        params.put("controlState", controlState);
        params.put("controlType", controlType);
        params.put("ezFlag", ezFlag);

        params.put("userID", TempData.getIns().getLoginData().getUserID());
        params.put("userName", Config.getIns().getName());
        // The server address is formatted into the send-record URL template, and the response goes
        // to the caller's handler.
        String url = String.format(Constants.URL.sendPlayRecord, Config.getIns().getServerAddr());
        Logger.i(TAG, "url--->" + url);
        AsyncHttpExecute.getIns().execute(url, params, handler);

    }

    /**
     * Implemented by the owner to react once a window's stream has started.
     */
    public interface StartLiveSuccessListener{
        void onLiveSuccess(WindowStruct window);
    }

    /**
     * Implemented by the owner to clean up before a window's stream is stopped.
     */
    public interface DeleteLiveViewListener{
        void onDeleteLiveView(WindowStruct window);
    }
}
