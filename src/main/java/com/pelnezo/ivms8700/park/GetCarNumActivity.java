/*
 * Reads a licence plate from the camera preview and returns it to the calling activity. Once the
 * preview surface exists, a Timer task asks for a single preview frame every two seconds after a
 * three-second delay. onPreviewFrame passes that frame to an AsyncTask that runs the plate
 * recogniser, and the recogniser's JnicallBack stops scanning and posts the plate to a main-thread
 * Handler, which sets the result and finishes. The camera, timer, task and preview flag are shared
 * by the surface callbacks, the timer thread and the background task.
 */
package com.pelnezo.ivms8700.park;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.hikvision.scanplatenumber.lib.GetCarNumberLib;

import java.util.Timer;
import java.util.TimerTask;

public class GetCarNumActivity extends Activity implements
		Camera.PreviewCallback, SurfaceHolder.Callback, GetCarNumberLib.JnicallBackInterface {

	private Camera mCamera; // 定义系统所用的照相机
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Set only after startPreview succeeds; the scan task checks it so that frames are requested
	 * only while the preview is running.
	 */
	private boolean isPreview = false; // 是否在浏览中
	private GetCarNumberLib lib = null;  //获取车牌号类

	private GetDataTask getDataTask; // 并发线程处理类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pelnezo_get_car_num);
		MyApplication.addActivity(GetCarNumActivity.this);

		lib = new GetCarNumberLib();
	    lib.setCallBack(GetCarNumActivity.this);
		
		SurfaceView scanPreview = (SurfaceView) findViewById(R.id.capture_preview);
		mSurfaceHolder = scanPreview.getHolder();
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolder.addCallback(GetCarNumActivity.this);

		// 扫描动画
		ImageView scanLine = (ImageView) findViewById(R.id.capture_scan_line);
		// The scan line slides from the top of its parent to 90% of the parent's height over 4.5
		// seconds, and restarts without end because a repeat count of -1 is infinite.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.9f);
		animation.setDuration(4500);
		animation.setRepeatCount(-1);
		animation.setRepeatMode(Animation.RESTART);
		scanLine.startAnimation(animation);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is cancelled first so that no new frame requests arrive while the camera is
		// being released below.
		if (timer != null) {
			timer.cancel();
		}
		if (getDataTask != null) {
			getDataTask.cancel(true);
			getDataTask = null;
		}
		if (mCamera != null) {
			isPreview = false;
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		initCamera();
	}

	/**
	 * 创建
	 */
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		try {
			mCamera = Camera.open(0);
			mCamera.setPreviewDisplay(mSurfaceHolder);
			// A TimerTask can be scheduled only once, so the task created with the activity is
			// cancelled and replaced; a surface recreated after surfaceDestroyed then gets a fresh
			// task.
			task.cancel();
			task = newScanTask();
			timer.schedule(task, 3000, 2000);
		} catch (Exception e) {
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
			e.printStackTrace();
		}
	}

	/**
	 * 销毁
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// purge drops the cancelled task from the timer queue, while the timer itself stays usable
		// for the next surfaceCreated.
		if (task != null) {
			task.cancel();
			timer.purge();
		}
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			isPreview = false;
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * 处理数据（线程的方式处理）
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {

		// At most one recognition runs at a time. A frame that arrives while a task is running is
		// dropped, a task that is still pending is cancelled and replaced by the newer frame, and
		// a finished task is simply replaced.
		if (getDataTask != null) {
			switch (getDataTask.getStatus()) {
			case RUNNING:
				return;
			case PENDING:
				getDataTask.cancel(false);
				break;
			}
		}
		getDataTask = new GetDataTask(data);
		getDataTask.execute();
	}

	/**
	 * 初始化相机
	 */
	private void initCamera() {

		if (isPreview) {
			mCamera.stopPreview();
		}
		if (mCamera != null) {
			try {
				Camera.Parameters parameters = mCamera.getParameters();
				// Frames are always requested at 640x480, whatever the surface size; in portrait
				// the display and the rotation parameter are turned 90 degrees.
				parameters.setPreviewSize(640, 480); // Sets the size for
														// generated preview
														// frames.
				if (Configuration.ORIENTATION_LANDSCAPE == getResources()
						.getConfiguration().orientation) {
					parameters.set("orientation", "landscape");
					mCamera.setDisplayOrientation(0);
				} else {
					parameters.set("orientation", "landscape");
					parameters.set("rotation", 90);
					mCamera.setDisplayOrientation(90);
				}
				mCamera.setParameters(parameters);

				mCamera.setPreviewDisplay(mSurfaceHolder);

				/*
				 * 调用 手动实现预览
				 */
				mCamera.startPreview();
				isPreview = true;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 并发数据处理过程
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		private byte[] mData;

		public GetDataTask(byte[] data) {
			this.mData = data;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			/**
			 * 接口处理原有数据,在这里回调的是JNIcallback方法
			 */
			lib.plateRecognize(mData);
			return null;
		}
	}

	private final Timer timer = new Timer();
	private TimerTask task = newScanTask();

	private TimerTask newScanTask() {
		return new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread. The one-shot callback delivers only the next preview
				// frame to onPreviewFrame, so frames reach recognition at the timer's pace rather
				// than the camera's.
				if (mCamera != null && isPreview) {
					/**
					 * 立即进行一次预览存储数据
					 **/
					mCamera.setOneShotPreviewCallback(GetCarNumActivity.this); // 只会对当前预览进行一次数据的获取
				}
			}
		};
	}

	/**
	 * 获取车牌号方法的回调方法
	 */
	@Override
	public void JnicallBack(String result) {

		// The plate is posted to mHandler so that setResult and finish run on the main thread.
		System.out.println("SilentCameraActivity result---->" + result);
		
		/**
		 * 停止识别
		 */
		if(timer!=null){
			timer.cancel();
		}
		if(getDataTask!=null){
			getDataTask.cancel(true);
			getDataTask = null;
		}
		/**
		 * 处理识别出来的车牌号信息：去掉首字符
		 */
		String plate = result.substring(1);
		Message msg = new Message();
		msg.what = 0;
		msg.obj = plate;
		mHandler.sendMessage(msg);
	}

	/**
	 * 用于接收结果的handler
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				System.out.println("plate--->" + msg.obj);

				/**
				 * 接收并传递车牌信息
				 */
				Intent intent = new Intent();
				intent.putExtra("CarNum", "" + msg.obj);
				setResult(RESULT_OK, intent);
				finish();

				break;
			}
		}
	};
}
