/*
 * Starts live view for one device channel. It copies the bound device's and channel's connection
 * fields into play-component parameters, builds a component through the factory and starts it on
 * the surface's holder. On failure it records an error code in ErrorsManager, which callers read
 * afterwards. PTZ and preset commands go to that component, while pause, resume, fast and slow
 * forward always return false. start and stop are synchronized on the receiver; the PTZ methods
 * are not.
 */
package com.pelnezo.ivms8700.component.play;

import android.os.Handler;
import android.view.SurfaceView;

import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.component.param.LiveViewPCParam8700;
import com.pelnezo.ivms8700.component.param.p.LocalPCChannel;
import com.pelnezo.ivms8700.component.param.p.LocalPCDevice;
import com.pelnezo.ivms8700.component.pc.PlayComponentFactory;
import com.pelnezo.ivms8700.live.base.BaseDevice;
import com.pelnezo.ivms8700.live.base.LocalChannel;
import com.pelnezo.ivms8700.live.base.LocalVideo;

/**
 * <实时视频>
 * 
 */
public class LiveViewReceiver extends BasePCReceiver
{
    /**
     * 
     * 参数构造初始化
     * 
     * @param surfaceView
     * @param device
     * @param channel
     * @param handler
     */
    public LiveViewReceiver(SurfaceView surfaceView, BaseDevice device, LocalChannel channel, Handler handler)
    {
        super(surfaceView, device, channel, handler);
    }
    
    @Override
    public synchronized boolean start()
    {
        // Setup runs only if the base start succeeds.
        if (super.start())
        {
            // An abort raised before setup, for example by a stop command, ends the start here;
            // the last error is set to 0 rather than keeping an earlier code.
            if (isAbort())
            {
                ErrorsManager.getInstance().setLastError(0);
                return false;
            }
            
            // Both casts throw ClassCastException if the receiver was built with another device or
            // channel type.
            LocalVideo device = getLocalDevice();
            LocalChannel channel = getLocalChannel();
            
            LocalPCDevice localPCDevice = new LocalPCDevice(false, "");
            
            // 取值
            localPCDevice.setAuth(device.getAuth());
            localPCDevice.setCamearID(device.getCamearID());
            localPCDevice.setCnid(device.getCnid());
            localPCDevice.setDeviceID(device.getDeviceID());
            localPCDevice.setDeviceMAGIP(device.getDeviceMAGIP());
            localPCDevice.setDeviceMAGPort(device.getDeviceMAGPort());
            localPCDevice.setDeviceName(device.getDeviceName());
            localPCDevice.setDeviceType(device.getDeviceType());
            localPCDevice.setIndexCode(device.getIndexCode());
            localPCDevice.setPassword(device.getPassword());
            localPCDevice.setPnid(device.getPnid());
            localPCDevice.setStreamType(device.getStreamType());
            localPCDevice.setUserName(device.getUserName());
            localPCDevice.setCascadeFlag(device.getCascadeFlag());
            localPCDevice.setGbSysCode(device.getGbSysCode());
            
            LocalPCChannel localPCChannel = null;
            // With no channel, type 1 and number 1 are used, along with the device's own stream
            // type.
            if (channel == null)
            {
                localPCChannel = new LocalPCChannel(1, 1, device.getStreamType());
            }
            else
            {
                localPCChannel = new LocalPCChannel(channel.getChannelType(), channel.getChannelNo(), channel
                    .getStreamType());
            }
            
            LiveViewPCParam8700 param =
                new LiveViewPCParam8700(getSurfaceView().getHolder(), localPCDevice, localPCChannel);
            
            // Assigned before start so that stop can still stop and release a component whose
            // start failed.
            mBasePC = PlayComponentFactory.createPlayComponent(param);
            
            if (mBasePC.start())
            {
                return true;
            }
            else
            {
                // Copies the component's error code so that callers reading ErrorsManager see why
                // the start failed.
                ErrorsManager.getInstance().setLastError(mBasePC.getLastError());
            }
        }
        
        return false;
    }
    
    @Override
    public synchronized void stop()
    {
        // Aborts after the base stop, then tears down the component; once it is null, the PTZ
        // methods report code 5607.
        super.stop();
        abort();
        
        if (mBasePC != null)
        {
            mBasePC.stop();
            
            mBasePC.release();
            mBasePC = null;
        }
    }
    
    @Override
    public boolean ptzCtrl(boolean isStop, int iPTZCommond, int iStep, boolean isNcgDevice)
    {
        // Without a component, 5607 is recorded and false returned, without any call.
        if (mBasePC == null)
        {
            ErrorsManager.getInstance().setLastError(5607);
            return false;
        }
        
        // On failure the component's own error code replaces the last error.
        if (!mBasePC.ptzCtrl(isStop, iPTZCommond, iStep, isNcgDevice))
        {
            ErrorsManager.getInstance().setLastError(mBasePC.getLastError());
            return false;
        }
        return true;
    }
    
    @Override
    public boolean ptzPresetCtrl(int iCommond, int iIndex, boolean isNcgDevice)
    {
        if (mBasePC == null)
        {
            ErrorsManager.getInstance().setLastError(5607);
            return false;
        }
        
        if (!mBasePC.ptzPresetCtrl(iCommond, iIndex, isNcgDevice))
        {
            ErrorsManager.getInstance().setLastError(mBasePC.getLastError());
            return false;
        }
        return true;
    }
    
    /**
     * Always false, with no component call; this also holds for resume, fastForward and
     * slowForward.
     */
    @Override
    public boolean pause()
    {
        return false;
    }
    
    @Override
    public boolean resume()
    {
        return false;
    }
    
    @Override
    public boolean fastForward()
    {
        return false;
    }
    
    @Override
    public boolean slowForward()
    {
        return false;
    }
    
    /**
     * Unchecked downcast of the base device field.
     */
    private LocalVideo getLocalDevice()
    {
        return (LocalVideo)mBaseDevice;
    }
    
    private LocalChannel getLocalChannel()
    {
        return (LocalChannel)mBaseChannel;
    }
    
}
