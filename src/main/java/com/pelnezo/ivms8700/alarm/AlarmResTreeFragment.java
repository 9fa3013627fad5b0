/*
 * Shows a selectable resource tree for the alarm screen inside a pull-to-refresh scroll view, and
 * loads each level from the server only when it is needed. A pull refresh or the first automatic
 * load fetches the root node, then that root's children, and attaches them under the invisible
 * tree root. A click on a node marks it selected and, if its children have not been fetched yet,
 * runs DataRequestTask for that node. The confirm button and clickNodeAtPosition both end in
 * OnConfirmBtnClickListener, which receives the selected node and its name path. State is shared
 * between the click listener and the task through curNodeBean and the two flags, and at most one
 * task runs at a time.
 */
package com.pelnezo.ivms8700.alarm;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.framework.utils.Toaster;
import com.framework.utils.UIUtils;
import com.handmark.pulltorefresh.library.IFirstAutoLoadListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.resource.bean.RootCtrlCenter;
import com.pelnezo.ivms8700.resource.bean.SubResourceBody;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.resource.bean.SubResourceParam;
import com.pelnezo.ivms8700.resource.newinterface.bean.ControlUnitBody;
import com.pelnezo.ivms8700.resource.newinterface.business.ResDataBusiness;
import com.pelnezo.ivms8700.util.Logger;
import com.treeview.model.TreeNode;
import com.treeview.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AlarmResTreeFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = AlarmResTreeFragment.class.getSimpleName();

    private static final String STATE_STORE_DATA = "STATE_STORE_DATA";
    /**
     * The task in progress, or null once it finishes; executeDataRequestTask uses it to refuse a
     * second load while one is running.
     */
    private DataRequestTask task;
    private ViewGroup rootContainer;
    private TreeNode rootTreeNode;
    private AndroidTreeView treeView;
    private AlarmMainActivity mActivity;
    private PullToRefreshScrollView refreshView;
    /**
     * Bean of the node whose children the next load fetches: the click listener sets it before
     * starting a node load, and a root load resets it and then sets it to the new root.
     */
    private SubResourceNodeBean curNodeBean;

    private OnConfirmBtnClickListener confirmBtnClickListener;
    /**
     * One list reused for every callback, so listeners always receive the same instance, refilled
     * in place.
     */
    private ArrayList<String> naviNameList = new ArrayList<>();

    /**
     * Whether the first root child should be selected automatically after the next load
     */
    private boolean isNeedAutoChooseFirstNode = true;

    /**
     * The flag is used to decide whether need to auto trigger the Listener of comfirm button
     */
    private boolean isNeedPerformClickConfirmBtn = false;

    /**
     * A request made while a task is running is dropped rather than queued, so a node clicked
     * during a load gets no children until it is clicked again. A null node means a root load.
     */
    private void executeDataRequestTask(TreeNode curTreeNode) {
        if (task == null || AsyncTask.Status.RUNNING != task.getStatus()) {
            task = new DataRequestTask(curTreeNode);
            task.execute();
        }
    }

    /**
     * A null or empty path keeps the previous contents, so the listener then gets the last known
     * path instead of an empty one.
     */
    private ArrayList<String> getNavigatorNameList(List<String> nameList) {
        if (nameList != null && !nameList.isEmpty()) {
            naviNameList.clear();
            naviNameList.addAll(nameList);
        }
        return naviNameList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG, "onCreateView called");
        mActivity = (AlarmMainActivity) getActivity();

        rootContainer = (ViewGroup) inflater.inflate(R.layout.layout_alarm_res_fragment, container, false);
        refreshView = (PullToRefreshScrollView) rootContainer.findViewById(R.id.resource_view_list);

        //Find the "Confirm" button and set click listener
        rootContainer.findViewById(R.id.alarm_res_bottom_btn).setOnClickListener(this);

        initRefreshView();
        initTreeView();

        // Restores only the tree view's own saved state; node data is not kept in the bundle.
        if (savedInstanceState != null) {
            String state = savedInstanceState.getString(STATE_STORE_DATA);
            if (!TextUtils.isEmpty(state)) {
                treeView.restoreState(state);
            }
        }
        return rootContainer;
    }

    private void initRefreshView() {
        // Only pulling down from the top triggers a refresh.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A refresh clears the selection and re-arms the automatic choice of the first
                // child, so once the root reloads its first child is selected again.
                treeView.setCurSelectedNode(null);
                isNeedAutoChooseFirstNode = true;
                mActivity.setTogglePressNavi(false);
                executeDataRequestTask(null);
            }
        });
        refreshView.setFirstAutoLoadListener(new IFirstAutoLoadListener() {
            @Override
            public void onFirstAutoLoad() {
                // The first automatic load fetches the root the same way a pull refresh does, but
                // keeps the current selection and flags.
                executeDataRequestTask(null);
                Logger.i(TAG, "onGlobalLayout called");
            }
        });
    }

    private void initTreeView() {
        rootTreeNode = TreeNode.root();
        treeView = new AndroidTreeView(mActivity, rootTreeNode);
        treeView.setDefaultAnimation(true);
        // With 2D scrolling off, the tree's view can be placed directly inside the scroll view's
        // single child.
        treeView.setUse2dScroll(false);
        treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);

        View view = treeView.getView();
        refreshView.getRefreshableView().addView(view);

    }

    /**
     * Use this method to perform clicking node at specific position.
     */
    public void clickNodeAtPosition(int position) {
        // Does nothing without a selected node. The position is taken among that node's children.
        TreeNode curNode = treeView.getCurSelectedNode();
        if (curNode != null) {
            // Set before the click so the chosen child's handler, or the task that loads its
            // children, fires the confirm callback with isFromBottomConfirm false and shows no
            // progress dialog.
            isNeedPerformClickConfirmBtn = true;
            if (!curNode.isExpanded()) {
                treeView.expandNode(curNode);
            }
            List<TreeNode> childList = treeView.getCurSelectedNode().getChildren();
            // If the node has no loaded children yet, or the position is past the end, nothing is
            // clicked, but the node is still expanded and the flag stays set.
            if (childList != null && childList.size() > 0 && position < childList.size()) {
                childList.get(position).getViewHolder().getView().performClick();
            }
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.i(TAG, "onAttach called");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tree view's saved-state string is read back in onCreateView.
        outState.putString(STATE_STORE_DATA, treeView.getSaveState());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "onDestroy");
    }

    /**
     * Handles every node click. Only values of type SubResourceNodeBean are acted on; isChildGot
     * tells whether this node's children were already fetched.
     */
    private final TreeNode.TreeNodeClickListener treeNodeClickListener = new TreeNode.TreeNodeClickListener() {
        @Override
        public void onClick(TreeNode node, Object value, boolean isChildGot) {
            if (value instanceof SubResourceNodeBean) {
                SubResourceNodeBean bean = (SubResourceNodeBean) value;
                curNodeBean = bean;

                TreeNode lastSelectedNode = treeView.getCurSelectedNode();
                // Keeps the checkbox state single-select: the previous row is unchecked and the
                // new one checked. Clicking the selected node again changes nothing.
                if (lastSelectedNode != node) {
                    if (lastSelectedNode != null) {
                        ((AlarmResTreeItemHolder) lastSelectedNode.getViewHolder()).getBtnCheck().setChecked(false);
                    }
                    ((AlarmResTreeItemHolder) node.getViewHolder()).getBtnCheck().setChecked(true);
                }
                treeView.setCurSelectedNode(node);

                // Unfetched children are loaded first, and any automatic confirm waits for that
                // task's onPostExecute. If children already exist, the confirm fires here at once.
                if (!isChildGot) {
                    executeDataRequestTask(node);
                } else if (isNeedPerformClickConfirmBtn) {
                    isNeedPerformClickConfirmBtn = false;
                    if (confirmBtnClickListener != null) {
                        confirmBtnClickListener.onConfirmClick(treeView.getCurSelectedNode(),
                                getNavigatorNameList(treeView.getCurSelectedNode().getRootToCurNodeNameArr()), false);
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarm_res_bottom_btn:
                // Confirm needs a selected node; without one a toast asks the user to choose an
                // area.
                TreeNode node = treeView.getCurSelectedNode();
                if (node == null) {
                    Toaster.showShort(mActivity, R.string.choose_ctrl_area);
                    return;
                }

                if (confirmBtnClickListener != null) {
                    confirmBtnClickListener.onConfirmClick(node,
                            getNavigatorNameList(node.getRootToCurNodeNameArr()), true);
                }
                break;
        }
    }

    public void setConfirmBtnClickListener(OnConfirmBtnClickListener confirmBtnClickListener) {
        this.confirmBtnClickListener = confirmBtnClickListener;
    }

    public interface OnConfirmBtnClickListener {
        /**
         * Called if user click confirm button, or a node is clicked automatically
         *
         * @param trigeredNode        the node which use triger this callback method
         * @param naviNameList        composed the name of triggered node and its parent one by one
         * @param isFromBottomConfirm if user click confirm, the flag is true, otherwise if other operations
         */
        void onConfirmClick(TreeNode trigeredNode, ArrayList<String> naviNameList, boolean isFromBottomConfirm);
    }

    /**
     * Loads one level of the tree. A null node means "load the root and its children"; otherwise
     * it loads the children of that node, using curNodeBean for its id and type.
     */
    private class DataRequestTask extends AsyncTask<Void, Void, Void> {
        /**
         * Filled by the children response callback and read in onPostExecute to build the tree
         * nodes.
         */
        private List<SubResourceNodeBean> subNodeBeanList = new ArrayList<SubResourceNodeBean>();
        private TreeNode curTreeNode;

        public DataRequestTask(TreeNode treeNode) {
            this.curTreeNode = treeNode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A node load shows a modal progress dialog unless it belongs to an automatic click. A
            // root load uses the pull-to-refresh indicator instead.
            if (curTreeNode != null) {
                //If the node need to perform its Listener triggered automatically, we do not show progress dialog.
                if (!isNeedPerformClickConfirmBtn) {
                    UIUtils.showLoadingProgressDialog(mActivity, R.string.loading);
                }
            } else {
                // Setting refreshing here also makes onPostExecute replace the root's existing
                // children instead of appending.
                if (refreshView != null && !refreshView.isRefreshing()) {
                    refreshView.setRefreshing(true);
                    Logger.i(TAG, "onPreExecute,setRefreshing executed");
                }


            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (curTreeNode == null) {
                // Cleared first so that the children request below runs only if the root response
                // callback has set a new root bean by the time of the check.
                curNodeBean = null;
                ResDataBusiness.getIns().getRootNodeData(7, new NetCallBack(mActivity, true) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Logger.i(TAG, "onFailure response--->" + responseString);
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Logger.i(TAG, "onSuccess response--->" + responseString);
                        super.onSuccess(statusCode, headers, responseString);
                        ControlUnitBody resourceBody = AsyncHttpExecute.getIns().parser(responseString, ControlUnitBody.class);

                        if (resourceBody != null && resourceBody.getParams() != null && 200 == resourceBody.getStatus()) {
                            RootCtrlCenter rootCtrlCenterInfo = resourceBody.getParams();
                            SubResourceNodeBean rootNodeBean = new SubResourceNodeBean();
                            rootNodeBean.setId(rootCtrlCenterInfo.getId());
                            rootNodeBean.setName(rootCtrlCenterInfo.getName());

                            int nodeType = 0;
                            try {
                                // A node type that does not parse as an integer becomes 0, e.g.
                                // "2" gives 2 but "x" gives 0, which the item holder draws with
                                // its default icon.
                                nodeType = Integer.valueOf(rootCtrlCenterInfo.getNodeType());
                            } catch (NumberFormatException e) {
                                Logger.i(TAG, "analyst nodeType error!");
                            }
                            rootNodeBean.setNodeType(nodeType);

                            curNodeBean = rootNodeBean;
                        } else {
                            Logger.i(TAG, "resourceBody is null, or not 200");
                        }
                    }
                });
            }

            // Reached for both root and node loads: after a root load it fetches the new root's
            // children, after a click it fetches the clicked node's children.
            if (curNodeBean != null) {
                ResDataBusiness.getIns().getSubNodeData(curNodeBean.getId(), curNodeBean.getNodeType(), 7,
                        new NetCallBack(mActivity, true) {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Logger.i(TAG, "onFailure response--->" + responseString);
                                super.onFailure(statusCode, headers, responseString, throwable);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                Logger.i(TAG, "onSuccess response--->" + responseString);
                                super.onSuccess(statusCode, headers, responseString);
                                // Cleared on any successful HTTP reply, so a reply with a non-200
                                // status or an empty list leaves no children.
                                subNodeBeanList.clear();
                                SubResourceBody subResourceBody = AsyncHttpExecute.getIns().parser(responseString, SubResourceBody.class);

                                if (subResourceBody != null && subResourceBody.getParams() != null && subResourceBody.getStatus() == 200) {
                                    SubResourceParam subResourceParam = subResourceBody.getParams();
                                    if (subResourceParam != null && subResourceParam.getNodeList() != null && subResourceParam.getNodeList().size() != 0) {
                                        subNodeBeanList.addAll(subResourceParam.getNodeList());
                                    } else {
                                        Logger.i(TAG, "subResourceParam/node is null, or empty");
                                    }
                                } else {
                                    Logger.i(TAG, "subResourceBody is null, or not 200");
                                }
                            }
                        });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Nodes are built when children arrived; the automatic-click case also passes with an
            // empty list so that the confirm callback below still runs.
            if ((curNodeBean != null && subNodeBeanList.size() != 0)
                    || isNeedPerformClickConfirmBtn) {//Ensure is choose node to query OR invoke a node manually
                int size = subNodeBeanList.size();
                ArrayList<TreeNode> list = new ArrayList<TreeNode>();
                for (int i = 0; i < size; i++) {
                    TreeNode treeNode = new TreeNode(subNodeBeanList.get(i)).setViewHolder(new AlarmResTreeItemHolder(mActivity));
                    treeNode.setClickListener(treeNodeClickListener);
                    list.add(treeNode);
                }

                TreeNode node;
                if (curTreeNode == null) {
                    node = rootTreeNode;
                } else {
                    node = curTreeNode;
                }
                // Children are replaced only during a pull refresh. A node load adds them to
                // whatever the node already holds.
                if (refreshView.isRefreshing()) {
                    node.removeAllChildren();
                }
                node.addChildren(list);
                // The loaded level opens at once, so the new children are visible without another
                // click.
                treeView.expandNode(node);
            }
            // Call onRefreshComplete when the list has been refreshed.
            if (refreshView.isRefreshing()) {
                refreshView.onRefreshComplete();
            }

            // The task is cleared before the automatic click below, because that click can start
            // its own load, which executeDataRequestTask would drop while this task still counted
            // as running.
            task.cancel(true);
            task = null;

            // Runs once per first load or refresh: it clicks the first root child, which selects
            // it and loads its children, and shows that child's name as the navigator path.
            if (isNeedAutoChooseFirstNode) {
                isNeedAutoChooseFirstNode = false;
                List<TreeNode> nodeList = rootTreeNode.getChildren();
                if (nodeList != null && nodeList.size() > 0) {
                    nodeList.get(0).getViewHolder().getView().performClick();

                    // subNodeBeanList holds the level just loaded, so during a root load its first
                    // entry is the same first root child.
                    if (!subNodeBeanList.isEmpty()) {
                        ArrayList<String> nameList = new ArrayList<String>();
                        nameList.add(subNodeBeanList.get(0).getName());
                        mActivity.updateNavigator(nameList);
                    }
                }
            }

            // Fires the confirm callback that clickNodeAtPosition deferred until the clicked
            // child's children were loaded.
            if (isNeedPerformClickConfirmBtn) {
                isNeedPerformClickConfirmBtn = false;
                if (confirmBtnClickListener != null && treeView.getCurSelectedNode() != null) {
                    confirmBtnClickListener.onConfirmClick(treeView.getCurSelectedNode(),
                            getNavigatorNameList(treeView.getCurSelectedNode().getRootToCurNodeNameArr()), false);
                }
            }
            // Closes any progress dialog, including when no dialog was shown.
            UIUtils.cancelProgressDialog();
        }
    }
}
