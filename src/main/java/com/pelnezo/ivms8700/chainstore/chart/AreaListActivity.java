/*
 * Lets the user pick an area from a two-level list and returns it through setResult(RESULT_OK)
 * with the extras SubResource and ext_area_name. Groups are provinces headed by a nationwide entry
 * with id -1. A group's children are fetched when the group is clicked open, and each child list
 * starts with a whole-province entry with id -1. GetAreaListTask sends mResourceId to
 * StoreChartBusiness, and its callback fills mGroupList and mChildList. Typing in the search box
 * builds filtered lists, and the adapter shows whichever pair is current.
 */
package com.pelnezo.ivms8700.chainstore.chart;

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

public class AreaListActivity extends BaseActivity implements 
        View.OnClickListener, TextWatcher
{
    /** 打印日志标识  */
    private static final String TAG = AreaListActivity.class.getSimpleName();
    
    private ExpandableListView mListView;
    private View mHintView;
    private EditText mEdtSearch;
    
    /** 适配器 */
    private AreaListAdapter mAdapter;
    /**
     * These two lists are parallel: mChildList.get(i) holds the children of mGroupList.get(i), so
     * every group added needs a child list at the same index.
     */
    private ArrayList<SubResourceNodeBean> mGroupList;
    private ArrayList<ArrayList<SubResourceNodeBean>> mChildList;
    
    /** 搜索后的Group */
    private ArrayList<SubResourceNodeBean> mSearchGroupList;
    /** 搜索后的Child */
    private ArrayList<ArrayList<SubResourceNodeBean>> mSearchChildList;
    
    /**
     * Id of the node whose children the next request asks for. -1 requests the province list, and
     * reloading from the hint view sets it back to -1.
     */
    private int mResourceId = -1;
    
    //当前点击的group位置
    private int mGroupPosition = -1;
    
    private GetAreaListTask mGetAreaListTask;
    
    /**
     * mCurPage is never changed here, so every request asks for page 1 with a page size of 70.
     */
    private int  mCurPage = 1;
    private int mPerPageNum = 70;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chain_area_list_activity);
        // initData must run before initView, because initView binds the adapter that initData
        // creates. The first request then loads provinces with mResourceId still -1.
        initTitleView();
        initData();
        initView();
        getAreaListTask(true);
    }
    
    private void initData()
    {
        mSearchGroupList = new ArrayList<SubResourceNodeBean>();
        mSearchChildList = new ArrayList<ArrayList<SubResourceNodeBean>>();
        mGroupList = new ArrayList<SubResourceNodeBean>();
        mChildList = new ArrayList<ArrayList<SubResourceNodeBean>>();
        
        mAdapter = new AreaListAdapter(this);
        mAdapter.setGroupList(mGroupList);
        mAdapter.setChildList(mChildList);
    }
    
    private void initTitleView()
    {
        mBack = findViewById(R.id.title_back);
        TextView title = (TextView) findViewById(R.id.title_title);
        title.setText(R.string.select_area);
        findViewById(R.id.title_operation).setVisibility(View.GONE);
        mBack.setOnClickListener(this);
    }
    
    private void initView()
    {
        mHintView = findViewById(R.id.tv_hint);
        mEdtSearch = (EditText) findViewById(R.id.et_search_info);
        mListView = (ExpandableListView) findViewById(R.id.expandable_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
        {
            @Override
            public void onGroupExpand(int groupPosition)
            {
                // Keeps at most one group open: expanding a group collapses every other group.
                for (int i = 0; i < mAdapter.getGroupCount(); i++)
                {
                    if (groupPosition != i)
                    {
                        mListView.collapseGroup(i);
                    }
                }
            }
        });
        
        //group点击监听
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id)
            {
                // This is a position in the list on screen, which is the search list while a
                // filter is active; GetAreaListTask maps it back with getFullGroupPosition.
                mGroupPosition = groupPosition;
                SubResourceNodeBean group = (SubResourceNodeBean) mAdapter.getGroup(groupPosition);
                
                if(null != group)
                {
                    mResourceId = group.getId();
                    boolean isExpanded = parent.isGroupExpanded(groupPosition);
                    //全国
                    if(-1 == mResourceId)
                    {
                        // The nationwide entry has no children to load, so it is returned at once.
                        Intent intent = getIntent();
                        intent.putExtra("SubResource", group);
                        intent.putExtra("ext_area_name", group.getName());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    else
                    {
                        // Loads children when a collapsed group is opened, or during a search when
                        // the group's filtered child list is empty. Clicking an open group to
                        // close it sends no request.
                        if (!isExpanded || (isSearch() && mSearchChildList.get(mGroupPosition).size() == 0))
                        {
                            getAreaListTask(false);
                        }
                    }
                }
                // Returning false lets ExpandableListView carry out its own expand or collapse
                // after this handler.
                return false;
            }
        });
        
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id)
            {
                SubResourceNodeBean child = (SubResourceNodeBean) mAdapter.getChild(groupPosition, childPosition);
                SubResourceNodeBean group = (SubResourceNodeBean) mAdapter.getGroup(groupPosition);
                
                if((null == group) || (null == child))
                {
                    return false;
                }
                Intent intent = getIntent();
                // The whole-province child carries id -1, so choosing it returns the enclosing
                // province group instead.
                if(-1 == child.getId())
                {
                    intent.putExtra("SubResource", group);
                    intent.putExtra("ext_area_name", group.getName());
                }
                else
                {
                    intent.putExtra("SubResource", child);
                    intent.putExtra("ext_area_name", child.getName());
                }
                setResult(RESULT_OK, intent);
                finish();
                return false;
            }
        });
        
        mEdtSearch.addTextChangedListener(this);
        mListView.setEmptyView(mHintView);
        mHintView.setOnClickListener(this);
    }
    
    private boolean isSearch()
    {
        boolean result = false;
        if (mEdtSearch == null)
        {
            return result;
        }
        String key = mEdtSearch.getText().toString().trim();
        result = StringUtil.isStrNotEmpty(key);
        return result;
    }
    
    /** 将当前列表中的group位置转换为完整列表中的位置 */
    private int getFullGroupPosition(int position)
    {
        // With a filter active, the shown group is looked up in mGroupList. For example, groups
        // [nationwide, A, B, C] filtered to [B] map position 0 to 2. Otherwise the position is
        // returned unchanged.
        if (isSearch() && position >= 0 && position < mSearchGroupList.size())
        {
            return mGroupList.indexOf(mSearchGroupList.get(position));
        }
        return position;
    }
    
    private void showLoadingProgress()
    {
        UIUtils.showLoadingProgressDialog(this, R.string.dialog_loading);
    }
    
    private void cancelProgress()
    {
        UIUtils.cancelProgressDialog();
    }
    
    /**
     * Rebuilds both filtered lists from the full lists on every call, matching the trimmed key
     * case-insensitively as a substring.
     */
    private void searchData(String key)
    {
        if (mSearchGroupList != null)
        {
            mSearchGroupList.clear();
        }
        else
        {
            mSearchGroupList = new ArrayList<SubResourceNodeBean>();
        }
        
        if (mSearchChildList != null)
        {
            mSearchChildList.clear();
        }
        else
        {
            mSearchChildList = new ArrayList<ArrayList<SubResourceNodeBean>>();
        }
        String name ="";
        key = key.trim();
        int size = mGroupList.size();
        for (int i = 0; i < size; i++)
        {
            if(mGroupList.get(i).getName() != null)
            {
                name = mGroupList.get(i).getName().toLowerCase();
            }
            
            boolean hasgroup = name
                    .contains(key.toLowerCase());
            // A group whose own name matches is shown with all of its children.
            if(hasgroup)
            {
                mSearchGroupList.add(mGroupList.get(i));
                int sizeGroup = mSearchGroupList.size();
                // The child list stored here is the same object as mChildList.get(i), not a copy,
                // so children loaded into either list appear in both.
                mSearchChildList.add(sizeGroup - 1, mChildList.get(i));
            }
            else
            {
                // Otherwise the group appears only if at least one child name matches, and then
                // only with those children, kept in a new list that is not shared with mChildList.
                boolean isAddChild = false;
                int count = mChildList.get(i).size();
                ArrayList<SubResourceNodeBean> searchChildList = new ArrayList<SubResourceNodeBean>();
                for(int j = 0; j < count; j++)
                {
                    String childName = mChildList.get(i).get(j).getName();
                    if(childName != null)
                    {
                        childName = childName.toLowerCase();
                        boolean haschild = childName
                                .contains(key.toLowerCase());
                        if(haschild)
                        {
                            isAddChild = true;
                            searchChildList.add(mChildList.get(i).get(j));
                        }
                    }
                    
                }
                if(isAddChild)
                {
                    mSearchGroupList.add(mGroupList.get(i));
                    int sizeGroup = mSearchGroupList.size();
                    mSearchChildList.add(sizeGroup - 1, searchChildList);
                }
            }
        }
        
        mAdapter.setGroupList(mSearchGroupList);
        mAdapter.setChildList(mSearchChildList);
        // Setting the adapter again makes the view rebuild from the filtered lists.
        mListView.setAdapter(mAdapter);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // Hides the soft keyboard when the screen is left, if some view holds focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
        {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
            int arg3)
    {
        
    }
    
    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
    {
        
    }
    
    @Override
    public void afterTextChanged(Editable arg0)
    {
        // Every edit re-filters from the full lists, so deleting characters widens the result
        // again.
        String key = mEdtSearch.getText().toString();
        searchData(key);
    }
    
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_hint:
                if (mEdtSearch != null)
                {
                    // Clearing the text fires afterTextChanged, which re-filters before the
                    // province reload below starts.
                    mEdtSearch.setText("");
                }
                mResourceId = -1;
                getAreaListTask(true);
                break;
            case R.id.title_back:
                finish();
                break;
            default:
                break;
        }

    }
    
    @Override
    public void finish()
    {
        // Cancels an outstanding request when the screen closes and drops the reference.
        super.finish();
        if (mGetAreaListTask != null)
        {
            mGetAreaListTask.cancel(true);
            mGetAreaListTask = null;
        }
    }
    
    public void getAreaListTask(boolean isProvince)
    {
        // Only one request runs at a time, so a click made while one is RUNNING is ignored. An
        // AsyncTask can execute only once, so each request gets a new instance.
        if (mGetAreaListTask != null && mGetAreaListTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            return;
        }
        else
        {
            mGetAreaListTask = new GetAreaListTask();
        }
        // The clicked position is copied into the task, so the response is stored for the group
        // that was clicked even if mGroupPosition changes meanwhile.
        mGetAreaListTask.setGroupPosition(mGroupPosition);
        mGetAreaListTask.execute(isProvince);
    }
    
    private class GetAreaListTask extends AsyncTask<Boolean, Void, Void>
    {
        /**
         * Inside the network callback, this copy is the one read, not the outer field of the same
         * name.
         */
        private int mGroupPosition;
        /** 是否是省数据，回调中使用  */
        private boolean mIsProvince;

        @Override
        protected Void doInBackground(final Boolean... arg0)
        {
            // true requests the province list; false requests the children of the clicked group.
            mIsProvince = arg0[0];
            StoreChartBusiness.getInstance().requestSubResourceInfo(
                    mResourceId, mPerPageNum, mCurPage, new NetCallBack(
                            AreaListActivity.this)
                    {
                        
                        @Override
                        public void onSuccess(int arg0, Header[] arg1,
                                String arg2)
                        {
                            super.onSuccess(arg0, arg1, arg2);
                            Logger.i(TAG,
                                    "GetAreaListTask onSuccess response--->"
                                            + arg2);
                            try
                            {
                                JSONObject object = new JSONObject(arg2);
                                String paramsStr = JSONUtil.getValue(object, "Params", "");
                                // Empty Params means the node has no children. For a group
                                // request, its child list becomes just the whole-province entry;
                                // an empty province response leaves the lists untouched.
                                if(StringUtil.isStrEmpty(paramsStr))
                                {
                                    Logger.i(TAG, "subResourceParam/node is null, or empty");
                                    //空的情况下，说明子资源个数为0，如果不是省列表，只添加全省一项

                                    if(!mIsProvince)
                                    {
                                        SubResourceNodeBean city = new SubResourceNodeBean();
                                        city.setId(-1);
                                        city.setName(getString(R.string.whole_province));
                                        List<SubResourceNodeBean> citys = new ArrayList<SubResourceNodeBean>();
                                        citys.add(0,city);
                                        // getFullGroupPosition reads the search text as it is when
                                        // the response arrives, not when the request was sent.
                                        int fullPosition = getFullGroupPosition(mGroupPosition);
                                        mChildList.get(fullPosition).clear();
                                        mChildList.get(fullPosition).addAll(citys);
                                    }
                                }
                                else
                                {
                                    JSONObject params = new JSONObject(paramsStr);
                                    String jsonData = JSONUtil.getValue(params, "NodeList", "");
                                    
                                    // TypeToken keeps the generic element type, so Gson builds
                                    // SubResourceNodeBean objects rather than maps.
                                    Type listType = new TypeToken<LinkedList<SubResourceNodeBean>>() {}.getType();
                                    Gson gson = new Gson();
                                    
                                    List<SubResourceNodeBean> datas = (List<SubResourceNodeBean>)gson.fromJson(jsonData, listType);
                                    // Missing NodeList data becomes an empty list, so the branches
                                    // below need no null checks.
                                    if (datas == null)
                                    {
                                        datas = new ArrayList<SubResourceNodeBean>();
                                    }
                                    // During a search, a filtered group with no children gets the
                                    // fetched nodes directly, without the whole-province entry.
                                    // When that list is shared with mChildList, the full list gets
                                    // them too.
                                    if (isSearch() && !mIsProvince && mSearchChildList.get(mGroupPosition).size() == 0)
                                    {
                                        mSearchChildList.get(mGroupPosition).addAll(datas);
                                    }
                                    else
                                    {
                                        if (mIsProvince)
                                        {
                                            // Rebuilds the groups with the nationwide entry at
                                            // index 0, followed by the provinces, then appends one
                                            // empty child list per new group; 3 provinces give 4
                                            // groups and 4 child lists.
                                            mGroupList.clear();
                                            
                                            SubResourceNodeBean root = new SubResourceNodeBean();
                                            root.setId(-1);
                                            root.setName(getString(R.string.nationwide));
                                            mGroupList.add(root);
                                            mGroupList.addAll(datas);
                                            for (int i = 0; i < datas.size() + 1; i++)
                                            {
                                                ArrayList<SubResourceNodeBean> childDatas = new ArrayList<SubResourceNodeBean>();
                                                mChildList.add(childDatas);
                                            }
                                        }
                                        else
                                        {
                                            SubResourceNodeBean city = new SubResourceNodeBean();
                                            city.setId(-1);
                                            city.setName(getString(R.string.whole_province));
                                            
                                            // The whole-province entry goes first, so index 0 of
                                            // every loaded child list has id -1.
                                            datas.add(0,city);
                                            
                                            int fullPosition = getFullGroupPosition(mGroupPosition);
                                            // Clearing before adding replaces earlier children, so
                                            // reopening a group does not duplicate them.
                                            mChildList.get(fullPosition).clear();
                                            mChildList.get(fullPosition).addAll(datas);
                                        }
                                    }
                                }
                                
                            }
                            catch (JSONException | JsonSyntaxException e)
                            {
                                // Parse errors are only logged, and the lists keep their previous
                                // contents.
                                e.printStackTrace();
                                Logger.e(TAG, "GetAreaListTask: onFail" + e.getMessage());
                            }
                        }
                    });
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            cancelProgress();
            // Binds the adapter to the search lists while a filter is active, otherwise to the
            // full lists. The hint view is shown when there are no groups, and clicking it reloads
            // the provinces.
            if (isSearch())
            {
                mAdapter.setGroupList(mSearchGroupList);
                mAdapter.setChildList(mSearchChildList);
            }
            else
            {
                if (mGroupList.size() <= 0)
                {
                    mHintView.setVisibility(View.VISIBLE);
                    mListView.setEmptyView(mHintView);
                }
                else
                {
                    mHintView.setVisibility(View.GONE);
                }
                mAdapter.setGroupList(mGroupList);
                mAdapter.setChildList(mChildList);
            }
            mAdapter.notifyDataSetChanged();
        }
        
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            showLoadingProgress();
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            // Dropping the reference means the RUNNING check in getAreaListTask no longer blocks
            // the next request.
            if (mGetAreaListTask != null)
            {
                mGetAreaListTask.cancel(true);
                mGetAreaListTask = null;
            }
        }

        public void setGroupPosition(int groupPosition)
        {
            mGroupPosition = groupPosition;
        }
    }
}
