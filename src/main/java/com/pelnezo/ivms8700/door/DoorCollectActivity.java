/*
 * An Android screen that lists the doors saved as favorites for the current user and server, read
 * from the local database off the main thread and filtered in memory by name as the user types. A
 * pull-to-refresh list hosts a search header. Each refresh runs a background query, copies its
 * result into cacheList and resets the adapter. Two app broadcasts cause a reload: one simply
 * re-queries, the other first writes updated door details into the matching stored records.
 * onDestroy unregisters the receiver and cancels any task.
 */
package com.pelnezo.ivms8700.door;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.framework.utils.StringUtil;
import com.framework.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.db.DbService;
import com.pelnezo.ivms8700.db.dao.DoorCollect;
import com.pelnezo.ivms8700.door.bean.DoorDetail;
import com.pelnezo.ivms8700.home.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class DoorCollectActivity extends BaseActivity {
	
	private PullToRefreshListView door_collect_list;

	private DoorCollectListAdapter adapter;
	
    private GetDataTask getDataTask;
    
    private EditText et_search_info;
    
	private DbService service;
	
	/**
	 * Holds the last non-null query result; the search always filters this copy, not what the
	 * adapter currently shows.
	 */
	private List<DoorCollect> cacheList = new ArrayList<DoorCollect>();

	/**
	 * Evaluated once when the activity object is built, so the list query keeps using the user
	 * name and server address of that moment.
	 */
	private String[] param = {Config.getIns().getName(),Config.getIns().getServerAddr()};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.pelnezo_collect_list);
        init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Both actions go to the same receiver, which tells them apart by action string.
		Utils.registerAppReceiver(this, mBroadcastReceiver, new IntentFilter("com.pelnezo.ivms8700.door_collect_list_refresh"));
		Utils.registerAppReceiver(this, mBroadcastReceiver, new IntentFilter("com.pelnezo.ivms8700.door_status_refresh"));
		service = DbService.getInstance();
		door_collect_list = (PullToRefreshListView) findViewById(R.id.collect_list);
		LayoutInflater inflater = LayoutInflater.from(this);
		
		//搜索布局
		LinearLayout common_search = (LinearLayout) inflater.inflate(R.layout.pelnezo_common_search, null);
		common_search.findViewById(R.id.lin_tree_info).setVisibility(View.GONE);
		common_search.findViewById(R.id.lin_back).setVisibility(View.GONE);
		et_search_info=(EditText) common_search.findViewById(R.id.et_search_info);
		et_search_info.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(cacheList!=null){
                    adapter.clearData();
                    if (StringUtil.isStrEmpty(et_search_info.getText().toString().trim())){
                        adapter.setData(cacheList);
                    }else {
                        List<DoorCollect> list=new ArrayList<DoorCollect>();
                        // Emptiness is checked on trimmed text but matching uses the untrimmed
                        // text, case-insensitively: typing "gate" matches "Main GATE". Records
                        // with an empty name are skipped.
                        String searchLower=et_search_info.getText().toString().toLowerCase();
                        for(int i=0;i<cacheList.size();i++){
                        	DoorCollect doorCollect=cacheList.get(i);
                            if(!StringUtil.isStrEmpty(doorCollect.getName())){
                                if(doorCollect.getName().toLowerCase().contains(searchLower)){
                                    list.add(doorCollect);
                                }
                            }
                        }
                        adapter.setData(list);
                    }
                    adapter.notifyDataSetChanged();
                    door_collect_list.onRefreshComplete();
                }
            }
        });
		ListView mListView = door_collect_list.getRefreshableView();
		// Header and footer are added before the adapter is set, which older ListView versions
		// require.
		mListView.addHeaderView(common_search, null, true);
		//list 底部空白布局
		LinearLayout common_list_footer=(LinearLayout) inflater.inflate(R.layout.pelnezo_common_list_footer, null);
		mListView.addFooterView(common_list_footer, null, true);
		//设置适配器
		adapter = new DoorCollectListAdapter(this);
		door_collect_list.setAdapter(adapter);
		//添加刷新监听器
		door_collect_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getDataTask();
			}
		});
		// Showing the refresh state fires the listener above, which starts the first load.
		door_collect_list.setRefreshing(true);
	}
	
    /**
     * 刷新列表
     *
     * @param data
     */
    private void refreshResList(List<DoorCollect> data) {
        adapter.clearData();
        adapter.setData(data);
    	adapter.notifyDataSetChanged();
    	door_collect_list.onRefreshComplete();
    }
    
    /**
     * 启动Task获取数据
     */
    private void getDataTask(){
        // A new task starts only when none is running, so a request made during a load is dropped
        // rather than queued.
        if (getDataTask == null || getDataTask.getStatus() != AsyncTask.Status.RUNNING) {
                getDataTask = new GetDataTask();
                getDataTask.execute();
        }
    }

    private class GetDataTask extends AsyncTask<Void, Void, List<DoorCollect>> {

        @Override
        protected List<DoorCollect> doInBackground(Void... params) {
            List<DoorCollect> list = null;
            try {
                // Limits rows to the current user and server. On any exception the list stays
                // null.
                list = service.queryDoorCollect("where USER_NAME = ? AND SERVER_ADDR = ?", param);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<DoorCollect> result) {
            super.onPostExecute(result);
            // A null result leaves cacheList as it was.
            if(result!=null){
                cacheList.clear();
                cacheList.addAll(result);
            }
            refreshResList(result);
            // Setting the text fires the search watcher, which with empty text refills the adapter
            // from cacheList and clears any filter the user had typed.
            et_search_info.setText(""); 
    		et_search_info.clearFocus();
        }

    }
	
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (!StringUtil.isStrEmpty(intent.getAction())) {
					if (intent.getAction().equals("com.pelnezo.ivms8700.door_collect_list_refresh")) {
						getDataTask();
					} else if (intent.getAction().equals("com.pelnezo.ivms8700.door_status_refresh")) {
						// Assumes the sender put a DoorDetail under this key. Otherwise the
						// exception is caught below and no reload runs.
						DoorDetail mDetail = (DoorDetail) intent.getSerializableExtra("DoorDetail");
						// This local array shadows the field. The lookup goes by door ID and
						// server address only, so matching records of any user on that server are
						// updated.
						String[] param = {mDetail.getID(),Config.getIns().getServerAddr()};
						List<DoorCollect> list = service.queryDoorCollect("where ID = ? AND SERVER_ADDR = ?", param);
						if (list != null && list.size() > 0) {
							for (DoorCollect doorCol : list) {
								doorCol.setName(mDetail.getName());
								doorCol.setPosition(mDetail.getPosition());
								// Online flag and state are stored as strings.
								doorCol.setIsOnline(mDetail.getIsOnline()+"");
								doorCol.setState(mDetail.getState()+"");
								doorCol.setUserCapability(mDetail.getUserCapability());
								doorCol.setSysCode(mDetail.getSysCode());
								service.saveDoorCollect(doorCol);
							}
						}
						// Re-queries after saving so the list shows the new values.
						getDataTask();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	};
	
	@Override
	public void onDestroy() {
		try {
			unregisterReceiver(mBroadcastReceiver);
			if (getDataTask != null && !getDataTask.isCancelled()) {
				// Passing true lets the running background query be interrupted.
				getDataTask.cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

}
