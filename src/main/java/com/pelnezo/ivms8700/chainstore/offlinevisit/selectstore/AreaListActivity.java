/*
 * Lets the user pick an area for offline store visits from a two-level list of provinces and their
 * cities, then opens StoreListActivity for the chosen node. onCreate builds the views and starts
 * GetAreaListTask for the province level, and clicking a province runs the task again to fill that
 * province's cities. Full data lives in mGroupList and mChildList, which are parallel lists
 * indexed by group position. Typing in the search box rebuilds the filtered pair mSearchGroupList
 * and mSearchChildList and points the adapter at it. The task's network callback writes into these
 * lists, and onPostExecute rebinds the adapter to whichever pair matches the current search state.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.selectstore;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.framework.utils.StringUtil;
import com.framework.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.chainstore.chart.StoreChartBusiness;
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
 * 类说明：离线巡店地区选择界面
 *
 */
public class AreaListActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private static final String TAG = AreaListActivity.class.getSimpleName();

    private ExpandableListView mListView;

    private EditText mEdtSearch;

    /**
     * Filtered copy of the tree while a search key is present; entry i of mSearchChildList holds
     * the children shown under entry i of mSearchGroupList.
     */
    private ArrayList<ArrayList<SubResourceNodeBean>> mSearchChildList;
    private ArrayList<SubResourceNodeBean> mSearchGroupList;

    /**
     * Full province list and, at the same index, that province's city list; a group whose cities
     * are not loaded yet has an empty child list.
     */
    private ArrayList<SubResourceNodeBean> mGroupList;
    private ArrayList<ArrayList<SubResourceNodeBean>> mChildList;

    private AreaListAdapter mAdapter;
    private View mHintView;

    /**
     * At most one load runs at a time, because getAreaListTask drops new requests while this one
     * is RUNNING.
     */
    private GetAreaListTask mGetAreaListTask;

    /**
     * 资源id
     */
    private int mResourceId = -1;

    /**
     * Position of the last clicked group in the list the adapter currently shows, so during a
     * search it indexes mSearchGroupList rather than mGroupList.
     */
    private int mGroupPosition = -1;

    /**
     * Paging arguments for the area request: only the first page, with up to 2000 nodes, is ever
     * requested.
     */
    private final int mCurPage = 1;
    private final int mPerPageNum = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chain_offline_area_list_activity);
        initTitleView();
        initData();
        initView();
        // Loads the top-level list; mResourceId is still -1 here.
        getAreaListTask(true);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mSearchGroupList = new ArrayList<SubResourceNodeBean>();
        mSearchChildList = new ArrayList<ArrayList<SubResourceNodeBean>>();
        mGroupList = new ArrayList<SubResourceNodeBean>();
        mChildList = new ArrayList<ArrayList<SubResourceNodeBean>>();
        mAdapter = new AreaListAdapter(this);
        // The adapter starts on the full lists; searchData and onPostExecute later swap it between
        // these and the search lists.
        mAdapter.setGroupList(mGroupList);
        mAdapter.setChildList(mChildList);
    }

    /**
     * 初始化标题
     */
    private void initTitleView() {
        mBack = findViewById(R.id.title_back);
        ((TextView) findViewById(R.id.title_title)).setText(R.string.select_area);
        findViewById(R.id.title_operation).setVisibility(View.GONE);
        mBack.setOnClickListener(this);
    }

    private void initView() {
        mHintView = findViewById(R.id.tv_hint);
        mEdtSearch = (EditText) findViewById(R.id.et_search_info);
        mListView = (ExpandableListView) findViewById(R.id.expandable_list);
        mListView.setAdapter(mAdapter);
        // Keeps a single group open by collapsing every other group when one expands.
        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        mListView.collapseGroup(i);
                    }
                }
            }
        });
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                mGroupPosition = groupPosition;
                SubResourceNodeBean group = (SubResourceNodeBean) mAdapter.getGroup(groupPosition);
                if (group != null) {
                    mResourceId = group.getId();
                    boolean isExpanded = parent.isGroupExpanded(groupPosition);
                    // An id of -1 marks the "nationwide" root added in the province load, which
                    // loads no cities and goes straight to the store list.
                    if (-1 == mResourceId) {
                        Intent intent = new Intent(AreaListActivity.this, StoreListActivity.class);
                        intent.putExtra("ext_resourceId", group.getId());
                        startActivity(intent);
                    } else {
                        //如果没有展开，或者是搜索过程中点击了，可能会有数据，但是对应位置是没有数据的。
                        if (!isExpanded || (isSearch() && mSearchChildList.get(mGroupPosition).size() == 0)) {
                            getAreaListTask(false);
                        }
                    }
                }
                // Returning false lets the list perform its normal expand or collapse after this
                // handler.
                return false;
            }
        });

        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                SubResourceNodeBean child = (SubResourceNodeBean) mAdapter.getChild(groupPosition, childPosition);
                SubResourceNodeBean group = (SubResourceNodeBean) mAdapter.getGroup(groupPosition);
                Intent intent = new Intent(AreaListActivity.this, StoreListActivity.class);
                if (child != null && group != null) {
                    // An id of -1 marks the "whole province" entry placed first in each city list,
                    // so the store list is opened for the province itself.
                    if (child.getId() == -1) {
                        intent.putExtra("ext_resourceId", group.getId());
                    } else {
                        intent.putExtra("ext_resourceId", child.getId());
                    }
                    startActivity(intent);
                }
                return false;
            }
        });

        mEdtSearch.addTextChangedListener(this);
        mListView.setEmptyView(mHintView);
        mHintView.setOnClickListener(this);
    }

    /**
     * True when the search box holds any non-whitespace text; load results are routed to the
     * search lists in that case.
     */
    private boolean isSearch() {
        if (mEdtSearch != null) {
            String key = mEdtSearch.getText().toString().trim();
            return StringUtil.isStrNotEmpty(key);
        } else {
            return false;
        }
    }

    private void showLoadingProgress() {
        UIUtils.showLoadingProgressDialog(this, R.string.dialog_loading);
    }

    private void cancelProgress() {
        UIUtils.cancelProgressDialog();
    }

    /**
     * 搜索过程中的数据处理
     *
     * @param key
     */
    private void searchData(String key) {
        // Both search lists are emptied and rebuilt from the full lists on every call, so nothing
        // from an earlier key survives.
        if (mSearchGroupList != null) {
            mSearchGroupList.clear();
        } else {
            mSearchGroupList = new ArrayList<SubResourceNodeBean>();
        }
        if (mSearchChildList != null) {
            mSearchChildList.clear();
        } else {
            mSearchChildList = new ArrayList<ArrayList<SubResourceNodeBean>>();
        }
        String s = key.trim();
        String name = "";
        int size = mGroupList.size();
        for (int i = 0; i < size; i++) {
            if (mGroupList.get(i).getName() != null) {
                name = mGroupList.get(i).getName().toLowerCase();
            }
            // Case-insensitive substring match; with an empty key contains("") is true, so every
            // group matches and the search lists mirror the full lists.
            boolean hasgroup = name.contains(s.toLowerCase());
            if (hasgroup) {
                mSearchGroupList.add(mGroupList.get(i));
                int sizeGroup = mSearchGroupList.size();
                // A matching group keeps its whole child list, and the same list object from
                // mChildList is added, so cities loaded into it later also appear in the search
                // result. Adding at sizeGroup - 1 appends at the end, keeping the two search lists
                // aligned.
                mSearchChildList.add(sizeGroup - 1, mChildList.get(i));
            } else {
                boolean isAddChild = false;
                int count = mChildList.get(i).size();
                ArrayList<SubResourceNodeBean> searchChildList = new ArrayList<SubResourceNodeBean>();
                for (int j = 0; j < count; j++) {
                    String childName = mChildList.get(i).get(j).getName();
                    if (childName != null) {
                        childName = childName.toLowerCase();
                        boolean haschild = childName.contains(s.toLowerCase());
                        if (haschild) {
                            isAddChild = true;
                            searchChildList.add(mChildList.get(i).get(j));
                        }
                    }
                }
                // A province that does not match itself is kept only if at least one of its cities
                // matches, and then only with those cities; for example key "sh" against a
                // province with cities "Shanghai" and "Beijing" keeps that province with just
                // Shanghai.
                if (isAddChild) {
                    mSearchGroupList.add(mGroupList.get(i));
                    int sizeGroup = mSearchGroupList.size();
                    mSearchChildList.add(sizeGroup - 1, searchChildList);
                }
            }
        }

        // The adapter is set again on the list so the view rebuilds from the filtered data.
        mAdapter.setGroupList(mSearchGroupList);
        mAdapter.setChildList(mSearchChildList);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard when the screen leaves the foreground, if any view holds focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs the filter on every edit, including the clear done in onClick, so the displayed
        // lists follow the box.
        String key = mEdtSearch.getText().toString();
        searchData(key);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_hint:
                if (mEdtSearch != null) {
                    // Clearing the text fires afterTextChanged, which leaves search mode before
                    // the reload.
                    mEdtSearch.setText("");
                }
                // Resetting to -1 makes the next request fetch the top-level list again.
                mResourceId = -1;
                getAreaListTask(true);
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Cancels a pending load so its results are not applied after the screen closes.
        if (mGetAreaListTask != null) {
            mGetAreaListTask.cancel(true);
            mGetAreaListTask = null;
        }
    }

    public void getAreaListTask(boolean isProvince) {
        // A call made while a load is running is ignored rather than queued, so a click during
        // loading does nothing.
        if (mGetAreaListTask == null || mGetAreaListTask.getStatus() != AsyncTask.Status.RUNNING) {
            mGetAreaListTask = new GetAreaListTask();
            // The task keeps its own copy of the clicked position, so a later click does not
            // change which group the result is written to; mResourceId, by contrast, is read from
            // the activity when the request is built.
            mGetAreaListTask.setGroupPosition(mGroupPosition);
            mGetAreaListTask.execute(isProvince);
        }
    }

    private class GetAreaListTask extends AsyncTask<Boolean, Void, Void> {
        /**
         * Snapshot of the activity's group position at start, shadowing the outer field inside
         * this task.
         */
        private int mGroupPosition;
        private boolean mIsProvince;

        public void setGroupPosition(int groupPosition) {
            mGroupPosition = groupPosition;
        }

        @Override
        protected Void doInBackground(final Boolean... arg0) {
            // true loads the province level, false loads the cities of the clicked province.
            mIsProvince = arg0[0];
            StoreChartBusiness.getInstance().requestSubResourceInfo(mResourceId, mPerPageNum, mCurPage, new NetCallBack(AreaListActivity.this) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    super.onSuccess(statusCode, headers, response);
                    Logger.i(TAG, "GetAreaListTask onSuccess response--->" + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        String paramsStr = JSONUtil.getValue(object, "Params", "");
                        // An empty Params means the node has no children; for a city load the
                        // province then gets only its "whole province" entry.
                        if (StringUtil.isStrEmpty(paramsStr)) {
                            Logger.i(TAG, "subResourceParam/node is null, or empty");
                            if (!mIsProvince) {
                                SubResourceNodeBean city = new SubResourceNodeBean();
                                city.setId(-1);
                                city.setName(getString(R.string.whole_province));
                                List<SubResourceNodeBean> citys = new ArrayList<SubResourceNodeBean>();
                                citys.add(0, city);
                                //设置省下面的城市
                                int index = isSearch() ? mGroupList.indexOf(mSearchGroupList.get(mGroupPosition)) : mGroupPosition;
                                mChildList.get(index).clear();
                                mChildList.get(index).addAll(citys);
                            }
                        } else {
                            JSONObject params = new JSONObject(paramsStr);
                            String jsonData = JSONUtil.getValue(params, "NodeList", "");
                            // Gson needs the full generic type token to build SubResourceNodeBean
                            // elements instead of generic maps.
                            Type listType = new TypeToken<LinkedList<SubResourceNodeBean>>() {
                            }.getType();
                            Gson gson = new Gson();
                            List<SubResourceNodeBean> datas = gson.fromJson(jsonData, listType);
                            // A missing NodeList can yield null from Gson; an empty list keeps the
                            // branches below working.
                            if (datas == null) {
                                datas = new ArrayList<SubResourceNodeBean>();
                            }

                            //搜索过程中只填充搜索结果的子列表
                            if (isSearch() && !mIsProvince && mSearchChildList.get(mGroupPosition).size() == 0) {
                                // Fills the visible search child list only when it is still empty,
                                // so repeated clicks do not add duplicates.
                                mSearchChildList.get(mGroupPosition).addAll(datas);
                            } else if (mIsProvince) {
                                //刷新省列表
                                mGroupList.clear();
                                // The synthetic root with id -1 sits at position 0 of the
                                // provinces, ahead of the server nodes.
                                SubResourceNodeBean root = new SubResourceNodeBean();
                                root.setId(-1);
                                root.setName(getString(R.string.nationwide));
                                mGroupList.add(root);
                                mGroupList.addAll(datas);
                                //为每个分组创建空的子列表
                                for (int i = 0, size = datas.size() + 1; i < size; i++) {
                                    // One empty child list is added per group, root included; for
                                    // 3 provinces returned, mGroupList has 4 entries and 4 lists
                                    // are appended.
                                    ArrayList<SubResourceNodeBean> childDatas = new ArrayList<SubResourceNodeBean>();
                                    mChildList.add(childDatas);
                                }
                            } else {
                                //设置省下面的城市
                                SubResourceNodeBean city = new SubResourceNodeBean();
                                city.setId(-1);
                                city.setName(getString(R.string.whole_province));
                                // The "whole province" entry with id -1 goes first, which
                                // onChildClick maps back to the province id.
                                datas.add(0, city);
                                int index = isSearch() ? mGroupList.indexOf(mSearchGroupList.get(mGroupPosition)) : mGroupPosition;
                                mChildList.get(index).clear();
                                mChildList.get(index).addAll(datas);
                            }
                        }
                    } catch (JSONException | JsonSyntaxException e) {
                        e.printStackTrace();
                        Logger.e(TAG, "GetAreaListTask: onFail" + e.getMessage());
                    }
                    return;
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Closes the dialog opened in onPreExecute.
            cancelProgress();
            // While searching, the adapter shows the search lists and the empty hint is left as it
            // is.
            if (isSearch()) {
                mAdapter.setGroupList(mSearchGroupList);
                mAdapter.setChildList(mSearchChildList);
            } else {
                // With no groups the hint view is shown; clicking it clears the search and reloads
                // the provinces.
                if (mGroupList.size() <= 0) {
                    mHintView.setVisibility(View.VISIBLE);
                    mListView.setEmptyView(mHintView);
                } else {
                    mHintView.setVisibility(View.GONE);
                }
                mAdapter.setGroupList(mGroupList);
                mAdapter.setChildList(mChildList);
            }
            // Needed because the callback changed the contents of lists the adapter already holds.
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingProgress();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Drops the activity's reference so getAreaListTask will start a fresh load.
            if (mGetAreaListTask != null) {
                mGetAreaListTask.cancel(true);
                mGetAreaListTask = null;
            }
        }
    }
}
