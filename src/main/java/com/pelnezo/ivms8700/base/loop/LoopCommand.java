package com.pelnezo.ivms8700.base.loop;

/**
 * 功能描述 :命令类<br>
 */
public class LoopCommand
{
    //是否为主线程命令
    private boolean mIsMain = false;
    
    //命令类型
    private CmdType mCmdType = CmdType.CAPTURE;
    
    //间隔时间,时间结束后执行
    private long mInterval = 0;
    /**
     * Invoker routes on this type; it accepts CHANNEL_ENABLE_CHANGE but does nothing with it.
     */
    public enum CmdType
    {
        CAPTURE, PTZ, UPDATE_CLOUD_MSG, CHANNEL_ENABLE_CHANGE
    }
    
    //接收者
    private BaseLoopReceiver mReceiver = null;
    
    
    /**
     * 功能描述:构造函数<br>
     * 
     * @param type
     * @param main
     * @param r
     */
    public LoopCommand(CmdType type, boolean main, BaseLoopReceiver r)
    {
        // The interval stays 0 here, so an UPDATE_CLOUD_MSG built this way is posted without
        // delay.
        mCmdType = type;
        mIsMain = main;
        mReceiver = r;
    }
    
    /**
     * 功能描述:带间隔时间的构造函数<br>
     * 
     * @param i 间隔时间
     */
    public LoopCommand(CmdType type, boolean main, BaseLoopReceiver r, long i)
    {
        this(type, main, r);
        // Milliseconds. Invoker uses it both as the postDelayed delay and as the minimum gap since
        // the last update request.
        mInterval = i;
    }
    /**
     * 功能描述:是否在主线程执行<br>
     * 
     * @return boolean
     */
    public boolean isMain()
    {
        return mIsMain;
    }
    
    public long getInterval()
    {
        return mInterval;
    }
    
    /**
     * 功能描述:命令类型<br>
     * 
     * @return CmdType
     */
    public CmdType getType()
    {
        return mCmdType;
    }
    /**
     * 功能描述: 执行命令<br>
     * 
     * @return boolean
     */
    public boolean execute()
    {
        // A null receiver throws NullPointerException here.
        return mReceiver.execute();
    }
    
    /**
     * 功能描述:Receiver名字<br>
     * 
     * @return String
     */
    public String getReceiverName()
    {
        return mReceiver.getClass().getName();
    }
    
}
