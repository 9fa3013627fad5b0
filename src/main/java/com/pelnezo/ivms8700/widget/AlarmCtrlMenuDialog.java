/*
 * Shows a cancellable menu of alarm-control actions for one subsystem or defence item, anchored to
 * the bottom of the screen. The constructor stores the resource type and bean and then builds the
 * buttons. initView hides the buttons that do not fit the resource type and the bean's state.
 * Every button click goes to onClick, which passes the bean's sysCode to the registered
 * OnAlarmMenuClickListener and then cancels the dialog. The listener must be set through
 * setOnMenuClickListener before the click; without one, a click only closes the dialog.
 */
package com.pelnezo.ivms8700.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.alarm.bean.SubSystemAndDefenceBean;

public class AlarmCtrlMenuDialog extends Dialog implements View.OnClickListener {

	private final String TAG = AlarmCtrlMenuDialog.class.getSimpleName();

	private Activity mActivity;

	private View btnDefenceOn;
	private View btnDefenceOff;
	private View btnCleanAlarm;
	private View btnPanglu;
	private View btnPangluBackup;
	private View btnCancel;

	private int resType;
	private SubSystemAndDefenceBean dataBean;

	public AlarmCtrlMenuDialog(Activity activity, int resType, SubSystemAndDefenceBean bean) {
		super(activity, R.style.CustomDialog);

		this.mActivity = activity;
		this.resType = resType;
		this.dataBean = bean;

		setContentView(R.layout.layout_alarm_control_menu);

		// initView reads resType and dataBean, so both must be assigned before this call.
		initView();

		setCanceledOnTouchOutside(true);
		setCancelable(true);

		// getWindow() is available because setContentView has already run.
		getWindow().setGravity(Gravity.BOTTOM);
	}

	private OnAlarmMenuClickListener menuClickListener;

	public interface OnAlarmMenuClickListener {

		void onDefenceOnClick(String sysCode);

		void onDefenceOffClick(String sysCode);

		void onCleanAlarmClick(String sysCode);

		void onPangluClick(String sysCode);

		void onPangluBackupClick(String sysCode);
	}

	public void setOnMenuClickListener(OnAlarmMenuClickListener listener) {
		this.menuClickListener = listener;

	}

	private void initView() {

		// root layout TouchListener for canceling
		findViewById(R.id.layout_root).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AlarmCtrlMenuDialog.this.cancel();
				return false;
			}
		});

		btnDefenceOn = findViewById(R.id.btn_defence_on);
		btnDefenceOff = findViewById(R.id.btn_defence_off);
		btnCleanAlarm = findViewById(R.id.btn_clean_alarm);
		btnPanglu = findViewById(R.id.btn_panglu);
		btnPangluBackup = findViewById(R.id.btn_panglu_backup);

		btnCancel = findViewById(R.id.btn_cancel);
		btnDefenceOn.setOnClickListener(this);
		btnDefenceOff.setOnClickListener(this);
		btnCleanAlarm.setOnClickListener(this);
		btnPanglu.setOnClickListener(this);
		btnPangluBackup.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// For type 1, the two panglu buttons are hidden. Clean-alarm is shown only when there are
		// alarm zones, and state 1 or 2 hides the defence button that matches it. Example: with
		// alarm zone count 0 and state 2, only defence-on and cancel stay visible. For any type
		// other than 1 or 2, all six buttons stay visible.
		if (1 == resType) {
			btnPanglu.setVisibility(View.GONE);
			btnPangluBackup.setVisibility(View.GONE);

			btnCleanAlarm.setVisibility(dataBean.getAlarmZoneNum() > 0 ? View.VISIBLE : View.GONE);

			switch (dataBean.getState()) {
			case 1:
				btnDefenceOn.setVisibility(View.GONE);
				break;
			case 2:
				btnDefenceOff.setVisibility(View.GONE);
				break;
			}
		} else if (2 == resType) {
			btnDefenceOn.setVisibility(View.GONE);
			btnDefenceOff.setVisibility(View.GONE);
			btnCleanAlarm.setVisibility(View.GONE);

			switch (dataBean.getState()) {
			case 1:
				btnPanglu.setVisibility(View.GONE);
				break;
			case 2:
				btnPangluBackup.setVisibility(View.GONE);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_defence_on:

			if (menuClickListener != null) {
				menuClickListener.onDefenceOnClick(dataBean.getSysCode());
			}

			break;
		case R.id.btn_defence_off:

			if (menuClickListener != null) {
				menuClickListener.onDefenceOffClick(dataBean.getSysCode());
			}
			break;
		case R.id.btn_clean_alarm:

			if (menuClickListener != null) {
				menuClickListener.onCleanAlarmClick(dataBean.getSysCode());
			}

			break;

		case R.id.btn_panglu:

			if (menuClickListener != null) {
				menuClickListener.onPangluClick(dataBean.getSysCode());
			}
			break;

		case R.id.btn_panglu_backup:

			if (menuClickListener != null) {
				menuClickListener.onPangluBackupClick(dataBean.getSysCode());
			}
			break;
		}

		// This runs after the listener call for every button, including cancel, so any click
		// closes the menu.
		cancel();
	}

}
