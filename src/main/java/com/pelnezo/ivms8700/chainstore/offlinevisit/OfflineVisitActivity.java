/*
 * Shows unvisited visit plans as an expandable list that is paged from the server, loads a plan's
 * stores only when its group is expanded, and opens a rating page when a store is tapped. Each
 * network callback parses the JSON and posts a message code to ViewHandler. The handler updates
 * the adapter, the pull-to-refresh layout and mCurPage on the UI thread. periodList is one list
 * shared by the callbacks, the adapter and the listeners. groupIndex and innerIndex record the
 * tapped store so that onNewIntent can remove it after it has been submitted.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.asynchttp.NetCallBackJson;
import com.pelnezo.ivms8700.chainstore.offlinevisit.bean.PeriodStoresJsonBean;
import com.pelnezo.ivms8700.chainstore.offlinevisit.bean.PlanPeriodBean;
import com.pelnezo.ivms8700.chainstore.offlinevisit.bean.PlanPeriodJsonBean;
import com.pelnezo.ivms8700.chainstore.offlinevisit.history.OfflineHistoryActivity;
import com.pelnezo.ivms8700.chainstore.offlinevisit.selectstore.AreaListActivity;
import com.pelnezo.ivms8700.chainstore.offlinevisit.selectstore.NewAreaListActivity;
import com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating.ArrangedStoreRatingActivity;
import com.pelnezo.ivms8700.chainstore.offlinevisit.widget.PullToRefreshLayout;
import com.pelnezo.ivms8700.chainstore.offlinevisit.widget.PullableExpandableListView;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.Toaster;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class OfflineVisitActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

	private static final int REQ_TO_RATING_PAGE = 1;
	private final String TAG = getClass().getSimpleName();
	private View selectStoreView = null;
	private PullToRefreshLayout refreshLayout = null;
	private TextView noStoresView = null;
	private PullableExpandableListView mExpandableListView = null;
	private UnvisitPeriodListAdapter mAdapter = null;
	/**
	 * This is the same list instance given to the adapter, so the callbacks mutate it and the
	 * handler then calls notifyDataSetChanged to redraw.
	 */
	private List<PlanPeriodBean> periodList = new ArrayList<PlanPeriodBean>();
	/**
	 * Total plan count reported by the server; onLoadMore compares it with the pages already
	 * fetched.
	 */
	private int planCounts = 0;
	/**
	 * Stays 0 until the first load. Page 1 is the first real page. The handler steps it back when
	 * a load fails or finds nothing, so it keeps pointing at the last page that loaded.
	 */
	private int mCurPage = 0;
	private OfflineVisitBiz bussiness = OfflineVisitBiz.getInstance();
	private Handler mHandler = null;
	/**
	 * Group and child position of the most recently tapped store, kept for onNewIntent.
	 */
	private int groupIndex = 0;
	private int innerIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_visit);
		initView();
		// 当前页默认从1开始
		mCurPage++;
		loadOfflineStores(mCurPage);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// An "edit" result only redraws. A "submit" result removes the store at the remembered
		// position and drops its group once it is empty. This assumes periodList has not been
		// reordered since the tap.
		boolean edit = intent.getBooleanExtra("edit", false);
		boolean submit = intent.getBooleanExtra("submit", false);
		if (edit) {
			mAdapter.notifyDataSetChanged();
		} else if (submit) {
			periodList.get(groupIndex).getStoreList().remove(innerIndex);
			if (periodList.get(groupIndex).getStoreList().isEmpty()) {
				// Removing the group shifts every later group down by one index.
				periodList.remove(groupIndex);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化界面上面的控件
	 */
	private void initView() {
		initTitleView();

		selectStoreView = findViewById(R.id.offline_visit_select_store);
		selectStoreView.setOnClickListener(this);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.offline_visit_unvisit_container);
		refreshLayout.setOnRefreshListener(this);// 设置下拉和上拉刷新的监听
		mExpandableListView = (PullableExpandableListView) findViewById(R.id.offline_visit_unvisit_period_list);
		mAdapter = new UnvisitPeriodListAdapter(this, periodList);
		mExpandableListView.setAdapter(mAdapter);
		// ExpandableListView子节点点击事件
		mExpandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						PeriodStoresJsonBean.ParamsEntity bean = periodList
								.get(groupPosition).getStoreList()
								.get(childPosition);
						boolean value;
						// Integer.parseInt on the job ID can throw. In that case a toast is shown,
						// the click is reported as unhandled, and the remembered indices are left
						// unchanged.
						try {

							Intent intent = new Intent(
									OfflineVisitActivity.this,
									ArrangedStoreRatingActivity.class);
							intent.putExtra("history", false);
							intent.putExtra("id",
									bean.getStoreID());
							intent.putExtra(
									"jobid",
									Integer.parseInt(bean.getJobID()));
							intent.putExtra("name",
									bean.getName());
							startActivityForResult(intent, REQ_TO_RATING_PAGE);
							Logger.i(TAG, "选择的门店信息：" + bean.toString());
							// Recorded only after the rating page has been started, so onNewIntent
							// acts on the store that was actually opened.
							groupIndex = groupPosition;
							innerIndex = childPosition;
							value = true;
						} catch (Exception e) {
							Logger.e(TAG, "选择的门店信息有异常：" + bean.toString());
							Toaster.showShort(OfflineVisitActivity.this,
									"选择的门店信息有异常");
							value = false;
						}
						return value;
					}

				});

		mExpandableListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {

						// Collapses every other group, so only one plan is open at a time.
						for (int i = 0; i < periodList.size(); i++) {
							if (i != groupPosition) {
								mExpandableListView.collapseGroup(i);
							}
						}
						boolean result = periodList.get(groupPosition)
								.getStoreList().isEmpty();
						String planID = periodList.get(groupPosition)
								.getPlanID();
						// Fetches stores only while the group's list is empty, so re-expanding a
						// group reuses the stores it already loaded. A plan whose fetch returned
						// no stores is requested again on each expand.
						if (result) {
							loadStoresInPeriod(groupPosition, planID);
						}
					}

				});
		mExpandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 当view不能再向下滑动的时候可以上拉加载更多
				if (view.canScrollVertically(1)) {
					// 说明ListView中还有数据可以向下滑动
					mExpandableListView.setPullUp(false);
				} else {
					// At the bottom of the list, pull-up is enabled only when the period count is
					// a nonzero multiple of PAGENUM, meaning the last page came back full. For
					// example, with a page size of 10, 20 periods enable it and 15 do not.
					int size = periodList.size();
					if (size > 0 && size % Constants.PAGENUM == 0) {
						mExpandableListView.setPullUp(true);
					} else {
						// 说明ListView中没有数据可以向下滑动了
						mExpandableListView.setPullUp(false);
					}
				}
				// 判断ListView中是否可以向上滑动
				if (view.canScrollVertically(-1)) {
					Logger.i("OnScrollListener",
							"view.canScrollVertically(-1)==>>true");
					// 说明ListView中还有数据可以向上滑动
					mExpandableListView.setPullDown(false);
				} else {
					Logger.i("OnScrollListener",
							"view.canScrollVertically(-1)==>>false");
					// 说明ListView中没有数据可以向上滑动了
					mExpandableListView.setPullDown(true);
				}
			}

		});
		noStoresView = (TextView) findViewById(R.id.offline_visit_no_stores_tip);
		mHandler = new ViewHandler();
	}

	private void initTitleView() {
		mBack = findViewById(R.id.title_back);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title_title);
		mTitle.setText(R.string.offline_visit);
		View mOperation = findViewById(R.id.title_operation);
		mOperation.setOnClickListener(this);
		mRightImg = (ImageView) findViewById(R.id.title_ic_right);
		mRightImg.setImageResource(R.drawable.ic_clock);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Redraws the rows only when MyApplication reports a decided-rating cache on returning to
		// this screen.
		if (MyApplication.getInstance().hasDecidedRatingCache()) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.offline_visit_select_store:
			Intent intent = new Intent(this, NewAreaListActivity.class);
			startActivity(intent);
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.title_operation:// 查看历史记录
			Intent i = new Intent(this, OfflineHistoryActivity.class);
			startActivity(i);
			break;
		}
	}

	private void openProgressDialog() {
		UIUtils.showLoadingProgressDialog(this, R.string.loading);
	}

	private void closeProgressDialog() {
		UIUtils.cancelProgressDialog();
	}

	/**
	 * 加载未录入门店,刷新的时候初始化了，上拉加载的时候要获取
	 * 
	 * @param curPage
	 */
	private void loadOfflineStores(final int curPage) {
		// The handler closes this dialog when it receives any message from the callbacks.
		openProgressDialog();
		bussiness.getUnvisitStores(curPage, new NetCallBackJson(this) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// arg1 is 0 here, which tells the handler this was a page request so it rolls
				// mCurPage back.
				mHandler.sendEmptyMessage(ViewHandler.SERVER_ERROR);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				Logger.i(TAG, "loadingOfflineStores onSuccess response--->"
						+ responseString);
				try {
					Gson gson = new Gson();
					PlanPeriodJsonBean plan = gson.fromJson(responseString,
							PlanPeriodJsonBean.class);
					// Status 200 carries plans, 201 means no plans, and 206 posts no message.
					// Every other status is treated as an unknown error.
					int statusInt = plan.getStatus();
					switch (statusInt) {
					case 200:// 正确
						PlanPeriodJsonBean.PlanPeriodBean mParams = plan
								.getParams();
						planCounts = mParams.getPlanCounts();
						List<PlanPeriodJsonBean.PlanPeriodBean.PlansEntity> plans = mParams
								.getPlans();
						if (plans == null || plans.isEmpty()) {
							// Checks the mCurPage field rather than the curPage argument. Every
							// caller passes mCurPage, so the two are equal when the request is
							// made.
							if (1 == mCurPage) {// 初始页写默认从1开始
								periodList.clear();
								mHandler.sendEmptyMessage(ViewHandler.NO_REFRESH);
							} else {
								mHandler.sendEmptyMessage(ViewHandler.NO_MORE);
							}
						} else {
							if (1 == mCurPage) {
								// Page 1 replaces the whole list, as a refresh does. Later pages
								// are appended to it.
								periodList.clear();
								for (int i = 0; i < plans.size(); i++) {
									PlanPeriodJsonBean.PlanPeriodBean.PlansEntity mEntity = plans
											.get(i);
									PlanPeriodBean bean = new PlanPeriodBean(
											mEntity.getPlanID(),
											mEntity.getPlanName());
									periodList.add(bean);
								}
								mHandler.sendEmptyMessage(ViewHandler.REFRESH_OK);
							} else {
								for (int i = 0; i < plans.size(); i++) {
									PlanPeriodJsonBean.PlanPeriodBean.PlansEntity mEntity = plans
											.get(i);
									PlanPeriodBean bean = new PlanPeriodBean(
											mEntity.getPlanID(),
											mEntity.getPlanName());
									periodList.add(bean);
								}
								mHandler.sendEmptyMessage(ViewHandler.MORE_OK);
							}
						}
						break;
					case 201:// 没有计划
						if (1 == mCurPage) {
							periodList.clear();
							mHandler.sendEmptyMessage(ViewHandler.NO_PERIOD);
						} else {
							mHandler.sendEmptyMessage(ViewHandler.NO_MORE);
						}
						break;
					case 206:
						break;
					default:
						mHandler.sendEmptyMessage(ViewHandler.UNKNOWN_ERROR);
						Logger.e(TAG, "loadOfflineStores: status : " + statusInt);
						break;
					}
				} catch (JsonSyntaxException e) {
					mHandler.sendEmptyMessage(ViewHandler.UNKNOWN_ERROR);
					e.printStackTrace();
					Logger.e(TAG, "json数据语法错误" + e.getMessage());
				}
			}

		});
	}

	/**
	 * 展开折叠时加载某个时间段下面的门店
	 * 
	 * @param groupPostion
	 * @param planID
	 */
	private void loadStoresInPeriod(final int groupPostion, String planID) {
		openProgressDialog();
		bussiness.getStoresInPeriod(planID, new NetCallBackJson(this) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// arg1 is 1 here, marking a store request, so the handler leaves mCurPage and
				// periodList untouched.
				mHandler.obtainMessage(ViewHandler.SERVER_ERROR, 1, 0).sendToTarget();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				Logger.i(TAG, "loadingOfflineStores onSuccess response--->"
						+ responseString);
				try {
					Gson gson = new Gson();
					PeriodStoresJsonBean mBean = gson.fromJson(responseString,
							PeriodStoresJsonBean.class);
					int statusInt = mBean.getStatus();
					switch (statusInt) {
					case 200:// 正确
						List<PeriodStoresJsonBean.ParamsEntity> stores = mBean
								.getParams();
						// stores为空时显示无门店
						if (stores == null || stores.isEmpty()) {
							mHandler.sendEmptyMessage(ViewHandler.STORES_IN_PERIOD_NO);

						} else {
							// 清除原数据，添加新数据
							periodList.get(groupPostion).getStoreList().clear();
							periodList.get(groupPostion).getStoreList()
									.addAll(stores);
							mHandler.sendEmptyMessage(ViewHandler.STORES_IN_PERIOD_OK);
						}
						break;
					case 201:// 没有计划
						mHandler.sendEmptyMessage(ViewHandler.STORES_IN_PERIOD_NO);
						break;
					case 206:
						break;
					default:
						mHandler.obtainMessage(ViewHandler.UNKNOWN_ERROR, 1, 0).sendToTarget();
						Logger.e(TAG, "loadOfflineStores: status : " + statusInt);
						break;
					}
				} catch (JsonSyntaxException e) {
					mHandler.obtainMessage(ViewHandler.UNKNOWN_ERROR, 1, 0).sendToTarget();
					e.printStackTrace();
					Logger.e(TAG, "json数据语法错误" + e.getMessage());
				}
			}

		});
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// A pull-down refresh always restarts from page 1, and the callback then replaces the
		// whole list.
		mCurPage = 1;
		loadOfflineStores(mCurPage);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The page is advanced before the check. If the earlier pages already cover planCounts,
		// NO_MORE is sent, and the handler undoes the increment. For example, with a page size of
		// 10 and planCounts 20, page 2 becomes 3; (3-1)*10 = 20 >= 20, so no request is sent and
		// the page returns to 2.
		mCurPage++;
		// When mCurPage was 0 (after an empty first load), it becomes 1 here, skips the check and
		// reloads the first page.
		if (mCurPage > 1) {
			if ((mCurPage - 1) * Constants.PAGENUM >= planCounts) {
				mHandler.sendEmptyMessage(ViewHandler.NO_MORE);
				return;
			}
		}

		loadOfflineStores(mCurPage);
	}

	/**
	 * 更新界面的handler
	 */
	protected class ViewHandler extends Handler {

		/**
		 * Message codes posted by the callbacks. arg1 defaults to 0 for page-list requests, while
		 * store requests set it to 1.
		 */
		protected static final int MORE_OK = 1;// 上拉获取更多
		protected static final int REFRESH_OK = 2;// 刷新数据
		protected static final int NO_MORE = 3;// 无更多记录
		protected static final int NO_PERIOD = 4;// 无计划时间
		protected static final int NO_REFRESH = 5;// 刷新不到新数据
		protected static final int SERVER_ERROR = 6;// 网络错误
		protected static final int UNKNOWN_ERROR = 7;// 未知错误

		protected static final int STORES_IN_PERIOD_NO = 8;// 时间段内无门店
		protected static final int STORES_IN_PERIOD_OK = 9;// 时间段内有门店
		
		@Override
		public void handleMessage(Message msg) {
			// Every message, including an unknown code, closes the progress dialog and rebinds the
			// adapter to periodList before it is handled.
			closeProgressDialog();
			mAdapter.updateData(periodList);
			int id = msg.what;
			switch (id) {
			case MORE_OK:
				mAdapter.notifyDataSetChanged();
				refreshLayout.loadmoreFinish(0);
				break;
			case REFRESH_OK:
				mAdapter.notifyDataSetChanged();
				refreshLayout.refreshFinish(0);
				// Pins the page to 1, because a successful refresh always reflects the first page.
				mCurPage = 1;
				if (periodList.isEmpty()) {
					refreshLayout.setVisibility(View.GONE);
					noStoresView.setVisibility(View.VISIBLE);
					Toaster.showLong(OfflineVisitActivity.this,
							R.string.offline_visit_no_stores_tip);
					startActivity(new Intent(OfflineVisitActivity.this,
							AreaListActivity.class));
				} else {
					refreshLayout.setVisibility(View.VISIBLE);
					noStoresView.setVisibility(View.GONE);
				}
				break;
			case NO_REFRESH:
			case NO_PERIOD:
				mAdapter.notifyDataSetChanged();
				refreshLayout.refreshFinish(0);
				// Resets the page to 0 so the next load-more starts again from page 1 without the
				// planCounts check. The area list is then opened so the user can choose stores.
				mCurPage = 0;
				refreshLayout.setVisibility(View.GONE);
				noStoresView.setVisibility(View.VISIBLE);
				Toaster.showLong(OfflineVisitActivity.this,
						R.string.offline_visit_no_stores_tip);
				Intent intent = new Intent(OfflineVisitActivity.this,
						AreaListActivity.class);
				startActivity(intent);
				break;
			case NO_MORE:
				mAdapter.notifyDataSetChanged();
				refreshLayout.loadmoreFinish(0);
				// Undoes the increment made by onLoadMore, because no new page was added.
				mCurPage--;
				Toaster.showShort(OfflineVisitActivity.this,
						R.string.offline_stores_no_more);
				break;
			case SERVER_ERROR:
				mAdapter.notifyDataSetChanged();
				// Only page-list failures roll back the page; store-fetch failures keep it.
				if (msg.arg1 == 0) {
					mCurPage--;
				}
				// Both finish calls are made because the handler cannot tell whether a refresh or
				// a load-more started the request.
				refreshLayout.refreshFinish(1);
				refreshLayout.loadmoreFinish(1);
				Toaster.showShort(OfflineVisitActivity.this,
						R.string.serverWrokConnectError);
				break;
			case UNKNOWN_ERROR:
				// A page-list parse or status error also empties the list. A store-fetch error
				// keeps the periods already shown.
				if (msg.arg1 == 0) {
					mCurPage--;
					periodList.clear();
				}
				mAdapter.notifyDataSetChanged();
				refreshLayout.refreshFinish(1);
				refreshLayout.loadmoreFinish(1);
				Toaster.showShort(OfflineVisitActivity.this,
						R.string.unknownError);
				break;
			// Both store results just redraw, since any new stores were already written into the
			// group.
			case STORES_IN_PERIOD_NO:
				mAdapter.notifyDataSetChanged();
				break;
			case STORES_IN_PERIOD_OK:
				mAdapter.notifyDataSetChanged();
				break;
			default:
				mAdapter.notifyDataSetChanged();
				Logger.e(TAG,
						getString(R.string.view_update_request_error));
				break;
			}
		}
	}
}
