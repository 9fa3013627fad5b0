/*
 * Base activity that registers itself with MyApplication while it is alive, shows the pattern lock
 * screen on every resume, and runs an optional two-tab switch in the title bar. Subclasses call
 * initeBaseView after setting their layout, then call initTabIndiater to show the tabs. A tap goes
 * to TabListener, which restyles both tabs through startTab1 or startTab2 and then calls
 * onClickTitleTab with 0 or 1. TabTouchListener runs first and swallows a press on the tab that is
 * already selected. isTab01Checked and isTab02Checked hold the selection, and the two start
 * methods always set them to opposite values.
 */
package com.pelnezo.ivms8700.home.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.utils.UIUtils;
import com.framework.utils.Utils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.util.PatternLockUtils;

public class BaseFragmentActivity extends FragmentActivity {
    protected View mTitleBar;
    protected TextView mTitle;
    protected View mBack;
    protected ImageView mRightImg;
    protected TextView mRightText;
    protected View lin_tab_change;
    private TabTouchListener mTabTouchListener = new TabTouchListener();//添加Touch反馈
    protected TextView tv_tab01;
    protected TextView tv_tab02;
    protected boolean isTab01Checked = true;
    protected boolean isTab02Checked = false;
    private final TabListener mTabListener = new TabListener();
    /**
     * 当前activity的实例
     */
    protected Activity activityInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy, so the application's activity list holds this
        // instance only from creation until destruction.
        MyApplication.addActivity(this);
        activityInstance = this;
	}

    /**
     * Must run after the content view is set, because every lookup needs those ids in the layout.
     * The tab listeners are attached here, so the later tab methods depend on this call.
     */
    protected void initeBaseView() {
        mTitle = (TextView) findViewById(R.id.title_title);
        mBack = findViewById(R.id.title_back);
        mRightImg = (ImageView) findViewById(R.id.title_ic_right);
        mRightText = (TextView) findViewById(R.id.title_txt_right);
        lin_tab_change = findViewById(R.id.lin_tab_change);
        tv_tab01 = (TextView) findViewById(R.id.tv_tab01);
        tv_tab02 = (TextView) findViewById(R.id.tv_tab02);

        tv_tab01.setOnClickListener(mTabListener);
        tv_tab02.setOnClickListener(mTabListener);

        tv_tab01.setOnTouchListener(mTabTouchListener);
        tv_tab02.setOnTouchListener(mTabTouchListener);
    }

    
    protected void initTabIndiater(String[] tabNameArr)  {
        lin_tab_change.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.GONE);
        // A null array or one with fewer than two names leaves the tabs' current text. Names after
        // the second are ignored.
        if (tabNameArr != null&& 2<=tabNameArr.length) {
            tv_tab01.setText(tabNameArr[0]);
            tv_tab02.setText(tabNameArr[1]);
        }
        startTab1();
    }
    
    /**
     * Swaps the selected and default shapes and colours between the two tabs, and startTab2
     * mirrors it. The keyboard is hidden on each switch.
     */
    protected void startTab1() {
        Utils.hideKeyboard(this);
        tv_tab01.setBackgroundResource(R.drawable.shape_tab01_item_sel);
        tv_tab02.setBackgroundResource(R.drawable.shape_tab02_item_def);
        tv_tab01.setTextColor(BaseFragmentActivity.this.getResources().getColorStateList(R.color.common_title_bg));
        tv_tab02.setTextColor(BaseFragmentActivity.this.getResources().getColorStateList(R.color.white));

        isTab01Checked = true;
        isTab02Checked = false;
    }

    protected void startTab2() {
        Utils.hideKeyboard(this);
        tv_tab01.setBackgroundResource(R.drawable.shape_tab01_item_def);
        tv_tab02.setBackgroundResource(R.drawable.shape_tab02_item_sel);
        tv_tab01.setTextColor(BaseFragmentActivity.this.getResources().getColorStateList(R.color.white));
        tv_tab02.setTextColor(BaseFragmentActivity.this.getResources().getColorStateList(R.color.common_title_bg));

        isTab01Checked = false;
        isTab02Checked = true;
    }
    
    /**
     * 处理TabIndicator的点击事件
     * @param curIndex
     */
    protected void onClickTitleTab(int curIndex) {
    }

    /**
     * 处理TabIndicator的点触事件
     * @param curIndex
     */
    protected boolean onTouchTitleTab(int curIndex) {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another activity or from the background also
        // passes through the lock screen.
        PatternLockUtils.showPatternLockScreen();
    }
    
    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before the activity leaves the list and is destroyed.
        UIUtils.cancelProgressDialog();
        MyApplication.removeActivity(activityInstance);
        super.onDestroy();
        
	}

    /**
     * 设置标题栏可见
     * 
     * @param visibility
     */
    public void setTitleBarVisible(int visibility) {
        // Any value other than the three View visibility constants falls through and changes
        // nothing.
        switch (visibility) {
        case View.VISIBLE:
        case View.INVISIBLE:
        case View.GONE:
            mTitleBar.setVisibility(visibility);
            break;
        }
    }
    
    protected class TabListener implements View.OnClickListener {
		public TabListener() {
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lin_tab01:
			case R.id.tv_tab01:
				startTab1();
				onClickTitleTab(0);
				break;
			case R.id.lin_tab02:
			case R.id.tv_tab02:
				startTab2();
				onClickTitleTab(1);
				break;
			default:
				break;
			}
		}
	}
    
    /**
     * Tab的Touch事件监听
     */
    protected class TabTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true on ACTION_DOWN consumes the gesture, so no click follows. Pressing
            // the tab that is already selected therefore neither restyles it nor calls
            // onClickTitleTab. Other actions, and views other than the two tabs, return false and
            // click as normal.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v == tv_tab01 || v == tv_tab02) {
                    //临时变量定义
                    boolean isTabChecked;
                    isTabChecked = (v == tv_tab01) ? isTab01Checked : isTab02Checked;
                    return isTabChecked;
                }
            }
            return false;
        }
    }
}
