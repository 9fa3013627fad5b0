/*
 * Settings screen for log detail and for emailing the app's logs. The checkbox, which starts from
 * the value stored in Config, updates both Logger.level and that stored flag on every toggle.
 * Tapping the email row runs emailLog, which zips the log path into one fixed archive under the
 * downloads path and passes it to a share chooser. The back arrow closes the screen.
 */
package com.pelnezo.ivms8700.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.util.DateFormater;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.util.ZipUtil;
import com.pelnezo.ivms8700.widget.Toaster;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class SendLogsActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = SendLogsActivity.class.getSimpleName();

	private CheckBox cb_log_type_set;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pelnezo_send_logs);
		initTitleView();
		init();
	}

	private void initTitleView() {
		mTitle = (TextView) findViewById(R.id.title_title);
		mTitle.setText(R.string.tx_check_logs_title);
		mBack = findViewById(R.id.title_back);
		mBack.setOnClickListener(this);
		findViewById(R.id.title_operation).setVisibility(View.GONE);
	}

	private void init() {

		View emailLog = findViewById(R.id.rl_email_log);
		emailLog.setOnClickListener(this);

		cb_log_type_set = (CheckBox) findViewById(R.id.cb_log_type_set);
		// The state is restored before the listener is attached, so this setChecked does not
		// change Logger.level or write back to Config.
		cb_log_type_set.setChecked(Config.getIns().IsLogCheck());
		cb_log_type_set.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked gives level 4 and unchecked gives level 6. Config is updated after the
				// level so the stored flag matches the level now in use.
				if (isChecked) {// 正常
					Logger.level = 4;
				} else {// 错误
					Logger.level = 6;
				}
				Config.getIns().setIsLogCheck(isChecked);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.rl_email_log:
			emailLog();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.i(TAG, "onDestroy");
	}

	private void emailLog() {
		try {

			// Without mounted external storage, no archive is built and only a toast is shown.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toaster.showShort(this, R.string.sd_disable);
				return;
			}

			// The log path may be a file or a directory; either way it is zipped as one entry of
			// the list below.
			File file = new File(new StringBuffer().append(Logger.getLogPath()).toString());
			if (!file.exists()) {
				Toaster.showShort(this, R.string.file_not_exist);
				return;
			}

			// The archive always has the same name, logs_android.zip, in the downloads path. Any
			// earlier copy is deleted first so each send builds a new archive.
			File zipFile = new File(new StringBuffer().append(Logger.getDownloadsPath()).append("/").append("logs_android").append(".zip").toString());
			if (zipFile.exists()) {
				zipFile.delete();
			}

			Collection<File> resFileList = new ArrayList<File>();
			resFileList.add(file);
			ZipUtil.zipFiles(resFileList, zipFile);

			String[] emailReciver = new String[] { "" };

			// 创建Intent
			Intent it = new Intent(Intent.ACTION_SEND);
			// The subject is the archive name, a dash, and the date formatted with the DD pattern,
			// for example "logs_android.zip-<date>".
			it.putExtra(Intent.EXTRA_SUBJECT, new StringBuffer().append(zipFile.getName()).append("-" + Logger.getDateFormat(DateFormater.DD.getValue())).toString());
			it.putExtra(Intent.EXTRA_EMAIL, emailReciver);
			it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(zipFile));
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The generic binary type lets the chooser list apps that accept any attachment, not
			// only mail clients.
			it.setType("application/octet-stream");
			startActivity(Intent.createChooser(it, getResources().getString(R.string.tx_choose_email)));
		} catch (Exception e) {
			// Any failure, including during zipping, is only printed; the user sees no message.
			e.printStackTrace();
		}
	}

}
