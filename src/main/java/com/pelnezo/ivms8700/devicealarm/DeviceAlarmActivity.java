/*
 * Shows a tree of device resources loaded page by page from the server, and lets the user arm or
 * disarm alarms on type-4 nodes. A pull-to-refresh or first auto-load reloads the root node and
 * its children. A click on any other node fetches that node's children. Both go through one
 * DataRequestTask at a time. Alarm commands go out through DeviceAlarmBusiness, and their results
 * come back as Handler messages to handleMessage, which shows result dialogs and updates the
 * node's state and checkbox. The click listener, the menu listener, the task and handleMessage all
 * share curNodeBean and curNode, so each reads whatever the most recent click or refresh left
 * there.
 */
package com.pelnezo.ivms8700.devicealarm;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.framework.utils.Toaster;
import com.framework.utils.UIUtils;
import com.handmark.pulltorefresh.library.IFirstAutoLoadListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.asynchttp.NetCallBackJson;
import com.pelnezo.ivms8700.devicealarm.holder.ResDeviceTreeItemHolder;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.resource.ResourceUtil;
import com.pelnezo.ivms8700.resource.bean.RootCtrlCenter;
import com.pelnezo.ivms8700.resource.bean.SubResourceBody;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.pelnezo.ivms8700.resource.bean.SubResourceParam;
import com.pelnezo.ivms8700.resource.newinterface.bean.ControlUnitBody;
import com.pelnezo.ivms8700.resource.newinterface.business.ResDataBusiness;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.SimpleInfoDialog;
import com.treeview.model.TreeNode;
import com.treeview.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

/**
 * Acts as its own Handler.Callback, so every network callback in this activity reports progress
 * and results by message code rather than touching views directly.
 */
public class DeviceAlarmActivity extends BaseActivity implements Handler.Callback
{
    private static final String TAG = DeviceAlarmActivity.class.getSimpleName();

    /**
     * Bundle key under which the tree view's saved state string is stored across recreation.
     */
    private static final String STATE_STORE_DATA = "STATE_STORE_DATA";

    private PullToRefreshScrollView refreshView;

    /**
     * Bean of the last clicked node of any type, or of the root after a refresh. DataRequestTask
     * reads its id and type to pick which children to fetch, and the alarm callbacks read its
     * sysCode, name and state.
     */
    private SubResourceNodeBean curNodeBean;

    /**
     * The only data request allowed to run; it is set to null again at the end of onPostExecute.
     */
    private DataRequestTask task;

    private AndroidTreeView treeView;

    /**
     * Invisible root of the tree; top-level nodes from a refresh are attached under it.
     */
    private TreeNode rootTreeNode;

    /**
     * Last clicked node of type 4, whose checkbox and icon handleMessage updates after an alarm
     * command.
     */
    private TreeNode curNode;

    /**
     * Created at the end of onCreate and handed to DeviceAlarmBusiness, so alarm results from
     * either path land in handleMessage on the main thread.
     */
    private Handler mHandler;

    /**
     * Holds the most recent result dialog; each message that shows a dialog replaces it.
     */
    private SimpleInfoDialog hintDialog;

    /**
     * A null node means reload from the root; a non-null node means fetch that node's children.
     */
    private void executeDataRequestTask(final TreeNode curTreeNode)
    {
        // Starts a new task only when none exists or the existing one is not RUNNING. A request
        // made while one is in flight is dropped, not queued; for example, a pull-to-refresh
        // during a child load does nothing.
        if(this.task == null || (AsyncTask.Status.RUNNING != this.task.getStatus()))
        {
            this.task = new DataRequestTask(curTreeNode);
            this.task.execute();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_alarm);

        refreshView = (PullToRefreshScrollView)this.findViewById(R.id.resource_view_list);

        initRefreshView();

        initTreeView();

        // Restores the tree only after initTreeView has created treeView; an empty or missing
        // string is skipped.
        if(savedInstanceState != null)
        {
            String state = savedInstanceState.getString(STATE_STORE_DATA);

            if (!TextUtils.isEmpty(state))
            {
                treeView.restoreState(state);
            }
        }
        // init title
        mTitle = (TextView) findViewById(R.id.title_title);
        mTitle.setText(R.string.tx_device_alarm);
        mBack = this.findViewById(R.id.title_back);
        mBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                DeviceAlarmActivity.this.finish();
            }
        });

        // The title bar's operation button has no use on this screen, so it is hidden.
        this.findViewById(R.id.title_operation).setVisibility(View.GONE);

        // Built after the views so the activity can receive messages; DeviceAlarmBusiness keeps
        // this handler as well, so it can post to this activity.
        mHandler = new Handler(this);
        DeviceAlarmBusiness.getIns().setHandler(mHandler);
    }


    private void initRefreshView()
    {
        // Only a downward pull from the top triggers a refresh; there is no load-more from the
        // bottom.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // Both the manual pull and the first automatic load pass null, so each of them rebuilds
        // the tree from the root.
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
                executeDataRequestTask(null);
            }
        });

        refreshView.setFirstAutoLoadListener(new IFirstAutoLoadListener()
        {

            @Override
            public void onFirstAutoLoad()
            {
                executeDataRequestTask(null);
            }
        });
    }

    private void initTreeView()
    {
        // Starts from an empty root; nodes are added only when a DataRequestTask finishes.
        rootTreeNode = TreeNode.root();

        treeView = new AndroidTreeView(this, rootTreeNode);

        treeView.setDefaultAnimation(true);
        // The tree sits inside the pull-to-refresh ScrollView, which does the vertical scrolling,
        // so the tree's own two-way scrolling is turned off.
        treeView.setUse2dScroll(false);
        treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);

        final View view = treeView.getView();
        // Places the tree view inside the ScrollView that the refresh widget wraps, so pulling the
        // list down triggers the refresh listener.
        refreshView.getRefreshableView().addView(view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Saves only the tree view's state string; node data is fetched again from the server
        // after recreation.
        outState.putString(STATE_STORE_DATA, treeView.getSaveState());
    }

    public AndroidTreeView getTreeView()
    {
        return treeView;
    }

    /**
     * Returns the bean of the node the tree marks as selected, or null when none is selected. In
     * this activity a node becomes selected only through a click on a type-4 node, and the cast
     * assumes its value is a SubResourceNodeBean.
     */
    public SubResourceNodeBean getPlayResData()
    {
        SubResourceNodeBean node = null;

        final TreeNode curTreeNode = treeView.getCurSelectedNode();

        if (curTreeNode == null)
        {
            node = null;
        }
        else
        {
            node = (SubResourceNodeBean) curTreeNode.getValue();
        }

        return node;
    }

    /**
     * Shared by every node that onPostExecute creates. Type-4 nodes trigger an alarm action; any
     * other node loads its children the first time it is clicked.
     */
    private final TreeNode.TreeNodeClickListener treeNodeClickListener = new TreeNode.TreeNodeClickListener()
    {
        @Override
        public void onClick(TreeNode node, Object value, final boolean isChildGot)
        {
            // Values of any other type are ignored, and curNodeBean is left unchanged.
            if (value instanceof SubResourceNodeBean)
            {
                SubResourceNodeBean data = (SubResourceNodeBean) value;

                // Set before the type check, because DataRequestTask later reads this bean to know
                // which node's children to request.
                DeviceAlarmActivity.this.curNodeBean = data;

                if (4 == DeviceAlarmActivity.this.curNodeBean.getNodeType())
                {
                    DeviceAlarmActivity.this.curNode = node;

                    // Read before setCurSelectedNode below, so this is still the previously
                    // selected node whose highlight must be cleared.
                    final TreeNode lastSelectedTreeNode = treeView.getCurSelectedNode();

                    if ((lastSelectedTreeNode != null) && (node != lastSelectedTreeNode))
                    {
                        final TypedValue outValue = new TypedValue();

                        // Resolves the theme's selectable-background attribute with references
                        // followed, so outValue.resourceId names a drawable that resets the old
                        // node to its default look.
                        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

                        lastSelectedTreeNode.getViewHolder()
                            .getNodeView()
                            .setBackgroundResource(outValue.resourceId);
                    }

                    // The checkbox's selected flag is treated as the node's current armed state
                    // and decides which command to send.
                    ImageView cb = ((ResDeviceTreeItemHolder) node.getViewHolder()).getBtnCheck();
                    final boolean isAlarm = cb.isSelected();
                    
                    // A node with a nonzero state is toggled directly. A node with state 0 has no
                    // known state, so the user picks on or off from the menu dialog instead.
                    if (DeviceAlarmActivity.this.curNodeBean.getState() != 0)
                    {
                        // Message 10000 shows a non-cancelable progress dialog while the command
                        // is in flight; the result message closes it.
                        DeviceAlarmActivity.this.mHandler.sendEmptyMessage(10000);

                        // toggle: 1 = defence on, 2 = defence off
                        final int state = isAlarm ? 2 : 1;

                        DeviceAlarmBusiness.getIns()
                                .sendStateToMSP(DeviceAlarmActivity.this.curNodeBean.getSysCode(),
                                        state,
                                        DeviceAlarmActivity.this.curNodeBean.getName(),
                                        new NetCallBackJson(DeviceAlarmActivity.this) {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers,
                                            String response) {
                                        Logger.i(TAG, "sendStateToMSP onSuccess--->" + response);
                                        ControlCallBackBean controlCallBackBean = (ControlCallBackBean) AsyncHttpExecute.getIns().parser(
                                                response, ControlCallBackBean.class);
                                        // Only a parsed reply with status 200 counts as success
                                        // (10001); a null parse or any other status reports
                                        // failure as 1001, carrying the same state so the right
                                        // failure text is chosen.
                                        if (controlCallBackBean != null && controlCallBackBean.getStatus() == 200) {
                                            if (mHandler != null) {
                                                final Message msg = DeviceAlarmActivity.this.mHandler.obtainMessage();
                                                msg.what = 10001;
                                                msg.arg1 = state;
                                                DeviceAlarmActivity.this.mHandler.sendMessage(msg);
                                            }
                                        }else {
                                            if (mHandler != null) {
                                                final Message msg = DeviceAlarmActivity.this.mHandler.obtainMessage();
                                                msg.what = 1001;
                                                msg.arg1 = state;
                                                DeviceAlarmActivity.this.mHandler.sendMessage(msg);
                                            }
                                        }
                                    }

                                    // A transport failure also reports 1001, so the user always
                                    // sees either a success dialog or a failure dialog.
                                    @Override
                                    public void onFailure(int statusCode, Header[] headers,
                                            String response, Throwable throwable) {
                                        Logger.i(TAG, "sendStateToMSP onFailure--->" + response);
                                        if (mHandler != null) {
                                            final Message msg = DeviceAlarmActivity.this.mHandler.obtainMessage();
                                            msg.what = 1001;
                                            msg.arg1 = state;
                                            DeviceAlarmActivity.this.mHandler.sendMessage(msg);
                                        }
                                    }
                                });
                    } else
                    {
                        showCtrlMenu(DeviceAlarmActivity.this.curNodeBean);
                    }



                    // Marks this node selected in the tree, so getPlayResData and the next click's
                    // highlight reset refer to it.
                    DeviceAlarmActivity.this.treeView.setCurSelectedNode(node);

                } else
                {
                    // Children already fetched are not requested again, so clicking an expanded
                    // folder does not append duplicates.
                    if (!isChildGot)
                    {
                        executeDataRequestTask(node);
                    }
                }
            }
        }
    };


    /**
     * A null bean opens nothing. The dialog's listener sends its command for curNodeBean rather
     * than for this argument, so curNodeBean must still hold the same bean when the user chooses.
     */
    private void showCtrlMenu(SubResourceNodeBean data)
    {

        if(data != null)
        {
            DeviceAlarmCtrlMenuDialog dialog = new DeviceAlarmCtrlMenuDialog(this, data);
            dialog.setOnMenuClickListener(this.alarmMenuClickListener);
            dialog.show();
        }
    }

    /**
     * Loads one level of the tree. A null node means the root control centre first, then its
     * children; otherwise the clicked node's children, using curNodeBean for the id and type.
     * Results are collected in tmpSubNodeBeanList and attached to the tree in onPostExecute on the
     * main thread.
     */
    private class DataRequestTask extends AsyncTask<Void, Void, Void>
    {
        private TreeNode curTreeNode;

        public DataRequestTask(TreeNode treeNode)
        {
            this.curTreeNode = treeNode;
        }

        /**
         * A child load shows a blocking progress dialog. A root load instead shows the
         * pull-to-refresh spinner, and that spinner state later tells onPostExecute to clear the
         * old children.
         */
        @Override
        protected void onPreExecute()
        {
            if (curTreeNode != null)
            {
                UIUtils.showLoadingProgressDialog(DeviceAlarmActivity.this, R.string.loading);
            } else
            {
                if (refreshView != null)
                {
                    refreshView.setRefreshing();
                }
            }
        }


        @Override
        protected Void doInBackground(Void... params)
        {
            // The root node bean is not known yet, so it is fetched first and becomes the parent
            // for the child request below.
            if (curTreeNode == null)
            {
                // Cleared first, so a failed or rejected root reply leaves it null: the child
                // request is then skipped and onPostExecute shows the no-data toast.
                curNodeBean = null;
                ResDataBusiness.getIns()
                        .getRootNodeData(8, new NetCallBack(DeviceAlarmActivity.this, true)
                        {
                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  String response, Throwable throwable)
                            {
                                Logger.i(TAG, "onFailure response--->" + response);
                                super.onFailure(statusCode, headers, response, throwable);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  String response)
                            {
                                Logger.i(TAG, "onSuccess response--->" + response);
                                super.onSuccess(statusCode, headers, response);

                                ControlUnitBody resourceBody =
                                        (ControlUnitBody) AsyncHttpExecute.getIns().parser(response,
                                                ControlUnitBody.class);

                                // The root bean is built only from a reply with status 200 and
                                // non-null params; anything else leaves curNodeBean null.
                                if ((resourceBody != null) &&
                                        (resourceBody.getParams() != null) &&
                                        (200 == resourceBody.getStatus()))
                                {
                                    RootCtrlCenter rootCtrlCenterInfo = resourceBody.getParams();

                                    SubResourceNodeBean rootNodeBean = new SubResourceNodeBean();
                                    rootNodeBean.setId(rootCtrlCenterInfo.getId());
                                    rootNodeBean.setName(rootCtrlCenterInfo.getName());

                                    // Defaults to 0 when the server's node type text is not an
                                    // integer; Integer.valueOf also throws NumberFormatException
                                    // for null, so a missing type becomes 0 as well.
                                    int nodeType = 0;

                                    try
                                    {
                                        nodeType =
                                                Integer.valueOf(rootCtrlCenterInfo.getNodeType());
                                    } catch (NumberFormatException e)
                                    {
                                        Logger.i(TAG, "analyst nodeType error!");
                                    }

                                    rootNodeBean.setNodeType(nodeType);

                                    curNodeBean = rootNodeBean;
                                } else
                                {
                                    Logger.i(TAG, "resourceBody is null, or not 200");
                                }
                            }
                        });
            }

            // Uses the root bean set by the callback above only if that callback has already run
            // when getRootNodeData returns; otherwise this is skipped, because curNodeBean is
            // still null.
            if (curNodeBean != null)
            {
                ResDataBusiness.getIns()
                        .getSubNodeData(curNodeBean.getId(), curNodeBean.getNodeType(), 8,
                                new NetCallBack(DeviceAlarmActivity.this, true)
                                {
                                    @Override
                                    public void onFailure(int statusCode, Header[] headers,
                                                          String response, Throwable throwable)
                                    {
                                        Logger.i(TAG, "onFailure response--->" + response);
                                        super.onFailure(statusCode, headers, response,
                                                throwable);
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers,
                                                          String response)
                                    {
                                        Logger.i(TAG, "onSuccess response--->" + response);
                                        super.onSuccess(statusCode, headers, response);

                                        SubResourceBody subResourceBody =
                                                (SubResourceBody) AsyncHttpExecute.getIns().parser(
                                                        response, SubResourceBody.class);

                                        // A reply is used only when it is non-null, has params and
                                        // has status 200; otherwise nothing is added and
                                        // onPostExecute reports no data.
                                        if ((subResourceBody != null) &&
                                                (subResourceBody.getParams() != null) &&
                                                (subResourceBody.getStatus() == 200))
                                        {
                                            SubResourceParam subResourceParam =
                                                    subResourceBody.getParams();

                                            // An empty or missing node list is treated like a
                                            // failure: the list stays empty, so the user sees the
                                            // no-data toast.
                                            if ((subResourceParam != null) &&
                                                    (subResourceParam.getNodeList() != null) &&
                                                    (subResourceParam.getNodeList().size() != 0))
                                            {
                                                tmpSubNodeBeanList.clear();

                                                List<SubResourceNodeBean> nodeList = null;

                                                try
                                                {
                                                    nodeList = subResourceParam.getNodeList();

                                                    for (final Iterator<SubResourceNodeBean> it =
                                                         nodeList.iterator(); it.hasNext();)
                                                    {
                                                        SubResourceNodeBean nodeBean = it.next();

                                                        // Only type-3 nodes are checked for live and
                                                        // playback capability; nodes of any other type are
                                                        // always kept.
                                                        if (3 == nodeBean.getNodeType())
                                                        {
                                                            ResourceUtil.analystLiveAndPlaybackCapability(nodeBean);

                                                            if (!nodeBean.isHasPermissionLive()
                                                                    && !nodeBean.isHasPermissionPlayback())
                                                            {
                                                                // Removes through the iterator so the list can be
                                                                // changed while it is being walked. Example: with
                                                                // [type 3 without rights, type 3 with live, type 4],
                                                                // two nodes remain.
                                                                it.remove();
                                                            }
                                                        }
                                                    }

                                                    tmpSubNodeBeanList.addAll(nodeList);
                                                } catch (Exception e)
                                                {
                                                    // If the filter throws, the list is still added as
                                                    // it stands at that point, so any nodes not yet
                                                    // checked stay in.
                                                    e.printStackTrace();

                                                    tmpSubNodeBeanList.addAll(nodeList);
                                                }
                                            } else
                                            {
                                                Logger.i(TAG, "subResourceParam/node is null, or empty");
                                            }
                                        } else
                                        {
                                            Logger.i(TAG, "subResourceBody is null, or not 200");
                                        }
                                    }
                                });
            }

            return null;
        }

        /**
         * Runs on the main thread, where tree nodes can be built and attached. Every outcome
         * closes the loading dialog and the refresh spinner and frees the task slot.
         */
        @Override
        protected void onPostExecute(Void result)
        {
            // The list holds anything only if a child reply succeeded. Each task has its own list,
            // so leftovers from an earlier request never appear here.
            if ((curNodeBean != null) && (tmpSubNodeBeanList.size() != 0))
            {
                int size = tmpSubNodeBeanList.size();
                ArrayList<TreeNode> list = new ArrayList<TreeNode>();
                TreeNode node = null;

                for (int i = 0; i < size; i++)
                {
                    // Every child gets the same view holder type and the shared click listener, so
                    // clicks on it reach treeNodeClickListener.
                    node = new TreeNode(tmpSubNodeBeanList.get(i)).setViewHolder(new ResDeviceTreeItemHolder(DeviceAlarmActivity.this));
                    node.setClickListener(treeNodeClickListener);

                    list.add(node);
                }

                TreeNode parent;

                // A null node means a root load, so the children go under the invisible root;
                // otherwise they go under the clicked node.
                if (curTreeNode == null)
                {
                    parent = rootTreeNode;
                } else
                {
                    parent = curTreeNode;
                }

                // Only a pull-to-refresh or auto-load shows the spinner, so only a reload replaces
                // the old top level; a child load appends under its node.
                if (refreshView.isRefreshing())
                {
                    parent.removeAllChildren();
                }

                parent.addChildren(list);

                // Expands the parent so the new children show at once, without a second click.
                treeView.expandNode(parent);
            } else
            {
                // An empty result leaves the tree as it was; a clicked node just gets no children.
                Toaster.showShort(DeviceAlarmActivity.this, R.string.no_data_tip);
            }

            UIUtils.cancelProgressDialog();

            if (refreshView.isRefreshing())
            {
                refreshView.onRefreshComplete();
            }

            // Clears the field so the next executeDataRequestTask call always creates a fresh
            // task.
            DeviceAlarmActivity.this.task.cancel(true);
            DeviceAlarmActivity.this.task = null;
        }


        /**
         * Filled by the network callbacks in doInBackground and read in onPostExecute.
         */
        private List<SubResourceNodeBean> tmpSubNodeBeanList = new ArrayList<SubResourceNodeBean>();
    }

    /**
     * Used by the menu dialog for nodes whose state is 0. On sends state 1 and off sends state 2,
     * both for curNodeBean, and the replies use the same message codes as the direct toggle.
     */
    private final DeviceAlarmCtrlMenuDialog.OnDeviceAlarmMenuClickListener alarmMenuClickListener =
            new DeviceAlarmCtrlMenuDialog.OnDeviceAlarmMenuClickListener() {

                @Override
                public void onDefenceOnClick(String sysCode) {
                    DeviceAlarmActivity.this.mHandler.sendEmptyMessage(10000);

                    DeviceAlarmBusiness.getIns().sendStateToMSP(
                            DeviceAlarmActivity.this.curNodeBean.getSysCode(),
                            1,
                            DeviceAlarmActivity.this.curNodeBean.getName(),
                            new NetCallBackJson(DeviceAlarmActivity.this) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String response) {
                            Logger.i(TAG, "sendStateToMSP onSuccess--->" + response);
                            ControlCallBackBean controlCallBackBean = (ControlCallBackBean) AsyncHttpExecute.getIns().parser(
                                    response, ControlCallBackBean.class);
                            // Status 200 gives 10001 with arg1 1; a null parse or any other status
                            // gives 1001 with arg1 1.
                            if (controlCallBackBean != null && controlCallBackBean.getStatus() == 200) {
                                if (mHandler != null) {
                                    final Message msg = DeviceAlarmActivity.this.mHandler.obtainMessage();
                                    msg.what = 10001;
                                    msg.arg1 = 1;
                                    DeviceAlarmActivity.this.mHandler.sendMessage(msg);
                                }
                            }else {
                                if (mHandler != null) {
                                    final Message msg = DeviceAlarmActivity.this.mHandler.obtainMessage();
                                    msg.what = 1001;
                                    msg.arg1 = 1;
                                    DeviceAlarmActivity.this.mHandler.sendMessage(msg);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String response, Throwable throwable) {
                            Logger.i(TAG, "sendStateToMSP onFailure--->" + response);
                            if (mHandler != null) {
                                final Message msg = DeviceAlarmActivity.this.mHandler.obtainMessage();
                                msg.what = 1001;
                                msg.arg1 = 1;
                                DeviceAlarmActivity.this.mHandler.sendMessage(msg);
                            }
                        }
                    });
                }

                // Same flow as onDefenceOnClick, but with state 2 in the request and in every
                // message it sends.
                @Override
                public void onDefenceOffClick(String sysCode) {
                    DeviceAlarmActivity.this.mHandler.sendEmptyMessage(10000);

                    DeviceAlarmBusiness.getIns().sendStateToMSP(
                            DeviceAlarmActivity.this.curNodeBean.getSysCode(),
                            2,
                            DeviceAlarmActivity.this.curNodeBean.getName(),
                            new NetCallBackJson(DeviceAlarmActivity.this) {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                                      String response) {
                                    Logger.i(TAG, "sendStateToMSP onSuccess--->" + response);
                                    ControlCallBackBean controlCallBack = (ControlCallBackBean) AsyncHttpExecute.getIns().parser(
                                            response, ControlCallBackBean.class);
                                    if (controlCallBack != null && controlCallBack.getStatus() == 200) {
                                        if (mHandler != null) {
                                            final Message msg = DeviceAlarmActivity.this.mHandler.obtainMessage();
                                            msg.what = 10001;
                                            msg.arg1 = 2;
                                            DeviceAlarmActivity.this.mHandler.sendMessage(msg);
                                        }
                                    }else {
                                        if (mHandler != null) {
                                            final Message msg = DeviceAlarmActivity.this.mHandler.obtainMessage();
                                            msg.what = 1001;
                                            msg.arg1 = 2;
                                            DeviceAlarmActivity.this.mHandler.sendMessage(msg);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                                      String response, Throwable throwable) {
                                    Logger.i(TAG, "sendStateToMSP onFailure--->" + response);
                                    if (mHandler != null) {
                                        final Message msg = DeviceAlarmActivity.this.mHandler.obtainMessage();
                                        msg.what = 1001;
                                        msg.arg1 = 2;
                                        DeviceAlarmActivity.this.mHandler.sendMessage(msg);
                                    }
                                }
                            });
                }
            };

    /**
     * Runs every alarm result on the main thread: 10000 shows progress, 10001 is success, 1000 and
     * 1001 are failures, and 10002 forwards a request to DeviceAlarmBusiness. Returning false lets
     * the Handler's own handleMessage run after this method.
     */
    @Override
    public boolean handleMessage(Message message) {
        // Any message first closes an open progress dialog, so 10000 replaces an existing dialog
        // with a new one.
        UIUtils.cancelProgressDialog();

        switch (message.what)
        {
            // Passes false so the user cannot dismiss the dialog while the command is pending.
            case 10000:
                UIUtils.showLoadingProgressDialog(DeviceAlarmActivity.this, R.string.doing, false);
            break;

            // On success the node's stored state and its checkbox follow arg1. For example, arg1 1
            // sets the state to 1 and checks the box; any other value sets state 2 and unchecks
            // it.
            case 10001:
                UIUtils.cancelProgressDialog();
                if (message.arg1 == 1) {
                    hintDialog = new SimpleInfoDialog(DeviceAlarmActivity.this, getResources().getString(R.string.prompt_title),
                                    getResources().getString(R.string.alarm_alarm_success));
                    hintDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintDialog.dismiss();
                        }
                    });
                    hintDialog.show();
                } else {
                    hintDialog = new SimpleInfoDialog(DeviceAlarmActivity.this, getResources().getString(R.string.prompt_title),
                            getResources().getString(R.string.alarm_unalarm_success));
                    hintDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintDialog.dismiss();
                        }
                    });
                    hintDialog.show();
                }

                // Updates the bean's state so the next click on this node toggles in the opposite
                // direction instead of opening the menu.
                if (curNodeBean != null) {
                    curNodeBean.setState((message.arg1 == 1) ? 1 : 2);
                }

                // The icon below is drawn from curNodeBean's state, so curNodeBean must still be
                // the bean of curNode for the icon to match.
                if (curNode != null) {
                    ImageView cb = ((ResDeviceTreeItemHolder) curNode.getViewHolder())
                            .getBtnCheck();

                    if(message.arg1 == 1)
                    {
                        cb.setSelected(true);
                    }else
                    {
                        cb.setSelected(false);
                    }
                    ((ResDeviceTreeItemHolder) curNode.getViewHolder()).changeIcon(curNodeBean.getState());
                }
            break;

            // A failure that also sets the checkbox to the opposite of the requested state: a
            // failed arm (arg1 1) leaves it unchecked, and a failed disarm leaves it checked.
            case 1000:
                UIUtils.cancelProgressDialog();
                if (message.arg1 == 1) {
                    hintDialog = new SimpleInfoDialog(DeviceAlarmActivity.this, getResources().getString(R.string.prompt_title),
                            getResources().getString(R.string.alarm_alarm_failure));
                    hintDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintDialog.dismiss();
                        }
                    });
                    hintDialog.show();
                }else {
                    hintDialog = new SimpleInfoDialog(DeviceAlarmActivity.this, getResources().getString(R.string.prompt_title),
                            getResources().getString(R.string.alarm_unalarm_failure));
                    hintDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintDialog.dismiss();
                        }
                    });
                    hintDialog.show();
                }
                if (curNode != null) {
                    ImageView cb = ((ResDeviceTreeItemHolder) curNode.getViewHolder())
                            .getBtnCheck();

                    if(message.arg1 == 1)
                    {
                        cb.setSelected(false);
                    }else
                    {
                        cb.setSelected(true);
                    }
                }
                break;
            // A failure from either alarm path; it shows only the failure dialog and leaves the
            // node's state, checkbox and icon unchanged.
            case 1001:
                UIUtils.cancelProgressDialog();
                if (message.arg1 == 1) {
                    hintDialog = new SimpleInfoDialog(DeviceAlarmActivity.this, getResources().getString(R.string.prompt_title),
                            getResources().getString(R.string.alarm_alarm_failure));
                    hintDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintDialog.dismiss();
                        }
                    });
                    hintDialog.show();
                }else {
                    hintDialog = new SimpleInfoDialog(DeviceAlarmActivity.this, getResources().getString(R.string.prompt_title),
                            getResources().getString(R.string.alarm_unalarm_failure));
                    hintDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintDialog.dismiss();
                        }
                    });
                    hintDialog.show();
                }
                break;
            // Passes the current node's sysCode, a flag that is true only when arg1 is 1, the
            // String carried in obj and arg2 on to DeviceAlarmBusiness. It does nothing when no
            // node bean is set.
            case 10002:
                if (curNodeBean != null) {
                    // The cast assumes whoever sends 10002 puts a String in obj.
                    String sysCode = (String) message.obj;
                    if (message.arg1 == 1) {
                        DeviceAlarmBusiness.getIns().setDeviceAlarm(curNodeBean.getSysCode(), true, sysCode, message.arg2);
                    }else {
                        DeviceAlarmBusiness.getIns().setDeviceAlarm(curNodeBean.getSysCode(), false, sysCode, message.arg2);
                    }
                }
                break;

        }
        return false;
    }
}
