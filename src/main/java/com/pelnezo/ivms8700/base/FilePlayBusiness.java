/*
 * Drives playback of a recorded file through a play component and tracks a stop/playing/pause
 * status alongside it. startPlay builds the component from the file path and a SurfaceHolder, and
 * the other methods forward pause, resume, audio, time, seek and capture calls to it. Each of
 * those methods returns false or zero while no player is held. All public methods except the
 * listener setter are synchronized on the instance, so the status and the player reference change
 * together. A capture saves a JPEG and a thumbnail named after the device name parsed from the
 * file path, then registers the picture with ImagesManager. The end of playback is passed on to an
 * optional listener.
 */
package com.pelnezo.ivms8700.base;

import android.view.SurfaceHolder;

import com.pelnezo.ivms8700.component.IPlayComponent;
import com.pelnezo.ivms8700.component.JpegData;
import com.pelnezo.ivms8700.component.capture.CaptureBusiness;
import com.pelnezo.ivms8700.component.param.FilePCParam;
import com.pelnezo.ivms8700.component.pc.PlayComponentFactory;
import com.pelnezo.ivms8700.images.ImagesManager;
import com.pelnezo.ivms8700.images.bean.Image;

import java.io.File;
import java.util.Calendar;

public class FilePlayBusiness {

    // 停止
    public static final int STAT_STOP = 0;
    // 播放
    public static final int STAT_PLAYING = 1;
    // 暂停
    public static final int STAT_PAUSE = 2;

    // 播放状态
    private int mPlayStat = STAT_STOP;

    // 设备名字
    private String mDeviceName;

    // 播放组件
    private IPlayComponent mPlayer;

    /**
     * 录像播放结束回调
     * 
     */
    public interface onFilePlayEndListener {
        void onFilePlayEnd();
    }

    /**
     * Set without synchronization; it is read when the component reports the end of playback.
     */
    private onFilePlayEndListener mPlayEndListener;

    /**
     * 视频播放状态
     * 
     * @return int 播放状态
     */
    public synchronized int getPlayStatus() {
        return mPlayStat;
    }

    /**
     * 设置录像播放结束回调
     * 
     * @param listener
     *            onFilePlayEndListener 录像播放结束回调
     */
    public void SetFilePlayEndListener(onFilePlayEndListener listener) {
        mPlayEndListener = listener;
    }

    /**
     * 开启录像播放
     * 
     * @return boolean true：成功，false：失败。
     */
    public synchronized boolean startPlay(String src, SurfaceHolder holder) {
        boolean result = false;
        // A null holder returns false and leaves the current player and status untouched.
        if (holder != null) {
            // 获取设备名
            getDeviceAndChannelName(src);
            // 创建播放参数
            FilePCParam playParam = new FilePCParam(holder, src);
            // 创建播放组件
            mPlayer = PlayComponentFactory.createPlayComponent(playParam);
            // The end listener is attached, and the status set to playing, only after start
            // succeeds; on failure the status keeps its previous value.
            if (mPlayer.start()) {
                // 设置回调
                mPlayer.setOnEndPlayListener(new IPlayComponent.OnEndPlayPCListener() {

                    // Only forwards the end event; it does not change mPlayStat, so after the end
                    // getPlayStatus keeps reporting playing or paused until stop is called.
                    @Override
                    public void onPlayEndBG() {
                        // 播放结束
                        onFilePlayEnd();
                    }

                });
                mPlayStat = STAT_PLAYING;
                result = true;
            }
        }
        return result;
    }

    /**
     * 停止录像播放
     */
    public synchronized void stop() {
        if (mPlayer != null) {
            // 停止播放
            mPlayer.stop();
            // 释放资源
            mPlayer.release();
            // Dropping the reference turns every later forwarding call into a no-op that returns
            // false or zero.
            mPlayer = null;
            // 播放状态为停止
            mPlayStat = STAT_STOP;
        }
    }

    /**
     * 暂停录像播放
     * 
     * @return boolean true 暂停成功，false 操作失败。
     */
    public synchronized boolean pause() {
        boolean result = false;
        if (mPlayer != null) {
            // The status moves to paused only when the component reports success, so a failed
            // pause leaves it as it was.
            if (mPlayer.pause()) {
                // 成功，播放状态为暂停
                mPlayStat = STAT_PAUSE;
                result = true;
            }
        }
        return result;
    }

    /**
     * 恢复录像播放
     * 
     * @return boolean true：成功，false：失败。
     */
    public synchronized boolean resume() {
        boolean result = false;
        if (mPlayer != null) {
            // As with pause, the status returns to playing only on a successful resume.
            if (mPlayer.resume()) {
                // 成功，播放状态为播放中
                mPlayStat = STAT_PLAYING;
                result = true;
            }
        }
        return result;
    }

    /**
     * 开启声音
     * 
     * @return boolean true：成功，false：失败。
     */
    public synchronized boolean openSound() {
        boolean result = false;
        if (mPlayer != null) {
            result = mPlayer.openAudio();
        }
        return result;
    }

    /**
     * 关闭声音
     * 
     * @return boolean true：成功，false：失败。
     */
    public synchronized boolean closeSound() {
        boolean result = false;
        if (mPlayer != null) {
            result = mPlayer.closeAudio();
        }
        return result;
    }

    /**
     * 获取录像全部时间
     * 
     * @return long 录像总时间
     */
    public synchronized long getFileTime() {
        long result = 0;
        if (mPlayer != null) {
            result = mPlayer.getTotalTime();
        }
        return result;
    }

    /**
     * 获取当前播放时间
     * 
     * @return int 当前播放时间
     */
    public synchronized int getPlayedTime() {
        int result = 0;
        if (mPlayer != null) {
            result = mPlayer.getPlayTime();
        }
        return result;
    }

    /**
     * 获取当前播放进度
     * 
     * @return double 当前播放进度
     */
    public synchronized double getPlayProgress() {
        double result = 0d;
        if (mPlayer != null) {
            // Held as a double so the division below is floating point; for example, a play time
            // of 30 with a total of 120 gives 0.25.
            double fileTime = mPlayer.getTotalTime();
            // A zero or negative total returns 0 instead of dividing by it.
            if (fileTime > 0) {
                int time = mPlayer.getPlayTime();
                result = time / fileTime;
            }
        }
        return result;
    }

    /**
     * 设置播放进度位置
     * 
     * @param progress
     *            当前播放进度
     * @return boolean true：成功，false：失败。
     */
    public synchronized boolean setPlayProgress(double progress) {
        boolean result = false;
        if (mPlayer != null) {
            double fileTime = mPlayer.getTotalTime();
            if (fileTime > 0) {
                // The inverse of getPlayProgress: progress 0.25 with a total of 120 seeks to 30.
                // The cast drops any fraction (0.5 × 121 = 60.5 becomes 60), and progress is not
                // clamped to the range 0 to 1.
                result = mPlayer.setPlayTime((long)(fileTime * progress));
            }
        }
        return result;
    }

    /**
     * 抓拍图片
     * 
     * @return boolean true：成功，false：失败。
     */
    public synchronized boolean capturePictrue() {
        boolean result = false;
        if (mPlayer != null) {
            // 生成图片文件名
            String fileName = LocalFileUtil.getFormatedFileName(mDeviceName);
            // 图片保存路径
            String picturePath = LocalFileUtil.getCaptureFileFullPath(fileName,true);
            // 缩略图保存路径
            String thumbnailsFilePath = LocalFileUtil.getThumbnailsFileFullPath(fileName,true);
            // jpeg图片流
            JpegData data = mPlayer.capture();
            // Nothing is written unless the capture returned data and both target paths came back
            // non-null.
            if (data != null && picturePath != null && thumbnailsFilePath != null) {
                // 保存图片
                if (CaptureBusiness.getInstance().createPicture(data, picturePath)) {
                    // 保存缩略图
                    CaptureBusiness.getInstance().createThumbnailsPicture(data, thumbnailsFilePath);
                    // The image record is added only if the picture file is actually on disk; its
                    // date is formatted by %tF as year-month-day, and its time is the file's
                    // modification time.
                    File file = new File(picturePath);
                    if (file.exists()) {
                        Image image = new Image(Image.ImageType.PICTURE, fileName + ".jpg", picturePath,
                                thumbnailsFilePath, String.format("%tF", Calendar.getInstance()),
                                file.lastModified());
                        ImagesManager.getInstance().addImage(image);
                    }
                    // Reports success once the main picture is saved, even though the thumbnail
                    // result is ignored and the record may not have been added.
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 录像播放结束回调
     */
    private void onFilePlayEnd() {
        if (mPlayEndListener != null) {
            mPlayEndListener.onFilePlayEnd();
        }
    }

    /**
     * 获取设备名称
     */
    private void getDeviceAndChannelName(String src) {
        // 获取/位置
        int spPos = src.lastIndexOf(File.separator);
        // For example, "/sdcard/rec/Camera01_ch1_123.mp4" becomes "Camera01_ch1_123.mp4" here, and
        // then "Camera01_ch1" after the last underscore is cut off.
        if (-1 != spPos) {
            // 去掉/string
            final String str = src.substring(spPos + 1);
            // 去掉最后一个下划线及其后的内容
            int lastUnderscoreIndex = str.lastIndexOf("_");
            // Needs an underscore at index 1 or later, so the name is never empty. Otherwise, or
            // when the path has no separator, mDeviceName keeps its earlier value, which is null
            // before the first match.
            if(lastUnderscoreIndex >= 1){
                mDeviceName = str.substring(0, lastUnderscoreIndex);
            }
            
        }
    }
}
