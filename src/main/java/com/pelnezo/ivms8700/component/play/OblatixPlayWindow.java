/*
 * Starts and stops live view for one window through EZOpenSDK, keeping pending commands in
 * mPlayActionList under that list's lock. startPlay takes the receiver from the command, creates
 * an EZPlayer for the camera id and shares it with the window and the receiver. It then sets the
 * video level, handler and surface and starts real play, while results flow through
 * OblatixLiveviewHandler to mOnWindowListenerOut. stopPlay stops recording, voice talk, real play
 * and the receiver, and notifies the listener unless WindowStruct.isStreamChanged is set. Command
 * completions arrive through the listener built in init and are posted to the main handler.
 */
package com.pelnezo.ivms8700.component.play;

import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.oblatix.OblatixBussiness;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.WindowStruct;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;

/**
 * 视频播放窗口
 * 
 */
public class OblatixPlayWindow extends PlayWindow {

	/**
	 * The receiver and the window are replaced on each startPlay, and stopPlay acts on whichever
	 * pair was set last.
	 */
	private OblatixLiveViewReceiver receiver = null;
	private WindowStruct window;
	private EZPlayer mEZPlayer;
	private OblatixLiveviewHandler handler;

	public OblatixPlayWindow(SurfaceView surface, Handler handler) {
		this.mSurfaceView = surface;
		this.mMainHandler = handler;
		// init needs mMainHandler, so it runs after the handler is assigned.
		init();
	}

	@Override
	public void startPlay(final PCCmd action) {

		synchronized (mPlayActionList) {
			// 清空指令,只执行最后一个指令
			mPlayActionList.clear();
			mPlayActionList.add(action);

			try {
				// A receiver of another type makes the cast throw; the command stays queued, but
				// nothing is played.
				receiver = (OblatixLiveViewReceiver) action.getReceiver();
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
			if (!Constants.ISEZVIZLOGIN) {
				// The account fetch runs in the background; startPlay does not wait for it and
				// creates the player right away.
				OblatixBussiness.getIns().getOblatixAccountInBackgroud();
			}
			window = receiver.getWindow();

			Logger.i(TAG, "window.getLastCamera().getOblatixCameraId="
					+ window.getLastCamera().getOblatixCameraId());
			mEZPlayer = EZOpenSDK.getInstance().createPlayer(
					window.getContext(),
					window.getLastCamera().getOblatixCameraId());

			// A new handler is built on each start, and the previous one is replaced in the field.
			final Handler handler = getHandler(window, mOnWindowListenerOut,
					receiver);
			if (null == mEZPlayer) {
				Logger.i(TAG, "null == mEZPlayer");
				// Posting to the main handler makes the failure callback run on the UI thread,
				// with the connect-device text.
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						String infoContent;
						if (mOnWindowListenerOut != null) {
							infoContent = MyApplication
									.getInstance()
									.getApplicationContext()
									.getResources()
									.getString(
											R.string.realplay_fail_connect_device);
							mOnWindowListenerOut.onStartFinishUI(false, 0,
									infoContent, receiver);
						}
					}
				});
			} else {
				window.getPlayViewItemContainer().getSurfaceView()
						.setVisibility(View.VISIBLE);
				// 提供接口给receiver去记录Ezviz的视频播放
				window.setEzPlayer(mEZPlayer);
				receiver.recordEzPlayer(mEZPlayer);
				// 设置播放清晰度
				try {
					EZConstants.EZVideoLevel mLevel = getOblatixVideoLevelByStreamType(window
							.getLastChannel().getStreamType());
					// If setVideoLevel throws BaseException, the error is printed and play still
					// starts.
					mEZPlayer.setVideoLevel(mLevel);
					Logger.i(TAG, "mEZPlayer.setVideoLevel, level="
							+ mLevel.getVideoLevel());
				} catch (BaseException e) {
					e.printStackTrace();
				}

				// 设置监听处理
				mEZPlayer.setHandler(handler);

				SurfaceHolder surfaceHolder = window.getPlayViewItemContainer()
						.getSurfaceView().getHolder();
				Log.e(TAG,
						"EZPlayer surfaceHolder" + (surfaceHolder == null ? "surfaceHolder is null"
								: "" + surfaceHolder.isCreating()));
				mEZPlayer.setSurfaceHold(surfaceHolder);
				// The return value is only logged; success or failure reaches the UI later as
				// message 102 or 103.
				boolean isRealPlayStarted = mEZPlayer.startRealPlay();
				Logger.i(TAG, "openLivePlay:isRealPlayStarted="
						+ isRealPlayStarted);
			}
		}
	}

	// oblatix-start
	private EZConstants.EZVideoLevel getOblatixVideoLevelByStreamType(int streamtype) {
		// 设置播放清晰度
		EZConstants.EZVideoLevel mLevel = EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED;
		// Stream type 1 selects HD, 2 selects FLUNET, and 3 or any other value, such as 0, selects
		// balanced.
		switch (streamtype) {
		case 1:
			// 高清
			mLevel = EZConstants.EZVideoLevel.VIDEO_LEVEL_HD;
			break;
		case 2:
			mLevel = EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET;
			break;
		case 3:
			mLevel = EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED;
			break;
		default:
			mLevel = EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED;
			break;
		}
		return mLevel;
	}

	private OblatixLiveviewHandler getHandler(WindowStruct window,
			OnWindowListener onWindowListener, OblatixLiveViewReceiver receiver) {
		handler = new OblatixLiveviewHandler(window, mOnWindowListenerOut,
				receiver);
		return handler;
	}

	@Override
	public PCCmd stopPlay() {
		Logger.i(TAG, "stopRealPlay");
		synchronized (mPlayActionList) {
			mPlayActionList.clear();
			// Without a player, stopPlay only clears the list and notifies the listener.
			if (null != mEZPlayer) {
				// 停止ezviz的所有操作
				if (window.getLastChannel() != null) {
					if (window.getLastChannel().isRecording()) {
						// A local recording flagged on the channel is stopped before real play, so
						// recording does not run on after the stream.
						mEZPlayer.stopLocalRecord();
					}
				}
				window.getPlayViewItemContainer().getSurfaceView()
						.setVisibility(View.INVISIBLE);
				mEZPlayer.stopVoiceTalk();
				mEZPlayer.stopRealPlay();
				if (receiver != null) {
					// receiver.stop releases the play component, after which the receiver's
					// actions fail with 5607.
					receiver.stop();
				}
			}
			// While isStreamChanged is set, no stop callback is posted; the method returns null in
			// every case.
			if (!WindowStruct.isStreamChanged) {
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mOnWindowListenerOut != null) {
							mOnWindowListenerOut.onStopFinishUI(receiver);
						}

					}
				});
			}
			return null;
		}
	}

	@Override
	public int getActionListSize() {
		synchronized (mPlayActionList) {
			return mPlayActionList.size();
		}

	}

	@Override
	public PCCmd getFirstAction() {
		synchronized (mPlayActionList) {
			// Returns null when no command is pending.
			return (mPlayActionList.size() > 0) ? mPlayActionList.get(0) : null;
		}
	}

	private void onStopFinishUI(BasePCReceiver receiver) {
		synchronized (mPlayActionList) {
			// 确保主线程处理回到后，如果在执行stop过程中又做了其他操作
			if (mPlayActionList.size() > 0) {
				if (mPlayActionList.size() == 1) {
					mPlayActionList.clear();
					if (mOnWindowListenerOut != null) {
						mOnWindowListenerOut.onStopFinishUI(receiver);
					}
				} else {
					// 确保只执行最后一条指令,前面的都丢弃
					PCCmd actionTemp = mPlayActionList
							.get(mPlayActionList.size() - 1);
					mPlayActionList.clear();
					mPlayActionList.add(actionTemp);
					actionTemp.startTask();
					if (mOnWindowListenerOut != null) {
						mOnWindowListenerOut.onReStartUI(actionTemp
								.getReceiver());
					}
				}
			}
		}
	}

	private void init() {

		// 为所有Action设置监听(主要用于通知主线程更新界面)
		mOnActionListenerIn = new PCCmd.OnCommandStatusListener() {
			@Override
			public void onStartCommandFinishBG(final boolean result,
					final int errorCode, final BasePCReceiver receiver) {
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						onStartFinishUI(result, errorCode, receiver);
					}
				});
			}

			@Override
			public void onStopCommandFinishBG(final BasePCReceiver receiver) {
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						onStopFinishUI(receiver);
					}
				});
			}
		};
	}

	// oblatix-end

}
