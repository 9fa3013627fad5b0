/*
 * Keeps one last error code per thread in a shared singleton and turns codes into localized
 * messages. The setters store a code for the calling thread only. The RTSP and play-library
 * setters first add their base offset from LastErrorCode. getLastError reads the code back, so it
 * must be called on the thread that set it. getErrorString maps a few known codes to string
 * resources and formats every other code as a generic message.
 */
package com.pelnezo.ivms8700.component.error;

import android.content.Context;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;

/**
 * 错误管理的实现类。该类采用单例模式，按线程保存错误码，并提供获得错误翻译。
 */
public class ErrorsManager
{
    
    private static ErrorsManager mInstance;
    
    private Context mContext;
    
    /**
     * 线程本地变量，保存该应用程序的每个线程的错误
     */
    private ThreadLocal<Integer> mThreadLocal;
    
    /**
     * @return 错误管理类的实例
     */
    public synchronized static ErrorsManager getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new ErrorsManager();
        }
        return mInstance;
    }
    
    private ErrorsManager()
    {
    
        mThreadLocal = new ThreadLocal<Integer>();
        // Taken from MyApplication once, on the first getInstance call. getErrorString needs it to
        // be non-null in order to look up strings.
        mContext = MyApplication.getInstance();
    }
    
    /**
     * @param errorCode SDK错误值
     */
    public void setLastError(int errorCode)
    {
        mThreadLocal.set(errorCode);
    }
    
    /**
     * 保存RTSP错误码
     */
    public void setLastErrorRTSP(int errorCode)
    {
        // For example, RTSP code 410 is stored as 340410, which equals
        // ERROR_RTSP_DEVICE_CONNECTION_LIMIT.
        int rtspErrorCode = LastErrorCode.ERROR_RTSP_BASE_ERROR + errorCode;
        mThreadLocal.set(rtspErrorCode);
    }
    
    /**
     * 保存播放库错误码
     */
    public void setLastErrorPlaySDK(int errorCode)
    {
        // A play-library code of 0 becomes 8000, which getErrorString shows as a playback
        // exception. A code of 5 becomes 8005, which falls through to the generic message.
        int playSDKErrorCode = LastErrorCode.ERRIR_PLAYSDK_BASE_ERROR + errorCode;
        mThreadLocal.set(playSDKErrorCode);
    }
    
    /** 当前线程的最后错误码 */
    public int getLastError()
    {
        Integer error = mThreadLocal.get();
        // A thread that never set an error gets 0, the value of ERROR_DEFALT.
        return error == null ? 0 : error;
    }
    
    /**
     * @param errorCode 最后的SDK错误码
     * @return 根据错误码，得到错误对应的错误描述
     */
    public String getErrorString(int errorCode)
    {
        String errorString = null;
        switch (errorCode)
        {
            case LastErrorCode.ERROR_NETWORK_NOT_REACHABLE:
            case LastErrorCode.ERROR_WEB_NET_EXCEPTION:
                errorString = mContext.getString(R.string.kErrorNetworkNotReachable);
                break;
            case LastErrorCode.ERROR_WEB_SERVER_EXCEPTION:
                errorString = mContext.getString(R.string.kServerError);
                break;
            case LastErrorCode.ERROR_PLAYBACK_EXCEPTION:
            case LastErrorCode.ERROR_PLAY_EXCEPTION:
            case LastErrorCode.ERRIR_PLAYSDK_BASE_ERROR:
                errorString = mContext.getString(R.string.kErrorPlaybackException);
                break;
            case LastErrorCode.ERROR_NO_RECORD_FILE:
                errorString = mContext.getString(R.string.kErrorPlaybackNoRecording);
                break;
            case LastErrorCode.ERROR_RECORD_START:
                errorString = mContext.getString(R.string.kErrorStartRecordFail);
                break;
            case LastErrorCode.ERROR_RECORD_FULL:
                errorString = mContext.getString(R.string.kExternalStoragyInsufficientSpace);
                break;
                
            case LastErrorCode.ERROR_GET_NET_DATA_FAIL:
                errorString = mContext.getString(R.string.kErrorGetNetDataFail);
                break;
            
            default:
                // An unmapped code such as 101013 gives the kErrorCode string followed by ":
                // 101013".
                errorString = mContext.getString(R.string.kErrorCode) + ": " + errorCode;
                break;
        }
        
        return errorString;
    }
    
}
