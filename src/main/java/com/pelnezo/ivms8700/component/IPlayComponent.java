/*
 * Declares the operations of a video playback component: start, stop and release; audio on and
 * off; display region; pan-tilt commands and presets; snapshot capture; recording to a file;
 * pause, resume, speed changes and seeking. It also declares listeners for end of playback,
 * on-screen time and exceptions. Most operations return a boolean result, and getLastError returns
 * an int code.
 */
package com.pelnezo.ivms8700.component;

import com.pelnezo.ivms8700.component.param.p.PCRect;
import com.pelnezo.ivms8700.component.record.IRecordComponent;

public interface IPlayComponent {
	
	public static interface OnEndPlayPCListener {
		public void onPlayEndBG();
	}
	
	public static interface OnOSDTimePCListener {
		public void onOSDTimeBG(long paramLong);
	}
	
	public static interface PlayBackExceptionPCListener {
		public void onPlayBackExceptionBG();
	}
	
	public boolean start();
	
	public int getLastError();
	
	public boolean setDisplayRegion(boolean is3DZoon, PCRect srcPcRect, PCRect dispPcRect);
	
	public boolean openAudio();
	
	public boolean closeAudio();

	public boolean stopRecord();
	
	public void stop();
	
	public void release();
	
	public long getTotalTime();
	
	public int getPlayTime();

	public boolean ptzCtrl(boolean start, int command, int speed, boolean high);
	
	public boolean ptzPresetCtrl(int command, int index, boolean high);
	
	public long getTraffic();
	
	public void setOnOSDTimeListener(OnOSDTimePCListener listener);
	
	public void setOnEndPlayListener(OnEndPlayPCListener paramOnEndPlayPCListener);
	
	public void setOnPlayBackExceptionListener(PlayBackExceptionPCListener paramPlayBackExceptionPCListener);
	
	public void setOnRecordExceptionListener(IRecordComponent.IRecordStatusListener paramIRecordStatusListener);
	
	/**
	 * Returns a JpegData that holds the image bytes, their size and the picture width and height.
	 */
	public JpegData capture();
	
	public boolean startRecordWithFilePath(String filePathName, String picFilepath);
	
	public boolean pause();
	
	public boolean resume();
	
	public boolean slowForward();
	
	public boolean fastForward();
	
	/**
	 * Takes a long, while getPlayTime returns an int.
	 */
	public boolean setPlayTime(long time);
}
