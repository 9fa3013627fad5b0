/*
 * Shows one message in a two-page ViewPager whose pages are the decor views of
 * MsgDetailNewActivity and MsgCommentListActivity, both run inside a LocalActivityManager and
 * given the same Message extra. Radio buttons and page swipes keep the selected tab and page in
 * step. Adding a comment and toggling the done mark both go through eventVerifyTask, which sends
 * mContent and a state code via MsgBusiness.addComment. A successful reply updates the message
 * state and mark button and broadcasts a detail refresh. RefreshReceiver updates the comment count
 * and mark label from broadcasts, and finishing broadcasts a message list refresh.
 */
package com.pelnezo.ivms8700.msgcentre.msgnew;

import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.utils.StringUtil;
import com.framework.utils.Toaster;
import com.framework.utils.Utils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.NetCallBackJson;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.msgcentre.MsgBusiness;
import com.pelnezo.ivms8700.msgcentre.bean.Message;
import com.pelnezo.ivms8700.util.JSONUtil;
import com.pelnezo.ivms8700.util.Logger;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgDetailHomeActivity extends BaseActivity implements
		View.OnClickListener {

	private final String TAG = MsgDetailHomeActivity.class.getSimpleName();


	/**
	 * Message from the "Message" intent extra, or an empty Message when the extra is absent;
	 * passed to both pages and read for its ID and state.
	 */
	private Message mMessag;
	private EventVerifyTask mEventVerifyTask;
	private MsgBusiness mMsgBusiness;
	/**
	 * State to give mMessag after a successful request; set just before the task starts, to the
	 * current state for a comment or the flipped state for a mark.
	 */
	private int mState;
	/**
	 * Comment text sent with the next request; emptied for mark requests so they carry no text.
	 */
	private String mContent = "";
	private AddCommentDialog mAddCommentDialog;
	private RadioButton mRabDetail;
	private RadioButton mRabComments;
	private RadioButton mRabMarkMsg;
	private ViewPager mViewpage;
	private ArrayList<View> mListView;
	private MsgPagerAdapter mMsgPagerAdapter;

	private RefreshReceiver mRefreshReceiver;// 刷新消息的广播接收器

	/**
	 * Hosts the two embedded page activities; it must exist and have had dispatchCreate before
	 * initData calls getView.
	 */
	private LocalActivityManager mActivityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.msg_home_activtiy);

		mActivityManager = new LocalActivityManager(this, true);
		mActivityManager.dispatchCreate(savedInstanceState);

		// Order matters: initView must find mViewpage before initData sets its adapter, and
		// initData creates mRefreshReceiver, which the null check below depends on.
		initTitleView();
		initView();
		initData();

		// 广播接收器的初始化
		if (mRefreshReceiver != null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.pelnezo.ivms8700.msg_new_comments_refresh");
			intentFilter.addAction("com.pelnezo.ivms8700.msg_new_state_refresh");
			registerReceiver(mRefreshReceiver, intentFilter);
		}
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		mRefreshReceiver = new RefreshReceiver();

		mMsgBusiness = MsgBusiness.getInstance();

		mMsgPagerAdapter = new MsgPagerAdapter();
		mListView = new ArrayList<View>();
		mMessag = (Message) getIntent().getSerializableExtra("Message");

		if (null == mMessag) {
			mMessag = new Message();
		}

		@SuppressWarnings("rawtypes")
		Intent intent = new Intent(this, MsgDetailNewActivity.class);
		intent.putExtra("Message", mMessag);
		// Page 0 is the detail activity's decor view; the id string is the key the activity
		// manager files it under.
		mListView.add(getView("MsgDetailNewActivity", intent));

		intent = new Intent(this, MsgCommentListActivity.class);
		intent.putExtra("Message", mMessag);
		// Page 1 is the comment list; this index order must match the 0 and 1 cases in
		// onPageSelected and onClick.
		mListView.add(getView("MsgCommentListActivity", intent));

		mMsgPagerAdapter.setListView(mListView);
		mViewpage.setAdapter(mMsgPagerAdapter);

		mViewpage.setCurrentItem(0);

		mViewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Swiping checks the matching radio button so the tab row follows the page; any
				// index other than 0 or 1 is ignored.
				switch (arg0) {
				case 0:
					mRabDetail.setChecked(true);
					break;
				case 1:
					mRabComments.setChecked(true);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void initTitleView() {
		mBack = findViewById(R.id.title_back);
		mTitle = (TextView) findViewById(R.id.title_title);
		mTitle.setText(R.string.msg_detial);
		findViewById(R.id.title_operation).setVisibility(View.GONE);

		mBack.setOnClickListener(this);
	}

	private void initView() {
		mRabDetail = (RadioButton) findViewById(R.id.tv_msg_detail);
		mRabDetail.setOnClickListener(this);

		mRabComments = (RadioButton) findViewById(R.id.tv_msg_comments);
		mRabComments.setOnClickListener(this);
		// The tab label starts at zero comments until a comments refresh broadcast supplies the
		// real count.
		mRabComments.setText(getString(R.string.msg_comments, 0));

		RadioButton rabAddComments = (RadioButton) findViewById(R.id.add_comment);
		rabAddComments.setOnClickListener(this);

		mRabMarkMsg = (RadioButton) findViewById(R.id.mark_msg);
		mRabMarkMsg.setOnClickListener(this);

		mViewpage = (ViewPager) findViewById(R.id.msg_viewpage);
	}

	protected void back() {
		Utils.hideKeyboard(this);
		finish();
	}

	@Override
	public void finish() {
		super.finish();

		// Sent on every finish, including back(), so the message list can reload states changed
		// here.
		sendBroadcast(new Intent("com.pelnezo.ivms8700.MsgListRefreshReceiver:ACTION_MSG_LIST_REFRESH"));
	}

	/** 隐藏键盘 **/
	private void hideKeyBoard() {

		if (mAddCommentDialog != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The dialog's focused view supplies the window token; with no focused view the
			// keyboard is left as it is.
			View view = mAddCommentDialog.getCurrentFocus();
			if (view != null)// 隐藏键盘
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	@Override
	protected void onDestroy() {	
		// Destroys the embedded page activities before this host goes away.
		mActivityManager.removeAllActivities();
		super.onDestroy();
		
		// Clearing the field means the receiver is unregistered only once; the comment dialog is
		// then cancelled and its keyboard hidden.
		if (mRefreshReceiver != null) {
			unregisterReceiver(mRefreshReceiver);
			mRefreshReceiver = null;
		}
		cancelAddCommentDialog();
	}

	@SuppressWarnings("rawtypes")
	protected View getView(String id, Intent intent) {

		// Starts the embedded activity under id and returns its window's decor view for use as a
		// pager page.
		return mActivityManager.startActivity(id, intent).getDecorView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			back();
			break;
		case R.id.tv_msg_detail:
			mViewpage.setCurrentItem(0);
			break;
		case R.id.tv_msg_comments:
			mViewpage.setCurrentItem(1);
			break;
		case R.id.add_comment:
			showAddCommentDialog();
			break;
		case R.id.mark_msg:
			// Passes the current state so the dialog asks to mark done when it is 0 and undone
			// otherwise.
			showMarkMsgDialog(mMessag.getState());
			break;
		default:
			break;
		}
	}

	/** 关闭输入框并隐藏键盘 **/
	private void cancelAddCommentDialog() {
		hideKeyBoard();

		if (mAddCommentDialog != null) {
			mAddCommentDialog.cancel();
			mAddCommentDialog = null;
		}
	}

	/** 显示评论框 **/
	private void showAddCommentDialog() {
		// The dialog is reused while it exists, but its listeners are set again on every show.
		if (mAddCommentDialog == null) {
			mAddCommentDialog = new AddCommentDialog(this);
		}
		mAddCommentDialog
				.setOnCancelClickListener(new AddCommentDialog.OnCancelClickListener() {
					@Override
					public void onCancelClick() {
						cancelAddCommentDialog();
					}
				});
		mAddCommentDialog.setCanceledOnTouchOutside(false);
		mAddCommentDialog.setOnOkClickListener(new AddCommentDialog.OnOkClickListener() {
			@Override
			public void onOkClick(String comment) {

				// An empty comment only shows a centred toast and leaves the dialog open.
				if (StringUtil.isStrEmpty(comment)) {
					Toast toast = Toast
							.makeText(getApplicationContext(),
									R.string.msg_comment_null,
									Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, -100);
					toast.show();
				} else {
					mContent = comment;
					mState = mMessag.getState();
					// Code 2 sends a comment; mState keeps the current state, so success leaves it
					// unchanged, e.g. state 1 stays 1.
					eventVerifyTask(2);
					cancelAddCommentDialog();
				}
			}
		});
		mAddCommentDialog.show();
		// 设置软键盘自动弹出
		mAddCommentDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// Besides the visible soft input mode, the keyboard is requested on the focused field and
		// then toggled on.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mAddCommentDialog.getCurrentFocus(), 0);
		// 强制显示输入法
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 显示标记消息的对话框
	 */
	private void showMarkMsgDialog(int state) {
		@SuppressWarnings("deprecation")
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_notice);

		TextView title = (TextView) window.findViewById(R.id.tv_title);
		TextView content = (TextView) window.findViewById(R.id.tv_content);
		// State 0 offers marking done; any other value offers marking undone.
		if (state == 0) {
			title.setText(getString(R.string.msg_mark_done));
			content.setText(getString(R.string.msg_mark_prompt,
					getString(R.string.msg_mark_prompt_done)) + "?");
		} else {
			title.setText(getString(R.string.msg_mark_undone));
			content.setText(getString(R.string.msg_mark_prompt,
					getString(R.string.msg_mark_prompt_undone)) + "?");
		}

		// 取消Button
		Button cancel_btn = (Button) window.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});

		// 确认Button
		Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Flips the state: 0 becomes 1 and any other value becomes 0, e.g. a message at 2
				// is marked 0.
				if (mMessag.getState() == 0) {
					mState = 1;
				} else {
					mState = 0;
				}

				// Clears leftover comment text so a mark request carries none.
				mContent = "";
				eventVerifyTask(mState);
				alertDialog.cancel();
			}
		});
	}

	/**
	 * eventVerify操作
	 */
	private void eventVerifyTask(int state) {
		// Starts a new task only when none exists or the last one is not running; a request made
		// while one is running is dropped.
		if (mEventVerifyTask == null
				|| AsyncTask.Status.RUNNING != mEventVerifyTask.getStatus()) {
			mEventVerifyTask = new EventVerifyTask();
			mEventVerifyTask.execute(new Integer[] { state });
		}
	}

	/**
	 * eventVerify操作
	 */
	class EventVerifyTask extends AsyncTask<Integer, Void, Boolean> {

		public EventVerifyTask() {
		}

		/**
		 * Set by the network callback and returned from doInBackground; it starts false and
		 * becomes true only for a parsed reply with Status 200.
		 */
		private boolean result;

		@Override
		protected Boolean doInBackground(Integer... arg) {

			// The message ID is sent as a string, and arg[0] is the state code: 2 for a comment, 0
			// or 1 for a mark.
			mMsgBusiness.addComment(mMessag.getID() + "", arg[0], mContent,
					new NetCallBackJson(MsgDetailHomeActivity.this) {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								String arg2) {
							super.onSuccess(arg0, arg1, arg2);
							try {
								Logger.i(
										TAG,
										"EventVerifyTask: onSuccess"
												+ arg2);

								JSONObject json = new JSONObject(arg2);

								int status = JSONUtil
										.getValue(json, "Status", -1);
								// Only a Status of 200 counts as success; a missing Status reads
								// as -1 and fails.
								result = (200 == status);

								if (result) {
									Toaster.showShort(
											MsgDetailHomeActivity.this,
											R.string.submit_success);
								} else {
									// On failure the server's Description is shown, falling back
									// to the generic submit failure text.
									String desc = JSONUtil
											.getValue(
													json,
													"Description",
													getString(R.string.submit_fail));
									Toaster.showShort(
											MsgDetailHomeActivity.this, desc);
								}

							} catch (JSONException e) {
								// A reply that cannot be parsed counts as failure.
								result = false;
								Logger.i(TAG, "EventVerifyTask: onFail"
										+ arg2);
								e.printStackTrace();
							}
						}
					});

			// Returns whatever result holds when addComment returns.
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// On success the message takes mState and the mark button offers the opposite action:
			// state 0 shows mark done, otherwise mark undone.
			if (result) {
				mMessag.setState(mState);
				if (mState == 0) {
					mRabMarkMsg.setText(R.string.msg_mark_done);
				} else {
					mRabMarkMsg.setText(R.string.msg_mark_undone);
				}
				// Broadcasts a detail refresh so other screens can reload the message.
				sendBroadcast(new Intent("com.pelnezo.ivms8700.msg_new_detail_refresh"));
			}
		}
	}

	// 刷新评论数和消息状态的广播接收器
	private class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (!TextUtils.isEmpty(action)) {
				if (action.equals("com.pelnezo.ivms8700.msg_new_comments_refresh")) {
					// A missing count reads as 0.
					int sum = intent.getIntExtra("CommentsSum", 0);
					if (mRabComments != null) {
						mRabComments.setText(getString(R.string.msg_comments, sum));
					}
				} else if (action.equals("com.pelnezo.ivms8700.msg_new_state_refresh")) {
					int state = intent.getIntExtra("MsgState", 0);
					// State 1 shows mark undone; 0, a missing extra and any other value show mark
					// done.
					switch (state) {
					case 0:
						mRabMarkMsg.setText(R.string.msg_mark_done);
						break;
					case 1:
						mRabMarkMsg.setText(R.string.msg_mark_undone);
						break;
					default:
						mRabMarkMsg.setText(R.string.msg_mark_done);
						break;
					}
				}
			}
		}
	}
}
