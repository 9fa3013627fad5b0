/*
 * Turns digital zoom on and off for the playing window chosen through setCurrentWindow, driven by
 * the ENLARGE action on the agent's two toolbars. Opening saves the window group's current mode,
 * notifies the listener, and hooks the surface view's zoom callback so each zoom rectangle is sent
 * to PlayBusiness setDisplayRegion. Closing restores the saved mode when the group is in mode 1,
 * clears the display region and notifies the listener. setOnEnlargeControlListener must be called
 * before the first open or close, because both paths call the listener without a null check.
 */
package com.pelnezo.ivms8700.live.control;

import android.widget.Toast;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.play.PlayBusiness;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.live.LiveViewAgent;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.CustomRect;
import com.pelnezo.ivms8700.widget.CustomSurfaceView;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.WindowStruct;

/**
 * <p/>
 * 放大控件
 */
public class EnlargeControl {
    private static final String TAG = EnlargeControl.class.getSimpleName();

    private boolean mIsEnlargeOpen = false;//放大状态

    private WindowStruct mCurWindow;//当前窗口对象

    private CustomSurfaceView mSurfaceView;//显示控件，用于放大剪切

    private int mSaveWindowMode;//保存当前是几分屏

    private OnEnlargeControlListener mListener;//回调函数

    private Toolbar mToolbar;

    private Toolbar mLandToolbar;

    private LiveViewAgent mAgent;

    public EnlargeControl(LiveViewAgent agent) {
        mAgent = agent;
        mToolbar = agent.getToolBar();
        mLandToolbar = agent.getLandToolBar();
        initListeners();
    }

    private void initListeners() {
        Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {

            @Override
            public void onItemClick(Toolbar.ActionImageButton imgClicked) {
                if (imgClicked.getItemData().getActionID() == Toolbar.ACTION_ENUM.ENLARGE) {
                    if (mCurWindow == null || mSurfaceView == null
                            || WindowStruct.WindowStatusEnum.PLAYING != mCurWindow.getWindowStatus()) {
                        return;
                    }
                    EnlargeButtonAction();
                }
            }
        };
        mToolbar.addListener(listener);
        mLandToolbar.addListener(listener);
    }

    /**
     * The old enlargement is closed before mSurfaceView is replaced, because closeEnlarge needs
     * the previous surface to unhook its zoom listener and reset its display region. For a window
     * that is not playing, only mSurfaceView is cleared and mCurWindow keeps the old window; the
     * click guard still blocks because the surface is null.
     */
    public void setCurrentWindow(WindowStruct curWindow) {
        // 切换到当前窗口时，先关闭上次的放大状态，此时mSurfaceView仍存在，然后保存新的窗口信息
        if (mCurWindow != curWindow && isEnlargeOpen()) {
            closeEnlarge();
        }
        if (curWindow != null && WindowStruct.WindowStatusEnum.PLAYING == curWindow.getWindowStatus()) {
            mCurWindow = curWindow;
            mSurfaceView = mCurWindow.getPlayViewItemContainer().getSurfaceView();
        } else {
            mSurfaceView = null;
        }
    }

    /**
     * 获取放大是否开启
     *
     * @return
     */
    public boolean isEnlargeOpen() {
        return mIsEnlargeOpen;
    }

    /**
     * 设置放大状态
     *
     * @param isEnlargeOpen
     */
    public void setEnlargeOpen(boolean isEnlargeOpen) {
        mIsEnlargeOpen = isEnlargeOpen;

    }

    /**
     * 获取放大时保存的窗口模式
     *
     * @return
     */
    public int getSaveWindowMode() {
        return mSaveWindowMode;
    }

    /**
     * 设置保存的窗口模式
     *
     * @param windowMode
     */
    public void setSaveWindowMode(int windowMode) {
        mSaveWindowMode = windowMode;
    }

    /**
     * 放大——Action
     */
    private void EnlargeButtonAction() {
        // Decode mode takes precedence: a toast is shown and the enlarge state does not change.
        boolean isDecode = Config.getIns().isDecode();
        if (isDecode) {
            Toast toast = Toast.makeText(MyApplication.getInstance().getApplicationContext(),
                    R.string.decode_not_support, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            // A last camera for which isOblatixDevice is true blocks the toggle entirely, leaving
            // only a log message.
            if (mCurWindow.getLastCamera().isOblatixDevice()) {
                Logger.i(TAG, "current device is EZIVZ, not support enlarge.");
                return;
            }
            if (isEnlargeOpen()) {
                closeEnlarge();
            } else {
                // The mode is saved before the listener runs, so a listener that switches the
                // group to another layout cannot overwrite the saved value.
                mSaveWindowMode = mAgent.getLiveViewGroup().getWindowMode();
                mListener.onOpenEnlarge();
                openEnlarge();
            }
        }
    }

    private void openEnlarge() {
        mSurfaceView.setOnZoomListener(new CustomSurfaceView.OnZoomListener() {

            @Override
            public void onZoomChange(CustomRect oRect, CustomRect curRect) {
                if (mSurfaceView != null) {
                    PlayBusiness.getLiveViewInstance().setDisplayRegion(mSurfaceView, true, oRect, curRect);
                }
            }
        });
        updateButtonStatus(true);
    }

    public void closeEnlarge() {
        // For example, with a saved mode of 4 and the group now in mode 1, doubleClick(4) switches
        // the group back. In any other current mode the layout is left as it is.
        if (mAgent.getLiveViewGroup().getWindowMode() == 1) {
            mAgent.getLiveViewGroup().doubleClick(mSaveWindowMode);
        }
        // Without a surface view none of the steps below run, so mIsEnlargeOpen, the toolbar
        // buttons and the listener all keep their open state.
        if (mSurfaceView != null) {
            mSurfaceView.setOnZoomListener(null);
            PlayBusiness.getLiveViewInstance().setDisplayRegion(mSurfaceView, false, null, null);
            updateButtonStatus(false);
            mListener.onCloseEnlarge();
        }

    }

    private void updateButtonStatus(boolean isEnlargeOpen) {
        setEnlargeOpen(isEnlargeOpen);
        mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.ENLARGE, isEnlargeOpen);
        mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.ENLARGE, isEnlargeOpen);
    }

    public interface OnEnlargeControlListener {
        void onOpenEnlarge();

        void onCloseEnlarge();
    }

    public void setOnEnlargeControlListener(OnEnlargeControlListener listener) {
        mListener = listener;
    }

}
