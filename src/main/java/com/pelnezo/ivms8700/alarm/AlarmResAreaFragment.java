/*
 * Shows, for one parent resource node passed in through the fragment arguments, a list of child
 * areas and a list of defence zones inside a pull-to-refresh scroll view. The first automatic load
 * and each pull-down start two AsyncTasks. Each task makes a network call whose success callback
 * refills a shared ArrayList behind an adapter, and each task's onPostExecute then notifies that
 * adapter. Tapping a zone checks its permission and then asks for its subsystem state before
 * opening a control menu. A control request's result is posted to mHandler, which writes the new
 * state into the remembered bean curCtrlDefenceBean and shows a toast.
 */
package com.pelnezo.ivms8700.alarm;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.framework.utils.Toaster;
import com.framework.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.IFirstAutoLoadListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.alarm.adapter.DefenceAdapter;
import com.pelnezo.ivms8700.alarm.adapter.SubResAdapter;
import com.pelnezo.ivms8700.alarm.bean.AlarmCtrlResponse;
import com.pelnezo.ivms8700.alarm.bean.DefenceResponse;
import com.pelnezo.ivms8700.alarm.bean.SubSystemAndDefenceBean;
import com.pelnezo.ivms8700.alarm.bean.SubSystemStateResponse;
import com.pelnezo.ivms8700.alarm.business.AlarmBusiness;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.resource.bean.SubResourceBody;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.resource.bean.SubResourceParam;
import com.pelnezo.ivms8700.resource.newinterface.business.ResDataBusiness;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.AlarmCtrlMenuDialog;
import com.pelnezo.ivms8700.widget.NoScrollListView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;

public class AlarmResAreaFragment extends Fragment implements
		View.OnClickListener {
	
	private static final String TAG = AlarmResAreaFragment.class.getSimpleName();
	/**
	 * Bundle key that newInstance writes the parent node under and onCreateView reads it back
	 * from. Creating the fragment without newInstance leaves the arguments unset.
	 */
	private static final String KEY_FATHER_DATA = "KEY_FATHER_DATA";
	/**
	 * Message codes carried in the what field from ctrlSubSystemDefence to mHandler. Only the fact
	 * that the two values differ matters.
	 */
	private static final int CTRL_DEFENCE_SUB_SYSTEM_SUCCESS = 19;
	private static final int CTRL_DEFENCE_SUB_SYSTEM_FAILURE = 20;
	
	/**核心滚动view**/
	private PullToRefreshScrollView rootContainerScrollView;
	//子区域列表，即子分级
	private NoScrollListView listViewSubArea;
	//防区列表
	private NoScrollListView listViewDefence;
	
	//子区域adapter
	private SubResAdapter subAreaAdapter;
	//防区adapter
	private DefenceAdapter subDefenceAdapter;
	//子区域数据列表
	private ArrayList<SubResourceNodeBean> subAreaDataList = new ArrayList<SubResourceNodeBean>();
	//防区数据列表
	private ArrayList<SubSystemAndDefenceBean> defenceDataList = new ArrayList<SubSystemAndDefenceBean>();
	
	/**Activity**/
	private AlarmMainActivity mActivity;
	/**当前节点数据**/
	private SubResourceNodeBean fatherResNodeBean;
	/**系统防区控制task**/
	private DefenceTask mDefenceTask;
	/**子分级task**/
	private SubCtrlAreaTask mAreaTask;
	
	
	
	/**
	 * 告警控制选择的防区数据
	 */
	private SubSystemAndDefenceBean curCtrlDefenceBean;
	
	/**
	 * 传入父节点默认，必须，不可为空
	 */
	public static AlarmResAreaFragment newInstance(SubResourceNodeBean bean){
		AlarmResAreaFragment fragment = new AlarmResAreaFragment();
		Bundle bundle = new Bundle();
		// The node is kept in the fragment arguments, so the framework still has it when it
		// recreates the fragment.
		bundle.putSerializable(KEY_FATHER_DATA, bean);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * 获取告警控制子分级数据
	 */
	private void executeGetSubResTask(){
		// An AsyncTask instance can run only once, so a new task is built on every call. A request
		// that arrives while a load is RUNNING is dropped rather than queued. onPostExecute sets
		// the field back to null.
		if (mAreaTask == null || AsyncTask.Status.RUNNING != mAreaTask.getStatus()) {
			mAreaTask = new SubCtrlAreaTask();
			mAreaTask.execute();
		}
	}
	
	/**
	 * 获取防区数据
	 */
	private void executeGetDefenceTask(){
		// Same guard as executeGetSubResTask, but for the zone list. A second pull during a
		// running load starts nothing.
		if (mDefenceTask == null || AsyncTask.Status.RUNNING != mDefenceTask.getStatus()) {
			mDefenceTask = new DefenceTask();
			mDefenceTask.execute();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.i(TAG, "onCreateView called");
		
		// The cast requires the root view of layout_alarm_area_fragment to be a
		// PullToRefreshScrollView. That same view is returned as the fragment's view.
		rootContainerScrollView = (PullToRefreshScrollView) inflater
				.inflate(R.layout.layout_alarm_area_fragment, container, false);
		// The cast means this fragment can only be hosted by AlarmMainActivity. The adapters,
		// toasts and area-click delegation all use this reference.
		mActivity = (AlarmMainActivity) getActivity();
		fatherResNodeBean = (SubResourceNodeBean) getArguments().getSerializable(KEY_FATHER_DATA);
		// Fails fast here, because both tasks read the parent node's id and would otherwise fail
		// later inside a network callback.
		if (fatherResNodeBean == null) {
			throw new RuntimeException("father SubResourceNodeBean data must be not null!");
		}
		initRefreshView();
		initView();
		
		return rootContainerScrollView;
	}

	/**
	 * 初始化下拉刷新控件
	 */
	private void initRefreshView() {
		// Only pulling from the top is enabled, so onPullUpToRefresh is never expected to be
		// called and is left empty.
		rootContainerScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		rootContainerScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// A pull-down reloads both the child areas and the zones together.
				executeGetSubResTask();
				executeGetDefenceTask();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
			}
		});
		// The first automatic load runs the same two loads, so the lists fill without any user
		// gesture.
		rootContainerScrollView.setFirstAutoLoadListener(new IFirstAutoLoadListener() {
			
			@Override
			public void onFirstAutoLoad() {
				executeGetSubResTask();
				executeGetDefenceTask();
			}
		});
	}

	/**
	 * 初始化view控件及属性设置
	 */
	private void initView() {
		listViewSubArea = (NoScrollListView) rootContainerScrollView.findViewById(R.id.list_area);
		
		listViewDefence = (NoScrollListView) rootContainerScrollView.findViewById(R.id.list_defence);
		
		// The adapters wrap the same list objects that the tasks clear and refill. Calling
		// notifyDataSetChanged is therefore enough to show new data, as long as these list fields
		// are never reassigned.
		subAreaAdapter = new SubResAdapter(mActivity, subAreaDataList);
		subDefenceAdapter = new DefenceAdapter(mActivity, defenceDataList);
		
		listViewSubArea.setAdapter(subAreaAdapter);
		listViewDefence.setAdapter(subDefenceAdapter);
		
		listViewSubArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// An area click is passed to the activity's listener with only the row position.
				// Nothing happens if the activity has no listener set.
				if (mActivity.getCtrlCenterAreaClickListener() != null) {
					mActivity.getCtrlCenterAreaClickListener().onCtrlCenterAreaClick(position);
				}
			}
			
		});
		listViewDefence.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// A getResControl value of 0 blocks the control menu with a no-permission toast.
				// Any other value goes on to the state check.
				if (0 == defenceDataList.get(position).getResControl()) {
					Toaster.showShort(mActivity, R.string.no_permission);
				} else {
					checkSubSystemStateAndShowMenu(defenceDataList.get(position));
				}
			}
		});
	}
	
	/**
	 * 根据防区数据获取布撤防状态并弹出控制菜单
	 * @param data 防区数据
	 */
	private void checkSubSystemStateAndShowMenu(final SubSystemAndDefenceBean data){
		// This loading dialog is closed in both the failure and the success callback.
		UIUtils.showLoadingProgressDialog(mActivity, R.string.dialog_loading);
		AlarmBusiness.getIns().getStatusBySyscode(data.getSubsystemSysCode(), new NetCallBack(mActivity, true) {
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
				Logger.i(TAG, "getStatusBySyscode,onFailure-->"+arg2);
				UIUtils.cancelProgressDialog();
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				super.onSuccess(arg0, arg1, arg2);
				UIUtils.cancelProgressDialog();
				Logger.i(TAG, "getStatusBySyscode,onSuccess-->"+arg2);
				SubSystemStateResponse mSubSystemStateResponse = null;
				try {	
					Type listType = new TypeToken<SubSystemStateResponse>(){}.getType();
					Gson gson = new Gson();
					mSubSystemStateResponse = gson.fromJson(arg2, listType);
				} catch (Exception e) {
					Logger.i(TAG, e.getMessage());
					e.printStackTrace();
				} 
				// A Gson failure leaves the response null, and a missing params object does the
				// same. Both cases end in the connection-error toast, and no menu is shown.
				if(mSubSystemStateResponse !=null && mSubSystemStateResponse.getParams() !=null){
					int state = mSubSystemStateResponse.getParams().getState();
					if(1 == state)
						//1-离线
						Toaster.showShort(mActivity, R.string.alarm_ctrl_defence_unable);
					else
						showCtrlMenu(data, 2);
				}else{
					Toaster.showShort(mActivity, R.string.serverWrokConnectError);
				}
			}
		});
	}
	
	/**
	 * Opens the control menu for the given zone. The menu type passed in is 2 from
	 * checkSubSystemStateAndShowMenu.
	 */
	private void showCtrlMenu(SubSystemAndDefenceBean data, int type){
		AlarmCtrlMenuDialog dialog = new AlarmCtrlMenuDialog(mActivity, type, data);
		dialog.setOnMenuClickListener(alarmMenuClickListener);
		dialog.show();
		
		// The bean is remembered so that mHandler can update it when the control succeeds. Opening
		// another menu before the reply arrives retargets the update to the new bean.
		curCtrlDefenceBean = data;
	}
	/**
	 * Only two menu actions send a request: onPangluClick sends control flag 2 and
	 * onPangluBackupClick sends flag 1. The other callbacks do nothing.
	 */
	private final AlarmCtrlMenuDialog.OnAlarmMenuClickListener alarmMenuClickListener = new AlarmCtrlMenuDialog.OnAlarmMenuClickListener() {
		
		@Override
		public void onPangluClick(String sysCode) {
			ctrlSubSystemDefence(sysCode, 2);
		}
		
		@Override
		public void onPangluBackupClick(String sysCode) {
			ctrlSubSystemDefence(sysCode, 1);
		}
		
		@Override
		public void onDefenceOnClick(String sysCode) {
			
		}
		
		@Override
		public void onDefenceOffClick(String sysCode) {
			
		}
		
		@Override
		public void onCleanAlarmClick(String sysCode) {
			
		}
	};
	
	/**
	 * 控制防区
	 * @param sysCode 防区编码
	 * @param state 控制标志
	 */
	private void ctrlSubSystemDefence(String sysCode, int state){
		// The dialog is closed in mHandler.handleMessage, which handles both outcomes.
		UIUtils.showLoadingProgressDialog(mActivity, R.string.dialog_loading);
		// The message is obtained before the request and filled in by whichever callback runs.
		// Exactly one sendMessage follows in each path.
		final Message msg = mHandler.obtainMessage();
		AlarmBusiness.getIns().controlZone(sysCode, state, new NetCallBack(mActivity, true) {
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
				Logger.i(TAG, "ctrlSubSystemDefence: onFailure response--->" + arg2);
				msg.what = CTRL_DEFENCE_SUB_SYSTEM_FAILURE;
				msg.obj = mActivity.getResources().getString(R.string.alarm_ctrl_failure);
				mHandler.sendMessage(msg);
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				super.onSuccess(arg0, arg1, arg2);
				
				Logger.i(TAG, "onSuccess response--->" + arg2);
				AlarmCtrlResponse mAlarmCtrlResponse = null;
				try {
					Type listType = new TypeToken<AlarmCtrlResponse>(){}.getType();
					Gson gson = new Gson();
					mAlarmCtrlResponse = gson.fromJson(arg2, listType);
				} catch (Exception e) {
					Logger.i(TAG, e.getMessage());
					e.printStackTrace();
				} 
				String toastStr = mActivity.getResources().getString(R.string.alarm_ctrl_success);
				// Success needs a response that parsed and has status 200. For example, a reply
				// with state 2 is stored as 1 and a reply with state 1 is stored as 2. Any other
				// value is kept unchanged and carried in arg2.
				if (mAlarmCtrlResponse != null && 200 == mAlarmCtrlResponse.getStatus()) {
					msg.what = CTRL_DEFENCE_SUB_SYSTEM_SUCCESS;
					int state = mAlarmCtrlResponse.getParams().getState();
					//返回状态值 1、2 互换后保存
					if(2 == state)
						state = 1;
					else if(1 == state){
						state = 2;
					}
					msg.arg2 = state;
				} else {
					// On failure, the toast uses the server's description when it is non-empty and
					// the default failure text otherwise.
					msg.what = CTRL_DEFENCE_SUB_SYSTEM_FAILURE;
					if (mAlarmCtrlResponse != null && !TextUtils.isEmpty(mAlarmCtrlResponse.getDescription())) {
						toastStr = mAlarmCtrlResponse.getDescription();
					} else {
						toastStr = mActivity.getResources().getString(R.string.alarm_ctrl_failure);
					}
				}
				msg.obj = toastStr;
				mHandler.sendMessage(msg);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.i(TAG, "onActivityCreated called");
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.i(TAG, "onPause called");
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume called");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// No view ids are handled, so every click falls through to the default case.
		switch(v.getId()){
		default:break;
		}
	}
	/**
	 * The Handler is created with no explicit Looper, so it runs on the thread that builds the
	 * fragment. handleMessage always closes the progress dialog first.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			UIUtils.cancelProgressDialog();
			switch (msg.what) {
				case CTRL_DEFENCE_SUB_SYSTEM_FAILURE:
					listViewDefence.setEmptyView(rootContainerScrollView.findViewById(R.id.view_list_defence_empty));
					Toaster.showShort(mActivity, (String)msg.obj);
					break;
				case CTRL_DEFENCE_SUB_SYSTEM_SUCCESS:
					// The new state goes into the bean that showCtrlMenu remembered. That bean
					// sits inside defenceDataList, so notifying the adapter redraws its row.
					curCtrlDefenceBean.setState(msg.arg2);
					subDefenceAdapter.notifyDataSetChanged();
					listViewDefence.setEmptyView(rootContainerScrollView.findViewById(R.id.view_list_defence_empty));
					Toaster.showShort(mActivity, R.string.alarm_ctrl_success);
					break;
			}
		}
	};
	
	
	/**
	 * Loads the defence zones under the parent node's id into defenceDataList and shows the
	 * refresh indicator while it runs.
	 */
	private class DefenceTask extends AsyncTask<Void,Void,Void> {

		public DefenceTask() {
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			rootContainerScrollView.setRefreshing(true);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			AlarmBusiness.getIns().getZoneFromRegion(fatherResNodeBean.getId(), new NetCallBack(mActivity, true) {
				
				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2,
						Throwable arg3) {
					Logger.i(TAG, "onFailure response--->" + arg2);
					super.onFailure(arg0, arg1, arg2, arg3);
				}
				@Override
				public void onSuccess(int arg0, Header[] arg1, String arg2) {
					Logger.i(TAG, "onSuccess response--->" + arg2);
					super.onSuccess(arg0, arg1, arg2);
					
					DefenceResponse mDefenceResponse = null;
					try {	
						Type listType = new TypeToken<DefenceResponse>(){}.getType();
						Gson gson = new Gson();
						mDefenceResponse = gson.fromJson(arg2, listType);
					} catch (Exception e) {
						Logger.i(TAG, e.getMessage());
						e.printStackTrace();
					} 
					// The list is replaced only when the status is 200 and the returned list is
					// non-empty. Failed, unparsable or empty replies keep the previous zones on
					// screen.
					if (mDefenceResponse != null && 200 == mDefenceResponse.getStatus()) {
						
						ArrayList<SubSystemAndDefenceBean> dataList = mDefenceResponse.getParams();
						if (dataList != null && dataList.size() > 0) {
							defenceDataList.clear();
							defenceDataList.addAll(dataList);
						}
					}
				}
			});
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Completes the pull-to-refresh animation only if it is still running, because the
			// other task may already have completed it.
			if (rootContainerScrollView.isRefreshing()) {
				rootContainerScrollView.onRefreshComplete();
			}
			subDefenceAdapter.notifyDataSetChanged();
			// Cancelling and nulling the task that just finished lets executeGetDefenceTask build
			// a new one on the next refresh.
			mDefenceTask.cancel(true);
			mDefenceTask = null;
		}
		
	}
	
	/**
	 * Loads the child nodes of the parent, keyed by its id and node type with the fixed argument
	 * 7, into subAreaDataList.
	 */
	private class SubCtrlAreaTask extends AsyncTask<Void,Void,Void> {

		public SubCtrlAreaTask() {
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			ResDataBusiness.getIns().getSubNodeData(
					fatherResNodeBean.getId(), fatherResNodeBean.getNodeType(),
					7, new NetCallBack(mActivity, true) {
						
						@Override
						public void onFailure(int arg0, Header[] arg1, String arg2,
								Throwable arg3) {
							Logger.i(TAG, "onFailure response--->" + arg2);
							super.onFailure(arg0, arg1, arg2, arg3);
						}
						@Override
						public void onSuccess(int arg0, Header[] arg1, String arg2) {
							Logger.i(TAG, "onSuccess response--->" + arg2);
							super.onSuccess(arg0, arg1, arg2);
							
							SubResourceBody subResourceBody = (SubResourceBody) AsyncHttpExecute.getIns().parser(
									arg2, SubResourceBody.class);
							
							// Stops without touching the list when the body is missing, has no
							// params, or its status is not 200.
							if (subResourceBody == null || subResourceBody.getParams() == null
									|| subResourceBody.getStatus() != 200) {
								Logger.i(TAG, "subResourceBody is null, or not 200");
								return;
							}
							
							SubResourceParam subResourceParam = subResourceBody.getParams();
							// An empty node list also returns early, so the previously shown child
							// areas stay in place.
							if (subResourceParam == null || subResourceParam.getNodeList() == null
									|| subResourceParam.getNodeList().size() == 0) {
								Logger.i(TAG, "subResourceParam/node is null, or empty");
								return;
							}
							subAreaDataList.clear();
							subAreaDataList.addAll(subResourceParam.getNodeList());
						}
					});
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Notifies the area adapter, clears mAreaTask so the next refresh can start a new
			// task, and then ends the refresh indicator if DefenceTask has not already done so.
			subAreaAdapter.notifyDataSetChanged();
			mAreaTask.cancel(true);
			mAreaTask = null;
			
			if (rootContainerScrollView.isRefreshing()) {
				rootContainerScrollView.onRefreshComplete();
			}
		}
		
	}
	
}
