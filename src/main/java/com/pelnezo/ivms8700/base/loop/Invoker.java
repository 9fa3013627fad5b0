/*
 * Routes lists of LoopCommand to either the main thread or one background HandlerThread, choosing
 * the path from the first command's type. Capture batches post each command to the UI or
 * background handler, and a new batch is dropped until both threads report the previous one
 * finished. Pan-tilt (PTZ) commands run one at a time on the background thread; commands arriving
 * meanwhile pile up and only the newest is run next. Cloud message updates are posted with a delay
 * on the UI thread and run only if no newer request came within the interval. The lazily created
 * singleton owns the background thread until existBGLoop quits it.
 */
package com.pelnezo.ivms8700.base.loop;

import android.os.Handler;
import android.os.HandlerThread;

import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.util.Logger;

import java.util.ArrayList;

/**
 * 功能描述 : 循环线程的调用者<br>
 * LoopCommand命令类<br>
 * LoopReceiver命令接收者<br>
 * Invoker调用者<br>
 */
public class Invoker
{
    private static final String TAG = "Invoker";
    
    private static final String BG_LOOPER_TRHEAD_ANME = "background_loop_thread";
    
    /**
     * Created on first getInstance call, which is synchronized so only one background thread is
     * ever started.
     */
    private static Invoker mSingleton = null;
    
    //主线程handler
    private Handler mUIHandler = null;
    
    //背景循环线程
    private HandlerThread mBGThread = null;
    
    //背景Handler
    private Handler mBGHandler = null;
    
    //需要在背景线程中执行ptz，及对应的任务
    private final ArrayList<LoopCommand> mPTZCmdList = new ArrayList<LoopCommand>();
    
    //对应截留的变量，保证之前执行的command执行完，再执行其他的，否则会出现截留失败的问题
    private boolean mIsCapturePreUICmdFinish = true;
    
    /**
     * Each flag is cleared when a capture task is posted to its thread and set again by that task
     * after it runs; both must be true before a new capture batch is accepted.
     */
    private boolean mIsCapturePreBGCmdFinish = true;
    
    //更新消息时间控制
    private long mUpdateMessageLastTime = 0;
    
    /**
     * 功能描述:构造函数<br>
     */
    private Invoker()
    {
        mUIHandler = new Handler(MyApplication.getInstance().getMainLooper());
        mBGThread = new HandlerThread(BG_LOOPER_TRHEAD_ANME);
        mBGThread.start();
        // getLooper waits until the started thread has its looper and returns null only if the
        // thread is not alive; in that case the handler binds to the calling thread's looper
        // instead.
        if(null == mBGThread.getLooper())
        {
            mBGHandler = new Handler();
        }
        else
        {
            mBGHandler = new Handler(mBGThread.getLooper());
        }
    }
    
    /**
     * 功能描述:单例<br>
     * 
     * @return Invoker
     */
    synchronized public static Invoker getInstance()
    {
        if (null == mSingleton)
        {
            mSingleton = new Invoker();
        }
        return mSingleton;
    }
    
    /**
     * 功能描述:执行命令<br>
     * 
     * @param cmdList
     */
    public void execute(final ArrayList<LoopCommand> cmdList)
    {
        if (null == cmdList || cmdList.isEmpty())
        {
            return;
        }
        
        // Only the first command's type picks the branch; PTZ and cloud update paths use only that
        // first element and ignore the rest.
        if(LoopCommand.CmdType.CAPTURE == cmdList.get(0).getType())
        {
            //截留需要执行多次，TV-IN，TV-Out，D1-In等，所以需要全部保存
            exeCapture(cmdList);
        }
        else if(LoopCommand.CmdType.PTZ == cmdList.get(0).getType())
        {
            exePTZ(cmdList.get(0));
        }
        else if(LoopCommand.CmdType.CHANNEL_ENABLE_CHANGE == cmdList.get(0).getType())
        {
            //通道使能变化命令不在此执行
        }
        else if(LoopCommand.CmdType.UPDATE_CLOUD_MSG == cmdList.get(0).getType())
        {
            exeUpdateCloudMessage(cmdList.get(0));
        }
    }
    
    /**
     * 功能描述:退出背景循环线程<br>
     */
    public void existBGLoop()
    {
        // Quitting the looper drops messages still waiting in the background queue, so pending PTZ
        // or capture tasks never run.
        if(mBGThread.isAlive())
        {
            mBGThread.quit();
        }
    }
    
    /**
     * 功能描述:<br>
     * 在背景线程中执行云台命令，执行期间只保留最后一条待执行命令
     * 
     * @param cmd
     */
    private void exePTZ(final LoopCommand cmd)
    {
        synchronized (mPTZCmdList)
        {
            if(cmd.isMain())
            {
                Logger.i(TAG, "Invoker 云台控制操作命令应该在后台线程执行");
            }
            else
            {
                // A non-empty list means a PTZTask is already posted or running, so the command is
                // only queued and the running task picks the newest one when it finishes.
                if(!mPTZCmdList.isEmpty())
                {
                    mPTZCmdList.add(cmd);
                }
                else
                {
                    mPTZCmdList.add(cmd);
                    mBGHandler.post(new PTZTask(cmd));
                }
            }
        }
    }
    
    /**
     * 功能描述:执行截留命令<br>
     * 
     * @param cmdList
     */
    synchronized private void exeCapture(final ArrayList<LoopCommand> cmdList)
    {
        //此判断，保证线程循环消息截留时，上次消息时执行完的
        final boolean preEnd = mIsCapturePreUICmdFinish & mIsCapturePreBGCmdFinish;
        // For example, if a background capture is still running, mIsCapturePreBGCmdFinish is
        // false, preEnd is false and the whole new batch is discarded, not delayed.
        if(!preEnd)
        {
            Logger.i(TAG, "Invoker preEnd: " + preEnd + " 执行太频繁了");
            return;
        }
        
        for(final LoopCommand cmd : cmdList)
        {
            synchronized (mPTZCmdList)
            {
                //在主线程中执行
                if(cmd.isMain())
                {
                    mIsCapturePreUICmdFinish = false;
                    mUIHandler.post(new CaptureTask(cmd, cmd.isMain()));
                }
                else
                {
                    mIsCapturePreBGCmdFinish = false;
                    mBGHandler.post(new CaptureTask(cmd, cmd.isMain()));
                }
            }
        }
    }
    
    /**
     * 功能描述:延迟更新消息<br>
     * 
     * @param cmd
     */
    private void exeUpdateCloudMessage(LoopCommand cmd)
    {
        if(!cmd.isMain())
        {
            Logger.i(TAG, "Invoker 更新消息操作应该在UI线程执行");
        }
        // Every request overwrites this time, so only the most recent request's delayed task can
        // pass the check in CloudMsgUpdateTask.
        mUpdateMessageLastTime = System.currentTimeMillis();
        mUIHandler.postDelayed(new CloudMsgUpdateTask(cmd), cmd.getInterval());
    }
    
    /**
     * 功能描述:截图任务线程<br>
     * 
     */
    private class CaptureTask implements Runnable
    {
        private LoopCommand mCmd = null;
        private boolean mIsUI = false;
        private CaptureTask(LoopCommand c, boolean isUI)
        {
            mCmd = c;
            mIsUI = isUI;
        }

        @Override
        public void run()
        {
            mCmd.execute();
            // Locks the same monitor as the synchronized exeCapture so the flags are read and
            // written consistently across the two threads.
            synchronized (Invoker.this)
            {
                if(mIsUI)
                {
                    mIsCapturePreUICmdFinish = true;
                }
                else
                {
                    mIsCapturePreBGCmdFinish = true;
                }
            }
        }
    }
    
    /**
     * 功能描述:云台任务线程<br>
     * 
     */
    private class PTZTask implements Runnable
    {
        private LoopCommand mCmd = null;
        
        private PTZTask(LoopCommand c)
        {
            mCmd = c;
        }

        @Override
        public void run()
        {
            mCmd.execute();
            
            synchronized (mPTZCmdList)
            {
                // Size one means only the command just run was queued. With [A, B, C], C is posted
                // after A and B is dropped.
                if(mPTZCmdList.size() <= 1)
                {
                    mPTZCmdList.clear();
                }
                else
                {
                    LoopCommand c = mPTZCmdList.get(mPTZCmdList.size()-1);
                    mPTZCmdList.clear();
                    mBGHandler.post(new PTZTask(c));
                }
            }
        }
    }
    
    
    /**
     * 功能描述:<br>
     * 更新消息任务
     */
    private class CloudMsgUpdateTask implements Runnable
    {

        private LoopCommand mCmd = null;
        
        private CloudMsgUpdateTask(LoopCommand cmd)
        {
            mCmd = cmd;
        }
        
        @Override
        public void run()
        {
            long curTime = System.currentTimeMillis();
            //如果距上次时间小于要求间隔，则不更新
            if(curTime - mUpdateMessageLastTime >= mCmd.getInterval())
            {
                mCmd.execute();
            }
        }
        
    }
}
