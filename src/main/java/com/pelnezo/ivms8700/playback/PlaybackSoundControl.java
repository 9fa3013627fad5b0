/*
 * Turns playback audio on and off per window, using the window's last channel's isAudioOpen flag
 * as the record of whether sound should be on. A SOUND toolbar click on a PLAYING current window
 * toggles audio through the playback engine. The flag and the button's selected state change only
 * when the engine call succeeds. changeSoundState, stopSoundState and openSoundState are called
 * from outside; stopSoundState is used when the pause control pauses a window.
 */
package com.pelnezo.ivms8700.playback;

import com.pelnezo.ivms8700.component.play.PlayBusiness;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.Toolbar.ACTION_ENUM;
import com.pelnezo.ivms8700.widget.Toolbar.ActionImageButton;
import com.pelnezo.ivms8700.widget.Toolbar.OnItemClickListener;
import com.pelnezo.ivms8700.widget.WindowStruct;
import com.pelnezo.ivms8700.widget.WindowStruct.WindowStatusEnum;

import java.util.List;

public class PlaybackSoundControl {

    private PlayBackFragment mPlayBackFragment;
    private Toolbar mToolbar;
    /**
     * Set on each SOUND click before requestSoundControl reads it.
     */
    private WindowStruct mCurWindow;

    public PlaybackSoundControl(PlayBackFragment playBackFragment, Toolbar toolbar) {
        this.mPlayBackFragment = playBackFragment;
        this.mToolbar = toolbar;

        setListeners();
    }

    private void setListeners() {
        OnItemClickListener listener = new OnItemClickListener() {
            public void onItemClick(ActionImageButton actionImageButton) {
                if (actionImageButton.getItemData().getActionID() == ACTION_ENUM.SOUND)// 声音
                {
                    mCurWindow = mPlayBackFragment.getCurrentWindow();
                    // A click acts only on a PLAYING window, though startSound and stopSound also
                    // accept PAUSE.
                    if (mCurWindow != null && mCurWindow.getWindowStatus() == WindowStatusEnum.PLAYING) {
                        requestSoundControl();
                    }
                }
            }

        };
        mToolbar.addListener(listener);
    }

    /**
     * 
     * 方法描述--动作请求（声音）
     */
    private void requestSoundControl() {
        // The toggle direction comes from the stored flag, not from asking the engine.
        if (mCurWindow.getLastChannel().isAudioOpen()) {
            if (stopSound(mCurWindow)) {
                mToolbar.setActionImageButtonSelected(ACTION_ENUM.SOUND, false);
            }
        }
        else {
            if (startSound(mCurWindow)) {
                mToolbar.setActionImageButtonSelected(ACTION_ENUM.SOUND, true);
            }
        }
    }

    /**
     * 
     * 方法描述--开启声音(有可能是这个通道的声音原本是没有开启的)
     * 
     * @param window
     * @return 操作是否成功
     */
    private boolean startSound(WindowStruct window) {
        // For any status other than PLAYING or PAUSE, false is returned without calling the
        // engine.
        if (window.getWindowStatus() == WindowStatusEnum.PLAYING || window.getWindowStatus() == WindowStatusEnum.PAUSE) {
            boolean isSucess = PlayBusiness.getPlaybackInstance().openAudio(window.getPlayViewItemContainer().getSurfaceView());

            if (isSucess) {
                window.getLastChannel().setIsAudioOpen(true);
                return true;
            }
        }
        return false;
    }

    /**
     * 
     * 方法描述--停止声音
     * 
     * @param window
     * @return 操作是否成功
     */
    private boolean stopSound(WindowStruct window) {
        if (window.getWindowStatus() == WindowStatusEnum.PLAYING || window.getWindowStatus() == WindowStatusEnum.PAUSE) {
            boolean isSucess = PlayBusiness.getPlaybackInstance().closeAudio(window.getPlayViewItemContainer().getSurfaceView());

            if (isSucess) {
                // The flag is cleared only on success, so a failed close leaves the channel marked
                // open.
                window.getLastChannel().setIsAudioOpen(false);
                return true;
            }
        }
        return false;
    }

    /**
     * Closes audio on every PLAYING or PAUSE window in the window group and ignores the results.
     * It leaves each channel's isAudioOpen flag as it was, so changeSoundState can reopen sound
     * later.
     */
    private void stopAllSound() {
        List<WindowStruct> windowList = mPlayBackFragment.getWindowGroupControl().getWindowStructList();
        for (WindowStruct window : windowList) {
            if (window.getWindowStatus() == WindowStatusEnum.PLAYING || window.getWindowStatus() == WindowStatusEnum.PAUSE) {
                PlayBusiness.getPlaybackInstance().closeAudio(window.getPlayViewItemContainer().getSurfaceView());
            }
        }
    }

    /**
     * 切换窗口时调用：若当前窗口需要开启声音，则开启；否则关闭所有窗口的声音
     * */
    public void changeSoundState(WindowStruct window) {

        // The flag set on an earlier open is kept as the choice to have sound when this window is
        // active again.
        if ((window.getWindowStatus() == WindowStatusEnum.PLAYING || window.getWindowStatus() == WindowStatusEnum.PAUSE) && window.getLastChannel().isAudioOpen())// 需要开启声音
        {
            startSound(window);

            // The button is marked selected even if startSound returns false.
            mToolbar.setActionImageButtonSelected(ACTION_ENUM.SOUND, true);
        }
        else// 由用户审定下次进来播放是否开启声音
        {
            stopAllSound();

            mToolbar.setActionImageButtonSelected(ACTION_ENUM.SOUND, false);
        }
    }

    /**
     * Audio is closed everywhere while the channel flags are kept, so a later changeSoundState can
     * restore sound.
     */
    public void stopSoundState() {
        stopAllSound();
        mToolbar.setActionImageButtonSelected(ACTION_ENUM.SOUND, false);
    }

    /**
     * Marks the button selected whatever startSound returns.
     */
    public void openSoundState(WindowStruct curWindow) {
        startSound(curWindow);
        mToolbar.setActionImageButtonSelected(ACTION_ENUM.SOUND, true);
    }
}
