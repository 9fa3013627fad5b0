/*
 * Shows one type of message in a pull-to-refresh list. Pulling down, or becoming visible, loads
 * from the start (flag 0), and pulling up loads more (flag 1). loadData takes the search keyword
 * from the parent MessageListFragment. Each load runs GetMsgListTask. Its doInBackground picks an
 * endpoint based on Constants.VERSION and mType and sends a MsgBusiness request; the request's
 * callback fills the shared mTempData. onPostExecute then merges whatever mTempData holds into
 * mData, sorts newest first, refreshes the adapter and copies the result into mSearchData.
 */
package com.pelnezo.ivms8700.msgcentre;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.framework.utils.UIUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.msgcentre.bean.Message;
import com.pelnezo.ivms8700.msgcentre.bean.MsgListBody;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.Toaster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("ValidFragment")
public class ListFragment extends Fragment {
	private final String TAG = getClass().getSimpleName();

	private View mView;
	private Activity mActivity;

	private PullToRefreshListView mListView;
	private View mHint;
	private MsgListAdapter mAdapter;

	/**
	 * The list the adapter shows. A flag 0 load clears it and refills it; a flag 1 load appends to
	 * it.
	 */
	private List<Message> mData = new ArrayList<Message>();

	/**
	 * A copy of mData taken after each load. When it is empty and the fragment is visible,
	 * onCreateView starts the first load.
	 */
	private List<Message> mSearchData = new ArrayList<Message>();

	/** 获取消息辅助集合 */
	private List<Message> mTempData = new ArrayList<Message>();

	private MsgBusiness mMsgBusiness;

	/**
	 * At most one task runs at a time; getMsgListTask ignores calls while this one is RUNNING.
	 */
	private GetMsgListTask mGetMsgListTask;

	/**
	 * Read from the "MSGTYPE" argument. On version 2.3 and later, type 5 uses the new and history
	 * endpoints, and every other type uses the paged log endpoint.
	 */
	private int mType;

	/**
	 * A 1-based page for the log endpoint on 2.3 and later. A flag 0 load resets it to 1 and each
	 * flag 1 load adds one, so three pull-ups after a refresh request page 4.
	 */
	private int mCurPage = 1;

	private static ListFragment mListFragment;

	/**
	 * Builds a new fragment on every call and keeps the latest one in the static field. The type
	 * travels in the arguments under "MSGTYPE".
	 */
	public synchronized static ListFragment getIns(int v_type) {
		mListFragment = new ListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("MSGTYPE", v_type);
		mListFragment.setArguments(bundle);
		return mListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		mMsgBusiness = MsgBusiness.getInstance();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.pelnezo_msg_list, container, false);
		mHint = mView.findViewById(R.id.hint);
		mListView = (PullToRefreshListView) mView.findViewById(R.id.list_view);
		// The hint view is shown whenever the adapter has no rows.
		mListView.setEmptyView(mHint);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			/**
			 * 下拉刷新 载入最新消息
			 */
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(0);
			}

			/**
			 * 上拉加载 获取历史消息
			 */
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(1);
			}
		});

		// Must run after mListView is found, because it installs the adapter on it.
		initData();
		Bundle argBundle = getArguments();
		if (null != argBundle) {
			mType = argBundle.getInt("MSGTYPE");
		}
		// Loads here only when already visible and empty. Otherwise setUserVisibleHint starts the
		// load once the page is shown.
		if (getUserVisibleHint() && mSearchData.isEmpty()) {
			getMsgListTask(0, null);
		}
		return mView;
	}

	private void loadData(int loadType) {

		MessageListFragment parentFragment = (MessageListFragment) getParentFragment();
		if (parentFragment == null) {
			getMsgListTask(loadType, null);
		} else {
			// Below version 2.6, clearSearchKey(true) runs before the key is read. A blank or
			// whitespace-only keyword is sent as null.
			if (Double.valueOf(Constants.VERSION) < 2.6) {
				// 小于2.6版本
				parentFragment.clearSearchKey(true);
			}
			String keyWord = parentFragment.getSearchKey();
			if (keyWord != null && keyWord.trim().length() > 0) {
				getMsgListTask(loadType, keyWord);
			} else {
				getMsgListTask(loadType, null);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the refresh indicator if the fragment is paused mid-refresh.
		if (null != mListView && mListView.isRefreshing()) {
			mListView.onRefreshComplete();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint can arrive before onCreateView. The load starts only once the list exists,
		// after reading the type from the arguments again.
		if (isVisibleToUser && null != mListView) {
			Bundle argBundle = getArguments();
			if (null != argBundle) {
				mType = argBundle.getInt("MSGTYPE");
			}
			getMsgListTask(0, null);
		}
	}

	/**
	 * 功能：初始化消息数据
	 */
	private void initData() {
		mAdapter = new MsgListAdapter(mActivity);
		mAdapter.setData(mData);
		mListView.setAdapter(mAdapter);
	}

	public int getType() {
		return mType;
	}

	public List<Message> getSearchData() {
		return mSearchData;
	}

	public PullToRefreshListView getListView() {
		return mListView;
	}

	public void setData(List<Message> datas) {
		this.mData = datas;
	}

	public List<Message> getData() {
		return mData;
	}

	public MsgListAdapter getAdapter() {
		return mAdapter;
	}

	private void showLoadingProgress() {
		UIUtils.showLoadingProgressDialog(mActivity, R.string.loading);
	}

	private void cancelProgress() {
		UIUtils.cancelProgressDialog();
	}

	/**
	 * 获取列表消息记录
	 */
	public void getMsgListTask(int newMsgFlag, String keyWord) {
		if (mGetMsgListTask == null || mGetMsgListTask.getStatus() != AsyncTask.Status.RUNNING) {
			mGetMsgListTask = new GetMsgListTask();
			mGetMsgListTask.setNewMsg(newMsgFlag);
			mGetMsgListTask.setKeyWord(keyWord);
			mGetMsgListTask.execute();
		}
	}

	/**
	 * 台标2.3版本及以后获取消息日志接口
	 */
	private void getMsgLogList(String keyWord) {
		// Paged request that uses mCurPage and Constants.PAGENUM. A non-empty result also
		// broadcasts msg_unred_refresh with is_show_dots set to false.
		mMsgBusiness.getMsgLogList(mType, mCurPage, keyWord, Constants.PAGENUM, new NetCallBack(mActivity) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				Logger.i(TAG, "onSuccess response--->" + responseString);

				MsgListBody msgList = (MsgListBody) AsyncHttpExecute.getIns().parser(responseString, MsgListBody.class);
				// mTempData is cleared only when parsing returns an object. A null parse leaves
				// the previous contents in place.
				if (null != msgList) {
					mTempData.clear();
					if (200 == msgList.getStatus()) {
						if (null != msgList.getParams() && msgList.getParams().getMessage().size() > 0) {
							mTempData.addAll(msgList.getParams().getMessage());

							Intent it = new Intent("com.pelnezo.ivms8700.msg_unred_refresh");
							it.putExtra("is_show_dots", false);
							mActivity.sendBroadcast(it);
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toaster.showShort(mActivity, R.string.serverWrokConnectError);
				mTempData.clear();
				mTempData = null;
			}
		});
	}

	/**
	 * 获取最新消息接口
	 */
	private void getMsgNewList(String keyWord) {
		mMsgBusiness.getMsgList(mType, keyWord, new NetCallBack(mActivity) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				Logger.i(TAG, "onSuccess response--->" + responseString);

				MsgListBody msgList = (MsgListBody) AsyncHttpExecute.getIns().parser(responseString, MsgListBody.class);
				if (null != msgList) {
					mTempData.clear();
					if (200 == msgList.getStatus()) {
						if (null != msgList.getParams() && msgList.getParams().getMessage().size() > 0) {
							mTempData.addAll(msgList.getParams().getMessage());

							Intent it = new Intent("com.pelnezo.ivms8700.msg_unred_refresh");
							it.putExtra("is_show_dots", false);
							mActivity.sendBroadcast(it);
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				mTempData.clear();
			}
		});
	}

	/**
	 * 获取历史消息接口
	 */
	private void getMsgHistoryList(String id) {
		// Asks for messages relative to the smallest id that getMinId finds in mData.
		mMsgBusiness.getMsgHistoryList(mType, id, new NetCallBack(mActivity) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				Logger.i(TAG, "onSuccess response--->" + responseString);

				MsgListBody msgList = (MsgListBody) AsyncHttpExecute.getIns().parser(responseString, MsgListBody.class);
				if (null != msgList) {
					mTempData.clear();
					if (200 == msgList.getStatus()) {
						if (null != msgList.getParams() && msgList.getParams().getMessage().size() > 0) {
							mTempData.addAll(msgList.getParams().getMessage());
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				mTempData.clear();
			}
		});
	}

	/**
	 * 功能：获取消息记录
	 */
	class GetMsgListTask extends AsyncTask<Void, Void, List<Message>> {

		private int newMsg;

		private String keyWord;

		public void setNewMsg(int newMsg) {
			this.newMsg = newMsg;
		}

		public void setKeyWord(String keyWord) {
			this.keyWord = keyWord;
		}

		@Override
		protected void onPreExecute() {
			showLoadingProgress();
			super.onPreExecute();
		}

		@Override
		protected List<Message> doInBackground(Void... params) {
			// The version string is parsed as a double, so "2.3" compares numerically against the
			// thresholds below.
			double version = Double.valueOf(Constants.VERSION);
			if (null == mTempData) {
				mTempData = new ArrayList<Message>();
			}
			if (version >= 2.3) {// 台标版本2.3及以后
				if (newMsg == 1) {
					mCurPage++;
				} else {
					mCurPage = 1;
				}
				// Type 5 with flag 1 requests history after the oldest loaded id. Any other flag
				// value requests the newest list.
				if (5 == getType()) {
					if (newMsg == 1) {
						getMsgHistoryList(mMsgBusiness.getMinId(mData));
					} else {
						getMsgNewList(keyWord);
					}
				} else {
					getMsgLogList(keyWord);
				}
				return mTempData;
			} else {// 台标2.3以前
				// Before version 2.3 there is no paging. A load-more on an empty list falls back
				// to the newest list, because getMinId needs existing messages.
				if (newMsg == 0) {
					getMsgNewList(keyWord);
				} else {
					if (null == mData || mData.size() <= 0) {
						getMsgNewList(keyWord);
					} else {
						getMsgHistoryList(mMsgBusiness.getMinId(mData));
					}
				}
				return mTempData;
			}
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			super.onPostExecute(result);
			cancelProgress();
			mListView.onRefreshComplete();

			// Clearing the reference lets the next getMsgListTask call create a new task.
			if (null != mGetMsgListTask) {
				mGetMsgListTask.cancel(true);
				mGetMsgListTask = null;
			}

			if (null != mTempData) {

				// Flag 0 replaces the shown messages with the new batch; flag 1 appends the batch
				// to them.
				if (newMsg == 0) {// 新消息时清除本地数据
					mData.clear();
				}
				mData.addAll(mTempData);
				/**
				 * 发布日期：降序排序
				 */
				Collections.sort(mData, new Comparator<Message>() {
					@Override
					public int compare(Message lhs, Message rhs) {
						long lhsCreateTime = lhs.getCreateTime();
						long rhsCreateTime = rhs.getCreateTime();

						// Sorts newest first. For create times 100 and 200, compare(100, 200)
						// returns 1, so 200 is placed first; equal times return 0.
						return rhsCreateTime > lhsCreateTime ? 1 : (rhsCreateTime == lhsCreateTime ? 0 : -1);
					}
				});
				// The adapter is pointed at mData again, so it shows the merged and sorted list.
				mAdapter.clearData();
				mAdapter.setData(mData);
				mAdapter.notifyDataSetChanged();
				// mSearchData is refilled from mData so it matches what the adapter now shows.
				mSearchData.clear();
				mSearchData.addAll(mData);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// The progress dialog is dismissed only when a task reference still exists, which
			// mirrors the cleanup in onPostExecute.
			if (null != mGetMsgListTask) {
				mGetMsgListTask.cancel(true);
				mGetMsgListTask = null;
				cancelProgress();
			}
		}

	}

}
