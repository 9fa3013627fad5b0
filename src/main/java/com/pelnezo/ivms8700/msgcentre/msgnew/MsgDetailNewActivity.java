/*
 * Shows the details of one message passed in the launching intent under "Message": it fetches the
 * detail from the server, then fills the name, type, level, time, state, capture, live and
 * recording sections. executeDetailTask starts a GetDetailTask whose network callback parses the
 * JSON reply into mDetial and posts a result code to mHandler, which calls updateView on the main
 * thread. Taps on the three lists open the image viewer, a live view or a playback screen; the
 * last two open only when the item's capability string grants that right through handlePermission.
 * A refresh broadcast reruns the fetch, and each update broadcasts the message state back out.
 */
package com.pelnezo.ivms8700.msgcentre.msgnew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.framework.utils.HttpUtil;
import com.framework.utils.StringUtil;
import com.framework.utils.Toaster;
import com.framework.utils.UIUtils;
import com.google.gson.Gson;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.NetCallBackJson;
import com.pelnezo.ivms8700.home.base.BaseFragmentActivity;
import com.pelnezo.ivms8700.images.bean.Image;
import com.pelnezo.ivms8700.msgcentre.MsgBusiness;
import com.pelnezo.ivms8700.msgcentre.MsgImagesGridViewAdapter;
import com.pelnezo.ivms8700.msgcentre.bean.ChainPreview;
import com.pelnezo.ivms8700.msgcentre.bean.ChainRecord;
import com.pelnezo.ivms8700.msgcentre.bean.Message;
import com.pelnezo.ivms8700.msgcentre.bean.MsgNewDetail;
import com.pelnezo.ivms8700.msgcentre.msgnew.live.MsgLiveActivity;
import com.pelnezo.ivms8700.msgcentre.msgnew.palyback.MsgPlayBackActivity;
import com.pelnezo.ivms8700.playback.OblatixPlayBackActivity;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.JSONUtil;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.HorizontalScrollGridView;
import com.pelnezo.ivms8700.widget.NoScrollListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgDetailNewActivity extends BaseFragmentActivity {

	private static final String TAG = MsgDetailNewActivity.class.getSimpleName();

	/**
	 * Picture items built from the detail's URL array by getImgList; this same list object is
	 * passed to the picture grid adapter when that adapter is first created.
	 */
	public ArrayList<Image> mIimgList = new ArrayList<Image>(); // 缩略图
	/**
	 * Replaced by the detail's lists in updateView; the click handlers index into them by
	 * position, so they must match what the adapters show.
	 */
	public ArrayList<ChainPreview> mLivesList = new ArrayList<ChainPreview>(); // 实况信息
	public ArrayList<ChainRecord> mVideoList = new ArrayList<ChainRecord>(); // 录像信息

	private Message mMessage;
	/**
	 * Parsed server detail, written in the network callback and read by updateView and the click
	 * handlers; null until the first successful reply.
	 */
	private MsgNewDetail mDetial;
	private MsgImagesGridViewAdapter mImgAdapter;
	private MsgImagesGridViewAdapter mVideoAdapter;
	private MsgChainPreviewsAdapter mLiveAdapter;
	private GetDetailTask mGetDetailTask;
	/**
	 * Created during activity construction, so it is bound to the main thread's looper; the
	 * network callback uses it to get back to the UI.
	 */
	private MyHandler mHandler = new MyHandler();
	private MsgBusiness mMsgBusiness;
	private MsgRefreshReceiver mRefreshReceiver;
	private MsgDetailNewActivity mActivity = this;

	private TextView mTvName;
	private TextView mTvType;
	private TextView mTvLevel;
	private TextView mTvStatus;
	private TextView mTvTime;
	private TextView mTvEndTime;

	private NoScrollListView mLiveListView;
	private HorizontalScrollGridView mImgGridView;
	private HorizontalScrollGridView mVideoGridView;
	private TextView mImgCount;
	private TextView mVideoCount;

	private View mHSImg;
	private View mHintImg;
	private View mHSVideo;
	private View mHintVideo;
	private View mHSLive;
	private View mHintLive;

	/** 满足回放权限，支持播放回放 */
	private boolean hasPlayBackPermission;

	/**
	 * Result codes that the detail request callback posts to mHandler.
	 */
	private static final int SUCCESS_MSG_DETAIL = 3;
	private static final int FAIL_MSG_DETAIL = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_detail_new_activity);
		initView();
		initData();
		// The receiver exists only after initData, so registration must come after it; it listens
		// for the same refresh action that MsgRefreshReceiver checks.
		if (mRefreshReceiver != null) {
			registerReceiver(mRefreshReceiver, new IntentFilter(
					"com.pelnezo.ivms8700.msg_new_detail_refresh"));
		}
	}

	private void initView() {
		mTvName = (TextView) findViewById(R.id.tv_device_name);
		mTvType = (TextView) findViewById(R.id.tv_msg_type);
		mTvLevel = (TextView) findViewById(R.id.tx_level);
		mTvTime = (TextView) findViewById(R.id.tv_creat_time);
		mTvEndTime = (TextView) findViewById(R.id.tv_end_time);
		mTvStatus = (TextView) findViewById(R.id.tv_status);
		mLiveListView = (NoScrollListView) findViewById(R.id.list_lives);
		mImgGridView = (HorizontalScrollGridView) findViewById(R.id.gridView_imgs);
		mVideoGridView = (HorizontalScrollGridView) findViewById(R.id.gridView_video);
		mImgCount = (TextView) findViewById(R.id.tv_imgs_count);
		mVideoCount = (TextView) findViewById(R.id.tv_videos_count);

		mHSImg = findViewById(R.id.hs_msg_imgs);
		mHintImg = findViewById(R.id.tv_hint_img);
		mHSVideo = findViewById(R.id.hs_msg_video);
		mHintVideo = findViewById(R.id.tv_hint_video);
		mHSLive = findViewById(R.id.hs_msg_live);
		mHintLive = findViewById(R.id.tv_hint_live);
		// Each row maps to mLivesList at the same position; the live flag is cleared before
		// parsing so a right granted by an earlier tap cannot carry over.
		mLiveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				ChainPreview live = mLivesList.get(position);
				if (live != null) {
					hasLivePermission = false;
					handlePermission(live.getUserCapability());
					if (!hasLivePermission) {
						Toaster.showShort(mActivity, R.string.no_permission);
					} else {
						// 打开实况界面
						Camera camera = new Camera();
						camera.setSysCode(live.getSysCode());
						camera.setID(live.getCameraID());
						camera.setName(live.getName());
						camera.setUserCapability(live.getUserCapability());
						camera.setIsOnline(live.getIsOnline());
						// An Oblatix flag of 1 marks the camera as an Oblatix device; any other
						// value means it is not one.
						camera.setOblatixDevice(live.getOblatixFlag() == 1 ? true
								: false);
						camera.setOblatixCameraId(live.getOblatixCameraID());

						Intent intent = new Intent(mActivity,
								MsgLiveActivity.class);
						// The live screen receives the camera under "Camera" and the "LiveInOne"
						// flag set to true.
						intent.putExtra("LiveInOne", true);
						intent.putExtra("Camera", camera);
						startActivity(intent);
					}

				}
			}
		});
		mImgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Passes the tapped position plus the detail's raw picture URL array, which the
				// viewer turns back into images; before any detail arrives the array extra is
				// null.
				Intent intent = new Intent(mActivity,
						MsgImagesViewActivity.class);
				intent.putExtra(MsgImagesViewActivity.CURRENT_IMG_INDEX_KEY,
						position);
				intent.putExtra(
						MsgImagesViewActivity.IMAGELIST_KEY,
						mDetial == null ? null : mDetial
								.getChainPictures());
				startActivity(intent);
			}
		});
		mVideoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				ChainRecord record = mVideoList.get(position);
				if (record != null) {
					// Only the playback flag is cleared and checked here, so the record's
					// capability string must contain "2".
					hasPlayBackPermission = false;
					handlePermission(record.getUserCapability());
					// 触发回放界面
					if (!hasPlayBackPermission) {
						Toaster.showShort(mActivity, R.string.no_permission);
					} else {
						if (mDetial == null) {
							Toaster.showShort(mActivity, R.string.getDataErr);
						} else {
							// Both playback bounds are set to the event's creation time, so the
							// playback screen gets a single moment rather than a range.
							record.setStartTime(mDetial.getCreateTime());
							record.setEndTime(mDetial.getCreateTime());
							// Records with Oblatix flag 1 open the Oblatix playback screen and all
							// others open the message playback screen; both receive the record
							// under "ext_chainrecord".
							Class<?> cls = (1 == record.getOblatixFlag()) ? OblatixPlayBackActivity.class : MsgPlayBackActivity.class;
							Intent intent = new Intent(mActivity, cls);
							intent.putExtra("ext_chainrecord", record);
							startActivity(intent);
						}
					}
				}
			}

		});
	}

	/**
	 * Creates the refresh receiver, reads the message from the intent and starts the first fetch;
	 * without a "Message" extra nothing is fetched and the views stay empty.
	 */
	private void initData() {
		mRefreshReceiver = new MsgRefreshReceiver();
		mMsgBusiness = MsgBusiness.getInstance();
		mMessage = (Message) getIntent().getSerializableExtra("Message");
		if (mMessage != null) {
			executeDetailTask();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Cancels the detail task as soon as the activity finishes, before it is destroyed.
		if (mGetDetailTask != null) {
			mGetDetailTask.cancel(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the shared image loader's pending loads and unregisters the refresh receiver;
		// setting the field to null means a later pass skips the unregister.
		ImageLoader.getInstance().stop();
		if (mRefreshReceiver != null) {
			unregisterReceiver(mRefreshReceiver);
			mRefreshReceiver = null;
		}
	}

	/**
	 * Formats epoch milliseconds as yyyy/MM/dd HH:mm:ss. A zero or negative time falls back to the
	 * current time, so 0 shows the moment the view was filled.
	 */
	private String getTimeStr(long time) {
		long l = (time > 0) ? time : System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
				Locale.CHINA);
		return sdf.format(l);
	}

	/**
	 * Levels 1, 2 and 3 each pick their own label and background color; any other level, 0
	 * included, keeps the default label and color.
	 */
	private void setEventLevel(int level) {
		int strId = R.string.msg_level_new_default;
		int defColor = Color.parseColor("#DEDEDF");
		int color = defColor;
		switch (level) {
			case 1:
				strId = R.string.msg_level_new_1;
				color = Color.parseColor("#E74955");
				break;
			case 2:
				strId = R.string.msg_level_new_2;
				color = Color.parseColor("#F9B429");
				break;
			case 3:
				strId = R.string.msg_level_new_3;
				color = Color.parseColor("#A5D16C");
				break;
			default:
				break;
		}
		mTvLevel.setText(strId);
		mTvLevel.setBackgroundColor(color);
	}

	/**
	 * 更新界面
	 */
	private void updateView() {
		// Without a parsed detail nothing on screen changes.
		if (mDetial != null) {
			// 设置标题
			mTvName.setText(mDetial.getName());
			mTvType.setText(mDetial.getSubTypeDescribe());
			// 事件等级
			setEventLevel(mDetial.getLevel());
			// 事件开始时间
			mTvTime.setText(getTimeStr(mDetial.getCreateTime()));
			// 事件结束时间
			mTvEndTime.setText(getTimeStr(mDetial.getEndTime()));
			// 事件状态
			switch (mDetial.getState()) {
				// State 0 shows the undone text, 1 the done text, and any other value the
				// unknown-state text.
				case 0:
					mTvStatus.setText(R.string.msg_comment_undone);
					break;
				case 1:
					mTvStatus.setText(R.string.msg_comment_done);
					break;
				default:
					mTvStatus.setText(R.string.msg_state_un);
					break;
			}
			// Broadcasts the state under "MsgState" on every update, each refresh included.
			Intent intent = new Intent("com.pelnezo.ivms8700.msg_new_state_refresh");
			intent.putExtra("MsgState", mDetial.getState());
			sendBroadcast(intent);
			// 截图
			getImgList();
			// Checks mIimgList, which getImgList filled in place, to choose between the grid with
			// its count and the empty hint.
			if (mIimgList == null || mIimgList.size() == 0) {
				mImgCount.setText(getString(R.string.msg_img_count, 0));
				mHSImg.setVisibility(View.GONE);
				mHintImg.setVisibility(View.VISIBLE);
			} else {
				mImgCount.setText(getString(R.string.msg_img_count,
						mIimgList.size()));
				mHSImg.setVisibility(View.VISIBLE);
				mHintImg.setVisibility(View.GONE);
				showImgThumbnail(mIimgList);
			}
			// 实况
			mLivesList = mDetial.getChainPreviews();
			// With no previews the list is hidden and the hint is shown; otherwise one adapter is
			// reused and given the new list.
			if (mLivesList == null || mLivesList.size() == 0) {
				mHSLive.setVisibility(View.GONE);
				mHintLive.setVisibility(View.VISIBLE);
			} else {
				mHSLive.setVisibility(View.VISIBLE);
				mHintLive.setVisibility(View.GONE);
				if (mLiveAdapter == null) {
					mLiveAdapter = new MsgChainPreviewsAdapter(this);
				}
				mLiveAdapter.setData(mLivesList);
				mLiveListView.setAdapter(mLiveAdapter);
			}
			// 录像
			mVideoList = mDetial.getChainRecords();
			if (mVideoList == null || mVideoList.size() == 0) {
				mVideoCount.setText(getString(R.string.msg_record_count, 0));
				mHSVideo.setVisibility(View.GONE);
				mHintVideo.setVisibility(View.VISIBLE);
			} else {
				mVideoCount.setText(getString(R.string.msg_record_count,
						mVideoList.size()));
				mHSVideo.setVisibility(View.VISIBLE);
				mHintVideo.setVisibility(View.GONE);
				// Recordings have no thumbnail URL, so each one becomes a video placeholder with
				// an empty path and the record's name, giving one tile per record.
				List<Image> recordList = new ArrayList<Image>();
				for (int i = 0, size = mVideoList.size(); i < size; i++) {
					Image img = new Image();
					img.setImagePath("");
					img.setType(Image.ImageType.VIDEO);
					img.setName(mVideoList.get(i).getName());
					recordList.add(img);
				}
				showRecordThumbnail(recordList);
			}
			// Sub-types ending in 131615 carry face alarm data, which replaces the capture section
			// title.
			if (mDetial.getSubType().endsWith("131615")) {
				handleFaceAlarm();
			}
		}
	}

	/**
	 * Expects getFaceAlarmInfo to hold four fields joined by "##": a fraction, a text shown as is,
	 * a value whose trailing 1 means male and anything else female, and a fourth field that is not
	 * shown. For example "0.8712##A##1##x" gives d = 87.12 and the title msg_capture followed by
	 * [A, male label, 87.12%]. Any other field count leaves the title unchanged, and a number that
	 * fails to parse is swallowed by the catch.
	 */
	private void handleFaceAlarm() {
		if (mDetial != null) {
			String info = mDetial.getFaceAlarmInfo();
			if (info != null && info.length() > 0) {
				String infos[] = info.split("##");
				TextView infoView = (TextView) findViewById(R.id.tv_imgs_title);

				if (infos != null) {
					try {
						if (infos.length == 4) {

							double d = Double.valueOf(infos[0]);
							d = d * 100;

							NumberFormat nf = NumberFormat
									.getNumberInstance();
							// The percent is shown with at most two decimal digits.
							nf.setMaximumFractionDigits(2);

							String s = infos[2].endsWith("1") ? getString(R.string.guest_gender_male)
									: getString(R.string.guest_gender_female);

							String infoTitle = getString(R.string.msg_capture)
									+ " [" + infos[1] + "  " + s + "  "
									+ nf.format(d) + "%]";
							infoView.setText(infoTitle);
						}
					} catch (Exception E) {
					}
				}
			}
		}
	}

	/** 满足实况权限，支持播放实况 */
	private boolean hasLivePermission;

	/**
	 * 处理权限
	 *
	 * @param liveCapability
	 *            1：实况；2：回放；多个以逗号分隔
	 */
	private void handlePermission(String liveCapability) {
		// Reads a comma-separated capability string in which "1" grants live and "2" grants
		// playback; other values are ignored, so "1,2" sets both. Flags are only ever set to true
		// here, so callers must clear the flag they check first; null or empty input grants
		// nothing.
		if (!StringUtil.isStrEmpty(liveCapability)) {
			if (liveCapability.indexOf(",") == -1) { // 单个capability
				if (liveCapability.equals("1")) {
					hasLivePermission = true;
				} else if (liveCapability.equals("2")) {
					hasPlayBackPermission = true;
				}
			} else { // 多个capability
				String[] strings = liveCapability.split(",");
				for (String capability : strings) {
					if (capability.equals("1")) {
						hasLivePermission = true;
					} else if (capability.equals("2")) {
						hasPlayBackPermission = true;
					}
				}
			}
		}
	}

	private void showImgThumbnail(List<Image> imgList) {
		// The adapter is built once with the list it is first given; later calls only attach it to
		// the grid again.
		if (mImgAdapter == null) {
			mImgAdapter = new MsgImagesGridViewAdapter(this, imgList,
					Image.ImageType.PICTURE);
		}
		mImgGridView.setAdapter(mImgAdapter);
	}

	/**
	 * Builds one PICTURE image per detail picture URL into mIimgList and returns that list. It
	 * returns null when there is no detail or no URLs, and in that case mIimgList keeps its
	 * earlier content.
	 */
	private ArrayList<Image> getImgList() {
		ArrayList<Image> list = null;
		if (mDetial != null) {
			String[] urlArr = mDetial.getChainPictures();
			if (urlArr != null && urlArr.length > 0) {
				if (mIimgList == null) {
					mIimgList = new ArrayList<Image>();
				}
				mIimgList.clear(); // 注意清空，否则每次更新都会重复添加
				Image img;
				for (String tmpImgUrl : urlArr) {
					img = new Image();
					img.setImagePath(tmpImgUrl);
					img.setType(Image.ImageType.PICTURE);
					mIimgList.add(img);
				}
				list = mIimgList;
			}
		}
		return list;
	}

	/**
	 * 显示录像缩略图
	 *
	 * @param imgList
	 */
	private void showRecordThumbnail(List<Image> imgList) {
		// Like the picture adapter, this one is built once from the first record list and only
		// attached again on later updates.
		if (mVideoAdapter == null) {
			mVideoAdapter = new MsgImagesGridViewAdapter(this, imgList,
					Image.ImageType.VIDEO);
		}
		mVideoGridView.setAdapter(mVideoAdapter);
	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every result closes the loading dialog first; a failure then shows an error toast
			// and a success redraws the detail.
			UIUtils.cancelProgressDialog();
			switch (msg.what) {
				case FAIL_MSG_DETAIL:
					Toaster.showLong(MsgDetailNewActivity.this,
							R.string.getDataErr);
					break;
				case SUCCESS_MSG_DETAIL:
					updateView();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 获取详情
	 */
	private void executeDetailTask() {
		// Without a network only a toast is shown. A task that is still running is not restarted,
		// so a refresh during a fetch is dropped; otherwise a loading dialog opens and a new task
		// starts, since an AsyncTask can execute only once.
		if (!HttpUtil.isNetWorkConnected(this)) {
			Toaster.showShort(this, R.string.networkOffline);
		} else {
			if (mGetDetailTask == null
					|| mGetDetailTask.getStatus() != AsyncTask.Status.RUNNING) {
				UIUtils.showLoadingProgressDialog(mActivity,
						R.string.dialog_loading);
				mGetDetailTask = new GetDetailTask();
				mGetDetailTask.execute();
			}
		}
	}

	/**
	 * 获取详情的异步任务
	 */
	class GetDetailTask extends AsyncTask<Void, Void, Boolean> {

		public GetDetailTask() {
		}

		@Override
		protected Boolean doInBackground(Void... arg) {
			if (mMessage == null) {
				return false;
			} else {
				// The request runs through MsgBusiness with a callback, and its result reaches the
				// UI only through mHandler messages, not through this method's return value.
				mMsgBusiness.getMsgNewDetail(mMessage.getID(),
						new NetCallBackJson(MsgDetailNewActivity.this) {

							@Override
							public void onSuccess(int arg0, Header[] arg1,
												  String arg2) {
								Logger.i(TAG,
										"getMsgDetailList:onSuccess response--->"
												+ arg2);
								super.onSuccess(arg0, arg1, arg2);
								try {
									// A reply succeeds only with Status 200, a non-empty Params
									// string and a Params that Gson parses to a non-null detail;
									// each other case posts the failure code. Status reads as -1
									// when the field is missing.
									int status = JSONUtil.getValue(
											new JSONObject(arg2), "Status", -1);
									if (200 != status) {
										mHandler.sendEmptyMessage(FAIL_MSG_DETAIL);
									} else {
										String paramsStr = JSONUtil
												.getValue(new JSONObject(arg2),
														"Params", "");
										if (StringUtil.isStrEmpty(paramsStr)) {
											mHandler.sendEmptyMessage(FAIL_MSG_DETAIL);
										} else {
											Gson g = new Gson();
											mDetial = g.fromJson(paramsStr,
													MsgNewDetail.class);
											if (mDetial == null) {
												mHandler.sendEmptyMessage(FAIL_MSG_DETAIL);
											} else {
												mHandler.sendEmptyMessage(SUCCESS_MSG_DETAIL);
											}
										}

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
												  Header[] headers, byte[] responseBytes,
												  Throwable throwable) {
								super.onFailure(statusCode, headers,
										responseBytes, throwable);
								Logger.i(TAG,
										"getMsgDetailList:onFailure, statusCode="
												+ statusCode);
								// Transport failures also post the failure code, so the dialog
								// closes and an error toast is shown.
								mHandler.sendEmptyMessage(FAIL_MSG_DETAIL);
							}
						});
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Also closes the loading dialog when the task itself ends.
			UIUtils.cancelProgressDialog();
		}
	}

	/**
	 * 做了详情操作的监听广播
	 */
	private class MsgRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Fetches again only for the detail-refresh action; executeDetailTask ignores the
			// request while a fetch is running.
			if (action != null
					&& true == action
					.equals("com.pelnezo.ivms8700.msg_new_detail_refresh")) {
				executeDetailTask();

			}
		}
	}

}
