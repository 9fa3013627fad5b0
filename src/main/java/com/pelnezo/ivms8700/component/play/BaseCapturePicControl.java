/*
 * Takes a screenshot of the current play window and gives feedback for it. requestLiveShotPicture
 * checks the SD card, then queues a background capture command bound to the window's surface view
 * and a UI capture command on the shared Invoker. When the UI receiver reports success through the
 * listener built in setListener, the window's flash image view is animated for 300 ms and a
 * shutter sound plays from a raw resource. mCtx, mCurWindow and mWindowGroup must be set before a
 * request. The animation callbacks read mCurWindow and mWindowGroup to show or hide the flash view
 * and redraw the group.
 */
package com.pelnezo.ivms8700.component.play;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.Animation;

import com.framework.utils.Utils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.loop.Invoker;
import com.pelnezo.ivms8700.base.loop.LoopCommand;
import com.pelnezo.ivms8700.component.ShotPicTranslateAnimation;
import com.pelnezo.ivms8700.component.capture.CaptureBGReceiver;
import com.pelnezo.ivms8700.component.capture.CaptureUIReceiver;
import com.pelnezo.ivms8700.widget.CustomSurfaceView;
import com.pelnezo.ivms8700.widget.Toaster;
import com.pelnezo.ivms8700.widget.WindowGroup;
import com.pelnezo.ivms8700.widget.WindowStruct;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 该类为封装抓拍命令流程的代理类
 * 
 */
public class BaseCapturePicControl implements Animation.AnimationListener {
	protected Context mCtx;
    protected WindowGroup mWindowGroup;
    protected WindowStruct mCurWindow; // 当抓拍前选定此值，抓拍结束后，不能立刻置空
    private CaptureUIReceiver.OnCaptureListener mCaptureListener;
    private CaptureBGReceiver.OnBGCaptureListener mOnBGCaptureListener;
    private MediaPlayer mMediaPlayer = null;
    
    /**
     * Builds a new success listener on each call. It must run before requestLiveShotPicture, or
     * mCaptureListener is still null when it is handed to CaptureUIReceiver.
     */
    public void setListener() {
        mCaptureListener = new CaptureUIReceiver.OnCaptureListener() {
            
            @Override
            public void onCaptureSucess() {
                takePictureFlash(mCurWindow, mWindowGroup);
                takePictureSound();
            }
            
        };
    }

    /**
     * Recreates the UI listener and keeps the background listener in one call. A later call
     * replaces both.
     */
    public void setUiAndBGListener(CaptureBGReceiver.OnBGCaptureListener lister) {
        setListener();
        this.mOnBGCaptureListener = lister;
    }

    /**
     * 
     * 查询与截取图片组合命令
     * 
     * @param isLiveview
     *            true代表直播 false代表回放
     */
    protected void requestLiveShotPicture(boolean isLiveview) {
        // Nothing is queued when storage is unusable, and isSDCardOK has already shown the
        // matching toast.
        if (!isSDCardOK()) {
            return;
        }

        // The background command is added first and the UI command second. They differ only in
        // their receiver and their boolean flag.
        ArrayList<LoopCommand> cmdList = new ArrayList<LoopCommand>();
        CustomSurfaceView surfaceView = mCurWindow.getPlayViewItemContainer().getSurfaceView();
        CaptureBGReceiver bg = new CaptureBGReceiver(surfaceView, isLiveview, mOnBGCaptureListener);

        LoopCommand c1 = new LoopCommand(LoopCommand.CmdType.CAPTURE, false, bg);
        CaptureUIReceiver ui = new CaptureUIReceiver(mCaptureListener);
        LoopCommand c2 = new LoopCommand(LoopCommand.CmdType.CAPTURE, true, ui);
        cmdList.add(c1);
        cmdList.add(c2);

        Invoker.getInstance().execute(cmdList);
    }
    
    /**
     * Fails when the card is unusable or has fewer than 58,720,256 bytes (56 × 1024 × 1024) free.
     * For example, 50 MB remaining shows the insufficient-space toast and returns false. mCtx is
     * cast to Activity, so a non-Activity context throws ClassCastException.
     */
    protected boolean isSDCardOK() {
        boolean isOK = true;
        if (Utils.isSDCardViable()) {
            if (Utils.getSDCardRemainSize() < (1024 * 1024 * 56)) {
                Toaster.showShort((Activity)mCtx, R.string.sd_insufficientspace);
                isOK = false;
            }
        } else {
            Toaster.showShort((Activity)mCtx, R.string.sd_disable);
            isOK = false;
        }
        
        return isOK;
    }
    
    /**
     * 
     * 抓拍时闪光的效果
     * 
     */
    private void takePictureFlash(WindowStruct window, WindowGroup windowGroup) {
        // The flash view is made visible before the animation starts, so the first frame is drawn.
        window.getPlayViewItemContainer().getFlashImageView().setVisibility(View.VISIBLE);
        ShotPicTranslateAnimation animation = new ShotPicTranslateAnimation(window.getPlayViewItemContainer()
                .getFlashImageView(), windowGroup);
        animation.setDuration(300);

        window.getPlayViewItemContainer().getFlashImageView().startAnimation(animation);
    }

    /**
     * 
     * 抓拍时闪光的音效
     * 
     */
    private void takePictureSound() {
        AssetFileDescriptor fileDescriptor = null;
        try {
            // Releases the previous capture's player, so at most one player created here is held
            // at a time.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = new MediaPlayer();
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.reset();
            }
            // The descriptor is closed in finally, whether or not setDataSource or prepare
            // succeeded. Sound errors are only printed, so they never reach the capture flow.
            fileDescriptor = mCtx.getResources().openRawResourceFd(R.raw.paizhao);
            mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
                    fileDescriptor.getLength());
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Shows the flash view and invalidates the group so the overlay is redrawn.
        mCurWindow.getPlayViewItemContainer().getFlashImageView().setVisibility(View.VISIBLE);
        mWindowGroup.invalidate();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Hides the flash view again once the animation ends. INVISIBLE keeps its layout space.
        mCurWindow.getPlayViewItemContainer().getFlashImageView().setVisibility(View.INVISIBLE);
        mWindowGroup.invalidate();

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Returns null until setListener or setUiAndBGListener has run.
     */
    public CaptureUIReceiver.OnCaptureListener getCaptureListener() {
        return mCaptureListener;
    }

}
