/*
 * Drives pan-tilt-zoom control for the selected live-view window. The toolbar PTZ action opens or
 * closes a portrait or landscape control bar. That bar's buttons switch between pop-up panels for
 * focal length, focus, aperture and preset points, with one panel open at a time. Arrow and zoom
 * gestures from the window's PTZPopFrame, and press/release on panel buttons, become start/stop
 * command pairs wrapped in PTZBGReceiver and queued on Invoker, and their outcome returns through
 * onPTZSuccess. Preset commands run on a new thread through PlayBusiness, and UI updates are
 * posted back through mHandler.
 */
package com.pelnezo.ivms8700.live.control;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.framework.utils.StringUtil;
import com.framework.utils.Utils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.base.loop.Invoker;
import com.pelnezo.ivms8700.base.loop.LoopCommand;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.component.play.PlayBusiness;
import com.pelnezo.ivms8700.live.LiveFragment;
import com.pelnezo.ivms8700.live.LiveViewAgent;
import com.pelnezo.ivms8700.live.base.NumberPicker;
import com.pelnezo.ivms8700.live.base.NumericWheelAdapter;
import com.pelnezo.ivms8700.live.base.PTZBGReceiver;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.PTZPopFrame;
import com.pelnezo.ivms8700.widget.Toaster;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.WindowStruct;
import com.pelnezo.ivms8700.widget.WindowStruct.WindowStatusEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: PTZ控制类<br>
 */

public class PTZControl
        implements View.OnClickListener, PTZPopFrame.OnArrowActionListener, PTZPopFrame.OnZoomActionListener,
        PTZBGReceiver.OnPTZListener {

    private final static String TAG = PTZControl.class.getSimpleName();

    /**
     * Callback to the owner when PTZ mode is entered or left; closePTZ, and openPTZ for a playing
     * window, call it without a null check, so setOnPTZControlListener must run before either.
     */
    public interface OnPTZControlListener {
        public void onOpenPTZ(WindowStruct window);

        public void onClosePTZ(WindowStruct window);
    }

    private OnPTZControlListener mListener;

    private LiveViewAgent mAgent;
    private LiveFragment mLiveFragment;
    
    /**
     * Upper bound of the preset number built from the three wheels; presets run from 1 to this
     * value.
     */
    private static final int MAX_PRESET_COUNT = 256;

    /**
     * Window mode recorded in openPTZ before the view group is switched to a single maximized
     * window, so the owner can read it back through getSaveWindowMode and restore the layout.
     */
    private int mSaveWindowMode;

    /**
     * mPTZOpen tracks whether the control bar is shown, and mIsAutoOpen mirrors the auto button as
     * confirmed by onPTZSuccess for command 29.
     */
    private boolean mPTZOpen = false;
    private boolean mIsAutoOpen = false;
    /**
     * At most one of these four panel flags is true after a bar button click, because every open
     * branch in onClick first calls hideAllPTZAction, which clears all four.
     */
    private boolean mIsZoomOpen = false;
    private boolean mFocusOpen = false;
    private boolean mApertureOpen = false;
    private boolean mPresetPointOpen = false;

    private Toolbar mToolbar;
    private Toolbar mLandToolbar;
    private LinearLayout mPTZControlBar;
    private LinearLayout mLandPTZControlBar;

    private RelativeLayout mPTZPopFrame;
    private LinearLayout mPTZPopPanel;

    private LinearLayout mPTZPopFocalLengthFrame;
    private ImageButton mActionFocalLengthAdd;
    private ImageButton mActionFocalLengthSubtract;
    private Button mActionPresetPointSet;
    private Button mActionPresetPointDel;
    private Button mActionPresetPointGet;

    private LinearLayout mPTZPopFocusFrame;
    private ImageButton mActionFocusAdd;
    private ImageButton mActionFocusSubtract;

    private LinearLayout mPTZPopApertureFrame;
    private ImageButton mActionApertureAdd;
    private ImageButton mActionApertureSubtract;

    private LinearLayout mPTZPopPresetPointFrame;

    private ImageView mAutoButton;
    private ImageView mFocalLengthButton;
    private ImageView mFocusButton;
    private ImageView mApertureButton;
    private ImageView mPresetPointButton;

    private ImageButton mLandscapeAutoButton;
    private ImageButton mLandscapeFocalLengthButton;
    private ImageButton mLandscapeFocusButton;
    private ImageButton mLandscapeApertureButton;
    private ImageButton mLandscapePresetPointButton;

    /**
     * Window that receives every PTZ command; it is replaced through setCurrentWindow and read by
     * most methods without a null check.
     */
    private WindowStruct mCurWindow;

    /**
     * Three wheels giving the hundreds, tens and ones digits of the preset number; the hundreds
     * wheel only offers 0 to 2, so the raw value spans 0 to 299 before clamping.
     */
    private NumberPicker mHundredWheelView;
    private NumberPicker mTenWheelView;
    private NumberPicker mOneWheelView;

    private Toolbar.OnItemClickListener mToolBarListener;
    private View.OnTouchListener mOnPTZTouchListener;
    private OnPickerFinishedListener mPickerFinishedListener;

    /**
     * Created in initLayout on the constructing thread, so posted runnables (delayed commands,
     * error display, auto button update) run on that thread's looper.
     */
    private Handler mHandler;

    /**
     * Listeners are built before initLayout because initLayout attaches mToolBarListener,
     * mOnPTZTouchListener and mPickerFinishedListener to views; reversing the order would attach
     * nulls.
     */
    public PTZControl(LiveFragment liveFragment, LiveViewAgent agent) {
        this.mAgent = agent;
        this.mLiveFragment = liveFragment;
        initListeners();
        initLayout();
    }

    /**
     * [初始化布局]
     */
    private void initLayout() {
        mHandler = new Handler();

        mToolbar = mAgent.getToolBar();
        mLandToolbar = mAgent.getLandToolBar();
        // Each view the agent supplies may be null; a missing toolbar, bar or pop frame is
        // skipped, and every later use of its children guards against null.
        if (null != mToolbar) {
            mToolbar.addListener(mToolBarListener);
        }

        if (null != mLandToolbar) {
            mLandToolbar.addListener(mToolBarListener);
        }

        // 竖屏云台控制条
        mPTZControlBar = mAgent.getPTZControlBar();
        if (null != mPTZControlBar) {
            mAutoButton = (ImageView) mPTZControlBar.findViewById(R.id.ptz_auto);
            mAutoButton.setOnClickListener(this);
            mFocalLengthButton = (ImageView) mPTZControlBar.findViewById(R.id.ptz_focal_length);
            mFocalLengthButton.setOnClickListener(this);
            mFocusButton = (ImageView) mPTZControlBar.findViewById(R.id.ptz_focus);
            mFocusButton.setOnClickListener(this);
            mApertureButton = (ImageView) mPTZControlBar.findViewById(R.id.ptz_aperture);
            mApertureButton.setOnClickListener(this);
            mPresetPointButton = (ImageView) mPTZControlBar.findViewById(R.id.ptz_preset_point);
            mPresetPointButton.setOnClickListener(this);
        }

        // 横屏云台控制条
        mLandPTZControlBar = mAgent.getLandPTZControlBar();
        if (null != mLandPTZControlBar) {
            mLandscapeAutoButton =
                    (ImageButton) mLandPTZControlBar.findViewById(R.id.landscape_ptz_auto_img);
            mLandscapeAutoButton.setOnClickListener(this);
            mLandscapeFocalLengthButton =
                    (ImageButton) mLandPTZControlBar.findViewById(R.id.landscape_ptz_focal_length_img);
            mLandscapeFocalLengthButton.setOnClickListener(this);
            mLandscapeFocusButton =
                    (ImageButton) mLandPTZControlBar.findViewById(R.id.landscape_ptz_focus_img);
            mLandscapeFocusButton.setOnClickListener(this);
            mLandscapeApertureButton =
                    (ImageButton) mLandPTZControlBar.findViewById(R.id.landscape_ptz_aperture_img);
            mLandscapeApertureButton.setOnClickListener(this);
            mLandscapePresetPointButton =
                    (ImageButton) mLandPTZControlBar.findViewById(R.id.landscape_ptz_preset_point_img);
            mLandscapePresetPointButton.setOnClickListener(this);
        }

        // 云台控制弹出框
        mPTZPopFrame = mAgent.getPTZPopFrame();
        // The pop frame itself gets a click listener, and a click on it (ptz_pop_frame in onClick)
        // closes whatever panel is open.
        if (null != mPTZPopFrame) {
            mPTZPopFrame.setOnClickListener(this);
            mPTZPopPanel = (LinearLayout) mPTZPopFrame.findViewById(R.id.ptz_pop_panel);
            mPTZPopFocalLengthFrame =
                    (LinearLayout) mPTZPopFrame.findViewById(R.id.ptz_pop_focal_length_frame);
            mActionFocalLengthAdd =
                    (ImageButton) mPTZPopFrame.findViewById(R.id.ptz_pop_focal_length_add);
            mActionFocalLengthSubtract =
                    (ImageButton) mPTZPopFrame.findViewById(R.id.ptz_pop_focal_length_subtract);
            // Panel adjust buttons use touch rather than click so the command starts on press and
            // stops on release.
            mActionFocalLengthAdd.setOnTouchListener(mOnPTZTouchListener);
            mActionFocalLengthSubtract.setOnTouchListener(mOnPTZTouchListener);

            mPTZPopFocusFrame = (LinearLayout) mPTZPopFrame.findViewById(R.id.ptz_pop_focus_frame);
            mActionFocusAdd = (ImageButton) mPTZPopFrame.findViewById(R.id.ptz_pop_focus_add);
            mActionFocusSubtract =
                    (ImageButton) mPTZPopFrame.findViewById(R.id.ptz_pop_focus_subtract);
            mActionFocusAdd.setOnTouchListener(mOnPTZTouchListener);
            mActionFocusSubtract.setOnTouchListener(mOnPTZTouchListener);

            mPTZPopApertureFrame =
                    (LinearLayout) mPTZPopFrame.findViewById(R.id.ptz_pop_aperture_frame);
            mActionApertureAdd = (ImageButton) mPTZPopFrame.findViewById(R.id.ptz_pop_aperture_add);
            mActionApertureSubtract =
                    (ImageButton) mPTZPopFrame.findViewById(R.id.ptz_pop_aperture_subtract);
            mActionApertureAdd.setOnTouchListener(mOnPTZTouchListener);
            mActionApertureSubtract.setOnTouchListener(mOnPTZTouchListener);

            mPTZPopPresetPointFrame =
                    (LinearLayout) mPTZPopFrame.findViewById(R.id.ptz_pop_preset_frame);

            mHundredWheelView = (NumberPicker) mPTZPopFrame.findViewById(R.id.hundred_picker_view);
            // Cyclic wheels wrap, so scrolling past 2 returns to 0; the finished-scrolling
            // listener then clamps the combined value into 1..256.
            mHundredWheelView.setAdapter(new NumericWheelAdapter(0, 2, "%d"));
            mHundredWheelView.setCyclic(true);
            mHundredWheelView.addScrollingListener(mPickerFinishedListener);

            mTenWheelView = (NumberPicker) mPTZPopFrame.findViewById(R.id.ten_picker_view);
            mTenWheelView.setAdapter(new NumericWheelAdapter(0, 9, "%d"));
            mTenWheelView.setCyclic(true);
            mTenWheelView.addScrollingListener(mPickerFinishedListener);

            mOneWheelView = (NumberPicker) mPTZPopFrame.findViewById(R.id.one_picker_view);
            mOneWheelView.setAdapter(new NumericWheelAdapter(0, 9, "%d"));
            mOneWheelView.setCyclic(true);
            mOneWheelView.addScrollingListener(mPickerFinishedListener);

            mActionPresetPointGet = (Button) mPTZPopFrame.findViewById(R.id.ptz_pop_preset_get);
            mActionPresetPointGet.setOnClickListener(this);

            mActionPresetPointSet = (Button) mPTZPopFrame.findViewById(R.id.ptz_pop_preset_set);
            mActionPresetPointSet.setOnClickListener(this);

            mActionPresetPointDel = (Button) mPTZPopFrame.findViewById(R.id.ptz_pop_preset_del);
            mActionPresetPointDel.setOnClickListener(this);
        }
    }

    private void initListeners() {
        // Responds only to the PTZ toolbar action, and only while a window is selected and
        // playing; other actions and states are ignored.
        mToolBarListener = new Toolbar.OnItemClickListener() {
            @Override
            public void onItemClick(Toolbar.ActionImageButton btn) {
                if (mCurWindow == null) {
                    return;
                }

                if (btn.getItemData().getActionID() == Toolbar.ACTION_ENUM.PTZ) {
                    if (mCurWindow.getWindowStatus() == WindowStatusEnum.PLAYING) {
                        ptzButtonAction();
                    }
                }
            }
        };

        // Converts press and release on a panel button into a start command (stop flag false) and
        // a stop command (stop flag true), both at speed 4.
        mOnPTZTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch event, including moves, first sends the stop for command 29 while auto
                // is on, so the auto motion does not run alongside the manual adjustment.
                if (isAutoOpen()) {
                    ptzAction(29, true, 4, mCurWindow);
                }

                // Unmapped view ids give -1, which is still passed to ptzAction.
                int iCommandID = getActionIDByViewID(v.getId());

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ptzAction(iCommandID, false, 4, mCurWindow);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ptzAction(iCommandID, true, 4, mCurWindow);
                }
                // Returning false leaves the event unconsumed, so the button still receives its
                // normal press handling.
                return false;
            }
        };

        // Clamps the combined wheel value once scrolling stops, for example 2,9,9 gives 299, which
        // is above 256, so the wheels snap to 2,5,6; 0,0,0 gives 0 and snaps to 0,0,1.
        mPickerFinishedListener = new OnPickerFinishedListener() {
            @Override
            public void onScrollingFinished() {
                int hundredIdx = mHundredWheelView.getCurrentItem();
                int tenIdx = mTenWheelView.getCurrentItem();
                int oneIdx = mOneWheelView.getCurrentItem();
                // Each wheel's item index equals its digit, since every adapter starts at 0.
                int totalIdx = hundredIdx * 100 + tenIdx * 10 + oneIdx;

                if (totalIdx > MAX_PRESET_COUNT) {
                    mHundredWheelView.setCurrentItem(2, true);
                    mTenWheelView.setCurrentItem(5, true);
                    mOneWheelView.setCurrentItem(6, true);
                } else if (totalIdx < 1) {
                    mHundredWheelView.setCurrentItem(0, true);
                    mTenWheelView.setCurrentItem(0, true);
                    mOneWheelView.setCurrentItem(1, true);
                }
            }
        };
    }

    /**
     * PTZ按钮响应
     */
    private void ptzButtonAction() {
        // Users lacking the PTZ capability get a no-permission toast, and the open/closed state is
        // left unchanged.
        if (!isCanOperatePTZ()) {
            Toaster.showShort(mLiveFragment.getHostActivity(), R.string.no_permission);
            return;
        }

        if (isPTZOpen()) { // 关闭PTZ
            closePTZ();
        } else { // 打开PTZ
            openPTZ();
        }
    }

    /**
     * [判断用户能否操作云台]
     */
    private boolean isCanOperatePTZ() {
        // Reads the current camera's comma-separated capability list and grants PTZ only when one
        // entry parses to 4; an empty or null string yields false.
        boolean result = false;
        Camera camera = mLiveFragment.getCurrentHandleCamera();
        String capability = camera.getUserCapability();
        if (!StringUtil.isStrEmpty(capability)) {
            String[] array = capability.split(",");
            List<Integer> capbilityArray = null;
            if (null != array) {
                capbilityArray = new ArrayList<Integer>();
                for (int i = 0; i < array.length; i++) {
                    // Integer.parseInt throws NumberFormatException on any entry that is not a
                    // plain integer, such as one with surrounding spaces.
                    capbilityArray.add(Integer.parseInt(array[i]));
                }
            }

            if (capbilityArray != null) {
                result = capbilityArray.contains(4);
            }
        }

        return result;
    }

    /**
     * Does nothing unless the current window is playing, so a non-playing window leaves PTZ closed
     * and the toolbar button unselected.
     */
    private void openPTZ() {
        /** 只有在播放中才可操作云台 */
        if (mCurWindow.getWindowStatus() == WindowStatusEnum.PLAYING) {
            // The mode is saved before doubleClick(1) changes it; saving afterwards would record
            // the maximized single-window mode.
            mSaveWindowMode = mAgent.getLiveViewGroup().getWindowMode();
            mListener.onOpenPTZ(mCurWindow);
            setPTZOpen(true);
            showOrHidePTZBar(true);
            // 切换分屏模式并最大化当前分屏
            if (mAgent.getLiveViewGroup().getWindowMode() > 1) {
                mAgent.getLiveViewGroup().doubleClick(1);
            }

            if (null != mToolbar) {
                mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.PTZ, true);
            }

            if (null != mLandToolbar) {
                mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.PTZ, true);
            }

            // Touch on the live view group is disabled while PTZ is open so gestures reach the PTZ
            // frame; closePTZ turns it back on.
            mAgent.getLiveViewGroup().setIsTouchEnable(false);
        }
    }

    /**
     * Leaves PTZ mode. It stops auto motion first if it is on, then hides the bar and every panel,
     * clears all flags and restores toolbar selection and touch; with no current window it does
     * nothing.
     */
    public void closePTZ() {
        if (mCurWindow != null) {
            if (isAutoOpen()) {
                ptzAction(29, true, 4, mCurWindow);
            }

            mListener.onClosePTZ(mCurWindow);
            setPTZOpen(false);
            showOrHidePTZBar(false);
            setAutoOpen(false);
            showAutoButton(false);
            hideAllPTZAction();

            if (null != mToolbar) {
                mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.PTZ, false);
            }

            if (null != mLandToolbar) {
                mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.PTZ, false);
            }

            mAgent.getLiveViewGroup().setIsTouchEnable(true);
        }
    }

    public void hidePTZPopFrame() {
        if (null != mPTZPopFrame) {
            mPTZPopFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Only the button in the current orientation is updated; the other orientation's button keeps
     * its old selection state.
     */
    public void showAutoButton(boolean isSelected) {
        boolean flag = MyApplication.getInstance().getScreenInitControl().isLandScape();
        if (flag) {
            if (null != mLandscapeAutoButton) {
                mLandscapeAutoButton.setSelected(isSelected);
            }
        } else {
            if (null != mAutoButton) {
                mAutoButton.setSelected(isSelected);
            }
        }
    }

    /**
     * Showing makes the pop frame visible along with the focal-length panel, while hiding removes
     * only the panel and leaves the frame to hidePTZPopFrame; showFocus, showAperture and
     * showPresetPoint follow the same pattern.
     */
    public void showZoom(boolean isShow) {
        if (isShow) {
            if (null != mPTZPopFrame) {
                mPTZPopFrame.setVisibility(View.VISIBLE);
            }

            if (null != mPTZPopFocalLengthFrame) {
                mPTZPopFocalLengthFrame.setVisibility(View.VISIBLE);
            }
        } else {

            if (null != mPTZPopFocalLengthFrame) {
                mPTZPopFocalLengthFrame.setVisibility(View.GONE);
            }
        }

        if (MyApplication.getInstance().getScreenInitControl().isLandScape()) {
            if (null != mLandscapeFocalLengthButton) {
                mLandscapeFocalLengthButton.setSelected(isShow);
            }
        } else {
            if (null != mFocalLengthButton) {
                mFocalLengthButton.setSelected(isShow);
            }
        }
    }

    public void showFocus(boolean isShow) {
        if (isShow) {
            if (null != mPTZPopFrame) {
                mPTZPopFrame.setVisibility(View.VISIBLE);
            }

            if (null != mPTZPopFocusFrame) {
                mPTZPopFocusFrame.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != mPTZPopFocusFrame) {
                mPTZPopFocusFrame.setVisibility(View.GONE);
            }
        }

        if (MyApplication.getInstance().getScreenInitControl().isLandScape()) {
            if (null != mLandscapeFocusButton) {
                mLandscapeFocusButton.setSelected(isShow);
            }
        } else {
            if (null != mFocusButton) {
                mFocusButton.setSelected(isShow);
            }
        }
    }

    public void showAperture(boolean isShow) {

        if (isShow) {
            if (null != mPTZPopFrame) {
                mPTZPopFrame.setVisibility(View.VISIBLE);
            }

            if (null != mPTZPopApertureFrame) {
                mPTZPopApertureFrame.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != mPTZPopApertureFrame) {
                mPTZPopApertureFrame.setVisibility(View.GONE);
            }
        }

        if (MyApplication.getInstance().getScreenInitControl().isLandScape()) {
            if (null != mLandscapeFocusButton) {
                mLandscapeApertureButton.setSelected(isShow);
            }
        } else {
            if (null != mApertureButton) {
                mApertureButton.setSelected(isShow);
            }
        }
    }

    /**
     * Each show resets the wheels to 0,0,1, so the preset number starts at 1 and not at the last
     * choice.
     */
    public void showPresetPoint(boolean isShow) {
        // 控制区域

        if (isShow) {
            if (null != mHundredWheelView) {
                mHundredWheelView.setCurrentItem(0, false);
            }

            if (null != mTenWheelView) {
                mTenWheelView.setCurrentItem(0, false);
            }

            if (null != mOneWheelView) {
                mOneWheelView.setCurrentItem(1, false);
            }

            if (null != mPTZPopFrame) {
                mPTZPopFrame.setVisibility(View.VISIBLE);
            }

            if (null != mPTZPopPresetPointFrame) {
                mPTZPopPresetPointFrame.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != mPTZPopPresetPointFrame) {
                mPTZPopPresetPointFrame.setVisibility(View.GONE);
            }
        }

        if (MyApplication.getInstance().getScreenInitControl().isLandScape()) {
            if (null != mLandscapePresetPointButton) {
                mLandscapePresetPointButton.setSelected(isShow);
            }
        } else {
            if (null != mPresetPointButton) {
                mPresetPointButton.setSelected(isShow);
            }
        }
    }

    /**
     * Only the bar for the current orientation is shown or hidden; the other orientation's bar is
     * not touched.
     */
    public void showOrHidePTZBar(boolean isShow) {
        boolean flag = MyApplication.getInstance().getScreenInitControl().isLandScape();

        if (isShow) {
            if (flag) {
                if (null != mLandPTZControlBar) {
                    mLandPTZControlBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (null != mPTZControlBar) {
                    mPTZControlBar.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (flag) {
                if (null != mLandPTZControlBar) {
                    mLandPTZControlBar.setVisibility(View.GONE);
                }
            } else {
                if (null != mPTZControlBar) {
                    mPTZControlBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The window is stored even when not playing, but this control registers as arrow and zoom
     * listener on the window's PTZPopFrame only for a playing window.
     */
    public void setCurrentWindow(WindowStruct window) {
        this.mCurWindow = window;
        if (window != null) {
            if (mCurWindow.getWindowStatus() == WindowStatusEnum.PLAYING) {
                PTZPopFrame ptzControlFrame =
                        mCurWindow.getPlayViewItemContainer().getPTZPopFrame();
                ptzControlFrame.setOnArrowActionListener(this);
                ptzControlFrame.setOnZoomActionListener(this);
            }
        }
    }

    public void setOnPTZControlListener(OnPTZControlListener listener) {
        this.mListener = listener;
    }

    /**
     * Needs a current window for every bar button case, since getLastCamera is called on it
     * without a null check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.landscape_ptz_auto_img:
        case R.id.ptz_auto:
            // Cameras reporting isOblatixDevice ignore the auto button and all four panel buttons.
            if (!mCurWindow.getLastCamera().isOblatixDevice()) {
                if (isAutoOpen()) { // 关闭
                    ptzAction(29, true, 4, mCurWindow);
                } else { // 打开
                    ptzAction(29, false, 4, mCurWindow);
                }
            }
            break;
        case R.id.landscape_ptz_focal_length_img:
        case R.id.ptz_focal_length:
            if (!mCurWindow.getLastCamera().isOblatixDevice()) {
                if (isZoomOpen()) { // 关闭
                    showZoom(false);
                    setZoomOpen(false);
                    hidePTZPopFrame();
                } else {// 打开
                    // Opening a panel closes every other panel first, keeping at most one panel
                    // flag set.
                    hideAllPTZAction();
                    showZoom(true);
                    setZoomOpen(true);
                }
            }
            break;
        case R.id.landscape_ptz_focus_img:
        case R.id.ptz_focus:
            if (!mCurWindow.getLastCamera().isOblatixDevice()) {
                if (isFocusOpen()) { // 关闭
                    showFocus(false);
                    setFocusOpen(false);
                    hidePTZPopFrame();
                } else { // 打开
                    hideAllPTZAction();
                    showFocus(true);
                    setFocusOpen(true);
                }
            }
            break;
        case R.id.landscape_ptz_aperture_img:
        case R.id.ptz_aperture:
            if (!mCurWindow.getLastCamera().isOblatixDevice()) {
                if (isApertureOpen()) {// 关闭
                    showAperture(false);
                    setApertureOpen(false);
                    hidePTZPopFrame();
                } else { // 打开
                    hideAllPTZAction();
                    showAperture(true);
                    setApertureOpen(true);
                }
            }
            break;
        case R.id.landscape_ptz_preset_point_img:
        case R.id.ptz_preset_point:
            if (!mCurWindow.getLastCamera().isOblatixDevice()) {
                if (isPresetPointOpen()) { // 关闭
                    showPresetPoint(false);
                    setPresetPointOpen(false);
                    hidePTZPopFrame();
                } else { // 打开
                    hideAllPTZAction();
                    showPresetPoint(true);
                    setPresetPointOpen(true);
                }
            }
            break;
        // A click on the pop frame outside the panels closes every panel.
        case R.id.ptz_pop_frame:
            hideAllPTZAction();
            break;
        case R.id.ptz_pop_preset_set:
        case R.id.ptz_pop_preset_del:
        case R.id.ptz_pop_preset_get:
            int hundredIdx = mHundredWheelView.getCurrentItem();
            int tenIdx = mTenWheelView.getCurrentItem();
            int oneIdx = mOneWheelView.getCurrentItem();
            int totalIdx = hundredIdx * 100 + tenIdx * 10 + oneIdx;
            // The clamp in mPickerFinishedListener should already keep the value in range, but a
            // click made before scrolling finishes can still read 0 or above 256, which is
            // silently ignored here.
            if (totalIdx >= 1 && totalIdx <= 256) {
                if (isAutoOpen()) {
                    ptzAction(29, true, 4, mCurWindow);
                }

                int iCommandID = getActionIDByViewID(v.getId());
                // Preset ids map to commands 8 (set), 9 (delete) and 39 (get) through
                // getActionIDByViewID.
                ptzPresetAction(iCommandID, totalIdx, mLiveFragment.isNcgDevice());
            }
            break;
        default:
            break;
        }
    }

    /**
     * Hides every panel and the pop frame and clears all four panel flags; the bar itself and the
     * auto state stay as they are.
     */
    private void hideAllPTZAction() {
        showZoom(false);
        showFocus(false);
        showAperture(false);
        showPresetPoint(false);

        setZoomOpen(false);
        setFocusOpen(false);
        setApertureOpen(false);
        setPresetPointOpen(false);
        hidePTZPopFrame();
    }

    public void updatePTZPanelMargin() {
        MyApplication.getInstance().getScreenInitControl().isLandScape();
        int bottomMargin = 0;
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mPTZPopPanel.getLayoutParams();
        p.bottomMargin = bottomMargin;
    }

    /**
     * Maps a button id to its PTZ command number; ids not listed return -1.
     */
    private int getActionIDByViewID(int viewID) {
        int actionCode = -1;
        switch (viewID) {
        case R.id.ptz_auto:
            actionCode = 29;
            break;
        case R.id.ptz_pop_focal_length_add:
            actionCode = 11;
            break;
        case R.id.ptz_pop_focal_length_subtract:
            actionCode = 12;
            break;
        case R.id.ptz_pop_focus_add:
            actionCode = 13;
            break;
        case R.id.ptz_pop_focus_subtract:
            actionCode = 14;
            break;
        case R.id.ptz_pop_aperture_add:
            actionCode = 15;
            break;
        case R.id.ptz_pop_aperture_subtract:
            actionCode = 16;
            break;
        case R.id.ptz_pop_preset_set:
            actionCode = 8;
            break;
        case R.id.ptz_pop_preset_del:
            actionCode = 9;
            break;
        case R.id.ptz_pop_preset_get:
            actionCode = 39;
            break;
        default:
            break;
        }

        return actionCode;
    }

    /**
     * Description: 萤石设备支持的命令<br>
     * 
     */
    private boolean isOblatixCmdSupport(int position) {
        // Accepts arrow positions 0, 2, 4 and 6, which getCommandIDByPosition labels up, left,
        // down and right, and rejects the diagonals.
        boolean isSupport = false;
        switch (position) {
        case 0:
        case 2:
        case 4:
        case 6:
            isSupport = true;
            break;

        default:
            isSupport = false;
            break;
        }
        return isSupport;
    }

    /**
     * Maps the eight arrow positions to direction commands; any position outside 0..7 gives -1.
     */
    private static int getCommandIDByPosition(int position) {
        int actionCode = -1;
        switch (position) {
        case 0: // UP
            actionCode = 24;
            break;
        case 1: // UP_LEFT;
            actionCode = 28;
            break;
        case 2: // LEFT;
            actionCode = 22;
            break;
        case 3: // LEFT_DOWN;
            actionCode = 27;
            break;
        case 4: // DOWN;
            actionCode = 23;
            break;
        case 5: // DOWN_RIGHT;
            actionCode = 25;
            break;
        case 6: // RIGTH;
            actionCode = 21;
            break;
        case 7: // RIGTH_UP;
            actionCode = 26;
            break;
        default:
            break;
        }

        return actionCode;
    }

    /**
     * Sends nothing unless the given window is playing. Otherwise it queues one asynchronous PTZ
     * command and starts or stops the matching on-screen animation right away, without waiting for
     * the result.
     */
    private void ptzAction(final int iCommandID, final boolean iStopFlag, int iSpeed,
            WindowStruct currentWindow) {

        if (WindowStatusEnum.PLAYING != currentWindow.getWindowStatus()) {
            return;
        }

        // This control is passed as the receiver's listener, so the outcome comes back through
        // onPTZSuccess.
        PTZBGReceiver r =
                new PTZBGReceiver(mCurWindow.getPlayViewItemContainer().getSurfaceView(),
                        iStopFlag, iCommandID, iSpeed, this, mLiveFragment.isNcgDevice());

        LoopCommand cmd = new LoopCommand(LoopCommand.CmdType.PTZ, false, r);
        ArrayList<LoopCommand> cmdList = new ArrayList<LoopCommand>();
        cmdList.add(cmd);
        Invoker.getInstance().execute(cmdList);

        // The animation follows the stop flag, for example command 24 with stop false starts arrow
        // animation 4 and the later stop call ends it.
        handleWindowPtzAnim(iCommandID, iStopFlag);
    }

    private void handleWindowPtzAnim(int iCommandID, final boolean iStopFlag) {
        switch (iCommandID) {
        case 24: // 向上
            mCurWindow.getPlayViewItemContainer().showArrowAnimation(iStopFlag, 4);
            break;
        case 28: // 左上
            mCurWindow.getPlayViewItemContainer().showArrowAnimation(iStopFlag, 8);
            break;
        case 22: // 向左
            mCurWindow.getPlayViewItemContainer().showArrowAnimation(iStopFlag, 2);
            break;
        case 27: // 左下
            mCurWindow.getPlayViewItemContainer().showArrowAnimation(iStopFlag, 6);
            break;
        case 23: // 向下
            mCurWindow.getPlayViewItemContainer().showArrowAnimation(iStopFlag, 3);
            break;
        case 25: // 右下
            mCurWindow.getPlayViewItemContainer().showArrowAnimation(iStopFlag, 5);
            break;
        case 21: // 向右
            mCurWindow.getPlayViewItemContainer().showArrowAnimation(iStopFlag, 1);
            break;
        case 26: // 右上
            mCurWindow.getPlayViewItemContainer().showArrowAnimation(iStopFlag, 7);
            break;
        // Only focal length commands 11 and 12 have an animation, which receives the command
        // itself; focus, aperture and preset commands fall through without one.
        case 11:
        case 12:
            mCurWindow.getPlayViewItemContainer().showFocalLengthAnimation(iStopFlag, iCommandID);
            break;
        // 暂时没有其他实现
        case 13:
        case 14:
            break;
        case 15:
        case 16:
            break;
        case 8:
        case 9:
            break;
        }
    }

    /**
     * Runs the preset call on a new thread per request. A false result fetches ErrorsManager's
     * last error on that thread and posts its display through mHandler.
     */
    private void ptzPresetAction(final int iCommandID, final int index, final boolean isNcgDevice) {

        if (WindowStatusEnum.PLAYING != mCurWindow.getWindowStatus()) {
            return;
        }

        new Thread(new Runnable() {
            public void run() {
                // 发送消息给SDK执行预置点动作
                boolean isSucess =
                        PlayBusiness.getLiveViewInstance().ptzPresetCtrl(
                                mCurWindow.getPlayViewItemContainer().getSurfaceView(),
                                iCommandID, index, isNcgDevice);

                if (!isSucess) {
                    showPTZErrorInfo(ErrorsManager.getInstance().getLastError());
                }
            }
        }).start();
    }

    /** 方向延迟发送指令 */
    public class DelayPTZDirectionRunnable implements Runnable {
        /**
         * Each constructor call bumps the shared mDirectionCount, and run fires only for the
         * runnable that finds the count at 1, so in a burst of overlapping delays only the last
         * one sends its command.
         */
        private int mCommandID = -1;
        private boolean mStopFlag = false;
        private int mSpeed = -1;
        private WindowStruct mWindow;

        public DelayPTZDirectionRunnable(int iCommandID, boolean iStopFlag, int iSpeed,
                WindowStruct window) {
            mDirectionCount++;
            mCommandID = iCommandID;
            mStopFlag = iStopFlag;
            mSpeed = iSpeed;
            mWindow = window;
        }

        @Override
        public void run() {
            // Trace: three runnables posted quickly raise the count to 3; the first run sees 3 and
            // drops to 2, the second sees 2 and drops to 1, the third sees 1, drops to 0 and
            // sends.
            if (mDirectionCount != 1) {
                mDirectionCount--;
                return;
            } else {
                mDirectionCount--;
                ptzAction(mCommandID, mStopFlag, mSpeed, mWindow);
            }

        }
    }

    /** 缩放延迟发送指令 */
    public class DealyPTZZoomRunnable implements Runnable {
        /**
         * Same counting scheme as DelayPTZDirectionRunnable, using mZoomCount, so rapid zoom taps
         * produce only one delayed stop.
         */
        private int mCommandID = -1;
        private boolean mStopFlag = false;
        private int mSpeed = -1;
        private WindowStruct mWindow;

        public DealyPTZZoomRunnable(int iCommandID, boolean iStopFlag, int iSpeed,
                WindowStruct window) {
            mZoomCount++;
            mCommandID = iCommandID;
            mStopFlag = iStopFlag;
            mSpeed = iSpeed;
            mWindow = window;
        }

        @Override
        public void run() {
            if (mZoomCount != 1) {
                mZoomCount--;
                return;
            } else {
                mZoomCount--;
                ptzAction(mCommandID, mStopFlag, mSpeed, mWindow);
            }
        }

    }

    /**
     * Static, so the counters are shared by every PTZControl instance and every window.
     */
    private static int mZoomCount = 0;

    private static int mDirectionCount = 0;

    /** 方向延迟发送指令 */
    public void delayDirectionAction(int iCommandID, boolean iStopFlag, int iSpeed,
            WindowStruct window) {
        // Posts the debounced direction command on mHandler after one second.
        mHandler.postDelayed(new DelayPTZDirectionRunnable(iCommandID, iStopFlag, iSpeed, window),
                1 * 1000);
    }

    /** 缩放延迟发送指令 */
    public void delayZoomAction(int iCommandID, boolean iStopFlag, int iSpeed, WindowStruct window) {
        // Posts the debounced zoom runnable on mHandler after one second; it is always built with
        // stop flag true and speed 4.
        mHandler.postDelayed(new DealyPTZZoomRunnable(iCommandID, true, 4, window), 1 * 1000);
    }

    /**
     * A confirmed start of command 29 (stop flag false) marks auto as on, and a confirmed stop
     * marks it off; both the flag and the button are updated together on mHandler's thread.
     */
    private void updateAutoButtonStatus(final boolean isStopFlag) {
        if (!isStopFlag) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showAutoButton(true);
                    setAutoOpen(true);
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showAutoButton(false);
                    setAutoOpen(false);
                }
            });
        }
    }

    /** 显示错误信息 */
    private void showPTZErrorInfo(final int errorCode) {
        // Posted through mHandler so the error overlay is drawn on that thread even when reported
        // from the preset worker thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Utils.showWindowErrorInfo(mCurWindow, mCurWindow.getLastDevice().getName(),
                                errorCode, true);
            }
        });
    }

    public int getSaveWindowMode() {
        return mSaveWindowMode;
    }

    public void setSaveWindowMode(int windowMode) {
        this.mSaveWindowMode = windowMode;
    }

    public void setPTZOpen(boolean isOpen) {
        mPTZOpen = isOpen;
    }

    public boolean isPTZOpen() {
        return mPTZOpen;
    }

    public boolean isAutoOpen() {
        return mIsAutoOpen;
    }

    public void setAutoOpen(boolean autoOpen) {
        this.mIsAutoOpen = autoOpen;
    }

    public boolean isZoomOpen() {
        return mIsZoomOpen;
    }

    public void setZoomOpen(boolean zoomOpen) {
        this.mIsZoomOpen = zoomOpen;
    }

    public boolean isFocusOpen() {
        return mFocusOpen;
    }

    public void setFocusOpen(boolean focusOpen) {
        this.mFocusOpen = focusOpen;
    }

    public boolean isApertureOpen() {
        return mApertureOpen;
    }

    public void setApertureOpen(boolean apertureOpen) {
        this.mApertureOpen = apertureOpen;
    }

    public boolean isPresetPointOpen() {
        return mPresetPointOpen;
    }

    public void setPresetPointOpen(boolean presetPointOpen) {
        this.mPresetPointOpen = presetPointOpen;
    }

    public interface OnPickerFinishedListener {
        public void onScrollingFinished();
    }

    /**
     * Handles arrow gestures from the window's PTZPopFrame. Non-Oblatix cameras first stop auto
     * motion, then send the direction now or after the debounce delay. Oblatix cameras ignore the
     * delay flag and the auto stop and reject diagonal positions with a log line.
     */
    @Override
    public void onArrawAction(int position, int speed, boolean iStopFlag, boolean isNeedDelay) {
        boolean isOblatixDevice = mCurWindow.getLastCamera().isOblatixDevice();
        if (isAutoOpen() && !isOblatixDevice) {
            ptzAction(29, true, speed, mCurWindow);
        }

        // An unknown position gives -1, which is still sent for non-Oblatix cameras.
        int cmdID = getCommandIDByPosition(position);

        if (!isOblatixDevice) {

            if (isNeedDelay) {
                delayDirectionAction(cmdID, iStopFlag, speed, mCurWindow);
            } else {
                ptzAction(cmdID, iStopFlag, speed, mCurWindow);
            }
        } else {
            boolean isSupport = isOblatixCmdSupport(position);
            if (!isSupport) {
                Logger.i(TAG, "onArrawAction:cmd not supported! position=" + position);
                return;
            } else {
                ptzAction(cmdID, iStopFlag, speed, mCurWindow);
            }
        }
    }

    /**
     * A zoom tap starts focal length command 11 (zoom in) or 12 (zoom out) at once and schedules
     * its stop one second later through the debounce, so repeated taps keep zooming until one
     * second after the last tap.
     */
    @Override
    public void onZoomAction(boolean isAdd) {
        if (!mCurWindow.getLastCamera().isOblatixDevice()) {
            if (isAutoOpen()) {
                ptzAction(29, true, 4, mCurWindow);
            }
            if (isAdd) {

                ptzAction(11, false, 4, mCurWindow);

                delayZoomAction(11, true, 4, mCurWindow);
            } else {

                ptzAction(12, false, 4, mCurWindow);

                delayZoomAction(12, true, 4, mCurWindow);
            }
        }
    }

    /**
     * Result callback from PTZBGReceiver. Errors are shown only for failed start commands, so a
     * failed stop is silent. The auto state is updated only when command 29 succeeds.
     */
    @Override
    public void onPTZSuccess(int command, boolean isStop, boolean succ, int errorCode) {
        if (!succ) {
            if (!isStop) {
                // 显示错误信息
                showPTZErrorInfo(errorCode);
            }
        }

        if (29 == command) {
            if (succ) {
                updateAutoButtonStatus(isStop);
            }
        }

    }

}
