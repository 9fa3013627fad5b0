/*
 * Toggles local recording of the current playback window from the toolbar's record button, and
 * keeps three marks in step: the channel's recording flag, the button's selected state and the
 * window's record frame. A click acts only when the current window is playing. Before starting or
 * stopping, the SD card must be usable. A listener registered with the playback PlayBusiness
 * instance stops a recording when storage runs out, then clears the same marks for the window that
 * owns the receiver.
 */
package com.pelnezo.ivms8700.playback;

import com.framework.utils.Utils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.component.play.BasePCReceiver;
import com.pelnezo.ivms8700.component.play.PlayBusiness;
import com.pelnezo.ivms8700.widget.CustomToast;
import com.pelnezo.ivms8700.widget.Toaster;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.Toolbar.ACTION_ENUM;
import com.pelnezo.ivms8700.widget.Toolbar.ActionImageButton;
import com.pelnezo.ivms8700.widget.Toolbar.OnItemClickListener;
import com.pelnezo.ivms8700.widget.WindowStruct;
import com.pelnezo.ivms8700.widget.WindowStruct.WindowStatusEnum;

public class PlaybackRecordControl {

    private Toolbar mToolbar;
    private PlayBackFragment mPlayBackFragment;
    private WindowStruct mCurWindow;

    public PlaybackRecordControl(PlayBackFragment playBackFragment, Toolbar toolbar) {
        this.mPlayBackFragment = playBackFragment;
        this.mToolbar = toolbar;

        initListeners();
    }

    private void initListeners() {
        OnItemClickListener listener = new OnItemClickListener() {

            @Override
            public void onItemClick(ActionImageButton actionImageButton) {
                if (actionImageButton.getItemData().getActionID() == ACTION_ENUM.RECORD)// 录像
                {
                    // Fetched again on each click and kept in the field, because
                    // requestRecordAction reads the window from here and does no null check of its
                    // own.
                    mCurWindow = mPlayBackFragment.getCurrentWindow();
                    if (mCurWindow != null && mCurWindow.getWindowStatus() == WindowStatusEnum.PLAYING) {
                        requestRecordAction();
                    }
                }
            }

        };
        mToolbar.addListener(listener);

        BasePCReceiver.OnRecordExceptionListener onRecordExceptionListener = new BasePCReceiver.OnRecordExceptionListener() {
            @Override
            public void onNoSpaceUI(BasePCReceiver receiver) {
                // Acts only on a channel that is recording, and clears the marks only when
                // stopRecord reports success.
                if (receiver.getChannel().isRecording()) {
                    boolean succ = PlayBusiness.getPlaybackInstance().stopRecord(receiver.getSurfaceView());
                    if (succ) {
                        WindowStruct window = mPlayBackFragment.getWindowGroupControl().getWindowStructByReceiver(receiver);
                        window.getLastChannel().setRecording(false);
                        window.getPlayViewItemContainer().setRecordFrameVisible(false);

                        // This is a reference comparison: the shared toolbar button is unselected
                        // only when the receiver draws into this window container's surface.
                        if (receiver.getSurfaceView() == window.getPlayViewItemContainer().getSurfaceView()) {
                            mToolbar.setActionImageButtonSelected(ACTION_ENUM.RECORD, false);
                        }
                    }
                }
            }
        };
        // Registered on the playback instance so that running out of space during a recording
        // reaches this control.
        PlayBusiness.getPlaybackInstance().setOnRecordExceptionListener(onRecordExceptionListener);

    }

    /**
     * 
     * 方法描述--动作请求（录像）
     */
    private void requestRecordAction() {
        // This check comes first, so with no usable card nothing is stopped or started and only
        // the toast shows.
        if (!Utils.isSDCardViable()) {
            Toaster.showLong(mPlayBackFragment.getHostActivity(), R.string.sd_disable);
            return;
        }
        if (mCurWindow.getLastChannel().isRecording())// 此时要停止录像
        {
            // The marks show stopped before stopRecord runs, whatever it returns.
            setRecordStatus(mCurWindow, false);

            boolean succ = PlayBusiness.getPlaybackInstance().stopRecord(mCurWindow.getPlayViewItemContainer().getSurfaceView());
            if (succ) {
                setRecordStatus(mCurWindow, false);
            }
        }
        else// 此时要录像
        {
            // The marks show recording before startRecord runs; if it fails, the else branch turns
            // them back off and shows the last error.
            setRecordStatus(mCurWindow, true);

            boolean succ = PlayBusiness.getPlaybackInstance().startRecord(mCurWindow.getPlayViewItemContainer().getSurfaceView());
            if (succ) {
                setRecordStatus(mCurWindow, true);
            }
            else {
                setRecordStatus(mCurWindow, false);
                CustomToast.toastShow(mPlayBackFragment.getHostActivity(), ErrorsManager.getInstance().getErrorString(ErrorsManager.getInstance().getLastError()), 0);
            }
        }

    }

    /**
     * A window with no last channel skips the channel flag, but still updates the toolbar button
     * and the record frame.
     */
    public void setRecordStatus(WindowStruct curWindow, boolean isRecord) {
        if (curWindow.getLastChannel() != null) {
            curWindow.getLastChannel().setRecording(isRecord);
        }
        mToolbar.setActionImageButtonSelected(ACTION_ENUM.RECORD, isRecord);
        curWindow.getPlayViewItemContainer().setRecordFrameVisible(isRecord);

    }

}
