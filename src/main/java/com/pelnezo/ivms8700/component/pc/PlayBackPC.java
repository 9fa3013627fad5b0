/*
 * Plays recorded video for a time range. start opens the player through the base class, sends an
 * RTSP playback-by-time request for the parameter's start and end calendars, and registers a
 * CTimer callback. Packets from the RTSP callback go to disposeStreamData. A stream-end message,
 * or the OSD time reaching the end time, marks the playback finished and pushes a null buffer into
 * the player. The timer callback also watches the OSD time and reports an exception once it stops
 * advancing for 100 ticks. pause and resume act on the player first and then on the RTSP session,
 * skipping the network side once mPlaybackNetFinish is set.
 */
package com.pelnezo.ivms8700.component.pc;

import android.content.Intent;
import android.text.TextUtils;

import com.framework.utils.CalendarUtil;
import com.hik.mcrsdk.rtsp.ABS_TIME;
import com.hik.mcrsdk.rtsp.PlaybackInfo;
import com.hik.mcrsdk.rtsp.RtspClient;
import com.hik.mcrsdk.rtsp.RtspClientCallback;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.CTimer;
import com.pelnezo.ivms8700.component.param.BasePCParam;
import com.pelnezo.ivms8700.component.param.PlayBackPCParam8700;
import com.pelnezo.ivms8700.component.param.p.LocalPCDevice;
import com.pelnezo.ivms8700.data.TempData;
import com.pelnezo.ivms8700.playback.bean.RecordInfo;
import com.pelnezo.ivms8700.util.Logger;

import java.util.Calendar;

import org.MediaPlayer.PlayM4.Player;

public class PlayBackPC extends BasePlayBackPC
{
    
    /** TAG */
    private final String TAG = getClass().getSimpleName();
    
    /** 超时时间 */
    private static final int EXCEPTION_TIME = 30 * 1000;
    
    /** RTSP数据回调 */
    private RtspClientCallback mRTSPDataCallback = null;
    
    /** 上一次的OSD时间 */
    private long mLastOSDTime = 0;
    
    /** 相同OSD次数 */
    private int mSameOSDCount = 0;
    
    /** 是否异常 */
    private boolean mIsException = false;
    
    /** 是否回放结束 */
    private boolean mPlaybackFinish = false;
    
    /**
     * 构造方法
     * @param param
     */
    public PlayBackPC(BasePCParam param)
    {
        super(param);
        initCP();
    }

    /**
     * 开始
     */
    public boolean start()
    {
        synchronized (mStartStopPlayLock)
        {
            if(!super.start())
            {
                return false;
            }
            if(!startRTSP())
            {
                return false;
            }

            if (!isDisplay())
            {
                mPlayStatus = PlayStatus.STOP;
                
                this.stopRTSPNET();
                this.closePlayer();
                
                this.setLastErrorPlaySDK(0);
                return false;
            }
            
            // Clearing the finish flag lets the timer callback run its checks again for the new
            // session.
            mPlaybackFinish = false;
            
            // The timer is registered only after a fully successful start.
            CTimer.getInstance().registerCallback(mTimerCallback);
            mPlayStatus = PlayStatus.PLAY;
            return true;
        }
    }
    
    /**
     * 停止
     */
    public void stop()
    {
        synchronized (mStartStopPlayLock)
        {
            mPlayStatus = PlayStatus.STOP;
            
            // mTimerCallback is created in initCP; the null check covers a stop before that has
            // happened.
            if (mTimerCallback != null)
            {
                CTimer.getInstance().unregisterCallback(mTimerCallback);
            }
            
            if (mRecordComponent.isRecording())
            {
                mRecordComponent.stopRecord();
            }
            this.stopRTSPNET();
            this.closePlayer();
        }
    }
    
    // ---

    public boolean pause()
    {
        // Pause is allowed only from PLAY with a play port; the player is paused (flag 1) before
        // the network, so a player failure leaves the RTSP session untouched.
        if (-1 == mPlayPort || PlayStatus.PLAY != mPlayStatus)
        {
            this.setLastError(5607);
            return false;
        }
        if (!Player.getInstance().pause(mPlayPort, 1))
        {
            this.setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
            return false;
        }
        
        // Once the network stream has finished there is no RTSP session to pause, so only the
        // status changes.
        if (mPlaybackNetFinish)
        {
            mPlayStatus = PlayStatus.PAUSE;
            return true;
        }
        
        if (!RtspClient.getInstance().pause(mNetHandle))
        {
            this.setLastErrorRTSP(RtspClient.getInstance().getLastError());
            return false;
        }
        
        mPlayStatus = PlayStatus.PAUSE;
        return true;
    }
    
    public boolean resume()
    {
        // resume mirrors pause: it requires PAUSE, and flag 0 unpauses the player before the RTSP
        // session is resumed.
        if (-1 == mPlayPort || PlayStatus.PAUSE != mPlayStatus)
        {
            this.setLastError(5607);
            return false;
        }
        if (!Player.getInstance().pause(mPlayPort, 0))
        {
            this.setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
            return false;
        }
        
        if (mPlaybackNetFinish)
        {
            mPlayStatus = PlayStatus.PLAY;
            return true;
        }
        
        if (!RtspClient.getInstance().resume(mNetHandle))
        {
            this.setLastErrorRTSP(RtspClient.getInstance().getLastError());
            return false;
        }
        
        mPlayStatus = PlayStatus.PLAY;
        return true;
    }
    
    // ---

    @Override
    protected void initCP()
    {
        mRTSPDataCallback = new RtspClientCallback()
        {

            @Override
            public void onDataCallBack(int iHandle, int iDataType, byte[] pDataBuffer, int iDataSize, int iMediaType,
                                       int iFrameType, int iStreamID)
            {
                
                disposeStreamData(iDataType, pDataBuffer, iDataSize);
            }

            // Only event 256 is handled; every other message is ignored.
            @Override
            public void onMessageCallBack(int iHandle, int iEvent, int iUser, int iErrorCode, int iStreamID)
            {
                // 视频流结束
                if (256 == iEvent)
                {
                    netPlaybackEnd();
                }
            }
        };
        
        mTimerCallback = new CTimer.ITimerCallback()
        {

            @Override
            public void onTimerCallback()
            {
                // The checks are skipped after an exception has been reported, after the playback
                // has finished, or when the status is not PLAY, so an OSD time frozen during a
                // pause never counts.
                if (mIsException || mPlaybackFinish || PlayStatus.PLAY != mPlayStatus)
                {
                    return;
                }
                
                long osdTime = getOSDTime();
                // -1 means no OSD time is available; the tick is dropped without touching any
                // counter.
                if (-1 == osdTime)
                {
                    return;
                }
                
               
                // Counts consecutive ticks on which the OSD time equals the previous reading, and
                // any change resets the count. At 100, doException sets mIsException, so the first
                // check stops later ticks.
                if (mLastOSDTime == osdTime)
                {
                    ++mSameOSDCount;
                    if (mSameOSDCount >= 100)
                    {
                        doException();
                    }
                }
                else
                {
                    mSameOSDCount = 0;
                }
                

                
                // This compares the reading from the previous tick, because mLastOSDTime is
                // updated below. Example: with an end time of 10:00:00, the end fires once the
                // previous OSD time is at or after 09:59:59.000.
                if (mLastOSDTime >= getParam().getEndCalendar().getTimeInMillis() - 1000L)
                {
                    netPlaybackEnd();
                }
                
                mLastOSDTime = osdTime;
                
                // The listener gets every usable reading, repeated ones included.
                if (mOSDTimeListener != null)
                {
                    mOSDTimeListener.onOSDTimeBG(osdTime);
                }
            }
        };
    }
    
    @Override
    protected PlayBackPCParam8700 getParam()
    {
        // The cast holds when the component comes from PlayComponentFactory, which builds this
        // class only for PlayBackPCParam8700.
        return (PlayBackPCParam8700) super.getParam();
    }
    
    /**
     * 开始RTSP
     */
    private boolean startRTSP()
    {
        LocalPCDevice device = (LocalPCDevice) getParam().getPCDevice();
        Calendar beginCalendar = getParam().getStartCalendar();
        Calendar endCalendar = getParam().getEndCalendar();
        
        // A fresh engine is bound to the data callback for each start; -1 means creation failed,
        // and the RTSP error code is stored.
        mNetHandle = RtspClient.getInstance().createRtspClientEngine(mRTSPDataCallback, 0);
        if (-1 == mNetHandle)
        {
            this.setLastError(RtspClient.getInstance().getLastError());
            return false;
        }
        
        // The ABS_TIME range is passed to playbackByTime in addition to the time strings placed in
        // the URL.
        ABS_TIME begin = CalendarUtil.calendarToABS(beginCalendar);
        ABS_TIME end = CalendarUtil.calendarToABS(endCalendar);
       
        boolean playbackSucc;
        // Cascade flag 0 takes the segment play URL from the cached RecordInfo (an empty string
        // when there is none), turns it into a full URL with the MAG address through
        // generatePlaybackUrl, and appends the begin and end times; any other flag builds an
        // ncg_playback URL from the GB system code and the times.
        if(device.getCascadeFlag() == 0){
            RecordInfo recordInfo = TempData.getIns().getRecordInfo();
            String rtspUriStr = "";
            if (recordInfo != null)
            {
                rtspUriStr = recordInfo.getSegmentListPlayUrl();
            }
            PlaybackInfo playbackInfo = new PlaybackInfo();
            playbackInfo.setMagIp(device.getDeviceMAGIP());
            playbackInfo.setMagPort(device.getDeviceMAGPort());
            playbackInfo.setPlaybackUrl(rtspUriStr);
            String rtspUri = RtspClient.getInstance().generatePlaybackUrl(playbackInfo);
            
            Logger.i(TAG,"playback, rtspUri="+rtspUri);
            
            playbackSucc = RtspClient.getInstance().playbackByTime(mNetHandle, 
                    generateNotNCGFullUrl(rtspUri,CalendarUtil.converTimeTZ(beginCalendar),CalendarUtil.converTimeTZ(endCalendar)),
                    device.getUserName(), device.getPassword(), begin, end);
        }else{
            String ncgUrl = String.format("rtsp://%s:%s/ncg_playback://%s:%s:%s:1?filename=(null)&recordPos=0&recordType=23",
                    device.getDeviceMAGIP(),device.getDeviceMAGPort(),
                    device.getGbSysCode(),
                    CalendarUtil.converTimeTZ(beginCalendar),CalendarUtil.converTimeTZ(endCalendar));
            Logger.i(TAG,"ncgUrl="+ncgUrl);
            playbackSucc = RtspClient.getInstance().playbackByTime(mNetHandle,ncgUrl,
                    device.getUserName(), device.getPassword(), begin, end);
        }

        // On failure error 5302 is stored, the engine is released and the handle is reset to -1,
        // so stopRTSPNET will not release it twice.
        if (!playbackSucc)
        {
            Logger.e(TAG, "RTSP err code" + RtspClient.getInstance().getLastError());
            
            setLastError(5302);
            RtspClient.getInstance().releaseRtspClientEngineer(mNetHandle);
            mNetHandle = -1;
            return false;
        }
        
        MyApplication.getInstance().sendBroadcast(new Intent("com.pelnezo.ivms8700.playback_toolbar_enable"));
        return true;
    }
    
    private String generateNotNCGFullUrl(String rtspUri,String startTime,String endTime){
        if(TextUtils.isEmpty(rtspUri)){
            return null;
        }
        String fullUrl;
        if(rtspUri.contains("?")){
            fullUrl = "%s&token=&begin=%s&end=%s";
        }else{
            fullUrl = "%s?token=&begin=%s&end=%s";
        }
        return String.format(fullUrl, rtspUri,startTime,endTime);
    }
    
    /**
     * 停止RTSP
     */
    private void stopRTSPNET()
    {
        // The -1 guard makes repeated calls harmless; the session is stopped before its engine is
        // released.
        if (mNetHandle != -1)
        {
            RtspClient.getInstance().stopRtspProc(mNetHandle);
            RtspClient.getInstance().releaseRtspClientEngineer(mNetHandle);
            mNetHandle = -1;
        }
    }
    
    /**
     * 发送异常
     */
    private void doException()
    {
        // The listener is notified before the flag is set; the flag then makes the timer callback
        // return early on every later tick.
        if (mExceptionListener != null)
        {
            mExceptionListener.onPlayBackExceptionBG();
        }
        mIsException = true;
    }
    
    /**
     * 网络回放结束
     */
    private void netPlaybackEnd()
    {
        // Setting the finish flag first stops the timer callback's checks before the null buffer
        // with size -1 is handed to the player.
        mPlaybackFinish = true;
        Player.getInstance().inputData(mPlayPort, null, -1);
    }
}
