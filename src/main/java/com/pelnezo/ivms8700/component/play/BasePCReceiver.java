/*
 * Base class for one play session bound to a device, a channel and a surface. Capture, recording,
 * pause and resume, speed, audio and display-region calls are forwarded to the IPlayComponent in
 * mBasePC, which this class never assigns. The forwarding methods return false when mBasePC is
 * null or the component call fails, and most of them also store a code in ErrorsManager, so a
 * caller reads the reason there. The constructor calls init, which builds inner listeners meant
 * for the play component. Each inner listener reposts to the matching outer listener through
 * mMainHandler. Capture and recording files are named from the device name through LocalFileUtil
 * and paired with a thumbnail JPEG written by CaptureBusiness.
 */
package com.pelnezo.ivms8700.component.play;

import android.os.Handler;
import android.view.SurfaceView;

import com.framework.utils.HttpUtil;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.base.LocalFileUtil;
import com.pelnezo.ivms8700.component.IPlayComponent;
import com.pelnezo.ivms8700.component.JpegData;
import com.pelnezo.ivms8700.component.capture.CaptureBusiness;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.component.param.p.PCRect;
import com.pelnezo.ivms8700.component.record.IRecordComponent;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.live.base.BaseChannel;
import com.pelnezo.ivms8700.live.base.BaseDevice;
import com.pelnezo.ivms8700.widget.CustomRect;

import java.util.Calendar;

/**
 * <P>
 * 类描述：播放控制类
 * </P>
 */
public abstract class BasePCReceiver {

    protected BaseDevice mBaseDevice = null;   // 当前工作的设备
    protected BaseChannel mBaseChannel = null; // 当前工作的通道
    /**
     * Every forwarding method checks this for null first. Until it is assigned, they fail with
     * code 5607, or return 0 or false.
     */
    protected IPlayComponent mBasePC = null;
    protected IRecordComponent.IRecordStatusListener mRecordExceptionListener = null;
    /**
     * Set only by abort and read through isAbort. Nothing in this class clears it.
     */
    protected boolean mIsAbort = false;
    /**
     * The inner listeners below are created in init. They forward to the private outer listeners
     * on mMainHandler.
     */
    protected IPlayComponent.OnEndPlayPCListener mInPlayEndListener = null;
    private OnPlayEndListener mOutPlayEndListener = null;
    protected IPlayComponent.OnOSDTimePCListener mInOSDTimerPCListener = null;
    protected IPlayComponent.PlayBackExceptionPCListener mInPlayBackExceptionListener = null;
    private OnPlayExceptionListener mOutPlayExceptionListener = null;
    private OnRecordExceptionListener mOnRecordExceptionListener = null;
    private OnOSDTimeListener mOutOSDTimerListener = null;
    /**
     * Both calendars are final and start at construction time, so they are adjusted in place
     * rather than replaced.
     */
    protected final Calendar mStartCalendar = Calendar.getInstance();
    protected final Calendar mEndCalendar = Calendar.getInstance();
    protected boolean mIsSearchFile = true;
    /**
     * Every outer UI callback is posted here. It must be non-null whenever an outer listener is
     * set, or the inner listener throws NullPointerException.
     */
    protected Handler mMainHandler = null;
    private SurfaceView mSurfaceView; // 当前工作的SurfaceView

    /**
     * 播放过程中,录像或其他异常，关闭录像时，用此监听通知ui
     */
    public interface OnRecordExceptionListener {
        /**
         * 存储空间不足
         */
        void onNoSpaceUI(BasePCReceiver receiver);
    }

    /**
     * 
     * 播放异常，通知ui使用者
     * 
     */
    public interface OnPlayExceptionListener {
        /**
         * 播放异常
         */
        void onPlayExceptionUI(BasePCReceiver receiver);
    }

    /**
     * 播放结束监听，结束时调用次方法通知使用者，更新ui
     */
    public interface OnPlayEndListener {
        void onPlayEndUI(BasePCReceiver receiver);
    }
    
    /**
     * 获取当前播放时间的监听
     */
    public interface OnOSDTimeListener {
        void onOSDTimerUI(BasePCReceiver receiver);
    }

    /**
     * init runs last, so the handler and device fields it relies on are already assigned. Subclass
     * fields are not yet initialised at that point.
     */
    public BasePCReceiver(SurfaceView surface, BaseDevice baseDevice, BaseChannel baseChannel, Handler mainHandler) {
        mSurfaceView = surface;
        mBaseDevice = baseDevice;
        mBaseChannel = baseChannel;
        this.mMainHandler = mainHandler;

        init();
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    public BaseDevice getDevice() {
        return mBaseDevice;
    }

    public BaseChannel getChannel() {
        return mBaseChannel;
    }

    /**
     * <P>
     * 抓拍
     * </P>
     */
    public boolean capture() {
        // Derives one file name from the device name and builds both a picture path and a
        // thumbnail path from it. The thumbnail is written first, and the full picture only if
        // that succeeds, so true means both files were written. A null frame or path, or a failed
        // write, returns false without setting an error code.
        boolean isSucc = false;
        if (mBasePC == null) {
            ErrorsManager.getInstance().setLastError(5607);
            return isSucc;
        }

        String fileName = LocalFileUtil.getFormatedFileName(mBaseDevice.getName());
        String filePath = LocalFileUtil.getCaptureFileFullPath(fileName, true);
        String thumbnailsFilePath = LocalFileUtil.getThumbnailsFileFullPath(fileName, true);

        JpegData jpegData = mBasePC.capture();

        if (null != jpegData && null != filePath) {
            boolean isThumbs = CaptureBusiness.getInstance().createThumbnailsPicture(jpegData, thumbnailsFilePath);
            if (isThumbs) {
                isSucc = CaptureBusiness.getInstance().createPicture(jpegData, filePath);
            }
        }
        return isSucc;
    }

    /**
     * <P>
     * 开始录像
     * </P>
     */
    public boolean startRecord() {
        // After the component starts recording, the record-status listener is attached so segment
        // switches and space warnings reach this class.
        if (mBasePC == null) {
            ErrorsManager.getInstance().setLastError(5607);
            return false;
        }
        String fileName = LocalFileUtil.getFormatedFileName(mBaseDevice.getName());

        String filePath = LocalFileUtil.getRecordFileFullPath(fileName, true);
        String thumbnailsFilePath = LocalFileUtil.getThumbnailsFileFullPath(fileName, true);

        if (!mBasePC.startRecordWithFilePath(filePath, mBaseDevice.getPassword())) {
            ErrorsManager.getInstance().setLastError(mBasePC.getLastError());
            return false;
        }
        mBasePC.setOnRecordExceptionListener(mRecordExceptionListener);

        // 录像成功后，通过截图来生成录像缩略图
        if (Config.getIns().isDecode()) {   // 解码播放
            return true;
        }

        // If the frame or its thumbnail cannot be produced, the recording that has just started is
        // stopped. That way a failed call never leaves a recording running without its thumbnail.
        // A capture failure stores the component's error, while a thumbnail failure stores 5501.
        JpegData jpegData = mBasePC.capture();
        if (null == jpegData) {
            ErrorsManager.getInstance().setLastError(mBasePC.getLastError());
            mBasePC.stopRecord();
            return false;
        } else {
            boolean isThumbs = CaptureBusiness.getInstance().createThumbnailsPicture(jpegData, thumbnailsFilePath);
            if (!isThumbs) {
                ErrorsManager.getInstance().setLastError(5501);
                mBasePC.stopRecord();
                return false;
            }
        }

        return true;
    }

    /**
     * <P>
     * 停止录像
     * </P>
     */
    public boolean stopRecord() {
        if (mBasePC == null) {
            ErrorsManager.getInstance().setLastError(5607);
            return false;
        }

        // Forwards to the component and copies its last error into ErrorsManager on failure.
        if (!mBasePC.stopRecord()) {
            ErrorsManager.getInstance().setLastError(mBasePC.getLastError());
            return false;
        }

        return true;
    }

    /**
     * <P>开始</P>
     */
    public boolean start() {
        // Step 1: 检查网络链接
        if (!HttpUtil.isNetWorkConnected(MyApplication.getInstance().getBaseContext())) {
            // The base start only checks network connectivity. It does not touch mBasePC, so it
            // can succeed before a component exists.
            ErrorsManager.getInstance().setLastError(5600);
            return false;
        }

        return true;
    }

    public void stop() {
        // Only clears the channel's playing and recording flags. The component itself is not
        // stopped here, and a null channel is skipped.
        if (null != mBaseChannel) {
            mBaseChannel.setPlaying(false);
            mBaseChannel.setRecording(false);
        }
    }

    /**
     * 
     * 暂停当前通道
     * 
     * @return 是否暂停成功
     */
    public boolean pause() {
        // pause, resume, fastForward, slowForward, openAudio and closeAudio share one pattern:
        // 5607 when there is no component, and the component's own error when the call fails.
        if (mBasePC == null) {
            ErrorsManager.getInstance().setLastError(5607);
            return false;
        }

        if (!mBasePC.pause()) {
            ErrorsManager.getInstance().setLastError(mBasePC.getLastError());
            return false;
        }

        return true;
    }

    public boolean resume() {
        if (mBasePC == null) {
            ErrorsManager.getInstance().setLastError(5607);
            return false;
        }

        if (!mBasePC.resume()) {
            ErrorsManager.getInstance().setLastError(mBasePC.getLastError());
            return false;
        }

        return true;
    }

    public boolean fastForward() {
        if (mBasePC == null) {
            ErrorsManager.getInstance().setLastError(5607);
            return false;
        }

        if (!mBasePC.fastForward()) {
            ErrorsManager.getInstance().setLastError(mBasePC.getLastError());
            return false;
        }

        return true;
    }

    public boolean slowForward() {
        if (mBasePC == null) {
            ErrorsManager.getInstance().setLastError(5607);
            return false;
        }

        if (!mBasePC.slowForward()) {
            ErrorsManager.getInstance().setLastError(mBasePC.getLastError());
            return false;
        }

        return true;
    }

    public long getTraffic() {
        if (mBasePC == null) {
            // Reports zero traffic when there is no component, without recording an error.
            return 0L;
        }

        return mBasePC.getTraffic();
    }

    public boolean openAudio() {
        if (mBasePC == null) {
            ErrorsManager.getInstance().setLastError(5607);
            return false;
        }

        if (!mBasePC.openAudio()) {
            ErrorsManager.getInstance().setLastError(mBasePC.getLastError());
            return false;
        }
        return true;
    }

    public boolean closeAudio() {
        if (mBasePC == null) {
            ErrorsManager.getInstance().setLastError(5607);
            return false;
        }

        if (!mBasePC.closeAudio()) {
            ErrorsManager.getInstance().setLastError(mBasePC.getLastError());
            return false;
        }
        return true;
    }

    public boolean setDisplayRegion(boolean displayRegionSwitch, CustomRect originalRegion, CustomRect displayRegion) {
        // Returns false without any error code when there is no component.
        boolean ret = false;
        if (null == mBasePC) {
            return ret;
        }

        PCRect original = null;
        PCRect region = null;
        // When the switch is off, both rectangles stay null and the CustomRect arguments are never
        // read. When it is on, both must be non-null and are copied field by field into PCRect.
        if (displayRegionSwitch) {
            original = new PCRect(originalRegion.getLeft(), originalRegion.getTop(), originalRegion.getRight(),
                    originalRegion.getBottom());
            region = new PCRect(displayRegion.getLeft(), displayRegion.getTop(), displayRegion.getRight(),
                    displayRegion.getBottom());
        }

        ret = mBasePC.setDisplayRegion(displayRegionSwitch, original, region);
        
        return ret;
    }

    /**
     * <P>
     * 停止工作，主要停止数据的获取和数据的回调上传
     * </P>
     */
    public void abort() {
        // Only raises the flag. It calls nothing on mBasePC.
        mIsAbort = true;
    }

    public boolean isAbort() {
        return mIsAbort;
    }
    
    public boolean isSearchFile() {
        return mIsSearchFile;
    }

    /**
     * PTZ control depends on the concrete device type, so each subclass supplies it.
     */
    public abstract boolean ptzCtrl(boolean start, int command, int speed, boolean auto);

    public abstract boolean ptzPresetCtrl(int presetCommand, int presetIndex, boolean auto);

    /**
     * The setters replace the single outer listener, they do not add to a list. Passing null
     * silences that UI callback, because the inner listeners test for null before posting.
     */
    public void setOnRecordExceptionListener(OnRecordExceptionListener l) {
        this.mOnRecordExceptionListener = l;
    }

    public void setOSDTimerListener(OnOSDTimeListener l) {
        this.mOutOSDTimerListener = l;
    }

    public void setOnPlayEndListener(OnPlayEndListener l) {
        this.mOutPlayEndListener = l;
    }

    public void setPlayExceptionListener(OnPlayExceptionListener l) {
        this.mOutPlayExceptionListener = l;
    }

    private void init() {
        this.mInPlayEndListener = new IPlayComponent.OnEndPlayPCListener() {

            /**
             * <P>
             * 回调接口，操作底层监听事件 对ui进行更新 通过handler.post（）
             * </P>
             */
            @Override
            public void onPlayEndBG() {
                // The outer listener is checked when the event arrives, so a listener set after
                // construction still receives it.
                if (null != mOutPlayEndListener) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mOutPlayEndListener.onPlayEndUI(BasePCReceiver.this);
                        }

                    });
                }
            }

        };

        this.mInOSDTimerPCListener = new IPlayComponent.OnOSDTimePCListener() {

            @Override
            public void onOSDTimeBG(final long time) {
                if (null != mOutOSDTimerListener) {
                    // The playback time is written to the channel only when an OSD listener is
                    // set. Without one, the channel's current time is not updated.
                    getChannel().setCurrentPlaybackTime(time);
                    mMainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mOutOSDTimerListener.onOSDTimerUI(BasePCReceiver.this);
                        }

                    });
                }
            }

        };

        this.mRecordExceptionListener = new IRecordComponent.IRecordStatusListener() {

            @Override
            public String filePathOfSwitchingRecordForPlayComponent() {
                String path = null;

                String fileName = LocalFileUtil.getFormatedFileName(mBaseDevice.getName());
                path = LocalFileUtil.getRecordFileFullPath(fileName, true);
                String thumbnailsFilePath = LocalFileUtil.getThumbnailsFileFullPath(fileName, true);
                boolean isSucc = false;
                JpegData jpegData = mBasePC.capture();
                if (null != jpegData) {
                    isSucc = CaptureBusiness.getInstance().createThumbnailsPicture(jpegData, thumbnailsFilePath);
                }

                // A thumbnail failure discards the already-built path, so no segment is opened
                // without a thumbnail.
                if (!isSucc) {
                    path = null;
                }

                return path;
            }

            @Override
            public void onNoSapce() {
                // Forwards a storage shortage to the UI on the handler. Nothing here stops the
                // recording.
                if (null != mOnRecordExceptionListener) {
                    mMainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mOnRecordExceptionListener.onNoSpaceUI(BasePCReceiver.this);
                        }

                    });
                }
            }

        };

        this.mInPlayBackExceptionListener = new IPlayComponent.PlayBackExceptionPCListener() {

            @Override
            public void onPlayBackExceptionBG() {
                // Like the other inner listeners, it does nothing when no outer exception listener
                // has been set.
                if (null != mOutPlayExceptionListener) {
                    mMainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mOutPlayExceptionListener.onPlayExceptionUI(BasePCReceiver.this);
                        }
                    });
                }
            }

        };

    }

}
