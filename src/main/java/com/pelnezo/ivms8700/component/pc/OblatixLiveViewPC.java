/*
 * Live-view component for an EZPlayer that is driven from outside this class. start and stop do
 * nothing, stream data is ignored, and PTZ calls return false. Its main job is to keep the
 * EZPlayer's surface in step with the SurfaceHolder lifecycle. It also exposes toggles for the
 * record component's timer callback. The player is supplied through setEzPlayer.
 */
package com.pelnezo.ivms8700.component.pc;

import android.view.SurfaceHolder;

import com.pelnezo.ivms8700.component.param.BasePCParam;
import com.pelnezo.ivms8700.component.ptz.OblatixPTZComponent;
import com.pelnezo.ivms8700.util.Logger;
import com.videogo.openapi.EZPlayer;

/************************************************
 * 萤石云实时预览回放
 * 
 ************************************************************/
public class OblatixLiveViewPC extends BaseLiveViewPC {
	
	private final String TAG = getClass().getSimpleName();
	private EZPlayer ezPlayer;
	private SurfaceHolder mSurfaceHolder;

	public OblatixLiveViewPC(BasePCParam mParam) {
		// This constructor goes through the no-argument super chain, so the parameter is set here
		// and no PTZComponent is created by the base.
		setParam(mParam);
		// Registering here makes surfaceCreated and surfaceDestroyed fire for this object, which
		// keeps the player's surface current.
		mParam.getSurfaceHolder().addCallback(this);
		
		mPTZCompoent = new OblatixPTZComponent();
	}

	@Override
	public boolean start() {
		return true;
	}

	@Override
	public void stop() {
		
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
	protected void initCP() {
		
	}
	

	@Override
	protected void disposeStreamData(int iDataType, byte[] pDataBuffer,int iDataSize) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.i(TAG, "surfaceCreated");
		// The holder is cached, but it is handed to the player only if one is already set at this
		// moment.
		mSurfaceHolder = holder;
		if (null != ezPlayer) {
			ezPlayer.setSurfaceHold(mSurfaceHolder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.i(TAG, "surfaceDestroyed");
		if (null != ezPlayer) {
			// The player is detached before the surface goes away; the cached holder is cleared
			// either way.
			ezPlayer.setSurfaceHold(null);
			Logger.i(TAG, "setSurfaceHold null");
		}
		mSurfaceHolder = null;
	}

	/**
	 * 开启录像异常的监听
	 */
	public void startRecordErrorListening() {
		// Starts the recorder's timer callback, which the method's own comment ties to watching
		// for recording errors.
		mRecordComponent.registRecordTimerCallback();
	}

	/**
	 * 关闭录像异常的监听
	 */
	public void stopRecordErrorListening() {
		// Stops that timer callback; the recorder's state is otherwise left unchanged.
		mRecordComponent.unRegistRecordTimerCallback();
	}

	public EZPlayer getEzPlayer() {
		return ezPlayer;
	}

	/**
	 * Only stores the reference; the cached surface is not applied until the next surfaceCreated.
	 */
	public void setEzPlayer(EZPlayer ezPlayer) {
		this.ezPlayer = ezPlayer;
	}
	
}
