/*
 * Base activity that registers each instance with MyApplication on create and removes it on
 * destroy, calls PatternLockUtils.showPatternLockScreen on every resume, and offers initeBaseView
 * for binding the shared title-bar and tab views.
 */
package com.pelnezo.ivms8700.home.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.utils.UIUtils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.util.PatternLockUtils;

public class BaseActivity extends Activity {
    protected View mTitleBar;
    protected TextView mTitle;
    protected View mBack;
    protected ImageView mRightImg;
    protected TextView mRightText;

    protected View lin_tab_change;
    protected TextView tv_tab01;
    protected TextView tv_tab02;
    /**
     * 当前activity的实例
     */
    protected Activity curActivityInstance=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with removal in onDestroy through curActivityInstance, which
        // holds this same activity.
        MyApplication.addActivity(this);
        curActivityInstance=this;
    }

    /**
     * Must be called after the layout is set; any of these ids missing from the layout leaves the
     * matching field null.
     */
    protected void initeBaseView() {
        mTitle = (TextView) findViewById(R.id.title_title);
        mBack = (View) findViewById(R.id.title_back);
        mRightImg = (ImageView) findViewById(R.id.title_ic_right);
        mRightText = (TextView) findViewById(R.id.title_txt_right);
        lin_tab_change = findViewById(R.id.lin_tab_change);
        tv_tab01 = (TextView) findViewById(R.id.tv_tab01);
        tv_tab02 = (TextView) findViewById(R.id.tv_tab02);

    }

    @Override
    protected void onResume() {
        super.onResume();
        PatternLockUtils.showPatternLockScreen();
    }

    @Override
    protected void onDestroy() {
        // Closes any progress dialog held by UIUtils before the activity leaves the registry.
        UIUtils.cancelProgressDialog();
        MyApplication.removeActivity(curActivityInstance);
        super.onDestroy();
    }
}
