/*
 * Shows the map resources as a pull-to-refresh tree and reports the confirmed node to the host
 * MapStaticRootActivity. The first automatic load and every pull-down start DataRequestTask, whose
 * background step calls MapHandle.getMapList. mHandler, which is handed to MapHandle, receives the
 * finish and error messages. On finish it copies the list into mapList and builds the root level
 * with initTreeData(null). Clicking a node checks it, unchecks the previous node and, the first
 * time, builds its children from mapList by matching pId; the confirm button passes the selected
 * node and its root-to-node names to OnConfirmBtnClickListener.
 */
package com.pelnezo.ivms8700.map;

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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.framework.utils.StringUtil;
import com.framework.utils.Toaster;
import com.framework.utils.UIUtils;
import com.handmark.pulltorefresh.library.IFirstAutoLoadListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.map.bean.MapListItem;
import com.pelnezo.ivms8700.map.business.MapHandle;
import com.pelnezo.ivms8700.map.business.MapResTreeItemHolder;
import com.pelnezo.ivms8700.util.Logger;
import com.treeview.model.TreeNode;
import com.treeview.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：地图模块的资源列表以树状结构来展示
 * <p>
 * 功能： 加载树数据、处理树点击监听事件、对外暴露一个确定按钮点击接口
 */
public class MapResTreeFragment extends Fragment implements View.OnClickListener {

    /**
     * 日志标签
     */
    private static final String TAG = MapResTreeFragment.class.getSimpleName();

    /**
     * Handler消息：数据加载任务已完成
     */
    private static final int DATA_REQUEST_TASK_FINISH = 0x5;

    /**
     * Handler消息：数据加载任务出错
     */
    private static final int DATA_REQUEST_TASK_ERROR = 0x6;

    /**
     * TreeView 的 key - 用于保存/恢复 每个点的 展开、折叠状态
     */
    private static final String STATE_STORE_DATA = "STATE_STORE_DATA";

    /**
     * 向外回调接口
     */
    private OnConfirmBtnClickListener confirmBtnClickListener;

    /**
     * TreeView控件
     */
    private AndroidTreeView treeView;

    /**
     * 当前 TreeNode 的数据实体类
     */
    private MapListItem curNodeBean;

    /**
     * 当前选中的 TreeNode对象
     */
    private TreeNode curTreeNode;

    /**
     * TreeView控件的 root 对象
     */
    private TreeNode rootTreeNode;

    /**
     * TreeView控件的容器
     */
    private PullToRefreshScrollView refreshView;

    /**
     * 根布局容器对象
     */
    private ViewGroup rootContainer;

    /**
     * Created in onCreateView with the host and mHandler, and called from DataRequestTask's
     * background thread.
     */
    private MapHandle mapHandle;

    /**
     * 宿主Activity
     */
    private MapStaticRootActivity mActivity;

    /**
     * 要实时显示的导航条的数据
     */
    private ArrayList<String> naviNameList = new ArrayList<String>();

    /**
     * 是否需要自动选择 root 下的第一个子节点
     */
    private boolean isNeedAutoChooseFirstNode = true;
    /**
     * 地图列表数据
     */
    private List<MapListItem> mapList;

    /**
     * At most one running instance is kept; the success branch of mHandler cancels it and sets it
     * to null so the next request builds a fresh task.
     */
    private DataRequestTask task;
    /**
     * 判断是不是第一次加载
     */
    private boolean isFristLoad = true;

    /**
     * 是否需要执行点击确定按钮的动作
     */
    private boolean isNeedPerformClickConfirmBtn = true;

    /**
     * Registered on the host in onCreateView and unregistered in onDestroy; a matching broadcast
     * only puts the scroll view into its refreshing state.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The IntentFilter already limits delivery to this action, and the empty check keeps
            // equals from running on a null action.
            if (!StringUtil.isStrEmpty(intent.getAction()) && intent.getAction().equals("com.pelnezo.ivms8700.msg_unred_refresh")) {
                // 消息推送的广播接收,先刷新最新主页
                refreshView.setRefreshing(true);
            }
        }
    };

    /**
     * 点击树子节点的监听事件
     */
    private final TreeNode.TreeNodeClickListener treeNodeClickListener = new TreeNode.TreeNodeClickListener() {

        @Override
        public void onClick(TreeNode node, Object value, boolean isChildGot) {

            // Nodes that do not carry a MapListItem, such as the bare root node, are ignored
            // entirely.
            if (!(value instanceof MapListItem)) return;

            MapListItem bean = (MapListItem) value;
            curNodeBean = bean;
            curTreeNode = node;

            // 获得上一次被选中的节点项
            TreeNode lastSelectedNode = treeView.getCurSelectedNode();
            // Clicking the already selected node leaves the check boxes as they are, but its
            // children are still built if they have not been fetched yet.
            if (lastSelectedNode != node) {
                // 设置上一项的状态
                if (lastSelectedNode != null) {
                    // The cast holds for every node built in initTreeData, since each one gets a
                    // MapResTreeItemHolder.
                    MapResTreeItemHolder holder = (MapResTreeItemHolder) lastSelectedNode.getViewHolder();
                    holder.getBtnCheck().setChecked(false);
                }
                // 设置当前项的状态
                MapResTreeItemHolder holder = (MapResTreeItemHolder) node.getViewHolder();
                holder.getBtnCheck().setChecked(true);
            }

            // 设置当前所选的树节点
            treeView.setCurSelectedNode(node);

            // 数据并没有加载的时候才需要解析数据
            if (!isChildGot) {
                initTreeData(curNodeBean);//找出子节点动态添加
            }

        }
    };

    /**
     * 解析树数据：parent 为空时解析 root 节点，否则解析其子节点
     */
    private void initTreeData(MapListItem parent) {
        // Before the first successful load mapList is null and the tree is left untouched.
        if (mapList != null) {
            int size = mapList.size();
            ArrayList<TreeNode> treeList = new ArrayList<TreeNode>();
            TreeNode treeNode;
            MapListItem root = null;
            if (parent == null) {//解析root节点
                String id;
                for (int i = 0; i < size; i++) {
                    id = mapList.get(i).getId();
                    // Every item whose id is "root", ignoring case, becomes a top-level node; if
                    // several match, the last one decides the navigator name and the map that is
                    // opened.
                    if (id.equalsIgnoreCase("root")) {
                        root = mapList.get(i);
                        treeNode = new TreeNode(mapList.get(i)).setViewHolder(new MapResTreeItemHolder(mActivity));
                        treeNode.setClickListener(treeNodeClickListener);
                        treeList.add(treeNode);
                    }
                }
                ArrayList<String> arrayList = new ArrayList<String>();
                if (root != null) {
                    arrayList.add(root.getName());
                    mActivity.updateNavigator(arrayList);
                }
                // 只有数据加载成功，并且为第一次进入时，才需要模拟自动点击确定按钮
                if (isNeedPerformClickConfirmBtn) {
                    isNeedPerformClickConfirmBtn = false;
                    // The first load skips the layout toggle and only initializes the map; later
                    // loads toggle first. This block runs only once, because the flag is never set
                    // back to true, and root is passed on even when no item matched and it is
                    // null.
                    if (!isFristLoad) {
                        mActivity.toggleFuncLayout();
                    }
                    mActivity.initMapByNode(root);// 该步初始化地图
                }
            } else {//解析子节点
                // A child is any item whose pId equals the parent id ignoring case, so parent "A1"
                // adopts items with pId "a1" and "A1"; a null parent id leaves the tree unchanged.
                String pid, id = parent.getId();
                if (id == null) return;
                for (int i = 0; i < size; i++) {
                    pid = mapList.get(i).getpId();
                    if (id.equalsIgnoreCase(pid)) {
                        treeNode = new TreeNode(mapList.get(i)).setViewHolder(new MapResTreeItemHolder(mActivity));
                        treeNode.setClickListener(treeNodeClickListener);
                        treeList.add(treeNode);
                    }
                }
            }

            // New nodes hang under the clicked node, or under the invisible root when nothing is
            // selected, which onRefresh ensures by clearing curTreeNode.
            TreeNode node = curTreeNode == null ? rootTreeNode : curTreeNode;
            // 如果此刻正在下拉刷新，则移除已有的子节点数据，再添加
            if (refreshView.isRefreshing()) {
                // During a pull-to-refresh the old children are dropped first, so the reload
                // replaces them instead of adding to them.
                node.removeAllChildren();
            }
            node.addChildren(treeList);
            treeView.expandNode(node);
        }
    }

    /**
     * 执行加载数据任务
     */
    private void executeDataRequestTask() {
        // AsyncTask instances can run only once, so each request gets a new task; a call that
        // arrives while a task is RUNNING is dropped.
        if (task == null || AsyncTask.Status.RUNNING != task.getStatus()) {
            task = new DataRequestTask();
            task.execute();
        }
    }

    /**
     * Replaces the cached names only when the input has entries; null or empty input returns the
     * previous names unchanged, and the same list instance is returned every time.
     */
    private ArrayList<String> getNavigatorNameList(List<String> arrayList) {
        if (arrayList != null && !arrayList.isEmpty()) {
            naviNameList.clear();
            naviNameList.addAll(arrayList);
        }

        return naviNameList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger.i(TAG, "onCreateView called");
        // The cast requires the host to be a MapStaticRootActivity.
        mActivity = (MapStaticRootActivity) getActivity();// 记录宿主者
        // 加载根布局容器
        rootContainer = (ViewGroup) inflater.inflate(R.layout.layout_map_res_fragment, container, false);

        refreshView = (PullToRefreshScrollView) rootContainer.findViewById(R.id.resource_view_list);

        // 给确定按钮添加点击监听
        View bottomBtn = rootContainer.findViewById(R.id.map_res_bottom_btn);
        if (bottomBtn != null) bottomBtn.setOnClickListener(this);

        // Built before initRefreshView so it exists when the first auto load fires.
        mapHandle = new MapHandle(mActivity, mHandler);

        // 初始化refreshView
        initRefreshView();

        // 初始化TreeView
        initTreeView();

        // 处理序列化后的数据 - 保存树每个点的 展开/折叠状态
        if (savedInstanceState != null) {
            // Restoring must follow initTreeView, which creates treeView.
            String state = savedInstanceState.getString(STATE_STORE_DATA);
            if (!TextUtils.isEmpty(state)) {
                treeView.restoreState(state);
            }
        }
        getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter("com.pelnezo.ivms8700.msg_unred_refresh"));
        return rootContainer;
    }

    /**
     * 初始化refreshView
     */
    private void initRefreshView() {

        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // 下拉刷新时，首先移除在列表中选中的项
                treeView.setCurSelectedNode(null);
                curTreeNode = null;
                isNeedAutoChooseFirstNode = true;
                executeDataRequestTask();
            }
        });

        refreshView.setFirstAutoLoadListener(new IFirstAutoLoadListener() {

            @Override
            public void onFirstAutoLoad() {

                // While this flag is true, a failed load shows no generic error toast and does not
                // toggle the function layout.
                isFristLoad = true;

                executeDataRequestTask();

                Logger.i(TAG, "onGlobalLayout called");
            }
        });
    }

    /**
     * 处理地图资源树形列表
     */
    private void initTreeView() {

        // 构建 一个根Node对象
        rootTreeNode = TreeNode.root();
        // 构建TreeView控件
        treeView = new AndroidTreeView(mActivity, rootTreeNode);
        treeView.setDefaultAnimation(true);
        treeView.setUse2dScroll(false);// 关闭2维滚动
        treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);// 设置默认样式
        View view = treeView.getView();
        // The tree is nested inside the pull-to-refresh scroll view, so the tree itself has 2D
        // scrolling switched off.
        refreshView.getRefreshableView().addView(view);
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.i(TAG, "onAttach called");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存树每个点的 展开/折叠状态
        outState.putString(STATE_STORE_DATA, treeView.getSaveState());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mBroadcastReceiver) {
            // Nulling the receiver keeps a repeated onDestroy from unregistering it twice.
            getActivity().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        Logger.i(TAG, "onDestroy");
    }

    /**
     * 对外暴露了一个确定按钮的点击事件接口
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.map_res_bottom_btn:
                TreeNode node = treeView.getCurSelectedNode();
                // Without a selection the user is asked to choose a map and the listener is not
                // called.
                if (node == null) {
                    Toaster.showShort(mActivity, R.string.choose_map);
                    return;
                }

                if (null != confirmBtnClickListener) {
                    // isCur is always true from this button.
                    confirmBtnClickListener.onConfirmClick(node, getNavigatorNameList(node.getRootToCurNodeNameArr()), true);
                }

                break;
            default:
                break;
        }
    }

    /**
     * 类描述：后台执行树数据加载的异步任务
     */
    private class DataRequestTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Navigation toggling stays disabled until mHandler receives either a finish or an
            // error message, both of which re-enable it.
            mActivity.setTogglePressNavi(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // 获取地图列表
                mapHandle.getMapList();
            } catch (Exception e) {
                // Exceptions are only printed here; the UI is updated solely by the messages
                // mapHandle posts to mHandler.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Cleared whatever the result, so later failures show toasts and toggle the function
            // layout.
            isFristLoad = false;
        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case DATA_REQUEST_TASK_FINISH:
                    mActivity.setTogglePressNavi(true);
                    // Only a List payload rebuilds the tree; mapList is created once and
                    // afterwards cleared and refilled in place.
                    if (msg.obj != null && msg.obj instanceof List) {
                        List<MapListItem> list = (List<MapListItem>) msg.obj;
                        if (mapList == null) {
                            mapList = new ArrayList<MapListItem>();
                        } else {
                            mapList.clear();
                        }
                        mapList.addAll(list);
                        //初始化数据
                        initTreeData(null);
                        UIUtils.cancelProgressDialog();
                        //下拉刷新结束
                        if (null != refreshView && refreshView.isRefreshing()) {
                            refreshView.onRefreshComplete();
                        }
                        task.cancel(true);
                        task = null;

                    }
                    break;
                case DATA_REQUEST_TASK_ERROR:
                    mActivity.setTogglePressNavi(true);
                    // A null payload means a generic failure, shown only after the first load; a
                    // non-null payload is shown as its text even on the first load.
                    if (msg.obj == null) {

                        if (!isFristLoad) {
                            Toaster.showLong(mActivity, R.string.getDataFail);
                        }
                    } else {

                        Toaster.showLong(mActivity, msg.obj.toString());
                    }

                    if (null != refreshView && refreshView.isRefreshing()) {
                        refreshView.onRefreshComplete();
                    }

                    // The navigator is cleared only when nothing has ever loaded, so an earlier
                    // tree stays on screen after a failed refresh.
                    if (mapList == null) {
                        mActivity.updateNavigator(null);
                    }

                    if (!isFristLoad) {
                        mActivity.toggleFuncLayout();
                    }

                    break;
                default:
                    break;
            }
        }

    };

    public void setConfirmBtnClickListener(OnConfirmBtnClickListener confirmBtnClickListener) {
        this.confirmBtnClickListener = confirmBtnClickListener;
    }

    /**
     * 类描述：点击确定按钮的回调接口
     */
    public interface OnConfirmBtnClickListener {

        /**
         * 当点击确定按钮时的回调
         *
         * @param node      当前所选的 TreeNode 项
         * @param naviNames 导航条显示的名称列表
         * @param isCur     当前所选的项是否来自树默认打开的展开项
         */
        void onConfirmClick(TreeNode node, ArrayList<String> naviNames, boolean isCur);
    }
}
