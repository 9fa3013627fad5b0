/*
 * Screen that shows the comments of one message in a pull-to-refresh list and reloads them on
 * demand. onCreate builds the adapter, the comment list and the broadcast receiver, wires up the
 * list view, starts the first load and registers the receiver. A pull gesture or a matching
 * broadcast starts a new load through getMsgCommentListTask. Each load runs a
 * GetMsgCommentListTask that asks MsgBusiness for the message's comments on page mCurPage. The
 * task then refills the shared mCommentList, which the adapter also holds, and broadcasts the new
 * count. onDestroy cancels the task and unregisters the receiver.
 */
package com.pelnezo.ivms8700.msgcentre.msgnew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.framework.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.NetCallBackJson;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.msgcentre.MsgBusiness;
import com.pelnezo.ivms8700.msgcentre.bean.Message;
import com.pelnezo.ivms8700.msgcentre.bean.MsgComment;
import com.pelnezo.ivms8700.util.JSONUtil;
import com.pelnezo.ivms8700.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MsgCommentListActivity
 * @Description: 系统消息评论列表
 */
public class MsgCommentListActivity extends BaseActivity {
	private final String TAG = MsgCommentListActivity.class.getSimpleName();

	private MsgCommentAdapter mAdapter;

	private PullToRefreshListView mListView;

	private Message mMessage;

	private View mHint;

	// 评论数据
	private List<MsgComment> mCommentList;

	private MsgRefreshReceiver mRefreshReceiver;

	private MsgBusiness mMsgBusiness;

	private GetMsgCommentListTask mGetMsgCommentListTask;

	/**
	 * Page number sent with each request. It starts at 1, a pull resets it to 1, and no other code
	 * here changes it.
	 */
	private int mCurPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_comment_list_activity);
		initData();
		intiView();
		getMsgCommentListTask();
		// Registered here and unregistered in onDestroy, where the field is also cleared, so each
		// registration is removed once.
		if (mRefreshReceiver != null) {
			registerReceiver(mRefreshReceiver, new IntentFilter(
					"com.pelnezo.ivms8700.msg_new_detail_refresh"));
		}
	}

	private void initData() {
		mAdapter = new MsgCommentAdapter(this);
		mCommentList = new ArrayList<MsgComment>();
		mMsgBusiness = MsgBusiness.getInstance();
		mRefreshReceiver = new MsgRefreshReceiver();
		// A missing extra is replaced by an empty Message, so later calls such as getID do not run
		// on null.
		mMessage = (Message) getIntent().getSerializableExtra("Message");
		if(mMessage==null)
			mMessage = new Message();

	}

	private void intiView() {
		mListView = (PullToRefreshListView) findViewById(R.id.list_view);
		mHint = (View) findViewById(R.id.tv_hint);
		// The adapter gets the same list object that onPostExecute clears and refills, so
		// notifyDataSetChanged alone is enough to show new results.
		mAdapter.setCommentList(mCommentList);
		mListView.setAdapter(mAdapter);
		// The hint view is shown whenever the adapter reports zero rows.
		mListView.setEmptyView(mHint);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				mCurPage = 1;
				getMsgCommentListTask();
			}
		});
	}

	private void getMsgCommentListTask() {
		// A new task starts only when none exists or the last one is not running, so repeated
		// pulls or broadcasts during a load start no second task. A fresh instance is needed
		// because an AsyncTask can execute only once.
		if (mGetMsgCommentListTask == null
				|| AsyncTask.Status.RUNNING != mGetMsgCommentListTask
						.getStatus()) {
			mGetMsgCommentListTask = new GetMsgCommentListTask();
			mGetMsgCommentListTask.execute();
		}
	}

	private void cancelGetMsgCommentListTask() {
		if (mGetMsgCommentListTask != null) {
			// Passing true allows the worker thread to be interrupted, and clearing the field lets
			// a later call start a new task.
			mGetMsgCommentListTask.cancel(true);
			mGetMsgCommentListTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelGetMsgCommentListTask();
		if (mRefreshReceiver != null) {
			unregisterReceiver(mRefreshReceiver);
			mRefreshReceiver = null;
		}
	}

	class GetMsgCommentListTask extends AsyncTask<Void, Void, List<MsgComment>> {

		private List<MsgComment> list = new ArrayList<MsgComment>();

		public GetMsgCommentListTask() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<MsgComment> doInBackground(Void... params) {

			// The callback reads the response's Params field and, when it is non-empty, parses it
			// as a JSON array of comments into list. An empty or missing Params leaves list as it
			// was.
			mMsgBusiness.getMsgCommnetList("" + mMessage.getID(), mCurPage,
					100, new NetCallBackJson(MsgCommentListActivity.this) {
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							super.onSuccess(statusCode, headers, response);
							Logger.i(TAG, "GetMsgCommentListTask: onSuccess" + response);
							try {
								String paramsStr = JSONUtil.getValue(
										new JSONObject(response), "Params", "");
								if (!StringUtil.isStrEmpty(paramsStr)) {
									// The anonymous TypeToken subclass captures the generic
									// LinkedList<MsgComment> type, which a class literal cannot
									// express, so Gson builds typed MsgComment elements.
									Type type = new TypeToken<LinkedList<MsgComment>>() {
									}.getType();
									Gson gson = new Gson();
									list.clear();
									list = gson.fromJson(paramsStr, type);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								Logger.e(TAG, "GetMsgCommentListTask: onFail"
										+ e.getMessage());
							}
						}

					});
			return list;
		}

		@Override
		protected void onPostExecute(List<MsgComment> result) {
			super.onPostExecute(result);
			// Stops the pull-to-refresh indicator whether or not any comments came back.
			mListView.onRefreshComplete();
			// Clearing and refilling in place keeps the list object the adapter already holds.
			if (mCommentList == null) {
				mCommentList = new ArrayList<MsgComment>();
			} else {
				mCommentList.clear();
			}
			mCommentList.addAll(result);
			mAdapter.notifyDataSetChanged();
			// 评论数据传递给上一个页面
			Intent intent = new Intent(
					"com.pelnezo.ivms8700.msg_new_comments_refresh");
			// Carries the total count, for example 3 after three comments load, so the screen
			// listening for this action can update its comment total.
			intent.putExtra("CommentsSum", mCommentList.size());
			sendBroadcast(intent);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	private class MsgRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Acts only on the detail-refresh action the receiver was registered for. It ignores
			// intents with a null or different action.
			if (action != null
					&& true == action
							.equals("com.pelnezo.ivms8700.msg_new_detail_refresh")) {
				// 消息详情刷新时重新加载评论列表
				getMsgCommentListTask();
			}

		}

	}

}
