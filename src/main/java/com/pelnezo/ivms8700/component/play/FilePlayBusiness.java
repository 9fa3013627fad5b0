/*
 * Plays one local video file into a surface through a single play component, and keeps a simple
 * stopped/playing/paused state. startPlay takes a device name from the file path, then builds the
 * component through the factory and starts it. The other methods forward sound, seek, time and
 * snapshot requests to that component, and capturePictrue names its files after the device name.
 * All methods except SetFilePlayEndListener are synchronized on the instance, and each returns
 * false or zero, or does nothing, while no component exists. The end of playback reaches the
 * registered onFilePlayEndListener through the component's end callback.
 */
package com.pelnezo.ivms8700.component.play;

import android.view.SurfaceHolder;

import com.pelnezo.ivms8700.base.LocalFileUtil;
import com.pelnezo.ivms8700.component.IPlayComponent;
import com.pelnezo.ivms8700.component.JpegData;
import com.pelnezo.ivms8700.component.capture.CaptureBusiness;
import com.pelnezo.ivms8700.component.param.FilePCParam;
import com.pelnezo.ivms8700.component.pc.PlayComponentFactory;
import com.pelnezo.ivms8700.images.ImagesManager;
import com.pelnezo.ivms8700.images.bean.Image;

import java.io.File;
import java.util.Calendar;

/**
 * 文件播放业务
 * 
 */
public class FilePlayBusiness
{
    public static final int STAT_STOP = 0;
    public static final int STAT_PLAYING = 1;
    public static final int STAT_PAUSE = 2;
    
    /**
     * Changes only when start, pause or resume succeeds, or on stop; the end-of-play callback
     * leaves it as it was.
     */
    private int mPlayStat = STAT_STOP;
    /**
     * startPlay assigns this whenever it gets a holder, even if start then fails; only stop sets
     * it back to null.
     */
    private IPlayComponent mPlayer;
    private onFilePlayEndListener mPlayEndListener;
    /**
     * Keeps its previous value when a new file path does not match the name pattern that
     * getDeviceAndChannelName expects.
     */
    private String mDeviceName;
    
    /**
     * 
     * 获取播放状态
     * @return
     */
    public synchronized int getPlayStatus()
    {
        return mPlayStat;
    }
    
    public void SetFilePlayEndListener(onFilePlayEndListener listener)
    {
        // A plain unsynchronized assignment; passing null makes onFilePlayEnd do nothing.
        mPlayEndListener = listener;
    }
    
    /**
     * 
     * 开启视频文件播放
     * @param fileName
     * @param surfaceHolder
     * @return
     */
    public synchronized boolean startPlay(String fileName, SurfaceHolder surfaceHolder)
    {
        boolean succ = false;
        // With a null holder the method returns false and leaves mPlayer and the state untouched.
        if (surfaceHolder != null)
        {
            // The name is parsed before playback starts, so a snapshot taken right away can use
            // it.
            getDeviceAndChannelName(fileName);
            FilePCParam pcParam = new FilePCParam(surfaceHolder, fileName);
            mPlayer = PlayComponentFactory.createPlayComponent(pcParam);
            if (mPlayer.start())
            {
                succ = true;
                // The end listener is attached only after a successful start; a component that
                // fails to start gets no listener.
                mPlayer.setOnEndPlayListener(new IPlayComponent.OnEndPlayPCListener()
                {
                    
                    @Override
                    public void onPlayEndBG()
                    {
                        onFilePlayEnd();
                    }
                });
                mPlayStat = STAT_PLAYING;
            }
        }
        return succ;
    }
    
    /**
     * 
     * 停止播放
     */
    public synchronized void stop()
    {
        if (mPlayer != null)
        {
            mPlayer.stop();
            // The component is stopped before it is released; clearing the field afterwards makes
            // every other method fall back to its false or zero result.
            mPlayer.release();
            mPlayer = null;
            mPlayStat = STAT_STOP;
        }
    }
    
    /**
     * 
     * 暂停播放
     * @return
     */
    public synchronized boolean pause()
    {
        boolean succ = false;
        if (mPlayer != null)
        {
            // The state is updated only when the component reports success, so a failed pause
            // leaves STAT_PLAYING.
            succ = mPlayer.pause();
            if (succ)
            {
                mPlayStat = STAT_PAUSE;
            }
        }
        return succ;
    }
    
    /**
     * 
     * 继续播放
     * @return
     */
    public synchronized boolean resume()
    {
        boolean succ = false;
        if (mPlayer != null)
        {
            succ = mPlayer.resume();
            if (succ)
            {
                mPlayStat = STAT_PLAYING;
            }
        }
        return succ;
    }
    
    /**
     * 
     * 打开声音
     * @return
     */
    public synchronized boolean openSound()
    {
        return mPlayer == null ? false : mPlayer.openAudio();
    }
    
    /**
     * 
     * 关闭声音
     * @return
     */
    public synchronized boolean closeSound()
    {
        return mPlayer == null ? false : mPlayer.closeAudio();
    }
    
    /**
     * 
     * 获取文件总时长
     * @return
     */
    public synchronized long getFileTime()
    {
        return mPlayer == null ? 0 : mPlayer.getTotalTime();
    }
    
    /**
     * 
     * 获取当前回放时间点
     * @return
     */
    public synchronized int getPlayedTime()
    {
        return mPlayer == null ? 0 : mPlayer.getPlayTime();
    }
    
    /**
     * 
     * 获取播放进度
     * @return
     */
    public synchronized double getPlayProgress()
    {
        double progress = 0;
        if (mPlayer != null)
        {
            long totalTime = mPlayer.getTotalTime();
            // Guards against dividing by zero while the total time is unknown. For example, a
            // played time of 30 out of a total of 120 gives 0.25.
            if (totalTime > 0)
            {
                int playedTime = mPlayer.getPlayTime();
                progress = playedTime / (double)totalTime;
            }
        }
        
        return progress;
    }
    
    /**
     * 
     * 设置当前播放进度
     * @param progress
     * @return
     */
    public synchronized boolean setPlayProgress(double progress)
    {
        boolean succ = false;
        if (mPlayer != null)
        {
            long totalTime = mPlayer.getTotalTime();
            if (totalTime > 0)
            {
                // progress is not clamped, so values outside 0..1 go straight to setPlayTime; 0.5
                // of a total of 120 asks for 60.
                long playTime = (long)(totalTime * progress);
                succ = mPlayer.setPlayTime(playTime);
            }
        }
        
        return succ;
    }
    
    /**
     * 
     * 图片捕获
     * @return
     */
    public synchronized boolean capturePictrue()
    {
        boolean succ = false;
        if (mPlayer != null)
        {
            // Uses mDeviceName as parsed by the last startPlay, which may still be null.
            String cFileName = LocalFileUtil.getFormatedFileName(mDeviceName);
            String cAbsFilePath = LocalFileUtil.getCaptureFileFullPath(cFileName, true);
            String ptAbsFilePath = LocalFileUtil.getThumbnailsFileFullPath(cFileName, true);
            JpegData jpegData = mPlayer.capture();
            // Because of short-circuit evaluation, the JPEG is written only when the capture and
            // both paths are non-null; the thumbnail result is not checked.
            if (jpegData != null && cAbsFilePath != null && ptAbsFilePath != null
                && CaptureBusiness.getInstance().createPicture(jpegData, cAbsFilePath))
            {
                CaptureBusiness.getInstance().createThumbnailsPicture(jpegData, ptAbsFilePath);
                File f = new File(cAbsFilePath);
                // The image is registered only if the file is on disk, but succ becomes true
                // either way once createPicture succeeds.
                if (f.exists())
                {
                    // The date string uses %tF, the yyyy-MM-dd form of the current time, while the
                    // file's own last-modified time is stored alongside it.
                    Image image =
                        new Image(Image.ImageType.PICTURE, cFileName + ".jpg", cAbsFilePath, ptAbsFilePath, String.format("%tF",
                            (Calendar.getInstance())), f.lastModified());
                    ImagesManager.getInstance().addImage(image);
                }
                succ = true;
            }
        }
        
        return succ;
    }
    
    private void onFilePlayEnd()
    {
        if (mPlayEndListener != null)
        {
            mPlayEndListener.onFilePlayEnd();
        }
    }
    
    /**
     * 从本地录像文件路径中获取设备名
     * 
     * @param fileName
     */
    private void getDeviceAndChannelName(String fileName)
    {
        // Example: "/rec/Front_Door_001.mp4" becomes "Front_Door_001.mp4"; its last "_" is at
        // index 10, so the name is "Front_Door".
        int spPos = fileName.lastIndexOf(File.separator);
        // A path without a separator leaves mDeviceName unchanged.
        if (-1 != spPos)
        {
            fileName = fileName.substring(spPos + 1);
            spPos = fileName.lastIndexOf("_");
            // Requires at least one character before the last underscore; a leading underscore or
            // no underscore leaves the old name.
            if (spPos >= 1)
            {
                mDeviceName = fileName.substring(0, spPos);
            }
        }
    }
    
    public interface onFilePlayEndListener
    {
        public void onFilePlayEnd();
    }
}
