/*
 * Hosts remote playback of one camera in one window for one day. onCreateView reads the camera and
 * flags from the arguments and writes today's range into PlayBackTimeUtil's shared calendars. It
 * then builds the top, window-group, time-bar and toolbar controls and applies the current
 * orientation. Playback starts from onResume and when the fragment is shown, and stops on pause or
 * hide, except while the search screen is open. The search screen's result stores a new medium and
 * day in ConstantPlayBack before onResume restarts playback. The controls reach each other through
 * the getters here.
 */
package com.pelnezo.ivms8700.playback;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.framework.utils.CalendarUtil;
import com.framework.utils.PlayBackTimeUtil;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.home.PlayBaseFragment;
import com.pelnezo.ivms8700.live.listener.OnWindowChannelAddListener;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.util.LoginUtils;
import com.pelnezo.ivms8700.widget.ToolbarContainer;
import com.pelnezo.ivms8700.widget.WindowStruct;

import java.util.Calendar;

/**
 * 远程回放界面：一个窗口回放当前监控点某一天的录像；顶部、窗口组、时间条、工具栏各由Playback*Control处理，
 * 它们通过本界面互相取得。由PlayBackActivity或PreviewPlaybackHomeActivity(新界面)承载。
 */
public class PlayBackFragment extends PlayBaseFragment
{
    public static final String TAG = PlayBackFragment.class.getSimpleName();

    /**
     * Static and overwritten by each new view's arguments, so isNeedShowChooseNotice() reports the
     * flag of the most recently created view.
     */
    private static boolean isNeedShowChooseNotice = false;

    private Camera camera;

    /**
     * Passed to the time bar, and used by showBars to keep the title frame hidden in portrait.
     */
    private boolean isHandleNewUI = false;

    private View rootView;

    private View mWindowLayout;

    private FrameLayout mTimeBarLayout;

    private ToolbarContainer mToolbarContainer;

    private LinearLayout mSpeedBarLayout;

    private LinearLayout mSpeedBarLayoutLand;

    private PlaybackTopLayoutControl mTopLayoutControl;

    private PlaybackWindowGroupControl mWindowGroupControl;

    private PlaybackTimeBarControl mTimeBarControl;

    private PlaybackToolbarControl mToolbarControl;

    private OnWindowChannelAddListener mOnWindowChannelAddListener;

    /**
     * Kept so a rotation can re-apply it to whichever of the two speed bars matches the new
     * orientation.
     */
    private boolean mIsSpeedbarVisiable = false;

    private boolean isNcgDevice = false;

    /** 正去回放搜索界面：回放已由顶部控件停止，返回后重新打开 */
    private boolean mIsActivityResult = false;

    public static synchronized PlayBackFragment getIns(Camera camera, boolean isHandleNewUI, boolean isNeedShowChooseNotice)
    {
        // Each call builds a new fragment; the camera and flags travel in its arguments under the
        // keys onCreateView reads back.
        PlayBackFragment fragment = new PlayBackFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Camera", camera);
        bundle.putBoolean("HandleNewLivePlaybackUI", isHandleNewUI);
        bundle.putBoolean("ShowChooseNotice", isNeedShowChooseNotice);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger.i(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.playback_fragment, container, false);
        Bundle arg = getArguments();
        if (arg != null)
        {
            // Without arguments, camera stays null and both flags stay false, so
            // setCurPlaybackCamera below is skipped.
            camera = (Camera) arg.get("Camera");
            isHandleNewUI = arg.getBoolean("HandleNewLivePlaybackUI", false);
            isNeedShowChooseNotice = arg.getBoolean("ShowChooseNotice", false);
        }
        LoginUtils.initScreenInfo(getHostActivity(), MyApplication.getInstance().getScreenInitControl().isLandScape());
        // 默认回放今天的录像
        Calendar today = Calendar.getInstance();
        // Sets the clock to 00:00:00 of today before the time becomes the playback start.
        today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        setPlaybackDay(today.getTimeInMillis());

        mWindowLayout = rootView.findViewById(R.id.playback_window_layout);
        mTimeBarLayout = (FrameLayout) rootView.findViewById(R.id.playback_timebar_layout);
        mToolbarContainer = (ToolbarContainer) rootView.findViewById(R.id.toolbar_container);
        mSpeedBarLayout = (LinearLayout) rootView.findViewById(R.id.playback_speedbar);
        mSpeedBarLayoutLand = (LinearLayout) rootView.findViewById(R.id.playback_speedbar_land);

        // 顶部、窗口组须先于工具栏创建（抓拍控件取窗口组）
        mTopLayoutControl = new PlaybackTopLayoutControl(this, rootView.findViewById(R.id.playback_title_frame));
        mWindowGroupControl = new PlaybackWindowGroupControl(this, mWindowLayout, camera);
        // 新界面没有本界面的标题栏，由时间条上的日历按钮进入搜索
        mTimeBarControl = new PlaybackTimeBarControl(this, mTimeBarLayout, isHandleNewUI);
        mTimeBarControl.setOnCalendarClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mTopLayoutControl.gotoQueryActivity();
            }
        });
        mToolbarControl = new PlaybackToolbarControl(this, mToolbarContainer);
        if (camera != null)
        {
            mWindowGroupControl.setCurPlaybackCamera(camera);
        }
        // Runs after the day is set and the camera is given, so the bar is drawn for both.
        mTimeBarControl.resetTimeBar();
        // Applies the current orientation once at creation; onConfigurationChanged repeats it on
        // each rotation.
        configurationChangeAction();
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A hidden fragment does not start playback on resume; onHiddenChanged starts it when the
        // fragment is shown.
        if (!isHidden())
        {
            startPlayback();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Skipped while going to the search screen; onActivityResult clears the flag, so later
        // pauses stop playback again.
        if (!mIsActivityResult)
        {
            mWindowGroupControl.playbackVisiableAction(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        Logger.i(TAG, "onHiddenChanged, hidden=" + hidden);
        if (hidden)
        {
            mWindowGroupControl.playbackVisiableAction(false);
        }
        else
        {
            startPlayback();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for every result, including a cancelled search, so the pause guard applies only
        // to this one trip.
        mIsActivityResult = false;
        if (requestCode == ConstantPlayBack.PlayBack.SELECT_MEDIUM_REQUEST_CODE
            && resultCode == ConstantPlayBack.PlayBack.RESULT_CODE_OK && data != null)
        {
            // 搜索界面选定的存储介质与日期，onResume时按之重新回放
            ConstantPlayBack.MEDIUM_TYPE =
                data.getIntExtra(ConstantPlayBack.PlayBack.EXIT_PLAY_BACK_MEDIUM, ConstantPlayBack.MEDIUM_TYPE);
            ConstantPlayBack.GUIDINDEX =
                data.getIntExtra(ConstantPlayBack.PlayBack.EXIT_PLAY_BACK_GUID_INDEX, ConstantPlayBack.GUIDINDEX);
            ConstantPlayBack.TIME = data.getLongExtra(ConstantPlayBack.PlayBack.EXIT_PLAY_BACK_TIME, 0);
            // A missing or zero time keeps the current day; a positive one moves the day and
            // redraws the time bar.
            if (ConstantPlayBack.TIME > 0)
            {
                setPlaybackDay(ConstantPlayBack.TIME);
                mTimeBarControl.resetTimeBar();
            }
        }
    }

    /**
     * 回放的开始与结束时间取这一天的零点与末尾（窗口组与时间条读它们）
     */
    private void setPlaybackDay(long dayStartTime)
    {
        Calendar[] calendars = PlayBackTimeUtil.getDefaultCalendarArray();
        // The shared calendars are changed in place: index 0 gets the given start, and index 1 the
        // end of that same day from CalendarUtil.
        calendars[0].setTimeInMillis(dayStartTime);
        calendars[1].setTimeInMillis(CalendarUtil.getCurDayEndTime(dayStartTime));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        configurationChangeAction();
    }

    /** 按横竖屏调整各部分：横屏时窗口铺满，各条浮于其上 */
    private void configurationChangeAction()
    {
        boolean isLandscape = MyApplication.getInstance().getScreenInitControl().isLandScape();
        LoginUtils.initScreenInfo(getHostActivity(), isLandscape);
        if (isLandscape)
        {
            // Landscape goes full screen; FORCE_NOT_FULLSCREEN is cleared because it would
            // override FLAG_FULLSCREEN.
            getHostActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        else
        {
            getHostActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Portrait always shows the bars again, since landscape may have hidden them.
            showBars(true);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWindowLayout.getLayoutParams();
        // A rule value of 0 removes the BELOW anchor, so the window fills the screen from the top
        // in landscape; in portrait it sits below the title frame.
        params.addRule(RelativeLayout.BELOW, isLandscape ? 0 : R.id.playback_title_frame);
        mWindowLayout.setLayoutParams(params);
        mTopLayoutControl.switchTitleLayout(isLandscape);
        mToolbarControl.updateToolbar(isLandscape);
        mTimeBarControl.reDrawTimeBar(isLandscape);
        mWindowGroupControl.setWindowGroupBg(isLandscape);
        mWindowGroupControl.reMeasureWindows();
        // The zoom control is told of the rotation after the windows are re-measured.
        mToolbarControl.getEnlageControl().enlargeScreenOrientationChanged();
        // Re-applies the stored speed-bar state, so the bar for the new orientation shows and the
        // other hides.
        setSpeedbarVisiable(mIsSpeedbarVisiable);
    }

    @Override
    protected void showLandscapebar()
    {
        // Acts in landscape only; in portrait the bars stay as they are.
        if (MyApplication.getInstance().getScreenInitControl().isLandScape())
        {
            showBars(true);
            super.showLandscapebar();
        }
    }

    @Override
    protected void hideLandscapebar()
    {
        if (MyApplication.getInstance().getScreenInitControl().isLandScape())
        {
            showBars(false);
            super.hideLandscapebar();
        }
    }

    /** 显示或隐藏标题、时间条和工具栏；新界面竖屏时标题栏由承载界面提供 */
    private void showBars(boolean isShow)
    {
        boolean isLandscape = MyApplication.getInstance().getScreenInitControl().isLandScape();
        int visibility = isShow ? View.VISIBLE : View.GONE;
        // The title frame shows only when the bars are shown and the screen is landscape or the
        // old UI is in use; e.g. the new UI in portrait keeps it hidden.
        mTopLayoutControl.changeTitleFrameVisibility(isShow && (isLandscape || !isHandleNewUI));
        mTimeBarLayout.setVisibility(visibility);
        mToolbarContainer.setVisibility(visibility);
    }

    /**
     * 在当前窗口（重新）打开当前监控点的回放；没有监控点时窗口显示选择提示
     */
    public void startPlayback()
    {
        WindowStruct window = getCurrentWindow();
        // A window that is not IDLE is stopped first, so a repeated call restarts playback from
        // the start.
        if (window.getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE)
        {
            mWindowGroupControl.stopAllPlayback(false);
        }
        // Audio follows the window's last channel; with no last channel it starts off.
        mWindowGroupControl.startUnitPlayback(window, 0,
            window.getLastChannel() != null && window.getLastChannel().isAudioOpen());
    }

    /**
     * 换一个监控点回放（null则保留当前的）；由承载界面随后startPlayback或显示本界面
     */
    public void updateNewDevice(Camera camera)
    {
        if (camera != null)
        {
            this.camera = camera;
            // All playback stops before the new camera is set, and nothing is started here; a null
            // camera changes nothing.
            mWindowGroupControl.stopAllPlayback(true);
            mWindowGroupControl.setCurPlaybackCamera(camera);
        }
    }

    public void dispatchTouchEvent(MotionEvent ev)
    {
        // Only ACTION_DOWN reaches resetTimeLand, and only when a listener is set.
        if ((mDispatchTouchEventListener != null) && (ev.getAction() == MotionEvent.ACTION_DOWN))
        {
            mDispatchTouchEventListener.resetTimeLand();
        }
    }

    @Override
    public Camera getCurrentHandleCamera()
    {
        // Reads the camera remembered by the current window, which is separate from this
        // fragment's camera field.
        return mWindowGroupControl.getCurrentWindow().getLastCamera();
    }

    @Override
    public void setCurrentHandleCamera(Camera camera)
    {
        mWindowGroupControl.getCurrentWindow().setLastCamera(camera);
    }

    public static boolean isNeedShowChooseNotice()
    {
        return isNeedShowChooseNotice;
    }

    public PlaybackTopLayoutControl getTopLayoutControl()
    {
        return mTopLayoutControl;
    }

    public PlaybackWindowGroupControl getWindowGroupControl()
    {
        return mWindowGroupControl;
    }

    public PlaybackTimeBarControl getTimeBarControl()
    {
        return mTimeBarControl;
    }

    public PlaybackToolbarControl getToolbarControl()
    {
        return mToolbarControl;
    }

    public WindowStruct getCurrentWindow()
    {
        return mWindowGroupControl.getCurrentWindow();
    }

    public LinearLayout getSpeedBarLayout()
    {
        return mSpeedBarLayout;
    }

    public LinearLayout getSpeedBarLayoutLand()
    {
        return mSpeedBarLayoutLand;
    }

    public boolean isSpeedbarVisiable()
    {
        return mIsSpeedbarVisiable;
    }

    /** 显示或隐藏回放速度条：竖屏与横屏各一条 */
    public void setSpeedbarVisiable(boolean isVisiable)
    {
        mIsSpeedbarVisiable = isVisiable;
        boolean isLandscape = MyApplication.getInstance().getScreenInitControl().isLandScape();
        // At most one bar is visible; e.g. visible in landscape shows only mSpeedBarLayoutLand and
        // hides the portrait bar.
        mSpeedBarLayout.setVisibility(isVisiable && !isLandscape ? View.VISIBLE : View.GONE);
        mSpeedBarLayoutLand.setVisibility(isVisiable && isLandscape ? View.VISIBLE : View.GONE);
    }

    public boolean isNcgDevice()
    {
        return isNcgDevice;
    }

    public void setNcgDevice(boolean isNcgDevice)
    {
        this.isNcgDevice = isNcgDevice;
    }

    /** 跳转回放搜索界面前由顶部控件设置 */
    public void setIsActivityResutl(boolean isActivityResult)
    {
        mIsActivityResult = isActivityResult;
    }

    /**
     * 点击空闲窗口的添加按钮：新界面由承载界面的监听打开监控点列表，否则重新打开当前监控点的回放
     */
    public void setIsOpenChannelList(boolean isOpen)
    {
        // Only isOpen true with no listener restarts playback; with a listener set, or with isOpen
        // false, nothing happens here.
        if (isOpen && mOnWindowChannelAddListener == null)
        {
            startPlayback();
        }
    }

    public void setOnWindowChannelAddListener(OnWindowChannelAddListener listener)
    {
        mOnWindowChannelAddListener = listener;
    }

    public OnWindowChannelAddListener getOnWindowChannelAddListener()
    {
        return mOnWindowChannelAddListener;
    }
}
