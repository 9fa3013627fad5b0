/*
 * Shows the stored CameraCollect rows for the configured user and server in a pull-to-refresh
 * list, with a search header that filters them by name. A background task loads the rows from
 * DbService into cacheList, and the search box's text watcher filters that cache in memory into
 * the adapter. Two app broadcasts trigger reloads; the camera status broadcast first copies the
 * camera's fields onto the matching stored rows and saves them. onDestroy unregisters the receiver
 * and cancels any load in progress.
 */
package com.pelnezo.ivms8700.resource;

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
import com.pelnezo.ivms8700.db.dao.CameraCollect;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CameraCollectActivity extends BaseActivity {
	private final String TAG = this.getClass().getSimpleName();
	private PullToRefreshListView camera_collect_list;
	private EditText et_search_info;
	private CameraCollectListAdapter adapter;
	private GetDataTask getDataTask;
	/**
	 * Unfiltered copy of the last successful load; the search filter always works from this list,
	 * not from the adapter's current contents.
	 */
	private List<CameraCollect> cacheList = new ArrayList<CameraCollect>();
	/**
	 * Evaluated once when the activity is constructed, so every load uses the user name and server
	 * address that Config held at that moment.
	 */
	private String[] param = {Config.getIns().getName(), Config.getIns().getServerAddr()};
	private DbService service;
	
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pelnezo_collect_list);
		init();
	}


	private void init() {
		Utils.registerAppReceiver(this, mBroadcastReceiver,
				new IntentFilter("com.pelnezo.ivms8700.camera_collect_list_refresh"));
		Utils.registerAppReceiver(this, mBroadcastReceiver, new IntentFilter(
				"com.pelnezo.ivms8700.camera_status_refresh"));
		service = DbService.getInstance();
		
		camera_collect_list = (PullToRefreshListView) findViewById(R.id.collect_list);
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout common_search = (LinearLayout) inflater.inflate(R.layout.pelnezo_common_search, null);
		common_search.findViewById(R.id.lin_tree_info).setVisibility(View.GONE);
		common_search.findViewById(R.id.lin_back).setVisibility(View.GONE);
		et_search_info = (EditText) common_search.findViewById(R.id.et_search_info);
		et_search_info.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// A blank or whitespace-only query restores the whole cache. Otherwise the match
				// is a case-insensitive substring test on the untrimmed text: for example, "gate"
				// keeps "Main Gate 2" but drops "Lobby". Rows with an empty name are never
				// matched.
				if(cacheList != null) {
					adapter.clearData();
					Logger.i(TAG, "cacheList--->" + cacheList.toString());
					if(StringUtil.isStrEmpty(et_search_info.getText().toString().trim())) {
						adapter.setData(cacheList);
					} else {
						List<CameraCollect> list = new ArrayList<CameraCollect>();
						String searchLower = et_search_info.getText().toString().toLowerCase();
						for(int i = 0; i < cacheList.size(); i++) {
							CameraCollect cameraCollect = cacheList.get(i);
							if(!StringUtil.isStrEmpty(cameraCollect.getName())) {
								if(cameraCollect.getName().toLowerCase().contains(searchLower)) {
									list.add(cameraCollect);
								}
							}
						}
						 
						adapter.setData(list);
					}
					adapter.notifyDataSetChanged();
					// Also runs when the search box is cleared after a load, so the pull indicator
					// is stopped on that path too.
					camera_collect_list.onRefreshComplete();
				}
				
			}
		});
		
		ListView mListView = camera_collect_list.getRefreshableView();
		// The search box is added as the list's first row, so adapter positions are offset by this
		// header.
		mListView.addHeaderView(common_search, null, true);
		LinearLayout common_list_footer = (LinearLayout) inflater.inflate(R.layout.pelnezo_common_list_footer, null);
		mListView.addFooterView(common_list_footer, null, true);
		
		adapter = new CameraCollectListAdapter(this);
		camera_collect_list.setAdapter(adapter);
		camera_collect_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getDataTask();
				
			}
		});
		// Putting the list into refreshing state fires the refresh listener above, which starts
		// the first load.
		camera_collect_list.setRefreshing(true);
	}
	
	private void refreshResList(List<CameraCollect> data) {
		adapter.clearData();
		adapter.setData(data);
		adapter.notifyDataSetChanged();
		camera_collect_list.onRefreshComplete();
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (!StringUtil.isStrEmpty(intent.getAction())) {
					if (intent.getAction().equals(
							"com.pelnezo.ivms8700.camera_collect_list_refresh")) {
						getDataTask();
					} else if (intent.getAction().equals("com.pelnezo.ivms8700.camera_status_refresh")) {
						// If the extra is missing, the resulting exception is caught below and no
						// reload happens.
						Camera camera = (Camera) intent.getSerializableExtra("Camera");
						String[] params = {camera.getID(), Config.getIns().getServerAddr()};
						// Rows are matched by camera ID and server address only, so rows of every
						// user on this server are updated.
						List<CameraCollect> list = service.queryCameraCollect("where ID = ? AND SERVER_ADDR = ?", params);
						if (list != null && list.size() > 0) {
							for (CameraCollect cameraCol : list) {
								cameraCol.setName(camera.getName());
								// The online flag and type are stored as their string forms, and
								// the boolean device flag is stored as 1 or 0.
								cameraCol.setIsOnline(camera.getIsOnline() + "");
								cameraCol.setUserCapability(camera.getUserCapability());
								cameraCol.setSysCode(camera.getSysCode());
								cameraCol.setType(camera.getType() + "");
								cameraCol.setOblatixCameraId(camera.getOblatixCameraId());
								cameraCol.setIsOblatixDevice(camera.isOblatixDevice() ? 1 : 0);
								service.saveCameraCollect(cameraCol);
							}
						}
						getDataTask();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private void getDataTask() {
		// A new load starts only when no earlier task is still running; a request made during a
		// running load is dropped rather than queued.
		if(getDataTask == null || getDataTask.getStatus() != AsyncTask.Status.RUNNING) {
			getDataTask = new GetDataTask();
			getDataTask.execute();
		}
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, List<CameraCollect>> {
		
		@Override
		protected List<CameraCollect> doInBackground(Void... params) {
			List<CameraCollect> list = null;
			try {
				list = service.queryCameraCollect("where USER_NAME = ? AND SERVER_ADDR = ?", param);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns null when the query throws, which leaves cacheList unchanged in
			// onPostExecute.
			return list;
		}
		
		@Override
		protected void onPostExecute(List<CameraCollect> result) {
			super.onPostExecute(result);
			if(result != null) {
				cacheList.clear();
				cacheList.addAll(result);
			}
			// Called even when result is null, so the adapter receives null in that case while the
			// cache keeps its earlier rows.
			refreshResList(result);
			// Clearing the text fires afterTextChanged, which resets the adapter to the full
			// cache, so a stale search filter is not applied to the fresh data.
			et_search_info.setText("");
			et_search_info.clearFocus();
		}
	}
	
	@Override
	public void onDestroy() {
		try {
			if(mBroadcastReceiver != null) {
				unregisterReceiver(mBroadcastReceiver);
				// Nulled so that a repeated onDestroy does not try to unregister the receiver
				// twice.
				mBroadcastReceiver = null;
			}
			if(getDataTask != null && !getDataTask.isCancelled()) {
				// After cancel, AsyncTask skips onPostExecute, so the destroyed views are not
				// touched by a late result.
				getDataTask.cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
