/*
 * Lets the user identify a device to add, either by scanning its QR code in the camera preview or
 * by typing its serial number, and passes it to the account list through
 * OblatixBussiness.oblatixQrcodeDeviceInfo. The camera opens when the preview surface is created
 * and is released when the surface is destroyed. Scanning is a loop: resumeScan asks for one
 * preview frame, onPreviewFrame hands it to a DecodeTask, and a failed decode or an unparseable
 * code calls resumeScan again. isScanning gates every step, so clearing it ends the loop even
 * while a frame or decode is still in flight.
 */
package com.pelnezo.ivms8700.oblatix;

import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.framework.utils.Toaster;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.listener.OnDecodeSuccessListener;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.oblatix.bean.OblatixQrcodeDeviceInfo;
import com.pelnezo.ivms8700.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 萤石设备添加：扫描设备二维码或输入设备序列号，记入OblatixBussiness.oblatixQrcodeDeviceInfo后选择萤石账号
 */
public class OblatixQrcodeScanActivity extends BaseActivity implements View.OnClickListener,
		SurfaceHolder.Callback, Camera.PreviewCallback, OnDecodeSuccessListener {

	private static final String TAG = OblatixQrcodeScanActivity.class.getSimpleName();

	private Camera mCamera;
	private EditText edtSerialNo;
	/** 是否在识别预览帧 */
	private boolean isScanning = false;
	private DecodeTask mDecodeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oblatix_qrcode_scan_activity);
		initeBaseView();
		mTitle.setText(R.string.oblatix_title_add_device);
		mBack.setOnClickListener(this);
		edtSerialNo = (EditText) findViewById(R.id.edt_oblatix_serial_no);
		findViewById(R.id.btn_oblatix_serial_no_ok).setOnClickListener(this);
		SurfaceView preview = (SurfaceView) findViewById(R.id.oblatix_scan_preview);
		preview.getHolder().addCallback(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.btn_oblatix_serial_no_ok:
			String serialNo = edtSerialNo.getText().toString().trim();
			if (TextUtils.isEmpty(serialNo)) {
				Toaster.showShort(this, R.string.serial_number_error);
			} else {
				// Scanning stops before navigating, so a decode still running cannot navigate a
				// second time.
				isScanning = false;
				OblatixQrcodeDeviceInfo info = new OblatixQrcodeDeviceInfo();
				info.setSerialNo(serialNo);
				gotoAccountList(info, true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
			// Rotates only the on-screen preview for portrait display; the frame bytes passed to
			// onPreviewFrame keep the sensor orientation.
			mCamera.setDisplayOrientation(90);
			mCamera.startPreview();
			resumeScan();
		} catch (Exception e) {
			// On any failure, whatever was opened is released, and only the serial-number input is
			// left usable.
			Logger.i(TAG, "open camera failed: " + e.getMessage());
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	private void releaseCamera() {
		isScanning = false;
		if (mCamera != null) {
			// The preview callback is removed before stopPreview and release, so no frame arrives
			// for a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * 继续识别：取下一帧预览数据
	 */
	private void resumeScan() {
		isScanning = true;
		if (mCamera != null) {
			// A one-shot callback delivers a single frame and then removes itself, so each frame
			// is requested explicitly and only one decode runs at a time.
			mCamera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames that arrive after scanning stopped, or with no camera, are ignored.
		if (!isScanning || camera == null) {
			return;
		}
		// The task gets the frame array itself, not a copy, together with the preview size read at
		// this moment.
		Camera.Size size = camera.getParameters().getPreviewSize();
		mDecodeTask = new DecodeTask(data, size.width, size.height);
		mDecodeTask.execute();
	}

	/**
	 * 识别一帧预览数据(NV21，取亮度)中的二维码
	 */
	private class DecodeTask extends AsyncTask<Void, Void, String> {
		private final byte[] mData;
		private final int mWidth;
		private final int mHeight;

		public DecodeTask(byte[] data, int width, int height) {
			mData = data;
			mWidth = width;
			mHeight = height;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(mData, mWidth, mHeight,
						0, 0, mWidth, mHeight, false);
				return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// A decode that finishes after a serial number was typed, or after the camera was
			// released, is discarded.
			if (!isScanning) {
				return;
			}
			if (result != null) {
				onDecodeSuccess(result);
			} else {
				resumeScan();
			}
		}
	}

	@Override
	public void onDecodeSuccess(String result) {
		Logger.i(TAG, "onDecodeSuccess:" + result);
		OblatixQrcodeDeviceInfo info = parseQrcode(result);
		if (info == null) {
			Toaster.showShort(this, R.string.serial_number_error);
			resumeScan();
			return;
		}
		// Cleared before navigating, so no further frame is requested or acted on.
		isScanning = false;
		gotoAccountList(info, false);
	}

	/**
	 * 设备二维码为逐行的文本：序列号、验证码、设备型号（如CS-C2-...），前面可有一行网址；没有序列号时为null
	 */
	private OblatixQrcodeDeviceInfo parseQrcode(String text) {
		List<String> lines = new ArrayList<String>();
		for (String line : text.split("[\\r\\n]+")) {
			if (line.trim().length() > 0) {
				lines.add(line.trim());
			}
		}
		// A first line containing a dot is taken as the address line and removed; in the example,
		// the serial number becomes ABC123, the verify code XYZW and the type CS-C2.
		if (lines.size() > 0 && lines.get(0).contains(".")) {
			lines.remove(0);
		}
		// Empty text, or text holding only the address line, yields null.
		if (lines.isEmpty()) {
			return null;
		}
		OblatixQrcodeDeviceInfo info = new OblatixQrcodeDeviceInfo();
		info.setSerialNo(lines.get(0));
		if (lines.size() > 1) {
			info.setSerialVerifyCode(lines.get(1));
		}
		if (lines.size() > 2) {
			info.setDeviceType(lines.get(2));
		}
		return info;
	}

	/**
	 * 记下设备，去选择萤石账号（输入序列号的在添加时再问验证码）
	 */
	private void gotoAccountList(OblatixQrcodeDeviceInfo info, boolean isFromSerialNoInput) {
		// The device travels in the static shared field; only the input-source flag goes in the
		// Intent as an extra.
		OblatixBussiness.oblatixQrcodeDeviceInfo = info;
		Intent intent = new Intent(this, OblatixAccountListActivity.class);
		intent.putExtra("IS_FROM_SERIAL_NO_INPUT", isFromSerialNoInput);
		startActivity(intent);
		// This screen finishes after starting the account list, so Back from there does not return
		// to the scanner.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDecodeTask != null) {
			// Cancelling keeps a decode result from reaching onPostExecute and navigating away
			// from a destroyed screen.
			mDecodeTask.cancel(true);
			mDecodeTask = null;
		}
	}
}
