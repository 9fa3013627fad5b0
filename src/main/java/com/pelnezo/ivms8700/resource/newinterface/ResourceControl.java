/*
 * Sends paged resource-tree requests and reports each result through a MsgCallback. reqResList
 * chooses by pType: 4 asks for the root control center, 7 asks for the children of the node given
 * by id and parent type, and any other value sends nothing. Both requests send the session id, the
 * page size, curPage and a fixed sysType of 1. Outcomes are reported as onMsg(0, root info),
 * onMsg(1, node list) or onMsg(4, null), so setCallback must be called before a request is made.
 * If there is no session id, or building the request throws, no callback is made.
 */
package com.pelnezo.ivms8700.resource.newinterface;

import android.app.Activity;
import android.support.v4.app.Fragment;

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

public final class ResourceControl
{
    /**
     * Instance tag taken from the runtime class name, used in the request and response log lines.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Page size sent as numPerPage on every request.
     */
    private static final int numPerPage = Constants.PAGENUM;

    /**
     * Root info from the last successful root request.
     */
    private RootCtrlCenter rootCtrlCenterInfo;

    /**
     * Starts at 1 and is sent unchanged; callers move to another page with setCurPage before
     * calling reqResList.
     */
    private int curPage = 1;

    /**
     * The failure handlers call this without a null check, so it must be set before a request
     * fails.
     */
    private MsgCallback callback;

    private Activity mActivity;

    /**
     * The activity is read once here and used for toasts and the NetCallBack instances. If the
     * fragment is not yet attached, getActivity() returns null.
     */
    public ResourceControl(Fragment fragment)
    {
        mActivity = fragment.getActivity();
    }

    public int getCurPage()
    {
        return curPage;
    }

    public void setCurPage(int curPage)
    {
        this.curPage = curPage;
    }

    public void setCallback(MsgCallback callback)
    {
        this.callback = callback;
    }

    /**
     * pId and pParentNodeType are used only for type 7.
     */
    public void reqResList(int pType, int pId, int pParentNodeType)
    {

        switch (pType)
        {
        case 4:// 获取根节点
            requestRootCtrlCenterInfo();
            break;

        case 7:// 获取子资源
            requestSubResourceInfo(pId, pParentNodeType);
            break;
        }
    }

    private void requestRootCtrlCenterInfo()
    {
            try
            {
                // Without a session id, the user only sees a toast: no request is sent and no
                // callback is made.
                String sessionID = Config.getIns().getSessionID();
                if (StringUtil.isStrEmpty(sessionID))
                {
                    Toaster.showShort(mActivity, R.string.txtExceptionOper);
                }
                else
                {
                    RequestParams params = new RequestParams();
                    params.put("sessionID", sessionID);
                    params.put("numPerPage", numPerPage);
                    params.put("curPage", curPage);
                    params.put("sysType", 1);
                    // The endpoint template is filled with the shared base URL.
                    String url =
                        String.format(Constants.URL.getRootNodeBySyscode, Constants.URL.getCommon_url());
                    Logger.i(TAG, "url--->" + url);

                    // Passes a SyncHttpClient as the client for this request.
                    AsyncHttpExecute.getIns().execute(url, params,
                        new NetCallBack(mActivity, false)
                        {

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString,
                                Throwable throwable)
                            {
                                Logger.i(TAG, "onFailure response--->" + responseString);
                                super.onFailure(statusCode, headers, responseString, throwable);
                                // Failures at the HTTP level are reported as code 4 with no data.
                                callback.onMsg(4, null);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString)
                            {
                                Logger.i(TAG, "onSuccess response--->" + responseString);
                                super.onSuccess(statusCode, headers, responseString);
                                // With no callback to report to, a success response is dropped
                                // after showing a toast.
                                if (null == callback)
                                {
                                    Toaster.showShort(mActivity, R.string.txtExceptionOper);
                                    return;
                                }
                                ControlUnitBody resourceBody =
                                    (ControlUnitBody)AsyncHttpExecute.getIns().parser(responseString,
                                        ControlUnitBody.class);
                                // A body that fails to parse, has no params or has a status other
                                // than 200 counts as a failure, code 4.
                                if (null == resourceBody || null == resourceBody.getParams()
                                    || 200 != resourceBody.getStatus())
                                {
                                    Logger.i(TAG, "resourceBody is null, or not 200");
                                    callback.onMsg(4, null); // 数据加载失败
                                    return;
                                }
                                // Stored before being delivered with code 0.
                                rootCtrlCenterInfo = resourceBody.getParams();
                                callback.onMsg(0, rootCtrlCenterInfo);

                            }
                        }, new SyncHttpClient());
                }
            }
            catch (Exception e)
            {
                // Exceptions thrown while building or sending the request are only printed; the
                // caller gets no callback.
                e.printStackTrace();
            }
        
    }

    private void requestSubResourceInfo(int pId, int pNodeType)
    {

            try
            {
                String sessionID = Config.getIns().getSessionID();
                if (StringUtil.isStrEmpty(sessionID))
                {
                    Toaster.showShort(mActivity, R.string.txtExceptionOper);
                }
                else
                {
                    RequestParams params = new RequestParams();
                    params.put("sessionID", sessionID);
                    params.put("numPerPage", numPerPage);
                    params.put("curPage", curPage);
                    params.put("sysType", 1);
                    // pId and parentNodeType identify the parent whose children are requested.
                    params.put("pId", pId);
                    params.put("parentNodeType", pNodeType);
                    String url =
                        String.format(Constants.URL.getResourceFromRegion, Constants.URL.getCommon_url());
                    Logger.i(TAG, "url--->" + url);
                    AsyncHttpExecute.getIns().execute(url, params,
                        new NetCallBack(mActivity, false)
                        {

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString,
                                Throwable throwable)
                            {
                                Logger.i(TAG, "onFailure response--->" + responseString);
                                super.onFailure(statusCode, headers, responseString, throwable);
                                // Reported the same way as root failures: code 4 with no data.
                                callback.onMsg(4, null);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString)
                            {
                                Logger.i(TAG, "onSuccess response--->" + responseString);
                                super.onSuccess(statusCode, headers, responseString);
                                if (null == callback)
                                {
                                    Toaster.showShort(mActivity, R.string.txtExceptionOper);
                                    return;
                                }

                                SubResourceBody subResourceBody =
                                    (SubResourceBody)AsyncHttpExecute.getIns().parser(responseString,
                                        SubResourceBody.class);
                                if (null == subResourceBody || null == subResourceBody.getParams()
                                    || 200 != subResourceBody.getStatus())
                                {
                                    Logger.i(TAG, "subResourceBody is null, or not 200");
                                    callback.onMsg(4, null);
                                    return;
                                }
                                SubResourceParam subResourceParam = subResourceBody.getParams();
                                // An empty node list is reported as a failure, code 4, not as an
                                // empty success.
                                if (null == subResourceParam || null == subResourceParam.getNodeList()
                                    || subResourceParam.getNodeList().size() == 0)
                                {
                                    Logger.i(TAG, "subResourceParam/node is null, or empty");
                                    callback.onMsg(4, null);
                                    return;
                                }
                                List<SubResourceNodeBean> nodeList = subResourceParam.getNodeList();
                                // The node list is delivered with code 1 as returned, without the
                                // permission filtering that ResVideoListFragment's loader applies.
                                callback.onMsg(1, nodeList);

                            }
                        }, new SyncHttpClient());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        
    }
}
