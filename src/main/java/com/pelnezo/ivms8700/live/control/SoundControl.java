/*
 * Turns audio on and off for the current live window. The listener does the actual start or stop
 * and returns whether it worked, and only on success are the SOUND buttons on both toolbars
 * updated. This class only reads the channel's isAudioOpen flag and never sets it. When the
 * current window changes away from a PLAYING window whose audio is open, that audio is stopped
 * before the new window is stored.
 */
package com.pelnezo.ivms8700.live.control;

import com.pelnezo.ivms8700.live.LiveViewAgent;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.WindowStruct;

/**
 * 声音控制器
 */
public class SoundControl {

    private Toolbar mToolbar;
    private Toolbar mLandToolbar;

    private WindowStruct mCurWindow;

    private OnSoundControlListener mListener;

    public interface OnSoundControlListener {
        /**
         * 请求关闭某个窗口声音
         * 
         * @param window
         * 
         * @return 成功为true 失败为false
         */
        boolean onStopSound(WindowStruct window);

        void onStopAllSound();

        /**
         * 开始声音
         * 
         * @param window
         * @return 成功为true 失败为false
         */
        boolean onStartSound(WindowStruct window);
    }

    /**
     * Both toolbars are read first so that initListeners can register on whichever ones exist.
     */
    public SoundControl(LiveViewAgent agent) {
        this.mToolbar = agent.getToolBar();
        this.mLandToolbar = agent.getLandToolBar();
        initListeners();
    }

    private void initListeners() {

        // SOUND clicks are acted on only when a window is set and it is PLAYING.
        Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {

            @Override
            public void onItemClick(Toolbar.ActionImageButton actionButton) {
                if (null != mCurWindow &&
                        actionButton.getItemData().getActionID() == Toolbar.ACTION_ENUM.SOUND) {
                    if (mCurWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
                        requestSoundControl();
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
     * 打开或关闭声音
     */
    protected void requestSoundControl() {
        if (mCurWindow.getLastChannel().isAudioOpen()) {
            // 关闭声音
            if (mListener != null && mListener.onStopSound(mCurWindow)) {
                // 将声音置为关闭
                if (mToolbar != null) {
                    mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, false);
                }
                if (mLandToolbar != null) {
                    mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, false);
                }
            }
        } else {
            // 打开声音
            if (mListener != null && mListener.onStartSound(mCurWindow)) {
                // 打开声音成功，设置声音为打开
                if (mToolbar != null) {
                    mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, true);
                }
                if (mLandToolbar != null) {
                    mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.SOUND, true);
                }
            }
        }
    }

    /**
     * 设置当前窗口
     * 
     * @param window
     */
    public void setCurrentWindow(WindowStruct window) {
        // This runs before mCurWindow is replaced, because requestSoundControl works on
        // mCurWindow; the stop therefore applies to the window being left. Setting the same window
        // again changes nothing.
        if (mCurWindow != null &&
                mCurWindow != window &&
                WindowStruct.WindowStatusEnum.PLAYING == mCurWindow.getWindowStatus() &&
                mCurWindow.getLastChannel().isAudioOpen()) {// 将声音置为关闭
            // 将上一个窗口声音关闭
            if (mListener != null) {
                requestSoundControl();
            }
        }
        this.mCurWindow = window;
    }

    /**
     * 设置声音监听器
     * 
     * @param listener
     */
    public void setSoundControlListener(OnSoundControlListener listener) {
        // Without a listener, toolbar clicks do nothing, and switching windows leaves the old
        // window's audio as it was.
        this.mListener = listener;
    }

}
