/*
 * Base class for live preview that pushes incoming stream packets into the player. A type-1 header
 * packet (re)opens the player. Every other packet goes to the open port and, while recording, to
 * the record component. Packets are dropped once the status is STOP. Pause, resume, speed change,
 * seeking, play-time queries and the end, OSD and exception listeners all do nothing or return
 * false/0, because live preview cannot support them.
 */
package com.pelnezo.ivms8700.component.pc;

import com.pelnezo.ivms8700.component.IPlayComponent;
import com.pelnezo.ivms8700.component.param.BasePCParam;
import com.pelnezo.ivms8700.component.ptz.IPTZComponent;
import com.pelnezo.ivms8700.component.ptz.PTZComponent;

import org.MediaPlayer.PlayM4.Player;

public abstract class BaseLiveViewPC extends BasePC {

	public BaseLiveViewPC() {
		super();
	}

	/********************************************
	 * 构造函数
	 * 
	 * @param mParam
	 ********************************************/
	public BaseLiveViewPC(BasePCParam mParam) {
		super(mParam);

		// Only this constructor creates the PTZ component; the no-argument one leaves it null
		// unless a subclass assigns its own.
		mPTZCompoent = new PTZComponent();
	}

	/** 云台控制 */
	protected IPTZComponent mPTZCompoent = null;

	@Override
	protected void disposeStreamData(int iDataType, byte[] pDataBuffer,
			int iDataSize) {

		// Packets that arrive after a stop are discarded before the base processing sees them.
		if (PlayStatus.STOP == mPlayStatus) {
			return;
		}

		// Base processing runs for every packet that is not dropped, before the header/data split
		// below.
		super.disposeStreamData(iDataType, pDataBuffer, iDataSize);

		// 1: 系统头数据
		if (1 == iDataType) {

			// A header that arrives while a port is already open closes the old player, so the
			// player is always rebuilt from the newest header.
			if (-1 != mPlayPort) {
				closePlayer();
			}

			openPlayerRemote(pDataBuffer, iDataSize);

		} else {

			// The return value of inputData is not checked here, so a rejected packet is simply
			// lost; playback retries instead.
			Player.getInstance().inputData(mPlayPort, pDataBuffer, iDataSize);
			// Only data packets reach the recorder; the header packet is used to open the player
			// and is never recorded.
			if (mRecordComponent.isRecording()) {
				mRecordComponent.inputData(pDataBuffer, iDataSize);
			}

		}
	}

	@Override
	public synchronized boolean pause() {
		// 实时预览 不支持 暂停、恢复
		return false;
	}

	@Override
	public synchronized boolean resume() {
		// 实时预览 不支持 暂停、恢复
		return false;
	}

	/**
	 * 实时预览 -- 暂不支持
	 */
	@Override
	public synchronized boolean fastForward() {
		// 不支持
		return false;
	}

	/**
	 * 实时预览 -- 暂不支持
	 */
	@Override
	public synchronized boolean slowForward() {
		// 不支持
		return false;
	}

	/**
	 * 实时预览 -- 暂不支持
	 */
	@Override
	public synchronized long getTotalTime() {
		// 不支持
		return 0;
	}

	/**
	 * 实时预览 -- 暂不支持
	 */
	@Override
	public synchronized boolean setPlayTime(long sec) {
		// 不支持
		return false;
	}

	/**
	 * 实时预览 -- 暂不支持
	 */
	@Override
	public synchronized int getPlayTime() {
		// 不支持
		return 0;
	}

	/**
	 * 实时预览 -- 暂不支持
	 */
	@Override
	public synchronized void setOnEndPlayListener(IPlayComponent.OnEndPlayPCListener listener) {
		// 不支持
	}

	/**
	 * 实时预览 -- 暂不支持
	 */
	@Override
	public synchronized void setOnOSDTimeListener(IPlayComponent.OnOSDTimePCListener listener) {
		// 不支持
	}

	/*********************************************
	 * 设置 播放器异常回调
	 * 
	 * @param listener
	 ********************************************/
	@Override
	public void setOnPlayBackExceptionListener(
			IPlayComponent.PlayBackExceptionPCListener listener) {
		// 空实现
	}

}
