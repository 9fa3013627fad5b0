/*
 * Lets the user pick an area from a list of provinces and cities, then opens StoreListActivity for
 * the chosen resource id. loadCities fetches every province with its cities in one request and
 * puts them in sourceData. The network callback reports back by posting codes to ViewHandler,
 * which closes the progress dialog and shows the list or the retry hint. searchText rebuilds
 * showData, the list the adapter draws, from sourceData and the search text. It adds rows with id
 * -1: one nationwide group, and one whole-province child at the top of each province's cities.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.selectstore;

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
import com.pelnezo.ivms8700.chainstore.chart.StoreChartBusiness;
import com.pelnezo.ivms8700.chainstore.offlinevisit.selectstore.bean.CitysJsonBean;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.util.RegExpUtil;
import com.pelnezo.ivms8700.widget.Toaster;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NewAreaListActivity extends BaseActivity implements View.OnClickListener,
        TextWatcher, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnGroupExpandListener {

    private final String TAG = NewAreaListActivity.class.getSimpleName();
    
    /**
     * Key for the resource id passed to StoreListActivity; it holds the same string as the key
     * StoreListActivity reads, so either constant works.
     */
    public static final String EXT_RESOURCEID = "ext_resourceId";

    // 搜索框
    private EditText searchEdit = null;
    // list
    private ExpandableListView mListView = null;
    // hint
    private TextView hintView = null;
    // 适配器
    private NewAreaListAdapter adapter = null;
    
    // 消息处理
    private Handler mHandler = new ViewHandler();
    // 全部数据
    private List<CitysJsonBean.Province> sourceData = new ArrayList<CitysJsonBean.Province>();
    // 链表显示的数据
    private List<CitysJsonBean.Province> showData = new ArrayList<CitysJsonBean.Province>();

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
        // The adapter is handed showData, and searchText refills that same list in place before
        // each notifyDataSetChanged.
        adapter = new NewAreaListAdapter(this, showData);
        mListView.setAdapter(adapter);
    }

    private void initData() {
        loadCities();
    }
    
    /**
     * 加载所有数据
     * 
     */
    private void loadCities() {
        // 提示对话框
        openProgressDialog();

        // Page 1 with a page size of 1000000 asks for all provinces and cities in one response.
        // The callback never touches views itself; it only posts ViewHandler codes.
        StoreChartBusiness.getInstance().getAllCitySubResourceInfo(1000000,
                1, new NetCallBack(this, false) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                mHandler.sendEmptyMessage(ViewHandler.ERROR);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);
                Logger.i(TAG, "getAllCitySubResourceInfo onSuccess response--->" + response);
                try {
                    Gson gson = new Gson();
                    CitysJsonBean json = gson.fromJson(response, CitysJsonBean.class);
                    //状态
                    int status = json.getStatus();
                    // Status 200 with provinces loads and shows the data. Status 200 with an empty
                    // or missing list, and status 201, both report no data. Status 206 sends no
                    // message at all. Any other status sends ERROR.
                    switch (status) {
                        case 200:
                            List<CitysJsonBean.Province> provinces = json.getParams();
                            if(provinces != null && !provinces.isEmpty()) {
                                // sourceData is cleared first, so a reload from the hint view
                                // replaces the provinces instead of appending a second copy.
                                sourceData.clear();
                                sourceData.addAll(provinces);
                                //全部显示
                                searchText("");
                                // searchText("") has already rebuilt showData with every province,
                                // so SUCCESS only has to notify the adapter and hide the hint.
                                mHandler.sendEmptyMessage(ViewHandler.SUCCESS);
                            } else {
                                mHandler.sendEmptyMessage(ViewHandler.SUCCESS_NODATA);
                            }
                            break;
                        case 201:
                            //noCityData
                            mHandler.sendEmptyMessage(ViewHandler.SUCCESS_NODATA);
                            break;
                        case 206:
                            break;
                        default:
                            mHandler.sendEmptyMessage(ViewHandler.ERROR);
                            break;
                    }
                } catch (Exception e) {
                    // Any parse failure ends up here. That includes a null json from an empty
                    // body, which fails on getStatus. It shows the retry hint with a load-fail
                    // toast.
                    mHandler.sendEmptyMessage(ViewHandler.FAILURE);
                    Logger.e(TAG, "getAllCitySubResourceInfo ==>> 解析数据出错==》》" + e.getMessage());
                }
            }
            
        });
    }

    /**
     * 根据内容搜索 
     */
    private void searchText(String search) {
        // The argument is trimmed, so text made only of spaces counts as empty and shows
        // everything. A null argument is not accepted.
        String content = search.trim();
        // Until data has loaded, showData is left as it is.
        if(sourceData.isEmpty()) {
            return;
        }
        // Empty text shows everything. It adds a nationwide group with id -1 and no children, then
        // each province that has cities. Provinces with a null or empty city list are skipped.
        if(TextUtils.isEmpty(content)) {
            showData.clear();
            CitysJsonBean.Province province = new CitysJsonBean.Province();
            SubResourceNodeBean root = new SubResourceNodeBean();
            root.setId(-1);
            root.setName(getString(R.string.nationwide));
            //设置省份
            province.setProvince(root);
            province.setCities(new ArrayList<SubResourceNodeBean>());
            //添加省份
            showData.add(province);
            for (int i = 0; i < sourceData.size(); i++) {
                List<SubResourceNodeBean> cities = sourceData.get(i).getCities();
                //该省下的城市为空
                if(cities == null || cities.isEmpty()) {
                    continue;
                }
                //城市列表首个地址展示省份全部信息
                SubResourceNodeBean city = new SubResourceNodeBean();
                // The id -1 marks the whole-province row; onChildClick swaps it for the province's
                // own id.
                city.setId(-1);
                city.setName(getString(R.string.whole_province));
                //城市列表
                List<SubResourceNodeBean> citiesT = new ArrayList<SubResourceNodeBean>();
                citiesT.add(city);
                citiesT.addAll(cities);
                CitysJsonBean.Province pro = new CitysJsonBean.Province();
                pro.setProvince(sourceData.get(i).getProvince());
                pro.setCities(citiesT);
                showData.add(pro);
            }
        } else if(RegExpUtil.isContainChineseOnly(content)) {
            //显示有关的
            showData.clear();
            //有省份显示对应城市全部, 空省份不显示
            //有城市, 显示对应城市
            for (int i = 0; i < sourceData.size(); i++) {
                //省份和搜索内容相符
                if(sourceData.get(i).getProvince().getName().contains(content)) {
                    //获取所有城市
                    List<SubResourceNodeBean> cities = sourceData.get(i).getCities();
                    // A province whose name contains the text shows all its cities behind a
                    // whole-province row. A matching province with no cities is still dropped.
                    if(cities == null || cities.isEmpty()) {
                        continue;
                    }
                    //城市列表首个地址展示省份全部信息
                    SubResourceNodeBean city = new SubResourceNodeBean();
                    city.setId(-1);
                    city.setName(getString(R.string.whole_province));
                    //城市列表
                    List<SubResourceNodeBean> citiesT = new ArrayList<SubResourceNodeBean>();
                    citiesT.add(city);
                    citiesT.addAll(cities);
                    CitysJsonBean.Province pro = new CitysJsonBean.Province();
                    pro.setProvince(sourceData.get(i).getProvince());
                    pro.setCities(citiesT);
                    showData.add(pro);
                } else {
                    //获取所有城市
                    List<SubResourceNodeBean> cities = sourceData.get(i).getCities();
                    if(cities == null || cities.isEmpty()) {
                        continue;
                    }
                    // For any other province, only cities whose names contain the text are kept,
                    // with no whole-province row. If none match, the province is left out.
                    // Example: text that matches province P's name and one city in province Q
                    // gives group P with all its cities plus the extra row, and group Q with just
                    // that one city.
                    List<SubResourceNodeBean> collect = new ArrayList<SubResourceNodeBean>();
                    for (int j = 0; j < cities.size(); j++) {
                        if(cities.get(j).getName().contains(content)) {
                            collect.add(cities.get(j));
                        }
                    }
                    if(!collect.isEmpty()) {
                        CitysJsonBean.Province pro = new CitysJsonBean.Province();
                        pro.setProvince(sourceData.get(i).getProvince());
                        pro.setCities(collect);
                        showData.add(pro);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            // The hint view doubles as a retry button after no-data or failure results.
            case R.id.tv_hint:
                //重新加载数据
                loadCities();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // showData is refilled in place, and then the adapter is told to redraw.
        searchText(s.toString());
        adapter.notifyDataSetChanged();
        //折叠
        for (int i = 0; i < showData.size(); i++) {
            // Every group is collapsed, because after filtering each group position may refer to a
            // different province than before.
            mListView.collapseGroup(i); 
        }
    }

    /**
     * Every message first closes the progress dialog, then the switch updates the views. The
     * handler is built with the activity, so it runs on the main thread even when posted from the
     * network callback.
     */
    class ViewHandler extends Handler {

        public static final int SUCCESS = 0;
        public static final int SUCCESS_NODATA = 1;
        public static final int FAILURE = 2;
        public static final int ERROR = 3;
        @Override
        public void dispatchMessage(Message msg) {
            closeProgressDialog();
            super.dispatchMessage(msg);
            switch (msg.what) {
                case SUCCESS:
                    adapter.notifyDataSetChanged();
                    hintView.setVisibility(View.GONE);
                    break;
                case SUCCESS_NODATA:
                    hintView.setVisibility(View.VISIBLE);
                    Toaster.showShort(NewAreaListActivity.this, R.string.city_load_no_data);
                    break;
                case FAILURE:
                    hintView.setVisibility(View.VISIBLE);
                    Toaster.showShort(NewAreaListActivity.this, R.string.load_fail);
                    break;
                // ERROR only closes the dialog; the hint and the list stay as they were.
                case ERROR:
                    break;
                default:
                    break;
            }
        }
    }

    private void openProgressDialog() {
        UIUtils.showLoadingProgressDialog(this, R.string.loading);
    }

    private void closeProgressDialog() {
        UIUtils.cancelProgressDialog();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        Utils.hideKeyboard(this);
        // Tapping a group hides the keyboard. The nationwide group (id -1) opens the store list
        // with -1. Returning false still lets the list toggle the group, which has no children.
        SubResourceNodeBean node = showData.get(groupPosition).getProvince();
        //全国,显示该页面
        if(-1 == node.getId()) {
            Intent intent = new Intent(this, StoreListActivity.class);
            intent.putExtra(EXT_RESOURCEID, node.getId());
            startActivity(intent);
            return false;
        }
        
        return false;
    }

    /**
     * Expanding one group collapses all the others, so at most one province is open at a time.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        //收起其他选项
        for (int i = 0; i < showData.size(); i++) {
            if(i != groupPosition) {
                mListView.collapseGroup(i);
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        Intent intent = new Intent(this, StoreListActivity.class);
        // The province id is read here in case the tapped child is the synthetic whole-province
        // row.
        int groupId = showData.get(groupPosition).getProvince().getId();
        int childId = showData.get(groupPosition).getCities().get(childPosition).getId();
        // A child id of -1 means the whole-province row, so the province's id is sent instead. For
        // example, that row under a province with id 12 sends 12, while a real city sends its own
        // id. Returning true marks the click as handled.
        intent.putExtra(EXT_RESOURCEID, (-1 == childId)? groupId : childId);
        startActivity(intent);
        return true;
    }
}
