/*
 * Plays a local file through the player library onto the parameter's SurfaceHolder. start opens
 * the file in a fixed sequence: check the surface, take a port, register the index callback, open
 * the file, play, then register the end callback. A failure at any step undoes the steps before it
 * and resets the port to -1. The status moves from START to PLAY, toggles between PLAY and PAUSE,
 * and ends at STOP. Seeking maps a time to a frame number in proportion to the file length.
 * Recording, PTZ and OSD callbacks are not supported.
 */
package com.pelnezo.ivms8700.component.pc;

import android.view.SurfaceHolder;

import com.pelnezo.ivms8700.component.IPlayComponent;
import com.pelnezo.ivms8700.component.param.BasePCParam;
import com.pelnezo.ivms8700.component.param.FilePCParam;
import com.pelnezo.ivms8700.component.record.IRecordComponent;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

/*************************************************
 * 本地文件的播放类
 ***********************************************************/
public class FilePC extends BasePC {

	public FilePC(BasePCParam param) {
		super(param);
		// The index callback must exist before start, because openPlayerFile registers it and
		// aborts if registration fails.
		initCP();

	}

	/********************************************
	 * 本地文件索引回调
	 ********************************************/
	private PlayerCallBack.PlayerFileRefCB mPlayerFileRefCB = null;

	/**
	 * 构造函数中调用
	 */
	@Override
	protected void initCP() {
		// The callback body is empty; it exists only so setFileRefCB receives a non-null callback
		// object.
		mPlayerFileRefCB = new PlayerCallBack.PlayerFileRefCB() {
			@Override
			public void onFileRefDone(int nPort) {
			}
		};

	}

	@Override
	protected FilePCParam getParam() {
		// This assumes the constructor parameter is a FilePCParam; any other type throws
		// ClassCastException on first use.
		return (FilePCParam) super.getParam();
	}

	@Override
	public boolean startRecordWithFilePath(String fileName, String password) {
		// 本地文件播放不支持录像
		return false;
	}

	@Override
	public void setOnRecordExceptionListener(IRecordComponent.IRecordStatusListener listener) {

	}

	@Override
	public boolean stopRecord() {
		return false;
	}
	
	@Override
	public boolean ptzCtrl(boolean isStop, int command, int speed, boolean isNcgDevice) {
		return false;
	}

	@Override
	public boolean ptzPresetCtrl(int command, int presetIndex, boolean isNcgDevice) {
		return false;
	}

	@Override
	public void setOnOSDTimeListener(IPlayComponent.OnOSDTimePCListener listener) {

	}

	@Override
	public boolean start() {
		
		// The base start runs outside the lock. Opening the file runs under mStartStopPlayLock, so
		// it cannot interleave with stop.
		super.start();
		synchronized (mStartStopPlayLock) {

			// 本地播放
			return openPlayerFile();
		}
	}

	@Override
	public void stop() {
		synchronized (mStartStopPlayLock) {

			// The status becomes STOP even when no port was ever opened.
			mPlayStatus = PlayStatus.STOP;

			// The player is closed and the surface callback removed only when a port is held.
			if (mPlayPort >= 0) {
				// 关闭本地文件播放器
				closePlayer();

				// 释放播放SurfacView的句柄
				FilePCParam param = getParam();
				param.getSurfaceHolder().removeCallback(this);
			}
		}
	}

	@Override
	public boolean pause() {

		// Pause is accepted only from PLAY and resume only from PAUSE; otherwise error 5607 is
		// set. The second pause argument is 1 to pause and 0 to resume.
		if ((-1 == mPlayPort) || (PlayStatus.PLAY != mPlayStatus)) {
			setLastError(5607);
			return false;
		}
		if (!Player.getInstance().pause(mPlayPort, 1)) {
			setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
			return false;
		}
		mPlayStatus = PlayStatus.PAUSE;
		return true;
	}

	@Override
	public boolean resume() {

		if ((-1 == mPlayPort) || (PlayStatus.PAUSE != mPlayStatus)) {
			setLastError(5607);
			return false;
		}
		if (!Player.getInstance().pause(mPlayPort, 0)) {
			setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
			return false;
		}
		mPlayStatus = PlayStatus.PLAY;
		return true;
	}

	@Override
	public boolean setPlayTime(long playTime) {

		if ((-1 == mPlayPort) || (PlayStatus.STOP == mPlayStatus)
				|| (PlayStatus.START == mPlayStatus)) {
			setLastError(5607);
			return false;
		}

		// Seeking needs a positive total time; a 0 or -1 result rejects the seek. getTotalTime has
		// already set the error on -1.
		long lTotalTime = getTotalTime();
		if (lTotalTime <= 0) {
			return false;
		}

		int iTotalFrame = getTotalFrames();

		// playTime must use the same unit as getFileTime. Example: playTime 30000 of a total of
		// 120000 gives 0.25; with 3000 frames that is frame 750, and the cast truncates any
		// fraction.
		double double1 = (double) playTime / lTotalTime;
		int iSetFrame = (int) (iTotalFrame * double1);

		if (!Player.getInstance().setCurrentFrameNum(mPlayPort, iSetFrame)) {
			setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
			return false;
		}
		return true;
	}

	@Override
	public long getTotalTime() {

		if ((-1 == mPlayPort) || (PlayStatus.STOP == mPlayStatus)
				|| (PlayStatus.START == mPlayStatus)) {
			setLastError(5607);
			return -1;
		}

		// The player's -1 is passed through unchanged after its error has been recorded.
		long lResult = Player.getInstance().getFileTime(mPlayPort);
		if (-1 == lResult) {
			setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
		}
		return lResult;
	}

	@Override
	public int getPlayTime() {

		if ((-1 == mPlayPort) || (PlayStatus.STOP == mPlayStatus)
				|| (PlayStatus.START == mPlayStatus)) {
			setLastError(5607);
			return -1;
		}

		int iPlayedTime = Player.getInstance().getPlayedTime(mPlayPort);
		if (-1 == iPlayedTime) {
			setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
		}
		return iPlayedTime;
	}

	/**
	 * Surface events are ignored; the holder is handed to the player only in openPlayerFile.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 本地播放不做处理
	}

	/********************************************
	 * 获取文件总帧数
	 ********************************************/
	private int getTotalFrames() {

		int iResult = -1;

		if ((-1 == mPlayPort) || (PlayStatus.STOP == mPlayStatus)
				|| (PlayStatus.START == mPlayStatus)) {
			setLastError(5607);
			return iResult;
		}

		iResult = Player.getInstance().getFileTotalFrames(mPlayPort);
		if (-1 == iResult) {
			setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
		}

		return iResult;
	}

	/********************************************
	 * 本地播放 按文件打开播放
	 ********************************************/
	private boolean openPlayerFile() {

		// 1.检查SurfaceView
		FilePCParam param = getParam();
		// The surface is checked before the port, so a missing surface reports 5606 even if a port
		// is open.
		if (!isSurfaceViewValid()) {
			setLastError(5606);
			return false;
		}

		// 2.判断端口是否已占用
		if (-1 != mPlayPort) {
			// A second start while a port is held is rejected rather than reopening.
			setLastError(5607);
			return false;
		}

		// START keeps the time and seek methods rejecting calls until the file is actually
		// playing.
		mPlayStatus = PlayStatus.START;

		param.getSurfaceHolder().addCallback(this);

		// From here on, each failure sets STOP, records the player's error, frees the port and
		// resets mPlayPort to -1.
		mPlayPort = Player.getInstance().getPort();
		if (-1 == mPlayPort) {
			mPlayStatus = PlayStatus.STOP;
			setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
			return false;
		}

		// 3.设置文件索引回调
		if (!Player.getInstance().setFileRefCB(mPlayPort, mPlayerFileRefCB)) {
			mPlayStatus = PlayStatus.STOP;
			setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
			Player.getInstance().freePort(mPlayPort);
			mPlayPort = -1;
			return false;
		}

		// 4.player openFile
		if (!Player.getInstance().openFile(mPlayPort, param.getFilePath())) {
			mPlayStatus = PlayStatus.STOP;
			setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
			Player.getInstance().freePort(mPlayPort);
			mPlayPort = -1;
			return false;
		}

		// 5.player play
		if (!Player.getInstance().play(mPlayPort, param.getSurfaceHolder())) {
			mPlayStatus = PlayStatus.STOP;
			setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
			// Once the file is open, a failure must also close it before the port is freed.
			Player.getInstance().closeFile(mPlayPort);
			Player.getInstance().freePort(mPlayPort);
			mPlayPort = -1;
			return false;
		}

		// mPlaybackEndCB is registered only after play succeeds. A failure here stops playback
		// too, undoing the setup in reverse order.
		if (!Player.getInstance().setFileEndCB(mPlayPort, mPlaybackEndCB)) {
			mPlayStatus = PlayStatus.STOP;
			setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
			Player.getInstance().stop(mPlayPort);
			Player.getInstance().closeFile(mPlayPort);
			Player.getInstance().freePort(mPlayPort);
			mPlayPort = -1;
			return false;
		}

		// Only a fully successful open reaches PLAY, which unlocks pause, seek and the time
		// queries.
		mPlayStatus = PlayStatus.PLAY;

		return true;
	}

	/**
	 * 本地播放不支持 不处理此逻辑
	 */
	@Override
	public void setOnPlayBackExceptionListener(
			IPlayComponent.PlayBackExceptionPCListener listener) {
	}

}
