/*
 * Shows the offline store-visit history on two pager pages: page 0 holds plan periods as
 * expandable groups, and page 1 holds temporary store visits as a flat list. Pull-down sets the
 * shown page's index to 1 and reloads it, and pull-up raises the index and appends the next page.
 * Each request callback parses the JSON with Gson, changes the shared lists timers or tempStores,
 * and posts a code to ViewHandler. The handler then closes the progress dialog, finishes the
 * refresh gesture, rolls the page index back when nothing was added, and tells the adapter to
 * redraw. The radio tabs, the pager and the saved pull flags for each page are kept in step, so
 * that only pulls valid for the shown page are allowed.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.history;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.framework.utils.Toaster;
import com.framework.utils.UIUtils;
import com.google.gson.Gson;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.NetCallBackJson;
import com.pelnezo.ivms8700.chainstore.offlinevisit.history.bean.DecidedTimerPeriod;
import com.pelnezo.ivms8700.chainstore.offlinevisit.history.bean.PeriodStoresJsonBean;
import com.pelnezo.ivms8700.chainstore.offlinevisit.history.bean.PlanPeriodJsonBean;
import com.pelnezo.ivms8700.chainstore.offlinevisit.history.bean.TempHistoryJsonBean;
import com.pelnezo.ivms8700.chainstore.offlinevisit.history.bean.TempStore;
import com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating.ArrangedStoreRatingActivity;
import com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating.TemporaryStoreRatingActivity;
import com.pelnezo.ivms8700.chainstore.offlinevisit.widget.PullToRefreshLayout;
import com.pelnezo.ivms8700.chainstore.offlinevisit.widget.PullableViewPager;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 离线巡店历史
 * 
 */
public class OfflineHistoryActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener,
        HistoryPagerAdapter.OnGroupExpandLoadingListener, PullToRefreshLayout.OnRefreshListener {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Operation slot in the title bar; initTitleView hides it.
     */
    private View rightView = null;
    private RadioGroup tabGroup = null;
    private RadioButton decidedBtn = null;
    private RadioButton tempBtn = null;

    private PullToRefreshLayout pullToRefreshLayout = null;
    private PullableViewPager mViewPager = null;
    private PagerAdapter mPagerAdapter = null;
    /**
     * Both adapters wrap the same list objects as timers and tempStores, so the fetch methods fill
     * those lists and the handler only has to call notifyDataSetChanged.
     */
    private BaseExpandableListAdapter decidedListAdapter = null;
    private BaseAdapter tempListAdapter = null;

    /**
     * One DecidedTimerPeriod per plan, in the order the server returned them; groupPosition in the
     * expandable list indexes into this list.
     */
    private List<DecidedTimerPeriod> timers = new ArrayList<DecidedTimerPeriod>();
    private List<TempStore> tempStores = new ArrayList<TempStore>();

    /**
     * Set to true as soon as page 1 is requested, whatever the result, so onPageSelected starts
     * the first load of each page only once.
     */
    private boolean loadedDecidedStores = false;
    private boolean loadedTempStores = false;

    /**
     * One-based page numbers; 0 means no page has been requested yet. They are raised before a
     * request and lowered again by the handler on failure or empty data, so the next load-more
     * asks for the same page again.
     */
    private int decidedPageIndex = 0;
    private int tempPageIndex = 0;

    /**
     * Saved pull permissions, "one" for page 0 and "two" for page 1. They are restored onto the
     * pager whenever the tab or page changes. Pull-down starts enabled and pull-up starts disabled
     * until the scroll listener finds a full last page.
     */
    private boolean onePreCanDown = true;
    private boolean onePreCanUp = false;
    private boolean twoPreCanDown = true;
    private boolean twoPreCanUp = false;

    private Handler mHandler = null;
    /**
     * Total counts reported by the last status-200 reply; onLoadMore compares them with the page
     * index to skip requests that cannot return anything.
     */
    private int planCounts = 0;
    private int tempCounts = 0;

    /**
     * Turns request outcomes into UI updates. Codes 0 to 6 belong to the paged plan and temp
     * lists, and codes 7 to 9 to loading one plan's stores.
     */
    protected class ViewHandler extends Handler {
        public static final int LOAD_PLAN_FAILURE = 0;
        public static final int LOAD_PLAN_SUCCESS = 1;

        public static final int LOAD_TEMP_FAILURE = 2;
        public static final int LOAD_TEMP_SUCCESS = 3;

        public static final int SERVER_ERROR = 4;
        public static final int LOAD_PLAN_SUCCESS_NODATA = 5;
        public static final int LOAD_TEMP_SUCCESS_NODATA = 6;

        protected static final int LOAD_PERIOD_STORES_SUCCESS_NODATA = 7;
        protected static final int LOAD_PERIOD_STORES_SUCCESS = 8;
        protected static final int LOAD_PERIOD_STORES_FAILURE = 9;

        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, including ones sent when no dialog was opened.
            closeProgressDialog();
            int id = msg.what;
            switch (id) {
            case LOAD_PLAN_FAILURE:
                // Page 1 means a pull-down refresh started this load, and any later page means a
                // load-more did. Failure paths here pass 1 to the finish call and success paths
                // pass 0.
                if (1 == decidedPageIndex) {
                    pullToRefreshLayout.refreshFinish(1);
                } else {
                    pullToRefreshLayout.loadmoreFinish(1);
                }
                // Rolls the failed page back. For example, if page 3 fails the index drops to 2,
                // so the next pull-up asks for page 3 again.
                decidedPageIndex--;
                Toaster.showShort(OfflineHistoryActivity.this, R.string.offline_history_load_plan_failure);
                decidedListAdapter.notifyDataSetChanged();
                break;
            case LOAD_PLAN_SUCCESS:
                if (1 == decidedPageIndex) {
                    pullToRefreshLayout.refreshFinish(0);
                } else {
                    pullToRefreshLayout.loadmoreFinish(0);
                    // After an appended page, pull-up stays off until the scroll listener sees the
                    // bottom of a full page again.
                    onePreCanUp = false;
                    mViewPager.setCanPullUp(onePreCanUp);
                }
                pullToRefreshLayout.refreshFinish(0);
                decidedListAdapter.notifyDataSetChanged();
                break;

            case LOAD_TEMP_FAILURE:
                if (1 == tempPageIndex) {
                    pullToRefreshLayout.refreshFinish(1);
                } else {
                    pullToRefreshLayout.loadmoreFinish(1);
                }
                tempPageIndex--;
                Toaster.showShort(OfflineHistoryActivity.this, R.string.offline_history_load_temp_failure);
                tempListAdapter.notifyDataSetChanged();
                break;
            case LOAD_TEMP_SUCCESS:
                if (1 == tempPageIndex) {
                    pullToRefreshLayout.refreshFinish(0);
                } else {
                    pullToRefreshLayout.loadmoreFinish(0);
                    twoPreCanUp = false;
                    mViewPager.setCanPullUp(twoPreCanUp);
                }
                tempListAdapter.notifyDataSetChanged();
                break;
            case SERVER_ERROR:
                Toaster.showShort(OfflineHistoryActivity.this, R.string.serverWrokConnectError);
                break;
            case LOAD_PLAN_SUCCESS_NODATA:
                // On page 1 the list was already cleared by getPlanHistoryList, so the tab shows
                // empty. The decrement undoes the increment from onRefresh or onLoadMore, for
                // example from 1 back to 0.
                if (1 == decidedPageIndex) {
                    pullToRefreshLayout.refreshFinish(0);
                    Toaster.showShort(OfflineHistoryActivity.this, R.string.offline_history_load_plan_no_data);
                } else {
                    pullToRefreshLayout.loadmoreFinish(0);
                    Toaster.showShort(OfflineHistoryActivity.this, R.string.offline_history_load_plan_no_more_data);
                }
                decidedPageIndex--;
                decidedListAdapter.notifyDataSetChanged();
                break;
            case LOAD_TEMP_SUCCESS_NODATA:
                if (1 == tempPageIndex) {
                    pullToRefreshLayout.refreshFinish(0);
                    Toaster.showShort(OfflineHistoryActivity.this, R.string.offline_history_load_temp_no_data);
                } else {
                    pullToRefreshLayout.loadmoreFinish(0);
                    Toaster.showShort(OfflineHistoryActivity.this, R.string.offline_history_load_temp_no_more_data);
                }
                tempPageIndex--;
                tempListAdapter.notifyDataSetChanged();
                break;
            // These three codes come from expanding a plan group, so they leave the refresh layout
            // and the page indices alone.
            case LOAD_PERIOD_STORES_SUCCESS_NODATA:
                Toaster.showShort(OfflineHistoryActivity.this, R.string.offline_history_load_plan_period_no_data);
                break;
            case LOAD_PERIOD_STORES_SUCCESS:
                decidedListAdapter.notifyDataSetChanged();
                break;
            case LOAD_PERIOD_STORES_FAILURE:
                Toaster.showShort(OfflineHistoryActivity.this, R.string.offline_history_load_period_stores_failure);
                break;
            default:
                break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_history);
        // initView must run first, because initData uses pullToRefreshLayout, which is only
        // assigned there.
        initView();
        initData();
    }

    private void initView() {
        initTitleView();
        tabGroup = (RadioGroup) findViewById(R.id.offline_history_tab_group);
        decidedBtn = (RadioButton) findViewById(R.id.offline_history_tab_decided);
        tempBtn = (RadioButton) findViewById(R.id.offline_history_tab_temp);
        // Moving to a tab also moves the pager and puts back that page's saved pull flags.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (R.id.offline_history_tab_decided == checkedId) {
                    mViewPager.setCurrentItem(0);
                    mViewPager.setCanPullDown(onePreCanDown);
                    mViewPager.setCanPullUp(onePreCanUp);
                } else if (R.id.offline_history_tab_temp == checkedId) {
                    mViewPager.setCurrentItem(1);
                    mViewPager.setCanPullDown(twoPreCanDown);
                    mViewPager.setCanPullUp(twoPreCanUp);
                }
            }
        });
        // The adapters are built before the pager adapter because it receives them. The activity
        // is passed in for its listener roles, and an inline scroll listener is added.
        decidedListAdapter = new DecidedExpandableListAdapter(this, timers);
        tempListAdapter = new TempStoreListAdapter(this, tempStores);
        mViewPager = (PullableViewPager) findViewById(R.id.offline_history_view_pager);
        mPagerAdapter = new HistoryPagerAdapter(this, decidedListAdapter, tempListAdapter, this, this, this,
                new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Pull flags are only recomputed once scrolling stops. Pull-up is turned
                        // on only when the last row is visible and the row count is a nonzero
                        // multiple of Constants.PAGENUM. With a page size of 10, 20 rows allow a
                        // pull-up, while 23 rows leave the flag as it was.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            if (mViewPager.getCurrentItem() == 0) {
                                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                                    int count = timers.size();
                                    if (count > 0) {
                                        if (count % Constants.PAGENUM == 0) {
                                            onePreCanUp = true;
                                        }
                                    }
                                } else {
                                    // Not at the bottom, so loading more is not offered.
                                    onePreCanUp = false;
                                }
                                mViewPager.setCanPullUp(onePreCanUp);
                                // Pull-down refresh is only allowed while the first row is
                                // visible.
                                if (view.getFirstVisiblePosition() == 0) {
                                    onePreCanDown = true;
                                } else {
                                    onePreCanDown = false;
                                }
                                mViewPager.setCanPullDown(onePreCanDown);
                            } else {
                                // Same rules for page 1, using tempStores and the "two" flags.
                                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                                    int count = tempStores.size();
                                    if (count > 0) {
                                        if (count % Constants.PAGENUM == 0) {
                                            twoPreCanUp = true;
                                        }
                                    }
                                } else {
                                    twoPreCanUp = false;
                                }
                                mViewPager.setCanPullUp(twoPreCanUp);
                                if (view.getFirstVisiblePosition() == 0) {
                                    twoPreCanDown = true;
                                } else {
                                    twoPreCanDown = false;
                                }
                                mViewPager.setCanPullDown(twoPreCanDown);
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    }
                });
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the radio tabs in step with swipes. The first visit to a page raises its
                // index from 0 to 1, and the fetch method then clears the list and loads page 1.
                if (0 == position) {
                    decidedBtn.setChecked(true);
                    if (!loadedDecidedStores) {
                        decidedPageIndex++;
                        getPlanHistoryList(decidedPageIndex);
                    }
                }
                if (1 == position) {
                    tempBtn.setChecked(true);
                    if (!loadedTempStores) {
                        tempPageIndex++;
                        getTempHistoryList(tempPageIndex);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The numbers match ViewPager's idle (0), dragging (1) and settling (2) states.
                // Pulls are blocked during a drag so a sideways swipe is not taken as a refresh,
                // and the page's saved flags come back afterwards.
                switch (state) {
                case 0: // 什么都没做。
                    if (mViewPager.getCurrentItem() == 0) {
                        mViewPager.setCanPullDown(onePreCanDown);
                        mViewPager.setCanPullUp(onePreCanUp);
                    } else {
                        mViewPager.setCanPullDown(twoPreCanDown);
                        mViewPager.setCanPullUp(twoPreCanUp);
                    }
                    break;
                case 1:// 正在滑动
                    mViewPager.setCanPullDown(false);
                    mViewPager.setCanPullUp(false);
                    break;
                case 2:// 滑动完毕了
                    if (mViewPager.getCurrentItem() == 0) {
                        mViewPager.setCanPullDown(onePreCanDown);
                        mViewPager.setCanPullUp(onePreCanUp);
                    } else {
                        mViewPager.setCanPullDown(twoPreCanDown);
                        mViewPager.setCanPullUp(twoPreCanUp);
                    }
                    break;
                default:
                    break;
                }
            }
        });
        // Assigned last in initView, but it is used by the handler and by initData, which both run
        // later.
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.offline_history_refresh_view);
        pullToRefreshLayout.setOnRefreshListener(this);
    }

    private void initTitleView() {
        // mBack and mTitle are not declared in this class.
        mBack = findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title_title);
        mTitle.setText(R.string.offline_history);
        rightView = findViewById(R.id.title_operation);
        rightView.setVisibility(View.GONE);
    }

    private void initData() {
        // The handler has to exist before autoRefresh starts any request whose callback posts to
        // mHandler.
        mHandler = new ViewHandler();
        pullToRefreshLayout.autoRefresh();
    }

    /**
     * Handles the back button in the title bar, and also handles the tab ids by moving the pager
     * directly.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.offline_history_tab_decided:
            mViewPager.setCurrentItem(0);
            break;
        case R.id.offline_history_tab_temp:
            mViewPager.setCurrentItem(1);
            break;
        case R.id.title_back:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Logger.i(TAG, "计划巡店：groupPosition=" + groupPosition + ";childPosition=" + childPosition);
        // childPosition indexes the store list that getPlanPeriodStores attached to this group.
        // The rating screen is opened in history mode with the store id, result id and name.
        PeriodStoresJsonBean.Store child = timers.get(groupPosition).getStoreList().get(childPosition);
        Intent intent = new Intent(OfflineHistoryActivity.this, ArrangedStoreRatingActivity.class);
        intent.putExtra("history", true);
        intent.putExtra("id", child.getStoreID());
        intent.putExtra("resultId", child.getResultID());
        intent.putExtra("name", child.getName());
        startActivity(intent);
        // Returning true marks the click as handled.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.i(TAG, "临时巡店：" + tempStores.get(position));
        // position is used directly as an index into tempStores.
        TempStore mStore = tempStores.get(position);
        Intent intent = new Intent(OfflineHistoryActivity.this, TemporaryStoreRatingActivity.class);
        intent.putExtra("history", true);
        intent.putExtra("id", mStore.getId());
        intent.putExtra("resultId", mStore.getResultId());
        intent.putExtra("name", mStore.getName());
        startActivity(intent);
    }

    private void openProgressDialog() {
        UIUtils.showLoadingProgressDialog(this, R.string.loading);
    }

    private void closeProgressDialog() {
        UIUtils.cancelProgressDialog();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        int index = mViewPager.getCurrentItem();
        // Resets only the page being shown. Calling with page 1 clears that page's list before the
        // request, so the reply replaces the list instead of adding to it.
        if (0 == index) {
            decidedPageIndex = 1;
            getPlanHistoryList(decidedPageIndex);
        } else {
            tempPageIndex = 1;
            getTempHistoryList(tempPageIndex);
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作
        int index = mViewPager.getCurrentItem();
        if (0 == index) {
            // Raises the index, then checks whether the earlier pages already cover the server
            // total. With a page size of 10 and planCounts of 25, page 2 gives 10 and page 3 gives
            // 20, so both are requested. Page 4 gives 30, which is at least 25, so no request is
            // made. The NODATA message then lowers the index back to 3.
            decidedPageIndex++;
            if ((decidedPageIndex > 1) && ((decidedPageIndex - 1) * Constants.PAGENUM >= planCounts)) {
                mHandler.sendEmptyMessage(ViewHandler.LOAD_PLAN_SUCCESS_NODATA);
            } else {
                getPlanHistoryList(decidedPageIndex);
            }
        } else {
            // Same check for the temp list, against tempCounts.
            tempPageIndex++;
            if ((tempPageIndex > 1) && ((tempPageIndex - 1) * Constants.PAGENUM >= tempCounts)) {
                mHandler.sendEmptyMessage(ViewHandler.LOAD_TEMP_SUCCESS_NODATA);
            } else {
                getTempHistoryList(tempPageIndex);
            }
        }
    }

    private void getPlanHistoryList(int curPage) {
        // Page 1 empties the list and marks the tab as loaded before the request goes out. Later
        // pages append to what is already there.
        if (1 == curPage) {
            timers.clear();
            loadedDecidedStores = true;
        }
        OfflineHistoryBiz.getInstance().getPlanHistoryList(curPage, new NetCallBackJson(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                mHandler.sendEmptyMessage(ViewHandler.LOAD_PLAN_FAILURE);
            };

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The base class handling runs first, before the reply is parsed.
                super.onSuccess(statusCode, headers, responseString);
                Logger.i(TAG, "getPlanHistoryList==>>onSuccess:" + responseString);
                try {
                    Gson gson = new Gson();
                    PlanPeriodJsonBean json = gson.fromJson(responseString, PlanPeriodJsonBean.class);
                    int status = json.getStatus();
                    switch (status) {
                    // 200 stores the total and adds one group per plan, and an empty or missing
                    // plans list counts as no data. 201 also means no data. Any other status, or
                    // any parse exception such as missing params, counts as a failure.
                    case 200:
                        planCounts = json.getParams().getPlanCounts();
                        List<PlanPeriodJsonBean.ParamsEntity.PlansEntity> plansT = json.getParams().getPlans();
                        if (null != plansT && !plansT.isEmpty()) {
                            for (PlanPeriodJsonBean.ParamsEntity.PlansEntity planT : plansT) {
                                DecidedTimerPeriod timer = new DecidedTimerPeriod(planT.getPlanID(), planT.getPlanName());
                                timers.add(timer);
                            }
                            mHandler.sendEmptyMessage(ViewHandler.LOAD_PLAN_SUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(ViewHandler.LOAD_PLAN_SUCCESS_NODATA);
                        }
                        break;
                    case 201:
                        mHandler.sendEmptyMessage(ViewHandler.LOAD_PLAN_SUCCESS_NODATA);
                        break;
                    default:
                        mHandler.sendEmptyMessage(ViewHandler.LOAD_PLAN_FAILURE);
                        break;
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "getPlanHistoryList==>>onSuccess数据解析出错");
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(ViewHandler.LOAD_PLAN_FAILURE);
                }
            }
        });
    }

    /**
     * groupPosition is captured so the reply's store list is attached to that group in timers.
     */
    private void getPlanPeriodStores(final int groupPosition) {
        String planID = timers.get(groupPosition).getPlanID();
        OfflineHistoryBiz.getInstance().getPlanPeriodStores(planID, new NetCallBackJson(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                // A transport failure here reports the general server error and not
                // LOAD_PERIOD_STORES_FAILURE.
                mHandler.sendEmptyMessage(ViewHandler.SERVER_ERROR);
            };

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Logger.i(TAG, "getPlanPeriodStores==>>onSuccess:" + responseString);
                try {
                    Gson gson = new Gson();
                    PeriodStoresJsonBean json = gson.fromJson(responseString, PeriodStoresJsonBean.class);
                    int status = json.getStatus();
                    switch (status) {
                    // A non-empty store list replaces the group's children, and an empty or null
                    // one only shows a toast.
                    case 200:
                        List<PeriodStoresJsonBean.Store> storesT = json.getParams();
                        if (null != storesT && !storesT.isEmpty()) {
                            timers.get(groupPosition).setStoreList(storesT);
                            mHandler.sendEmptyMessage(ViewHandler.LOAD_PERIOD_STORES_SUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(ViewHandler.LOAD_PERIOD_STORES_SUCCESS_NODATA);
                        }
                        break;
                    case 201:
                        mHandler.sendEmptyMessage(ViewHandler.LOAD_PERIOD_STORES_SUCCESS_NODATA);
                        break;
                    default:
                        mHandler.sendEmptyMessage(ViewHandler.LOAD_PERIOD_STORES_FAILURE);
                        break;
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "getPlanPeriodStores==>>onSuccess数据解析出错");
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(ViewHandler.LOAD_PERIOD_STORES_FAILURE);
                }
            }
        });
    }

    /**
     * Same paging and clearing as getPlanHistoryList, but for temporary visits.
     */
    private void getTempHistoryList(int curPage) {
        if (1 == curPage) {
            tempStores.clear();
            loadedTempStores = true;
        }
        OfflineHistoryBiz.getInstance().getTempHistoryList(curPage, new NetCallBackJson(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                mHandler.sendEmptyMessage(ViewHandler.LOAD_TEMP_FAILURE);
            };

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Logger.i(TAG, "getTempHistoryList==>>onSuccess:" + responseString);
                try {
                    Gson gson = new Gson();
                    TempHistoryJsonBean json = gson.fromJson(responseString, TempHistoryJsonBean.class);
                    int status = json.getStatus();
                    switch (status) {
                    case 200:
                        // Unlike the plan list, a 200 reply always posts LOAD_TEMP_SUCCESS, even
                        // with zero stores. A null stores list throws in the loop and ends as
                        // LOAD_TEMP_FAILURE through the catch.
                        tempCounts = json.getParams().getCounts();
                        List<TempHistoryJsonBean.ParamsEntity.TempStore> storesT = json.getParams().getStores();
                        for (TempHistoryJsonBean.ParamsEntity.TempStore storeT : storesT) {
                            TempStore store = new TempStore(storeT.getStoreID(), storeT.getResultID(),
                                    storeT.getName(), storeT.getDate());
                            tempStores.add(store);
                        }
                        mHandler.sendEmptyMessage(ViewHandler.LOAD_TEMP_SUCCESS);
                        break;
                    case 201:
                        mHandler.sendEmptyMessage(ViewHandler.LOAD_TEMP_SUCCESS_NODATA);
                        break;
                    default:
                        mHandler.sendEmptyMessage(ViewHandler.LOAD_TEMP_FAILURE);
                        break;
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "getPlanHistoryList==>>onSuccess数据解析出错");
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(ViewHandler.LOAD_TEMP_FAILURE);
                }
            }
        });
    }

    @Override
    public void loadingStores(int groupPosition) {
        openProgressDialog();
        getPlanPeriodStores(groupPosition);
    }
}
