/*
 * Turns the messages the EZPlayer posts into callbacks on the window listener: 102 reports
 * success, 103 reports failure with a localized reason chosen from arg1, and 133 reports that play
 * stopped. Every other code is ignored. Messages that arrive while the owning activity is
 * finishing are dropped before they are logged.
 */
package com.pelnezo.ivms8700.component.play;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oblatix.push.sdk.utils.Logger;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.widget.WindowStruct;
import com.videogo.util.LogUtil;

/**
 * ezviz直播信息接收消息服务
 */
public class OblatixLiveviewHandler extends Handler {

	private final String TAG = this.getClass().getSimpleName();
	private OnWindowListener mOnWindowListener;
	private Activity activity = null;
	private WindowStruct window = null;
	private OblatixLiveViewReceiver receiver;

	public OblatixLiveviewHandler(WindowStruct window,
			OnWindowListener onWindowListener, OblatixLiveViewReceiver receiver) {
		// Binding to the main looper runs handleMessage on the UI thread, where the listener
		// callbacks update views.
		super(Looper.getMainLooper());
		this.window = window;
		// The window's context must be an Activity, or this cast throws ClassCastException.
		this.activity = (Activity) window.getContext();
		this.mOnWindowListener = onWindowListener;
		this.receiver = receiver; // 记录一些信息
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity != null && !activity.isFinishing()) {
			String strWindowTipInfo;
			Logger.i(TAG, String.format("msg.what=%d, msg.arg1=%d, msg.arg2=%d",
					msg.what, msg.arg1, msg.arg2));
			switch (msg.what) {
			case 102:
				// 播放成功
				handleRealplayResult(true, null, receiver);
				break;
			case 103:
				// 播放失败
				strWindowTipInfo = getRealPlayFailInfo(msg.arg1);
				handleRealplayResult(false, strWindowTipInfo, receiver);
				break;
			case 133:
				// 播放停止
				handleStopRealplayResult(receiver);
				break;
			default:
				break;
			}
		}
	}

	private void handleRealplayResult(boolean status, String infoContent,
			OblatixLiveViewReceiver receiver) {
		if (mOnWindowListener != null) {
			// The error code passed is 0 in every case; the failure reason reaches the listener
			// only as text.
			mOnWindowListener.onStartFinishUI(status, 0, infoContent, receiver);
		}
	}

	private void handleStopRealplayResult(OblatixLiveViewReceiver receiver) {
		if (mOnWindowListener != null) {
			mOnWindowListener.onStopFinishUI(receiver);
		}
	}

	private String getRealPlayFailInfo(int error) {
		// Most branches overwrite this default; the group that breaks without assigning keeps the
		// generic text, so 10002 gives the play-fail text and 2009 gives the connect-device text.
		String info = getString(R.string.realplay_play_fail);
		LogUtil.i(TAG, "updateRealPlayFailUI: errorCode:" + error);
		switch (error) {
		case 2003:
		case 340404:
		case 380121:
		case 400003:
			// 弹出设备不存在提示框
			info = getString(R.string.realplay_fail_device_not_exist);
			break;
		case 2009:
			// 弹出连接设备失败提示框
			info = getString(R.string.realplay_fail_connect_device);
			break;
		case 10002:
		case 10003:
		case 20004:
		case 330001:
		case 330002:
		case 340412:
		case 380128:
		case 380253:
			// 以上错误码暂时弹出播放失败提示框
			break;
		case 330005:
		case 330426:
		case 340005:
		case 340410:
		case 380045:
			// 弹出串流数超过最大值提示框
			info = getString(R.string.remoteplayback_over_link);
			break;
		case 330409:
		case 340409:
			// 弹出设置失败提示框
			info = getString(R.string.realplay_set_fail_status);
			break;
		case 340411:
			// 弹出没有权限提示框
			info = getString(R.string.realplay_no_permission);
			break;
		case 340454:
			// 弹出分享次数达到上限提示框
			info = getString(R.string.realplay_share_time_over);
			break;
		case 120031:
			info = getString(R.string.realplay_disable_terminal_bound);
			break;
		case 340544:
			// 无视频源
			info = getString(R.string.realplay_play_no_video_source);
			break;
		default:
			// An unlisted code, such as 0, ends with the same generic text the method started
			// with.
			info = getString(R.string.realplay_play_fail);
			break;
		}
		return info;
	}

	private String getString(int strIndex) {
		// Strings come from the application context, so lookups do not depend on the activity that
		// may be finishing.
		return MyApplication.getInstance().getApplicationContext()
				.getResources().getString(strIndex);
	}
}
