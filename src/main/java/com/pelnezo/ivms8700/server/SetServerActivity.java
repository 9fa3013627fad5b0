/*
 * Server settings screen. It fills the address and port fields from the stored server URL, or from
 * defaults when none is stored. The save button runs validateAdderss, which builds the common URL
 * in Constants.URL only when the input is valid. gotoLogin then stores that URL in Config and
 * closes the screen. Other entries open the log-sending screen and the address history list. An
 * address picked from the history comes back through onActivityResult and is put in the address
 * field.
 */
package com.pelnezo.ivms8700.server;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.utils.RegexUtil;
import com.framework.utils.StringUtil;
import com.framework.utils.Utils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.more.SendLogsActivity;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.Toaster;

/**
 * 服务器设置类
 * 
 * 
 */
public class SetServerActivity extends BaseActivity implements
		View.OnClickListener {

	private final String TAG = getClass().getSimpleName();
	private static final int MAX_PORT = 65535;
	private static final int MIN_PORT = 0;

	private EditText mEdtAdderss;
	private EditText mEdtPort;
	private String mServAddr;
	private String mPort;

	/**
	 * Passed to startActivityForResult for the history list and checked again in onActivityResult.
	 */
	public static final int REQUEST_CODE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pelnezo_server);

		initView();
		initTitleView();
		initData();
	}

	private void initView() {
		mEdtAdderss = (EditText) findViewById(R.id.edt_adderss);
		mEdtPort = (EditText) findViewById(R.id.edt_port);
		View layout = findViewById(R.id.rl_check_logs);
		layout.setOnClickListener(this);

		View layout_history = findViewById(R.id.lin_history);
		layout_history.setOnClickListener(this);

		String addrs = Config.getIns().getServerAddrsStr();
		// The history entry is hidden when no addresses have been saved.
		if (addrs == null || addrs.length() <= 0) {
			layout_history.setVisibility(View.GONE);
		}

		TextView tvVersion = (TextView) findViewById(R.id.about_version_text);
		tvVersion.setText(Utils.getBuildInfo(this));
	}

	private void initData() {
		String url = Config.getIns().getServerAddr();
		if (StringUtil.isStrEmpty(url)) {
			// Defaults used when no server URL has been stored yet.
			mEdtPort.setText("443");
			mEdtAdderss.setText("server.example");
		} else {
			String[] strArray = url.split(":");
			if (null != strArray) {
				String ip = strArray[1];
				int index = ip.lastIndexOf("/");
				mServAddr = ip.substring(index + 1);
				mPort = strArray[2];
				mEdtAdderss.setText(mServAddr);
				mEdtPort.setText(mPort);
			}
			// Puts the cursor at the end of the loaded address.
			if (!StringUtil.isStrEmpty(mEdtAdderss.getText().toString().trim())) {
				mEdtAdderss.setSelection(mEdtAdderss.getText().toString()
						.trim().length());
			}
		}
	}

	private void initTitleView() {
		mTitle = (TextView) findViewById(R.id.title_title);
		mTitle.setText(R.string.server_set);

		mBack = findViewById(R.id.title_back);
		mBack.setOnClickListener(this);

		mRightImg = (ImageView) findViewById(R.id.title_ic_right);
		mRightImg.setImageResource(R.drawable.ip_save_btn_bg);

		View rightView = findViewById(R.id.title_operation);
		rightView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finishActivity();
			break;
		// The title-bar operation button saves the settings.
		case R.id.title_operation:
			gotoLogin();
			break;
		case R.id.rl_check_logs:
			// 检测日志
			startActivity(new Intent(this,
					SendLogsActivity.class));
			break;
		case R.id.lin_history:
			Intent intent = new Intent(this,
					HistoryServerAddrListActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		default:
			break;
		}
	}

	/**
	 * validateAdderss must run first, because it is what sets the common URL that is then read and
	 * stored here.
	 */
	private void gotoLogin() {
		if (validateAdderss()) {
			Config.getIns().setServerAddr(Constants.URL.getCommon_url());
			Logger.i(TAG, "url--->" + Constants.URL.getCommon_url());
			finishActivity();
		}
	}

	private void finishActivity() {
		// Hides the soft keyboard before closing the screen.
		Utils.hideKeyboard(this);
		finish();
	}

	/**
	 * Checks the fields in order: address present, address format, port present, then port range.
	 * The first failure shows its message and returns false. Only full success changes
	 * Constants.URL.
	 */
	private boolean validateAdderss() {
		boolean flag = false;
		mServAddr = mEdtAdderss.getText().toString().trim();
		mPort = mEdtPort.getText().toString().trim();
		if (StringUtil.isStrEmpty(mServAddr)) {
			Toaster.showShort(this, R.string.server_address_empty);
		} else {
			// Moves the cursor to the end of the trimmed address.
			mEdtAdderss.setSelection(mServAddr.length());
			if (!(RegexUtil.regexAdderss(mServAddr))) {
				Toaster.showShort(this, R.string.server_address_format_err);
			} else if (StringUtil.isStrEmpty(mPort)) {
				Toaster.showShort(this, R.string.server_port_empty);
			} else {
				int port;
				try {
					// A port that is not a number, like "abc", or that overflows int, like
					// "99999999999", becomes -1 and gets the format error.
					port = Integer.parseInt(mPort);
				} catch (NumberFormatException e) {
					// 非法端口按格式错误处理
					port = -1;
				}
				// Ports from 0 to 65535 are accepted, so "0" passes and "70000" is rejected.
				if (port < 0 || port > MAX_PORT) {
					Toaster.showShort(this, R.string.server_port_format_err);
				} else {
					// This global URL is set only when every check has passed.
					Constants.URL.setCommon_url(mServAddr, mPort);
					flag = true;
				}
			}
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Data is null when the history screen was closed without a result, for example with its
		// back button.
		if (data != null) {
			if (REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode) {
				String addr = data
						.getStringExtra(HistoryServerAddrListActivity.EXT_ADDR);
				// An empty address coming back leaves the field unchanged.
				if (StringUtil.isStrNotEmpty(addr)) {
					mEdtAdderss.setText(addr);
				}
			}
		}
	}

}
