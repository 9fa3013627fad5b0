/*
 * Shared base for remote playback. It feeds stream packets into the player and retries while the
 * player refuses them. It reads the player's on-screen time as epoch milliseconds. It stores the
 * OSD time listener for subclasses. Seeking, total time and PTZ control are rejected with 0/false,
 * so callers must not rely on them for playback.
 */
package com.pelnezo.ivms8700.component.pc;

import com.pelnezo.ivms8700.component.CTimer;
import com.pelnezo.ivms8700.component.IPlayComponent;
import com.pelnezo.ivms8700.component.param.BasePCParam;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.MediaPlayer.PlayM4.Player;

/*************************************************
 * 回放的公共抽象点播放播放类
 ***********************************************************/
abstract public class BasePlayBackPC extends BasePC {

	public BasePlayBackPC(BasePCParam mParam) {
		super(mParam);
	}

	/********************************************
	 * 定时器回调
	 ********************************************/
	protected CTimer.ITimerCallback mTimerCallback = null;
	/********************************************
	 * 播放位置Listener回调
	 ********************************************/
	protected IPlayComponent.OnOSDTimePCListener mOSDTimeListener = null;

	protected boolean mPlaybackNetFinish = false;

	/**
	 * 回放不支持
	 */
	@Override
	public long getTotalTime() {
		// 回放 不支持该功能
		return 0;
	}

	/**
	 * 回放不支持
	 */
	@Override
	public boolean setPlayTime(long sec) {
		// 回放 不支持该功能
		return false;
	}

	/**
	 * 回放不支持
	 */
	@Override
	public int getPlayTime() {
		// 回放 不支持该功能
		return 0;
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
		// The listener is only stored; nothing in this class calls it.
		mOSDTimeListener = listener;
	}
	
	/**
	 * 回调数据处理
	 * @param iDataType 码流类型
	 * @param pDataBuffer 码流缓存
	 * @param iDataSize 大小
	 */
	@Override
	protected void disposeStreamData(int iDataType, byte[] pDataBuffer,int iDataSize) {
		
		// Packets that arrive after a stop are dropped before any base processing.
		if (PlayStatus.STOP == mPlayStatus) {
			return;
		}

		super.disposeStreamData(iDataType, pDataBuffer, iDataSize);

		// 1: 系统头数据，播放器未打开时先打开播放器
		if (1 != iDataType || -1 != mPlayPort) {

			// 播放库缓冲区满时重试送入数据
			for (int i = 0; i < 2000; i++) {

				// Stop is checked on every retry, so a stop issued during the wait ends the loop
				// at once.
				if (PlayStatus.STOP == mPlayStatus) {
					return;
				}

				// A false return is retried every 10 ms, up to 2000 times (about 20 s of
				// sleeping), after which the packet is dropped without an error being set.
				if (!Player.getInstance().inputData(mPlayPort, pDataBuffer, iDataSize)) {

					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						// An interrupt only cuts the current 10 ms wait short; the loop keeps
						// retrying.
						e.printStackTrace();
					}

				} else {

					// The recorder gets a packet only after the player has accepted it, so the
					// recording matches what was fed for display.
					if (mRecordComponent.isRecording()) {
						mRecordComponent.inputData(pDataBuffer, iDataSize);
					}
					break;
				}
			}

		} else {

			// Only a header that arrives while no port is open opens the player. A header that
			// arrives with a port already open falls into the data branch and is fed like any
			// other packet.
			openPlayerRemote(pDataBuffer, iDataSize);
		}
	}

	/**
	 * 获得OSDTime
	 */
	protected long getOSDTime() {

		// -1 is the failure result; every failure path also records an error code.
		long lResult = -1;

		// Time can only be read once a port is open and playback has left the START and STOP
		// states.
		if ((-1 == mPlayPort)
				|| (PlayStatus.STOP == mPlayStatus)
				|| (PlayStatus.START == mPlayStatus)) {

			setLastError(5607);
			return lResult;
		}
		// The fields are zeroed first, so a year still at 0 after the call shows the player filled
		// in no time.
		mPlayBackSystemTime.year = 0;
		mPlayBackSystemTime.month = 0;
		mPlayBackSystemTime.day = 0;
		mPlayBackSystemTime.hour = 0;
		mPlayBackSystemTime.min = 0;
		mPlayBackSystemTime.sec = 0;
		if (!Player.getInstance().getSystemTime(mPlayPort, mPlayBackSystemTime)) {
			setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
			return lResult;
		}

		int year = mPlayBackSystemTime.year;
		int month = mPlayBackSystemTime.month;
		int day = mPlayBackSystemTime.day;
		int hour = mPlayBackSystemTime.hour;
		int minute = mPlayBackSystemTime.min;
		int second = mPlayBackSystemTime.sec;

		// Year 0 is treated as a failure even when getSystemTime returned true.
		if (0 == year) {

			setLastErrorPlaySDK(Player.getInstance().getLastError(mPlayPort));
			return lResult;

		} else {

			// Calendar months are zero-based, so a player month of 3 becomes Calendar month 2. The
			// result is interpreted in the JVM's default time zone.
			mOSDTime.set(year, month - 1, day, hour, minute, second);
			lResult = mOSDTime.getTimeInMillis();
		}
		return lResult;
	}

	/**
	 * Both objects are reused by every getOSDTime call, so each call overwrites the values of the
	 * previous one.
	 */
	private Calendar mOSDTime = new GregorianCalendar();
	private Player.MPSystemTime mPlayBackSystemTime = new Player.MPSystemTime();
}
