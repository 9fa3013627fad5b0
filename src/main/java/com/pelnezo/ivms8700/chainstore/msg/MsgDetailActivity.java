/*
 * Shows one store message. On creation it reads a Message from the launching Intent and fetches
 * the message detail on a background task. It then fills text fields, a thumbnail and an action
 * button from that detail and from its JSON content string, which is parsed into an extension
 * object. The two fetched objects are fields shared between the task's callback, updateView and
 * onClick. The button either sends an apply request through a second task or opens the store live
 * view with a camera built from the message. Tapping the thumbnail opens an image pager fragment
 * that reads the public imgList and calls back to hide itself. A successful apply marks the event
 * verified, so destroying the activity broadcasts a refresh for the message list.
 */
package com.pelnezo.ivms8700.chainstore.msg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.utils.StringUtil;
import com.google.gson.Gson;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.asynchttp.NetCallBackJson;
import com.pelnezo.ivms8700.chainstore.msg.bean.MessageExt;
import com.pelnezo.ivms8700.chainstore.visit.StoreLiveActivity;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.home.base.BaseFragmentActivity;
import com.pelnezo.ivms8700.images.bean.Image;
import com.pelnezo.ivms8700.msgcentre.MsgBusiness;
import com.pelnezo.ivms8700.msgcentre.bean.Message;
import com.pelnezo.ivms8700.msgcentre.bean.MsgDetail;
import com.pelnezo.ivms8700.msgcentre.bean.MsgDetailBody;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.JSONUtil;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.Toaster;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 消息详情页面
 * 
 * @ClassName: MsgDetailActivity
 * 
 */
public class MsgDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/** The Constant TAG. */
	private final static String TAG = MsgDetailActivity.class.getName();

	/** The m get msg detail task. */
	private GetMsgDetailTask mGetMsgDetailTask;

	/** The m apply tour store task. */
	private ApplyTourStoreTask mApplyTourStoreTask;

	/** The m tv sponsor. */
	private TextView mTvSponsor;

	/** The m tv store name. */
	private TextView mTvStoreName;

	/** The m tv msg type. */
	private TextView mTvMsgType;

	/** The m tv msg time. */
	private TextView mTvMsgTime;

	/** The m tv comment. */
	private TextView mTvComment;

	/** The m img grid view. */
	private ImageView mImgGridView;

	/** The m send btn. */
	private TextView mSendBtn;

	/** The m message. */
	private Message mMessage;

	/** The m message detail. */
	private MsgDetail mMessageDetail;

	/** The m message ext. */
	private MessageExt mMessageExt;

	/** The m img fragment view. */
	private LinearLayout mImgFragmentView;

	/** The m img fragment. */
	private MsgDetailImgFragment mImgFragment;

	/** The img list. */
	public ArrayList<Image> imgList = new ArrayList<Image>();

	/** The m msg id. */
	private String mMsgID;

	/** The is event verified. */
	private boolean isEventVerified = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chain_msg_detail_activity);
		// initData runs first so mMsgID is set before getMsgDetailTask sends it; the views are
		// found before the task starts because onPostExecute calls updateView, which writes to
		// them.
		initData();
		initTitleView();
		initView();
		getMsgDetailTask();
	}

	/**
	 * Inits the title view.
	 */
	private void initTitleView() {
		final View back = findViewById(R.id.title_back);
		((TextView) findViewById(R.id.title_title))
				.setText(R.string.msg_detial);
		// Hides the title bar's operation item; only the back button is routed to onClick, which
		// calls finish().
		findViewById(R.id.title_operation).setVisibility(View.GONE);
		back.setOnClickListener(this);
	}

	/**
	 * Inits the view.
	 */
	private void initView() {
		mTvSponsor = (TextView) findViewById(R.id.tv_sponsor);
		mTvMsgType = (TextView) findViewById(R.id.tv_msg_type);
		mTvMsgTime = (TextView) findViewById(R.id.tv_creat_time);
		mTvStoreName = (TextView) findViewById(R.id.tv_store_name);
		mTvComment = (TextView) findViewById(R.id.tv_assessment);

		mImgGridView = (ImageView) findViewById(R.id.gridView_imgs);
		mImgFragmentView = (LinearLayout) findViewById(R.id.msg_detail_img_fragment);

		// The same view serves as apply or visit button; its text, enabled state and visibility
		// are set later by updateView according to the message subtype.
		mSendBtn = (TextView) findViewById(R.id.event_operation);
		mSendBtn.setOnClickListener(this);

		// Tapping the thumbnail opens MsgDetailImgFragment in its container (see onClick and
		// showImgVideoFragment).
		mImgGridView.setOnClickListener(this);
	}

	/**
	 * Inits the data.
	 */
	private void initData() {
		MyApplication.addActivity(this);
		// If the Intent carries no "Message" extra, mMsgID stays null and is passed as is to the
		// detail request.
		mMessage = (Message) getIntent().getSerializableExtra("Message");
		if (mMessage != null) {
			mMsgID = mMessage.getID();
		}
	}

	/**
	 * Update view.
	 */
	private void updateView() {
		// If the request was skipped for lack of a session, could not be parsed or returned a
		// non-200 status, mMessageDetail is still null and the page keeps its layout defaults.
		if (mMessageDetail == null) {
			return;
		}

		// Fills the public imgList field as a side effect; the fragment later reads that field,
		// not this local reference.
		List<Image> imgList = getImgList();
		showImgThumbnail(imgList);

		// Formats the creation time as four-digit year, month and day, then 24-hour time to the
		// second, so an afternoon time shows as 14:07:09 rather than 2:07:09 PM.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		mTvMsgTime.setText(sdf.format(mMessageDetail.getCreateTime()));
		mTvMsgType.setText(mMessageDetail.getSubTypeDescribe());

		// Without the parsed content extension, sponsor, store name, comment and the button keep
		// their layout defaults.
		if (mMessageExt == null) {
			return;
		}
		mTvSponsor.setText(mMessageExt.getPersonName());
		mTvStoreName.setText(mMessageExt.getStoreName());
		mTvComment.setText(mMessageExt.getComment());
		// For an apply message the button is enabled only while the detail state is 0; for example
		// state 1 or -1 disables it.
		if (MsgBusiness.CHAIN_APPLER_TYPE == mMessageExt.getSubType()) {
			mSendBtn.setText(R.string.upload_assessment);
			mSendBtn.setEnabled(mMessageDetail.getState() != 0 ? false
					: true);
		} else if (MsgBusiness.CHAIN_VISIT_TYPE == mMessageExt.getSubType()) {
			mSendBtn.setEnabled(true);
			mSendBtn.setText(R.string.visit_stores);
		} else {
			// Any other subtype hides the button; onClick would also take no action for it.
			mSendBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Gets the img list.
	 *
	 * @return the img list
	 */
	private ArrayList<Image> getImgList() {
		// Returns null, not an empty list, when there is no extension or no picture URL;
		// showImgThumbnail treats null as nothing to show.
		ArrayList<Image> list = null;
		if (mMessageExt == null) {
			return list;
		}
		String urlStr = mMessageExt.getPictureUrl();

		if (StringUtil.isStrEmpty(urlStr)) {
			return list;
		}
		final Image img = new Image();
		img.setImagePath(urlStr);
		img.setType(Image.ImageType.PICTURE);
		// Appends to the activity-level imgList that MsgDetailImgFragment pages through; each call
		// adds another entry, and the thumbnail uses only entry 0.
		imgList.add(img);

		return imgList;
	}

	/**
	 * Show img thumbnail.
	 *
	 * @param imgList
	 *            the img list
	 */
	private void showImgThumbnail(List<Image> imgList) {
		if (imgList == null || imgList.size() <= 0) {
			return;
		}

		// Only the first image becomes the thumbnail; the whole list is paged in the fragment.
		final Image image = imgList.get(0);

		// The common server URL is formatted into the getPic template, and the stored picture path
		// is appended as its url query parameter.
		String url = String.format(Constants.URL.getPic,
				Constants.URL.getCommon_url())
				+ "?url=" + image.getImagePath();
		// Loading uses the application's shared display options; every listener callback is empty.
		ImageLoader.getInstance().displayImage(url, mImgGridView,
				MyApplication.getInstance().getImageLoaderOptions(),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View view,
							FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
	}

	/**
	 * Show img video fragment.
	 */
	private void showImgVideoFragment() {
		// Makes the container visible and replaces its content with a new fragment on every tap,
		// so an earlier instance in the container is discarded.
		if (mImgFragmentView.getVisibility() == View.GONE) {
			mImgFragmentView.setVisibility(View.VISIBLE);
		}
		mImgFragment = new MsgDetailImgFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.msg_detail_img_fragment, mImgFragment)
				.commit();
	}

	/**
	 * Hide img video fragment.
	 */
	public void hideImgVideoFragment() {
		// Called by MsgDetailImgFragment when the enlarged image is tapped; it removes the
		// fragment stored by the last showImgVideoFragment call, so it relies on that call having
		// set mImgFragment.
		if (mImgFragmentView.getVisibility() == View.VISIBLE) {
			mImgFragmentView.setVisibility(View.GONE);
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.remove(mImgFragment).commit();
		Logger.i(TAG, "hideImgVideoFragment called");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the shared ImageLoader's pending loads once the page is destroyed.
		ImageLoader.getInstance().stop();

		// isEventVerified is set only after the apply request returns status 200, so the message
		// list is told to refresh only after a successful apply.
		if (isEventVerified) {
			sendBroadcast(new Intent(
					"com.pelnezo.ivms8700.MsgListRefreshReceiver:ACTION_MSG_LIST_REFRESH"));
		}
	}

	/**
	 * Starts the msg detail task unless one is already running.
	 */
	public void getMsgDetailTask() {
		// An AsyncTask instance can execute only once, so a new one is created when there is none
		// or the previous one is pending or finished; a call while one is RUNNING is ignored.
		if (mGetMsgDetailTask == null
				|| AsyncTask.Status.RUNNING != mGetMsgDetailTask.getStatus()) {
			mGetMsgDetailTask = new GetMsgDetailTask();
			mGetMsgDetailTask.execute();
		}
	}

	/**
	 * Apply tour store task.
	 */
	public void applyTourStoreTask() {
		// Same single-run rule as getMsgDetailTask: a tap during a running apply request does
		// nothing.
		if (mApplyTourStoreTask == null
				|| AsyncTask.Status.RUNNING != mApplyTourStoreTask.getStatus()) {
			mApplyTourStoreTask = new ApplyTourStoreTask();
			mApplyTourStoreTask.execute();
		}
	}

	/**
	 * The Class GetMsgDetailTask.
	 */
	private class GetMsgDetailTask extends AsyncTask<Void, Void, Void> {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		protected Void doInBackground(Void... arg0) {
			// The request goes through a SyncHttpClient, so this call blocks the background thread
			// and the callback runs before doInBackground returns; that lets onPostExecute read
			// mMessageDetail and mMessageExt. Without a session ID no request is made and no
			// callback runs.
			StoreMsgBusiness.getInstance().getMsgDetail(mMsgID,
					new NetCallBack(MsgDetailActivity.this) {

						/*
						 * (non-Javadoc)
						 * 
						 * @see
						 * com.pelnezo.ivms8700.asynchttp.NetCallBack#onSuccess
						 * (int, org.apache.http.Header[], java.lang.String)
						 */
						@Override
						public void onSuccess(int arg0, Header[] arg1,
								String arg2) {
							super.onSuccess(arg0, arg1, arg2);
							Logger.i(TAG, "GetMsgDetailTask onSuccess response--->"
									+ arg2);
							MsgDetailBody msgDetailBody = (MsgDetailBody) AsyncHttpExecute
									.getIns().parser(arg2, MsgDetailBody.class);
							// A body that cannot be parsed or lacks params is dropped silently; a
							// parsed body with any status other than 200 is only logged.
							if (msgDetailBody == null
									|| msgDetailBody.getParams() == null) {
								return;
							}

							if (msgDetailBody.getStatus() != 200) {
								Logger.i(TAG,
										"status = " + msgDetailBody.getStatus());
								return;
							}

							mMessageDetail = msgDetailBody.getParams()
									.getMessageDetail();

							// The detail's content holds a JSON string that Gson maps onto
							// MessageExt; when it is empty mMessageExt stays null and updateView
							// stops after the time and type fields.
							String msgExt = mMessageDetail.getContent();
							if (StringUtil.isStrEmpty(msgExt)) {
								Logger.i(TAG, "Context is null, or empty");
							} else {
								Gson gson = new Gson();
								mMessageExt = gson.fromJson(msgExt,
										MessageExt.class);
							}
						}

					});
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after the blocking request, whether or not it produced data.
			updateView();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onCancelled()
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clears the activity's reference so the next getMsgDetailTask call creates a fresh
			// task.
			if (mGetMsgDetailTask != null) {
				mGetMsgDetailTask.cancel(true);
				mGetMsgDetailTask = null;
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Both tasks are cancelled whenever the page closes, including when the apply callback
		// finishes it; cancel(true) also requests interruption of the background thread.
		if (mGetMsgDetailTask != null) {
			mGetMsgDetailTask.cancel(true);
			mGetMsgDetailTask = null;
		}

		if (mApplyTourStoreTask != null) {
			mApplyTourStoreTask.cancel(true);
			mApplyTourStoreTask = null;
		}
	}

	/**
	 * The Class ApplyTourStoreTask.
	 */
	private class ApplyTourStoreTask extends AsyncTask<Void, Void, Void> {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			// Sends the apply request for this message on the background thread and blocks until
			// the callback has run; nothing is sent without a session ID.
			StoreMsgBusiness.getInstance().applyTourStore(mMsgID,
					new NetCallBackJson(MsgDetailActivity.this) {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								String arg2) {
							super.onSuccess(arg0, arg1, arg2);
							Logger.i(TAG, "ApplyTourStoreTask onSuccess response--->"
									+ arg2);
							try {
								JSONObject response = new JSONObject(arg2);

								// Outcomes by Status: 200 shows success, marks the event verified
								// and closes the page; 231 shows its own failure text; 206 shows
								// nothing; any other value, including -1 when Status is missing,
								// shows the generic failure text.
								int status = JSONUtil.getValue(response,
										"Status", -1);

								if (status == 200) {
									Toaster.showShort(MsgDetailActivity.this,
											R.string.apply_success);
									isEventVerified = true;
									MsgDetailActivity.this.finish();
								} else if (status == 231) {
									Toaster.showShort(MsgDetailActivity.this,
											R.string.apply_onfail_231);
								} else if (status != 206) {
									Toaster.showShort(MsgDetailActivity.this,
											R.string.apply_onfail);
								}
							} catch (JSONException e) {
								// A body that is not valid JSON only prints the stack trace; no
								// message is shown.
								e.printStackTrace();
							}
						}
					});
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onCancelled()
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clears the reference so a later tap can start a new apply task.
			if (mApplyTourStoreTask != null) {
				mApplyTourStoreTask.cancel(true);
				mApplyTourStoreTask = null;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.gridView_imgs:
			showImgVideoFragment();
			break;
		case R.id.event_operation:
			// Both fetched objects must be present; if the fetch has not finished or produced no
			// data, the button does nothing.
			if (mMessageDetail == null || mMessageExt == null) {
				return;
			}
			if (MsgBusiness.CHAIN_APPLER_TYPE == mMessageExt.getSubType()) {
				applyTourStoreTask();
			} else if (MsgBusiness.CHAIN_VISIT_TYPE == mMessageExt
					.getSubType()) {
				// The live view receives a new Camera whose system code is the message's source
				// ID.
				Camera mCamera = new Camera();
				mCamera.setSysCode(mMessageDetail.getSourceID());
				mCamera.setName(mMessageExt.getStoreName()); // the live view logs and shows the camera's name
				intent = new Intent(this, StoreLiveActivity.class);
				intent.putExtra("Camera", mCamera);
				startActivity(intent);
			}
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}

	}
}
