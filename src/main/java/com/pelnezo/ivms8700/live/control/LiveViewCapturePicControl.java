/*
 * Takes a live snapshot through BaseCapturePicControl when the CAPTURE_PIC action is clicked on
 * either of the agent's toolbars and the stored window is playing. The constructor fills the
 * inherited context and window group fields from the LiveViewAgent before registering the
 * listeners.
 */
package com.pelnezo.ivms8700.live.control;

import com.pelnezo.ivms8700.component.capture.CaptureBGReceiver;
import com.pelnezo.ivms8700.component.play.BaseCapturePicControl;
import com.pelnezo.ivms8700.live.LiveViewAgent;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.WindowStruct;

/**
 * 实时预览抓拍控件类
 */
public class LiveViewCapturePicControl extends BaseCapturePicControl {

    private Toolbar mToolbar;

    private Toolbar mLandToolbar;

    private LiveViewAgent mAgent;

    private CaptureBGReceiver.OnBGCaptureListener mOnBGCaptureListener;

    public LiveViewCapturePicControl(LiveViewAgent agent) {
        mAgent = agent;
        mCtx = mAgent.getContext();
        mToolbar = mAgent.getToolBar();
        mLandToolbar = agent.getLandToolBar();
        mWindowGroup = agent.getLiveViewGroup();
        initListeners();
    }

    private void initListeners() {
        // At construction mOnBGCaptureListener has not been assigned yet, so this registers null.
        // setOnBGCaptureListener registers the real listener later.
        super.setUiAndBGListener(mOnBGCaptureListener);
        Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {

            @Override
            public void onItemClick(Toolbar.ActionImageButton imgClicked) {
                if (imgClicked.getItemData().getActionID() == Toolbar.ACTION_ENUM.CAPTURE_PIC) {
                    if (mCurWindow == null || WindowStruct.WindowStatusEnum.PLAYING != mCurWindow.getWindowStatus()) {
                        return;
                    }
                    requestLiveShotPicture(true);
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

    public void setCurrentWindow(WindowStruct curWindow) {
        // Any window is stored as it is, including null or an idle one; the click listener does
        // the playing check.
        mCurWindow = curWindow;
    }

    public void setOnBGCaptureListener(CaptureBGReceiver.OnBGCaptureListener onBGCaptureListener) {
        mOnBGCaptureListener = onBGCaptureListener;
        super.setUiAndBGListener(mOnBGCaptureListener);
    }

}
