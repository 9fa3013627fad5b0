/*
 * Runs one shared background thread that calls every registered IReconnectTimerCallback once per
 * RECONNECT_SLEEP_UNIT_MS. The thread starts with the first registration. When an unregistration
 * leaves the list empty, the quit flag is set and the caller waits for the thread to finish before
 * clearing it, so a later registration starts a fresh thread. Callbacks run on the timer thread
 * from a copy of the list taken under its lock, so the list can change while they run.
 */
package com.pelnezo.ivms8700.component.pc;

import java.util.ArrayList;

class ReconnectTimer implements Runnable
{
    /** ms单位时间 */
    public static int RECONNECT_SLEEP_UNIT_MS = 1000;
    
    /** 触发重连的计时次数 */
    public static int RECONNECT_SLEEP_LOOP = 30;
    
    /** 单例对象 */
    private static ReconnectTimer mSingleton = null;
    
    /** 线程 */
    private Thread mThread = null;
    
    /** 结束标识(外部写，内部读) */
    private boolean mQuitFlag = false;
    
    /** 回调列表，同时作为操作锁 */
    private final ArrayList<IReconnectTimerCallback> mCallbackList = new ArrayList<IReconnectTimerCallback>();
    
    public static ReconnectTimer getInstance()
    {
        if (mSingleton == null)
        {
            mSingleton = new ReconnectTimer();
        }
        return mSingleton;
    }
    
    /**
     * 注册回调
     */
    public synchronized void registerReconnectCallback(IReconnectTimerCallback callback)
    {
        synchronized (mCallbackList)
        {
            mCallbackList.add(callback);
        }
        
        // A thread is started only when none exists; resetting mQuitFlag lets a restarted loop run
        // after an earlier quit.
        if (mThread == null)
        {
            mQuitFlag = false;
            mThread = new Thread(this);
            mThread.start();
        }
    }
    
    /**
     * 注销回调
     */
    public synchronized void unregisterReconnectCallback(IReconnectTimerCallback callback)
    {
        synchronized (mCallbackList)
        {
            mCallbackList.remove(callback);
        }
        
        // Only an empty list ends the thread; join waits for the current sleep and callback round
        // to finish before the reference is cleared.
        if (mCallbackList.isEmpty())
        {
            mQuitFlag = true;
            try
            {
                if (mThread != null)
                {
                    mThread.join();
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            mThread = null;
        }
    }

    @Override
    public void run()
    {
        // The quit flag is checked once per round, so the thread can run one more round after it
        // is set.
        while (!mQuitFlag)
        {
            try
            {
                Thread.sleep(RECONNECT_SLEEP_UNIT_MS);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            
            ArrayList<IReconnectTimerCallback> callbacks;
            synchronized (mCallbackList)
            {
                // Copying under the lock means callbacks run without holding it, and a change to
                // the list during a round affects only the next round.
                callbacks = new ArrayList<IReconnectTimerCallback>(mCallbackList);
            }
            for (IReconnectTimerCallback callback : callbacks)
            {
                callback.onTimerCallback();
            }
        }
    }
    
    /**
     * 重连定时器回调接口
     */
    public interface IReconnectTimerCallback
    {
        
        /**
         * 回调(1s)
         */
        void onTimerCallback();
    }
}
