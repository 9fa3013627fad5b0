/*
 * Plays back recorded video of one channel over a time range on a SurfaceView. The constructor
 * copies the start and end instants into the receiver's calendars. start() runs the base start and
 * abort check, copies the device's connection fields into a LocalPCDevice and builds a channel
 * descriptor. It wraps those, the surface holder and the time range into a playback parameter,
 * creates a play component from it, starts it and attaches end, OSD-time and exception listeners.
 * stop() aborts, then stops and releases that component, and PTZ requests are refused during
 * playback.
 */
package com.pelnezo.ivms8700.component.play;

import android.os.Handler;
import android.view.SurfaceView;

import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.component.param.PlayBackPCParam8700;
import com.pelnezo.ivms8700.component.param.p.LocalPCChannel;
import com.pelnezo.ivms8700.component.param.p.LocalPCDevice;
import com.pelnezo.ivms8700.component.pc.PlayComponentFactory;
import com.pelnezo.ivms8700.live.ConstantLive;
import com.pelnezo.ivms8700.live.base.BaseDevice;
import com.pelnezo.ivms8700.live.base.LocalChannel;
import com.pelnezo.ivms8700.live.base.LocalVideo;

import java.util.Calendar;

public class PlaybackReceiver extends BasePCReceiver
{
	public PlaybackReceiver(SurfaceView surfaceView, BaseDevice device,
			LocalChannel channel, Calendar startCalendar, Calendar endCalendar,
			boolean isSearchFile, Handler handler)
	{
		super(surfaceView, device, channel, handler);
		// Copies only the instant into the receiver's own calendar, so later changes to the
		// caller's Calendar do not move the range.
		mStartCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
		mEndCalendar.setTimeInMillis(endCalendar.getTimeInMillis());

		mIsSearchFile = isSearchFile;
	}

	@Override
	public synchronized boolean start()
	{
		if (!super.start())
		{
			return false;
		}

		// stop() calls abort(), so a receiver that has been stopped fails here before any
		// component is created.
		if (isAbort())
			return false;

		LocalVideo localVideo = getLocalDevice();
		LocalChannel localChannel = getLocalChannel();

		// With no device set, an empty LocalVideo lets the field copy below run on default values
		// instead of throwing.
		if (null == localVideo)
		{
			localVideo = new LocalVideo();
		}

		LocalPCDevice pcDevice = new LocalPCDevice(false, "");
		pcDevice.setAuth(localVideo.getAuth());
		pcDevice.setCamearID(localVideo.getCamearID());
		pcDevice.setCnid(localVideo.getCnid());
		pcDevice.setDeviceID(localVideo.getDeviceID());
		pcDevice.setDeviceMAGIP(localVideo.getDeviceMAGIP());
		pcDevice.setDeviceMAGPort(localVideo.getDeviceMAGPort());
		pcDevice.setDeviceName(localVideo.getDeviceName());
		pcDevice.setDeviceType(localVideo.getDeviceType());
		pcDevice.setIndexCode(localVideo.getIndexCode());
		pcDevice.setPassword(localVideo.getPassword());
		pcDevice.setPnid(localVideo.getPnid());
		pcDevice.setStreamType(localVideo.getStreamType());
		pcDevice.setUserName(localVideo.getUserName());
		pcDevice.setGbSysCode(localVideo.getGbSysCode());
		pcDevice.setCascadeFlag(localVideo.getCascadeFlag());

		// The stream type is fixed to ConstantLive.STREAM_TYPE rather than taken from the device's
		// stream type copied above.
		LocalPCChannel pcChannel = new LocalPCChannel(
				localChannel.getChannelType(), localChannel.getChannelNo(),
				ConstantLive.STREAM_TYPE);

		PlayBackPCParam8700 playParam = new PlayBackPCParam8700(
				getSurfaceView().getHolder(), pcDevice, pcChannel,
				mStartCalendar, mEndCalendar);
		mBasePC = PlayComponentFactory.createPlayComponent(playParam);
		// On failure the component's error code is published through ErrorsManager, and mBasePC
		// stays assigned until stop() releases it.
		if (!mBasePC.start())
		{
			ErrorsManager.getInstance().setLastError(mBasePC.getLastError());
			return false;
		}

		// 播放结束监听
		mBasePC.setOnEndPlayListener(mInPlayEndListener);
		// 录像播放OSD时间回调接口
		mBasePC.setOnOSDTimeListener(mInOSDTimerPCListener);
		// 回放异常
		mBasePC.setOnPlayBackExceptionListener(mInPlayBackExceptionListener);

		return true;
	}

	@Override
	public synchronized void stop()
	{
		super.stop();

		// Marking the receiver aborted first makes a later start() stop at its isAbort() check.
		abort();

		// Setting the field to null after release lets a repeated stop() skip this block.
		if (null != mBasePC)
		{
			mBasePC.stop();
			mBasePC.release();
			mBasePC = null;
		}
	}

	@Override
	public boolean ptzCtrl(boolean directCtrl, int direct, int speed,
			boolean flag)
	{
		// Playback has no PTZ, so both PTZ methods always report failure.
		return false;
	}

	@Override
	public boolean ptzPresetCtrl(int command, int presetIndex, boolean flag)
	{
		return false;
	}

	/**
	 * The cast assumes the device was a LocalVideo; any other BaseDevice subclass throws
	 * ClassCastException.
	 */
	private LocalVideo getLocalDevice()
	{
		return (LocalVideo) mBaseDevice;
	}

	private LocalChannel getLocalChannel()
	{
		return (LocalChannel) mBaseChannel;
	}
}
