/*
 * Builds the "more" settings screen: it inflates the layout, wires each row to a click handler
 * that opens another activity, checks for updates, or asks to log out, and keeps a label showing
 * the current stream quality. The quality label is filled at creation and refreshed whenever a
 * broadcast with the stream_type_refresh action arrives; the receiver is registered in init and
 * unregistered in onDestroy. The update check sends an asynchronous HTTP request whose callbacks
 * report the outcome as message code 4, 5 or 6 to MsgHandler, which closes the loading dialog and
 * then shows the update dialog or a toast. Logout signs out of push on a worker thread, sends a
 * logout request carrying the session ID, clears the stored credentials and returns to the login
 * activity.
 */
package com.pelnezo.ivms8700.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.framework.utils.HttpUtil;
import com.framework.utils.StringUtil;
import com.framework.utils.UIUtils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.androidpn.PushManager;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.devicealarm.DeviceAlarmActivity;
import com.pelnezo.ivms8700.oblatix.OblatixQrcodeScanActivity;
import com.pelnezo.ivms8700.images.activity.PictureVideoActivity;
import com.pelnezo.ivms8700.login.LoginActivity;
import com.pelnezo.ivms8700.more.bean.LogoutBody;
import com.pelnezo.ivms8700.update.UpdateBusiness;
import com.pelnezo.ivms8700.update.UpdateDialog;
import com.pelnezo.ivms8700.update.bean.UpdateInfoParam;
import com.pelnezo.ivms8700.update.bean.UpdateInfoResponse;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.Toaster;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * The fragment itself is the click listener for every row in the layout, and onClick dispatches on
 * the id of the clicked view.
 */
public class MoreFragment extends Fragment implements View.OnClickListener {
    /** Log打印 */
    private final String TAG = getClass().getSimpleName();

    /** Activity */
    private Activity mActivity;

    /** 根布局 */
    private View mView;

    /** 消息推送 */
    private PushManager mPushManager;

    /** Handler */
    private final MsgHandler mHandler = new MsgHandler();

    /** 流畅度显示 */
    private TextView tv_stream_type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The activity is cached first because init registers the receiver through it and
        // setStreamType reads string resources through it.
        mActivity = getActivity();
        mView = inflater.inflate(R.layout.pelnezo_more, container, false);
        // The PushManager is built from the application context and is used later by the push
        // sign-out thread started in logout.
        mPushManager = new PushManager(MyApplication.getInstance()
                .getApplicationContext());
        // Both helpers look up children of mView, so the layout must be inflated before either
        // runs.
        initTitleView();
        init();
        return mView;
    }

    /**
     * 初始化标题栏
     */
    private void initTitleView() {
        // The shared title bar is reused with its back and operation controls hidden, leaving only
        // the title text set to the "more" string.
        View title_back = mView.findViewById(R.id.title_back);
        title_back.setVisibility(View.GONE);
        TextView title_title = (TextView) mView.findViewById(R.id.title_title);
        title_title.setText(R.string.tx_more);
        View title_operation = mView.findViewById(R.id.title_operation);
        title_operation.setVisibility(View.GONE);

        // 设置监听器
        title_back.setOnClickListener(this);
    }

    /**
     * The action string registered here must match, character for character, the one compared in
     * mBroadcastReceiver.onReceive, or the quality label is never refreshed after the user changes
     * it.
     */
    private void init() {
        //注册了广播，如果流畅度改变的话，就响应设置，显示流畅度
        mActivity.registerReceiver(mBroadcastReceiver, new IntentFilter(
                "com.pelnezo.ivms8700.stream_type_refresh"));
        // 找到控件
        View rl_stream = mView.findViewById(R.id.rl_stream);
        View rl_about = mView.findViewById(R.id.rl_about);
        View rl_check_update = mView.findViewById(R.id.rl_check_update);
        mView.findViewById(R.id.rl_check_update_divider);
        View btn_eixt = mView.findViewById(R.id.btn_eixt);
        View rl_img_manage = mView.findViewById(R.id.rl_img_manage);
        View rl_check_logs = mView.findViewById(R.id.rl_check_logs);
        View rl_qrcode_oblatix = mView.findViewById(R.id.rl_qrcode_oblatix);

        mView.findViewById(R.id.rl_qrcode_oblatix_divider);

        View rl_pswd_change = mView.findViewById(R.id.rl_pswd_change);
        View rl_gesture_set = mView.findViewById(R.id.rl_gesture_set);
        View rl_device_alarm = mView.findViewById(R.id.rl_device_alarm);

        // 添加监听

        rl_stream.setOnClickListener(this);
        rl_about.setOnClickListener(this);
        rl_check_update.setOnClickListener(this);
        btn_eixt.setOnClickListener(this);
        rl_img_manage.setOnClickListener(this);
        rl_check_logs.setOnClickListener(this);
        rl_qrcode_oblatix.setOnClickListener(this);
        rl_pswd_change.setOnClickListener(this);
        rl_gesture_set.setOnClickListener(this);
        rl_device_alarm.setOnClickListener(this);

        // 获取控件
        tv_stream_type = (TextView) mView.findViewById(R.id.tv_stream_type);

        // 初始化流畅度
        setStreamType();
    }

    /**
     * 设置流畅度显示
     */
    private void setStreamType() {
        // The null check makes the method do nothing if the label has not been looked up yet or
        // the layout lacks that id.
        if (null != tv_stream_type) {
            // Config stream type 1 shows the high-quality text, 2 the fluent text, and 3 the
            // standard text; any other value, for example 0 or 4, falls to the default branch and
            // shows the same fluent text as 2.
            switch (Config.getIns().getStreamType()) 
            {

            // 高清
            case 1:
                tv_stream_type.setText(mActivity.getResources().getString(
                        R.string.kQualityHigh));
                break;

            // 流畅
            case 2:
                tv_stream_type.setText(mActivity.getResources().getString(
                        R.string.kQualityFluent));
                break;

            // 标清
            case 3:
                tv_stream_type.setText(mActivity.getResources().getString(
                        R.string.kQualityStandard));
                break;

            // 默认
            default:
                tv_stream_type.setText(mActivity.getResources().getString(
                        R.string.kQualityFluent));
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall to the default branch and are ignored.
        switch (v.getId()) {
        // 图片/视频管理
        case R.id.rl_img_manage:
            imgManage();
            break;

        // 流畅度
        case R.id.rl_stream:
            setStream();
            break;

       //设备告警
        case R.id.rl_device_alarm:
            startActivity(new Intent(mActivity,DeviceAlarmActivity.class));
            break;
        // 萤石云扫码添加设备
        case R.id.rl_qrcode_oblatix:
            startActivity(new Intent(mActivity, OblatixQrcodeScanActivity.class));
            break;
          //日志上传
        case R.id.rl_check_logs:
            startActivity(new Intent(mActivity,SendLogsActivity.class));
            break;
            //手势密码
        case R.id.rl_gesture_set:
            startActivity(new Intent(mActivity,GestureSetActivity.class));
            break;
            
            //更换密码
        case R.id.rl_pswd_change:
            startActivity(new Intent(mActivity,PasswordChangeActivity.class));
            break;
            
        // 检查更新
        case R.id.rl_check_update:
            checkUpdate();
            break;
            
            //关于
        case R.id.rl_about:
            about();
            break;

        // 退出登录
        case R.id.btn_eixt:
            showAlert();
            break;

        default:
            break;
        }
    }

    /**
     * 版本检查更新
     */
    private void checkUpdate() {
        // When there is no network, the method returns with a toast before any loading dialog is
        // opened, so nothing is left for the handler to close.
        if (!HttpUtil.isNetWorkConnected(MyApplication.getInstance()
                .getApplicationContext())) {
            Toaster.showShort(mActivity, R.string.networkOffline);
            Logger.i(TAG, "checkUpdate: off-line");
            return;
        }

        // While an update download is already running, a new check is skipped, and the user is
        // told that the download has started.
        if (UpdateBusiness.getIns().isDownloadTaskRunning()) {
            Toaster.showShort(mActivity, R.string.update_start_to_download);
            return;
        }

        // This loading dialog stays open until MsgHandler receives one of the outcome messages
        // from the callbacks below.
        UIUtils.showLoadingProgressDialog(mActivity, R.string.dialog_loading);

        RequestParams params = new RequestParams();

        // If the package lookup fails, versionName keeps its initial empty value and the request
        // is still sent with it.
        String versionName = "";
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionName
            PackageInfo info = mActivity.getPackageManager().getPackageInfo(
                    mActivity.getPackageName(), 0);
            versionName = info.versionName;
            Logger.i(TAG, "versionName:" + versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.put("clientType", 1); // 客户端类型
        params.put("curVersionCode", versionName); // 客户端当前版本号

        // The request URL is formed by substituting the common base URL into the getNewVersionInfo
        // format string.
        String url = String.format(Constants.URL.getNewVersionInfo,
                Constants.URL.getCommon_url());
        AsyncHttpExecute.getIns().execute(url, params, new NetCallBack(
                mActivity, false) {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Logger.i(TAG, "onFailure response--->" + responseString);
                // A network failure posts code 5, which the handler turns into the update-error
                // toast.
                mHandler.sendEmptyMessage(5);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Logger.i(TAG, "onSuccess response--->" + responseString);
                // A null parse result or a status other than 200 is treated the same as a network
                // failure and posts code 5.
                UpdateInfoResponse updateInfoResponse = (UpdateInfoResponse) AsyncHttpExecute
                        .getIns().parser(responseString,
                                UpdateInfoResponse.class);

                // 解析失败或状态码异常，直接提示更新错误
                if (null == updateInfoResponse
                        || 200 != updateInfoResponse
                                .getStatus()) {
                    mHandler.sendEmptyMessage(5);
                } else {
                    // Missing params or a newVersionExist value of 0 means no newer version and
                    // posts code 6. Otherwise the params are saved in the UpdateBusiness singleton
                    // before code 4 is posted, so they are already stored when the handler opens
                    // the dialog.
                    UpdateInfoParam mUpdateInfoParam = updateInfoResponse
                            .getParams();
                    // 判断是否已是最新的版本号
                    if (null == mUpdateInfoParam
                            || 0 == mUpdateInfoParam
                                    .getNewVersionExist()) {
                        mHandler.sendEmptyMessage(6);
                    } else {

                        // 保存更新信息
                        UpdateBusiness.getIns().setUpdateInfoParam(
                                mUpdateInfoParam);

                        mHandler.sendEmptyMessage(4);
                    }
                }
            }

        });
    }

    /**
     * 显示更新版本对话框
     */
    private void showNewVersionDilaog() {

        // Skipping the dialog when the activity is finishing keeps it from being attached to a
        // window that is going away.
        if (mActivity.isFinishing()) {
            return;
        }
        UpdateDialog updateDialog = new UpdateDialog(mActivity);
        updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        updateDialog.show();
    }

    /**
     * 图片/视频管理 跳转
     */
    private void imgManage() {
        Intent intent = new Intent(mActivity, PictureVideoActivity.class);
        startActivity(intent);

    }
    
    /**
     * 关于
     */
    private void about() {
        Intent intent = new Intent(mActivity, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * 设置流畅度 跳转
     */
    private void setStream() {
        Intent intent = new Intent(mActivity, StreamSelectActivity.class);
        startActivity(intent);

    }

    /**
     * 显示退出对话框
     */
    private void showAlert() {
        // The dialog is shown first and only then is its window content replaced with the notice
        // layout, so the title, content and button lookups below resolve in that custom layout.
        final AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
                .create();
        alertDialog.show();
        // Touching outside the dialog does not dismiss it, so the user must choose cancel or
        // confirm.
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_notice);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        tv_title.setText("提  示");
        TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
        tv_content.setText("确定要"
                + getResources().getString(R.string.tx_logout) + "吗？");
        Button cancel_btn = (Button) window.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

        Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm runs the whole logout flow before closing the dialog, even though logout
                // may already have finished the activity.
                logout();
                alertDialog.cancel();
            }
        });
    }

    /**
     * 注销登录
     */
    private void logout() 
    {
        // The push sign-out runs on its own thread before the session check, so it starts whether
        // or not a session ID exists. It writes MAG_Register as true into the
        // androidpn_preferences file and then signs out of both push services.
        try 
        {
            //注销推送
            new Thread(new Runnable() 
            {
                public void run() 
                {
                    SharedPreferences mSharedPrefs = mActivity.getSharedPreferences("androidpn_preferences",Activity.MODE_PRIVATE);
                    mSharedPrefs.edit().putBoolean("MAG_Register", true).commit();
                    mPushManager.logoutToMAG();
                    mPushManager.logoutToHPNS();
                }
            }).start();
            // With an empty session ID the user only sees a toast. No logout request is sent, the
            // credentials are not cleared, and the screen stays open.
            String sessionID = Config.getIns().getSessionID();
            if (StringUtil.isStrEmpty(sessionID)) {
                Toaster.showShort(mActivity.getApplicationContext(),mActivity.getApplicationContext().getString(R.string.txtExceptionOper));                                    
            } else {
                RequestParams params = new RequestParams();
                 params.put("sessionID", sessionID); // 会话ID
                
                // The logout URL comes from the logout format string filled with the same common
                // base URL used by the update check.
                String url = String.format(Constants.URL.logout,
                        Constants.URL.getCommon_url());
                Logger.i(TAG, "url--->" + url);
                // The callbacks only report the result. A null body or any status other than 200
                // shows the failure toast, and only status 200 shows the success toast.
                AsyncHttpExecute.getIns().execute(url, params,
                        new NetCallBack(mActivity) {
                            @Override
                            public void onFailure(int statusCode,
                                    Header[] headers, String responseString,
                                    Throwable throwable) 
                            {
                                super.onFailure(statusCode, headers,
                                        responseString, throwable);
                                Logger.i(TAG, "onFailure response--->"
                                        + responseString);
                                onLogOutFailed();
                            }

                            @Override
                            public void onSuccess(int statusCode,
                                    Header[] headers, String responseString) 
                            {
                                super.onSuccess(statusCode, headers,
                                        responseString);
                                Logger.i(TAG, "onSuccess response--->"
                                        + responseString);
                                LogoutBody body = (LogoutBody) AsyncHttpExecute
                                        .getIns().parser(responseString,
                                                LogoutBody.class);
                                if (body == null) {
                                    onLogOutFailed();
                                } else {
                                    if (body.getStatus() == 200) {
                                        onLogOutSuccess();
                                    } else {
                                        onLogOutFailed();
                                    }
                                }
                            }
                        });
                //清除登录信息
                Config.getIns().setSessionID("");
                // The credentials are cleared right after the request is queued, without waiting
                // for the server's answer, so the local logout takes effect even if the server
                // call fails.
                Config.getIns().setAutoLogin(false);
                Config.getIns().setPsw("");
                
                // The isLogout extra tells LoginActivity why it was opened. CLEAR_TOP with
                // SINGLE_TOP reuses an existing LoginActivity in the task, removing the activities
                // above it and delivering this intent to it, instead of stacking a new instance.
                // The current activity is then finished.
                Intent intent = new Intent(mActivity.getApplicationContext(),
                        LoginActivity.class);
                intent.putExtra("isLogout", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mActivity.startActivity(intent);
                mActivity.finish();
            } 
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both result toasts use the application context, which stays valid after logout has finished
     * the activity that started the request.
     */
    private void onLogOutFailed() {
        Toaster.showShort(mActivity.getApplicationContext(),
                mActivity.getApplicationContext().getString(
                        R.string.logout_failed));
    }

    private void onLogOutSuccess() {
        Toaster.showShort(mActivity.getApplicationContext(),
                mActivity.getApplicationContext().getString(
                        R.string.logout_success));
    }

    /**
     * 接收流畅度设置广播，更新显示界面
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // An empty or null action is filtered out before the comparison. A matching action
        // re-reads the stream type from Config and redraws the label.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!StringUtil.isStrEmpty(intent.getAction())) {
                    if (intent.getAction().equals(
                            "com.pelnezo.ivms8700.stream_type_refresh")) {

                        setStreamType();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * The receiver registered in init is removed through the same activity. Any exception, such as
     * one thrown when the receiver is no longer registered, is caught and only printed.
     */
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            if (null != mBroadcastReceiver) {
                mActivity.unregisterReceiver(mBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * The no-argument Handler constructor binds the handler to the looper of the thread that
     * constructs the fragment, so the update callbacks' messages are handled on that thread.
     */
    @SuppressLint("HandlerLeak")
    private class MsgHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, including unknown codes, closes the progress dialog first, so each of
            // the three outcomes of checkUpdate ends the loading state it started.
            UIUtils.cancelProgressDialog();

            switch (msg.what) {
            // Code 4 opens the new-version dialog, 5 shows a short update-error toast, and 6 shows
            // a long no-new-version toast.
            case 4:
                showNewVersionDilaog();
                break;
            case 5:
                Toaster.showShort(mActivity, R.string.update_error);
                break;
            case 6:
                Toaster.showLong(mActivity, R.string.update_no_new_version);
                break;
            default:
                break;
            }

        }
    }
}
