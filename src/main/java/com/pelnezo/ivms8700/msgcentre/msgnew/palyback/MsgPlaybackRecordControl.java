/*
 * Drives the record toolbar button for the current playback window and reacts to recording running
 * out of space. A RECORD click on a playing window checks the SD card, then starts or stops
 * recording through the shared playback instance, depending on the channel's recording flag. A
 * record exception listener registered on that instance stops recording when space runs out and
 * clears the matching window's state. setRecordStatus keeps the channel flag, the RECORD button
 * and the record frame in step, and the pause control also calls it.
 */
package com.pelnezo.ivms8700.msgcentre.msgnew.palyback;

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

public class MsgPlaybackRecordControl {

    private Toolbar mToolbar;
    private MsgPlayBackActivity mPalyBackActivity;
    private WindowStruct mCurWindow;

    public MsgPlaybackRecordControl(MsgPlayBackActivity playbackActivity, Toolbar toolbar) {
        this.mPalyBackActivity = playbackActivity;
        this.mToolbar = toolbar;

        initListeners();
    }

    private void initListeners() {
        OnItemClickListener listener = new OnItemClickListener() {

            @Override
            public void onItemClick(ActionImageButton actionImageButton) {
                if (actionImageButton.getItemData().getActionID() == ACTION_ENUM.RECORD)// 录像
                {
                    mCurWindow = mPalyBackActivity.getCurrentWindow();
                    // Only a PLAYING window records; a click on a paused window is ignored.
                    if (mCurWindow != null && mCurWindow.getWindowStatus() == WindowStatusEnum.PLAYING) {
                        requestRecordAction();
                    }
                }
            }

        };
        mToolbar.addListener(listener);

        // Registered on the shared playback instance, so it handles any receiver that reports no
        // space, not only the current window.
        BasePCReceiver.OnRecordExceptionListener onRecordExceptionListener = new BasePCReceiver.OnRecordExceptionListener() {
            @Override
            public void onNoSpaceUI(BasePCReceiver receiver) {
                // Acts only if that receiver's channel is still recording; otherwise there is
                // nothing to stop.
                if (receiver.getChannel().isRecording()) {
                    boolean succ = PlayBusiness.getPlaybackInstance().stopRecord(receiver.getSurfaceView());
                    if (succ) {
                        // Looks up the window that shows this receiver so its own channel flag and
                        // record frame are cleared, not those of mCurWindow.
                        WindowStruct window = mPalyBackActivity.getWindowGroupControl().getWindowStructByReceiver(receiver);
                        window.getLastChannel().setRecording(false);
                        window.getPlayViewItemContainer().setRecordFrameVisible(false);

                        // The RECORD button is cleared only when the receiver's surface view is
                        // the one in this window's container.
                        if (receiver.getSurfaceView() == window.getPlayViewItemContainer().getSurfaceView()) {
                            mToolbar.setActionImageButtonSelected(ACTION_ENUM.RECORD, false);
                        }
                    }
                }
            }
        };
        PlayBusiness.getPlaybackInstance().setOnRecordExceptionListener(onRecordExceptionListener);

    }

    /**
     * 
     * 方法描述--动作请求（录像）
     */
    private void requestRecordAction() {
        // Without a usable SD card a long toast is shown and no recording state changes.
        if (!Utils.isSDCardViable()) {
            Toaster.showLong(mPalyBackActivity, R.string.sd_disable);
            return;
        }
        // The channel's recording flag chooses the direction of the toggle.
        if (mCurWindow.getLastChannel().isRecording())// 此时要停止录像
        {
            // The UI shows stopped before stopRecord returns; on success it is set again, and on
            // failure it stays stopped.
            setRecordStatus(mCurWindow, false);

            boolean succ = PlayBusiness.getPlaybackInstance().stopRecord(mCurWindow.getPlayViewItemContainer().getSurfaceView());
            if (succ) {
                setRecordStatus(mCurWindow, false);
            }
        }
        else// 此时要录像
        {
            // Shown as recording before the call; a failure reverts it to false and toasts the
            // error text for the ErrorsManager's last error.
            setRecordStatus(mCurWindow, true);

            boolean succ = PlayBusiness.getPlaybackInstance().startRecord(mCurWindow.getPlayViewItemContainer().getSurfaceView());
            if (succ) {
                setRecordStatus(mCurWindow, true);
            }
            else {
                setRecordStatus(mCurWindow, false);
                CustomToast.toastShow(mPalyBackActivity, ErrorsManager.getInstance().getErrorString(ErrorsManager.getInstance().getLastError()), 0);
            }
        }

    }

    /**
     * The channel flag is updated only when a last channel exists, but the button and record frame
     * are always updated, so curWindow and its container must not be null.
     */
    public void setRecordStatus(WindowStruct curWindow, boolean isRecord) {
        if (curWindow.getLastChannel() != null) {
            curWindow.getLastChannel().setRecording(isRecord);
        }
        mToolbar.setActionImageButtonSelected(ACTION_ENUM.RECORD, isRecord);
        curWindow.getPlayViewItemContainer().setRecordFrameVisible(isRecord);

    }

}
