/*
 * Lists the stores under a resource id taken from the Intent (-1 when absent), one page at a time,
 * and opens the rating screen for a tapped store. Pulling down resets to page 1 and replaces the
 * list; pulling up asks for the next page and appends it. A failed or unparsable page rolls the
 * page counter back. getStoreListTask runs at most one GetStoreListTask at once. Its callback
 * fills mStoreList, and onPostExecute closes the dialog, ends the pull animation and redraws.
 * Typing in the search box filters the stores already loaded, by name and ignoring case, into
 * mSearchStore.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.selectstore;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.utils.StringUtil;
import com.framework.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.chainstore.chart.StoreChartBusiness;
import com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating.TemporaryStoreRatingActivity;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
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
 * Description: 门店列表界面
 */
public class StoreListActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private static final String TAG = StoreListActivity.class.getName();

    private PullToRefreshListView mListView;

    private StoreListAdapter mAdapter;

    /**
     * The 1-based page last requested. It is incremented before a pull-up request and decremented
     * again when that request fails.
     */
    private int mCurPage;

    private int mPerPageNum;

    private GetStoreListTask mGetStoreListTask;

    private EditText mEdtSearch;

    /**
     * Filtered view of mStoreList while searching; it is cleared and refilled on every text
     * change.
     */
    private List<SubResourceNodeBean> mSearchStore;

    public static final String EXT_RESOURCEID = "ext_resourceId";

    /**
     * Every store loaded so far across all pages, in arrival order.
     */
    private List<SubResourceNodeBean> mStoreList;

    /**
     * Stays -1 when no id extra is passed, the same id NewAreaListActivity sends for its
     * nationwide choice.
     */
    private int mResourceID = -1;

    private View mHint;

    /**
     * Paging starts at page 1 with Constants.PAGENUM rows per page.
     */
    public StoreListActivity() {
        mCurPage = 1;
        mPerPageNum = Constants.PAGENUM;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chain_store_list_activity);
        initTitleView();
        intiView();
        // The background request reads mResourceID, so it has to be set before the first fetch
        // starts.
        mResourceID = getIntent().getIntExtra(EXT_RESOURCEID, -1);
        getStoreListTask(false);
    }

    private void intiView() {
        mHint = findViewById(R.id.hint);

        mListView = (PullToRefreshListView)findViewById(R.id.list_view);
        mListView.setEmptyView(mHint);

        mEdtSearch = (EditText)findViewById(R.id.et_search_info);

        mAdapter = new StoreListAdapter(StoreListActivity.this);
        mStoreList = new ArrayList<SubResourceNodeBean>();
        mSearchStore = new ArrayList<SubResourceNodeBean>();
        mAdapter.setData(mStoreList);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page 1 makes the success handler clear mStoreList before adding, so a pull-down
                // replaces the list.
                mCurPage = 1;
                getStoreListTask(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The counter moves forward before the request. If the request fails, onFailure or
                // the parse handlers move it back, so the next pull-up asks for the same page
                // again.
                mCurPage++;
                getStoreListTask(true);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The pull-to-refresh list's positions run one ahead of the adapter's, hence the
                // -1. The store id goes to the rating screen as a string.
                SubResourceNodeBean area = mAdapter.getItem(position - 1); // 要 -1
                if (area != null) {
                    Logger.i(TAG, "选择的门店信息：" + area.toString());
                    Intent intent = new Intent(StoreListActivity.this,
                        TemporaryStoreRatingActivity.class);
                    intent.putExtra("history", false);
                    intent.putExtra("id", area.getId() + "");
                    intent.putExtra("name", area.getName());
                    startActivity(intent);
                }

            }
        });

        mEdtSearch.addTextChangedListener(this);
    }

    private void initTitleView() {
        mBack = findViewById(R.id.title_back);
        TextView title = (TextView)findViewById(R.id.title_title);
        title.setText(R.string.select_store);
        findViewById(R.id.title_operation).setVisibility(View.GONE);
        mBack.setOnClickListener(this);
    }

    private void updateView() {
        // With no stores the hint view is shown through the list's empty view.
        if (mStoreList.size() <= 0) {
            mHint.setVisibility(View.VISIBLE);
            mListView.setEmptyView(mHint);
        } else {
            mHint.setVisibility(View.GONE);
            // Rebinding to mStoreList drops any filter from searchData, so after a load the full
            // list is shown even if search text remains.
            mAdapter.setData(mStoreList);
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();

        }
    }

    /**
     * 搜索
     * @param key 搜索内容
     */
    private void searchData(String key) {
        // Keeps each loaded store whose name contains the trimmed key, ignoring case. For example,
        // key " Ab " matches a store named "xaby". An empty key matches every store, because every
        // string contains "".
        if (mStoreList != null) {
            if (mSearchStore != null) {
                mSearchStore.clear();
            } else {
                mSearchStore = new ArrayList<SubResourceNodeBean>();
            }
            String name = "";
            String s = key.trim();
            int size = mStoreList.size();
            for (int i = 0; i < size; i++) {

                if (mStoreList.get(i).getName() != null) {
                    name = mStoreList.get(i).getName().toLowerCase();
                }
                if (name.contains(s.toLowerCase())) {
                    mSearchStore.add(mStoreList.get(i));
                }
            }

            mAdapter.setData(mSearchStore);
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void showLoadingProgress() {
        UIUtils.showLoadingProgressDialog(this, R.string.dialog_loading);
    }

    private void cancelProgress() {
        UIUtils.cancelProgressDialog();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String key = mEdtSearch.getText().toString();
        searchData(key);
    }

    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager)getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        // 得到InputMethodManager的实例
        if (this.getCurrentFocus() != null) {
            // 如果不为空，得到当前界面的焦点视图，发现当前有视图获取焦点
            // 调用这个方法关闭软键盘
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Leaving the screen cancels any running fetch and drops the reference.
        if (mGetStoreListTask != null) {
            mGetStoreListTask.cancel(true);
            mGetStoreListTask = null;
        }
    }

    public void getStoreListTask(boolean isMore) {
        // A call while a task is RUNNING is ignored; a finished or cancelled task is replaced with
        // a new one.
        if (mGetStoreListTask == null || mGetStoreListTask.getStatus() != AsyncTask.Status.RUNNING) {
            mGetStoreListTask = new GetStoreListTask();
            mGetStoreListTask.execute(isMore);
        }
    }

    /**
     * 具体网络请求操作
     * 
     */
    private class GetStoreListTask extends AsyncTask<Boolean, Void, Void> {

        @Override
        protected Void doInBackground(Boolean... params) {
            // The request is started from the background thread. The callback results change
            // mStoreList and mCurPage, which onPostExecute then reads through updateView.
            StoreChartBusiness.getInstance().getStoreList(mResourceID, mCurPage, mPerPageNum,
                new NetCallBack(StoreListActivity.this) {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                            Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // Example: with page 2 loaded, a pull-up asks for page 3. If that fails,
                        // the counter returns to 2, and the next pull-up asks for page 3 again.
                        mCurPage--;
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        super.onSuccess(statusCode, headers, response);
                        Logger.i(TAG, "GetStoreListTask onSuccess response--->" + response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            // The response holds a "Params" string that is itself JSON with a
                            // "NodeList" array of stores. An empty Params leaves mStoreList
                            // unchanged.
                            String paramsStr = JSONUtil.getValue(obj, "Params", "");
                            if (StringUtil.isStrEmpty(paramsStr)) {
                                Logger.i(TAG, "subResourceParam/node is null, or empty");
                            } else {
                                JSONObject json = new JSONObject(paramsStr);
                                String jsonData = JSONUtil.getValue(json, "NodeList", "");
                                Type listType = new TypeToken<LinkedList<SubResourceNodeBean>>() {
                                }.getType();
                                Gson gson = new Gson();
                                List<SubResourceNodeBean> nodeList = gson.fromJson(jsonData,
                                    listType);
                                
                                // Only page 1 replaces the list; later pages are appended. A null
                                // NodeList adds nothing.
                                if (1 == mCurPage) {
                                    mStoreList.clear();
                                }
                                if (nodeList != null) {
                                    mStoreList.addAll(nodeList);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Logger.e(TAG, "GetStoreListTask: onFail" + e.getMessage());
                            // A malformed page rolls the counter back just like a network failure,
                            // so the same page is asked for again.
                            mCurPage--;
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            Logger.e(TAG, "GetStoreListTask: onFail" + e.getMessage());
                            mCurPage--;
                        }
                    }
                });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // On completion the dialog is closed, the pull indicator is reset, and the list is
            // redrawn from mStoreList.
            cancelProgress();
            mListView.onRefreshComplete();
            updateView();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingProgress();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Clearing the reference lets the next getStoreListTask call create a fresh task.
            if (mGetStoreListTask != null) {
                mGetStoreListTask.cancel(true);
                mGetStoreListTask = null;
            }
        }

    }
}
