/*
 * Shows, for one parent resource node passed in the arguments, a list of monitored sub-areas and a
 * paged, expandable list of alarm subsystems with their zones, and lets the user arm, disarm or
 * clear alarms on a subsystem and bypass or restore a zone. Pull-down clears the subsystem state
 * and starts both load tasks, and pull-up loads the next subsystem page. Network callbacks fill
 * the shared lists or build a Message, and mHandler then updates beans, adapters and toasts and
 * dismisses the loading dialog. A group or child click records the target bean in fields and opens
 * AlarmCtrlMenuDialog, whose listener sends the control request; the handler later applies the
 * returned state to those recorded beans. subSystemDataList and subSystemDefenceDataList are
 * parallel lists indexed by group position.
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.framework.utils.Toaster;
import com.framework.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.IFirstAutoLoadListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.alarm.adapter.SubResAdapter;
import com.pelnezo.ivms8700.alarm.adapter.SubSystemExpandListAdapter;
import com.pelnezo.ivms8700.alarm.bean.AlarmCtrlResponse;
import com.pelnezo.ivms8700.alarm.bean.DefenceResponse;
import com.pelnezo.ivms8700.alarm.bean.SubSystemAndDefenceBean;
import com.pelnezo.ivms8700.alarm.bean.SubSystemResponse;
import com.pelnezo.ivms8700.alarm.business.AlarmBusiness;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.resource.bean.SubResourceBody;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.resource.bean.SubResourceParam;
import com.pelnezo.ivms8700.resource.newinterface.business.ResDataBusiness;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.AlarmCtrlMenuDialog;
import com.pelnezo.ivms8700.widget.NoScrollExpandableListView;
import com.pelnezo.ivms8700.widget.NoScrollListView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;

public class AlarmResCtrlCenterFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = AlarmResCtrlCenterFragment.class
			.getSimpleName();

	/**
	 * Handler消息
	 */
	/** 刷新完成 */
	private static final int MSG_PULL_REFRESH_COMPLETE = 16;
	/** 子通道防区信息获取成功 */
	private static final int MSG_CHILD_DEFENCE_GOT_SUCCESS = 17;
	/** 子通道防区信息获取失败 */
	private static final int MSG_CHILD_DEFENCE_GOT_FAILURE = 18;

	/** 布防控制成功*/
	private static final int CTRL_DEFENCE_SUB_SYSTEM_SUCCESS = 19;

	/** 布防控制失败*/
	private static final int CTRL_DEFENCE_SUB_SYSTEM_FAILURE = 20;

	/**
	 * Bundle key under which newInstance stores the parent node and onCreateView reads it back.
	 */
	private static final String KEY_FATHER_DATA = "KEY_FATHER_DATA";
	/**
	 * Values carried in arg1 of MSG_CHILD_DEFENCE_GOT_SUCCESS; the handler passes true to
	 * setToSetExpandState only when arg1 equals STATE_ARROW_EXPAND.
	 */
	private static final int STATE_ARROW_COLLAPSE = 0;
	private static final int STATE_ARROW_EXPAND = 1;

	/**
	 * Set in onCreateView by casting getActivity(); it supplies the context for dialogs and toasts
	 * and the sub-area click listener.
	 */
	private AlarmMainActivity mActivity;

	private PullToRefreshScrollView refreshView;

	/** 监控区(子通道)数据 */
	private NoScrollListView subResListView;
	private SubResAdapter subResAdapter;
	/**
	 * Backing list shared with SubResAdapter, so it is only changed in place with clear and addAll
	 * to keep the adapter's reference valid.
	 */
	private ArrayList<SubResourceNodeBean> subCtrlAreaDataList = new ArrayList<SubResourceNodeBean>();

	/** 子系统数据 */
	private NoScrollExpandableListView subSystemExpListView;
	private SubSystemExpandListAdapter subSystemExpAdapter;
	/**
	 * One entry per loaded subsystem, appended page by page; a group position here is also the
	 * index of that group's zones in subSystemDefenceDataList.
	 */
	private ArrayList<SubSystemAndDefenceBean> subSystemDataList = new ArrayList<SubSystemAndDefenceBean>();

	/**
	 * Per-group zone lists; SubSystemTask appends empty lists until this is at least as long as
	 * subSystemDataList, and an empty inner list means the group's zones are not loaded or were
	 * cleared.
	 */
	private ArrayList<ArrayList<SubSystemAndDefenceBean>> subSystemDefenceDataList = new ArrayList<ArrayList<SubSystemAndDefenceBean>>();

	/**
	 * Total subsystem count reported by the server with the latest page; pull-up compares it with
	 * the loaded size, and 0 means nothing has been loaded yet.
	 */
	private int totalSubSystemCount;
	/**
	 * The running load tasks; each onPostExecute nulls its field so the execute helpers can start
	 * a new instance.
	 */
	private SubSystemTask mSubSystemTask;
	private SubCtrlAreaTask mSubCtrlAreaTask;
	/**
	 * Parent node read from the arguments; its id is the query key for both load tasks.
	 */
	private SubResourceNodeBean fatherResNodeBean;

	/**
	 * Group whose zones the arrow is fetching, read by the handler on the success message; -1
	 * means none.
	 */
	private int curExpandSubSysGroup = -1;

	/**
	 * Main-thread sink for every network result, so list changes, adapter refreshes and toasts
	 * happen on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case MSG_PULL_REFRESH_COMPLETE:

				refreshView.onRefreshComplete();

				break;

			case MSG_CHILD_DEFENCE_GOT_SUCCESS:
				

				// Guards the -1 value, since this group index is then used on both parallel lists.
				if (curExpandSubSysGroup >= 0) {
					SubSystemAndDefenceBean mSubSystemAndDefenceBean = subSystemDataList
							.get(curExpandSubSysGroup);

					ArrayList<SubSystemAndDefenceBean> defenceList = subSystemDefenceDataList
							.get(curExpandSubSysGroup);

					// An empty list arrives here when the server returned no zones, so a no-data
					// toast is shown instead of changing the arrow state.
					if (defenceList.isEmpty()) {
						Toaster.showShort(mActivity, R.string.no_data_tip);
					} else {
						//点击箭头
						mSubSystemAndDefenceBean
								.setToSetExpandState((STATE_ARROW_EXPAND == msg.arg1));

						subSystemExpAdapter.notifyDataSetChanged();
					}

				}

				break;

			case MSG_CHILD_DEFENCE_GOT_FAILURE:

				Toaster.showShort(mActivity, R.string.getDataFail);
				break;

			case CTRL_DEFENCE_SUB_SYSTEM_SUCCESS:
				// arg2 holds the new state from the server; for zone control ctrlSubSystemDefence
				// has already swapped the values 1 and 2.
				int newState = msg.arg2;
				// Null for subsystem actions because ctrlSubSystem clears it; for zone actions it
				// and curCtrlSubSystemAndDefenceBean both point to the zone bean set in
				// onChildItemClick and showCtrlMenu.
				if(curCtrlDefenceBeanInGroup != null){
					curCtrlDefenceBeanInGroup.setState(newState);
				}
				curCtrlSubSystemAndDefenceBean.setState(newState);
				
				
				// obj is the boxed request flag only on subsystem success; zone success leaves obj
				// unset, so isClearAlarmOp stays false. Example: clear alarm sends flag 3, which
				// gives true.
				Object msgObj = msg.obj;
				boolean isClearAlarmOp = false;
				if(msgObj instanceof Integer){
					isClearAlarmOp = (3 == ((Integer)msgObj).intValue());
				}
				// Example: a zone response with state 1 becomes 2 in ctrlSubSystemDefence and also
				// enters this branch.
				if(isClearAlarmOp || 2 == newState){
					//如果是清除报警操作，则子系统的报警防区数为0
					//如果是撤防操作，则子系统的报警防区数为0
					curCtrlSubSystemAndDefenceBean.setAlarmZoneNum(0);
					
					if(subSystemDefenceDataList != null){
						// curCtrlSubSysGroupIndex is set only by a group click and stays -1 until
						// then; clearing that group's zones makes the next arrow click fetch them
						// again.
						if (curCtrlSubSysGroupIndex >= 0
								&& curCtrlSubSysGroupIndex < subSystemDefenceDataList.size()) {
							subSystemDefenceDataList.get(curCtrlSubSysGroupIndex).clear();
						}
					}
					
				}
				subSystemExpAdapter.notifyDataSetChanged();
				
				Toaster.showShort(mActivity, R.string.alarm_ctrl_success);
				break;
				
			case CTRL_DEFENCE_SUB_SYSTEM_FAILURE:
				// For this message obj is always a String, either the generic failure text or the
				// server's description.
				String toastStr = (String)msg.obj;
				Toaster.showShort(mActivity, toastStr);
				break;

			default:
				break;
			}

			// Runs after every message, including refresh complete, so the loading dialog opened
			// before a control or zone request is always dismissed once its result arrives.
			UIUtils.cancelProgressDialog();

		}

	};

	/**
	 * The bean must be non-null, because onCreateView throws when the argument is missing.
	 */
	public static AlarmResCtrlCenterFragment newInstance(
			SubResourceNodeBean fatherBean) {

		AlarmResCtrlCenterFragment fragment = new AlarmResCtrlCenterFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_FATHER_DATA, fatherBean);

		fragment.setArguments(bundle);

		return fragment;
	}

	/**
	 * Group index of the last subsystem clicked for control; the success handler clears that
	 * group's zone list.
	 */
	private int curCtrlSubSysGroupIndex = -1;
	/**
	 * Zone bean targeted by the current zone action; null during subsystem actions.
	 */
	private SubSystemAndDefenceBean curCtrlDefenceBeanInGroup;
	/**
	 * Bean the control menu was last opened for, set in showCtrlMenu and reset to null by
	 * initSubsystemDataAndState.
	 */
	private SubSystemAndDefenceBean curCtrlSubSystemAndDefenceBean;
	/**
	 * Maps each menu action to a request: bypass sends flag 2 and restore sends 1 through
	 * controlZone; arm sends 1, disarm 2 and clear alarm 3 through controlSubsystem.
	 */
	private final AlarmCtrlMenuDialog.OnAlarmMenuClickListener alarmMenuClickListener = new AlarmCtrlMenuDialog.OnAlarmMenuClickListener() {
		
		@Override
		public void onPangluClick(String sysCode) {
			//防区旁路
			ctrlSubSystemDefence(sysCode, 2);
		}
		
		@Override
		public void onPangluBackupClick(String sysCode) {
			//防区旁路恢复
			ctrlSubSystemDefence(sysCode, 1);
		}
		
		@Override
		public void onDefenceOnClick(String sysCode) {
			//子系统布防
			ctrlSubSystem(sysCode, 1);
		}
		
		@Override
		public void onDefenceOffClick(String sysCode) {
			//子系统撤防
			ctrlSubSystem(sysCode, 2);
		}
		
		@Override
		public void onCleanAlarmClick(String sysCode) {
			//清除报警
			ctrlSubSystem(sysCode, 3);
		}
	};
	
	//子系统控制
	private void ctrlSubSystem(String sysCode, final int flag){
		// The loading dialog opened here is dismissed by the handler once the result message is
		// processed.
		UIUtils.showLoadingProgressDialog(mActivity,
				R.string.dialog_loading);
		// Null tells the success handler that no zone bean is affected by this subsystem action.
		curCtrlDefenceBeanInGroup = null;
		// The message is taken up front and captured by the callback, which fills what, obj and
		// arg2 and sends it once from either the failure path or the success path.
		final Message msg = mHandler.obtainMessage();
		AlarmBusiness.getIns().controlSubsystem(sysCode, flag, new NetCallBack(
				mActivity) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Logger.i(TAG, "controlSubsystem: onFailure response--->"
						+ responseString);

				msg.what = CTRL_DEFENCE_SUB_SYSTEM_FAILURE;
				msg.obj = mActivity.getResources().getString(R.string.alarm_ctrl_failure);
				mHandler.sendMessage(msg);
				

			}
			

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				Logger.i(TAG, "onSuccess response--->"
						+ responseString);

				AlarmCtrlResponse mAlarmCtrlResponse = null;

				try {

					// Any parse exception leaves the response null, which the check below treats
					// as failure.
					Type listType = new TypeToken<AlarmCtrlResponse>() {
					}.getType();
					Gson gson = new Gson();
					mAlarmCtrlResponse = gson.fromJson(responseString, listType);

				} catch (Exception e) {
					Logger.i(TAG, e.getMessage());
					e.printStackTrace();

				}

				// Fails when the body is unparseable or the status is not 200; a non-empty server
				// description replaces the generic failure text.
				if (mAlarmCtrlResponse == null
						|| 200 != mAlarmCtrlResponse.getStatus()) {

					msg.what = CTRL_DEFENCE_SUB_SYSTEM_FAILURE;
					
					String toastStr = mActivity.getResources().getString(R.string.alarm_ctrl_failure);
					if(mAlarmCtrlResponse != null && !TextUtils.isEmpty(mAlarmCtrlResponse.getDescription())){
						toastStr = mAlarmCtrlResponse.getDescription();
					}
					msg.obj = toastStr;
					
				} else {
				

					msg.what = CTRL_DEFENCE_SUB_SYSTEM_SUCCESS;

					// The handler applies arg2 to the beans, and the flag in obj lets it recognise
					// a clear-alarm request.
					msg.arg2 = mAlarmCtrlResponse.getParams().getState();
					
					msg.obj = flag;
					

					
				}
				
				mHandler.sendMessage(msg);

			}

		});
	}
	
	//防区控制
	private void ctrlSubSystemDefence(String sysCode, final int flag){

		UIUtils.showLoadingProgressDialog(mActivity,
				R.string.dialog_loading);
		// Same request and message pattern as ctrlSubSystem, but curCtrlDefenceBeanInGroup is left
		// as set by the child click.
		final Message msg = mHandler.obtainMessage();
		
		AlarmBusiness.getIns().controlZone(sysCode, flag,
				new NetCallBack(mActivity, true) {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Logger.i(TAG, "ctrlSubSystemDefence: onFailure response--->"
								+ responseString);

						msg.what = CTRL_DEFENCE_SUB_SYSTEM_FAILURE;
						msg.obj = mActivity.getResources().getString(R.string.alarm_ctrl_failure);
						mHandler.sendMessage(msg);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);
						Logger.i(TAG, "onSuccess response--->"
								+ responseString);

						AlarmCtrlResponse mAlarmCtrlResponse = null;

						try {

							Type listType = new TypeToken<AlarmCtrlResponse>() {
							}.getType();
							Gson gson = new Gson();
							mAlarmCtrlResponse = gson.fromJson(responseString, listType);

						} catch (Exception e) {
							Logger.i(TAG, e.getMessage());
							e.printStackTrace();

						}

						if (mAlarmCtrlResponse == null
								|| 200 != mAlarmCtrlResponse.getStatus()) {

							msg.what = CTRL_DEFENCE_SUB_SYSTEM_FAILURE;
							
							String toastStr = mActivity.getResources().getString(R.string.alarm_ctrl_failure);
							if(mAlarmCtrlResponse != null && !TextUtils.isEmpty(mAlarmCtrlResponse.getDescription())){
								toastStr = mAlarmCtrlResponse.getDescription();
							}
							msg.obj = toastStr;
						} else {
						

							msg.what = CTRL_DEFENCE_SUB_SYSTEM_SUCCESS;

							// Swaps the values 1 and 2 before they reach the handler, and other
							// values pass through unchanged. Example: server 2 becomes arg2 1, and
							// server 1 becomes 2.
							int state = mAlarmCtrlResponse.getParams().getState();
							if(2 == state){
								state = 1;
							}else if(1 == state){
								state = 2;
							}
							
							msg.arg2 = state;
							
						}
						
					
						mHandler.sendMessage(msg);
					}

				

				});
	
	}
	
	
	

	/**
	 * Starts a load only when no task exists or the previous one is no longer RUNNING, so two
	 * loads never overlap; a fresh instance is needed because an AsyncTask can execute only once.
	 */
	private void executeGetSubResTask() {

		if (mSubCtrlAreaTask == null
				|| AsyncTask.Status.RUNNING != mSubCtrlAreaTask.getStatus()) {

			mSubCtrlAreaTask = new SubCtrlAreaTask();
			mSubCtrlAreaTask.execute();
		}
	}

	private void executeGetSubSystemTask() {

		if (mSubSystemTask == null
				|| AsyncTask.Status.RUNNING != mSubSystemTask.getStatus()) {

			mSubSystemTask = new SubSystemTask();
			mSubSystemTask.execute();
		}
	}

	/**
	 * Returns a 1-based page number derived from the loaded count. Example with a page size of 20:
	 * 0 items give page 1 and 40 items give page 3.
	 */
	private int getCurPageIndex() {

		int index = 1;
		int curTotalCount = subSystemDataList.size();
		if (curTotalCount > 0) {

			index = curTotalCount / Constants.PAGENUM + 1;
		}

		return index;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.i(TAG, "onCreateView called");

		// The inflated root is the pull-to-refresh view; later findViewById calls search it.
		refreshView = (PullToRefreshScrollView) inflater.inflate(
				R.layout.layout_alarm_ctrl_center_fragment, container, false);

		mActivity = (AlarmMainActivity) getActivity();

		Bundle arguments = getArguments();
		fatherResNodeBean = (SubResourceNodeBean) arguments
				.getSerializable(KEY_FATHER_DATA);

		// Fails fast without a parent node, since both load tasks read its id.
		if (fatherResNodeBean == null) {

			throw new RuntimeException(
					"father SubResourceNodeBean data must be not null!");
		}

		// onFirstAutoLoad, registered here, starts tasks whose onPostExecute uses the adapters
		// created in initView.
		initRefreshView();

		initView();

		return refreshView;
	}
	
	/**
	 * Clears the lists in place so the adapter keeps its references, and zeroes the count so the
	 * next SubSystemTask computes page 1.
	 */
	private void initSubsystemDataAndState(){

		totalSubSystemCount = 0;
		subSystemDataList.clear();
		subSystemDefenceDataList.clear();
		curExpandSubSysGroup = -1;
		curCtrlSubSystemAndDefenceBean = null;
	}

	private void initRefreshView() {

		// BOTH enables pull-down for a full reload and pull-up for the next subsystem page.
		refreshView.setMode(PullToRefreshBase.Mode.BOTH);

		refreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

						initSubsystemDataAndState();

						executeGetSubResTask();

						executeGetSubSystemTask();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

						int curDataSize = subSystemDataList.size();
						// Treats the last page as reached when everything is loaded or the loaded
						// size is not a whole number of pages. Example with a page size of 20:
						// total 45 with 45 loaded, or 45 loaded against a larger total, stops; 40
						// loaded of 45 fetches page 3. A total of 0 always fetches. The 400 ms
						// delayed message ends the pull animation.
						if (totalSubSystemCount > 0
								&& (totalSubSystemCount == curDataSize || curDataSize
										% Constants.PAGENUM != 0)) {
							// 已是最后一页
							mHandler.sendEmptyMessageDelayed(
									MSG_PULL_REFRESH_COMPLETE, 400);
						} else {
							executeGetSubSystemTask();
						}
					}
				});

		// First automatic load fetches both the sub-areas and page 1 of the subsystems.
		refreshView.setFirstAutoLoadListener(new IFirstAutoLoadListener() {
			@Override
			public void onFirstAutoLoad() {
				executeGetSubResTask();
				executeGetSubSystemTask();
			}
		});
	}

	private void initView() {

		subResListView = (NoScrollListView) refreshView
				.findViewById(R.id.list_sub_ctrl_area);
		subSystemExpListView = (NoScrollExpandableListView) refreshView
				.findViewById(R.id.expandable_list_sub_system);


		subResAdapter = new SubResAdapter(mActivity, subCtrlAreaDataList);
		subResListView.setAdapter(subResAdapter);
		// Forwards only the clicked position to the activity's listener when one is set.
		subResListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (mActivity.getCtrlCenterAreaClickListener() != null) {
					mActivity.getCtrlCenterAreaClickListener()
							.onCtrlCenterAreaClick(position);
				}
			}
		});

		// The adapter reads both parallel lists, so they must stay equal in group count.
		subSystemExpAdapter = new SubSystemExpandListAdapter(mActivity,
				subSystemDataList, subSystemDefenceDataList);
		subSystemExpListView.setAdapter(subSystemExpAdapter);
		// The default indicator is removed; the adapter's arrow calls onArrowClick instead.
		subSystemExpListView.setGroupIndicator(null);
		subSystemExpListView.setEmptyView(refreshView
				.findViewById(R.id.view_list_subsystem_empty));

		subSystemExpListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						
						// A resControl of 0 means no control right. Returning true consumes the
						// click so the list does not toggle the group; groups stay expanded
						// through expandAllGroups.
						if(subSystemDataList.get(groupPosition).getResControl() == 0){
							Toaster.showShort(mActivity, R.string.no_permission);
						}else{
							curCtrlSubSysGroupIndex = groupPosition;
							showCtrlMenu(subSystemDataList.get(groupPosition), 1);
						}
						
						
						return true;
					}
				});

		subSystemExpAdapter
				.setOnChildClickListener(new SubSystemExpandListAdapter.OnChildClickListener() {

					@Override
					public void onChildItemClick(int groupPosition,
							int childPosition) {

						
						// A zone needs control rights on both its subsystem and itself.
						if(subSystemDataList.get(groupPosition).getResControl() == 0
								 || subSystemDefenceDataList.get(groupPosition).get(childPosition).getResControl() == 0){
							Toaster.showShort(mActivity, R.string.no_permission);
						}else{
							
							if(1 == subSystemDataList.get(groupPosition).getState()){
								//如果所属子系统是布防则不能操作防区
								Toaster.showShort(mActivity, R.string.alarm_ctrl_defence_unable);
							}else{
								
								// Recorded so the success handler can write the new state onto
								// this zone bean.
								curCtrlDefenceBeanInGroup = subSystemDefenceDataList.get(groupPosition).get(childPosition);
								showCtrlMenu(curCtrlDefenceBeanInGroup, 2);
								
							}
							
						}
					}

					@Override
					public void onArrowClick(ImageView arrowImageView,
							int groupPosition) {

						// Every group stays expanded, so child visibility follows the group's zone
						// list: clearing a non-empty list hides the zones, and fetching fills an
						// empty list.
						ArrayList<SubSystemAndDefenceBean> childList = subSystemDefenceDataList
								.get(groupPosition);
						if (childList != null && childList.size() > 0) {
							//如果有数据，直接点击箭头收缩界面
							childList.clear();
							(subSystemDataList.get(groupPosition))
									.setToSetExpandState(true);
							subSystemExpAdapter.notifyDataSetChanged();
							
						} else {
							//没有数据则获取
							curExpandSubSysGroup = groupPosition;
							// curExpandSubSysGroup is set first so the handler knows which group
							// the fetched zones belong to.
							getSubSystemChildDefence(subSystemDataList.get(groupPosition).getSysCode(), groupPosition);
						}
					}
				});

	}
	
	/**
	 * Type 1 opens the subsystem menu and type 2 the zone menu; the bean is recorded as the target
	 * of the next menu action.
	 */
	private void showCtrlMenu(SubSystemAndDefenceBean data, int type){
		
		AlarmCtrlMenuDialog dialog = new AlarmCtrlMenuDialog(mActivity, type, data);
		dialog.setOnMenuClickListener(alarmMenuClickListener );
		dialog.show();
		
		curCtrlSubSystemAndDefenceBean = data;
	}

	private void getSubSystemChildDefence(final String sysCode,
			final int groupPosition) {

		// Loads one group's zones; a status of 200 or 201 counts as success.
		UIUtils.showLoadingProgressDialog(mActivity, R.string.loading);
		AlarmBusiness.getIns().getZoneFromSubsystem(sysCode,
				new NetCallBack(mActivity, true) {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);

						Logger.i(TAG, "getSubSystemChildDefence:onFailure");
						mHandler.sendEmptyMessage(MSG_CHILD_DEFENCE_GOT_FAILURE);

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {

						super.onSuccess(statusCode, headers, responseString);
						Logger.i(TAG, "onSuccess response--->" + responseString);

						
						DefenceResponse mDefenceResponse = null;

						try {

							Type listType = new TypeToken<DefenceResponse>() {
							}.getType();
							Gson gson = new Gson();
							mDefenceResponse = gson.fromJson(responseString,
									listType);

						} catch (Exception e) {
							Logger.i(TAG, e.getMessage());
							e.printStackTrace();

						}

						Message msg = mHandler.obtainMessage();

						// Failure carries STATE_ARROW_EXPAND, but the failure case in the handler
						// only toasts.
						if (mDefenceResponse == null
								|| (200 != mDefenceResponse
										.getStatus() && 201 != mDefenceResponse
										.getStatus())) {
							msg.arg1 = STATE_ARROW_EXPAND;
							msg.what = MSG_CHILD_DEFENCE_GOT_FAILURE;
						} else {

							ArrayList<SubSystemAndDefenceBean> beanList = mDefenceResponse
									.getParams();

							// A non-empty result replaces the group's zones in place and sends
							// STATE_ARROW_COLLAPSE, so the handler sets the expand state to false;
							// an empty result keeps old entries and leads to the no-data toast.
							if (beanList != null && beanList.size() > 0) {

								subSystemDefenceDataList.get(groupPosition)
										.clear();
								subSystemDefenceDataList.get(groupPosition)
										.addAll(beanList);
								msg.arg1 = STATE_ARROW_COLLAPSE;

							} else {

								msg.arg1 = STATE_ARROW_EXPAND;
							}

							msg.what = MSG_CHILD_DEFENCE_GOT_SUCCESS;
						}

						mHandler.sendMessage(msg);

					}

				});

	}
	
	/**
	 * Expands every loaded group; a group shows children only while its zone list is non-empty.
	 */
	private void expandAllGroups() {

		int size = subSystemDataList.size();
		for(int i = 0; i< size; i++){
			
			subSystemExpListView.expandGroup(i);
		}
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

		switch (v.getId()) {

		default:
			break;

		}
	}

	/**
	 * 获取监控区(子通道)数据异步任务
	 */
	private class SubCtrlAreaTask extends AsyncTask<Void, Void, Void> {

		public SubCtrlAreaTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Requests the parent's child nodes with its id, node type and the fixed argument 7.
			int id = fatherResNodeBean.getId();
			int nodeType = fatherResNodeBean.getNodeType();
			ResDataBusiness.getIns().getSubNodeData(id, nodeType, 7,
					new NetCallBack(mActivity, true) {

						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {

							Logger.i(TAG, "onFailure response--->"
									+ responseString);
							super.onFailure(statusCode, headers,
									responseString, throwable);

						}

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, String responseString) {
							Logger.i(TAG, "onSuccess response--->"
									+ responseString);
							super.onSuccess(statusCode, headers,
									responseString);

							SubResourceBody subResourceBody = (SubResourceBody) AsyncHttpExecute
									.getIns().parser(responseString,
											SubResourceBody.class);

							// On a bad status or missing params the previous sub-area entries are
							// kept.
							if (subResourceBody == null
									|| subResourceBody.getParams() == null
									|| subResourceBody.getStatus() != 200) {
								Logger.i(TAG,
										"subResourceBody is null, or not 200");
							} else {
								
								SubResourceParam subResourceParam = subResourceBody
										.getParams();
								// An empty node list also keeps the old entries rather than
								// clearing them.
								if (subResourceParam == null
										|| subResourceParam.getNodeList() == null
										|| subResourceParam.getNodeList()
												.size() == 0) {
									Logger.i(TAG,
											"subResourceParam/node is null, or empty");
								} else {

									subCtrlAreaDataList.clear();
									subCtrlAreaDataList.addAll(subResourceParam
											.getNodeList());

								}
							}

						}
					});

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Refreshes the sub-area list and clears the task field so executeGetSubResTask can
			// start a new task.
			subResAdapter.notifyDataSetChanged();
			mSubCtrlAreaTask.cancel(true);
			mSubCtrlAreaTask = null;
		}

	}

	private class SubSystemTask extends AsyncTask<Void, Void, Void> {

		public SubSystemTask() {
		}
		
		/**
		 * Computed on the main thread in onPreExecute from the current list size and then used for
		 * the request in doInBackground.
		 */
		int curPageIndex;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			curPageIndex = getCurPageIndex();
			// Only page 1 shows the refreshing header; later pages come from a pull-up, which
			// already shows its footer.
			if(1 == curPageIndex){
				refreshView.setRefreshing(true);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			AlarmBusiness.getIns().getSubsystemFromControlUnit(fatherResNodeBean.getId(), 
					curPageIndex, 
					new NetCallBack(mActivity, true) {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {

							Logger.i(TAG, "onFailure response--->"
									+ responseString);
							super.onFailure(statusCode, headers,
									responseString, throwable);

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String jsonData) {

							Logger.i(TAG, "onSuccess response--->" + jsonData);
							super.onSuccess(statusCode, headers, jsonData);

							SubSystemResponse mSubSystemResponse = null;

							try {

								Type listType = new TypeToken<SubSystemResponse>() {
								}.getType();
								Gson gson = new Gson();
								mSubSystemResponse = gson.fromJson(jsonData,
										listType);

							} catch (Exception e) {
								Logger.i(TAG, e.getMessage());
								e.printStackTrace();

							}

							// Only a 200 response with a non-empty list appends a page and updates
							// the total; any other result leaves the data unchanged.
							if (mSubSystemResponse != null
									&& 200 == mSubSystemResponse
											.getStatus()) {

								SubSystemResponse.Params params = mSubSystemResponse
										.getParams();

								if (params != null && params.getList() != null
										&& params.getList().size() > 0) {

									totalSubSystemCount = params.getTotal();
									subSystemDataList.addAll(params.getList());

									int count = subSystemDataList.size();
									int subSystemChildDataCount = subSystemDefenceDataList
											.size();
									

									// Pads the zone lists to match the groups. Example: 20 groups
									// with 20 inner lists plus a page of 20 makes count 40, so
									// empty lists are appended for indices 20 to 39.
									for (int i = 0; i < count; i++) {

										if (i >= subSystemChildDataCount) {
											subSystemDefenceDataList
													.add(new ArrayList<SubSystemAndDefenceBean>());
										}

									}
									
									int newSubSysDefenceListSize = subSystemDefenceDataList.size();
									Logger.i(TAG, "newSubSysDefenceListSize=" + newSubSysDefenceListSize);

								}
							}

						}
					});

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Ends the refresh indicator whether it was started by the user's pull or by
			// setRefreshing in onPreExecute.
			if (refreshView.isRefreshing()) {
				refreshView.onRefreshComplete();
			}

			subSystemExpAdapter.notifyDataSetChanged();
			// Groups are expanded here because group clicks are consumed and never expand them.
			expandAllGroups();

			// Clearing the field lets executeGetSubSystemTask start the next page on a later pull.
			mSubSystemTask.cancel(true);
			mSubSystemTask = null;
		}

	}

}
