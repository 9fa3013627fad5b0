/*
 * Runs one pan-tilt-zoom command for the given view as a loop task and passes the outcome to an
 * optional listener. All parameters are fixed at construction, so each command or stop needs a new
 * instance.
 */
package com.pelnezo.ivms8700.live.base;

import android.view.SurfaceView;

import com.pelnezo.ivms8700.base.loop.BaseLoopReceiver;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.component.play.PlayBusiness;

/**
 * PTZ控制接收类 <br/>
 * 主要服务于回调式PTZ接口
 */
public class PTZBGReceiver extends BaseLoopReceiver {
	
	private SurfaceView mSurfaceView = null;
	
	private boolean mIsStop = false;
	
	private int mCommand = -1;
	
	private int mSpeed = 0;
	
	private boolean isNcgDevice = false;
	
	private OnPTZListener mListener = null;
	
	/**
	 * PTZ执行结果监听器
	 */
	public interface OnPTZListener {
		/**
		 * PTZ回调函数
		 * @param isSuccess true: 执行成功；false：执行失败。执行失败，可以通过errorCode获取错误码
		 * @param errorCode 执行后取得的最近错误码
		 */
		public void onPTZSuccess(int command, boolean isStop, boolean isSuccess, int errorCode);
		
	}
	
	public PTZBGReceiver(SurfaceView surfaceView, boolean isStop,int command, int speed,OnPTZListener listener ,boolean isNcgDevice) {
		mSurfaceView = surfaceView;
		mIsStop = isStop;
		mCommand = command;
		mSpeed = speed;
		mListener = listener;
		this.isNcgDevice = isNcgDevice;
	}

	@Override
	public boolean execute() {
		// The error code is read from ErrorsManager right after the call and is passed even on
		// success; listeners should use it only when isSuccess is false.
		boolean isSuccess = PlayBusiness.getLiveViewInstance().ptzCtrl(mSurfaceView, mIsStop, mCommand, mSpeed, isNcgDevice);
		if(mListener != null){
			mListener.onPTZSuccess(mCommand, mIsStop, isSuccess, ErrorsManager.getInstance().getLastError());
		}
		// Returns false whatever the command's outcome.
		return false;
	}

}
