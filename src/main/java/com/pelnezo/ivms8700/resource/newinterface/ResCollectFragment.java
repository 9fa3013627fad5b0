/*
 * Lists the cameras the current user has collected on the current server and, on request, hands
 * the selected one to the preview/playback host as a node bean. Setup is lazy: the first time the
 * fragment becomes visible, init registers the broadcast receiver and builds the list and adapter,
 * then getDataTask queries the database off the UI thread and refills the adapter. A list-refresh
 * broadcast reloads the list and can clear the selection. A status broadcast first copies a
 * camera's new fields into its stored records, then reloads. init must run before any query or
 * broadcast handling, because service and adapter are assigned there.
 */
package com.pelnezo.ivms8700.resource.newinterface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.framework.utils.StringUtil;
import com.framework.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.db.DbService;
import com.pelnezo.ivms8700.db.dao.CameraCollect;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.util.Logger;

import java.util.List;

/**
 * 预览/回放主页面中的资源菜单列表-收藏
 *
 */
public class ResCollectFragment extends Fragment implements
		View.OnClickListener, ResourceFuncFragment.ResourceOperator{
private static final String TAG = ResCollectFragment.class.getSimpleName();

    public static final String KEY_DIS_COLLECT = "KEY_DIS_COLLECT";
    
	private PreviewPlaybackHomeActivity mActivity;
    
    private View rootLayout;

    private DbService service;

    private ResourceCollectListAdapter adapter;
    
    /**
     * Field initializers run when the fragment object is constructed, so the user name and server
     * address used by every query are the ones Config held at that moment.
     */
    private String[] param = {Config.getIns().getName(), Config.getIns().getServerAddr()};

    private View emptyView;

    /**
     * Guards the one-time lazy setup in setUserVisibleHint.
     */
    private boolean isFirstVisible = true;
    
	private GetDataTask getDataTask;
	
	private CameraCollect curSelectedCameraCollect;
	
	private int curSelectedDataPos = 0;

	private PullToRefreshListView refreshListView;
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                if (!StringUtil.isStrEmpty(intent.getAction()))
                {
                    // 更新收藏列表
                	if (intent.getAction().equals("com.pelnezo.ivms8700.camera_collect_list_refresh"))
                    {
                        boolean flag = intent.getBooleanExtra(KEY_DIS_COLLECT, false);
                        // When the broadcast sets this flag, the selection is dropped:
                        // getPlayResData then returns null and the adapter highlights no row (-1).
                        if(flag)
                        {
                            curSelectedCameraCollect = null;
                            adapter.setCurrentSelectedPosition(-1);
                        }
                        getDataTask();
                    }
                	// 更新摄像头在线状态
                	else if(intent.getAction().equals("com.pelnezo.ivms8700.camera_status_refresh"))
                    {
                        Camera camera = (Camera) intent.getSerializableExtra("Camera");
                        String[] params = new String[] {camera.getID(), Config.getIns().getServerAddr()};
                        // Matches only on camera ID and server address, not on user name, so every
                        // stored record of this camera on this server is updated.
                        List<CameraCollect> list = service.queryCameraCollect("where ID = ? AND SERVER_ADDR = ?", params);

                        if (null != list && list.size() > 0)
                        {
                            for (CameraCollect cameraCol : list)
                            {
                                cameraCol.setName(camera.getName());
                                // Numeric fields are stored as strings by concatenation, e.g.
                                // online state 1 becomes "1"; generateNodeBean parses them back
                                // with getValueOf.
                                cameraCol.setIsOnline(camera.getIsOnline() + "");
                                cameraCol.setUserCapability(camera.getUserCapability());
                                cameraCol.setSysCode(camera.getSysCode());
                                cameraCol.setType(camera.getType()+"");
                                // 记得把萤石设备ID和是否萤石设备这两个属性也设置上
                        		cameraCol.setOblatixCameraId(camera.getOblatixCameraId());
                        		// The boolean is stored as 1 or 0 and read back by comparing with
                        		// 1 in generateNodeBean.
                        		cameraCol.setIsOblatixDevice(camera.isOblatixDevice()? 1:0);
                        		
                                service.saveCameraCollect(cameraCol);
                            }
                        }
                        
                        // Reloads even when no stored record matched the camera.
                        getDataTask();
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure here, such as a missing Camera extra, is only logged and the list is
                // left as it was.
                e.printStackTrace();
            }
        }
    };
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = (PreviewPlaybackHomeActivity) getActivity();
		rootLayout = inflater.inflate(R.layout.layout_fragment_res_collect_list, container, false);		
		return rootLayout;
	}
	
    private void init(){
        Utils.registerAppReceiver(mActivity, mBroadcastReceiver, new IntentFilter("com.pelnezo.ivms8700.camera_collect_list_refresh"));
        Utils.registerAppReceiver(mActivity, mBroadcastReceiver, new IntentFilter("com.pelnezo.ivms8700.camera_status_refresh"));
        service = DbService.getInstance();
        
        refreshListView = (PullToRefreshListView) rootLayout.findViewById(R.id.collect_list);
        emptyView = rootLayout.findViewById(R.id.collect_empty_view);
        refreshListView.setEmptyView(emptyView);
        // Pull-to-refresh is switched off and its listener does nothing; reloads come only from
        // broadcasts and the first display.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//减去列表头部view的数量得到数据中的位置
				int realPosition=position-((ListView)refreshListView.getRefreshableView()).getHeaderViewsCount();
				// For example, with one header view a tap at list position 1 selects data index 0.
				adapter.setCurrentSelectedPosition(realPosition);
				view.setPressed(true);
				curSelectedCameraCollect = (CameraCollect) adapter.getItem(realPosition);
			}
		 });
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			}        	
        });
        
        adapter = new ResourceCollectListAdapter(mActivity);
        refreshListView.setAdapter(adapter);
    }
    
    private void refreshResList(List<CameraCollect> data) {
    	// Replaces the adapter contents wholesale with the latest query result rather than
    	// merging.
    	adapter.clearData();
		adapter.setData(data);
		adapter.notifyDataSetChanged();
	}
    
    /**
     * 查询数据并更新UI
     * */
    private void getDataTask(){
		// Only one query runs at a time: a request that arrives while a query is running is
		// dropped, not queued.
		if(getDataTask == null || getDataTask.getStatus() != AsyncTask.Status.RUNNING){
			getDataTask = new GetDataTask();
			getDataTask.execute();
		}
	}
	
    
    @Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
    	Logger.i(TAG, "setUserVisibleHint="+isVisibleToUser);
    	//本fragment加载后就会首次调用此函数显示用户，那么就懒加载
    	if(isVisibleToUser && isFirstVisible){
    		init();
    		getDataTask();
    		// Cleared after the first setup, so later visibility changes only log.
    		isFirstVisible = false;
    	}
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
			// Cancelling keeps onPostExecute from running, so a late result never touches the
			// adapter after the fragment is destroyed.
			if(getDataTask != null && !getDataTask.isCancelled())
				getDataTask.cancel(true);	
			// The receiver is nulled after unregistering so a repeated call skips this step; any
			// exception is caught so super.onDestroy still runs.
			if(mBroadcastReceiver != null){
				mActivity.unregisterReceiver(mBroadcastReceiver);
				mBroadcastReceiver = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
			default:
				break;
		}
	}
	
	/**
	 * Null until a row is tapped, and again after a broadcast with KEY_DIS_COLLECT set.
	 */
	public CameraCollect getCurSelectedCameraCollect() {
		return curSelectedCameraCollect;
	}
	
	/**
	 * Returns null for a null record; otherwise ID and online state are parsed to ints, giving -1
	 * when a value is missing or not numeric.
	 */
	private SubResourceNodeBean generateNodeBean(CameraCollect cameraCollect){
		SubResourceNodeBean bean = null;
		if(cameraCollect!=null){
			bean = new SubResourceNodeBean();
			bean.setId(getValueOf(cameraCollect.getID()));
			bean.setIsOnline(getValueOf(cameraCollect.getIsOnline()));
			bean.setName(cameraCollect.getName());
			bean.setSysCode(cameraCollect.getSysCode());
			bean.setUserCapability(cameraCollect.getUserCapability());
			bean.setNodeType(3);
			bean.setOblatixCameraId(cameraCollect.getOblatixCameraId());
			bean.setOblatixDevice(cameraCollect.getIsOblatixDevice()==1? true:false);
		}
		return bean;
	}
	
	@Override
	public SubResourceNodeBean getPlayResData() {
		return generateNodeBean(curSelectedCameraCollect);
	}
	
	@Override
	public Object getCollectResData() {
		// This tab supplies no collect data and always returns null.
		return null;
	}
	
	private int getValueOf(String strValue){
		int result = -1;
		// instanceof is false for null, so null yields -1 without parsing; "12" yields 12, while
		// "abc" logs the NumberFormatException and yields -1.
		if(strValue instanceof String){
			try{
				result = Integer.valueOf(strValue);
			}catch(NumberFormatException e){	
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 异步获取收藏的数据
	 * */
    private class GetDataTask extends AsyncTask<Void, Void, List<CameraCollect>> {  
        @Override  
        protected void onPreExecute() {
            super.onPreExecute();  
        }

        @Override  
        protected List<CameraCollect> doInBackground(Void... params){
        	List<CameraCollect> list = null;
        	try
			{
        		// Scoped to the user name and server address captured in param.
        		list = service.queryCameraCollect("where USER_NAME = ? AND SERVER_ADDR = ?", param);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
            // Null after a failed query; that null still reaches refreshResList.
            return list;  
        }

        @Override  
        protected void onPostExecute(List<CameraCollect> result) {  
            super.onPostExecute(result);  
            // Runs on the UI thread, so the adapter is only changed there.
            refreshResList(result);  
        }  
    }  
}
