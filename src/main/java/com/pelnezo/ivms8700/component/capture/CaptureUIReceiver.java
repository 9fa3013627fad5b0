/*
 * A loop step that only gates a capture on the Config decode flag. While decoding is on it shows
 * the decode_not_support toast; otherwise it calls the listener's onCaptureSucess and leaves the
 * capture itself to the listener.
 */
package com.pelnezo.ivms8700.component.capture;

import android.widget.Toast;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.base.loop.BaseLoopReceiver;
import com.pelnezo.ivms8700.data.Config;

public class CaptureUIReceiver extends BaseLoopReceiver
{
    
    private OnCaptureListener mListener;
    
    public CaptureUIReceiver(OnCaptureListener listener)
    {
        mListener = listener;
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
            // With a null listener, the non-decode path does nothing.
            if (mListener != null)
                mListener.onCaptureSucess();
            
        }
        
        return false;
    }
    
    public interface OnCaptureListener
    {
        public void onCaptureSucess();
    }
    
}
