/*
 * Plays back EZVIZ cloud recordings of one camera for one day. getOblatixDeviceData resets the
 * view and starts SearchFileTask, which queries the day's segments through EZOpenSDK, lists them
 * as start-stop times and plays the first one. Tapping a row plays that segment instead. Each
 * playback creates a fresh EZPlayer whose messages reach mHandler, the only place that sets
 * isPlaying true; capture and recording work only while it is set. stopPlayback runs before any
 * new query or playback and whenever the fragment pauses or is hidden, ending any recording first.
 */
package com.pelnezo.ivms8700.ezvizplayback;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.framework.utils.Toaster;
import com.framework.utils.Utils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.LocalFileUtil;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.home.PlayBaseFragment;
import com.pelnezo.ivms8700.oblatix.OblatixBussiness;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.resource.newinterface.listener.IOperationBtnClickListener;
import com.pelnezo.ivms8700.util.Logger;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.remoteplayback.RemoteFileInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 萤石(EZVIZ)监控点按日期回放：查询当天的录像段列出，点选回放，可抓图和录像；
 * 日期点击日期栏或标题栏的操作按钮选择。由OblatixPlayBackActivity或PreviewPlaybackHomeActivity承载。
 */
public class OblatixPlayBackFragment extends PlayBaseFragment implements IOperationBtnClickListener,
		View.OnClickListener {

	private static final String TAG = OblatixPlayBackFragment.class.getSimpleName();

	private Camera mCamera;
	private Date mQueryDate;

	private TextView txtDate;
	private TextView txtInfo;
	private SurfaceView mSurfaceView;
	private ProgressBar mProgressBar;
	private Button btnRecord;

	/**
	 * Kept index-aligned with mFileAdapter: both are cleared together and filled in the same loop,
	 * so a row position picks its matching segment.
	 */
	private final List<RemoteFileInfo> mFileList = new ArrayList<RemoteFileInfo>();
	private ArrayAdapter<String> mFileAdapter;

	private EZPlayer mEZPlayer;
	private boolean isPlaying = false;
	private boolean isRecording = false;
	private SearchFileTask mSearchFileTask;

	/**
	 * The camera and the date travel as fragment arguments. The date must not be null, since the
	 * date label and the picker both read it.
	 */
	public static OblatixPlayBackFragment getIns(Camera camera, Date queryDate) {
		OblatixPlayBackFragment fragment = new OblatixPlayBackFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("Camera", camera);
		bundle.putSerializable("QueryDate", queryDate);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCamera = (Camera) getArguments().getSerializable("Camera");
		mQueryDate = (Date) getArguments().getSerializable("QueryDate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.oblatix_playback_fragment, container, false);
		txtDate = (TextView) rootView.findViewById(R.id.oblatix_playback_date);
		txtInfo = (TextView) rootView.findViewById(R.id.oblatix_playback_info);
		mSurfaceView = (SurfaceView) rootView.findViewById(R.id.oblatix_playback_surface);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.oblatix_playback_progress);
		btnRecord = (Button) rootView.findViewById(R.id.oblatix_playback_record);
		txtDate.setOnClickListener(this);
		btnRecord.setOnClickListener(this);
		rootView.findViewById(R.id.oblatix_playback_capture).setOnClickListener(this);

		mFileAdapter = new ArrayAdapter<String>(getHostActivity(), android.R.layout.simple_list_item_1);
		ListView listFiles = (ListView) rootView.findViewById(R.id.oblatix_playback_file_list);
		listFiles.setAdapter(mFileAdapter);
		listFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startPlayback(mFileList.get(position));
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden fragment does not query; onHiddenChanged starts the query once it is shown.
		if (!isHidden()) {
			getOblatixDeviceData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing stops playback and any recording; onResume queries the day again rather than
		// resuming.
		stopPlayback();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			stopPlayback();
		} else {
			getOblatixDeviceData();
		}
	}

	@Override
	public void onDestroy() {
		// An unfinished search is cancelled so its result never reaches the destroyed views.
		if (mSearchFileTask != null) {
			mSearchFileTask.cancel(true);
		}
		super.onDestroy();
	}

	/** 回放中按返回键先停止回放 */
	@Override
	public boolean onInterceptBackPressEvent() {
		// Returning true consumes the back press, so the first press only stops playback.
		if (isPlaying) {
			stopPlayback();
			return true;
		}
		return false;
	}

	@Override
	public void onOperationBtnClick() {
		showDatePicker();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.oblatix_playback_date:
			showDatePicker();
			break;
		case R.id.oblatix_playback_capture:
			capture();
			break;
		case R.id.oblatix_playback_record:
			// One button toggles recording, and its label follows isRecording.
			if (isRecording) {
				stopRecord();
			} else {
				startRecord();
			}
			break;
		default:
			break;
		}
	}

	private void showDatePicker() {
		Calendar date = Calendar.getInstance();
		date.setTime(mQueryDate);
		// Calendar and DatePicker both count months from 0, so the values pass straight through.
		// The picked Calendar keeps the current time of day, which SearchFileTask discards.
		DatePickerDialog dialog = new DatePickerDialog(getHostActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar picked = Calendar.getInstance();
				picked.set(year, monthOfYear, dayOfMonth);
				setQueryDate(picked.getTime());
				getOblatixDeviceData();
			}
		}, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		// Dates after today cannot be picked.
		dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
		dialog.show();
	}

	public void setCamera(Camera camera) {
		mCamera = camera;
	}

	public void setQueryDate(Date queryDate) {
		mQueryDate = queryDate;
	}

	@Override
	public Camera getCurrentHandleCamera() {
		return mCamera;
	}

	@Override
	public void setCurrentHandleCamera(Camera camera) {
		mCamera = camera;
	}

	/**
	 * 查询当前萤石监控点在查询日的录像段，列出并回放第一段
	 */
	public void getOblatixDeviceData() {
		stopPlayback();
		// The label shows the date as yyyy-MM-dd, and both lists are cleared before the new search
		// fills them.
		txtDate.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(mQueryDate));
		mFileList.clear();
		mFileAdapter.clear();
		// With no camera the cleared list stays empty and only a hint is shown.
		if (mCamera == null) {
			txtInfo.setText(R.string.choose_camera_to_playback);
			return;
		}
		// Cancelling the previous search keeps its onPostExecute from adding a stale day's
		// segments to the list.
		if (mSearchFileTask != null) {
			mSearchFileTask.cancel(true);
		}
		mSearchFileTask = new SearchFileTask(mCamera.getOblatixCameraId(), mQueryDate);
		mSearchFileTask.execute();
	}

	private class SearchFileTask extends AsyncTask<Void, Void, List<RemoteFileInfo>> {
		private final String mCameraId;
		private final Calendar mStartTime = Calendar.getInstance();
		private final Calendar mEndTime = Calendar.getInstance();

		public SearchFileTask(String cameraId, Date date) {
			mCameraId = cameraId;
			// Start becomes the given day at 00:00:00 and end the same day at 23:59:59, whatever
			// time the date held.
			mStartTime.setTime(date);
			mStartTime.set(mStartTime.get(Calendar.YEAR), mStartTime.get(Calendar.MONTH),
					mStartTime.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			mEndTime.setTimeInMillis(mStartTime.getTimeInMillis());
			mEndTime.set(Calendar.HOUR_OF_DAY, 23);
			mEndTime.set(Calendar.MINUTE, 59);
			mEndTime.set(Calendar.SECOND, 59);
		}

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			txtInfo.setText(R.string.kStartingPlayback);
		}

		@Override
		protected List<RemoteFileInfo> doInBackground(Void... params) {
			// Logs in to EZVIZ first when the shared login flag is false.
			if (!Constants.ISEZVIZLOGIN) {
				OblatixBussiness.getIns().login(OblatixBussiness.getIns().getOblatixAccount(),
						OblatixBussiness.getIns().getOblatixPassword());
			}
			try {
				return EZOpenSDK.getInstance().searchRecordFile(mCameraId, mStartTime, mEndTime);
			} catch (BaseException e) {
				// A failed search returns null, which is shown the same way as a day without
				// recordings.
				Logger.i(TAG, "searchRecordFile failed, errorCode=" + e.getErrorCode());
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<RemoteFileInfo> result) {
			mProgressBar.setVisibility(View.GONE);
			// A null or empty result leaves the list empty and shows a no-recording message.
			if (result == null || result.isEmpty()) {
				txtInfo.setText(R.string.kErrorPlaybackNoRecording);
				return;
			}
			// Rows read like 08:00:00 - 08:30:00, built from each segment's start and stop times.
			SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.US);
			for (RemoteFileInfo file : result) {
				mFileList.add(file);
				mFileAdapter.add(format.format(file.getStartTime().getTime()) + " - "
						+ format.format(file.getStopTime().getTime()));
			}
			// The first segment in the returned order starts playing automatically.
			startPlayback(mFileList.get(0));
		}
	}

	/**
	 * 回放一个录像段，结果由mHandler收到
	 */
	private void startPlayback(RemoteFileInfo file) {
		// Stopping first ensures only one EZPlayer exists. The progress bar stays up until
		// mHandler gets a success or failure message.
		stopPlayback();
		mEZPlayer = EZOpenSDK.getInstance().createPlayer(getHostActivity(), mCamera.getOblatixCameraId());
		// A null player leaves nothing playing and shows a connection failure.
		if (mEZPlayer == null) {
			txtInfo.setText(R.string.realplay_fail_connect_device);
			return;
		}
		mEZPlayer.setHandler(mHandler);
		mEZPlayer.setSurfaceHold(mSurfaceView.getHolder());
		OblatixPlayControl.getIns().setFileInfo(file);
		mProgressBar.setVisibility(View.VISIBLE);
		txtInfo.setText(R.string.kStartingPlayback);
		mEZPlayer.startPlayback(file);
	}

	private void stopPlayback() {
		// Recording ends before the player is cleared because stopRecord calls mEZPlayer; this
		// keeps isRecording true only while a player is set.
		if (isRecording) {
			stopRecord();
		}
		if (mEZPlayer != null) {
			mEZPlayer.stopPlayback();
			mEZPlayer = null;
		}
		isPlaying = false;
		cancleKeepScreenOn();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only a success message sets isPlaying and keeps the screen on; a finish message just
			// clears the flag.
			case EZPlayer.MSG_REMOTEPLAYBACK_PLAY_SUCCESS:
				isPlaying = true;
				mProgressBar.setVisibility(View.GONE);
				txtInfo.setText("");
				keepScreenOn();
				break;
			case EZPlayer.MSG_REMOTEPLAYBACK_PLAY_FAIL:
				isPlaying = false;
				mProgressBar.setVisibility(View.GONE);
				txtInfo.setText(R.string.kErrorPlaybackException);
				break;
			case EZPlayer.MSG_REMOTEPLAYBACK_PLAY_FINISH:
				isPlaying = false;
				break;
			default:
				break;
			}
		}
	};

	/** 抓图：存为图片和缩略图 */
	private void capture() {
		// Capture needs a running playback and a usable SD card; otherwise it ends silently or
		// with a toast.
		if (!isPlaying) {
			return;
		}
		if (!Utils.isSDCardViable()) {
			Toaster.showShort(getHostActivity(), R.string.sd_disable);
			return;
		}
		Bitmap bmp = mEZPlayer.capturePicture();
		if (bmp == null) {
			Toaster.showShort(getHostActivity(), R.string.tx_capture_fail);
			return;
		}
		String fileName = LocalFileUtil.getFormatedFileName(mCamera.getName());
		String picPath = LocalFileUtil.getCaptureFileFullPath(fileName, true);
		// The full picture and its thumbnail come from one frame; success is judged afterwards by
		// whether the picture file exists.
		OblatixPlayControl.getIns().savaBitmap(bmp, picPath, LocalFileUtil.getThumbnailsFileFullPath(fileName, true));
		Toaster.showShort(getHostActivity(), picPath != null && new File(picPath).exists()
				? R.string.oblatix_playback_capture_saved : R.string.tx_capture_fail);
	}

	/** 本地录像：回放的码流写入录像文件，并存一张缩略图 */
	private void startRecord() {
		if (!isPlaying) {
			return;
		}
		if (!Utils.isSDCardViable()) {
			Toaster.showShort(getHostActivity(), R.string.sd_disable);
			return;
		}
		String fileName = LocalFileUtil.getFormatedFileName(mCamera.getName());
		// A frame is saved as the recording's thumbnail before recording starts; a null frame just
		// skips the thumbnail.
		Bitmap bmp = mEZPlayer.capturePicture();
		if (bmp != null) {
			OblatixPlayControl.getIns().savaBitmap(bmp, LocalFileUtil.getThumbnailsFileFullPath(fileName, true), null);
		}
		// isRecording takes the player's own result, so the button shows its stop label only when
		// recording really began.
		isRecording = mEZPlayer.startLocalRecord(
				OblatixPlayControl.getIns().getLocalRecordCd(LocalFileUtil.getRecordFileFullPath(fileName, true)));
		if (!isRecording) {
			Toaster.showShort(getHostActivity(), R.string.kErrorStartRecordFail);
		}
		btnRecord.setText(isRecording ? R.string.oblatix_playback_record_stop : R.string.oblatix_playback_record);
	}

	private void stopRecord() {
		mEZPlayer.stopLocalRecord();
		isRecording = false;
		btnRecord.setText(R.string.oblatix_playback_record);
	}
}
