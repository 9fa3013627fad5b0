/*
 * Runs the start and stop of one BasePCReceiver on background threads, tracks a command status,
 * and reports results through OnCommandStatusListener. startTask takes effect once per instance:
 * it marks STARTING and spawns a thread that calls the receiver's start unless a stop was already
 * requested. That thread then sets PLAYING or IDLE and reports under the status lock. stopTask
 * works only after startTask, and only once: under the same lock it sets the stop flag, aborts the
 * receiver and marks STOPING. It then spawns a thread that waits for the start thread to finish
 * before stopping the receiver and reporting. The other commands call the receiver directly, with
 * no status check.
 */
package com.pelnezo.ivms8700.component.play;

import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.CustomRect;

/**
 * <实时预览和回放播放命令>
 */
public class PCCmd
{
    /**
     * Polling limit for the stop thread: 600 checks 50 ms apart allow about 30 seconds. These
     * fields are static and not final, so changing them affects every instance.
     */
    public static int WAIT_COUNT = 600;
    
    public static int WAIT_SPACE = 50;
    
    private final String TAG = getClass().getSimpleName();
    
    /**
     * 命令状态
     * 
     */
    public enum CommandStatus
    {
        /**
         * 命令空闲
         */
        IDLE,
        
        /**
         * 正在启动命令
         */
        STARTING,
        
        /**
         * 启动命令失败
         */
        STARTFAIL,
        
        /**
         * 正在播放
         */
        PLAYING,
        
        /**
         * 正在停止
         */
        STOPING
    }
    
    /**
     * 命令状态
     */
    private CommandStatus mCommandStatus = CommandStatus.IDLE;
    
    /**
     * 命令状态锁
     */
    private Object mCommandStatusLock = new Object();
    
    /**
     * 是否已开始
     */
    protected boolean mStartAction = false;
    
    /**
     * 是否已停止
     */
    protected boolean mStopAction = false;
    
    /**
     * 启动线程是否已结束
     */
    private volatile boolean mStartFinished = false;
    
    /**
     * 命令监听器
     */
    protected OnCommandStatusListener mOnCommandListener = null;
    
    /**
     * Set once in the constructor; every command goes to this receiver.
     */
    private BasePCReceiver mReceiver = null;
    
    private OnTrafficListener mTrafficListener = null;
    
    public interface OnTrafficListener
    {
        public long onTraffice();
    }
    
    /**
     * 启动和停止消息监听
     */
    public interface OnCommandStatusListener
    {
        /**
         * 停止播放完毕后在子线程回调
         */
        public void onStopCommandFinishBG(BasePCReceiver receiver);
        
        /**
         * 开始播放完毕后在子线程回调
         * 
         * @param success
         * @param error
         * @param receiver
         */
        public void onStartCommandFinishBG(boolean success, int error, BasePCReceiver receiver);
    }
    
    public PCCmd(BasePCReceiver receiver)
    {
        mReceiver = receiver;
        // Reads the receiver's current traffic value each time it is called.
        mTrafficListener = new OnTrafficListener()
        {
            
            @Override
            public long onTraffice()
            {
                return mReceiver.getTraffic();
                
            }
        };
    }
    
    /**
     * 启动任务
     */
    public synchronized void startTask()
    {
        // mStartAction is never reset, so later calls do nothing.
        if (!mStartAction)
        {
            mStartAction = true;
            setCommandStatus(CommandStatus.STARTING);
            new Thread()
            {
                @Override
                public void run()
                {
                    boolean succ = false;
                    // If stopTask ran before this thread got here, the receiver is never started
                    // and succ stays false.
                    if (!mStopAction)
                    {
                        succ = mReceiver.start();
                    }
                    
                    // Checking the stop flag and reporting under the same lock as stopTask means
                    // either the start result is reported before STOPING is set, or nothing is
                    // reported and the status stays STOPING.
                    synchronized (getCommandStatusLock())
                    {
                        if (!mStopAction)
                        {
                            if (succ)
                            {
                                setCommandStatus(CommandStatus.PLAYING);
                            }
                            else
                            {
                                setCommandStatus(CommandStatus.IDLE);
                            }
                            
                            if (mOnCommandListener != null)
                            {
                                // Takes the shared last error from ErrorsManager, which the
                                // receiver's start sets when it fails.
                                int errorCode = ErrorsManager.getInstance().getLastError();
                                mOnCommandListener.onStartCommandFinishBG(succ, errorCode, getReceiver());
                            }
                        }
                    }
                    // Set after any report and even when a stop was requested, because the stop
                    // thread waits for this flag.
                    mStartFinished = true;
                }
            }.start();
        }
    }
    
    /**
     * 关闭任务
     */
    public synchronized void stopTask()
    {
        // A stop before any start, or a second stop, does nothing and triggers no stop callback.
        if (mStartAction && !mStopAction)
        {
            synchronized (getCommandStatusLock())
            {
                mStopAction = true;
                // Abort lets a receiver still inside start give up early; LiveViewReceiver checks
                // isAbort after its base start.
                mReceiver.abort();
                setCommandStatus(CommandStatus.STOPING);
            }
            new Thread()
            {
                @Override
                public void run()
                {
                    for (int i = 0; i < WAIT_COUNT; i++)
                    {
                        // Locks the same monitor as startTask and stopTask while it checks the
                        // flag.
                        synchronized (PCCmd.this)
                        {
                            if (mStartFinished)
                            {
                                break;
                            }
                        }
                        
                        try
                        {
                            Thread.sleep(WAIT_SPACE);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        
                        // If the start thread has not finished after the last sleep, the thread
                        // logs a warning and returns; the receiver is not stopped and the listener
                        // is not told.
                        if (WAIT_COUNT - 1 == i)
                        {
                            Logger.w(TAG, "不应该发生，开启预览阻塞!", new Throwable("不应该发生，开启预览阻塞!"));
                            return;
                        }
                    }
                    
                    // Reached only after the start thread has finished, so the receiver's start
                    // and stop never overlap.
                    mReceiver.stop();
                    
                    if (mOnCommandListener != null)
                    {
                        mOnCommandListener.onStopCommandFinishBG(getReceiver());
                    }
                    
                }
            }.start();
        }
    }
    
    /**
     * 暂停
     */
    public boolean pause()
    {
        // Calls the receiver directly, with no synchronization and no check of the command status.
        return mReceiver.pause();
    }
    
    /**
     * 恢复
     */
    public boolean resume()
    {
        return mReceiver.resume();
    }
    
    /**
     * 快进
     */
    public boolean fastForward()
    {
        return mReceiver.fastForward();
    }
    
    /**
     * 慢放
     */
    public boolean slowForward()
    {
        return mReceiver.slowForward();
    }
    
    /**
     * 抓拍
     */
    public boolean capture()
    {
        return mReceiver.capture();
    }
    
    /**
     * 开始录像
     */
    public boolean startRecord()
    {
        return mReceiver.startRecord();
    }
    
    /**
     * 停止录像
     */
    public boolean stopRecord()
    {
        return mReceiver.stopRecord();
    }
    
    /**
     * 打开声音
     */
    public boolean openAudio()
    {
        return mReceiver.openAudio();
    }
    
    /**
     * 关闭声音
     */
    public boolean closeAudio()
    {
        return mReceiver.closeAudio();
    }
    
    /**
     * 设置显示区域
     */
    public boolean setDisplayRegion(boolean bIdentify, CustomRect rcIdentify, CustomRect rcDisplay)
    {
        return mReceiver.setDisplayRegion(bIdentify, rcIdentify, rcDisplay);
    }
    
    /**
     * 云台操作
     */
    public boolean ptzCtrl(boolean isStop, int iPTZCommond, int iStep, boolean isNcgDevice)
    {
        return mReceiver.ptzCtrl(isStop, iPTZCommond, iStep, isNcgDevice);
    }
    
    /**
     * 预置点操作
     */
    public boolean ptzPresetCtrl(int iCommond, int iIndex, boolean isNcgDevice)
    {
        return mReceiver.ptzPresetCtrl(iCommond, iIndex, isNcgDevice);
    }
    
    public BasePCReceiver getReceiver()
    {
        return mReceiver;
    }
    
    /**
     * Unsynchronized; inside this class, every change after STARTING is made while holding the
     * status lock.
     */
    public void setCommandStatus(CommandStatus commandStatus)
    {
        mCommandStatus = commandStatus;
    }
    
    public CommandStatus getCommandStatus()
    {
        return mCommandStatus;
    }
    
    public Object getCommandStatusLock()
    {
        return mCommandStatusLock;
    }
    
    public void setOnCommandStatusListener(OnCommandStatusListener onCommandListener)
    {
        mOnCommandListener = onCommandListener;
    }
    
    /**
     * Reads the status under the status lock, so the answer matches what the start and stop
     * threads last set.
     */
    public boolean isPlaying()
    {
        synchronized (getCommandStatusLock())
        {
            return getCommandStatus() == CommandStatus.PLAYING;
        }
    }
}
