/*
 * Lets the user turn the gesture (pattern) lock on or off, choose whether the pattern line is
 * drawn, change the pattern, or log in again after forgetting it. Screen state is rebuilt in
 * onResume from PatternLockUtils.hasPattern() and the pref_key_pattern_visible preference, so the
 * results of the pattern activities it launches show up when the user returns. One receiver,
 * registered in onCreate for four actions, shows or hides the forget row and can close the screen.
 * The forget path clears the pattern and stored login data before going to LoginActivity.
 */
package com.pelnezo.ivms8700.more;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.framework.utils.StringUtil;
import com.framework.utils.Utils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.gesture.ConfirmPatternActivity;
import com.pelnezo.ivms8700.gesture.SetPatternActivity;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.login.LoginActivity;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.util.PatternLockUtils;
import com.pelnezo.ivms8700.util.PreferenceContract;
import com.pelnezo.ivms8700.util.PreferenceUtils;

/**
 * 手势密码设置
 *
 */
public class GestureSetActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = GestureSetActivity.class.getName();


    private View lin_gesture_pwd_update;
    private View lin_gesture_pwd_forget;

    private CheckBox cb_gesture_open;
    private CheckBox cb_gesture_show_line;



    private View lin_gesture_show_line;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "onCreate");
        setContentView(R.layout.pelnezo_gesture_set);
        // All four registrations share one receiver instance, which the field initializer has
        // already created by this point. The single unregisterReceiver call in onDestroy removes
        // every filter added here.
        registerReceiver(mBroadcastReceiver, new IntentFilter("com.pelnezo.ivms8700.forget_gesture_password"));
        registerReceiver(mBroadcastReceiver, new IntentFilter("com.pelnezo.ivms8700.confirm_gesture_password"));
        registerReceiver(mBroadcastReceiver, new IntentFilter("com.pelnezo.ivms8700.clear_gesture_password"));
        registerReceiver(mBroadcastReceiver, new IntentFilter("com.pelnezo.ivms8700.gesture_set_finish"));
        initTitleView();
        initView();

    }

    private void initTitleView() {
        mTitle = (TextView) findViewById(R.id.title_title);
        mTitle.setText(R.string.tx_gesture);
        mBack = findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        findViewById(R.id.title_operation).setVisibility(View.GONE);
    }

    /**
     * Callbacks for a receiver registered this way run on the main thread, so none can arrive
     * before initView has assigned lin_gesture_pwd_forget. The forget action shows the forget row,
     * the confirm and clear actions hide it, and the finish action closes the screen; any other
     * action is ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!StringUtil.isStrEmpty(intent.getAction())) {
                    if (intent.getAction().equals("com.pelnezo.ivms8700.forget_gesture_password")) {
                        lin_gesture_pwd_forget.setVisibility(View.VISIBLE);
                    } else if (intent.getAction().equals("com.pelnezo.ivms8700.confirm_gesture_password")) {
                        lin_gesture_pwd_forget.setVisibility(View.GONE);
                    } else if (intent.getAction().equals("com.pelnezo.ivms8700.clear_gesture_password")) {
                        lin_gesture_pwd_forget.setVisibility(View.GONE);
                    } else if (intent.getAction().equals("com.pelnezo.ivms8700.gesture_set_finish")) {
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void initView() {
        View rl_gesture_pwd_update = findViewById(R.id.rl_gesture_pwd_update);
        rl_gesture_pwd_update.setOnClickListener(this);
        View rl_gesture_pwd_forget = findViewById(R.id.rl_gesture_pwd_forget);
        rl_gesture_pwd_forget.setOnClickListener(this);
        lin_gesture_show_line = findViewById(R.id.lin_gesture_show_line);
        lin_gesture_pwd_update = findViewById(R.id.lin_gesture_pwd_update);
        lin_gesture_pwd_forget = findViewById(R.id.lin_gesture_pwd_forget);
        cb_gesture_open = (CheckBox) findViewById(R.id.cb_gesture_open);
        cb_gesture_show_line = (CheckBox) findViewById(R.id.cb_gesture_show_line);
        cb_gesture_show_line.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
                // Runs on every state change, including one caused by the setChecked call in
                // onResume, which then writes back the value it has just read.
                PreferenceUtils.putBoolean("pref_key_pattern_visible", flag, GestureSetActivity.this);
            }
        });
        // The forget row starts visible only when the launching intent carries ForgetGesture=true;
        // a missing extra counts as false.
        if (getIntent().getBooleanExtra("ForgetGesture", false)) {
            lin_gesture_pwd_forget.setVisibility(View.VISIBLE);
        } else {
            lin_gesture_pwd_forget.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i(TAG, "onResume, activity memory is:" + this);
        // The open listener is removed before setChecked so that syncing the box to the stored
        // pattern does not itself launch SetPatternActivity or ConfirmPatternActivity. The
        // listener is attached again at the end of this method.
        cb_gesture_open.setOnCheckedChangeListener(null);
        cb_gesture_show_line.setChecked(PreferenceUtils.getBoolean("pref_key_pattern_visible", PreferenceContract.DEFAULT_PATTERN_VISIBLE, this));
        // With a saved pattern, the show-line and update rows appear and the box is checked;
        // without one, both rows are hidden and the box is cleared.
        if (PatternLockUtils.hasPattern()) {
            lin_gesture_show_line.setVisibility(View.VISIBLE);
            lin_gesture_pwd_update.setVisibility(View.VISIBLE);
            cb_gesture_open.setChecked(true);
        } else {
            lin_gesture_show_line.setVisibility(View.GONE);
            lin_gesture_pwd_update.setVisibility(View.GONE);
            cb_gesture_open.setChecked(false);
        }
        cb_gesture_open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
                // Checking the box opens SetPatternActivity and resets the gesture try counter.
                // Unchecking it opens ConfirmPatternActivity with CancelGesture=true, but only
                // when a pattern exists. The box keeps the user's tap until onResume runs again on
                // return and resets it from hasPattern().
                if (flag) {
                    startActivity(new Intent(GestureSetActivity.this, SetPatternActivity.class));
                    MyApplication.getInstance().resetGesturePswdTryCount();
                } else if (PatternLockUtils.hasPattern()) {
                    Intent intent = new Intent(GestureSetActivity.this, ConfirmPatternActivity.class);
                    intent.putExtra("CancelGesture", true);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.rl_gesture_pwd_update:
                // Changing the pattern starts by confirming the current one, so this row does
                // nothing when no pattern is saved. Unlike the open box, this path sends no
                // CancelGesture extra.
                if (PatternLockUtils.hasPattern()) {
                    startActivity(new Intent(this, ConfirmPatternActivity.class));
                }
                break;
            case R.id.rl_gesture_pwd_forget:
                showAlert();
                break;

            default:
                break;
        }

    }

    private void showAlert() {
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when first shown and would overwrite content set earlier.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        // Touches outside the dialog do not close it, which leaves the two buttons and the back
        // key as the ways out.
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_notice);
        TextView titleText = (TextView) window.findViewById(R.id.tv_title);
        titleText.setText("提  示");
        TextView contentText = (TextView) window.findViewById(R.id.tv_content);
        contentText.setText("忘记手势密码，需重新登录！");
        Button cancel_btn = (Button) window.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
        confirm_btn.setText("重新登录");
        confirm_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The saved pattern, session ID, auto-login flag and password are all reset before
                // LoginActivity starts and MyApplication.exitToLogin runs.
                PatternLockUtils.clearPattern();
                Config.getIns().setSessionID("");
                Config.getIns().setAutoLogin(false);
                Config.getIns().setPsw("");
                startActivity(new Intent(GestureSetActivity.this, LoginActivity.class));
                MyApplication.exitToLogin();
                alertDialog.cancel();
            }
        });


    }



    @Override
    protected void onRestart() {
        super.onRestart();
        // Hides any soft keyboard when the screen comes back from a stopped state, for example on
        // return from one of the pattern activities.
        Utils.hideKeyboard(this);
        Logger.i(TAG, "onRestart");
    }


    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver is not registered, so the call is wrapped
            // and any failure is only logged. Setting the field to null drops the reference to the
            // anonymous receiver.
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        Logger.i(TAG, "onDestroy");
    }

}
