/*
 * Loads the door-access resource tree page by page for DoorListFragment and reports results
 * through a MsgCallback. reqResList picks the request by node type: 4 fetches the root control
 * centre, 7 fetches the children of a given node. Both requests carry the session ID, curPage, the
 * fixed page size and sysType 2. Replies are reported as code 0 with a RootCtrlCenter, code 1 with
 * a list of SubResourceNodeBean, or code 4 with null on any failure. setCallback has to be called
 * before a reply arrives, because the failure paths call the callback without checking it.
 */
package com.pelnezo.ivms8700.door.newinterface;

import android.app.Activity;

import com.framework.utils.StringUtil;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.callbacks.MsgCallback;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.resource.bean.RootCtrlCenter;
import com.pelnezo.ivms8700.resource.bean.SubResourceBody;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.resource.bean.SubResourceParam;
import com.pelnezo.ivms8700.resource.newinterface.bean.ControlUnitBody;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.Toaster;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.util.List;

import org.apache.http.Header;

/**
 * 门禁控制主类, 业务入口类<br> 
 * 
 * 从服务器请求数据 模型<br>
 * 
 */
public final class DoorControl {
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Page size sent with both requests.
	 */
	private static final int numPerPage = Constants.PAGENUM;
	/** 当前页号*/
	private int curPage = 1;
	/**
	 * Read once from the fragment at construction, so it is whatever activity the fragment is
	 * attached to at that moment; it is used for toasts and for NetCallBack.
	 */
	private Activity mActivity;
	/** 回调对象 */
	private MsgCallback callback;
	
	/** 资源根节点对象 */
	private RootCtrlCenter rootCtrlCenterInfo;
	
	public DoorControl(DoorListFragment fragment) {
		mActivity = fragment.getActivity();
	}

	public int getCurPage() {
		return curPage;
	}

	/**
	 * Callers set the page before reqResList; the value is read when the request is built, not
	 * when the reply arrives.
	 */
	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public void setCallback(MsgCallback callback) {
		this.callback = callback;
	}

	/**
	 * Any pType other than 4 or 7 sends nothing and never calls the callback; pId and
	 * pParentNodeType are used only for 7.
	 */
	public void reqResList(int pType, int pId, int pParentNodeType) {
		switch (pType) {
		case 4: // 根目录-控制
			requestRootCtrlCenterInfo();
			break;
		case 7: // 非根节点
			requestSubResourceInfo(pId,pParentNodeType);
			break;
		}
	}
	
	// 当pType为4时，查询顶级节点的下一级节点
	private void requestRootCtrlCenterInfo() {
		// Exceptions thrown while building or dispatching the request are only printed, and the
		// callback is not told.
		try {
		String sessionID = Config.getIns().getSessionID();

			// With no session the user sees a toast and no request is sent, so the callback
			// receives nothing.
			if (StringUtil.isStrEmpty(sessionID)) {
				Toaster.showShort(mActivity, R.string.txtExceptionOper);
			} else {
				RequestParams map = new RequestParams();
				map.put("sessionID", sessionID);
				map.put("numPerPage", numPerPage);
				map.put("curPage", curPage);
				map.put("sysType", 2);// 系统类型(2-门禁点)

				String url = String.format(Constants.URL.getRootNodeBySyscode, Constants.URL.getCommon_url());
				Logger.i(TAG,"url--->" + url);

				// Each override calls the NetCallBack base method first and then reports the
				// outcome to callback.
				AsyncHttpExecute.getIns().execute(url, map,new NetCallBack(mActivity, false) {

							@Override
							public void onFailure(int statusCode,Header[] headers, String responseString, Throwable throwable) {
								Logger.i(TAG,"onFailure response--->"+ responseString);
								super.onFailure(statusCode, headers,responseString, throwable);
								// An HTTP-level failure is reported as code 4 with no data.
								callback.onMsg(4, null);
							}

							@Override
							public void onSuccess(int statusCode,Header[] headers, String responseString) {
								Logger.i(TAG,"onSuccess response--->"+ responseString);
								super.onSuccess(statusCode, headers,responseString);
								// With no callback registered, the reply is not parsed and only a
								// toast is shown.
								if (callback == null) {
									Toaster.showShort(mActivity, R.string.txtExceptionOper);
									return;
								}
								ControlUnitBody resourceBody = (ControlUnitBody) AsyncHttpExecute.getIns().parser(responseString, ControlUnitBody.class);
								// The status checked is the status field in the parsed body, not
								// the HTTP status code, so an HTTP 200 reply whose body says
								// otherwise still gives code 4.
								if (resourceBody == null|| resourceBody.getParams()==null|| 200 !=resourceBody.getStatus()) {
									Logger.i(TAG,"resourceBody is null, or not 200");
									callback.onMsg(4, null);
									return;
								}

								// Each successful reply overwrites the stored root node before it
								// is passed on with code 0.
								rootCtrlCenterInfo = resourceBody.getParams();
								callback.onMsg(0,rootCtrlCenterInfo);
							}
						}, new SyncHttpClient());

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 当pType为7时，查询下级节点
	private void requestSubResourceInfo(int pId,int pNodeType) {
		try {
		String sessionID = Config.getIns().getSessionID();

			if ( StringUtil.isStrEmpty(sessionID)) {
				Toaster.showShort(mActivity, R.string.txtExceptionOper);
			} else {
				RequestParams map = new RequestParams();
				map.put("sessionID", sessionID);
				map.put("numPerPage", numPerPage);
				map.put("curPage", curPage);
				map.put("sysType", 2);// 系统类型(2-门禁点)
				// pId and parentNodeType identify the node whose children are being listed.
				map.put("pId", pId);
				map.put("parentNodeType", pNodeType);

				String url = String.format(Constants.URL.getResourceFromRegion, Constants.URL.getCommon_url());
				Logger.i(TAG,"url--->" + url);

				AsyncHttpExecute.getIns().execute(url, map, new NetCallBack(mActivity, false) {

							@Override
							public void onFailure(int statusCode,Header[] headers, String responseString, Throwable throwable) {
								Logger.i(TAG,"onFailure response--->"+ responseString);
								super.onFailure(statusCode, headers,responseString, throwable);
								callback.onMsg(4, null);
							}

							@Override
							public void onSuccess(int statusCode,Header[] headers, String responseString) {
								Logger.i(TAG,"onSuccess response--->"+responseString);
								super.onSuccess(statusCode, headers,responseString);
								if (callback == null) {
									Toaster.showShort(mActivity, R.string.txtExceptionOper);
									return;
								}
								SubResourceBody subResourceBody = (SubResourceBody) AsyncHttpExecute.getIns().parser(responseString, SubResourceBody.class);
								if (subResourceBody == null|| subResourceBody.getParams() == null|| subResourceBody.getStatus() != 200) {
									Logger.i(TAG,"subResourceBody is null, or not 200");
									callback.onMsg(4, null);
									return;
								}

								SubResourceParam subResourceParam = subResourceBody.getParams();
								// An empty child list is also reported as code 4, so the caller
								// gets the same result for "no children" as for an error.
								if (subResourceParam == null|| subResourceParam.getNodeList() == null||subResourceParam.getNodeList().size() == 0) {
									Logger.i(TAG,"subResourceParam/node is null, or empty");
									callback.onMsg(4, null);
									return;
								}

								List<SubResourceNodeBean> nodeList = subResourceParam.getNodeList();
								// Code 1 carries the raw node list from the reply.
								callback.onMsg(1, nodeList);
							}
						}, new SyncHttpClient());

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
