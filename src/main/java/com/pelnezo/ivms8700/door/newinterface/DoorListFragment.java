/*
 * Shows door-access resources in a pull-to-refresh list, with a header holding a search box, a
 * breadcrumb path and a back link. Requests go to DoorControl on an AsyncTask, and results come
 * back through onMsg, which reposts them to MsgHandler. The handler appends each page to
 * cacheList, redraws the list and advances curPage. Message 0 carries a root control center, which
 * resets the path and requests its children. Search filters cacheList into the adapter without
 * changing it, and a door-status broadcast patches matching Door entries in cacheList and redraws.
 */
package com.pelnezo.ivms8700.door.newinterface;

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
import com.pelnezo.ivms8700.door.bean.Door;
import com.pelnezo.ivms8700.door.bean.DoorDetail;
import com.pelnezo.ivms8700.resource.bean.RootCtrlCenter;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DoorListFragment extends Fragment implements MsgCallback {
    
    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    private View mView;
    private Activity mActivity;
    private PullToRefreshListView doorListView;
    
    // 门禁资源操作(请求资源列表和格式化资源的操作类)
    private DoorControl rc;
    /**
     * 上层门禁资源中心名字的集合
     */
    private List<String> treeList = new ArrayList<String>();
    /**
     * 门禁通道列表数据保存
     */
    private DoorListAdapter adapter;
    /**
     * Holds every node received since the last reset, across pages. Search, pull-up paging and the
     * status receiver all read it, and only resetReq clears it.
     */
    private List<Object> cacheList = new ArrayList<Object>();
    /**
     * Passed as the request type on pull-down reset, while paging and root requests use type 7.
     */
    public int pResType = 4;// 跳转到门禁列表界面的系统根资源类型
    /**
     * Created when the fragment is constructed, so it binds to the looper of the constructing
     * thread.
     */
    private MsgHandler handler = new MsgHandler();
    private int nodeType;// 当前资源类型
    private int pid;// 当前资源id
    /**
     * Starts at 1, grows by one after each list page is handled, and returns to 1 in resetReq.
     */
    private int curPage = 1;// 当前页
    public static final int Req_Ctrl = 1;// 请求控制资源
    public static final int Req_CtrlRegion = 2;// 请求控制资源的子域资源
    public static final int Req_RegRegion = 3;// 请求子域资源的子域资源
    public static final int Req_Door = 4;// 请求子域资源的门禁通道
    public int CtrlSubRegionNum;// 当前请求的控制资源节点下子域资源的总数
    public int RegSubRegionNum;// 当前请求的子域资源节点下子域资源的总数
    public int RegTotalNum;// 当前请求的子域资源节点下资源总数
    public int SubControlUnitNum;// 当前请求的控制资源节点下控制资源的总数
    public int which_req = Req_Ctrl;// 当前要请求的频道类型的初始化类型
    private boolean isRegLast = false;// 是否是最末子域
    private boolean isDoorLast = false;// 是否存在下级门禁
    private LinearLayout lin_tree_info;// 顶层目录
    /**
     * 顶层目录(子结点)
     */
    private TextView tv_tree_root;
    /**
     * 顶层目录(树状结构)
     */
    private TextView tv_tree_path;
    private EditText et_search_info;// 搜索框
    /**
     * Incremented by every init call (one per onCreateView), so 1 means the first build and later
     * values mean the view is being rebuilt.
     */
    private int count = 0;// init 调用次数
    private LinearLayout lin_back;

    /**
     * Returns the live list, so changes made by a caller show up in the path drawn by init.
     */
    public List<String> getTreeList() {
        return treeList;
    }

    /**
     * Must be set before onCreateView for init to draw this path.
     */
    public void setTreeList(List<String> treeList) {
        this.treeList = treeList;
    }

    public int getNodeType() {
        return nodeType;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public void setRegLast(boolean isRegLast) {
        this.isRegLast = isRegLast;
    }

    public void setDoorLast(boolean isDoorLast) {
        this.isDoorLast = isDoorLast;
    }

    /**
     * Used as the parent id in every request this fragment sends.
     */
    public void setPid(int pId) {
        this.pid = pId;
    }

    public int getPid() {
        return pid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for init, the back link and the receiver unregistration in onDestroy.
        mActivity = getActivity();
        mView = inflater.inflate(R.layout.pelnezo_resource_list, container, false);
        // init looks up its views in mView, so it must run after the inflate above.
        init();
        return mView;
    }

    /**
     * Only stops the refresh indicator and leaves the list unchanged.
     */
    private void onGetNoMore() {
        doorListView.onRefreshComplete();
    }

    /**
     * 根据数据源刷新界面
     */
    private void refreshResList(List<Object> data) {
        // Clears and refills the adapter, then notifies it, then ends any refresh animation.
        adapter.clearData();
        adapter.setData(data);
        adapter.notifyDataSetChanged();
        doorListView.onRefreshComplete();
    }

    /**
     * 执行门禁资源获取
     */
    private void reqResList(int curPage, int type, int pid, int nodeType) {
        // The page is set on rc before the task starts, so rc.reqResList sees it. Results return
        // later through onMsg.
        rc.setCurPage(curPage);
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                rc.reqResList(type, pid, nodeType);
                return null;
            }
        };
        task.execute();
    }

    private void init() {
        count++;
        // Listens for door-status changes and registers again each time init runs.
        Utils.registerAppReceiver(mActivity, mBroadcastReceiver, new IntentFilter(
                "com.pelnezo.ivms8700.door_status_refresh"));
        // 注册数据源和adapter
        rc = new DoorControl(this);
        rc.setCallback(this);
        doorListView = (PullToRefreshListView) mView.findViewById(R.id.list_view);
        adapter = new DoorListAdapter(mActivity);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // 设置header
        LinearLayout common_search = (LinearLayout) inflater.inflate(R.layout.pelnezo_common_search,
                null);
        // 显示树状资源信息的布局
        lin_tree_info = (LinearLayout) common_search.findViewById(R.id.lin_tree_info);
        lin_tree_info.setVisibility(View.GONE);
        tv_tree_root = (TextView) common_search.findViewById(R.id.tv_tree_root);
        tv_tree_path = (TextView) common_search.findViewById(R.id.tv_tree_path);
        lin_back = (LinearLayout) common_search.findViewById(R.id.lin_back);
        lin_back.setVisibility(View.GONE);
        // With treeList ["A", "B", "C"], the root shows "A/B/", the path shows "C" and back is
        // visible. With ["A"], only the path "A" shows and back stays hidden.
        if (treeList.size() > 0) {
            // 显示父目录
            lin_tree_info.setVisibility(View.VISIBLE);

            if (treeList.size() > 1) {
                lin_back.setVisibility(View.VISIBLE);

                String str = "";
                for (int i = 0; i < treeList.size() - 1; i++) {
                    str += treeList.get(i) + "/";
                }
                // 判断是否是二级目录，二级目录显示返回按钮
                tv_tree_root.setText(str);
                tv_tree_path.setText(treeList.get(treeList.size() - 1));
            } else {
                tv_tree_path.setText(treeList.get(0));
            }
        }
        lin_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 发送广播让fragment消失
                Intent intent = new Intent("com.pelnezo.ivms8700.door_frag_remove");
                // The fragment does not remove itself; whichever receiver handles this action
                // does.
                mActivity.sendBroadcast(intent);
            }
        });
        // 设置搜索框
        et_search_info = (EditText) common_search.findViewById(R.id.et_search_info);
        et_search_info.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing does nothing until some data has been cached.
                if (cacheList.size() > 0)
                    getSearchData();// 搜索
            }
        });
        ListView mListView = doorListView.getRefreshableView();
        // The header and footer are added before setAdapter, which older ListView versions
        // require.
        mListView.addHeaderView(common_search, null, true);

        // 设置footer
        LinearLayout common_list_footer = (LinearLayout) inflater.inflate(
                R.layout.pelnezo_common_list_footer, null);
        mListView.addFooterView(common_list_footer, null, true);
        doorListView.setAdapter(adapter);
        // 注册监听器
        doorListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 重置查询
                resetReq(pResType, pid, nodeType);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (null != cacheList) {
                    int size = cacheList.size();
                    if (size > 0) {
                        // If the last cached node has node type 3, no request is sent. Req_Door
                        // just redraws the cache and stops the indicator.
                        SubResourceNodeBean nodeBean = (SubResourceNodeBean) cacheList.get(size - 1);
                        if (nodeBean.getNodeType() == 3) {
                            // 表示已经获取到所有的门禁设备
                            handler.sendEmptyMessage(Req_Door);
                            return;
                        }
                    }
                }
                // Otherwise asks for the page in curPage under the current pid and nodeType.
                reqResList(curPage, 7, pid, nodeType);
            }
        });
        // The first build shows the refreshing state, while a rebuilt view redraws the cache
        // without a new request.
        if (count == 1) {
            // 首次请求数据设置手动刷新
            doorListView.setRefreshing(true);
        } else {
            // 根据数据刷新界面
            refreshResList(cacheList);
        }
    }

    /**
     * 重置请求状态
     */
    private void resetReq(int type, int pId, int nodeType) {
        // The cache and adapter are emptied before the request, so the incoming page 1 is appended
        // to an empty list.
        cacheList.clear();
        adapter.clearData();
        adapter.notifyDataSetChanged();
        curPage = 1;
        reqResList(curPage, type, pId, nodeType);
        // Clearing the text fires afterTextChanged, but the cache is already empty, so no search
        // runs.
        et_search_info.setText("");
        et_search_info.clearFocus();
        isRegLast = false;
        isDoorLast = false;
    }

    @Override
    public void onMsg(int msgId, Object data) {
        // Callbacks may arrive off the main thread, so the id and data are wrapped in a Message
        // and handled in MsgHandler.
        Message msg = new Message();
        msg.what = msgId;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    /**
     * 根据关键字段进行比较搜索
     */
    private void getSearchData() {
        adapter.clearData();
        List<Object> list;
        // An empty or all-space query shows the whole cache. Otherwise the query is matched
        // case-insensitively, so " Gate " matches "Main GATE".
        if (StringUtil.isStrEmpty(et_search_info.getText().toString().trim())) {
            list = cacheList;
        } else {
            list = new ArrayList<Object>();
            String searchLower = et_search_info.getText().toString().trim().toLowerCase();
            for (int i = 0; i < cacheList.size(); i++) {
                SubResourceNodeBean nodeBean = (SubResourceNodeBean) cacheList.get(i);
                // Nodes with an empty name never match a non-empty query.
                if (!StringUtil.isStrEmpty(nodeBean.getName())
                        && nodeBean.getName().toLowerCase().contains(searchLower)) {
                    list.add(nodeBean);
                }
            }
        }

        // Only the adapter gets the filtered list, and cacheList stays complete.
        adapter.setData(list);
        adapter.notifyDataSetChanged();
        doorListView.onRefreshComplete();
    }

    @SuppressLint("HandlerLeak")
    private final class MsgHandler extends Handler {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != msg) {
                RootCtrlCenter rootCtrlCenter;
                switch (msg.what) {
                // Root control center: the path restarts at its name, then its children are
                // requested with type 7.
                case 0:
                    if (null != rc) {
                        lin_tree_info.setVisibility(View.VISIBLE);
                        rootCtrlCenter = (RootCtrlCenter) msg.obj;
                        tv_tree_path.setText(rootCtrlCenter.getName());
                        treeList.clear();// 当前请求的是根资源中心，之前资源信息清空
                        // 把当前的路径用集合装起来
                        treeList.add(rootCtrlCenter.getName());
                        setPid(rootCtrlCenter.getId());
                        setNodeType(1);
                        // Uses the current curPage, which is not reset here.
                        reqResList(curPage, 7, pid, nodeType);// 请求下级门禁列表
                    }
                    break;
                case 1:
                    // A non-List payload is ignored and curPage is not advanced.
                    if (msg.obj instanceof List<?>) {
                        cacheList.addAll((List<Object>) msg.obj);
                        Logger.i(TAG, "cacheList--->" + String.valueOf(cacheList));
                        refreshResList(cacheList);
                        // Advancing after each page makes the next pull-up ask for the following
                        // page.
                        curPage++;
                    }
                    break;
                // 门禁点请求数据完毕
                case Req_Door:
                    refreshResList(cacheList);
                    break;
                // Any other id only ends the refresh, leaving the list unchanged.
                default:
                    onGetNoMore();
                    break;
                }
            }
        }
    }

    // 门禁状态刷新数据源
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (StringUtil.isStrEmpty(intent.getAction()))
                    return;
                if (intent.getAction().equals("com.pelnezo.ivms8700.door_status_refresh")) {
                    // Matches entries by ID and copies name, position, capability, system code,
                    // online flag and state from the broadcast detail.
                    DoorDetail mDetail = (DoorDetail) intent.getSerializableExtra("DoorDetail");
                    // 发送广播后，更新数据源(doorInfo)
                    for (int i = 0; i < cacheList.size(); i++) {
                        // Only Door instances are compared. There is no break, so every entry with
                        // the same ID is updated.
                        if (cacheList.get(i) instanceof Door) {
                            if (mDetail.getID().equals(((Door) cacheList.get(i)).getID())) {
                                ((Door) cacheList.get(i)).setName(mDetail.getName());// 名称
                                ((Door) cacheList.get(i)).setDoorPosition(mDetail.getPosition());// 门禁地址
                                ((Door) cacheList.get(i)).setUserCapability(mDetail
                                        .getUserCapability());// 获取权限
                                ((Door) cacheList.get(i)).setSysCode(mDetail.getSysCode());
                                ((Door) cacheList.get(i)).setIsOnline(mDetail.getIsOnline());
                                ((Door) cacheList.get(i)).setState(mDetail.getState());
                            }
                        }
                    }
                    // 刷新数据后清空搜索文本
                    et_search_info.setText("");
                    // The search box is cleared so the redraw below shows the full updated cache,
                    // not a stale filter.
                    et_search_info.clearFocus();
                    // 再次刷新数据源
                    refreshResList(cacheList);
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
            // Unregistering runs after super.onDestroy, and any exception from it is printed so
            // destruction still completes.
            mActivity.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
