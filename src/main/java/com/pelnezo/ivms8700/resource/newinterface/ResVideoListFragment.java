/*
 * Shows a lazily loaded resource tree inside a pull-to-refresh scroll view. onCreateView builds
 * the tree and starts a root load, and pulling down reloads the root. Clicking a node that is not
 * of type 3 and whose children are not yet fetched loads its children. Clicking a type 3 node
 * highlights it and marks it as the selected node, which getPlayResData reads. DataRequestTask
 * shares curNodeBean with the click listener as the parent to query, fills tmpSubNodeBeanList from
 * the network callbacks, and turns that list into tree nodes in onPostExecute. The task field
 * allows only one loader to run at a time.
 */
package com.pelnezo.ivms8700.resource.newinterface;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.framework.utils.Toaster;
import com.framework.utils.UIUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.resource.ResourceUtil;
import com.pelnezo.ivms8700.resource.bean.RootCtrlCenter;
import com.pelnezo.ivms8700.resource.bean.SubResourceBody;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.resource.bean.SubResourceParam;
import com.pelnezo.ivms8700.resource.newinterface.bean.ControlUnitBody;
import com.pelnezo.ivms8700.resource.newinterface.business.ResDataBusiness;
import com.pelnezo.ivms8700.resource.newinterface.holder.ResTreeItemHolder;
import com.pelnezo.ivms8700.util.Logger;
import com.treeview.model.TreeNode;
import com.treeview.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

/**
 * 资源菜单界面
 * 
 */
public class ResVideoListFragment extends Fragment implements android.view.View.OnClickListener,
    ResourceFuncFragment.ResourceOperator
{
    /**
     * Prefix for the request and response log lines written by the network callbacks.
     */
    private static final String TAG = ResVideoListFragment.class.getSimpleName();

    /**
     * Created in initTreeView. It also holds the current selection: the click listener sets it and
     * getPlayResData reads it.
     */
    private AndroidTreeView treeView;

    private ViewGroup rootContainer;

    /**
     * Invisible root of the tree; a task started with a null node attaches its results here.
     */
    private TreeNode rootTreeNode;

    private PullToRefreshScrollView refreshView;

    /**
     * Bean whose children the next sub-node request fetches. A click sets it, and a root load
     * first resets it to null and then sets it to the parsed root bean.
     */
    private SubResourceNodeBean curNodeBean;

    /**
     * Set by casting getActivity(), so a host activity of any other type makes onCreateView throw
     * ClassCastException.
     */
    private PreviewPlaybackHomeActivity mActivity;

    /**
     * Shown while the first load runs; onPostExecute hides it and reveals refreshView.
     */
    private View mLoadingView;

    /**
     * The single loader this fragment tracks; executeDataRequestTask checks it and onPostExecute
     * clears it.
     */
    private DataRequestTask task;

    private static final String STATE_STORE_DATA = "STATE_STORE_DATA";

    private boolean isFirstVisible = true;

    /**
     * Shared by every node built in onPostExecute. Values that are not SubResourceNodeBean are
     * ignored.
     */
    private final TreeNode.TreeNodeClickListener treeNodeClickListener = new TreeNode.TreeNodeClickListener()
    {

        @Override
        public void onClick(TreeNode node, Object value, boolean isChildGot)
        {
            if (value instanceof SubResourceNodeBean)
            {
                SubResourceNodeBean bean = (SubResourceNodeBean)value;
                // Stored before branching so that a child load started below queries this node's
                // id and type through curNodeBean.
                curNodeBean = bean;

                // 节点类型3为通道，选中后高亮；其他类型展开时加载子节点
                if (3 == bean.getNodeType())
                {

                    View nodeView = node.getViewHolder().getNodeView();
                    if (null != nodeView)
                    {
                        nodeView.setBackgroundColor(getResources().getColor(R.color.res_tree_view_item_checked));
                    }
                    // Read before setCurSelectedNode replaces it, so the previous node's highlight
                    // can be cleared. Clicking the already selected node skips the reset and keeps
                    // its highlight.
                    TreeNode lastSelectedTreeNode = treeView.getCurSelectedNode();
                    if (null != lastSelectedTreeNode && node != lastSelectedTreeNode)
                    {
                        // Resolves the theme's selectableItemBackground so the previous node gets
                        // back the default item background instead of a fixed colour.
                        TypedValue outValue = new TypedValue();
                        mActivity.getTheme()
                            .resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                        View lastNodeView = lastSelectedTreeNode.getViewHolder().getNodeView();
                        if (null != lastNodeView)
                        {
                            lastNodeView.setBackgroundResource(outValue.resourceId);
                        }
                    }
                    treeView.setCurSelectedNode(node);
                }
                else
                {
                    // isChildGot true means the children are already in the tree, so expanding
                    // again sends no request.
                    if (!isChildGot)
                    {
                        executeDataRequestTask(node);
                    }
                }

            }
        }
    };

    /**
     * Starts a loader only if none is stored or the stored one is no longer RUNNING; a request
     * made while one runs is dropped. For example, tapping a second folder during the first
     * folder's load does nothing.
     */
    private void executeDataRequestTask(TreeNode curTreeNode)
    {
        if (null == task || AsyncTask.Status.RUNNING != task.getStatus())
        {
            // A fresh task each time, because one AsyncTask instance can be executed only once.
            task = new DataRequestTask(curTreeNode);
            task.execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mActivity = (PreviewPlaybackHomeActivity)getActivity();
        rootContainer =
            (ViewGroup)inflater.inflate(R.layout.layout_resource_func_res_fragment, container, false);
        // refreshView must be found before initTreeView, which adds the tree's view into
        // refreshView's scroll content.
        refreshView = (PullToRefreshScrollView)rootContainer.findViewById(R.id.resource_view_list);
        mLoadingView = rootContainer.findViewById(R.id.ll_loading);
        initRefreshView();
        // 初始化树形列表控件
        initTreeView();
        // 加载数据
        executeDataRequestTask(null);
        // onPostExecute reverses these two visibilities when the first load ends, whatever its
        // result.
        mLoadingView.setVisibility(View.VISIBLE);
        // 数据加载完成后才显示
        refreshView.setVisibility(View.GONE);
        if (null != savedInstanceState)
        {
            // Restores the expansion state string written by onSaveInstanceState under the same
            // key.
            String state = savedInstanceState.getString(STATE_STORE_DATA);
            if (!TextUtils.isEmpty(state))
            {
                treeView.restoreState(state);
            }
        }

        return rootContainer;
    }

    private void initRefreshView()
    {
        // Only pulling down from the top is enabled, and that gesture always reloads from the
        // root.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
        {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
                // A null node means a root load: onPreExecute shows the refresh spinner, and
                // onPostExecute then replaces the root's children instead of appending to them.
                executeDataRequestTask(null);
            }
        });

    }

    private void initTreeView()
    {
        // TreeNode.root() is a hidden container; the visible levels are its children.
        rootTreeNode = TreeNode.root();
        treeView = new AndroidTreeView(mActivity, rootTreeNode);
        treeView.setDefaultAnimation(true);
        // treeView这个属性代表是否开启横向的scroll的支持。
        treeView.setUse2dScroll(false);
        treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        View view = treeView.getView();
        // The tree view is placed inside the ScrollView wrapped by refreshView, which supplies the
        // vertical scrolling.
        refreshView.getRefreshableView().addView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v)
    {
        v.getId();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // 保存树的展开状态
        outState.putString(STATE_STORE_DATA, treeView.getSaveState());
    }

    public AndroidTreeView getTreeView()
    {
        return treeView;
    }

    @Override
    public SubResourceNodeBean getPlayResData()
    {

        // Null when nothing is selected. In this code only type 3 clicks set the selection, and
        // every node built here holds a SubResourceNodeBean, so the cast matches.
        TreeNode curTreeNode = treeView.getCurSelectedNode();
        return null == curTreeNode ? null : (SubResourceNodeBean)curTreeNode.getValue();
    }

    @Override
    public Object getCollectResData()
    {
        // Always null in this implementation.
        return null;
    }

    /**
     * Loads one level of children, either for a clicked node or for the root when the node is
     * null, and attaches it to the tree on the UI thread.
     */
    private class DataRequestTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Filled by the sub-node success callback and read in onPostExecute; if it stays empty,
         * the no-data tip is shown.
         */
        private List<SubResourceNodeBean> tmpSubNodeBeanList = new ArrayList<>();

        private TreeNode curTreeNode;

        /**
         * 
         * @param treeNode 要加载子节点的树节点，为null时加载根节点
         */
        public DataRequestTask(TreeNode treeNode)
        {
            curTreeNode = treeNode;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // A child load shows a modal progress dialog. A root load shows the pull-to-refresh
            // spinner, which makes isRefreshing() true, so onPostExecute replaces the root's
            // children.
            if (null != curTreeNode)
            {
                UIUtils.showLoadingProgressDialog(mActivity, R.string.loading);
            }
            else
            {
                if (null != refreshView)
                {
                    refreshView.setRefreshing();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            if (null == curTreeNode)
            {
                // Cleared so that, if the root request fails, the sub-node step is skipped and
                // onPostExecute shows the no-data tip.
                curNodeBean = null;
                ResDataBusiness.getIns().getRootNodeData(1,
                    new NetCallBack(mActivity, true) {

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable)
                        {
                            Logger.i(TAG, "onFailure response--->" + responseString);
                            super.onFailure(statusCode, headers, responseString, throwable);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                            String responseString)
                        {
                            Logger.i(TAG, "onSuccess response--->" + responseString);
                            super.onSuccess(statusCode, headers, responseString);
                            ControlUnitBody resourceBody =
                                (ControlUnitBody)AsyncHttpExecute.getIns().parser(responseString,
                                    ControlUnitBody.class);
                            // Requires both a parsed body and a status of 200 in the body.
                            // Otherwise curNodeBean stays null.
                            if (null == resourceBody || null == resourceBody.getParams()
                                || 200 != resourceBody.getStatus())
                            {
                                Logger.i(TAG, "resourceBody is null, or not 200");
                                return;
                            }
                            RootCtrlCenter rootCtrlCenterInfo = resourceBody.getParams();
                            SubResourceNodeBean rootNodeBean = new SubResourceNodeBean();
                            rootNodeBean.setId(rootCtrlCenterInfo.getId());
                            rootNodeBean.setName(rootCtrlCenterInfo.getName());
                            // Stays 0 when the node type string is not an integer, and that 0 is
                            // then sent as the parent type of the sub-node request.
                            int nodeType = 0;
                            try
                            {
                                nodeType = Integer.valueOf(rootCtrlCenterInfo.getNodeType());
                            }
                            catch (NumberFormatException e)
                            {
                                Logger.i(TAG, "analyst nodeType error!");
                            }
                            rootNodeBean.setNodeType(nodeType);

                            // Makes the root bean the parent that the sub-node request below uses.
                            curNodeBean = rootNodeBean;
                        }

                    });
            }

            // 获取子节点数据
            if (null != curNodeBean)
            {
                // For a child load this is the clicked node. For a root load it is the bean set by
                // the root callback, if that callback has run by the time of this check.
                ResDataBusiness.getIns().getSubNodeData(curNodeBean.getId(), curNodeBean.getNodeType(),
                    1, new NetCallBack(mActivity, true) {
                        
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString,
                            Throwable throwable)
                        {
                            Logger.i(TAG, "onFailure response--->" + responseString);
                            super.onFailure(statusCode, headers, responseString, throwable);
                        }
                        
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                            String responseString)
                        {
                            Logger.i(TAG, "onSuccess response--->" + responseString);
                            super.onSuccess(statusCode, headers, responseString);
                            SubResourceBody subResourceBody =
                                (SubResourceBody)AsyncHttpExecute.getIns().parser(responseString,
                                    SubResourceBody.class);
                            if (null == subResourceBody || null == subResourceBody.getParams()
                                || 200 != subResourceBody.getStatus())
                            {
                                Logger.i(TAG, "subResourceBody is null, or not 200");
                                return;
                            }
                            
                            SubResourceParam subResourceParam = subResourceBody.getParams();
                            // An empty node list counts as no data: the list stays empty and the
                            // tree is left unchanged.
                            if (null == subResourceParam || null == subResourceParam.getNodeList()
                                || subResourceParam.getNodeList().size() == 0)
                            {
                                Logger.i(TAG, "subResourceParam/node is null, or empty");
                                return;
                            }
                            
                            // Cleared so that only this response's nodes are attached.
                            tmpSubNodeBeanList.clear();
                            List<SubResourceNodeBean> nodeList = null;
                            try
                            {
                                nodeList = subResourceParam.getNodeList();
                                Iterator<SubResourceNodeBean> it = nodeList.iterator();
                                SubResourceNodeBean nodeBean;
                                // 去掉既无预览权限也无回放权限的通道
                                while (it.hasNext())
                                {
                                    nodeBean = it.next();
                                    // Only type 3 entries are filtered.
                                    // analystLiveAndPlaybackCapability sets the permission flags
                                    // checked next. Example: a page of 2 regions and 3 channels
                                    // where one channel has neither flag leaves 4 entries.
                                    if (3 == nodeBean.getNodeType())
                                    {
                                        ResourceUtil.analystLiveAndPlaybackCapability(nodeBean);
                                        if (!nodeBean.isHasPermissionLive()
                                            && !nodeBean.isHasPermissionPlayback())
                                        {
                                            // Removing through the iterator shortens the returned
                                            // list itself, so addAll below copies only the entries
                                            // that were kept.
                                            it.remove();
                                        }
                                    }
                                }
                                tmpSubNodeBeanList.addAll(nodeList);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                // On an exception, whatever nodeList holds at that point is added,
                                // including entries not yet checked.
                                tmpSubNodeBeanList.addAll(nodeList);
                            }
                        }
                    });
                
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            mLoadingView.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
            // curNodeBean is null when the root request failed; an empty list means no children
            // arrived or all were filtered out. In both cases the tree is left unchanged.
            if (null == curNodeBean || tmpSubNodeBeanList.size() == 0)
            {
                Toaster.showShort(mActivity, R.string.no_data_tip);
            }
            else
            {
                int size = tmpSubNodeBeanList.size();
                ArrayList<TreeNode> list = new ArrayList<TreeNode>();
                TreeNode treeNode = null;
                for (int i = 0; i < size; i++)
                {
                    // Each child gets its own ResTreeItemHolder view and the shared click
                    // listener.
                    treeNode =
                        new TreeNode(tmpSubNodeBeanList.get(i)).setViewHolder(new ResTreeItemHolder(
                            mActivity));
                    treeNode.setClickListener(treeNodeClickListener);
                    list.add(treeNode);
                }

                // Null means a root load, so the results go under the hidden root.
                if (null == curTreeNode)
                {
                    curTreeNode = rootTreeNode;
                }
                // The refreshing state set in onPreExecute tells a full reload, which replaces
                // children, from a child expansion, which appends them.
                if (refreshView.isRefreshing())
                {
                    curTreeNode.removeAllChildren();
                }
                curTreeNode.addChildren(list);
                treeView.expandNode(curTreeNode);
            }

            // Called on both paths, so the progress dialog from a child load is always dismissed.
            UIUtils.cancelProgressDialog();
            if (refreshView.isRefreshing())
            {
                refreshView.onRefreshComplete();
            }
            // Clearing task lets executeDataRequestTask start the next load at once instead of
            // checking this task's status.
            task.cancel(true);
            task = null;

        }

    }

}
