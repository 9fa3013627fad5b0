/*
 * Shows one level of a paged resource tree in a pull-to-refresh list, with a breadcrumb header, a
 * back control and a local name filter. Pulling down clears the cache and requests page 1. Pulling
 * up requests the next page. The ResourceControl does its work on an AsyncTask and reports back
 * through onMsg, which hands each result to MsgHandler. That handler appends pages to cacheList,
 * the one store that the list, the search filter and the camera-status receiver all read and
 * update.
 */
package com.pelnezo.ivms8700.resource.newinterface;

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
import com.pelnezo.ivms8700.resource.ResourceUtil;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.resource.bean.RootCtrlCenter;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResourceListFragment extends Fragment implements MsgCallback {

    private final String TAG = getClass().getSimpleName();

    private View mView;
    private Activity mActivity;
    private PullToRefreshListView resourceListView;
    private ResourceListAdapter adapter;

    private LinearLayout lin_tree_info;

    private TextView tv_tree_root;
    private TextView tv_tree_path;

    private LinearLayout lin_back;

    private EditText et_search_info;

    /**
     * Breadcrumb names from root to current node. init reads it, so it must be set before the view
     * is created.
     */
    private List<String> treeList = new ArrayList<String>();
    /**
     * Every node received so far, across all loaded pages, after permission filtering. Search
     * results and refreshes are built from it.
     */
    private List<Object> cacheList = new ArrayList<Object>();

    private ResourceControl rc;

    private int pid;
    private int nodeType;
    public static final int Req_Ctrl = 1;
    /**
     * Passed as the request type when pulling down to refresh.
     */
    public int pResType = 4;

    /**
     * Created with the fragment, so it handles messages on that thread's looper, normally the UI
     * thread.
     */
    private MsgHandler handler = new MsgHandler();

    /**
     * Next page to request. It is reset to 1 by resetReq and advanced only after a page actually
     * arrives in message 1.
     */
    private int curPage = 1;
    public int which_req = Req_Ctrl;
    public int RegTotalNum;
    public int SubControlUnitNum;
    public int RegSubRegionNum;
    public int CtrlSubRegionNum;
    private boolean isRegLast = false;
    private boolean isCameraLast = false;

    public List<String> getTreeList() {
        return treeList;
    }

    /**
     * Replaces the list reference. Call before onCreateView for the breadcrumb to reflect it.
     */
    public void setTreeList(List<String> treeList) {
        this.treeList = treeList;
    }
    
    public void setRegLast(boolean isRegLast) {
        this.isRegLast = isRegLast;
    }

    public void setCameraLast(boolean isCameraLast) {
        this.isCameraLast = isCameraLast;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getPid() {
        return pid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();

        mView = inflater.inflate(R.layout.pelnezo_resource_list, container, false);

        init();

        return mView;
    }

    /**
     * Only stops the refresh indicator; the list contents are left unchanged.
     */
    private void onGetNoMore() {
        resourceListView.onRefreshComplete();
    }

    /**
     * 刷新列表
     * 
     * @param data 数据源
     */
    private void refreshResList(List<Object> data) {
        // Clearing before setting keeps rows from an earlier filter out of the adapter.
        // onRefreshComplete ends any pull animation that triggered the reload.
        adapter.clearData();
        adapter.setData(data);
        adapter.notifyDataSetChanged();
        resourceListView.onRefreshComplete();
    }

    /**
    * 请求资源接口
    * 
    * @param type 请求资源类型
    */
    private void reqResList(int curPage, final int type, final int pid, final int pResType) {
        // The page is stored on the control before the background call, so the request reads the
        // page that was current when this method was called.
        rc.setCurPage(curPage);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                // Runs off the UI thread. Results arrive later through onMsg, not through this
                // task's return value.
                rc.reqResList(type, pid, pResType);
                return null;
            }
        }.execute();
    }

    /**
     * Counts init calls on this fragment instance. Only the first call starts a network load;
     * later view recreations reuse cacheList.
     */
    private int count = 0;

    /**
     * 初始化
     * 
     */
    private void init() {
        count++;

        rc = new ResourceControl(this);

        rc.setCallback(this);

        // The receiver updates cached cameras when a status-refresh broadcast arrives. It is
        // unregistered in onDestroy.
        Utils.registerAppReceiver(mActivity, mBroadcastReceiver, new IntentFilter("com.pelnezo.ivms8700.camera_status_refresh"));

        resourceListView = (PullToRefreshListView) mView.findViewById(R.id.list_view);
        adapter = new ResourceListAdapter(mActivity);

        LayoutInflater inflater = LayoutInflater.from(mActivity);

        LinearLayout common_search = (LinearLayout) inflater.inflate(R.layout.pelnezo_common_search, null);

        lin_tree_info = (LinearLayout) common_search.findViewById(R.id.lin_tree_info);
        lin_tree_info.setVisibility(View.GONE);

        tv_tree_root = (TextView) common_search.findViewById(R.id.tv_tree_root);
        tv_tree_path = (TextView) common_search.findViewById(R.id.tv_tree_path);

        lin_back = (LinearLayout) common_search.findViewById(R.id.lin_back);
        lin_back.setVisibility(View.GONE);

        // Breadcrumb rendering, for example ["Root","Area","Site"]: the root text becomes
        // "Root/Area/" and the path text becomes "Site". With a single entry, only the path is set
        // and the back control stays hidden.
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

        //点击返回键
        lin_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Going up a level is left to whoever listens for this broadcast. The fragment
                // does not remove itself.
                mActivity.sendBroadcast(new Intent("com.pelnezo.ivms8700.resource_frag_remove"));
            }
        });

        et_search_info = (EditText) common_search.findViewById(R.id.et_search_info);

        et_search_info.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

                // With nothing loaded there is nothing to filter. This also makes the setText("")
                // in resetReq a no-op for search, because the cache has just been cleared.
                if (cacheList.size() > 0) {
                    getSearchData();
                }
            }
        });

        ListView mListView = resourceListView.getRefreshableView();

        // The search bar and breadcrumb are a list header, so they scroll with the rows rather
        // than staying fixed.
        mListView.addHeaderView(common_search, null, true);

        LinearLayout common_list_footer = (LinearLayout) inflater.inflate(R.layout.pelnezo_common_list_footer, null);

        mListView.addFooterView(common_list_footer, null, true);

        resourceListView.setAdapter(adapter);

        resourceListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pResType is passed as the request type, while the current nodeType is passed as
                // the last argument.
                resetReq(pResType, pid, nodeType);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                if (cacheList != null) {
                    int size = cacheList.size();

                    if (size > 0) {
                        // Assumes every cached entry is a SubResourceNodeBean.
                        SubResourceNodeBean node = (SubResourceNodeBean) cacheList.get(size - 1);

                        // If the last cached node has type 3, no further page is requested;
                        // message 4 just redisplays the cache and ends the pull animation.
                        if (node.getNodeType() == 3) {
                            handler.sendEmptyMessage(4);
                            return;
                        }
                    }
                }

                // Uses type 7 and the current curPage, which message 1 advances after each page
                // arrives.
                reqResList(curPage, 7, pid, nodeType);
            }

        });

        // On the first view creation, this shows the refreshing state to start loading. On later
        // ones the cached rows are shown directly with no request.
        if (count == 1) {
            resourceListView.setRefreshing(true);
        } else {
            refreshResList(cacheList);
        }
    }

    /**
     * 重置参数，重新请求列表
     * 
     */
    private void resetReq(int type, int pid, int nodeType) {
        // Order matters. The cache and adapter are emptied and the page reset before the new
        // request is issued. The search text is cleared afterwards, and because the cache is
        // already empty, the text watcher does not filter.
        cacheList.clear();
        
        adapter.clearData();
        adapter.notifyDataSetChanged();
        
        curPage = 1;

        reqResList(curPage, type, pid, nodeType);

        et_search_info.setText("");
        et_search_info.clearFocus();

        isRegLast = false;
        isCameraLast = false;
    }

    @Override
    public void onMsg(int wht, Object data) {
        // May be called from the worker thread running reqResList. Forwarding through the handler
        // moves the UI work onto the handler's thread.
        Message msg = new Message();
        msg.what = wht;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    private final class MsgHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg != null) {

                switch (msg.what) {
                    // Root control center received: the breadcrumb is reset to just its name, it
                    // becomes the current node with nodeType 1, and its first page is requested
                    // with type 7.
                    case 0: {
                        if (null != rc) {
                            lin_tree_info.setVisibility(View.VISIBLE);
                            RootCtrlCenter root = (RootCtrlCenter) msg.obj;
                            tv_tree_path.setText(root.getName());
                            treeList.clear();
                            treeList.add(root.getName());
                            setPid(root.getId());
                            setNodeType(1);
                            reqResList(curPage, 7, pid, nodeType);
                        }
                    }
                        break;
                    case 1: {
                        if (msg.obj instanceof List) {
                            try {
                                List<SubResourceNodeBean> list = (List<SubResourceNodeBean>) msg.obj;
                                
                                Iterator<SubResourceNodeBean> i = list.iterator();
                                while (i.hasNext()) {
                                    SubResourceNodeBean node = i.next();
                                    // Camera nodes (type 3) have their capabilities analysed
                                    // first. Those with neither live nor playback permission are
                                    // dropped through the iterator, so the list is not modified
                                    // while looping.
                                    if (3 == node.getNodeType()) {
                                        ResourceUtil.analystLiveAndPlaybackCapability(node);
                                        if (!node.isHasPermissionLive()
                                                && !node.isHasPermissionPlayback()) {
                                            i.remove();
                                        }
                                    }
                                }  
                                cacheList.addAll(list);
                            } catch (Exception e) {
                                e.printStackTrace();
                                cacheList.addAll((List<Object>) msg.obj);
                            }
                            
                            Logger.i(TAG, "cacheList--->" + cacheList);
                            refreshResList(cacheList);
                            // Incremented only after a successful page, so a failed or empty
                            // response leaves the next pull-up asking for the same page.
                            curPage++;
                        }
                    }
                        break;
                    case 4: {
                        refreshResList(cacheList);
                    }

                        break;
                    // Any other code only stops the refresh indicator, leaving the list and page
                    // counter as they are.
                    default:
                        onGetNoMore();
                        break;
                }

            }
        }
    }

    /**
    * 搜索功能
    * 
    */
    private void getSearchData() {
        adapter.clearData();

        // The empty-query branch hands the adapter the cacheList reference itself, not a copy.
        List<Object> data = null;
        // An empty or whitespace-only query shows the whole cache again. Otherwise the match is a
        // case-insensitive substring of the name: "gate" matches "North Gate 2". Entries with an
        // empty name never match.
        if (StringUtil.isStrEmpty(et_search_info.getText().toString().trim())) {
            data = cacheList;
        } else {
            data = new ArrayList<Object>();
            String searchStr = et_search_info.getText().toString().trim().toLowerCase();
            for (int i = 0; i < cacheList.size(); i++) {

                SubResourceNodeBean item = (SubResourceNodeBean) cacheList.get(i);
                if (!StringUtil.isStrEmpty(item.getName()) && item.getName().toLowerCase().contains(searchStr)) {
                    data.add(item);
                }
            }
        }

        adapter.setData(data);
        adapter.notifyDataSetChanged();

        resourceListView.onRefreshComplete();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // The action is checked for emptiness first, so equals() is never called on a null
                // action.
                if (!StringUtil.isStrEmpty(intent.getAction())) {
                    if (intent.getAction().equals("com.pelnezo.ivms8700.camera_status_refresh")) {
                        // The local rc shadows the fragment's ResourceControl field inside this
                        // method.
                        Camera rc = (Camera) intent.getSerializableExtra("Camera");

                        for (int i = 0; i < cacheList.size(); i++) {
                            // Only Camera entries are considered. A match is found by ID and has
                            // its name, capability, system code, online state and type overwritten
                            // in place.
                            if (cacheList.get(i) instanceof Camera) {
                                if (rc.getID().equals(((Camera) cacheList.get(i)).getID())) {
                                    ((Camera) cacheList.get(i)).setName(rc.getName());
                                    ((Camera) cacheList.get(i)).setUserCapability(rc.getUserCapability());//用户权限
                                    ((Camera) cacheList.get(i)).setSysCode(rc.getSysCode());
                                    ((Camera) cacheList.get(i)).setIsOnline(rc.getIsOnline());//在线状态
                                    ((Camera) cacheList.get(i)).setType(rc.getType());//摄像头类型
                                }
                            }
                        }

                        // The filter is cleared so the refreshed list shows the whole cache,
                        // including any updated camera that the query might have hidden.
                        et_search_info.setText("");
                        et_search_info.clearFocus();

                        refreshResList(cacheList);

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

            super.onDestroy();

            // After unregistering, the field is set to null, so this block does not try to
            // unregister a second time. Any exception from unregistering is caught and logged.
            if (mBroadcastReceiver != null) {
                mActivity.unregisterReceiver(mBroadcastReceiver);
                mBroadcastReceiver = null;
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    public int getNodeType() {
        return nodeType;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

}
