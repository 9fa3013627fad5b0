/*
 * Shows the new version's name and notes and starts the APK download through the shared
 * UpdateBusiness instance. Its layout and cancel behaviour follow the force flag of the update
 * info, which must already be set on UpdateBusiness when the dialog is built. For a forced update,
 * confirming swaps the info panel for a progress panel, which the download task updates through
 * dialogUpdateHandler. For a normal update the dialog closes and progress goes to a notification.
 */
package com.pelnezo.ivms8700.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.framework.utils.Toaster;
import com.pelnezo.ivms8700.R;

public class UpdateDialog extends Dialog implements android.view.View.OnClickListener{
	/**
	 * Codes of the messages UpdateBusiness's task sends to dialogUpdateHandler; progress messages
	 * carry the percent in arg1.
	 */
	public final static int MSG_WHAT_UPDATE_PROGRESS=10;
	public final static int MSG_WHAT_DOWNLOAD_ERROR=11;
	public final static int TYPE_NORMAL = 0;
	public final static int TYPE_FORCE  = 1;
	/**
	 * Set to false only when a forced download fails.
	 */
	public boolean isUpdateSuccess=true;//apk的下载是否成功，默认为true
	
	private Activity mActivity;
	//进度条视图和显示最新版本信息视图
	private View layoutProgress,layoutInfo;
	private ProgressBar proBar;
	private TextView txtCurPercent;//显示百分比
	private TextView txtNewVersionName;//新版本号
	private TextView txtNewVersionDescription;//更新的内容
	private View btnCancel,btnYes;//取消按钮，确定按钮
	
	



	public UpdateDialog(Activity activity) {
		super(activity, R.style.CustomDialog);
		mActivity = activity;
		setContentView(R.layout.dialog_udpate_new_version_info);
		initView();
	}
	
	/**
	 * Bound to the looper of the thread that builds the dialog, so the task's messages update the
	 * views on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler dialogUpdateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case MSG_WHAT_UPDATE_PROGRESS:
				int curPercent = msg.arg1;
				proBar.setProgress(curPercent);
				txtCurPercent.setText(curPercent + "%");
				break;
			//apk下载出错，并且是强制更新的时候，提示下载安装包失败，退出应用。
			case MSG_WHAT_DOWNLOAD_ERROR:
				isUpdateSuccess=false;
				dismiss();
				Toaster.showShort(mActivity, R.string.update_error);
				break;
			}
		}
		
	};
	//初始化视图
	private void initView(){
		//初始化界面
		layoutInfo=findViewById(R.id.layout_info);
		layoutProgress=findViewById(R.id.layout_progress);
		
		proBar = (ProgressBar) findViewById(R.id.update_dialog_bar);
		// Maximum of 100 matches the percent values the task sends.
		proBar.setMax(100);
		txtCurPercent = (TextView) findViewById(R.id.update_dialog_txt_percent);
		btnCancel = findViewById(R.id.dialog_cancel_btn);
		btnYes = findViewById(R.id.dialog_confirm_btn);
		btnCancel.setOnClickListener(this);
		btnYes.setOnClickListener(this);
		//若为强制更新，屏蔽掉取消按钮和分割线
		if(TYPE_FORCE == UpdateBusiness.getIns().getUpdateInfoParam().getForceUpdate()){
			// A forced update hides cancel and its divider and blocks back presses and outside
			// taps, so only a download error closes the dialog.
			btnCancel.setVisibility(View.GONE);
			View viewBtnDivider = findViewById(R.id.dialog_btn_divider);
			viewBtnDivider.setVisibility(View.GONE);
			//强制升级，再次点击对话框以外地方需要直接无效
			setCanceledOnTouchOutside(false);
			setCancelable(false);
		}
		
		
		txtNewVersionName = (TextView) findViewById(R.id.dialog_new_version_name);
		txtNewVersionDescription = (TextView) findViewById(R.id.dialog_new_version_description);
		
		txtNewVersionName.setText(UpdateBusiness.getIns().getUpdateInfoParam().getVersionName());
		//分号替换为换行
		String newVersionInfo = UpdateBusiness.getIns().getUpdateInfoParam().getUpdateInfo();
		if(!TextUtils.isEmpty(newVersionInfo)){
			// Semicolons become line breaks, e.g. "a;b" shows as two lines; empty or null notes
			// leave the text from the layout.
			txtNewVersionDescription.setText(newVersionInfo.replace(";", "\n"));
		}
	}
	
	private void changeToProgressBarLayout(){
		layoutInfo.setVisibility(View.GONE);
		layoutProgress.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_cancel_btn:
			dismiss();
			break;
		case R.id.dialog_confirm_btn:
			//强制更新
			if(TYPE_FORCE == UpdateBusiness.getIns().getUpdateInfoParam().getForceUpdate()){
				changeToProgressBarLayout();
			}
			//非强制更新
			else{
				dismiss();
			}
			// Runs after either branch; when offline it only shows a toast, which leaves a
			// forced-update dialog on its progress panel.
			UpdateBusiness.getIns().executeApkDownloadTask(mActivity,dialogUpdateHandler);
			break;

		default:
			break;
		}
	}



}
