/*
 * Connects the ALARM action on the agent's two toolbars to the window currently shown, and keeps
 * an open/closed flag for the alarm output. The constructor reads both toolbars from the
 * LiveViewAgent and registers one shared click listener on each toolbar that exists.
 * setCurrentWindow must be called whenever the selected window changes, since the listener acts
 * only when the stored window is playing and has a last channel. closeAlarm clears the flag and
 * the buttons' selected state together.
 */
package com.pelnezo.ivms8700.live.control;

import com.pelnezo.ivms8700.live.LiveViewAgent;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.WindowStruct;

/**
 * <p/>
 * 报警输出控件类
 */
public class AlarmOutputControl {

    /**
     * Changed only through setAlarmOpen; closeAlarm resets it to false.
     */
    private boolean mIsAlarmOpen;

    private WindowStruct mCurWindow;

    private Toolbar mToolbar;

    private Toolbar mLandToolbar;

    private LiveViewAgent mAgent;

    public AlarmOutputControl(LiveViewAgent agent) {
        mAgent = agent;
        mToolbar = mAgent.getToolBar();
        mLandToolbar = agent.getLandToolBar();
        initListeners();
    }

    private void initListeners() {
        Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {

            @Override
            public void onItemClick(Toolbar.ActionImageButton imgClicked) {
                if (imgClicked.getItemData().getActionID() == Toolbar.ACTION_ENUM.ALARM) {
                    // Clicks are ignored until setCurrentWindow has stored a window that is still
                    // playing and has a channel, so a stale or idle window never reaches
                    // alarmOutputAction.
                    if (mCurWindow == null || mCurWindow.getWindowStatus() != WindowStruct.WindowStatusEnum.PLAYING
                            || mCurWindow.getLastChannel() == null) {
                        return;
                    }
                    alarmOutputAction();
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

    public void alarmOutputAction() {
    }

    /**
     * 获取报警灯开关状态
     */
    public boolean isAlarmOpen() {
        return mIsAlarmOpen;
    }

    public void setAlarmOpen(boolean isAlarmOpen) {
        mIsAlarmOpen = isAlarmOpen;
    }

    /**
     * 更新正播放状态
     */
    public void setCurrentWindow(WindowStruct curWindow) {
        // Cleared first so that a null or non-playing window leaves no earlier window behind for
        // the click listener to use.
        mCurWindow = null;
        if (curWindow != null && curWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
            curWindow.getLastChannel();
            if (mToolbar != null) {
                mToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.ALARM, true);
            }
            if (mLandToolbar != null) {
                mLandToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.ALARM, true);
            }
            mCurWindow = curWindow;
        } else {
            if (mToolbar != null) {
                mToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.ALARM, true);
            }
            if (mLandToolbar != null) {
                mLandToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.ALARM, true);
            }
        }
    }

    /**
     * 切换窗口等原因关闭报警灯
     */
    public void closeAlarm() {
        if (mToolbar != null) {
            mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.ALARM, false);
        }

        if (mLandToolbar != null) {
            mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.ALARM, false);
        }

        setAlarmOpen(false);
    }

}
