/*
 * Hosts the live-video screen. It reads a camera and two UI flags from its arguments, then builds
 * one LiveViewAgent and a set of feature controls that all share it: live view, record, capture,
 * sound, PTZ, quality, alarm output, voice talk and digital zoom. It wires their callbacks so the
 * selected window is pushed into every control, and so opening the PTZ, quality or zoom panel
 * closes the other two. Playback starts on the first visible resume, restarts on later resumes and
 * stops on destroy. Rotation recomputes the layout heights and restores whichever panel was open.
 * Broadcasts handle phone-state and toolbar events, and a Handler sends a play log when a window
 * starts or is deleted.
 */
package com.pelnezo.ivms8700.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.framework.utils.StringUtil;
import com.framework.utils.Utils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.component.capture.CaptureBGReceiver.OnBGCaptureListener;
import com.pelnezo.ivms8700.component.play.PlayBusiness;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.home.PlayBaseFragment;
import com.pelnezo.ivms8700.live.control.AlarmOutputControl;
import com.pelnezo.ivms8700.live.control.EnlargeControl;
import com.pelnezo.ivms8700.live.control.EnlargeControl.OnEnlargeControlListener;
import com.pelnezo.ivms8700.live.control.LiveViewCapturePicControl;
import com.pelnezo.ivms8700.live.control.LiveViewControl;
import com.pelnezo.ivms8700.live.control.LiveViewControl.DeleteLiveViewListener;
import com.pelnezo.ivms8700.live.control.LiveViewControl.StartLiveSuccessListener;
import com.pelnezo.ivms8700.live.control.PTZControl;
import com.pelnezo.ivms8700.live.control.PTZControl.OnPTZControlListener;
import com.pelnezo.ivms8700.live.control.QualityControl;
import com.pelnezo.ivms8700.live.control.QualityControl.OnQuaityControlListener;
import com.pelnezo.ivms8700.live.control.RecordControl;
import com.pelnezo.ivms8700.live.control.RecordControl.OnRecordListener;
import com.pelnezo.ivms8700.live.control.SoundControl;
import com.pelnezo.ivms8700.live.control.SoundControl.OnSoundControlListener;
import com.pelnezo.ivms8700.live.control.VoiceTalkControl;
import com.pelnezo.ivms8700.live.control.VoiceTalkControl.OnVoiceTalkControlListener;
import com.pelnezo.ivms8700.live.listener.OnWindowChannelAddListener;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.resource.newinterface.PreviewPlaybackHomeActivity;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.util.LoginUtils;
import com.pelnezo.ivms8700.widget.Toolbar.ACTION_ENUM;
import com.pelnezo.ivms8700.widget.WindowGroup;
import com.pelnezo.ivms8700.widget.WindowStruct;
import com.pelnezo.ivms8700.widget.WindowStruct.OnWindowSelectedListener;
import com.pelnezo.ivms8700.widget.WindowStruct.WindowStatusEnum;

import java.util.ArrayList;

import org.apache.http.Header;

public class LiveFragment extends PlayBaseFragment
{
    public static final String TAG = LiveFragment.class.getSimpleName();

    /**
     * Camera read from the arguments under "Camera". When it is non-null it is started on the
     * first visible resume and sent in the status-refresh broadcast on destroy.
     */
    private Camera camera;

    /**
     * Every control built in initData receives this same agent, so it has to exist before initData
     * runs.
     */
    protected LiveViewAgent mLiveViewAgent;

    private View rootView;

    /**
     * Holds the instance last made by getIns. Each call to getIns replaces it with a fresh
     * fragment.
     */
    private static LiveFragment mLiveFragment;

    /**
     * Static, so isHandleNewUI() reports the value read by whichever fragment last ran
     * onCreateView. When true, the title frame is hidden and, in landscape, the add-channel button
     * is hidden as well.
     */
    private static boolean isHandleNewUI = false;

    private LiveViewControl mLiveViewControl;

    private RecordControl mRecordControl;

    protected LiveViewCapturePicControl mCaptureControl;

    private SoundControl mSoundControl;

    private PTZControl mPTZControl;

    private QualityControl mQualityControl;

    private AlarmOutputControl mAlarmControl;

    private VoiceTalkControl mVoiceTalkControl;

    private EnlargeControl mEnlargeControl;

    private DeleteLiveViewListener mDeleteLiveViewListener;

    private StartLiveSuccessListener mStartLiveSuccessListener;

    private OnBGCaptureListener mOnBGCaptureListener;

    /**
     * Only stored here and exposed through getAddChannelListener. Nothing in this class invokes
     * it.
     */
    private OnWindowChannelAddListener mOnWindowChannelAddListener;

    /**
     * True until the first non-hidden onResume. doOnResume then clears it and starts the argument
     * camera instead of restarting every window.
     */
    private boolean mIsFirstOnStart = true;

    /**
     * Set from outside through setNcgDeviceFlag and only reported back here.
     */
    private boolean isNcgDevice = false;

    /**
     * Read from "ShowChooseNotice". It stays false when that argument is absent.
     */
    private boolean isNeedShowChooseNotice = false;

    /**
     * Always creates a new fragment and stores the three values in its arguments bundle, which the
     * framework keeps across fragment recreation. The keys must match the ones onCreateView reads
     * back. Synchronized because it writes the static mLiveFragment.
     */
    public static synchronized LiveFragment getIns(Camera camera, boolean isHandleNewUI, boolean isNeedShowChooseNotice)
    {
        mLiveFragment = new LiveFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Camera", camera);
        bundle.putBoolean("HandleNewLivePlaybackUI", isHandleNewUI);
        bundle.putBoolean("ShowChooseNotice", isNeedShowChooseNotice);
        mLiveFragment.setArguments(bundle);
        return mLiveFragment;
    }

    /**
     * Looks up views only inside the inflated layout. Returns null before onCreateView has set
     * rootView, or when no view has that id.
     */
    public View findViewById(int id)
    {
        View v = null;
        if (rootView != null)
        {
            v = rootView.findViewById(id);
        }
        return v;
    }

    /**
     * Refreshes the split mode and the page indicator first. If the current window is playing, it
     * stops that window so the new camera replaces its stream. It then binds the camera to that
     * window and starts it. Needs onCreateView to have run, because it uses the agent and the
     * live-view control.
     */
    public void startLive(Camera camera)
    {
        mLiveViewAgent.updateSplitePageMode();
        mLiveViewAgent.updatePageIndicator(mLiveViewControl.reMeasureLiveWindows());
        WindowStruct currentWindow = mLiveViewControl.getCurrentWindow();
        if (currentWindow.getWindowStatus() == WindowStatusEnum.PLAYING)
        {
            mLiveViewControl.stopLivePlay(currentWindow);
        }
        mLiveViewControl.setCurWindowCamera(camera);
        mLiveViewControl.startLiveViewAtSeletedWindow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger.i(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.liveview_fragment, container, false);
        // One receiver object is registered under four separate filters. The single
        // unregisterReceiver call in onDestroy removes all of these registrations.
        getHostActivity().registerReceiver(this.mPhoneBroadcastReceiver, new IntentFilter("com.pelnezo.ivms8700.msg_unred_refresh"));
        getHostActivity().registerReceiver(this.mPhoneBroadcastReceiver, new IntentFilter("com.pelnezo.ivms8700.live_toolbar_enable"));
        getHostActivity().registerReceiver(this.mPhoneBroadcastReceiver, new IntentFilter("com.pelnezo.ivms8700.live_toolbar_unable"));
        getHostActivity().registerReceiver(this.mPhoneBroadcastReceiver, new IntentFilter("com.pelnezo.ivms8700.phone_state"));

        // Arguments are read before initView and before the agent is created, because both depend
        // on isHandleNewUI. Missing keys fall back to false, and camera stays null.
        Bundle arg = getArguments();
        if (arg != null)
        {
            camera = (Camera) arg.get("Camera");
            isHandleNewUI = arg.getBoolean("HandleNewLivePlaybackUI", false);
            isNeedShowChooseNotice = arg.getBoolean("ShowChooseNotice", false);
        }
        initView();
        // The listener registered here is the one dispatchTouchEvent later calls resetTimeLand on.
        setDispatchTouchEventListener(mDispatchTouchEventListener);
        LoginUtils.initScreenInfo(getHostActivity(), false);
        // Created after the flags are known and before initData, which hands this agent to every
        // control.
        mLiveViewAgent = new LiveViewAgent(this, isHandleNewUI);

        initData();
        mLiveViewAgent.updateSplitePageMode();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Runs after onCreateView, so mCaptureControl already exists. A capture listener set
        // through setOnBGCaptureListener before this point is handed over here; one set later is
        // only stored.
        super.onActivityCreated(savedInstanceState);
        if (mOnBGCaptureListener != null)
        {
            mCaptureControl.setOnBGCaptureListener(mOnBGCaptureListener);
        }
    }

    private void initView()
    {
        // Only the new UI hides the title frame. Otherwise the layout is left as inflated.
        if (isHandleNewUI)
        {
            ViewGroup title = (ViewGroup) rootView.findViewById(R.id.liveview_title_framelayout);
            title.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart()
    {
        Logger.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onResume()
    {
        Logger.i(TAG, "onResume");
        super.onResume();
        // A hidden fragment skips doOnResume, so no playback starts while it is hidden.
        // onHiddenChanged only toggles surface visibility.
        if (isHidden())
        {
            Logger.i(TAG, "state is Hidden, not resume.");
        }
        else
        {
            doOnResume();
        }
    }

    @Override
    public void onPause()
    {
        // Dereferences getActivity(), so this log call assumes the fragment is still attached.
        Logger.i(TAG, "onPausedd" + getActivity().isFinishing());
        super.onPause();
    }

    @Override
    public void onStop()
    {
        Logger.i(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        Logger.i(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy()
    {
        // Unregisters the receiver, stops every window through liveViewVisibleAction(false) and
        // stopAllLiveWithBG, then broadcasts camera_status_refresh carrying the argument camera,
        // but only if one was given.
        Logger.i(TAG, "onDestroy");
        super.onDestroy();
        if (this.mPhoneBroadcastReceiver != null)
        {
            getHostActivity().unregisterReceiver(mPhoneBroadcastReceiver);
        }

        liveViewVisibleAction(false);

        stopAllLiveWithBG();

        if (camera != null)
        {
            Intent captureIntent = new Intent("com.pelnezo.ivms8700.camera_status_refresh");
            captureIntent.putExtra("Camera", camera);
            getHostActivity().sendBroadcast(captureIntent);
        }
    }

    /**
     * Closes the whole host activity, not just this fragment.
     */
    public void finish()
    {
        getHostActivity().finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Every rotation or other configuration change goes through configurationChangeAction.
        configurationChangeAction(false);
    }

    @Override
    protected void showLandscapebar()
    {
        // Only landscape shows the agent's control frame and the base bar. In portrait this does
        // nothing.
        boolean isLandscape = MyApplication.getInstance().getScreenInitControl().isLandScape();
        if (isLandscape)
        {
            if (mLiveViewAgent != null)
            {
                mLiveViewAgent.showLandscapeControlFrame();
            }
            super.showLandscapebar();
        }
    }

    @Override
    protected void hideLandscapebar()
    {
        boolean isLandscape = MyApplication.getInstance().getScreenInitControl().isLandScape();
        // Returns early in portrait, and while any PTZ sub-panel (aperture, zoom, focus or preset
        // point) is open, so that panel stays reachable. Only otherwise are the agent frame and
        // the base bar hidden.
        if (!isLandscape
            || (mPTZControl.isApertureOpen())
            || (mPTZControl.isZoomOpen())
            || (mPTZControl.isFocusOpen())
            || (mPTZControl.isPresetPointOpen()))
        {
            return;
        }
        else
        {
            if (mLiveViewAgent != null)
            {
                mLiveViewAgent.hideLandscapeControlFrame();
            }
            super.hideLandscapebar();
        }
    }

    private void initData()
    {
        // Copies the configured stream type into the shared ConstantLive.STREAM_TYPE before any
        // control is built.
        ConstantLive.STREAM_TYPE = Config.getIns().getStreamType();
        // All controls share mLiveViewAgent; the live-view, PTZ and voice-talk controls also get
        // this fragment. setListeners has to run last, because it dereferences every control.
        mLiveViewControl = new LiveViewControl(this, mLiveViewAgent);
        mRecordControl = new RecordControl(mLiveViewAgent);
        mCaptureControl = new LiveViewCapturePicControl(mLiveViewAgent);
        mSoundControl = new SoundControl(mLiveViewAgent);
        mPTZControl = new PTZControl(this, mLiveViewAgent);
        mQualityControl = new QualityControl(mLiveViewAgent);
        mAlarmControl = new AlarmOutputControl(mLiveViewAgent);
        mVoiceTalkControl = new VoiceTalkControl(mLiveViewAgent, this);
        mEnlargeControl = new EnlargeControl(mLiveViewAgent);
        setListeners();
    }

    /**
     * Wires the cross-control callbacks. It runs once, from initData, after all controls exist.
     */
    private void setListeners()
    {
        // On window removal: a PLAYING window with a known camera posts message 0; an active
        // recording or voice talk on that window is closed; if it is the selected window, the PTZ,
        // quality and zoom panels are closed too, since they act on the current window.
        mDeleteLiveViewListener = new DeleteLiveViewListener()
        {
            @Override
            public void onDeleteLiveView(WindowStruct delWindow)
            {
                if (delWindow != null)
                {
                    WindowStatusEnum windowStatus = delWindow.getWindowStatus();
                    if (windowStatus == WindowStatusEnum.PLAYING)
                    {
                        Camera lastCamera = delWindow.getLastCamera();
                        if (lastCamera != null)
                        {
                            // Posting to the handler runs the log request later in its message
                            // loop, not inside the control's callback.
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = lastCamera;
                            handler.sendMessage(msg);
                        }
                    }

                    if ((delWindow.getLastChannel() != null) && (delWindow.getLastChannel().isRecording()))
                    {
                        closeRecordControl(delWindow);
                    }
                    if (delWindow.isVoiceTalking())
                    {
                        closeVoiceTalkControl(delWindow);
                    }
                    if (delWindow == mLiveViewControl.getCurrentWindow())
                    {
                        closeQualityControl();
                        closePTZControl();
                        closeEnlargeControl();
                    }
                }
            }
        };
        mLiveViewControl.setDeleteLiveViewListener(mDeleteLiveViewListener);

        // Fires when a window starts. Message 1 is posted only when the window reached PLAYING and
        // has a camera.
        mStartLiveSuccessListener = new StartLiveSuccessListener()
        {
            @Override
            public void onLiveSuccess(WindowStruct delWindow)
            {
                if (delWindow.getWindowStatus() == WindowStatusEnum.PLAYING)
                {
                    Camera lastCamera = delWindow.getLastCamera();
                    if (lastCamera != null)
                    {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = lastCamera;
                        handler.sendMessage(msg);
                    }
                }
            }
        };
        mLiveViewControl.setmStartLiveSuccessListener(mStartLiveSuccessListener);

        // Attaches tap detectors to the windows in the list at this moment. onSingleTapConfirmed
        // fires only when no second tap follows, so a double tap on the PTZ overlay or the surface
        // does not toggle the landscape bar.
        for (WindowStruct window : mLiveViewControl.getWindowStructList())
        {
            window.getPlayViewItemContainer().getPTZPopFrame()
                .setGestureDetector(new GestureDetector(new SimpleOnGestureListener()
                {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e)
                    {
                        showOrHideLandscapeBar();
                        return super.onSingleTapConfirmed(e);
                    }

                }));
        }

        for (WindowStruct window : mLiveViewControl.getWindowStructList())
        {
            window.getPlayViewItemContainer().getSurfaceView()
                .setGestureDetector(new GestureDetector(new SimpleOnGestureListener()
                {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e)
                    {
                        Logger.i(TAG, "onSingleTapConfirmed called");
                        showOrHideLandscapeBar();
                        return super.onSingleTapConfirmed(e);
                    }
                }));
        }
        // A single click on the window group toggles the landscape bar as well.
        mLiveViewControl.setOnCurrentSelectedWindowListener(new WindowGroup.OnSingleClickListener()
        {
            @Override
            public void onWindowSingleClick()
            {
                Logger.i(TAG, "onWindowSingleClick called");
                showOrHideLandscapeBar();
            }

        });

        // Selection changes go through windowSelectedAction, so every control follows the selected
        // window.
        mLiveViewControl.setOnWindowSelectedListener(new OnWindowSelectedListener()
        {
            @Override
            public void onWindowSelected(WindowStruct window, boolean isSelected)
            {
                windowSelectedAction(isSelected, window);
            }
        });
        // Recording state changes are fed back into the live-view control's per-window record
        // indicator.
        mRecordControl.setRecordListener(new OnRecordListener()
        {

            @Override
            public void onRecordStatusChanged(WindowStruct curWindow)
            {
                mLiveViewControl.setWindowRecordStatus(curWindow);
            }
        });

        // Sound requests are delegated to LiveViewControl, and its boolean result is returned to
        // SoundControl unchanged.
        mSoundControl.setSoundControlListener(new OnSoundControlListener()
        {

            @Override
            public boolean onStopSound(WindowStruct curWindow)
            {
                return mLiveViewControl.closeSound(curWindow);
            }

            @Override
            public boolean onStartSound(WindowStruct curWindow)
            {
                return mLiveViewControl.openSound(curWindow);
            }

            @Override
            public void onStopAllSound()
            {
                mLiveViewControl.closeAllSound();
            }

        });

        // Opening PTZ shows its overlay and arrows, closes zoom and quality, hides the split page
        // bar and retitles the screen. Closing hides the overlay and shows the split page bar
        // unless the host intent has LiveInOne set, then restores the live-view title.
        mPTZControl.setOnPTZControlListener(new OnPTZControlListener()
        {

            @Override
            public void onOpenPTZ(WindowStruct curWindow)
            {
                curWindow.getPlayViewItemContainer().getPTZPopFrame().setVisibility(View.VISIBLE);
                curWindow.getPlayViewItemContainer().getAllArrowFrame().setVisibility(View.VISIBLE);

                if (mEnlargeControl.isEnlargeOpen())
                {
                    mEnlargeControl.closeEnlarge();
                }

                if (mQualityControl.isQuaityOpen())
                {
                    mQualityControl.closeQuality();
                }

                mLiveViewAgent.showOrHideSplitePageBar(false);
                updateTitle(false, R.string.kPtzControl);
            }

            @Override
            public void onClosePTZ(WindowStruct curWindow)
            {
                curWindow.getPlayViewItemContainer().getPTZPopFrame().setVisibility(View.GONE);
                curWindow.getPlayViewItemContainer().getAllArrowFrame().setVisibility(View.GONE);
                boolean isLiveInOne = getActivity().getIntent().getBooleanExtra("LiveInOne", false);
                mLiveViewAgent.showOrHideSplitePageBar(!isLiveInOne);
                updateTitle(true, R.string.kLiveView);
            }

        });

        // The PTZ, quality and zoom panels exclude each other. Each open handler closes the other
        // two before hiding the split page bar.
        mQualityControl.setOnQuaityControlListener(new OnQuaityControlListener()
        {
            @Override
            public void onOpenQuaity(WindowStruct curWindow)
            {
                if (mEnlargeControl.isEnlargeOpen())
                {
                    mEnlargeControl.closeEnlarge();
                }

                if (mPTZControl.isPTZOpen())
                {
                    mPTZControl.closePTZ();
                }

                mLiveViewAgent.showOrHideSplitePageBar(false);
                updateTitle(false, R.string.kImageQuality);
            }

            @Override
            public void onCloseQuaity(WindowStruct curWindow)
            {
                boolean isLiveInOne = getActivity().getIntent().getBooleanExtra("LiveInOne", false);
                mLiveViewAgent.showOrHideSplitePageBar(!isLiveInOne);
                updateTitle(true, R.string.kLiveView);
            }

            // A stream-type change restarts the current window through configurationStreamType.
            @Override
            public void onStreamTypeChanged()
            {
                configurationStreamType();
            }

        });
        // A stop clears the voice-talk flag on every window, not just the one passed in.
        mVoiceTalkControl.setVoiceTalkControlListener(new OnVoiceTalkControlListener()
        {

            @Override
            public void onStopVoiceTalk(WindowStruct curWindow)
            {
                for (WindowStruct struct : mLiveViewControl.getWindowStructList())
                {
                    struct.setIsVoiceTalking(false);
                }
            }

        });
        // Zoom follows the same open and close pattern as PTZ and quality, with its own title.
        mEnlargeControl.setOnEnlargeControlListener(new OnEnlargeControlListener()
        {

            @Override
            public void onOpenEnlarge()
            {
                if (mPTZControl.isPTZOpen())
                {
                    mPTZControl.closePTZ();
                }
                if (mQualityControl.isQuaityOpen())
                {
                    mQualityControl.closeQuality();
                }
                mLiveViewAgent.showOrHideSplitePageBar(false);
                updateTitle(false, R.string.kDigitalZooming);
            }

            @Override
            public void onCloseEnlarge()
            {
                boolean isLiveInOne = getActivity().getIntent().getBooleanExtra("LiveInOne", false);
                mLiveViewAgent.showOrHideSplitePageBar(!isLiveInOne);
                updateTitle(true, R.string.kLiveView);
            }
        });
    }

    /**
     * On selection, highlights the window's surface background and info text and points all eight
     * feature controls at that window. On deselection only the colors are reset, so the controls
     * keep the previous window until another one is selected.
     */
    public void windowSelectedAction(boolean isSelected, WindowStruct window)
    {
        if (isSelected)
        {
            int selectedColor = getResources().getColor(R.color.window_selected_bg);
            int tvSelectedColor = getResources().getColor(R.color.window_tv_selected_bg);
            window.getPlayViewItemContainer().getWindowSurfaceViewBG().setBackgroundColor(selectedColor);
            window.getPlayViewItemContainer().getWindowInfoText().setBackgroundColor(tvSelectedColor);
            mCaptureControl.setCurrentWindow(window);
            mRecordControl.setCurrentWindow(window);
            mSoundControl.setCurrentWindow(window);
            mPTZControl.setCurrentWindow(window);
            mQualityControl.setCurrentWindow(window);
            mAlarmControl.setCurrentWindow(window);
            mVoiceTalkControl.setCurrentWindow(window);
            mEnlargeControl.setCurrentWindow(window);
        }
        else
        {
            int selectedColor = getResources().getColor(R.color.window_unselected_bg);
            int tvSelectedColor = getResources().getColor(R.color.window_tv_bg);
            window.getPlayViewItemContainer().getWindowSurfaceViewBG().setBackgroundColor(selectedColor);
            window.getPlayViewItemContainer().getWindowInfoText().setBackgroundColor(tvSelectedColor);
        }
    }

    private void configurationChangeAction(boolean isOnCreate)
    {
        // Recomputes screen metrics after a configuration change and rebuilds the layout for the
        // current orientation.
        boolean isLandScape = MyApplication.getInstance().getScreenInitControl().isLandScape();

        // An active digital zoom has its display region on the current surface reset before the
        // windows are resized.
        if (mEnlargeControl.isEnlargeOpen())
        {
            PlayBusiness.getLiveViewInstance().setDisplayRegion(
                mLiveViewControl.getCurrentWindow().getPlayViewItemContainer().getSurfaceView(), false, null, null);
        }

        boolean isTablet = MyApplication.getInstance().getScreenInitControl().isTablet();
        int titleHeight = MyApplication.getInstance().getScreenInitControl().getTitlebarHeight();
        int controlHeight = MyApplication.getInstance().getScreenInitControl().getControlbarHeight();
        int toolbarHeight = MyApplication.getInstance().getScreenInitControl().getToolbarHeight();
        int screenWidth = getHostActivity().getWindowManager().getDefaultDisplay().getWidth();
        int appHeight = Utils.getApplicationDisplayHeight(getHostActivity(), isTablet,
            MyApplication.getInstance().getScreenInitControl().isLandScape());
        // Width and app height are written back to the shared screen-init control so other readers
        // see the new orientation.
        MyApplication.getInstance().getScreenInitControl().setScreenWidth(screenWidth);
        MyApplication.getInstance().getScreenInitControl().setAppHeight(appHeight);
        // Landscape gives the whole app height to the windows. Portrait subtracts the title,
        // toolbar and control bar, for example 1200 − 96 − 120 − 104 = 880 pixels.
        int allWindowContainerHeight;
        if (isLandScape)
        {
            // The delete target is swapped to the image view of the layout now in use.
            mLiveViewControl.setDeleteImageView(mLiveViewAgent.getLandDeleteImageView());
            allWindowContainerHeight = appHeight;

            // The two flags are set and cleared in pairs, so only one of FLAG_FULLSCREEN and
            // FLAG_FORCE_NOT_FULLSCREEN stays on after each branch.
            getHostActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            mLiveViewAgent.reLoadLandscapeLayout();
        }
        else
        {
            mLiveViewControl.setDeleteImageView(mLiveViewAgent.getDeleteImageView());
            getHostActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            allWindowContainerHeight = appHeight - titleHeight - toolbarHeight - controlHeight;
            mLiveViewAgent.reLoadPortiaitLayout();
        }
        mLiveViewAgent.showLandscapeToolBar();
        mLiveViewAgent.updateSplitePageMode();
        // The container height is stored before reMeasureLiveWindows runs, and the result of that
        // call drives the page indicator.
        MyApplication.getInstance().getScreenInitControl().setAllWindowContainerHeight(allWindowContainerHeight);

        mLiveViewAgent.updatePageIndicator(mLiveViewControl.reMeasureLiveWindows());
        // Restores whichever panel was open, then updates the PTZ panel margins and the quality
        // panel's main-stream selection.
        showConfigChangeControlViews();
        mPTZControl.updatePTZPanelMargin();
        mQualityControl.mainStreamSelected();

        // Hidden only when the new UI is active and the screen is landscape. For example, the new
        // UI in portrait keeps the button VISIBLE.
        int idleWindowVisible = (isHandleNewUI && MyApplication.getInstance().getScreenInitControl().isLandScape()) ? View.GONE
            : View.VISIBLE;
        mLiveViewControl.setAddChannelBtnVisible(idleWindowVisible);
    }

    private void showConfigChangeControlViews()
    {
        // PTZ is checked first, then quality, then zoom, so PTZ wins if several flags are set.
        // Each branch sets panel visibility, the split bar and the title for the rebuilt layout.
        if (mPTZControl.isPTZOpen())
        {
            mPTZControl.showOrHidePTZBar(true);
            mPTZControl.showAutoButton(mPTZControl.isAutoOpen());

            boolean isFocalLengthOpen = mPTZControl.isZoomOpen();
            boolean isFocusOpen = mPTZControl.isFocusOpen();
            boolean isApertureOpen = mPTZControl.isApertureOpen();
            boolean isPresetPointOpen = mPTZControl.isPresetPointOpen();

            mPTZControl.showZoom(isFocalLengthOpen);
            mPTZControl.showFocus(isFocusOpen);
            mPTZControl.showAperture(isApertureOpen);
            mPTZControl.showPresetPoint(isPresetPointOpen);

            // With PTZ open but no sub-panel open, the popup frame is hidden and only the bar
            // remains.
            if ((isFocalLengthOpen == false) && (isFocusOpen == false) && (isApertureOpen == false)
                && (isPresetPointOpen == false))
            {
                mPTZControl.hidePTZPopFrame();
            }
            mQualityControl.closeQuality();
            mLiveViewAgent.showOrHideSplitePageBar(false);
            updateTitle(false, R.string.kPtzControl);
        }
        else if (mQualityControl.isQuaityOpen())
        {
            mQualityControl.openQuality();
            mPTZControl.showOrHidePTZBar(false);
            mLiveViewAgent.showOrHideSplitePageBar(false);
            updateTitle(false, R.string.kImageQuality);
        }
        else if (mEnlargeControl.isEnlargeOpen())
        {
            mQualityControl.closeQuality();
            mPTZControl.showOrHidePTZBar(false);
            mLiveViewAgent.showOrHideSplitePageBar(false);
            updateTitle(false, R.string.kDigitalZooming);
        }
        else
        {
            mPTZControl.showOrHidePTZBar(false);
            mQualityControl.closeQuality();
            mLiveViewAgent.showOrHideSplitePageBar(true);
            updateTitle(true, R.string.kLiveView);
        }
    }

    private void configurationStreamType()
    {
        // Restarts the selected window with its last device. Any recording on its channel is
        // closed first through the agent, and the quality panel is reopened afterwards.
        WindowStruct window = mLiveViewControl.getCurrentWindow();
        if (window.getLastChannel().isRecording())
        {
            mLiveViewAgent.closeRecordControl(window);
        }
        mLiveViewControl.startUnitLive(window, window.getLastDevice(), true);
        mQualityControl.openQuality();
    }

    public void setIsFirstOnStart(boolean isFirst)
    {
        mIsFirstOnStart = isFirst;
    }

    public boolean isFirstOnStart()
    {
        return mIsFirstOnStart;
    }

    public void stopAllLiveWithBG()
    {
        // Null-checked so it can be called before onCreateView has created the controls.
        if (this.mLiveViewControl != null)
        {
            mLiveViewControl.stopAllLiveWithBG();
        }
    }

    public void liveViewVisibleAction(boolean isVisible)
    {
        // True refreshes the split mode and the page indicator, then calls startLiveView(0). False
        // stops every window.
        if (isVisible)
        {
            mLiveViewAgent.updateSplitePageMode();
            mLiveViewAgent.updatePageIndicator(mLiveViewControl.reMeasureLiveWindows());
            mLiveViewControl.startLiveView(0);
        }
        else
        {
            mLiveViewControl.stopAllLiveWithBG();
        }
    }

    public void setNcgDeviceFlag(boolean isNcgDevice)
    {
        // Stored for callers only; nothing in this class branches on it.
        this.isNcgDevice = isNcgDevice;
    }

    public boolean isNcgDevice()
    {
        return isNcgDevice;
    }

    public LiveViewControl getLiveViewControl()
    {
        return mLiveViewControl;
    }

    public void setOnPlayListener()
    {
        mLiveViewControl.setOnPlayListener();
    }

    public void dispatchTouchEvent(MotionEvent ev)
    {
        // Only ACTION_DOWN (value 0) triggers resetTimeLand. Moves and ups are ignored.
        if ((mDispatchTouchEventListener != null) && (ev.getAction() == 0))
        {
            mDispatchTouchEventListener.resetTimeLand();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        // Changes only surface visibility and never starts or stops playback. Hiding makes every
        // surface INVISIBLE; showing makes only PLAYING windows' surfaces VISIBLE and keeps idle
        // ones hidden.
        Logger.i(TAG, "onHiddenChanged, hidden=" + hidden);
        final ArrayList<WindowStruct> windowStructList = mLiveViewControl.getWindowStructList();
        if (windowStructList != null)
        {
            if (hidden)
            {
                // fragment hide
                for (WindowStruct windowStruct : windowStructList)
                {
                    windowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                // fragment show
                for (WindowStruct windowStruct : windowStructList)
                {
                    if (windowStruct.getWindowStatus() == WindowStatusEnum.PLAYING)
                    {
                        windowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        windowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    private void doOnResume()
    {
        // The first resume starts only the argument camera, if there is one. Later resumes go
        // through liveViewVisibleAction(true).
        if (isFirstOnStart())
        {
            setIsFirstOnStart(false);
            Logger.i(TAG, "isFirstOnStart false");

            // 判断是否是第一次进入页面，是则默认打开通道
            if (camera != null)
            {
                startLive(camera);
            }
        }
        else
        {
            liveViewVisibleAction(true);
        }
    }

    private void doOnPause()
    {
        liveViewVisibleAction(false);
    }

    public void closeQualityControl()
    {
        // Each close helper acts only when its panel is currently open.
        if (mQualityControl.isQuaityOpen())
        {
            mQualityControl.closeQuality();
        }
    }

    public void closePTZControl()
    {
        if (mPTZControl.isPTZOpen())
        {
            mPTZControl.closePTZ();
        }
    }

    public void closeEnlargeControl()
    {
        if (mEnlargeControl.isEnlargeOpen())
        {
            mEnlargeControl.closeEnlarge();
        }
    }

    public void closeRecordControl(WindowStruct mCloseWindow)
    {
        // Clears the channel's recording flag, refreshes the window indicator and deselects RECORD
        // on both the portrait and landscape toolbars. Expects the window to have a last channel.
        mCloseWindow.getLastChannel().setRecording(false);
        mLiveViewControl.setWindowRecordStatus(mCloseWindow);
        mLiveViewAgent.getToolBar().setActionImageButtonSelected(ACTION_ENUM.RECORD, false);
        mLiveViewAgent.getLandToolBar().setActionImageButtonSelected(ACTION_ENUM.RECORD, false);
    }

    public void closeVoiceTalkControl(WindowStruct mCloseWindow)
    {
        mVoiceTalkControl.closeTwoWayTalkBackground(mCloseWindow);
    }

    private BroadcastReceiver mPhoneBroadcastReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Intents without an action are ignored. phone_state closes all sound and the voice
            // talk of every window. live_toolbar_unable stops live view. The other two registered
            // actions are received but change nothing here.
            if (StringUtil.isStrEmpty(intent.getAction()))
            {
                return;
            }
            if (intent.getAction().equals("com.pelnezo.ivms8700.phone_state"))
            {
                if (mLiveViewControl != null)
                {
                    mLiveViewControl.closeAllSound();
                }

                ArrayList<WindowStruct> windows = mLiveViewControl.getWindowStructList();
                if ((mVoiceTalkControl != null) && (windows != null))
                {
                    for (WindowStruct window : windows)
                    {
                        mVoiceTalkControl.closeTwoWayTalkBackground(window);
                    }
                }
            }
            else if (intent.getAction().equals("com.pelnezo.ivms8700.live_toolbar_unable"))
            {
                mLiveViewControl.stopLiveView();
            }
        }
    };

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so the messages
     * posted by the delete and start listeners are handled there in order.
     */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Message 0 comes from a deleted playing window and logs playStatus 1. Message 1 comes
            // from a successful start and logs playStatus 0.
            switch (msg.what)
            {
                case 0:
                {
                    final Camera lastCamera = (Camera) msg.obj;
                    int playStatus = 1;
                    // The stream type argument is fixed at 0. The fifth argument is 1 when the
                    // camera reports isOblatixDevice and 0 otherwise.
                    mLiveViewControl.sendLiveVideoLog(lastCamera.getID(), lastCamera.getName(), 0 /* 取流接口的流类
                                                                                                    * 型*/,
                        playStatus, lastCamera.isOblatixDevice() ? 1 : 0, new NetCallBack(LiveFragment.this.getHostActivity())
                        {

                            // Both callbacks only defer to NetCallBack's default handling.
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                            {
                                super.onSuccess(statusCode, headers, responseBody);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                Throwable error)
                            {
                                super.onFailure(statusCode, headers, responseBody, error);
                            }
                        });

                    break;
                }
                case 1:
                {
                    final Camera lastCamera = (Camera) msg.obj;
                    int playStatus = 0;
                    // Unlike case 0, this callback is built from getActivity() with an extra true
                    // argument.
                    mLiveViewControl.sendLiveVideoLog(lastCamera.getID(), lastCamera.getName(), 0 /* 取流接口的流类
                                                                                                    * 型*/,
                        playStatus, lastCamera.isOblatixDevice() ? 1 : 0, new NetCallBack(LiveFragment.this.getActivity(), true)
                        {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                            {
                                super.onSuccess(statusCode, headers, responseBody);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                Throwable error)
                            {
                                super.onFailure(statusCode, headers, responseBody, error);
                            }
                        });
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Puts whichever toolbars exist into the same state: capture, record, PTZ, quality, sound and
     * zoom are enabled and deselected.
     */
    public void updateEnableState()
    {
        if (mLiveViewAgent.getToolBar() != null)
        {
            mLiveViewAgent.getToolBar().setActionImageButtonEnable(ACTION_ENUM.CAPTURE_PIC, true);
            mLiveViewAgent.getToolBar().setActionImageButtonSelected(ACTION_ENUM.CAPTURE_PIC, false);
            mLiveViewAgent.getToolBar().setActionImageButtonEnable(ACTION_ENUM.RECORD, true);
            mLiveViewAgent.getToolBar().setActionImageButtonSelected(ACTION_ENUM.RECORD, false);
            mLiveViewAgent.getToolBar().setActionImageButtonEnable(ACTION_ENUM.PTZ, true);
            mLiveViewAgent.getToolBar().setActionImageButtonSelected(ACTION_ENUM.PTZ, false);
            mLiveViewAgent.getToolBar().setActionImageButtonEnable(ACTION_ENUM.QUALITY, true);
            mLiveViewAgent.getToolBar().setActionImageButtonSelected(ACTION_ENUM.QUALITY, false);
            mLiveViewAgent.getToolBar().setActionImageButtonEnable(ACTION_ENUM.SOUND, true);
            mLiveViewAgent.getToolBar().setActionImageButtonSelected(ACTION_ENUM.SOUND, false);
            mLiveViewAgent.getToolBar().setActionImageButtonEnable(ACTION_ENUM.ENLARGE, true);
            mLiveViewAgent.getToolBar().setActionImageButtonSelected(ACTION_ENUM.ENLARGE, false);
        }
        if (mLiveViewAgent.getLandToolBar() != null)
        {
            mLiveViewAgent.getLandToolBar().setActionImageButtonEnable(ACTION_ENUM.CAPTURE_PIC, true);
            mLiveViewAgent.getLandToolBar().setActionImageButtonSelected(ACTION_ENUM.CAPTURE_PIC, false);
            mLiveViewAgent.getLandToolBar().setActionImageButtonEnable(ACTION_ENUM.RECORD, true);
            mLiveViewAgent.getLandToolBar().setActionImageButtonSelected(ACTION_ENUM.RECORD, false);
            mLiveViewAgent.getLandToolBar().setActionImageButtonEnable(ACTION_ENUM.PTZ, true);
            mLiveViewAgent.getLandToolBar().setActionImageButtonSelected(ACTION_ENUM.PTZ, false);
            mLiveViewAgent.getLandToolBar().setActionImageButtonEnable(ACTION_ENUM.QUALITY, true);
            mLiveViewAgent.getLandToolBar().setActionImageButtonSelected(ACTION_ENUM.QUALITY, false);
            mLiveViewAgent.getLandToolBar().setActionImageButtonEnable(ACTION_ENUM.SOUND, true);
            mLiveViewAgent.getLandToolBar().setActionImageButtonSelected(ACTION_ENUM.SOUND, false);
            mLiveViewAgent.getLandToolBar().setActionImageButtonEnable(ACTION_ENUM.ENLARGE, true);
            mLiveViewAgent.getLandToolBar().setActionImageButtonSelected(ACTION_ENUM.ENLARGE, false);
        }
    }

    public void updateTitle(boolean isToOriginal, int titleStringRes)
    {
        // In landscape the landscape title view gets the string; otherwise the menu title view
        // does.
        if (MyApplication.getInstance().getScreenInitControl().isLandScape())
        {
            mLiveViewAgent.getLandTitleTextView().setText(titleStringRes);
        }
        else
        {
            mLiveViewAgent.getMenuTitleTextView().setText(titleStringRes);
        }
    }

    /**
     * Reports the shared static flag, not a per-instance value.
     */
    public static boolean isHandleNewUI()
    {
        return isHandleNewUI;
    }

    /**
     * 是否需要展示选择提示框
     */
    public boolean isNeedShowChooseNotice()
    {
        return isNeedShowChooseNotice;
    }

    public void setOnBGCaptureListener(OnBGCaptureListener onBGCaptureListener)
    {
        mOnBGCaptureListener = onBGCaptureListener;
    }

    public void setAddChannelListener(OnWindowChannelAddListener onWindowChannelAddListener)
    {
        mOnWindowChannelAddListener = onWindowChannelAddListener;
    }

    public OnWindowChannelAddListener getAddChannelListener()
    {
        return mOnWindowChannelAddListener;
    }

    /**
     * Reads and writes the camera of whichever window is currently selected.
     */
    @Override
    public Camera getCurrentHandleCamera()
    {
        return mLiveViewControl.getCurrentWindow().getLastCamera();
    }

    @Override
    public void setCurrentHandleCamera(Camera camera)
    {
        mLiveViewControl.getCurrentWindow().setLastCamera(camera);
    }

    public ImageView getDeleteImgView()
    {
        // Requires the host activity to be a PreviewPlaybackHomeActivity. Any other host makes
        // this cast throw ClassCastException.
        PreviewPlaybackHomeActivity homeActivity = (PreviewPlaybackHomeActivity) getHostActivity();
        return homeActivity.getLiveDeleteView();
    }

    public VoiceTalkControl getVoiceTalkControl()
    {
        return mVoiceTalkControl;
    }
}
