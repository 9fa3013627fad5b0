/*
 * Collects the network name and password that the pending device in
 * OblatixBussiness.oblatixQrcodeDeviceInfo should join, then adds that device by serial number and
 * verify code through TransferAPI. onCreate shows the serial number and pre-fills the name from
 * the phone's current connection, so the shared device info must be set before this screen starts.
 * The OK button writes both fields onto that info and starts AddDeviceTask. The task runs the
 * request off the main thread, and onPostExecute maps the result code to a toast, closing the
 * screen only on success.
 */
package com.pelnezo.ivms8700.oblatix;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.framework.utils.HttpUtil;
import com.framework.utils.Toaster;
import com.framework.utils.UIUtils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.oblatix.bean.OblatixQrcodeDeviceInfo;
import com.pelnezo.ivms8700.oblatix.transferapi.TransferAPI;
import com.pelnezo.ivms8700.util.Logger;
import com.videogo.exception.BaseException;

import org.json.JSONException;

/**
 * 萤石设备的Wi-Fi配置：输入设备要连的Wi-Fi，记入待添加设备后把设备添加到已登录的萤石账号
 */
public class AutoWifiNetConfigActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = AutoWifiNetConfigActivity.class.getSimpleName();

	private EditText edtSsid;
	private EditText edtPswd;
	/**
	 * At most one add request runs at a time; onDestroy cancels it.
	 */
	private AddDeviceTask mAddDeviceTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oblatix_wifi_config_activity);
		initeBaseView();
		mTitle.setText(R.string.oblatix_wifi_config_title);
		mBack.setOnClickListener(this);
		findViewById(R.id.btn_oblatix_wifi_ok).setOnClickListener(this);
		edtSsid = (EditText) findViewById(R.id.edt_oblatix_wifi_ssid);
		edtPswd = (EditText) findViewById(R.id.edt_oblatix_wifi_pswd);
		((TextView) findViewById(R.id.txt_oblatix_wifi_device)).setText(OblatixBussiness.oblatixQrcodeDeviceInfo.getSerialNo());

		// 默认填手机当前连着的Wi-Fi
		WifiInfo wifiInfo = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		if (wifiInfo != null && wifiInfo.getSSID() != null) {
			// WifiInfo reports a UTF-8 name wrapped in double quotes, so every quote character is
			// removed; e.g. "Office" becomes Office.
			edtSsid.setText(wifiInfo.getSSID().replace("\"", ""));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.btn_oblatix_wifi_ok:
			// Only the name is trimmed and checked for empty; the password is stored exactly as
			// typed and may be empty.
			String ssid = edtSsid.getText().toString().trim();
			if (TextUtils.isEmpty(ssid)) {
				Toaster.showShort(this, R.string.oblatix_wifi_ssid_empty);
				return;
			}
			OblatixBussiness.oblatixQrcodeDeviceInfo.setSsid(ssid);
			OblatixBussiness.oblatixQrcodeDeviceInfo.setPswd(edtPswd.getText().toString());
			executeAddDeviceTask();
			break;
		default:
			break;
		}
	}

	private void executeAddDeviceTask() {
		if (!HttpUtil.isNetWorkConnected(this)) {
			Toaster.showShort(this, R.string.networkOffline);
			return;
		}
		// A second tap while a task is RUNNING is ignored rather than starting another request.
		if (mAddDeviceTask != null && mAddDeviceTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		UIUtils.showLoadingProgressDialog(this, R.string.dialog_loading);
		mAddDeviceTask = new AddDeviceTask();
		mAddDeviceTask.execute();
	}

	/**
	 * 用序列号和验证码把设备添加到萤石账号
	 */
	private class AddDeviceTask extends AsyncTask<Void, Void, TransferAPI.Result> {
		@Override
		protected TransferAPI.Result doInBackground(Void... params) {
			OblatixQrcodeDeviceInfo info = OblatixBussiness.oblatixQrcodeDeviceInfo;
			TransferAPI.Result result = null;
			try {
				// Only the serial number and verify code go into this call; the name and password
				// stored on the info are not passed here.
				result = TransferAPI.addDevice(info.getSerialNo(), info.getSerialVerifyCode());
			} catch (BaseException e) {
				// A BaseException becomes a Result carrying the error code, so onPostExecute can
				// show the specific message for it.
				result = new TransferAPI.Result();
				result.setCode(e.getErrorCode());
			} catch (JSONException e) {
				// A JSONException leaves result null.
				Logger.i(TAG, "addDevice: " + e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(TransferAPI.Result result) {
			UIUtils.cancelProgressDialog();
			// A null result is treated as code 0 and goes through the same switch as any other
			// code.
			int code = result != null ? result.getCode() : 0;
			Logger.i(TAG, "addDevice code=" + code);
			switch (code) {
			case TransferAPI.SUSCCEED:
				Toaster.showShort(AutoWifiNetConfigActivity.this, R.string.added_camera_success_txt);
				finish();
				break;
			case 2007: // 错误的序列号
				Toaster.showShort(AutoWifiNetConfigActivity.this, R.string.serial_number_error);
				break;
			case 5002: // 验证码错误
				Toaster.showShort(AutoWifiNetConfigActivity.this, R.string.input_device_verify_code_error);
				break;
			case 5000: // 设备已经被当前用户添加
				Toaster.showShort(AutoWifiNetConfigActivity.this, R.string.oblatix_device_added_by_user);
				break;
			case 5001: // 设备被其他用户添加
				Toaster.showShort(AutoWifiNetConfigActivity.this, R.string.scan_device_add_by_others);
				break;
			case 2009: // 设备连接超时
				Toaster.showShort(AutoWifiNetConfigActivity.this, R.string.oblatix_connect_time_out);
				break;
			default:
				// Any other code shows the server's message when it has one, otherwise a generic
				// failure text.
				Toaster.showShort(AutoWifiNetConfigActivity.this,
						result != null && !TextUtils.isEmpty(result.getMsg()) ? result.getMsg()
								: getString(R.string.oblatix_add_device_failed));
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAddDeviceTask != null) {
			// cancel(true) interrupts the background work, and a cancelled AsyncTask skips
			// onPostExecute, so no toast or finish follows on the destroyed screen.
			mAddDeviceTask.cancel(true);
			mAddDeviceTask = null;
		}
	}
}
