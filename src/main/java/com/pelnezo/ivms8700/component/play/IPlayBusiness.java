package com.pelnezo.ivms8700.component.play;

import android.content.Context;
import android.view.SurfaceView;

import com.pelnezo.ivms8700.live.base.BaseChannel;
import com.pelnezo.ivms8700.live.base.BaseDevice;
import com.pelnezo.ivms8700.live.base.LocalChannel;
import com.pelnezo.ivms8700.widget.CustomRect;
import com.pelnezo.ivms8700.widget.WindowStruct;

import java.util.Calendar;

/**
 * <播放业务接口>
 */
public interface IPlayBusiness
{
    /**
     * 开始实时预览
     * 
     * @param surfaceView
     * @param device
     * @param channel
     */
    void startLiveView(SurfaceView surfaceView, BaseDevice device, LocalChannel channel);
    
    /**
     * 开始回放
     * 
     * @param surfaceView
     * @param device
     * @param channel
     * @param startTime
     * @param endTime
     * @param isLocal
     */
    public void startPlayback(SurfaceView surfaceView, BaseDevice device, LocalChannel channel,
        Calendar startTime, Calendar endTime, boolean isLocal);
    
    /**
     * 停止预览或回放
     * 
     * @param surfaceView
     * @param isNeedTrafficValue 是否需要返回流量
     * @return
     */
    public PCCmd stop(SurfaceView surfaceView, boolean isNeedTrafficValue);
    
    /**
     * 停止预览或回放
     * 
     * @param device
     * @param isNeedTrafficValue
     */
    public void stop(BaseDevice device, boolean isNeedTrafficValue);
    
    /**
     * 暂停回放
     * 
     * @param surfaceView
     * @return
     */
    public boolean pause(SurfaceView surfaceView);
    
    /**
     * 回放恢复
     * 
     * @param surfaceView
     * @return
     */
    public boolean resume(SurfaceView surfaceView);
    
    /**
     * 快进
     * 
     * @param surfaceView
     * @return
     */
    public boolean fastForward(SurfaceView surfaceView);
    
    /**
     * 慢放
     * 
     * @param surfaceView
     * @return
     */
    public boolean slowForward(SurfaceView surfaceView);
    
    /**
     * 抓拍
     * 
     * @param surfaceView
     * @return
     */
    public boolean capture(SurfaceView surfaceView);
    
    /**
     * 开始录像
     * 
     * @param surfaceView
     * @return
     */
    public boolean startRecord(SurfaceView surfaceView);
    
    /**
     * 
     * 停止录像
     * @param surfaceView 源
     * @return
     */
    public boolean stopRecord(SurfaceView surfaceView);
    
    /**
     * 
     * 打开声音
     * @param surfaceView 源
     * @return
     */
    public boolean openAudio(SurfaceView surfaceView);
    
    /**
     * 
     * 关闭声音
     * @param surfaceView 源
     * @return
     */
    public boolean closeAudio(SurfaceView surfaceView);
    
    /**
     * 
     * 设置显示区域
     * @param surfaceView 源
     * @param bIdentify 是否启用
     * @param rcIdentify 原始区域
     * @param rcDisplay 当前区域
     * @return
     */
    public boolean setDisplayRegion(SurfaceView surfaceView, boolean bIdentify, CustomRect rcIdentify,
        CustomRect rcDisplay);
    
    /**
     * 云台控制
     * 
     * @param surfaceView
     * @param isStop 是否停止操作
     * @param iPTZCommond 指令
     * @param iStep 速度
     * @param isNcgDevice
     * @return
     */
    public boolean ptzCtrl(SurfaceView surfaceView, boolean isStop, int iPTZCommond, int iStep, boolean isNcgDevice);
    
    /**
     * 预置点控制
     * 
     * @param surfaceView
     * @param command
     * @param index
     * @param isNcgDevice
     * @return
     */
    public boolean ptzPresetCtrl(SurfaceView surfaceView, int command, int index, boolean isNcgDevice);
    
    /**
     * 
     * 获取BaseDevice
     * 
     * @param surfaceView
     * @return
     */
    public BaseDevice getDevice(SurfaceView surfaceView);
    
    /**
     * 
     * 获取BaseChannel
     * 
     * @param surfaceView
     * @return
     */
    public BaseChannel getChannel(SurfaceView surfaceView);
    
    /**
     * 设置OSD时间监听器
     * 
     * @param listener
     */
    public void setOnOSDTimeListener(BasePCReceiver.OnOSDTimeListener listener);
    
    /**
     * 
     * 启动一个SurfaceView的萤石播放对象
     * 
     * @param context
     * @param wins
     */
    public void startOblatixLiveView(Context context, WindowStruct wins);
    
    /**
     * 设置播放状态刷新监听器
     * 
     * @param listener
     */
    public void setOnPlayStatusListener(OnPlayStatusListener listener);
    
    /**
     * The first three callbacks match OnWindowListener, with the same argument types. Play
     * finished and play exception are added. Each callback carries the BasePCReceiver it concerns,
     * so one listener can serve several windows.
     */
    public interface OnPlayStatusListener
    {
        /**
         * 重连UI刷新
         * 
         * @param receiver
         */
        void onReStartUI(BasePCReceiver receiver);
        
        /**
         * 开始播放完毕UI刷新
         * 
         * @param isSuccess
         * @param error
         * @param indexCode
         * @param model
         */
        void onStartFinishUI(boolean isSuccess, int error, String indexCode, BasePCReceiver model);
        
        /**
         * 停止播放完毕UI刷新
         * 
         * @param model
         */
        void onStopFinishUI(BasePCReceiver model);
        
        /**
         * 播放完毕UI刷新
         * 
         * @param model
         */
        void onPlayFinishedUI(BasePCReceiver model);
        
        /**
         * 播放异常通知UI
         * 
         * @param model
         */
        void onPlayExceptionUI(BasePCReceiver model);
    }
    
    /**
     * 设置录像异常监听器
     * 
     * @param listener
     */
    public void setOnRecordExceptionListener(BasePCReceiver.OnRecordExceptionListener listener);
}
