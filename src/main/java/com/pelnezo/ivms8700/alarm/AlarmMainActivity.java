/*
 * Runs an alarm screen made of a title bar, a horizontal breadcrumb navigator, a sliding
 * resource-tree panel and a content area. onCreate builds the title, the navigator and the panel,
 * then puts a tree fragment into the panel. When the user confirms in that fragment, its callback
 * may toggle the panel, refreshes the breadcrumb and swaps the content fragment for the chosen
 * node. toggleFuncLayout slides the panel in or out, and the shared animation listener then fixes
 * the panel's margins to match its visibility. The isTogglePressNavi flag decides whether the
 * arrow icon may toggle the panel. Holders of getCtrlCenterAreaClickListener can select a tree
 * node by position.
 */
package com.pelnezo.ivms8700.alarm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.alarm.navigation.DividerItemDecoration;
import com.pelnezo.ivms8700.alarm.navigation.NavigationAdapter;
import com.pelnezo.ivms8700.home.base.BaseFragmentActivity;
import com.pelnezo.ivms8700.resource.bean.SubResourceNodeBean;
import com.treeview.model.TreeNode;

import java.util.ArrayList;

public class AlarmMainActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = AlarmMainActivity.class.getSimpleName();

    private ViewGroup viewContent;
    private View viewPopContent;

    // 导航栏的Adapter
    private NavigationAdapter naviAdapter;
    /**
     * A single instance serves both slide directions, so onAnimationEnd reads the panel's
     * visibility to tell which way ran.
     */
    private final MyAnimListener animListener = new MyAnimListener();
    private final DecelerateInterpolator decInterpolator = new DecelerateInterpolator();

    /**
     * 方法说明：更新导航栏
     */
    public void updateNavigator(ArrayList<String> nodeNameList) {
        // naviDataList is the same list object that initTopNavigator handed to the adapter, so it
        // is filled in place instead of being replaced. naviAdapter is only set by
        // initTopNavigator, so this must run after initView.
        naviDataList.clear();
        naviDataList.addAll(nodeNameList);
        naviAdapter.notifyDataSetChanged();
        // Once there is a path to show, the placeholder bar is swapped for the breadcrumb list.
        viewNaviDefaultInfo.setVisibility(View.GONE);
        viewHorizontalNavigator.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the views must be inflated before initTitleView and initView look
        // them up, and initFragment commits into R.id.layout_alarm_pop_res, which comes from this
        // layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_main);
        initTitleView();
        initView();
        initFragment();

    }

    /**
     * 方法说明：初始化视图
     */
    private void initView() {
        initTopNavigator();
        viewContent = (ViewGroup) findViewById(R.id.layout_alarm_content);
        viewPopContent = findViewById(R.id.layout_alarm_pop_res);
        // The panel is made visible later, when the view's message queue runs this, rather than
        // during onCreate.
        viewPopContent.post(new Runnable() {

            @Override
            public void run() {
                viewPopContent.setVisibility(View.VISIBLE);
            }
        });
        imgNavigatorArrow = (ImageView) findViewById(R.id.view_top_navigation_arrow);
        imgNavigatorArrow.setOnClickListener(this);
    }

    private RecyclerView viewHorizontalNavigator;
    private ImageView imgNavigatorArrow;
    private ArrayList<String> naviDataList = new ArrayList<String>();//导航数据

    /**
     * 方法说明：初始化顶部导航栏
     */
    private void initTopNavigator() {
        viewNaviDefaultInfo = findViewById(R.id.layout_navigation_bar_frame);
        viewNaviDefaultInfo.setOnClickListener(this);
        viewHorizontalNavigator = (RecyclerView) findViewById(R.id.view_top_navigation);
        viewHorizontalNavigator.setEnabled(false);
        //创建默认的线性LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        viewHorizontalNavigator.setLayoutManager(layoutManager);
        viewHorizontalNavigator.addItemDecoration(new DividerItemDecoration(this, R.drawable.ic_arrow_right, 0));
        //实例化自定义的Adapter
        naviAdapter = new NavigationAdapter(this);
        naviAdapter.setData(naviDataList);
        //设置Adapter，将navi 的 Adapter添加到RecyclerView中
        viewHorizontalNavigator.setAdapter(naviAdapter);

    }

    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        AlarmResTreeFragment alarmResTreeFragment = new AlarmResTreeFragment();
        alarmResTreeFragment.setConfirmBtnClickListener(confirmBtnClickListener);
        // The fragment is tagged with its class name so that mCtrlCenterAreaClickListener can find
        // it again with findFragmentByTag.
        ft.replace(R.id.layout_alarm_pop_res, alarmResTreeFragment, AlarmResTreeFragment.class.getName());
        ft.commit();
    }

    private AlarmResTreeFragment.OnConfirmBtnClickListener confirmBtnClickListener = new AlarmResTreeFragment.OnConfirmBtnClickListener() {

        @Override
        public void onConfirmClick(TreeNode node, ArrayList<String> nodeNameList, boolean shouldToggleFuncLayout) {
            // The panel is toggled first whatever the node is. A null node or a null list skips
            // the breadcrumb and content update, but the flag is still set below.
            if (shouldToggleFuncLayout) {
                toggleFuncLayout();
            }
            if (node != null && nodeNameList != null) {
                updateNavigator(nodeNameList);
                initResContentByNode((SubResourceNodeBean) node.getValue());
            }
            // After the first confirm, the arrow icon is allowed to toggle the panel (see
            // onClick).
            isTogglePressNavi = true;
        }
    };


    /**
     * 通过SubResourceNodeBean初始变Fragment
     *
     * @param nodeBean
     */
    public void initResContentByNode(SubResourceNodeBean nodeBean) {
        Fragment mFragment = null;
        // A node type of 1 selects the control-center fragment; any other value, such as 0 or 2,
        // selects the area fragment. nodeBean must not be null because getNodeType is called on
        // it.
        if (1 == nodeBean.getNodeType()) {// 1->控制中心
            mFragment = AlarmResCtrlCenterFragment.newInstance(nodeBean);
        } else {// 其他->区域
            mFragment = AlarmResAreaFragment.newInstance(nodeBean);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace drops whatever content fragment was shown before, so only the latest node's
        // fragment is kept.
        ft.replace(R.id.layout_alarm_content, mFragment);
        ft.commit();
    }

    /**
     * 方法说明：初始化标题UI
     */
    private void initTitleView() {
        // Called first because the lines after it use mBack, mRightImg and mTitle.
        initeBaseView();
        mBack.setOnClickListener(this);
        //修改Title样式
        mRightImg.setVisibility(View.INVISIBLE);
        mTitle.setText(R.string.home_model_name_alarm_8700);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private View viewNaviDefaultInfo;
    private boolean isTogglePressNavi = false;

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.title_back://返回键
                finish();
                break;
            case R.id.view_top_navigation_arrow://导航栏指示图标
                // Arrow taps are ignored until isTogglePressNavi becomes true, either through a
                // confirm or through setTogglePressNavi.
                if (isTogglePressNavi) {
                    toggleFuncLayout();
                }
                break;
            case R.id.layout_navigation_bar_frame://导航栏的空白信息说明点击
                // The placeholder bar always toggles the panel, whatever the flag says.
                toggleFuncLayout();
                break;
            default:
                break;
        }
    }

    /**
     * 方法说明：切换顶部导航栏
     */
    public void toggleFuncLayout() {
        // Only VISIBLE and INVISIBLE are handled; a panel set to GONE matches neither branch, so
        // nothing happens.
        if (View.INVISIBLE == viewPopContent.getVisibility()) {
            imgNavigatorArrow.setImageResource(R.drawable.ic_arrow_up);
            viewPopContent.setVisibility(View.VISIBLE);
            // Slides down from one full panel height above its place to its place. For a height of
            // 400 the y offset runs from -400 to 0.
            TranslateAnimation translateAnimation = new TranslateAnimation(0,
                    0, -viewPopContent.getHeight(), 0);
            translateAnimation.setDuration(300);
            translateAnimation.setInterpolator(decInterpolator);
            translateAnimation.setAnimationListener(animListener);
            viewPopContent.startAnimation(translateAnimation);
        } else if (viewPopContent.getVisibility() == View.VISIBLE) {
            imgNavigatorArrow.setImageResource(R.drawable.ic_arrow_down);
            // Slides up from 0 to minus the height. Visibility is set to INVISIBLE right after the
            // animation starts, so onAnimationEnd takes the hidden branch.
            TranslateAnimation translateAnimation = new TranslateAnimation(0,
                    0, 0, -viewPopContent.getHeight());
            translateAnimation.setDuration(300);
            translateAnimation.setInterpolator(decInterpolator);
            translateAnimation.setAnimationListener(animListener);
            viewPopContent.startAnimation(translateAnimation);
            viewPopContent.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * 类功能描述：Fragment的切换动画
     */
    private class MyAnimListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The cast assumes the panel's parent gives it margin-capable layout params.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewPopContent.getLayoutParams();
            if (viewPopContent.getVisibility() == View.VISIBLE) {
                // When shown, all margins are reset to zero.
                params.setMargins(0, 0, 0, 0);
            } else if (View.INVISIBLE == viewPopContent.getVisibility()) {
                // When hidden, the bottom margin becomes minus the height; for a height of 400 it
                // is -400.
                params.setMargins(0, 0, 0, -viewPopContent.getHeight());
            }

            // The finished animation is cleared and a layout pass is requested so that the new
            // margins take effect.
            viewPopContent.clearAnimation();
            viewPopContent.requestLayout();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    public RecyclerView getViewHorizontalNavigator() {
        return viewHorizontalNavigator;
    }


    /**
     * Callback that carries the position of a clicked control-center or area item.
     */
    public interface CtrlCenterAreaClickListener {
        public void onCtrlCenterAreaClick(int position);
    }

    /**
     * Lets other code turn the arrow icon's toggle on or off directly.
     */
    public void setTogglePressNavi(boolean togglePressNavi) {
        isTogglePressNavi = togglePressNavi;
    }

    private CtrlCenterAreaClickListener mCtrlCenterAreaClickListener = new CtrlCenterAreaClickListener() {

        @Override
        public void onCtrlCenterAreaClick(int position) {
            // Finds the tree fragment by the tag set in initFragment. If it is not attached, the
            // result is null and the click does nothing.
            AlarmResTreeFragment alarmResTreeFragment = (AlarmResTreeFragment) getSupportFragmentManager().findFragmentByTag(AlarmResTreeFragment.class.getName());
            if (alarmResTreeFragment != null) {
                alarmResTreeFragment.clickNodeAtPosition(position);

            }
        }
    };

    public CtrlCenterAreaClickListener getCtrlCenterAreaClickListener() {
        return mCtrlCenterAreaClickListener;
    }
}
