/*
 * Shows a menu anchored to the bottom of the screen that arms or disarms one resource node and
 * passes that node's sysCode to a listener. Any button click or any touch on the root layout
 * closes it.
 */
package com.pelnezo.ivms8700.devicealarm;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;

public class DeviceAlarmCtrlMenuDialog extends Dialog implements
		View.OnClickListener {
	private final String TAG = DeviceAlarmCtrlMenuDialog.class.getSimpleName();
	private OnDeviceAlarmMenuClickListener menuClickListener;
	private SubResourceNodeBean dataBean;

	private View btnDefenceOn;
	private View btnDefenceOff;
	private View btnCancel;

	/** 引用Dialog的Activity **/
	private Activity mActivity;

	/**
	 * The content view is set before initView, because initView looks up its buttons in that
	 * layout.
	 */
	public DeviceAlarmCtrlMenuDialog(Activity activity, SubResourceNodeBean bean) {
		super(activity, R.style.CustomDialog);
		mActivity = activity;
		this.dataBean = bean;
		setContentView(R.layout.layout_device_alarm_control_menu);
		initView();
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);// 窗口位置
	}

	public void setOnMenuClickListener(OnDeviceAlarmMenuClickListener listener) {
		menuClickListener = listener;
	}

	/** 初始化View **/
	private void initView() {
		View view = findViewById(R.id.layout_root);

		// A touch on the root layout cancels the dialog. Returning false leaves the event
		// unconsumed by this listener.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				cancel();
				return false;
			}
		});

		btnDefenceOn = findViewById(R.id.btn_defence_on);
		btnDefenceOff = findViewById(R.id.btn_defence_off);

		btnCancel = findViewById(R.id.btn_cancel);

		btnDefenceOn.setOnClickListener(this);
		btnDefenceOff.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The listener is optional, and without it the two defence buttons only close the dialog.
		// Every click, including the cancel button, ends in cancel().
		switch (v.getId()) {
		// 布防
		case R.id.btn_defence_on:
			if (menuClickListener != null) {
				menuClickListener.onDefenceOnClick(dataBean.getSysCode());
			}
			break;
		// 撤防
		case R.id.btn_defence_off:
			if (menuClickListener != null) {
				menuClickListener.onDefenceOffClick(dataBean.getSysCode());
			}
			break;
		default:
			break;
		}
		cancel();
	}

	/**DeviceAlarmCtrlMenuDialog布防Activity接口回调返回回调结果**/
	public interface OnDeviceAlarmMenuClickListener {
		/** 布防 **/
		public void onDefenceOnClick(String sysCode);

		/** 撤防 **/
		public void onDefenceOffClick(String sysCode);
	}
}
