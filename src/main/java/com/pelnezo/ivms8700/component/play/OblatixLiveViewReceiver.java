/*
 * Carries out control commands for one live-view window against the EZPlayer the window holds and
 * the EZOpenSDK singleton. The constructor builds a play component through PlayComponentFactory
 * from the window's surface holder. OblatixPlayWindow later creates the player and passes it in
 * through recordEzPlayer. The PTZ, capture, record and audio actions first check that component
 * (mBasePC); once stop has released it to null, they record error 5607 and return false. Recording
 * streams data into a local file through the nested callback, while a thumbnail is captured on a
 * separate thread.
 */
package com.pelnezo.ivms8700.component.play;

import android.graphics.Bitmap;
import android.os.Handler;

import com.framework.utils.UtilSDCard;
import com.hik.streamconvert.StreamConvertCB;
import com.pelnezo.ivms8700.base.LocalFileUtil;
import com.pelnezo.ivms8700.component.capture.CaptureBusiness;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.component.param.OblatixLiveViewPCParam;
import com.pelnezo.ivms8700.component.pc.OblatixLiveViewPC;
import com.pelnezo.ivms8700.component.pc.PlayComponentFactory;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.WindowStruct;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * ezviz直播控制器(指令接收方)
 * 
 */
public class OblatixLiveViewReceiver extends BasePCReceiver {

    private final String TAG = getClass().getSimpleName();

    /**
     * Source of the surface, camera id, channel state and EZPlayer for every action; setWindow can
     * replace it, and later calls then read the new window.
     */
    private WindowStruct window;

    /**
     * Typed view of mBasePC, set only when the factory returns an OblatixLiveViewPC; if it stays
     * null, recordEzPlayer passes no player on.
     */
    private OblatixLiveViewPC mOblatixLiveViewPC;

    public OblatixLiveViewReceiver(WindowStruct window, Handler handler) {
        // The base class receives the surface, device and channel read from the window at
        // construction, so replacing the window later does not change these base values.
        super(window.getPlayViewItemContainer().getSurfaceView(), window
                .getLastDevice(), window.getLastChannel(), handler);
        this.window = window;
        initData();
    }

    private void initData() {
        OblatixLiveViewPCParam param = new OblatixLiveViewPCParam(getSurfaceView()
                .getHolder());

        // 使用工厂方法来构造PC对象
        mBasePC = PlayComponentFactory.createPlayComponent(param);

        // The factory's return type is general, so this guard keeps the cast from throwing when
        // another component type comes back.
        if (mBasePC instanceof OblatixLiveViewPC) {
            mOblatixLiveViewPC = (OblatixLiveViewPC) mBasePC;
        }
    }

    @Override
    public synchronized boolean start() {
        super.start();
        // Real playback is started by OblatixPlayWindow through EZPlayer.startRealPlay, not here;
        // this returns false whatever super.start does.
        return false;
    }

    @Override
    public synchronized void stop() {
        super.stop();
        abort();
        // The component is stopped, then released, then dropped, so a second stop skips this
        // block.
        if (mBasePC != null) {
            mBasePC.stop();
            mBasePC.release();
            // From here on, the PTZ, capture, record and audio methods see null and report 5607.
            mBasePC = null;
            Logger.i(TAG, "OblatixLiveViewPC.stop called");
        }
    }

    @Override
    public boolean pause() {
        return false;
    }

    @Override
    public boolean resume() {
        return false;
    }

    @Override
    public boolean fastForward() {
        return false;
    }

    @Override
    public boolean slowForward() {
        return false;
    }

    @Override
    public boolean ptzCtrl(boolean stop, int nPTZCmd, int dwPTZSpeed,
            boolean isNcgDevice) {

        // ret becomes true once the SDK call has been made; ptzResult is only logged and does not
        // affect the return value.
        boolean ret = false;
        if (mBasePC == null) {
            ErrorsManager.getInstance().setLastError(5607);
        } else {
            Logger.i(
                    TAG,
                    String.format("getOblatixCameraId=%s, command=%d, speed=%d",
                            window.getLastCamera().getOblatixCameraId(), nPTZCmd,
                            dwPTZSpeed));
            int ptzResult;
            // Both branches map the same direction and pass the same speed; only the start or stop
            // action differs.
            if (stop) {
                ptzResult = EZOpenSDK.getInstance().controlPTZ(
                        window.getLastCamera().getOblatixCameraId(),
                        getOblatixCommandIDByCmd(nPTZCmd),
                        EZConstants.EZPTZAction.EZPTZActionSTOP, dwPTZSpeed);
            } else {
                ptzResult = EZOpenSDK.getInstance().controlPTZ(
                        window.getLastCamera().getOblatixCameraId(),
                        getOblatixCommandIDByCmd(nPTZCmd),
                        EZConstants.EZPTZAction.EZPTZActionSTART, dwPTZSpeed);
            }
            Logger.i(TAG, "ptzCtrl:ptzResult=" + ptzResult);
            ret = true;
        }

        return ret;
    }

    // 将云台指令转换为萤石云台方向,未知指令按向右处理
    private EZConstants.EZPTZCommand getOblatixCommandIDByCmd(int cmd) {

        EZConstants.EZPTZCommand ptzCommand = EZConstants.EZPTZCommand.EZPTZCommandRight;

        switch (cmd) {

        case 21:
            // 上
            ptzCommand = EZConstants.EZPTZCommand.EZPTZCommandUp;
            break;
        case 22:
            // 下
            ptzCommand = EZConstants.EZPTZCommand.EZPTZCommandDown;
            break;
        case 23:
            // 左
            ptzCommand = EZConstants.EZPTZCommand.EZPTZCommandLeft;
            break;
        case 24:
            // 右
            ptzCommand = EZConstants.EZPTZCommand.EZPTZCommandRight;
            break;
        default:
            break;
        }

        return ptzCommand;
    }

    @Override
    public boolean ptzPresetCtrl(int nPresetCmd, int nPresetIndex,
            boolean isNcgDevice) {
        // Presets are not sent anywhere, and true is returned even after stop has released the
        // component.
        return true;
    }

    @Override
    public boolean capture() {

        boolean ret = false;
        if (mBasePC == null) {
            ErrorsManager.getInstance().setLastError(5607);
        } else {

            // One formatted name derived from the device name feeds both the capture path and the
            // thumbnail path, so the two files share a base name.
            String szCapFileFullFilePath = LocalFileUtil
                    .getFormatedFileName(mBaseDevice.getName());
            String savePath = LocalFileUtil.getCaptureFileFullPath(
                    szCapFileFullFilePath, true);
            String thumbnailsFilePath = LocalFileUtil
                    .getThumbnailsFileFullPath(szCapFileFullFilePath, true);
            EZPlayer ezPlayer = window.getEzPlayer();
            // Without a player nothing is captured and false is returned, and no last error is
            // set.
            if (null != ezPlayer) {
                Bitmap bmap = null;
                try {
                    bmap = ezPlayer.capturePicture();
                    // A null bitmap or a null save path skips both writes and leaves ret false;
                    // the thumbnail path is not checked.
                    if (bmap != null && savePath != null) {
                        // 生成缩略图文件

                        CaptureBusiness.getInstance().createThumbnailsPicture(
                                bmap, thumbnailsFilePath);
                        // The same bitmap goes through the thumbnail routine twice; the first
                        // result is dropped, and the one for savePath becomes the return value.
                        boolean ret1 = CaptureBusiness.getInstance()
                                .createThumbnailsPicture(bmap, savePath);
                        ret = ret1;
                    } else {
                        Logger.i(TAG, "capture: ezPlayer.capturePicture = null");
                    }
                } catch (Exception e) {
                    // Any exception from capturing or writing is printed; ret stays false, because
                    // it is assigned only after both writes.
                    e.printStackTrace();
                } finally {
                    if (bmap != null) {
                        // Recycling in finally frees the bitmap on success and failure alike,
                        // after both writes have used it.
                        bmap.recycle();
                    }

                }
            }
        }

        return ret;
    }

    @Override
    public boolean startRecord() {
        boolean ret = false;
        if (mBasePC == null) {
            ErrorsManager.getInstance().setLastError(5607);
        } else {

            String szRecFileFullFilePath = LocalFileUtil
                    .getFormatedFileName(mBaseDevice.getName());
            // The record file and its thumbnail share one formatted base name, as in capture.
            String savePath = LocalFileUtil.getRecordFileFullPath(
                    szRecFileFullFilePath, true);
            final String thumbnailsFilePath = LocalFileUtil
                    .getThumbnailsFileFullPath(szRecFileFullFilePath, true);

            // If the checks fail, nothing starts and false is returned, with the error code that
            // checkSDcardState last set.
            if (checkSDcardState()) {
                mBasePC.setOnRecordExceptionListener(mRecordExceptionListener);

                // The thumbnail is grabbed on its own thread so that starting the local record is
                // not delayed; if capturePicture returns null, no thumbnail is written.
                Thread thr = new Thread() {

                    @Override
                    public void run() {
                        super.run();
                        Bitmap bmap = window.getEzPlayer().capturePicture();
                        if (bmap != null) {
                            // 生成缩略图文件
                            boolean result = CaptureBusiness.getInstance()
                                    .createThumbnailsPicture(bmap, thumbnailsFilePath);
                            Logger.i(TAG, "startRecord:createThumbnailsPicture result=" + result);
                            bmap.recycle();
                        }
                    }
                };
                thr.start();

                // Each start creates a new callback, which opens the record file only when the
                // first data arrives.
                boolean isSuccess = window.getEzPlayer().startLocalRecord(
                        new OblatixOutputDataCB(savePath));
                if (!isSuccess) {
                    ret = false; // 录像失败
                    Logger.i(TAG, "startLocalRecord failure.");
                } else {
                    ret = true; // 录像成功
                    // Record-error listening begins only after a successful start; stopRecord ends
                    // it.
                    if (mBasePC instanceof OblatixLiveViewPC) {
                        ((OblatixLiveViewPC) mBasePC).startRecordErrorListening();
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public boolean stopRecord() {
        boolean ret = false;

        if (mBasePC == null) {
            ErrorsManager.getInstance().setLastError(5607);
        } else {
            // This is the mirror of startRecord: listening ends before the player stops recording.
            if (mBasePC instanceof OblatixLiveViewPC) {
                ((OblatixLiveViewPC) mBasePC).stopRecordErrorListening();
            }
            boolean isSuccess = window.getEzPlayer().stopLocalRecord();
            if (!isSuccess) {
                ret = false; // 停止录像失败
                Logger.i(TAG, "stopLocalRecord failure.");
            } else {
                ret = true; // 停止录像成功

            }
        }
        return ret;
    }

    @Override
    public boolean openAudio() {

        boolean ret = false;

        if (mBasePC == null) {
            ErrorsManager.getInstance().setLastError(5607);
        } else {
            // The player's openSound result is returned as is; closeAudio does the same with
            // closeSound.
            ret = window.getEzPlayer().openSound();
        }
        return ret;
    }

    @Override
    public boolean closeAudio() {

        boolean ret = false;

        if (mBasePC == null) {
            ErrorsManager.getInstance().setLastError(5607);
        } else {
            ret = window.getEzPlayer().closeSound();
        }
        return ret;
    }

    private boolean checkSDcardState() {
        // All three checks run without returning early, so each failure overwrites the last error;
        // if both the card and the free space fail, 5501 is the code left.
        boolean ret = true;
        // 通道列表中记录有是否正在录像(本地录像)
        if (window.getLastChannel().isRecording()) {
            ret = false;
            ErrorsManager.getInstance().setLastError(5607);
        }

        // 是否有SD卡
        if (!UtilSDCard.isSDCardUsable()) {
            ret = false;
            ErrorsManager.getInstance().setLastError(5503);
        }

        // 剩余空间是否够(256MB)
        long reSize = UtilSDCard.getSDCardRemainSize();
        // 268435456 is 256 × 1024 × 1024; because the test is <=, exactly that much free space
        // also fails.
        if (reSize <= 268435456L) {
            ret = false;
            ErrorsManager.getInstance().setLastError(5501);
        }
        return ret;
    }

    /**
     * OblatixPlayWindow.startPlay reads the window through this getter to reach the camera id and
     * surface.
     */
    public WindowStruct getWindow() {
        return window;
    }

    public void setWindow(WindowStruct window) {
        this.window = window;
    }

    /**
     * 将录像数据写入本地文件
     */
    private static class OblatixOutputDataCB implements StreamConvertCB.OutputDataCB {
        /**
         * The stream is created on the first data callback and reused for every later chunk.
         */
        private FileOutputStream mOs;
        private String localVideoFilePath;

        public OblatixOutputDataCB(String recordPath) {
            // Only the path is stored; if no data ever arrives, this class creates no file.
            this.localVideoFilePath = recordPath;
        }

        @Override
        public void onOutputData(byte[] data, int size, int format, byte[] flag) {

            // If opening fails, this chunk is dropped; the next callback finds mOs still null and
            // tries again.
            if (mOs == null) {
                File f = new File(localVideoFilePath);
                try {
                    mOs = new FileOutputStream(f);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
            }
            try {
                // Only the first size bytes of data are written; format and flag are ignored, and
                // a failed write loses just that chunk.
                mOs.write(data, 0, size);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 记录Ezviz的视频播放控件
     * 
     * @param mEZPlayer
     */
    public void recordEzPlayer(EZPlayer mEZPlayer) {
        // OblatixPlayWindow.startPlay calls this right after window.setEzPlayer, so the component
        // and the window hold the same player.
        if (mOblatixLiveViewPC != null) {
            mOblatixLiveViewPC.setEzPlayer(mEZPlayer);
        }

    }

}
