/*
 * Takes one screenshot of a SurfaceView as a BaseLoopReceiver step. execute first checks the
 * Config decode flag, and while that flag is set it only shows the decode_not_support toast.
 * Otherwise the flag passed to the constructor chooses whether PlayBusiness's live-view instance
 * or its playback instance does the capture. Only the live-view path reports its result to the
 * optional listener.
 */
package com.pelnezo.ivms8700.component.capture;

import android.view.SurfaceView;
import android.widget.Toast;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.base.loop.BaseLoopReceiver;
import com.pelnezo.ivms8700.component.play.PlayBusiness;
import com.pelnezo.ivms8700.data.Config;

public class CaptureBGReceiver extends BaseLoopReceiver
{
    
    private SurfaceView mSurfaceView;
    
    /**
     * When true, execute captures through the live-view instance and reports the result to the
     * listener. When false, it captures through the playback instance and reports nothing.
     */
    private boolean mIsLiveView = false;
    
    private OnBGCaptureListener mOnBGCaptureListener;
    
    /**
     * This constructor leaves the listener null, so the result of a live-view capture is not
     * reported.
     */
    public CaptureBGReceiver(SurfaceView surface, boolean isPlayback)
    {
        mSurfaceView = surface;
        mIsLiveView = isPlayback;
    }
    
    public CaptureBGReceiver(SurfaceView surface, boolean isPlayback, OnBGCaptureListener listener)
    {
        mSurfaceView = surface;
        mIsLiveView = isPlayback;
        mOnBGCaptureListener = listener;
    }
    
    @Override
    public boolean execute()
    {
        
        boolean isDecode = Config.getIns().isDecode();
        if (isDecode)
        {
            Toast toast =
                Toast.makeText(MyApplication.getInstance().getApplicationContext(),
                    R.string.decode_not_support,
                    Toast.LENGTH_SHORT);
            toast.show();
        }
        else
        {
            
            if (mIsLiveView)
            {
                boolean isSuccess = PlayBusiness.getLiveViewInstance().capture(mSurfaceView);
                if (mOnBGCaptureListener != null)
                    mOnBGCaptureListener.onBGCaptureSucess(isSuccess);
            }
            else
            {
                PlayBusiness.getPlaybackInstance().capture(mSurfaceView);
            }
            
        }
        
        return false;
    }
    
    public interface OnBGCaptureListener
    {
        public void onBGCaptureSucess(boolean isSuccess);
    }
    
}
