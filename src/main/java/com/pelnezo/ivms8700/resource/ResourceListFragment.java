/*
 * Shows a pull-to-refresh list of control units, regions and cameras, loaded from ResourceControl
 * 20 at a time, with a path header, a back button and a name filter. Requests run in an AsyncTask,
 * and ResourceControl answers through onMsg, which posts each result to MsgHandler. The message id
 * then drives the flow: 0 starts control-unit paging, 1 adds a page to cacheList and redraws, 2
 * and 3 switch to region and then camera paging, 4 redraws, and any other id only stops the
 * spinner. The fields which_req and curPage, plus the totals set from outside, decide whether a
 * pull-up loads another page or moves on to the next kind. cacheList keeps everything loaded so
 * far, and both the search box and the camera-status broadcast work on it.
 */
package com.pelnezo.ivms8700.resource;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.utils.StringUtil;
import com.framework.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.callbacks.MsgCallback;
import com.pelnezo.ivms8700.door.bean.Region;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.resource.bean.ControlUnit;
import com.pelnezo.ivms8700.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ResourceListFragment extends Fragment implements MsgCallback {

	private final String TAG = getClass().getSimpleName();
	private Activity mActivity;
	private View mView;
	private PullToRefreshListView resourceListView;
	/**
	 * Totals used to work out how many 20-item pages each request kind has; callers set them
	 * before paging starts.
	 */
	public int SubControlUnitNum;
	public int CtrlSubRegionNum;
	public int RegSubRegionNum;
	public int RegTotalNum;
	/**
	 * Ids used by reqResList when no pid is given: pCtrlUnitId when pResType is 1, pRegionId when
	 * it is 3.
	 */
	public String pCtrlUnitId;
	public String pRegionId;
	private String pid;
	private TextView tv_tree_root, tv_tree_path;
	private LinearLayout lin_tree_info, lin_back;
	private EditText et_search_info;
	private ResourceListAdapter adapter;
	private ResourceControl rc;
	private List<String> treeList = new ArrayList<String>();
	/**
	 * All items loaded so far, added to page by page and kind by kind; emptied only by resetReq.
	 */
	private List<Object> cacheList = new ArrayList<Object>();
	/**
	 * Also passed as the request type on pull-down; the default 4 matches neither fallback branch
	 * in reqResList.
	 */
	public int pResType = 4;
	private MsgHandler handler = new MsgHandler();
	private int curPage = 1;
	public static final int Req_Ctrl = 1;
	public static final int Req_CtrlRegion = 2;
	public static final int Req_RegRegion = 3;
	public static final int Req_Camera = 4;
	/**
	 * Chooses the pull-up branch. The handler moves it from Req_Ctrl to Req_CtrlRegion to
	 * Req_Camera, and reqResList may set it in the background.
	 */
	public int which_req = Req_Ctrl;
	/**
	 * When set from outside, these end region or camera paging before the page count is reached;
	 * resetReq clears both.
	 */
	private boolean isRegLast = false;
	private boolean isCameraLast = false;

	private int count = 0;// 标记第几次创建该Fragment

	/** 广播用于刷新通道状态 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (StringUtil.isStrEmpty(intent.getAction())) {
					return;
				}
				if (intent.getAction().equals(
						"com.pelnezo.ivms8700.camera_status_refresh")) {
					Camera camera = (Camera) intent
							.getSerializableExtra("Camera");
					// Every cached Camera with the same ID is updated in place, so the list shows
					// the new status without a new request.
					for (int i = 0; i < cacheList.size(); i++) {
						if (cacheList.get(i) instanceof Camera) {
							if (camera.getID().equals(
									((Camera) cacheList.get(i)).getID())) {
								((Camera) cacheList.get(i)).setName(camera
										.getName());
								((Camera) cacheList.get(i)).setUserCapability(camera
										.getUserCapability());
								((Camera) cacheList.get(i)).setSysCode(camera
										.getSysCode());
								((Camera) cacheList.get(i)).setIsOnline(camera.getIsOnline());
								((Camera) cacheList.get(i)).setType(camera.getType());
							}
						}
					}
					// Clears any filter so the refreshed list shows all of cacheList and not an
					// old search result.
					et_search_info.setText("");
					et_search_info.clearFocus();
					refreshResList(cacheList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public List<String> getTreeList() {
		return treeList;
	}

	public void setTreeList(List<String> treeList) {
		this.treeList = treeList;
	}

	public void setRegLast(boolean isRegLast) {
		this.isRegLast = isRegLast;
	}

	public void setCameraLast(boolean isCameraLast) {
		this.isCameraLast = isCameraLast;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPid() {
		return pid;
	}

	/**
	 * Only works while treeList is empty, so later calls do not change the root name or the
	 * counts.
	 */
	public void setFirstData(ControlUnit controlUnit) {
		if (treeList.size() == 0) {
			treeList.add(controlUnit.getName());
			SubControlUnitNum = controlUnit.getSubControlUnitNum();
			CtrlSubRegionNum = controlUnit.getSubRegionNum();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		mView = inflater.inflate(R.layout.pelnezo_resource_list, container, false);
		init();
		return mView;
	}

	private void onGetNoMore() {
		resourceListView.onRefreshComplete();
	}

	/**
	 * Puts the given list in the adapter and ends any pull animation; used after each page and for
	 * cached redraws.
	 */
	private void refreshResList(List<Object> reses) {
		adapter.clearData();
		adapter.setData(reses);
		adapter.notifyDataSetChanged();
		resourceListView.onRefreshComplete();
	}

	private void reqResList(final int pageNum, final int reqTypeOnce,
			final String pid) {
		// The page is set on the calling thread before the task starts, so rc already has it when
		// the background request runs.
		rc.setCurPage(pageNum);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				String pId = pid;
				// If no pid is given, falls back to an id chosen by pResType; with any other
				// pResType the empty pid is passed on as it is.
				if (StringUtil.isStrEmpty(pId)) {
					if (1 == pResType) {
						pId = pCtrlUnitId;
						which_req = Req_Ctrl;
					} else if (3 == pResType) {
						pId = pRegionId;
						which_req = Req_RegRegion;
					}
				}
				rc.reqResList(reqTypeOnce, pId);
				return null;
			}
		}.execute();
	}

	private void init() {
		count++;
		rc = new ResourceControl(this);
		rc.setCallback(this);
		Utils.registerAppReceiver(mActivity, mBroadcastReceiver, new IntentFilter(
				"com.pelnezo.ivms8700.camera_status_refresh"));
		resourceListView = (PullToRefreshListView) mView
				.findViewById(R.id.list_view);
		adapter = new ResourceListAdapter(mActivity);
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		LinearLayout common_search = (LinearLayout) inflater.inflate(
				R.layout.pelnezo_common_search, null);
		lin_tree_info = (LinearLayout) common_search
				.findViewById(R.id.lin_tree_info);
		lin_tree_info.setVisibility(View.GONE);
		tv_tree_root = (TextView) common_search.findViewById(R.id.tv_tree_root);
		tv_tree_path = (TextView) common_search.findViewById(R.id.tv_tree_path);
		lin_back = (LinearLayout) common_search.findViewById(R.id.lin_back);
		lin_back.setVisibility(View.GONE);
		// Builds the path from treeList, e.g. ["Root","A","B"] gives root text "Root/A/" and path
		// "B"; back appears only below the first level.
		if (treeList.size() > 0) {
			lin_tree_info.setVisibility(View.VISIBLE);
			if (treeList.size() > 1) {
				lin_back.setVisibility(View.VISIBLE);
				String str = "";
				for (int i = 0; i < treeList.size() - 1; i++) {
					str += treeList.get(i) + "/";
				}
				tv_tree_root.setText(str);
				tv_tree_path.setText(treeList.get(treeList.size() - 1));
			} else {
				tv_tree_path.setText(treeList.get(0));
			}
		}
		lin_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back does nothing itself; it only sends the removal broadcast.
				mActivity.sendBroadcast(new Intent(
						"com.pelnezo.ivms8700.resource_frag_remove"));
			}
		});
		et_search_info = (EditText) common_search
				.findViewById(R.id.et_search_info);
		et_search_info.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Filtering is skipped until something is loaded, so typing on an empty list keeps
				// the list empty.
				if (cacheList.size() > 0) {
					getSearchData();
				}
			}
		});
		ListView mListView = resourceListView.getRefreshableView();
		// Search box and path sit in the list header, so they scroll with the items.
		mListView.addHeaderView(common_search, null, true);
		LinearLayout common_list_footer = (LinearLayout) inflater.inflate(
				R.layout.pelnezo_common_list_footer, null);
		mListView.addFooterView(common_list_footer, null, true);
		resourceListView.setAdapter(adapter);
		resourceListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						resetReq(pResType, null);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Page count is the ceiling of total/20, e.g. 45 control units give
						// 45/20+1 = 3 pages, while 40 give exactly 2.
						int totalReqPage = 0;
						switch (which_req) {
						case Req_Ctrl:
							totalReqPage = SubControlUnitNum % 20 == 0 ? SubControlUnitNum / 20
									: SubControlUnitNum / 20 + 1;
							// On the last control-unit page, message 2 starts region paging
							// instead of stopping.
							if (curPage == totalReqPage) {
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
								break;
							} else {
								curPage++;
								reqResList(curPage, Req_Ctrl, pid);
							}
							break;
						case Req_CtrlRegion:
							totalReqPage = CtrlSubRegionNum % 20 == 0 ? CtrlSubRegionNum / 20
									: CtrlSubRegionNum / 20 + 1;
							// The last region page (or isRegLast) sends 5, which the handler's
							// default case turns into a plain refresh stop.
							if (isRegLast || curPage == totalReqPage) {
								Message msg = new Message();
								msg.what = 5;
								handler.sendMessage(msg);
								break;
							} else {
								curPage++;
								reqResList(curPage, Req_CtrlRegion, pid);
							}
							break;
						case Req_RegRegion:
							totalReqPage = RegSubRegionNum % 20 == 0 ? RegSubRegionNum / 20
									: RegSubRegionNum / 20 + 1;
							// On the last region-list page, message 3 switches to camera paging.
							if (curPage == totalReqPage) {
								Message msg = new Message();
								msg.what = 3;
								handler.sendMessage(msg);
								break;
							} else {
								curPage++;
								reqResList(curPage, Req_RegRegion, pid);
							}
							break;
						case Req_Camera:
							totalReqPage = RegTotalNum % 20 == 0 ? RegTotalNum / 20
									: RegTotalNum / 20 + 1;
							if (isCameraLast || curPage == totalReqPage) {
								Message msg = new Message();
								msg.what = 5;
								handler.sendMessage(msg);
								break;
							} else {
								curPage++;
								// Cameras are requested with type 5, the same value the handler
								// uses when it starts camera paging.
								reqResList(curPage, 5, pid);
							}
							break;
						}
					}
				});
		// count grows with each onCreateView, so only the first view shows the refreshing state;
		// later views redraw from cacheList, which the fragment instance keeps.
		if (count == 1) {
			resourceListView.setRefreshing(true);
		} else
			refreshResList(cacheList);
	}

	/**
	 * The pResType parameter hides the field of the same name. It drops all loaded items and the
	 * filter and restarts at page 1.
	 */
	private void resetReq(final int pResType, String pid) {
		cacheList.clear();
		adapter.clearData();
		adapter.notifyDataSetChanged();
		curPage = 1;
		reqResList(curPage, pResType, pid);
		et_search_info.setText("");
		et_search_info.clearFocus();
		isRegLast = false;
		isCameraLast = false;
	}

	@Override
	public void onMsg(int msgId, Object data) {
		Message msg = new Message();
		msg.what = msgId;
		msg.obj = data;
		handler.sendMessage(msg);
	}

	/** 模糊搜索列表 */
	private void getSearchData() {
		// Case-insensitive substring match on item names; an empty query shows cacheList as it is,
		// while a filter keeps only ControlUnit, Region or Camera items with a non-empty matching
		// name.
		adapter.clearData();
		List<Object> searchList;
		if (StringUtil.isStrEmpty(et_search_info.getText().toString().trim())) {
			searchList = cacheList;
		} else {
			searchList = new ArrayList<Object>();
			String search = et_search_info.getText().toString().trim()
					.toLowerCase();
			for (int i = 0; i < cacheList.size(); i++) {
				if (cacheList.get(i) instanceof ControlUnit) {
					ControlUnit ctrl = (ControlUnit) cacheList.get(i);
					if (!StringUtil.isStrEmpty(ctrl.getName())
							&& ctrl.getName().toLowerCase().contains(search))
						searchList.add(ctrl);
				} else if (cacheList.get(i) instanceof Region) {
					Region region = (Region) cacheList.get(i);
					if (!StringUtil.isStrEmpty(region.getName())
							&& region.getName().toLowerCase().contains(search))
						searchList.add(region);
				} else if (cacheList.get(i) instanceof Camera) {
					Camera camera = (Camera) cacheList.get(i);
					if (!StringUtil.isStrEmpty(camera.getName())
							&& camera.getName().toLowerCase().contains(search))
						searchList.add(camera);
				}
			}
		}
		adapter.setData(searchList);
		adapter.notifyDataSetChanged();
		resourceListView.onRefreshComplete();
	}

	@Override
	public void onDestroy() {
		try {
			// The field is set to null after unregistering, so a repeat call skips it; any
			// exception is only printed.
			super.onDestroy();
			if (mBroadcastReceiver != null) {
				mActivity.unregisterReceiver(mBroadcastReceiver);
				mBroadcastReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private final class MsgHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg == null)
				return;
			switch (msg.what) {
			// Needs treeList to have a root entry, as set by setFirstData, before id 0 arrives.
			case 0:
				if (rc != null) {
					lin_tree_info.setVisibility(View.VISIBLE);
					tv_tree_path.setText(treeList.get(0));
					curPage = 1;
					rc.setCurPage(curPage);
					which_req = Req_Ctrl;
					reqResList(curPage, Req_Ctrl, pid);
				}
				break;
			case 1:
				if (msg.obj instanceof List<?>) {
					// Each page is added to the cache and the whole cache is shown again, so pages
					// build up in the list.
					cacheList.addAll((List<Object>) msg.obj);
					Logger.i(TAG, "cacheList--->" + String.valueOf(cacheList));
					refreshResList(cacheList);
				}
				break;
			case 2:
				if (rc != null) {
					curPage = 1;
					rc.setCurPage(curPage);
					which_req = Req_CtrlRegion;
					// Restarts at page 1 for the new kind, then adds any list carried by the
					// message to the cache without redrawing.
					reqResList(curPage, Req_CtrlRegion, pid);
					if (msg.obj instanceof List<?>)
						cacheList.addAll((List<Object>) msg.obj);
				}
				break;
			case 3:
				if (rc != null) {
					curPage = 1;
					rc.setCurPage(curPage);
					// Camera paging begins here, with type 5 like the camera pull-up branch.
					which_req = Req_Camera;
					reqResList(curPage, 5, pid);
					if (msg.obj instanceof List<?>)
						cacheList.addAll((List<Object>) msg.obj);
				}
				break;
			case 4:
				refreshResList(cacheList);
				break;
			default:
				onGetNoMore();
				break;
			}
		}
	}

}
