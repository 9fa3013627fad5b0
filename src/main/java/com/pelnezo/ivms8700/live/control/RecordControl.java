/*
 * Starts and stops local recording of the current window through the PlayBusiness live-view
 * instance. A RECORD click on either toolbar reaches requestRecordAction, but only while the
 * window is PLAYING. Each successful start or stop updates the channel's recording flag,
 * highlights the RECORD button on both toolbars and notifies the listener. setCurrentWindow keeps
 * the button in step with the new window's channel.
 */
package com.pelnezo.ivms8700.live.control;

import android.widget.Toast;

import com.framework.utils.Utils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.component.play.PlayBusiness;
import com.pelnezo.ivms8700.live.LiveViewAgent;
import com.pelnezo.ivms8700.widget.CustomToast;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.WindowStruct;

/**
 * 录像按钮控制器
 */
public class RecordControl {

    private Toolbar mToolbar;
    private Toolbar mLandToolbar;

    /**
     * Must be set through setCurrentWindow before requestRecordAction, which dereferences it and
     * its last channel without checks.
     */
    private WindowStruct mCurWindow;

    private OnRecordListener mListener;

    private LiveViewAgent mAgent;

    public interface OnRecordListener {
        /**
         * 录像状态改变
         * 
         * @param window
         *            窗口
         */
        void onRecordStatusChanged(WindowStruct window);
    }

    /**
     * Takes both toolbars from the agent, and either may be null; both must be in place before
     * initListeners registers the listener.
     */
    public RecordControl(LiveViewAgent agent) {
        this.mAgent = agent;
        this.mToolbar = agent.getToolBar();
        this.mLandToolbar = agent.getLandToolBar();

        initListeners();

    }

    private void initListeners() {

        Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {

            @Override
            public void onItemClick(Toolbar.ActionImageButton actionButton) {
                if (actionButton.getItemData().getActionID() == Toolbar.ACTION_ENUM.RECORD) {
                    if (null != mCurWindow &&
                            mCurWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
                        requestRecordAction();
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
     * 开始\关闭录像
     */
    public void requestRecordAction() {
        // Returns before touching the player when external storage is unusable, so no recording is
        // attempted and no state changes.
        if (!Utils.isSDCardViable()) {// sd卡不可用
            CustomToast.toastShow(
                    mAgent.getContext(),
                    R.string.kExternalStoragyDisable,
                    Toast.LENGTH_SHORT);
            return;
        }
        if (mCurWindow.getLastChannel().isRecording()) {
            // 结束录像
            boolean succ = PlayBusiness.getLiveViewInstance().stopRecord(
                    mCurWindow.getPlayViewItemContainer().getSurfaceView());
            // If stopping fails, the flag and button stay unchanged and no message is shown.
            if (succ) {
                // 录像状态改变
                recordStatusChange(false);
            }
        } else {
            boolean succ = PlayBusiness.getLiveViewInstance().startRecord(
                    mCurWindow.getPlayViewItemContainer().getSurfaceView());
            // 开始录像
            if (succ) {
                // 录像状态改变
                recordStatusChange(true);
            } else {
                // When starting fails, the toast text comes from the last error that ErrorsManager
                // recorded.
                CustomToast.toastShow(
                        mAgent.getContext(),
                        ErrorsManager.getInstance().getErrorString(
                                ErrorsManager.getInstance().getLastError()),
                        Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 录像状态改变
     * 
     * @param isRecord
     *            true为正在录像
     */
    private void recordStatusChange(boolean isRecord) {
        // The flag is set before the listener is called, so onRecordStatusChanged sees the new
        // state.
        mCurWindow.getLastChannel().setRecording(isRecord);
        if (mToolbar != null) {
            mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD, isRecord);
        }
        if (mLandToolbar != null) {
            mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD, isRecord);
        }
        mListener.onRecordStatusChanged(mCurWindow);
    }

    /**
     * 设置当前窗口
     * 
     * @param window
     *            当前窗口
     */
    public void setCurrentWindow(WindowStruct window) {
        this.mCurWindow = window;
        if (window != null
                && window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {// 窗口的录像状态
            // If the playing window has no channel, the button is left as it was.
            if (window.getLastChannel() != null) {
                // 录像按钮
                if (mToolbar != null) {
                    mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD, window
                            .getLastChannel().isRecording());
                }
                if (mLandToolbar != null) {
                    mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD, window
                            .getLastChannel().isRecording());
                }
            }
        } else {
            // 录像按钮
            if (mToolbar != null) {
                mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD, false);
            }
            if (mLandToolbar != null) {
                mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD, false);
            }
        }
    }

    /**
     * 设置录像监听器
     * 
     * @param listener 录像监听器
     */
    public void setRecordListener(OnRecordListener listener) {
        // Called without a null check whenever a recording starts or stops, so it must be set
        // first.
        this.mListener = listener;
    }

}
