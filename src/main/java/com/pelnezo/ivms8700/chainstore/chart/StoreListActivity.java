/*
 * Shows the stores under a resource id passed in the intent and returns the tapped one to the
 * caller. The list starts with an all-stores entry carrying that same id. An AsyncTask then
 * fetches the store nodes, parses the NodeList inside Params and appends them after that entry.
 * The adapter is bound to mStoreList itself, so appending and calling notifyDataSetChanged is
 * enough to refresh it. Leaving the screen cancels the fetch.
 */
package com.pelnezo.ivms8700.chainstore.chart;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.utils.StringUtil;
import com.framework.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.chainstore.offlinevisit.selectstore.StoreListAdapter;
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
 * 客流统计选择门店：所选区域下的门店，第一项为全部门店
 */
public class StoreListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = StoreListActivity.class.getSimpleName();
    public static final String EXT_RESOURCEID = "ext_resourceId";

    private ListView mListView;
    private StoreListAdapter mAdapter;
    /**
     * Shared with the adapter by reference. Index 0 is always the all-stores entry, because
     * initView adds it before any fetched store arrives.
     */
    private List<SubResourceNodeBean> mStoreList = new ArrayList<SubResourceNodeBean>();
    /**
     * Stays -1 when the extra is missing; the all-stores entry then carries -1 as its id.
     */
    private int mResourceID = -1;
    private GetStoreListTask mGetStoreListTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chain_flow_store_list_activity);
        mResourceID = getIntent().getIntExtra(EXT_RESOURCEID, -1);
        initView();
        mGetStoreListTask = new GetStoreListTask();
        mGetStoreListTask.execute();
    }

    private void initView() {
        mBack = findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_title)).setText(R.string.select_store);
        mListView = (ListView) findViewById(R.id.chain_flow_store_list);
        mAdapter = new StoreListAdapter(this);
        mAdapter.setData(mStoreList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SubResourceNodeBean store = mAdapter.getItem(position);
                // Reuses the launching intent, so its own extras, including EXT_RESOURCEID, go
                // back with the result alongside the chosen bean and its name.
                Intent intent = getIntent();
                intent.putExtra("SubResource", store);
                intent.putExtra(FlowChartActivity.EXT_STORE_NAME, store.getName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        addAllStoreItem();
    }

    /** 第一项：所选区域的全部门店 */
    private void addAllStoreItem() {
        SubResourceNodeBean all = new SubResourceNodeBean();
        all.setId(mResourceID);
        all.setName(getString(R.string.all_store));
        mStoreList.add(all);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back) {
            finish();
        }
    }

    @Override
    public void finish() {
        // Cancelling keeps onPostExecute from running, so no stores are added after the screen
        // closes; passing true lets AsyncTask interrupt the background thread.
        super.finish();
        if (mGetStoreListTask != null) {
            mGetStoreListTask.cancel(true);
            mGetStoreListTask = null;
        }
    }

    private class GetStoreListTask extends AsyncTask<Void, Void, List<SubResourceNodeBean>> {
        private List<SubResourceNodeBean> mStores;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UIUtils.showLoadingProgressDialog(StoreListActivity.this, R.string.dialog_loading);
        }

        @Override
        protected List<SubResourceNodeBean> doInBackground(Void... params) {
            // mStores is set only inside onSuccess. This returns whatever it holds when
            // getStoreList returns, and that stays null if no success arrived or parsing failed.
            StoreChartBusiness.getInstance().getStoreList(mResourceID, 1, 1000000,
                    new NetCallBack(StoreListActivity.this) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String response) {
                            super.onSuccess(statusCode, headers, response);
                            Logger.i(TAG, "GetStoreListTask onSuccess response--->" + response);
                            try {
                                // Params is read as a string and parsed again to reach NodeList;
                                // an empty Params leaves mStores unchanged.
                                String paramsStr = JSONUtil.getValue(new JSONObject(response), "Params", "");
                                if (StringUtil.isStrNotEmpty(paramsStr)) {
                                    String jsonData = JSONUtil.getValue(new JSONObject(paramsStr), "NodeList", "");
                                    // The TypeToken keeps the generic element type, so Gson builds
                                    // SubResourceNodeBean objects instead of untyped maps.
                                    Type listType = new TypeToken<LinkedList<SubResourceNodeBean>>() {
                                    }.getType();
                                    mStores = new Gson().fromJson(jsonData, listType);
                                }
                            } catch (JSONException | JsonSyntaxException e) {
                                // Malformed JSON is only logged; the list then shows just the
                                // all-stores entry.
                                Logger.e(TAG, "GetStoreListTask: onFail" + e.getMessage());
                            }
                        }
                    });
            return mStores;
        }

        @Override
        protected void onPostExecute(List<SubResourceNodeBean> stores) {
            super.onPostExecute(stores);
            UIUtils.cancelProgressDialog();
            // A null result adds nothing, leaving the all-stores entry as the only choice.
            if (stores != null) {
                mStoreList.addAll(stores);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
