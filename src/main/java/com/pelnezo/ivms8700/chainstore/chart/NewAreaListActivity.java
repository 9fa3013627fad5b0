/*
 * Lets the user pick the whole country, a whole province or a single city, and returns that choice
 * to the activity that launched it. On creation it fetches the full two-level province/city list
 * through StoreChartBusiness. The network callback parses the JSON into sourceData, rebuilds
 * showData through searchText and posts a status code to ViewHandler, which closes the loading
 * dialog and then refreshes the list or shows the retry hint. Typing in the search box refilters
 * sourceData into showData, which the adapter displays. Clicking a qualifying group or any child
 * puts the chosen node and its name into the launching intent and finishes with RESULT_OK.
 */
package com.pelnezo.ivms8700.chainstore.chart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.framework.utils.UIUtils;
import com.framework.utils.Utils;
import com.google.gson.Gson;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.chainstore.offlinevisit.selectstore.bean.CitysJsonBean;
import com.pelnezo.ivms8700.chainstore.offlinevisit.selectstore.bean.CitysJsonBean.Province;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.util.RegExpUtil;
import com.pelnezo.ivms8700.widget.Toaster;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NewAreaListActivity extends BaseActivity
        implements View.OnClickListener, TextWatcher, ExpandableListView.OnChildClickListener, ExpandableListView
        .OnGroupClickListener, ExpandableListView.OnGroupExpandListener {
    private final String TAG = "NewAreaListActivity";
    private EditText searchEdit = null;
    private TextView hintView = null;
    private ExpandableListView mListView = null;
    private NewAreaListAdapter adapter = null;
    /**
     * Bound to the Looper of the thread that constructs the activity; the network callback only
     * posts status codes here, so the list and hint view are changed inside ViewHandler.
     */
    private Handler mHandler = new ViewHandler();
    public static final String EXT_RESOURCEID = "ext_resourceId";

    // 存放后台获取的所有省/市数据
    private List<Province> sourceData = new ArrayList<CitysJsonBean.Province>();
    // 显示到ExpandableListView上的数据
    private List<Province> showData = new ArrayList<CitysJsonBean.Province>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_area_list);
        initView();
        initData();
    }

    private void initView() {
        initeBaseView();
        mRightImg.setVisibility(View.GONE);
        mTitle.setText(R.string.select_area);
        searchEdit = (EditText) findViewById(R.id.et_search_info);
        mListView = (ExpandableListView) findViewById(R.id.expandable_list);
        hintView = (TextView) findViewById(R.id.tv_hint);
        mBack.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);
        hintView.setOnClickListener(this);
        mListView.setOnGroupClickListener(this);
        mListView.setOnGroupExpandListener(this);
        mListView.setOnChildClickListener(this);
        // The adapter receives showData itself, which is why searches must mutate that list
        // instead of building a new one.
        adapter = new NewAreaListAdapter(this, showData);
        mListView.setAdapter(adapter);
    }

    private void initData() {
        loadCities();
    }

    /**
     *
     * @Description: 加载省市数据
     */
    private void loadCities() {
        // The dialog opened here is closed in ViewHandler.dispatchMessage, so any outcome that
        // posts a message also ends the spinner.
        openProgressDialog();
        // Asks for page 1 with a page size of 1000000 so that the whole province/city list comes
        // back in a single response.
        StoreChartBusiness.getInstance().getAllCitySubResourceInfo(1000000, 1, new
                NetCallBack(NewAreaListActivity.this, false) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                super.onFailure(statusCode, headers, responseString, error);
                // A network failure posts ERROR, which ViewHandler handles only by closing the
                // progress dialog.
                mHandler.sendEmptyMessage(ViewHandler.ERROR);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Logger.i(TAG, "getAllCitySubResourceInfo onSuccess response--->" + responseString);
                try {
                    Gson gson = new Gson();
                    CitysJsonBean json = gson.fromJson(responseString, CitysJsonBean.class);
                    int status = json.getStatus();
                    // 201 posts SUCCESS_NODATA, 200 carries the provinces, 206 posts nothing, and
                    // any other status is treated like a network error.
                    switch (status) {
                        case 201:
                            mHandler.sendEmptyMessage(ViewHandler.SUCCESS_NODATA);
                            break;
                        case 206:
                            break;
                        case 200:// 获得数据
                            List<Province> provinces = json.getParams();
                            if (provinces != null && !provinces.isEmpty()) {
                                // sourceData is replaced only when the list is non-empty;
                                // searchText("") then builds the unfiltered view before SUCCESS
                                // triggers the adapter refresh.
                                sourceData.clear();
                                sourceData.addAll(provinces);
                                searchText("");
                                mHandler.sendEmptyMessage(ViewHandler.SUCCESS);
                            } else {
                                mHandler.sendEmptyMessage(ViewHandler.SUCCESS_NODATA);
                            }
                            break;
                        default:
                            mHandler.sendEmptyMessage(ViewHandler.ERROR);
                            break;
                    }
                } catch (Exception e) {
                    // A parse error, a null result from Gson or a province with an unexpected
                    // shape lands here as FAILURE, which shows the retry hint.
                    mHandler.sendEmptyMessage(ViewHandler.FAILURE);
                    Logger.e(TAG, "getAllCitySubResourceInfo ==>> 解析数据出错==》》" + e.getMessage());
                }
            }
        });
    }

    /**
     *
     * @Description: 搜索
     * @param search
     */
    private void searchText(String search) {
        // Rebuilds showData from sourceData and does nothing while sourceData is empty; non-empty
        // text that RegExpUtil.isContainChineseOnly rejects leaves showData as it was, and callers
        // must notify the adapter afterwards.
        String s = search.trim();
        if (!sourceData.isEmpty()) {
            // Blank text: a synthetic nationwide group with id -1 and no children comes first,
            // then every province that has cities, each with a whole-province child of id -1
            // prepended; provinces without cities are dropped. Example: P with C1 and C2 plus Q
            // with none give two groups, nationwide and P[whole province, C1, C2].
            if (TextUtils.isEmpty(s)) {
                // 全部显示
                showData.clear();
                // 添加全国
                Province province = new Province();
                SubResourceNodeBean root = new SubResourceNodeBean();
                root.setId(-1);
                root.setName(getString(R.string.nationwide));
                province.setProvince(root);
                province.setCities(new ArrayList<SubResourceNodeBean>());
                showData.add(province);
                for (int i = 0; i < sourceData.size(); i++) {
                    List<SubResourceNodeBean> cities = sourceData.get(i).getCities();
                    if (cities == null || cities.isEmpty()) {
                        // 没有城市
                        continue;
                    } else {
                        // 添加全省
                        SubResourceNodeBean city = new SubResourceNodeBean();
                        city.setId(-1);
                        city.setName(getString(R.string.whole_province));
                        // A new list is built so the placeholder is never inserted into the city
                        // list still held in sourceData.
                        List<SubResourceNodeBean> citiesT = new ArrayList<SubResourceNodeBean>();
                        citiesT.add(city);
                        citiesT.addAll(cities);

                        Province pro = new Province();
                        pro.setProvince(sourceData.get(i).getProvince());
                        pro.setCities(citiesT);
                        showData.add(pro);
                    }
                }
            } else if (RegExpUtil.isContainChineseOnly(s)) {
                // 查询关键字是中文,根据省份或者城市名称查询
                showData.clear();
                // 遍历所有省/市
                for (int i = 0; i < sourceData.size(); i++) {
                    // A province whose name contains the text is shown with all of its cities plus
                    // the whole-province entry; its cities are not also matched one by one.
                    if (sourceData.get(i).getProvince().getName().contains(s)) {
                        // 搜索的是省份
                        List<SubResourceNodeBean> cities = sourceData.get(i).getCities();
                        if (cities != null && !cities.isEmpty()) {
                            // 添加全省
                            SubResourceNodeBean city = new SubResourceNodeBean();
                            city.setId(-1);
                            city.setName(getString(R.string.whole_province));
                            List<SubResourceNodeBean> citiesT = new ArrayList<SubResourceNodeBean>();
                            citiesT.add(city);
                            citiesT.addAll(cities);

                            Province pro = new Province();
                            pro.setProvince(sourceData.get(i).getProvince());
                            pro.setCities(citiesT);

                            showData.add(pro);
                        }
                    } else {
                        // 搜索城市
                        List<SubResourceNodeBean> cities = sourceData.get(i).getCities();
                        if (cities != null && !cities.isEmpty()) {
                            // Otherwise only cities whose names contain the text are kept, with no
                            // whole-province entry, and the province appears only if at least one
                            // city matched. Example: text matching only C2 of P gives one group,
                            // P[C2].
                            List<SubResourceNodeBean> collect = new ArrayList<SubResourceNodeBean>();
                            for (int j = 0; j < cities.size(); j++) {
                                if (cities.get(j).getName().contains(s)) {
                                    collect.add(cities.get(j));
                                }
                            }

                            if (!collect.isEmpty()) {
                                Province pro = new Province();
                                pro.setProvince(sourceData.get(i).getProvince());
                                pro.setCities(collect);
                                showData.add(pro);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the four status codes posted by loadCities to UI changes; ERROR falls through to the
     * default branch.
     */
    class ViewHandler extends Handler {
        public static final int SUCCESS = 0;
        public static final int FAILURE = 2;
        public static final int ERROR = 3;
        public static final int SUCCESS_NODATA = 1;

        @Override
        public void dispatchMessage(Message msg) {
            // The dialog is closed before the switch, so every message, ERROR included, ends the
            // loading state.
            closeProgressDialog();
            super.dispatchMessage(msg);
            switch (msg.what) {
                case SUCCESS:
                    // Refreshes the list from the showData that searchText has already rebuilt and
                    // hides the retry hint.
                    adapter.notifyDataSetChanged();
                    hintView.setVisibility(View.GONE);
                    break;
                case SUCCESS_NODATA:
                    // Both no-data and failure leave the hint visible; clicking it calls
                    // loadCities again through onClick.
                    hintView.setVisibility(View.VISIBLE);
                    Toaster.showShort(NewAreaListActivity.this, R.string.city_load_no_data);
                    break;
                case FAILURE:
                    hintView.setVisibility(View.VISIBLE);
                    Toaster.showShort(NewAreaListActivity.this, R.string.load_fail);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            // The hint view also serves as a retry button.
            case R.id.tv_hint:
                loadCities();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Filters on each edit, then collapses every group, because group positions change with
        // the new showData and an old expanded index would point at a different province.
        searchText(s.toString());
        adapter.notifyDataSetChanged();
        for (int i = 0; i < showData.size(); i++) {
            mListView.collapseGroup(i);
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // 展开一组时收缩其他组
        for (int i = 0; i < showData.size(); i++) {
            if (i != groupPosition) {
                mListView.collapseGroup(i);
            }
        }
    }

    /****************************** 加载数据时的状态弹出框 ******************************/
    private void openProgressDialog() {
        UIUtils.showLoadingProgressDialog(this, R.string.loading);
    }

    private void closeProgressDialog() {
        UIUtils.cancelProgressDialog();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        Utils.hideKeyboard(this);

        // 返回选择中的全国/全省
        SubResourceNodeBean node = showData.get(groupPosition).getProvince();
        if (-1 == node.getId()) {
            Intent intent = getIntent();
            // The launching intent is reused as the result, carrying the node under SubResource
            // and its name under ext_area_name.
            intent.putExtra("SubResource", node);
            intent.putExtra("ext_area_name", node.getName());
            setResult(RESULT_OK, intent);
            finish();
        }

        // Returning false lets the list still expand or collapse the group for ordinary provinces.
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // 点击城市后返回
        SubResourceNodeBean group = showData.get(groupPosition).getProvince();
        SubResourceNodeBean child = showData.get(groupPosition).getCities().get(childPosition);

        Intent intent = getIntent();
        // A child with id -1 is the whole-province placeholder, so the province node is returned
        // instead; the nationwide group has no children and never reaches here.
        if (child.getId() == -1) {
            intent.putExtra("SubResource", group);
            intent.putExtra("ext_area_name", group.getName());
        } else {
            intent.putExtra("SubResource", child);
            intent.putExtra("ext_area_name", child.getName());
        }

        setResult(RESULT_OK, intent);
        finish();

        return false;
    }
}
