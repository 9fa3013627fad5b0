/*
 * Plays a live camera stream. start opens the player through the base class, opens an RTSP session
 * whose data callback feeds packets into disposeStreamData, and then joins the shared
 * ReconnectTimer. Each one-second timer tick raises a counter, and every incoming data packet
 * resets it, so the counter only reaches ReconnectTimer.RECONNECT_SLEEP_LOOP when the stream has
 * been silent for that many ticks; the RTSP session is then torn down and rebuilt. start, stop and
 * reconnect all hold mStartStopPlayLock, and the STOP status that stop sets is what makes a later
 * reconnect give up.
 */
package com.pelnezo.ivms8700.component.pc;

import android.content.Intent;
import android.text.TextUtils;

import com.hik.mcrsdk.rtsp.RtspClient;
import com.hik.mcrsdk.rtsp.RtspClientCallback;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.param.BasePCParam;
import com.pelnezo.ivms8700.component.param.LiveViewPCParam8700;
import com.pelnezo.ivms8700.component.param.p.LocalPCDevice;
import com.pelnezo.ivms8700.util.Logger;

public class LiveViewPC extends BaseLiveViewPC
{

    /** TAG */
    private final String TAG = getClass().getSimpleName();
    
    /** RTSP数据回调 */
    private RtspClientCallback mRTSPDataCallback = null;
    
    /** 定时器回调，用于重连 */
    private ReconnectTimer.IReconnectTimerCallback mCallback = null;
    
    /** 回调计数锁 */
    private final Object mCallbackLock = new Object();
    
    /** 回调计数 */
    private int mCallbackAcount = 0;
    
    /**
     * 构造方法
     * @param param
     */
    public LiveViewPC(BasePCParam param)
    {
        super(param);
        // initCP runs here so both callbacks exist before start hands them to the RTSP engine and
        // the reconnect timer.
        initCP();
    }

    /**
     * 开始
     */
    public boolean start()
    {
        // This lock is shared with stop and the timer-driven reconnect, so a reconnect can never
        // interleave with starting or stopping.
        synchronized (mStartStopPlayLock)
        {
            // If the base start fails, this class has opened nothing yet, so it returns without
            // any cleanup.
            if(!super.start())
            {
                return false;
            }
            if(!startRTSP())
            {
                return false;
            }

            // When the player is not displaying after RTSP has started, both the session and the
            // player are shut down so no handle is left open, and the error is recorded as a
            // play-SDK error with code 0.
            if (!isDisplay())
            {
                mPlayStatus = PlayStatus.STOP;
                
                this.stopRTSPNET();
                this.closePlayer();
                
                this.setLastErrorPlaySDK(0);
                return false;
            }
            
            // Registration happens only after a successful start, so ticks are never counted for a
            // failed start; the first registration also starts the timer thread.
            ReconnectTimer.getInstance().registerReconnectCallback(mCallback);
            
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
            // Setting STOP first means a reconnect that gets the lock after this returns false
            // instead of reopening the session.
            mPlayStatus = PlayStatus.STOP;
            
            if (mRecordComponent.isRecording())
            {
                mRecordComponent.stopRecord();
            }
            this.stopRTSPNET();
            this.closePlayer();
            
            // Removes this view from the tick list; when it was the last callback, the timer
            // thread is ended.
            ReconnectTimer.getInstance().unregisterReconnectCallback(mCallback);
        }
    }
    
    // ---

    @Override
    public boolean ptzCtrl(boolean bStop, int iPTZCommand, int iSpeed, boolean isNcgDevice)
    {
        // PTZ needs a play port and a status other than STOP or START; otherwise error 5607 is
        // stored.
        if (-1 == mPlayPort || PlayStatus.STOP == mPlayStatus || PlayStatus.START == mPlayStatus)
        {
            this.setLastError(5607);
            return false;
        }
        
        LocalPCDevice device = (LocalPCDevice) getParam().getPCDevice();
        // bStop chooses the "STOP" command string, otherwise "START"; on failure the PTZ
        // component's own error code is copied.
        String ptzcmd = bStop ? "STOP" : "START";
        if (!this.mPTZCompoent.ptzCtrlOBLATIX(device, ptzcmd, iPTZCommand, iSpeed, isNcgDevice))
        {
            this.setLastError(this.mPTZCompoent.getLastError());
            return false;
        }
        return true;
    }
    
    @Override
    public boolean ptzPresetCtrl(int command, int iPresetIndex, boolean isNcgDevice)
    {
        if (-1 == mPlayPort || PlayStatus.STOP == mPlayStatus || PlayStatus.START == mPlayStatus)
        {
            this.setLastError(5607);
            return false;
        }
        
        LocalPCDevice device = (LocalPCDevice) getParam().getPCDevice();
        // Preset commands are always sent with "START", whatever the preset command is.
        if (!this.mPTZCompoent.ptzPresetCtrlOBLATIX(device, "START", command, iPresetIndex, isNcgDevice))
        {
            this.setLastError(this.mPTZCompoent.getLastError());
            return false;
        }
        return true;
    }
    
    // ---

    @Override
    protected void initCP()
    {
        // Every data packet goes through this class's disposeStreamData override, which resets the
        // silence counter first; message events are ignored.
        mRTSPDataCallback = new RtspClientCallback()
        {

            @Override
            public void onDataCallBack(int iHandle, int iDataType, byte[] pDataBuffer, int iDataSize, int iMediaType,
                    int iFrameType, int iStreamID)
            {
                
                disposeStreamData(iDataType, pDataBuffer, iDataSize);
            }

            @Override
            public void onMessageCallBack(int iHandle, int iEvent, int iUser, int iErrorCode, int iStreamID)
            {
                
            }
        };
        
        // The timer callback only counts ticks; the decision to reconnect is made in
        // addCallbackAcount.
        mCallback = new ReconnectTimer.IReconnectTimerCallback()
        {

            @Override
            public void onTimerCallback()
            {
                addCallbackAcount();
            }
        };
    }
    
    @Override
    protected LiveViewPCParam8700 getParam()
    {
        // The cast holds when the component comes from PlayComponentFactory, which builds this
        // class only for LiveViewPCParam8700.
        return (LiveViewPCParam8700) super.getParam();
    }
    
    @Override
    protected void disposeStreamData(int iDataType, byte[] pDataBuffer, int iDataSize)
    {
        // Reset happens before forwarding, so any packet that arrives counts as the stream being
        // alive.
        this.resetCallbackAcount();
        super.disposeStreamData(iDataType, pDataBuffer, iDataSize);
    }
    
    /**
     * 回调计数自增
     */
    private void addCallbackAcount()
    {
        synchronized (mCallbackLock)
        {
            // Example: with 1000 ms ticks and RECONNECT_SLEEP_LOOP 30, 30 ticks (about 30 s)
            // without data trigger reconnect. On success the count returns to 0; on failure it
            // stays at or above 30, so every following tick retries.
            ++mCallbackAcount;
            if (mCallbackAcount >= ReconnectTimer.RECONNECT_SLEEP_LOOP && reconnect())
            {
                mCallbackAcount = 0;
            }
        }
    }
    
    /**
     * 重连
     */
    private boolean reconnect()
    {
        // Called while mCallbackLock is held, so the lock order here is mCallbackLock then
        // mStartStopPlayLock.
        synchronized (mStartStopPlayLock)
        {
            // Once stop has run, no session is reopened and the caller keeps counting.
            if (mPlayStatus == PlayStatus.STOP)
            {
                return false;
            }
            
            // Only the network side is restarted; the player stays open, so the new session's data
            // goes to the same play port.
            stopRTSPNET();
            
            if (!startRTSP())
            {
                return false;
            }
            
            return true;
        }
    }
    
    /**
     * 开始RTSP
     */
    private boolean startRTSP()
    {
        LiveViewPCParam8700 param = getParam();
        LocalPCDevice device = (LocalPCDevice) param.getPCDevice();
        // streamType maps 1 to MAIN and every other value to SUB.
        String streamType = streamType(device.getStreamType());
        
        StringBuffer rtspUri = new StringBuffer();
        Logger.i(TAG,"startRTSP,CascadeFlag="+device.getCascadeFlag());
        // Cascade flag 0 builds a realplay URL from the camera id plus cnid, pnid and auth; any
        // other value builds an ncg URL from the GB system code.
        if(device.getCascadeFlag() == 0){
            rtspUri.append("rtsp://")
            .append(device.getDeviceMAGIP())
            .append(":")
            .append(device.getDeviceMAGPort())
            .append("/realplay://")
            .append(device.getCamearID())
            .append(":")
            .append(streamType)
            .append(":TCP?")
            .append("cnid=")
            .append(device.getCnid())
            .append("&")
            .append("pnid=")
            .append(device.getPnid())
            .append("&")
            .append("token=")
            .append("")
            .append("&")
            .append("auth=")
            .append(device.getAuth())
            .append("&")
            .append("redirect=")
            .append("0")
            .append("&");

            // Stream type 2 requests transcode=1 and any other type transcode=0; the remaining
            // query parameters are the same.
            if(device.getStreamType() != 2){
                rtspUri.append("transcode=0&resolution=2&bitrate=100&framerate=10&videotype=2&systemformat=2");
            }else{
                rtspUri.append("transcode=1&resolution=2&bitrate=100&framerate=10&videotype=2&systemformat=2");
            }
        }else{
            rtspUri.append("rtsp://")
            .append(device.getDeviceMAGIP())//MAGip
            .append(":")
            .append(device.getDeviceMAGPort())//MAGport
            .append("/ncg://")
            .append(device.getGbSysCode())
            .append(":")
            .append(streamType)
            .append("?")
            .append("token=&");

            if(device.getStreamType() != 2){
                rtspUri.append("transcode=0&resolution=2&bitrate=100&framerate=10&videotype=2&systemformat=2");
            }else{
                rtspUri.append("transcode=1&resolution=2&bitrate=100&framerate=10&videotype=2&systemformat=2");
            }
            
        }
        // A new engine is created on every call and bound to the data callback; -1 means creation
        // failed, and the RTSP SDK error is stored.
        mNetHandle = RtspClient.getInstance().createRtspClientEngine(mRTSPDataCallback, 0);
        if (-1 == mNetHandle)
        {
            this.setLastErrorRTSP(RtspClient.getInstance().getLastError());
            return false;
        }
        
        Logger.i(TAG, "RTSP:URL=" + rtspUri.toString());
        String userName = device.getUserName();
        String psw = device.getPassword();
        userName = userName == null || userName.trim().length() <= 0 ? "admin" : userName;
        device.setUserName(userName);
        psw = psw == null || psw.trim().length() <= 0 ? "12345" : psw;
        device.setPassword(psw);
        // On failure the engine is released and the handle is reset to -1, so stopRTSPNET will not
        // release it again; the broadcast tells the live toolbar to disable, and on success to
        // enable.
        if (!RtspClient.getInstance().startRtspProc(mNetHandle, rtspUri.toString(), device.getUserName(), device.getPassword()))
        {
            Logger.e(TAG, "RTSP err code" + RtspClient.getInstance().getLastError());
            
            setLastError(5302);
            RtspClient.getInstance().releaseRtspClientEngineer(mNetHandle);
            mNetHandle = -1;
            MyApplication.getInstance().sendBroadcast(new Intent("com.pelnezo.ivms8700.live_toolbar_unable"));
            return false;
        }
        MyApplication.getInstance().sendBroadcast(new Intent("com.pelnezo.ivms8700.live_toolbar_enable"));
        return true;
    }
    
    private String checkStrEmpty(String url)
    {
        return TextUtils.isEmpty(url) ? "" : url;
    }
    
    /**
     * Example: streamType(1) gives "MAIN"; streamType(0) or streamType(2) gives "SUB".
     */
    private String streamType(int type){
        String str = "";
        switch (type) {
        case 1:
            str = "MAIN";
            break;
        default:
            str = "SUB";
            break;
        }
        return str;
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
     * 重置回调计数
     */
    private void resetCallbackAcount()
    {
        // Runs on the RTSP data thread for every packet, so the lock keeps it ordered with the
        // timer thread's increment.
        synchronized (mCallbackLock)
        {
            mCallbackAcount = 0;
        }
    }
}
