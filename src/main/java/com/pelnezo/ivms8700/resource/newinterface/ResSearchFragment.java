/*
 * Runs a paged keyword search for cameras and shows the results in a list that loads more when
 * pulled up. doSearch, started by the search icon or the keyboard's search key, clears the held
 * results and starts SearchByKeywordTask. The task asks ResDataBusiness for the page after the
 * rows already held. In its network callback it appends the parsed items to cameraDataList and
 * records the server's total. Pulling up from the end loads the next page until the held count
 * reaches that total. The adapter is rebuilt from cameraDataList, and the row the adapter tracks
 * as selected is what getPlayResData returns for playback.
 */
package com.pelnezo.ivms8700.resource.newinterface;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.NetCallBackJson;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.resource.newinterface.bean.SearchResourceResponse;
import com.pelnezo.ivms8700.resource.newinterface.business.ResDataBusiness;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.Toaster;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 预览/回放主页面中的资源菜单列表-搜索
 *
 */
public class ResSearchFragment extends Fragment implements
		View.OnClickListener, ResourceFuncFragment.ResourceOperator {

    private static final String TAG = ResSearchFragment.class.getSimpleName();
    
    /**
     * Message code that ends the pull-to-refresh spinner; it is sent with a delay when there is
     * nothing more to load.
     */
    private static final int MSG_PULL_REFRESH_COMPLETE = 16;
    
	private PreviewPlaybackHomeActivity mActivity;
    
    private View rootLayout;
    
    private EditText edtSearchText;
    
    private PullToRefreshListView refreshListView;
    
    private ResourceSearchAdapter adapter;
    
    private TextView txtEmptyData;
    
    /**
     * Holds every page loaded for the current keyword. A new search or an emptied text box clears
     * it, and its size decides the next page number.
     */
    private ArrayList<SubResourceNodeBean> cameraDataList = new ArrayList<SubResourceNodeBean>();

    private SearchByKeywordTask mSearchByKeywordTask;

    /**
     * Total matches the server reported for the current keyword. A value of 0 means no result has
     * arrived yet, which keeps onRefresh from treating an empty list as fully loaded.
     */
    int totalCount;
    
    /**
     * Bound to the looper of the thread that creates the fragment, so the delayed
     * onRefreshComplete runs on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PULL_REFRESH_COMPLETE:
                    refreshListView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = (PreviewPlaybackHomeActivity) getActivity();
		rootLayout = inflater.inflate(R.layout.layout_fragment_res_search_list, container, false);
		// The views are wired as soon as the layout exists, so search works on first display
		// without waiting for setUserVisibleHint.
		init();
		return rootLayout;
	}
	
    private void init(){
        edtSearchText = (EditText) rootLayout.findViewById(R.id.et_search_info);
        rootLayout.findViewById(R.id.iv_search).setOnClickListener(this);
        refreshListView = (PullToRefreshListView) rootLayout.findViewById(R.id.search_list);
        txtEmptyData = (TextView) rootLayout.findViewById(R.id.view_search_list_empty);
        refreshListView.setEmptyView(txtEmptyData);
        
        adapter = new ResourceSearchAdapter(mActivity);
        refreshListView.setAdapter(adapter);
        refreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	Logger.i(TAG, "onItemClick,position="+position);
            	// For example, a tap on the first result arrives as position 1 and selects item 0;
            	// the adapter keeps this index for getCurSelectedBean.
            	adapter.setCurrentSelectedPosition(position-1);//偏移一个header view
            	view.setPressed(true);
            }
        });
        
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                int curDataSize = cameraDataList.size();
                Logger.i(TAG, "onRefresh,curDataSize="+curDataSize+", totalCount="+totalCount);
                //数据已全部加载时只结束刷新，否则继续加载下一页
                if (totalCount > 0 && totalCount == curDataSize) {
                    // For example, with totalCount 35 and 35 rows held, no request is made and the
                    // spinner just stops.
                    mHandler.sendEmptyMessageDelayed(MSG_PULL_REFRESH_COMPLETE, 400);
                }
                else {
                    String strKeyword = edtSearchText.getText().toString();
                    // An empty text box starts no request.
                    if (!TextUtils.isEmpty(strKeyword)) {
                        exeSearchByKeywordTask(strKeyword);
                    }
                }
            }
        });
        // Only pulling up from the end is allowed, and that gesture is what triggers loading the
        // next page.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        
        
        edtSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box resets the results and the total and restores the default
                // empty-list text. Non-empty edits do not search; only doSearch does.
                if (TextUtils.isEmpty(s)) {
                    cameraDataList.clear();
                    totalCount = 0;
                    refreshResList();
                    udpateEmptyListInfo(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });

        edtSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key hides the soft keyboard and runs doSearch. Returning true
                // consumes the action; other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((InputMethodManager) edtSearchText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    doSearch();
                    return true;
                }
                return false;
            }
        });
    }
    
    private void refreshResList() {
    	adapter.clearData();
		adapter.setData(cameraDataList);
		adapter.notifyDataSetChanged();
	}
    
    /**
     * When the list is not empty the text is left unchanged. true picks the default hint and false
     * picks the no-results message.
     */
    private void udpateEmptyListInfo(boolean isDefaultInfo){
        //只针对没数据的情况更新为默认提示或者全局搜索无结果的提示语
        if(cameraDataList.isEmpty())
            txtEmptyData.setText(getResources().getString(isDefaultInfo?R.string.search_result_empty_default:R.string.search_result_empty));
    }

    private void exeSearchByKeywordTask(String keyword) {
        // A request made while a search is still running is dropped; a finished task is replaced
        // by a new one.
        if (mSearchByKeywordTask == null || mSearchByKeywordTask.getStatus() != AsyncTask.Status.RUNNING) {
            mSearchByKeywordTask = new SearchByKeywordTask(keyword);
            mSearchByKeywordTask.execute();
        }
    }
    
    /**
     * Works out the next page from the rows already held: 0 rows gives page 1, otherwise rows /
     * PAGENUM + 1. For example, with a page size of 20, 40 held rows give page 3.
     */
    private int getCurPageIndex() {
        int index = 1;
        int curTotalCount = cameraDataList.size();
        if (curTotalCount > 0) {
            index = curTotalCount / Constants.PAGENUM + 1;
        }
        return index;
    }
    
    @Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
    	Logger.i(TAG, "setUserVisibleHint="+isVisibleToUser);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		try{		    
			// Cancelling makes the task skip onPostExecute, so views are not updated after
			// destruction.
			if(mSearchByKeywordTask != null && !mSearchByKeywordTask.isCancelled())
			    mSearchByKeywordTask.cancel(true);
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
            case R.id.iv_search:
                doSearch();
                break;
			default:
				break;
		}
	}
	
	/**
	 * An empty keyword only shows a toast. Otherwise the results are cleared, so getCurPageIndex
	 * returns 1 and the new search starts at page one with the progress dialog.
	 */
	private void doSearch(){
        String strKeyword = edtSearchText.getText().toString();
        //输入关键字才可以开始查询
        if (TextUtils.isEmpty(strKeyword)) {
            Toaster.showShort(mActivity, R.string.input_keyword_to_search);
            return ;
        }
        //清空全局搜索的记录，重新开始一次新的查询
        cameraDataList.clear();
        totalCount = 0;
        exeSearchByKeywordTask(strKeyword);
	}
	
	public SubResourceNodeBean getCurSelectedBean() {
	    // A negative position means no row is selected, and null is returned.
	    int position = adapter.getCurSelectedPosition();
	    Logger.i(TAG, "getCurSelectedBean,position=" + position);
	    return position>=0? (SubResourceNodeBean) adapter.getItem(position) : null;
	}
	
	@Override
	public SubResourceNodeBean getPlayResData() {
		return getCurSelectedBean();
	}
	
	@Override
	public Object getCollectResData() {
		return null;
	}
	
	/**
	 * 异步全局搜索
	 * */
    private class SearchByKeywordTask extends AsyncTask<Void, Void, Void> {  
        private String strKeyword;
        int curPageIndex;
        
        public SearchByKeywordTask(String keyword) {
            this.strKeyword = keyword;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The page index is fixed here, on the UI thread before the request, from the rows
            // held at this moment.
            curPageIndex = getCurPageIndex();
            //只在加载第一页时显示进度框，上拉加载更多时不显示
            if (1 == curPageIndex) {
                UIUtils.showLoadingProgressDialog(getActivity(), R.string.loading);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The request goes to ResDataBusiness with a callback; results reach cameraDataList
            // through onSuccess, not through this method's return value.
            ResDataBusiness.getIns().searchResource(strKeyword, 
                    1,
                    curPageIndex,
                    new NetCallBackJson(mActivity, true) {
                        public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                            super.onFailure(arg0, arg1, arg2, arg3);
                            Logger.i(TAG, "onFailure called");
                        }

                        public void onSuccess(int arg0, Header[] arg1, String arg2) {
                            super.onSuccess(arg0, arg1, arg2);
                            Logger.i(TAG, "onSuccess:"+arg2);
                            SearchResourceResponse mSearchResourceResponse = null;
                            // If JSON parsing fails the response stays null, so neither status
                            // branch runs and the held rows stay as they were.
                            try {
                                Type listType = new TypeToken<SearchResourceResponse>() {
                                }.getType();
                                Gson gson = new Gson();
                                mSearchResourceResponse = gson.fromJson(arg2, listType);
                            } catch (Exception e) {
                                Logger.i(TAG, e.getMessage());
                                e.printStackTrace();
                            }
                            // The status here is a field in the response body, not the HTTP code.
                            // A 200 carries a page whose total replaces totalCount and whose items
                            // are appended after the earlier pages.
                            if (mSearchResourceResponse != null && 200 == mSearchResourceResponse.getStatus()) {
                                SearchResourceResponse.Params params = mSearchResourceResponse.getParams();
                                if (params != null) {
                                    totalCount = params.getTotal();
                                    ArrayList<SubResourceNodeBean> dataList = params.getList();
                                    if(dataList!=null && !dataList.isEmpty())
                                    {
                                        for(SubResourceNodeBean bean : dataList)
                                            bean.setNodeType(3);//搜索列表返回的数据都是摄像头
                                    }
                                    if (dataList != null) {
                                        cameraDataList.addAll(dataList);
                                    }
                                }
                            } else if (mSearchResourceResponse != null && 201 == mSearchResourceResponse.getStatus()) {
                                //提示用户无设备
                                cameraDataList.clear();
                            }
                        }
                        
                    });
            return null;  
        }

        @Override  
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Closes the first-page dialog and any pull spinner, then rebuilds the list. When the
            // list is empty, the false argument picks the no-results message.
            UIUtils.cancelProgressDialog();
            refreshListView.onRefreshComplete();
            refreshResList();
            udpateEmptyListInfo(!cameraDataList.isEmpty());
        }  
    }  
}
