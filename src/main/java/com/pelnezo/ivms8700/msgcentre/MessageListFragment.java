/*
 * Hosts the message centre screen: a title bar, a search box and a ViewPager with a tab indicator,
 * with one ListFragment per message type. On the first onStart it wires the views and picks the
 * tab types, either a fixed pair from string resources or the message modules reported by
 * ModelAccessController. It then builds the pager adapter from those types. Searching either asks
 * the current page's ListFragment to query with a keyword or, below server version 2.6, filters
 * that fragment's cached messages locally as the user types. A broadcast receiver registered in
 * onCreateView and unregistered in onDestroy makes the selected page reload its list.
 */
package com.pelnezo.ivms8700.msgcentre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.modelaccess.ModelAccessController;
import com.pelnezo.ivms8700.modelaccess.bean.Model;
import com.pelnezo.ivms8700.msgcentre.bean.Message;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表
 */
public class MessageListFragment extends Fragment implements TextWatcher {
    private final String TAG = getClass().getSimpleName();
    private ViewPager mViewPager;
    private TabPageIndicator mIndicator;
    private MsgTabAdapter mMsgTabAdapter;
    /**
     * Scratch copy of the current page's search data; searchData refills it from the fragment on
     * every call before filtering.
     */
    public List<Message> cacheList = new ArrayList<Message>();
    /**
     * Matches collected by searchData and handed to the current ListFragment; releaseData empties
     * it before each filter and on destroy.
     */
    private List<Message> mSearchAll = new ArrayList<Message>();
    private EditText mEdtSearch;
    private View mView;
    private ListFragment mListFragment;
    /**
     * Tab titles, kept index-aligned with typesList by initTypeArr; the adapter's page count is
     * this list's size.
     */
    private ArrayList<String> mTabNamesLsit = new ArrayList<String>();
    /**
     * One ListFragment per entry of typesList, in the same order, so mFragments.get(mPosition) is
     * the fragment of the selected tab.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Static, so every instance of this fragment shares it; initTypeArr clears and refills it.
     */
    private static ArrayList<Integer> typesList = new ArrayList<Integer>();
    /**
     * Index of the selected tab, updated by the indicator's page listener and read by search and
     * by the refresh receiver to pick the ListFragment.
     */
    private int mPosition = 0;
    // 仅清空搜索框时不触发搜索
    private boolean mIsOnlyClear;
    /**
     * 判断Fragment是否是第一次启动
     */
    private boolean isFristStart = true;

    /**
     * 消息列表刷新广播接收者
     */
    private MsgListRefreshReceiver msgRefreshReceiver = new MsgListRefreshReceiver();

    /**
     * Inflates the layout and registers the refresh receiver for its one action; onDestroy
     * unregisters it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.pelnezo_msg_list_fragment, container, false);
        getActivity().registerReceiver(msgRefreshReceiver,
                new IntentFilter("com.pelnezo.ivms8700.MsgListRefreshReceiver:ACTION_MSG_LIST_REFRESH"));
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The guard runs setup once per instance even though onStart repeats on every resume.
        // Order matters: initView finds mViewPager and mIndicator, initTypeArr fills the type and
        // title lists, and initData needs both to build the adapter.
        if (isFristStart) {
            initView();
            initTitleView();
            initTypeArr(MyApplication.getInstance().isUseModelAccess);
            initData();
            isFristStart = false;
        }
    }

    /**
     * 根据是否使用模块权限，初始化TypeArr(数组)
     * @param isSupport
     */
    private void initTypeArr(boolean isSupport) {

        // Both lists are cleared first so a rerun starts empty; if module access reports no
        // modules the method returns with both empty and the pager gets no pages.
        mTabNamesLsit.clear();
        typesList.clear();
        // Without module access the titles come from the msg_tab_names array and the types are 1
        // and 2.
        if (!isSupport) {
            String[] mTabNamesArr = getResources().getStringArray(com.pelnezo.ivms8700.R.array.msg_tab_names); // 标题
            for (int i = 0; i < mTabNamesArr.length; i++) {
                mTabNamesLsit.add(mTabNamesArr[i]);
            }

            // 初始化TypesList
            typesList.add(1);
            typesList.add(2);
        }
        else {
            List<Model> modelInfoList = ModelAccessController.getIns().getMessageModelList();
            if (modelInfoList == null || modelInfoList.size() < 1) {
                return;
            }
            int size = modelInfoList.size();
            for (int i = 0; i < size; i++) {
                // Each subsystem code 1 to 9 adds its title and the same number as its type, so
                // titles and types stay aligned; any other code adds neither. For codes [2, 7, 12]
                // the result is types [2, 7] with the door and alarm titles.
                int type = modelInfoList.get(i).getSubSystemCode();
                String name = null;
                switch (type) {
                case 1:
                    name = getString(R.string.msg_name_video);
                    typesList.add(1);
                    break;
                case 2:
                    name = getString(R.string.msg_name_door);
                    typesList.add(2);
                    break;
                case 3:
                    name = getString(R.string.msg_name_visitor);
                    typesList.add(3);
                    break;
                case 4:
                    name = getString(R.string.msg_name_elevator);
                    typesList.add(4);
                    break;
                case 5:
                    name = getString(R.string.msg_name_chain);
                    typesList.add(5);
                    break;
                case 6:
                    name = getString(R.string.msg_name_park);
                    typesList.add(6);
                    break;
                case 7:
                    name = getString(R.string.msg_name_alarm);
                    typesList.add(7);
                    break;
                case 8:
                    name = getString(R.string.msg_name_patrol);
                    typesList.add(8);
                    break;
                case 9:
                    name = getString(R.string.msg_name_vis);
                    typesList.add(9);
                    break;
                }
                // name stays null for unknown codes, which keeps them out of the tab list.
                if (!TextUtils.isEmpty(name)) {
                    mTabNamesLsit.add(name);
                }
            }
        }
    }

    /**
     * 初始化标题
     */
    private void initTitleView() {
        // Only the title text is shown; the back and operation views are hidden.
        View back = mView.findViewById(R.id.title_back);
        back.setVisibility(View.GONE);
        ((TextView) mView.findViewById(R.id.title_title)).setText(R.string.msg_center);
        View opr = mView.findViewById(R.id.title_operation);
        opr.setVisibility(View.GONE);
    }

    private void initView() {
        mEdtSearch = (EditText) mView.findViewById(R.id.et_search_info);
        View search = mView.findViewById(R.id.iv_search);
        // 监听点击搜索事件
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // instantiateItem yields the ListFragment the adapter holds for the current page,
                // or null when there are no fragments; a non-empty trimmed key then calls
                // getMsgListTask(0, key).
                MsgTabAdapter f = (MsgTabAdapter) mViewPager.getAdapter();
                mListFragment = (ListFragment) f.instantiateItem(mViewPager, mPosition);
                if (mListFragment != null) {
                    if (getSearchKey().length() > 0) {
                        mListFragment.getMsgListTask(0, getSearchKey());
                    }
                }

            }
        });
        // 监听编辑框
        if (Double.valueOf(Constants.VERSION) < 2.6) {

            // Below version 2.6 every edit filters locally through afterTextChanged; from 2.6 on
            // the keyboard's search key triggers a keyword query instead, matching MsgBusiness,
            // which only sends a keyword from 2.6.
            mEdtSearch.addTextChangedListener(this);
        }
        else {
            // 设置软键盘的完成按钮为搜索
            mEdtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            // 设置搜索软键盘事件监听
            mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the search action is consumed by returning true; other actions return
                    // false and get the editor's default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // 隐藏软键盘
                        ((InputMethodManager) mEdtSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);

                        // 搜索
                        MsgTabAdapter f = (MsgTabAdapter) mViewPager.getAdapter();
                        // Same lookup and query as the search button's click handler.
                        mListFragment = (ListFragment) f.instantiateItem(mViewPager, mPosition);
                        if (mListFragment != null) {
                            if (getSearchKey().length() > 0) {
                                mListFragment.getMsgListTask(0, getSearchKey());
                            }
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
        // 获取ViewPager
        mViewPager = (ViewPager) mView.findViewById(R.id.vp_content);
        mIndicator = (TabPageIndicator) mView.findViewById(R.id.indicator);
        mIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {

            @Override
            public void onTabReselected(int position) {
            }
        });
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Switching tabs records the new index and clears the box with mIsOnlyClear set,
                // so the resulting afterTextChanged does not filter the new page.
                mPosition = position;
                clearSearchKey(true);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    public ListFragment getCurShownFragment() {
        // Reads the list directly by mPosition rather than through the adapter; searchData
        // compares this to instantiateItem's result and skips filtering when they differ.
        return mFragments != null ? (ListFragment) mFragments.get(mPosition) : null;
    }

    /**
     * 获取搜索框关键字内容
     * @return 搜索内容
     */
    public String getSearchKey() {
        // Returns "" before initView has run, so callers can test length() without a null check.
        return mEdtSearch == null ? "" : mEdtSearch.getText().toString().trim();
    }

    /**
     * 在切换Tab时清空搜索框
     * @param isSearch
     */
    public void clearSearchKey(boolean isSearch) {

        // The flag tells afterTextChanged to skip the search for the edit that setText causes;
        // passing false lets the clear run a search.
        mIsOnlyClear = isSearch;
        if (mEdtSearch != null) {
            mEdtSearch.setText("");
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // 遍历Typelist 生成相应的mListFragment
        for (int i = 0; i < typesList.size(); i++) {
            // ListFragment.getIns builds the page for one type; the order follows typesList, so
            // page i shows typesList.get(i).
            ListFragment fragment = ListFragment.getIns(typesList.get(i));
            mFragments.add(fragment);
        }
        mMsgTabAdapter = new MsgTabAdapter(getChildFragmentManager(), mTabNamesLsit, mFragments);
        mViewPager.setAdapter(mMsgTabAdapter);
        mIndicator.setViewPager(mViewPager);

        // With module access on and at most one message module, the tab strip is hidden.
        int size = ModelAccessController.getIns().getMessageModelList().size();
        if (MyApplication.getInstance().isUseModelAccess) {
            if (size <= 1) {
                mIndicator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 搜索信息
     * @param key
     */
    private void searchData(String key) {

        MsgTabAdapter f = (MsgTabAdapter) mViewPager.getAdapter();
        mListFragment = (ListFragment) f.instantiateItem(mViewPager, mPosition);
        // Filtering goes ahead only when the adapter's fragment for mPosition is the same object
        // as mFragments.get(mPosition); otherwise nothing changes.
        if (mListFragment == null || !mListFragment.equals(getCurShownFragment()) || cacheList == null) {
            return;
        }
        cacheList.clear();
        cacheList.addAll(mListFragment.getSearchData());
        // Previous matches are cleared before new ones are collected.
        releaseData();
        String name = "";
        String type = "";
        // Matching is a case-insensitive substring test of the trimmed key against the message
        // name or subtype description, with null fields treated as "". Key " Door " matches a name
        // "Front DOOR"; an empty key matches every message, since contains("") is always true.
        String s = key.trim();
        for (int i = 0; i < cacheList.size(); i++) {
            name = "";
            type = "";
            if (cacheList.get(i).getName() != null) {
                name = cacheList.get(i).getName().toLowerCase();
            }
            if (cacheList.get(i).getSubTypeDescribe() != null) {
                type = cacheList.get(i).getSubTypeDescribe().toLowerCase();
            }
            if (name.contains(s.toLowerCase()) || type.contains(s.toLowerCase())) {
                mSearchAll.add(cacheList.get(i));
            }
        }
        try {
            // Exceptions from setting the data or refreshing the adapter are only logged.
            getCurShownFragment().setData(mSearchAll);
            mMsgTabAdapter.notifyDataSetChanged();
        }
        catch (Exception e) {
            Logger.e(TAG, e.toString());
        }

    }

    /**
     * 适配器，适配ViewPager
     */
    class MsgTabAdapter extends FragmentStatePagerAdapter {
        FragmentManager fm;
        private ArrayList<String> tabNames; // 标题
        private List<Fragment> mFragments;

        public MsgTabAdapter(FragmentManager fm, ArrayList<String> names, List<Fragment> fragments) {
            super(fm);
            this.fm = fm;
            this.tabNames = names;
            mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {

            // Returns null when no fragments exist, which instantiateItem turns into a null page
            // without calling the superclass.
            return mFragments == null || mFragments.size() == 0 ? null : mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Titles are upper-cased; the modulo keeps the index inside tabNames.
            return tabNames.get(position % tabNames.size()).toUpperCase();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every page as changed, so notifyDataSetChanged
            // destroys and re-instantiates each page rather than keeping the old ones.
            return POSITION_NONE;
        }

        @Override
        public void finishUpdate(ViewGroup container) {

            super.finishUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return container == null || getItem(position) == null ? null : (ListFragment) super.instantiateItem(
                    container, position);
        }

        @Override
        public int getCount() {
            // The page count follows the title list, not mFragments.
            return tabNames.size();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A clear started by clearSearchKey(true) uses up the flag once and skips the search; any
        // other edit filters the current page with the box text, which searchData trims. This
        // listener is only attached below version 2.6.
        if (mIsOnlyClear) {

            mIsOnlyClear = false;
        }
        else {

            String key = mEdtSearch.getText().toString();
            searchData(key);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the matches and unregisters the receiver; setting the field to null keeps a
        // second pass from unregistering again.
        releaseData();
        if (msgRefreshReceiver != null) {
            getActivity().unregisterReceiver(msgRefreshReceiver);
            msgRefreshReceiver = null;
        }
    }

    @Override
    public void onPause() {
        // Clearing the box here does not set mIsOnlyClear, so below version 2.6 it runs searchData
        // with an empty key, which puts every cached message of the current page back.
        super.onPause();
        // 清空搜索框
        mEdtSearch.setText("");
    }

    /**
     * 释放数据
     */
    private void releaseData() {

        if (mSearchAll != null) {
            mSearchAll.clear();
        }
    }

    /**
     * 消息列表刷新广播接收者
     */
    private class MsgListRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null || false == action.equals("com.pelnezo.ivms8700.MsgListRefreshReceiver:ACTION_MSG_LIST_REFRESH")) {
                return;
            }
            // Only the selected tab's fragment reloads, by calling getMsgListTask(0, null).
            ListFragment listFragment = (ListFragment) mFragments.get(mPosition);
            if (listFragment != null) {
                listFragment.getMsgListTask(0, null);
            }
        }
    }
}
