/*
 * Pauses and resumes the playback window currently selected in the fragment, driven by the
 * toolbar's PLAY_PAUSE button. The constructor registers a click listener. A click stores the
 * fragment's current window in mCurWindow and then calls requestAction. That method asks the
 * playback engine to pause or resume the window's surface view. Only when the engine reports
 * success does it change the window status, the button's selected state, the speed icon, the
 * on-screen text, recording and sound. On failure the status stays as it was and the last error is
 * drawn on the window.
 */
package com.pelnezo.ivms8700.playback;

import com.framework.utils.Utils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.component.play.PlayBusiness;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.Toolbar.ACTION_ENUM;
import com.pelnezo.ivms8700.widget.Toolbar.ActionImageButton;
import com.pelnezo.ivms8700.widget.Toolbar.OnItemClickListener;
import com.pelnezo.ivms8700.widget.WindowStruct;
import com.pelnezo.ivms8700.widget.WindowStruct.WindowStatusEnum;

public class PlaybackPauseResumeControl {

    private Toolbar mToolbar;
    private PlayBackFragment mPlayBackFragment;
    /**
     * Set on each PLAY_PAUSE click just before requestAction runs, so requestAction and
     * showWindowErrorText read the window from the latest click.
     */
    private WindowStruct mCurWindow;

    public PlaybackPauseResumeControl(PlayBackFragment playBackFragment, Toolbar toolbar) {
        this.mPlayBackFragment = playBackFragment;
        this.mToolbar = toolbar;

        initListeners();
    }

    private void initListeners() {
        OnItemClickListener listener = new OnItemClickListener() {

            public void onItemClick(ActionImageButton actionImageButton) {
                if (actionImageButton.getItemData().getActionID() == ACTION_ENUM.PLAY_PAUSE)// 暂停
                {
                    mCurWindow = mPlayBackFragment.getCurrentWindow();
                    // With no current window, or a window that is neither PLAYING nor PAUSE, the
                    // click does nothing.
                    if (mCurWindow != null && (mCurWindow.getWindowStatus() == WindowStatusEnum.PLAYING || mCurWindow.getWindowStatus() == WindowStatusEnum.PAUSE)) {
                        requestAction();
                    }
                }
            }

        };
        mToolbar.addListener(listener);
    }

    private void requestAction() {
        if (mCurWindow.getWindowStatus() == WindowStatusEnum.PLAYING)// 此时要暂停播放
        {
            // The engine's boolean result decides the outcome; window status changes only when it
            // returns true.
            boolean succ = PlayBusiness.getPlaybackInstance().pause(mCurWindow.getPlayViewItemContainer().getSurfaceView());
            if (succ) {
                mCurWindow.setWindowStatus(WindowStatusEnum.PAUSE);

                // Must run after setWindowStatus, because setPauseResumeStatus reads the window
                // status to pick the selected state.
                setPauseResumeStatus(mCurWindow);

                // The speed controls are updated after the status is PAUSE, so they see the paused
                // window.
                mPlayBackFragment.getToolbarControl().getSpeedControl().checkHideSpeedBar(mCurWindow);
                mPlayBackFragment.getToolbarControl().getSpeedControl().enableSpeedIcon(mCurWindow);
                Utils.updateOSD(mCurWindow, mCurWindow.getLastDevice().getName(), R.string.video_pause, false);

                // Pausing also ends recording on this window and stops audio in every playing or
                // paused window.
                mPlayBackFragment.getToolbarControl().getRecordControl().setRecordStatus(mCurWindow, false);
                mPlayBackFragment.getToolbarControl().getSoundControl().stopSoundState();

                // Capture, sound and record stay disabled while paused; the resume branch enables
                // them again.
                mToolbar.setActionImageButtonEnable(ACTION_ENUM.CAPTURE_PIC, false);
                mToolbar.setActionImageButtonEnable(ACTION_ENUM.SOUND, false);
                mToolbar.setActionImageButtonEnable(ACTION_ENUM.RECORD, false);
            }
            else {
                showWindowErrorText();
            }
        } else if (mCurWindow.getWindowStatus() == WindowStatusEnum.PAUSE)// 此时要恢复播放
        {

            // These three buttons are enabled before the resume call, so they are enabled whether
            // or not resume succeeds.
            mToolbar.setActionImageButtonEnable(ACTION_ENUM.CAPTURE_PIC, true);
            mToolbar.setActionImageButtonEnable(ACTION_ENUM.SOUND, true);
            mToolbar.setActionImageButtonEnable(ACTION_ENUM.RECORD, true);

            boolean succ = PlayBusiness.getPlaybackInstance().resume(mCurWindow.getPlayViewItemContainer().getSurfaceView());
            if (succ) {
                mCurWindow.setWindowStatus(WindowStatusEnum.PLAYING);

                setPauseResumeStatus(mCurWindow);

                mPlayBackFragment.getToolbarControl().getSpeedControl().enableSpeedIcon(mCurWindow);
                Utils.updateOSD(mCurWindow, mCurWindow.getLastDevice().getName(), R.string.kPlayback, false);
            }
            else {
                showWindowErrorText();
            }
        }
    }

    private void showWindowErrorText() {
        Utils.showWindowErrorInfo(mCurWindow, mCurWindow.getLastDevice().getName(), ErrorsManager.getInstance().getLastError(), false);
    }

    /**
     * Enables the same six toolbar actions that allToolbarUnable disables.
     */
    public void allToolbarEnable() {
        mToolbar.setActionImageButtonEnable(ACTION_ENUM.CAPTURE_PIC, true);
        mToolbar.setActionImageButtonEnable(ACTION_ENUM.RECORD, true);
        mToolbar.setActionImageButtonEnable(ACTION_ENUM.PLAY_PAUSE, true);
        mToolbar.setActionImageButtonEnable(ACTION_ENUM.PLAY_SPEED, true);
        mToolbar.setActionImageButtonEnable(ACTION_ENUM.SOUND, true);
        mToolbar.setActionImageButtonEnable(ACTION_ENUM.ENLARGE, true);
    }

    public void allToolbarUnable() {
        mToolbar.setActionImageButtonEnable(ACTION_ENUM.CAPTURE_PIC, false);
        mToolbar.setActionImageButtonEnable(ACTION_ENUM.RECORD, false);
        mToolbar.setActionImageButtonEnable(ACTION_ENUM.PLAY_PAUSE, false);
        mToolbar.setActionImageButtonEnable(ACTION_ENUM.PLAY_SPEED, false);
        mToolbar.setActionImageButtonEnable(ACTION_ENUM.SOUND, false);
        mToolbar.setActionImageButtonEnable(ACTION_ENUM.ENLARGE, false);
    }

    /**
     * The PLAY_PAUSE button is shown selected exactly when the window is PAUSE; every other status
     * clears it.
     */
    public void setPauseResumeStatus(WindowStruct window) {
        if (window.getWindowStatus() == WindowStatusEnum.PAUSE) {
            mToolbar.setActionImageButtonSelected(ACTION_ENUM.PLAY_PAUSE, true);
        }
        else {
            mToolbar.setActionImageButtonSelected(ACTION_ENUM.PLAY_PAUSE, false);
        }
    }

}
