/*
 * Shows a paged, searchable list of control units, regions and door points under one node of a
 * device tree, with a header that shows the tree path and a search box. Requests go through
 * DoorControl on an AsyncTask. Its results come back through onMsg and are posted to MsgHandler,
 * which appends them to cacheList and redraws the adapter. Pull-up paging walks two chains of
 * phases, tracked by which_req and curPage: control units then their regions, or regions then
 * their door points. Each phase switch resets curPage to 1. A broadcast receiver updates cached
 * doors in place when a door's status changes.
 */
package com.pelnezo.ivms8700.door;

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
import com.pelnezo.ivms8700.door.bean.Region;
import com.pelnezo.ivms8700.resource.bean.ControlUnit;
import com.pelnezo.ivms8700.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DoorListFragment extends Fragment implements MsgCallback{
    private final String TAG = getClass().getSimpleName();
    private PullToRefreshListView doorListView;
    private TextView tv_tree_root, tv_tree_path;
    private LinearLayout lin_tree_info, lin_back;
    private EditText et_search_info;
    /**
     * Request controller created in init with this fragment as its owner and callback; every list
     * request and its page number go through it.
     */
    private DoorControl rc;
    /**
     * Names along the tree from the root to the current node; the last entry is the current node
     * and the rest form the root path shown in the header.
     */
    private List<String> treeList = new ArrayList<>();
    private DoorListAdapter adapter;
    /**
     * Every item loaded so far across all pages and phases; it is the source for the list, the
     * search filter and door status updates, and only resetReq clears it.
     */
    private List<Object> cacheList = new ArrayList<Object>();
    private Activity mActivity;
    /*
     * 设备树中的结点类型：DOOR---4，REGION---3
     */
    public int pResType = 4;
    private String pid;
    private View mView;
    /**
     * Created with the no-argument Handler constructor, so it runs messages on the looper of the
     * thread that builds the fragment; onMsg relies on it to move callback results onto that
     * thread.
     */
    private MsgHandler handler = new MsgHandler();
    /**
     * Page number within the current phase only; each phase switch in MsgHandler sets it back to
     * 1.
     */
    private int curPage = 1;
    public String pRegionId;
    public String pCtrlUnitId;
    public int CtrlSubRegionNum;// 接口中的控制单元的下级无组织的数目
    public int RegSubRegionNum;// 接口中的无组织的下级无组织的数目
    public int RegTotalNum;// 接口中的无组织 的设备的数目
    public int SubControlUnitNum;// 接口中的控制单元 的下级设备控制单元 的数目

    /*
     * 区分 控制单元和无组织的请求
     */
    public static final int Req_Ctrl = 0x001;
    public static final int Req_CtrlRegion = 0x002;
    public static final int Req_RegRegion = 0x003;
    public static final int Req_Door = 0x004;

    public int which_req = Req_Ctrl;// 标示是 控制单元 还是 无组织在下一页 标 注
    /**
     * Set from outside to end paging early: isRegLast stops the control-unit region phase and
     * isDoorLast stops the door phase, even before pageSum is reached; resetReq clears both.
     */
    private boolean isRegLast = false;
    private boolean isDoorLast = false;

    public List<String> getTreeList() {
        return treeList;
    }

    public void setTreeList(List<String> treeList) {
        this.treeList = treeList;
    }

    public void setRegLast(boolean isRegLast) {
        this.isRegLast = isRegLast;
    }

    public void setDoorLast(boolean isDoorLast) {
        this.isDoorLast = isDoorLast;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPid() {
        return pid;
    }

    /**
     * 设置最上级控制单元数据
     *
     * @param controlUnit
     */
    public void setFirstData(ControlUnit controlUnit) {
        // Only the first call seeds the root, so a tree path already built is kept and later calls
        // leave the counts unchanged.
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

    /**
     * 加载更多完成
     */
    private void onGetNoMore() {
        doorListView.onRefreshComplete();
    }

    /**
     * Counts init calls on this instance; the first call triggers a load, and later ones, from a
     * recreated view, reuse cacheList.
     */
    private int count = 0;

    /**
     * 刷新设备列表数据
     *
     * @param data
     */
    private void refreshResList(List<Object> data) {
        // Replaces the adapter contents with the given list and ends any pull-to-refresh
        // animation, so a pending pull gesture always finishes after a redraw.
        adapter.clearData();
        adapter.setData(data);
        adapter.notifyDataSetChanged();
        doorListView.onRefreshComplete();
    }

    /**
     * 请求设备数据
     *
     * @param curPage 请求第几页
     * @param resType 请求的数据类型
     */
    private void reqResList(int curPage, final int resType, final String pid) {
        // The page is set on the controller on the calling thread before the background task
        // starts, so the request reads the page of this call.
        rc.setCurPage(curPage);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String pId = pid;
                // With no parent id, pResType picks the fallback: 1 uses pCtrlUnitId in the
                // Req_Ctrl phase, 3 uses pRegionId in the Req_RegRegion phase, and any other
                // value, including the default 4, keeps the empty id.
                if (StringUtil.isStrEmpty(pId)) {
                    if (1 == pResType) {
                        pId = pCtrlUnitId;
                        which_req = Req_Ctrl;
                    } else if (3 == pResType) {
                        pId = pRegionId;
                        which_req = Req_RegRegion;
                    }
                }
                // Runs off the main thread; results come back through onMsg, not through the
                // AsyncTask result, which is always null.
                rc.reqResList(resType, pId);
                return null;
            }
        }.execute();
    }

    /**
     * 初始化资源列表
     */
    private void init() {
        count++;
        // Listens for door status broadcasts for the whole life of the fragment; onDestroy
        // unregisters it.
        Utils.registerAppReceiver(mActivity, mBroadcastReceiver, new IntentFilter("com.pelnezo.ivms8700.door_status_refresh"));
        rc = new DoorControl(this);
        rc.setCallback(this);
        doorListView = (PullToRefreshListView) mView.findViewById(R.id.list_view);
        adapter = new DoorListAdapter(mActivity);
        final LayoutInflater inflater = LayoutInflater.from(mActivity);
        LinearLayout common_search = (LinearLayout) inflater.inflate(R.layout.pelnezo_common_search, null);
        /*
         * 设备树树状
         */
        lin_tree_info = (LinearLayout) common_search.findViewById(R.id.lin_tree_info);
        lin_tree_info.setVisibility(View.GONE);
        tv_tree_root = (TextView) common_search.findViewById(R.id.tv_tree_root);
        tv_tree_path = (TextView) common_search.findViewById(R.id.tv_tree_path);
        lin_back = (LinearLayout) common_search.findViewById(R.id.lin_back);
        lin_back.setVisibility(View.GONE);
        // The header shows only when a root exists; for treeList ["A", "B", "C"] the root text
        // becomes "A/B/" and the path text "C", and the back row appears only with two or more
        // levels.
        if (treeList.size() > 0) {
            lin_tree_info.setVisibility(View.VISIBLE);
            if (treeList.size() > 1) {
                lin_back.setVisibility(View.VISIBLE);
                String rootPath = "";
                for (int i = 0; i < treeList.size() - 1; i++) {
                    rootPath += treeList.get(i) + "/";
                }
                tv_tree_root.setText(rootPath);
                tv_tree_path.setText(treeList.get(treeList.size() - 1));
            } else {
                tv_tree_path.setText(treeList.get(0));
            }
        }
        // Back does not pop anything here; it sends a broadcast, and whatever receives it removes
        // this fragment.
        lin_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.sendBroadcast(new Intent("com.pelnezo.ivms8700.door_frag_remove"));
            }
        });

        /*
         * 搜索框
         */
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
                // Filtering only runs once data is cached, so clearing the box in resetReq, which
                // empties cacheList first, does not redraw.
                if (cacheList.size() > 0) {
                    getSearchData();
                }
            }
        });
        ListView mListView = doorListView.getRefreshableView();
        // The search header and footer are list rows, so ListView positions passed to click
        // handlers include the header offset.
        mListView.addHeaderView(common_search, null, true);
        LinearLayout common_list_footer = (LinearLayout) inflater.inflate(R.layout.pelnezo_common_list_footer, null);
        mListView.addFooterView(common_list_footer, null, true);
        doorListView.setAdapter(adapter);
        doorListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads from page 1 with the fragment's own type and no parent id, so
                // reqResList falls back to pCtrlUnitId or pRegionId.
                resetReq(pResType, null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                int pageSum = 0;
                switch (which_req) {
                    case Req_Ctrl:// 标记 为控制单元时 的下一 页操作，就是控制单元下面的 控制单元
                        // Pages hold 20 items, so pageSum is the ceiling of count / 20: 45 control
                        // units give 45 / 20 + 1 = 3 pages, and 40 give exactly 2.
                        if (SubControlUnitNum % 20 == 0) {
                            pageSum = SubControlUnitNum / 20;
                        } else {
                            pageSum = SubControlUnitNum / 20 + 1;
                        }
                        // After the last control unit page, message 2 switches to the control-unit
                        // region phase instead of ending the list.
                        if (curPage == pageSum) {
                            // 控制单元拉完后，要拉控制单元下面的无组织
                            Message msg = new Message();
                            msg.what = 2;
                            handler.sendMessage(msg);

                        } else {
                            curPage++;
                            reqResList(curPage, Req_Ctrl, pid);
                        }
                        break;
                    case Req_CtrlRegion:// 标示 为控制单元下的无组织 时，拉下一页
                        if (CtrlSubRegionNum % 20 == 0) {
                            pageSum = CtrlSubRegionNum / 20;
                        } else {
                            pageSum = CtrlSubRegionNum / 20 + 1;
                        }
                        // This is the end of the control-unit chain, so message 5 only stops the
                        // refresh animation.
                        if (isRegLast || ((curPage == pageSum))) {
                            Message msg = new Message();
                            msg.what = 5;
                            handler.sendMessage(msg);
                        } else {
                            curPage++;
                            reqResList(curPage, Req_CtrlRegion, pid);
                        }
                        break;
                    case Req_RegRegion:// 标示 无组织的 下级无组织 没有拉完 时，向下拉
                        if (RegSubRegionNum % 20 == 0) {
                            pageSum = RegSubRegionNum / 20;
                        } else {
                            pageSum = RegSubRegionNum / 20 + 1;
                        }
                        // After the last region page, message 3 moves on to the door points under
                        // the regions.
                        if (curPage == pageSum) {
                            Message msg = new Message();
                            msg.what = 3;
                            handler.sendMessage(msg);
                        } else {
                            curPage++;
                            reqResList(curPage, Req_RegRegion, pid);
                        }
                        break;
                    case Req_Door:// 标志 无组织 已经 拿完，开始拿无组织中的 门禁点
                        if (RegTotalNum % 20 == 0) {
                            pageSum = RegTotalNum / 20;
                        } else {
                            pageSum = RegTotalNum / 20 + 1;
                        }
                        // End of the region chain; the request type sent for door pages is 6 even
                        // though the phase stays Req_Door.
                        if (isDoorLast || ((curPage == pageSum))) {
                            Message msg = new Message();
                            msg.what = 5;
                            handler.sendMessage(msg);
                        } else {
                            curPage++;
                            reqResList(curPage, 6, pid);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // The first inflation puts the list into its refreshing state to start loading; a later
        // inflation of the same instance shows cacheList again without any request.
        if (count == 1) {
            doorListView.setRefreshing(true);
        } else {
            refreshResList(cacheList);
        }
    }

    /**
     * 重置请求
     *
     * @param type     请求的数据类型
     * @param parentId 当前请求的父节点ID，无父节点传null
     */
    private void resetReq(int type, String parentId) {
        // cacheList is cleared before the search text, so the TextWatcher sees an empty cache and
        // does not filter stale items.
        cacheList.clear();
        adapter.clearData();
        adapter.notifyDataSetChanged();
        curPage = 1;
        reqResList(curPage, type, parentId);
        // The search box is reset so the new pages are not hidden by an old filter.
        et_search_info.setText("");
        et_search_info.clearFocus();
        isRegLast = false;
        isDoorLast = false;
    }

    @Override
    public void onMsg(int msgId, Object data) {
        // May be called from the background request thread; posting a Message moves all list and
        // view changes onto the handler's thread.
        Message msg = new Message();
        msg.what = msgId;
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
                    // Loads the first control unit page under the root and starts the Req_Ctrl
                    // phase; it needs treeList to hold a root, as set by setFirstData.
                    case 0:// 下拉请求第一页
                        if (rc != null) {
                            lin_tree_info.setVisibility(View.VISIBLE);
                            tv_tree_path.setText(treeList.get(0));
                            curPage = 1;
                            rc.setCurPage(curPage);
                            which_req = Req_Ctrl;
                            reqResList(curPage, Req_Ctrl, pid);
                        }
                        break;
                    case 1:// 上拉请求下一页-控制单元中
                        // Each page is appended, never replaced, and the whole cache is redrawn,
                        // which also ends the pull-up animation.
                        if (msg.obj instanceof List) {
                            List<?> list = (List<?>) msg.obj;
                            cacheList.addAll(list);
                            Logger.i(TAG, "cacheList--->" + cacheList);
                            refreshResList(cacheList);
                        }
                        break;

                    case 2:// 上拉请求下一页-无组织
                        if (rc != null) {
                            curPage = 1;
                            rc.setCurPage(curPage);
                            // Starts the control-unit region phase at page 1; when sent from
                            // pull-up the message has no obj, so nothing extra is appended.
                            which_req = Req_CtrlRegion;
                            reqResList(curPage, Req_CtrlRegion, pid);
                            // 处理无组织
                            if (msg.obj instanceof List) {
                                List<?> list = (List<?>) msg.obj;
                                cacheList.addAll(list);
                            }

                        }
                        break;
                    case 3:// 上拉请求下一页-门禁点

                        if (rc != null) {
                            curPage = 1;
                            rc.setCurPage(curPage);
                            // Starts the door phase at page 1 with request type 6, the same type
                            // used for later door pages.
                            which_req = Req_Door;
                            reqResList(curPage, 6, pid);
                            if (msg.obj instanceof List) {
                                List<?> list = (List<?>) msg.obj;
                                cacheList.addAll((list));
                            }
                        }

                        break;

                    case 4:// 刷新列表
                        refreshResList(cacheList);
                        break;
                    // Without a redraw, ending the refresh is all that closes a pull-up that has
                    // nothing more to load; unknown ids fall through to the same handling.
                    case 5:
                        // 没有更多数据
                        onGetNoMore();
                        break;
                    default:
                        onGetNoMore();
                }
            }
        }
    }

    /**
     * 设备搜索
     */
    private void getSearchData() {
        adapter.clearData();
        List<Object> list;
        // A query that is empty after trimming shows the whole cache instead of filtering it.
        if (StringUtil.isStrEmpty(et_search_info.getText().toString().trim())) {
            list = cacheList;
        } else {
            list = new ArrayList<>();
            String searchLower = et_search_info.getText().toString().trim().toLowerCase();
            // Case-insensitive substring match on names of ControlUnit, Region and Door only:
            // "gate" matches "Main Gate", items with empty names never match, and other types are
            // dropped.
            for (int i = 0; i < cacheList.size(); i++) {
                if (cacheList.get(i) instanceof ControlUnit) {
                    ControlUnit controlUnit = (ControlUnit) cacheList.get(i);
                    if (!StringUtil.isStrEmpty(controlUnit.getName()) && controlUnit.getName().toLowerCase().contains(searchLower)) {
                        list.add(controlUnit);
                    }
                } else if (cacheList.get(i) instanceof Region) {
                    Region region = (Region) cacheList.get(i);
                    if (!StringUtil.isStrEmpty(region.getName()) && region.getName().toLowerCase().contains(searchLower)) {
                        list.add(region);
                    }
                } else if (cacheList.get(i) instanceof Door) {
                    Door door = (Door) cacheList.get(i);
                    if (!StringUtil.isStrEmpty(door.getName()) && door.getName().toLowerCase().contains(searchLower)) {
                        list.add(door);
                    }
                }
            }
        }
        adapter.setData(list);
        adapter.notifyDataSetChanged();
        doorListView.onRefreshComplete();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Copies the detail fields onto every cached Door with the same ID, so the list
                // shows the new state without a reload; any exception is only printed.
                if (!StringUtil.isStrEmpty(intent.getAction()) && intent.getAction().equals("com.pelnezo.ivms8700.door_status_refresh")) {
                    DoorDetail mDetail = (DoorDetail) intent.getSerializableExtra("DoorDetail");
                    for (int i = 0; i < cacheList.size(); i++) {
                        if (cacheList.get(i) instanceof Door) {
                            if (mDetail.getID().equals(((Door) cacheList.get(i)).getID())) {
                                ((Door) cacheList.get(i)).setName(mDetail.getName());
                                ((Door) cacheList.get(i)).setDoorPosition(mDetail.getPosition());
                                ((Door) cacheList.get(i)).setUserCapability(mDetail.getUserCapability());
                                ((Door) cacheList.get(i)).setSysCode(mDetail.getSysCode());
                                ((Door) cacheList.get(i)).setIsOnline(mDetail.getIsOnline());
                                ((Door) cacheList.get(i)).setState(mDetail.getState());
                            }
                        }
                    }
                    // Clearing the box runs the watcher, which shows the full cache, and the
                    // redraw after it shows the updated doors.
                    et_search_info.setText("");
                    et_search_info.clearFocus();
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
            // Unregisters the receiver from init through the activity; exceptions, including a
            // receiver that is not registered, are only printed.
            mActivity.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
