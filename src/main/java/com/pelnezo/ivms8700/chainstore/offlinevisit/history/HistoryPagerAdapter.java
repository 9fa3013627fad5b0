/*
 * Supplies the two pages of the offline visit history pager: page 0 is an expandable list of
 * decided visits and page 1 a plain list of temporary visits. The adapters and listeners come in
 * through the constructor and are attached when each page's list is created in instantiateItem,
 * with one scroll listener shared by both lists. On page 0, expanding a group collapses every
 * other group. A group that reports no children triggers the loading listener so its stores can be
 * fetched on demand.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.history;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelnezo.ivms8700.util.Logger;

/**
 * @Description : 线下巡店历史查询中ViewPager的适配器，负责管理两个
 *             ListView/ExpandableListView；
 */
public class HistoryPagerAdapter extends PagerAdapter {
    /** 已评巡店列表适配器 */
    private BaseExpandableListAdapter decidedAdapter = null;

    /** 临时巡店列表适配器 */
    private ListAdapter tempAdapter = null;

    private final String TAG = this.getClass().getSimpleName();
    /** 上下文 */
    private Context context = null;
    /**
     * 已评列表店铺的监听器
     */
    private ExpandableListView.OnChildClickListener decidedListener = null;
    /**
     * 加载店铺列表的监听
     */
    private OnGroupExpandLoadingListener mOnGroupExpandLoadingListener = null;
    /**
     * 临时巡店列表点击的监听
     */
    private AdapterView.OnItemClickListener  tempListener = null ;
    /** 列表滚动监听 */
    private AbsListView.OnScrollListener  scrollListener = null;


    /**已评列表 */
    private ExpandableListView decidedStoreList = null;
    /** 临时店铺 */
    private ListView tempStoreList = null;
    /**
     * 构造函数
     */
    public HistoryPagerAdapter(Context context,
                               BaseExpandableListAdapter decidedAdapter,
                               ListAdapter tempAdapter,
                               ExpandableListView.OnChildClickListener decidedListener,
                               OnGroupExpandLoadingListener mOnGroupExpandLoadingListener,
                               AdapterView.OnItemClickListener tempListener,
                               AbsListView.OnScrollListener scrollListener) {
        this.context = context;
        this.decidedAdapter = decidedAdapter;
        this.tempAdapter = tempAdapter;
        this.decidedListener = decidedListener;
        this.mOnGroupExpandLoadingListener = mOnGroupExpandLoadingListener;
        this.tempListener = tempListener;
        this.scrollListener = scrollListener;
    }


    /**
     * Both pull checks return false unconditionally.
     */
    public boolean canPullUp() {
        return false;
    }


    public boolean canPullDown() {
        return false;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Declared as ListView because ExpandableListView is a subclass, so either page fits; it
        // stays null for a position other than 0 or 1.
        ListView view = null;
        ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
       if(position == 0){
                /**设置已评巡店列表的数据 */
                decidedStoreList = new ExpandableListView(context);
                decidedStoreList.setGroupIndicator(null);
                decidedStoreList.setAdapter(decidedAdapter);
                decidedStoreList.setOnChildClickListener(decidedListener);
                decidedStoreList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // Collapsing every other index keeps at most one group open at a time.
                        for (int i = 0; i < decidedAdapter.getGroupCount(); i++) {
                            if (groupPosition != i) {
                                decidedStoreList.collapseGroup(i);
                            }
                        }
                        // A group with no children is handed to the loading listener. That
                        // listener must be non-null, or expanding such a group throws.
                        if(decidedAdapter.getChildrenCount(groupPosition) == 0){
                            // 通知加载数据
                            mOnGroupExpandLoadingListener.loadingStores(groupPosition);
                        }
                    }
                });
                decidedStoreList.setOnScrollListener(scrollListener);
                // Inserted at the index equal to the page position, which destroyItem relies on to
                // remove the same view by index.
                container.addView(decidedStoreList, position, layout);
                view = decidedStoreList;

        }else if(1 == position) {
                /**临时店铺列表数据 */
                tempStoreList = new ListView(context);
                tempStoreList.setAdapter(tempAdapter);
                tempStoreList.setOnItemClickListener(tempListener);
                tempStoreList.setOnScrollListener(scrollListener);
                container.addView(tempStoreList, position, layout);
                view = tempStoreList;
        }else {
                    // getCount is 2, so this branch is reached only if the pager asks for a
                    // position outside 0 and 1, and then null is returned.
                    Logger.d(TAG, "HistoryPagerAdapter  method:instantiateItem error");
        }

        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes by index, assuming the container's children are ordered like the page positions,
        // as instantiateItem inserts them.
        container.removeViewAt(position);
    }


    @Override
    public int getCount() {
        return  2;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == object;
    }
    /**
     * 展开的分组没有门店时，通知加载该分组的门店
     */
    interface OnGroupExpandLoadingListener{
        /**
         * Receives the position of the group just expanded, and is called only when that group has
         * zero children.
         */
        public void loadingStores(int position);
    }
}
