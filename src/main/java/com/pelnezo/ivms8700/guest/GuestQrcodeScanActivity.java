/*
 * Reads a visitor's QR code from the camera preview, or takes a typed visit code, looks up the
 * visitor and shows the result in a dialog. surfaceCreated opens the camera and calls resumeScan,
 * which asks for one preview frame. onPreviewFrame hands that frame to a DecodeTask, and a failed
 * decode asks for the next frame. A decoded text or a typed code goes to getVisitorInfo, which
 * runs GetVisitorInfoTask. The isScanning flag, shared by all these steps, drops frames and late
 * decode results while a lookup or dialog is active, and scanning resumes after a failed lookup or
 * when the dialog closes.
 */
package com.pelnezo.ivms8700.guest;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.framework.utils.HttpUtil;
import com.framework.utils.Toaster;
import com.framework.utils.UIUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.listener.OnDecodeSuccessListener;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.guest.bean.VisitorInfoParam;
import com.pelnezo.ivms8700.guest.bean.VisitorInfoResponse;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.util.Logger;

import org.apache.http.Header;

/**
 * 访客登记：扫描访客二维码或输入到访码，查询访客信息后弹窗登记；也可进入快速登记
 */
public class GuestQrcodeScanActivity extends BaseActivity implements View.OnClickListener,
		SurfaceHolder.Callback, Camera.PreviewCallback, OnDecodeSuccessListener {

	private static final String TAG = GuestQrcodeScanActivity.class.getSimpleName();

	private Camera mCamera;
	private EditText edtVisitCode;
	/** 是否在识别预览帧 */
	private boolean isScanning = false;
	private DecodeTask mDecodeTask;
	private GetVisitorInfoTask mGetVisitorInfoTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guest_qrcode_scan_activity);
		initeBaseView();
		mTitle.setText(R.string.home_model_name_visitor_8700);
		mBack.setOnClickListener(this);
		edtVisitCode = (EditText) findViewById(R.id.edt_visit_code);
		findViewById(R.id.btn_visit_code_search).setOnClickListener(this);
		findViewById(R.id.btn_guest_quick_register).setOnClickListener(this);
		SurfaceView preview = (SurfaceView) findViewById(R.id.guest_scan_preview);
		preview.getHolder().addCallback(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.btn_visit_code_search:
			String code = edtVisitCode.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				Toaster.showShort(this, R.string.guest_hint_visit_code);
			} else {
				// Stops frame decoding so that a QR result cannot start a second lookup while the
				// typed code is being looked up.
				isScanning = false;
				getVisitorInfo(VisitorBusiness.TYPE_VISIT_CODE, code);
			}
			break;
		case R.id.btn_guest_quick_register:
			startActivity(new Intent(this, GuestQuickRegisterActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() opens the first back-facing camera. If it or any later step throws,
			// the camera is released and no scanning takes place.
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
			// This rotates only the on-screen preview. The frames passed to onPreviewFrame keep
			// the sensor's orientation and preview size.
			mCamera.setDisplayOrientation(90);
			mCamera.startPreview();
			resumeScan();
		} catch (Exception e) {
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
			// The preview callback is removed before stopping and releasing, so that no frame
			// arrives for a released camera. Setting isScanning to false also makes pending decode
			// results be ignored.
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
			// A one-shot callback delivers a single frame, so at most one frame is decoded at a
			// time, and a new frame comes only after the previous one is handled.
			mCamera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// A frame is ignored while a lookup or dialog is active or after release.
		if (!isScanning || camera == null) {
			return;
		}
		// The width and height come from the current preview size. The decoder needs them to treat
		// the first width×height bytes of the frame as the luminance plane.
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
				// Covers the whole frame, from 0,0 to width×height, without mirroring.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(mData, mWidth, mHeight,
						0, 0, mWidth, mHeight, false);
				// A frame without a readable QR code throws here, and the task then returns null,
				// which requests the next frame.
				return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// If scanning stopped while decoding ran in the background, the result is thrown away.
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
		isScanning = false;
		getVisitorInfo(VisitorBusiness.TYPE_QRCODE, result);
	}

	/**
	 * 按二维码或到访码查询访客信息
	 */
	private void getVisitorInfo(int cardType, String cardCode) {
		// When offline, scanning is resumed right away, because no lookup will run to resume it
		// later.
		if (!HttpUtil.isNetWorkConnected(this)) {
			Toaster.showShort(this, R.string.networkOffline);
			resumeScan();
			return;
		}
		// While a lookup is still running, a new one is dropped and scanning is not resumed here.
		// The running task resumes it or shows its dialog when it finishes.
		if (mGetVisitorInfoTask != null && mGetVisitorInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		UIUtils.showLoadingProgressDialog(this, R.string.dialog_loading);
		mGetVisitorInfoTask = new GetVisitorInfoTask(cardType, cardCode);
		mGetVisitorInfoTask.execute();
	}

	/**
	 * 查询访客信息(同步请求，在后台线程执行)
	 */
	private class GetVisitorInfoTask extends AsyncTask<Void, Void, VisitorInfoResponse> {
		private final int mCardType;
		private final String mCardCode;
		/** 平台是否已应答 */
		private boolean isAnswered = false;
		private VisitorInfoResponse response;

		public GetVisitorInfoTask(int cardType, String cardCode) {
			mCardType = cardType;
			mCardCode = cardCode;
		}

		@Override
		protected VisitorInfoResponse doInBackground(Void... params) {
			// doInBackground returns the value in response right after this call. That value is
			// non-null only if the callback has already run and parsed a reply by the time
			// getVisitorInfo returns.
			VisitorBusiness.getIns().getVisitorInfo(mCardType, mCardCode,
					new NetCallBack(GuestQrcodeScanActivity.this, true) {
						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							super.onSuccess(statusCode, headers, responseString);
							Logger.i(TAG, "getVisitorInfo:onSuccess response--->" + responseString);
							isAnswered = true;
							response = (VisitorInfoResponse) AsyncHttpExecute.getIns().parser(responseString,
									VisitorInfoResponse.class);
						}
					});
			return response;
		}

		@Override
		protected void onPostExecute(VisitorInfoResponse result) {
			UIUtils.cancelProgressDialog();
			// Success needs a non-null response, status 200 and non-null params. The dialog then
			// owns resuming the scan, which is why this path returns early.
			if (result != null && 200 == result.getStatus() && result.getParams() != null) {
				showVisitorInfo(result.getParams());
				return;
			}
			// A toast appears only if the platform replied. The server's description is used when
			// present, and the not-found text otherwise.
			if (isAnswered) {
				if (result != null && !TextUtils.isEmpty(result.getDescription())) {
					Toaster.showShort(GuestQrcodeScanActivity.this, result.getDescription());
				} else {
					Toaster.showShort(GuestQrcodeScanActivity.this, R.string.guest_visitor_not_found);
				}
			}
			// Every path that does not reach the dialog ends here, so the camera keeps looking for
			// codes.
			resumeScan();
		}
	}

	/**
	 * 弹窗显示访客信息，可登记；关闭后继续扫描
	 */
	private void showVisitorInfo(VisitorInfoParam visitorInfoParam) {
		VisitorInfoDialog dialog = new VisitorInfoDialog(this);
		dialog.setData(visitorInfoParam);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Closing the dialog, whether after registering or not, restarts frame decoding.
				resumeScan();
			}
		});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDecodeTask != null) {
			// cancel(true) makes AsyncTask skip onPostExecute, so neither task touches the
			// finished activity or calls resumeScan on it.
			mDecodeTask.cancel(true);
			mDecodeTask = null;
		}
		if (mGetVisitorInfoTask != null) {
			mGetVisitorInfoTask.cancel(true);
			mGetVisitorInfoTask = null;
		}
	}
}
