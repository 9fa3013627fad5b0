/*
 * Lets the user pick one of three stream levels (high, standard, fluent) for the current live
 * window, using a button bar in portrait and another in landscape. A QUALITY click on either
 * toolbar opens or closes the bar for the current orientation and reports it to the listener.
 * Clicking a level button writes the new stream type into the window's last channel, fires
 * onStreamTypeChanged, and then re-highlights the buttons. mCurWindow, mCurChannel and
 * mIsQualityOpen are shared by all these paths. setCurrentWindow supplies the window, and the
 * listener must be set before any open, close or level click, because it is called without a null
 * check.
 */
package com.pelnezo.ivms8700.live.control;

import android.view.View;
import android.widget.LinearLayout;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.live.ConstantLive;
import com.pelnezo.ivms8700.live.LiveViewAgent;
import com.pelnezo.ivms8700.live.base.BaseChannel;
import com.pelnezo.ivms8700.live.base.LocalChannel;
import com.pelnezo.ivms8700.widget.AlwaysMarqueeTextView;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.WindowStruct;

/**
 * 切换码流控制控制器
 */
public class QualityControl implements View.OnClickListener {

    /**
     * The portrait toolbar and bar; either may be null, and the null checks below skip whichever
     * one the agent did not provide.
     */
    private Toolbar mToolbar;
    private LinearLayout mQualityControlBar;

    private Toolbar mLandToolbar;
    private LinearLayout mLandQualityControlBar;
    /**
     * The channel whose stream type is read and written; setCurrentWindow and mainStreamSelected
     * reload it from the window's last channel.
     */
    private BaseChannel mCurChannel;

    /**
     * The portrait buttons are looked up only when the portrait bar exists, so they stay null
     * otherwise; the same applies to the landscape set and its bar.
     */
    private AlwaysMarqueeTextView mHighStreamButton;
    private AlwaysMarqueeTextView mStandardStreamButton;
    private AlwaysMarqueeTextView mFluentButton;

    private AlwaysMarqueeTextView mLandHighStreamButton;
    private AlwaysMarqueeTextView mLandStandardStreamButton;
    private AlwaysMarqueeTextView mLandFluentButton;

    private WindowStruct mCurWindow;
    /**
     * True while a quality bar is shown; it is changed only through setQualityOpen, by openQuality
     * and closeQuality.
     */
    private boolean mIsQualityOpen = false;

    /**
     * onOpenQuaity fires before the bar is shown, onCloseQuaity after it is hidden, and
     * onStreamTypeChanged after the channel's new stream type has been written.
     */
    public interface OnQuaityControlListener {
        void onOpenQuaity(WindowStruct window);

        void onCloseQuaity(WindowStruct window);

        // 码流改变
        void onStreamTypeChanged();
    };

    private OnQuaityControlListener mListener;

    private LiveViewAgent mAgent;

    /**
     * initLayout must run before mainStreamSelected so the buttons exist. No window is set yet, so
     * the stream type falls back to 3 and the standard button starts out selected.
     */
    public QualityControl(LiveViewAgent agent) {
        this.mAgent = agent;
        initLayout();
        initListeners();
        mainStreamSelected();
    }

    private void initLayout() {
        mToolbar = mAgent.getToolBar();
        mLandToolbar = mAgent.getLandToolBar();

        mQualityControlBar = mAgent.getQualityControlBar();
        if(mQualityControlBar != null) {
            mHighStreamButton = (AlwaysMarqueeTextView) mQualityControlBar
                    .findViewById(R.id.quality_high);
            mHighStreamButton.setOnClickListener(this);
            mStandardStreamButton = (AlwaysMarqueeTextView) mQualityControlBar
                    .findViewById(R.id.quality_standard);
            mStandardStreamButton.setOnClickListener(this);
            mFluentButton = (AlwaysMarqueeTextView) mQualityControlBar
                    .findViewById(R.id.quality_fluent);
            mFluentButton.setOnClickListener(this);
        }
        mLandQualityControlBar = mAgent.getLandQualityControlBar();
        if(mLandQualityControlBar != null) {
            mLandHighStreamButton = (AlwaysMarqueeTextView) mLandQualityControlBar
                    .findViewById(R.id.landscape_quality_high_tv);
            mLandHighStreamButton.setOnClickListener(this);
            mLandStandardStreamButton = (AlwaysMarqueeTextView) mLandQualityControlBar
                    .findViewById(R.id.landscape_quality_stantard_tv);
            mLandStandardStreamButton.setOnClickListener(this);
            mLandFluentButton = (AlwaysMarqueeTextView) mLandQualityControlBar
                    .findViewById(R.id.landscape_quality_fluent_tv);
            mLandFluentButton.setOnClickListener(this);
        }
    }

    /**
     * A single listener object is registered on both toolbars. QUALITY clicks are ignored when no
     * window is set or the window is IDLE.
     */
    private void initListeners() {
        Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {

            @Override
            public void onItemClick(Toolbar.ActionImageButton actionButton) {
                if (actionButton.getItemData().getActionID() == Toolbar.ACTION_ENUM.QUALITY) {
                    if (null != mCurWindow &&
                            mCurWindow.getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE) {
                        qualityButtonAction();
                    }
                }
            }
        };
        if (mToolbar != null) {
            mToolbar.addListener(listener);
        }
        if (mLandToolbar != null) {
            mLandToolbar.addListener(listener);
        }
    }

    /**
     * Toggles the bar based on the open flag rather than on view visibility.
     */
    protected void qualityButtonAction() {
        if (isQuaityOpen()) {
            closeQuality();
        } else {
            openQuality();
        }
    }

    /**
     * The listener hears about the opening first. The flag, the bar and both toolbar highlights
     * are then set, and finally the buttons are refreshed from the channel, whose stream type may
     * have changed while the bar was closed.
     */
    public void openQuality() {
        mListener.onOpenQuaity(mCurWindow);
        setQualityOpen(true);
        showOrHideQualityBar(true);
        if (mToolbar != null) {
            mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.QUALITY, true);
        }
        if (mLandToolbar != null) {
            mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.QUALITY, true);
        }

        mainStreamSelected();
    }

    /**
     * Mirrors openQuality in reverse: the flag and bar are cleared before the listener is told.
     */
    public void closeQuality() {
        setQualityOpen(false);
        showOrHideQualityBar(false);
        mListener.onCloseQuaity(mCurWindow);
        if (mToolbar != null) {
            mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.QUALITY, false);
        }
        if (mLandToolbar != null) {
            mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.QUALITY, false);
        }
    }

    /**
     * Picks the bar from the orientation at the moment of the call, so each call shows or hides
     * only one of the two bars.
     */
    private void showOrHideQualityBar(boolean isShow) {
        boolean isLandscape = MyApplication.getInstance().getScreenInitControl().isLandScape();
        if (isShow) {
            // 屏幕旋转控制
            if (isLandscape) {// 横屏
                mLandQualityControlBar.setVisibility(View.VISIBLE);
            } else {// 竖屏
                mQualityControlBar.setVisibility(View.VISIBLE);
            }
        } else {
            // 屏幕旋转控制
            if (isLandscape) {// 横屏
                mLandQualityControlBar.setVisibility(View.GONE);
            } else {// 竖屏
                mQualityControlBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置当前窗口
     * 
     * @param window
     */
    public void setCurrentWindow(WindowStruct window) {
        this.mCurWindow = window;
        if (window == null) {
            mCurChannel = null;
        } else {
            mCurChannel = window.getLastChannel();
        }
        if (window != null
                && window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {// 正在播放的窗口
            if (mCurChannel != null && mCurChannel instanceof LocalChannel) {
                // 刷新码流按钮选中状态
                mainStreamSelected();
            }

        } else {
            if (isQuaityOpen()) {
                closeQuality();
            }
        }

    }

    /**
     * Acts only while the window is PLAYING or PLAY_FAIL. The current type comes from the channel,
     * or from ConstantLive.STREAM_TYPE when there is none. Example: the channel is on 3 and the
     * fluent button is tapped, so 3 != 2, the channel is set to 2, the listener is notified and
     * fluent becomes selected. Tapping the level that is already active does nothing.
     */
    @Override
    public void onClick(View v) {
        if (WindowStruct.WindowStatusEnum.PLAYING == mCurWindow.getWindowStatus()
                || WindowStruct.WindowStatusEnum.PLAY_FAIL == mCurWindow.getWindowStatus()) {
            int stremType = ConstantLive.STREAM_TYPE;
            if (mCurChannel != null) {
                stremType = mCurChannel.getStreamType();
            }
            switch (v.getId()) {
                // The portrait and landscape button ids share each case, so both bars behave the
                // same way.
                case R.id.quality_high: // 高清
                case R.id.landscape_quality_high_tv:
                    if (stremType != 1) {
                        if (null != mCurChannel) {
                            mCurChannel.setStreamType(1);
                        }
                        mListener.onStreamTypeChanged();
                        // 刷新码流按钮选中状态
                        mainStreamSelected();
                    }
                    break;
                case R.id.quality_standard: // 标准
                case R.id.landscape_quality_stantard_tv:
                    if (stremType != 3) {
                        if (null != mCurChannel) {
                            mCurChannel.setStreamType(3);
                        }
                        mListener.onStreamTypeChanged();
                        // 刷新码流按钮选中状态
                        mainStreamSelected();
                    }
                    break;
                case R.id.quality_fluent: // 流畅
                case R.id.landscape_quality_fluent_tv:
                    if (stremType != 2) {
                        if (null != mCurChannel) {
                            mCurChannel.setStreamType(2);
                        }
                        mListener.onStreamTypeChanged();
                        mainStreamSelected();
                    }
                    break;
            }
        }
    }

    /**
     * Only stores the flag; it does not show or hide any view.
     */
    public void setQualityOpen(boolean isOpen) {
        this.mIsQualityOpen = isOpen;
    }

    /**
     * @return the mIsQualityOpen
     */
    public boolean isQuaityOpen() {
        return mIsQualityOpen;
    }

    /**
     * 设置监听器
     * 
     * @param listener
     *            监听器
     */
    public void setOnQuaityControlListener(OnQuaityControlListener listener) {
        // openQuality, closeQuality and onClick call this listener directly, so it has to be set
        // before any of them can run.
        this.mListener = listener;
    }

    /**
     * 根据当前通道的码流类型设置按钮选中状态
     */
    public void mainStreamSelected() {
        // Used when there is no channel, which makes standard the default selection.
        int stremType = 3;
        if (mCurWindow != null) {
            // Reloads the channel from the window so that onClick later compares against the
            // window's current channel.
            mCurChannel = mCurWindow.getLastChannel();
        }
        if (null != mCurChannel) {
            stremType = mCurChannel.getStreamType();
        }
        boolean isLandscape = MyApplication.getInstance().getScreenInitControl().isLandScape();
        if (isLandscape) {// 横屏显示
            switch (stremType) {
                case 1:
                    mLandHighStreamButton.setSelected(true);
                    mLandStandardStreamButton.setSelected(false);
                    mLandFluentButton.setSelected(false);
                    break;
                case 2:
                    mLandHighStreamButton.setSelected(false);
                    mLandStandardStreamButton.setSelected(false);
                    mLandFluentButton.setSelected(true);
                    break;
                case 3:
                    mLandHighStreamButton.setSelected(false);
                    mLandStandardStreamButton.setSelected(true);
                    mLandFluentButton.setSelected(false);
                    break;
            }
        } else {
            switch (stremType) {
                case 1:
                    mHighStreamButton.setSelected(true);
                    mStandardStreamButton.setSelected(false);
                    mFluentButton.setSelected(false);
                    break;
                case 2:
                    mHighStreamButton.setSelected(false);
                    mStandardStreamButton.setSelected(false);
                    mFluentButton.setSelected(true);
                    break;
                case 3:
                    mHighStreamButton.setSelected(false);
                    mStandardStreamButton.setSelected(true);
                    mFluentButton.setSelected(false);
                    break;
            }
        }
    }

}
