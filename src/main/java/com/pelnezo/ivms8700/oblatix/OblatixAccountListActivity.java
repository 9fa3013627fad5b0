/*
 * Screen that loads a list of accounts, lets the user pick one by radio row, and signs in with it
 * on a background task. It then looks up the device whose serial sits in the shared static
 * OblatixBussiness.oblatixQrcodeDeviceInfo. Control runs from the login task through the
 * device-info task to checkVerifyCode. Depending on the camera status or error code, that path
 * ends in a toast, the Wi-Fi configuration screen, or a verify-code prompt followed by an
 * add-device task. The tasks hand data to each other through activity fields (accountInfo,
 * strVerifyCode), and each starter skips launching while its previous task is still RUNNING.
 */
package com.pelnezo.ivms8700.oblatix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.utils.HttpUtil;
import com.framework.utils.Toaster;
import com.framework.utils.UIUtils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.oblatix.bean.OblatixAccountInfo;
import com.pelnezo.ivms8700.oblatix.bean.OblatixAccountInfoResponse;
import com.pelnezo.ivms8700.oblatix.transferapi.TransferAPI;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.SimpleInfoInputDialog;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.resp.CameraInfo;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

public class OblatixAccountListActivity extends BaseActivity
{
    
    private static final String TAG = OblatixAccountListActivity.class.getSimpleName();
    
    /**
     * Held so a second login tap is ignored while one runs, and so onDestroy can cancel it.
     */
    private OblatixLoginTask mOblatixLoginTask;
    
    private GetDeviceInfoTask mGetDeviceInfoTask;
    
    private CheckVerifyCodeTask mCheckVerifyCodeTask;
    
    private TextView txtDeviceTitle;
    
    private ImageView imgViewDeviceImg;
    
    private ListView listViewOblatixAccounts;
    
    private Button btnLogin;
    
    /**
     * Written by the network callback inside GetAccountListTask and read back in its
     * onPostExecute; failure resets it to null.
     */
    private OblatixAccountInfoResponse mOblatixAccountInfoResponse;
    
    /**
     * Alias of the outer instance, used as the Context inside anonymous listeners and inner tasks.
     */
    private OblatixAccountListActivity mActivity = OblatixAccountListActivity.this;
    
    /**
     * Null until a non-empty list arrives; each item carries its own checked flag, which
     * getChoosedAccount scans.
     */
    private List<OblatixAccountInfo> accountList;
    
    private OblatixAccountRadioBtnAdapter mAdapter;
    
    private GetAccountListTask mGetAccountListTask;
    
    /**
     * Set by the login button just before OblatixLoginTask starts; that task reads its user name
     * and password on the background thread.
     */
    private OblatixAccountInfo accountInfo;
    
    /**
     * Last non-empty code typed into the verify-code dialog; stays null on the QR-scan path, where
     * the dialog is never shown.
     */
    private String strVerifyCode;
    
    private SimpleInfoInputDialog verifyCodeDialog;
    
    /** 是否从输入序列号界面跳转到本界面 **/
    private boolean isFromSerialNoInputActivity = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelnezo_oblatix_account_list_activity);
        // The order matters: initData sets the source flag first, and initView must bind the views
        // before initListeners and setDeviceImgAndName use them.
        initData();
        initView();
        initListeners();
        setDeviceImgAndName();
        exeGetAccountListTask();
        
    }
    
    /**
     * 初始化本类所需数据
     */
    private void initData()
    {
        // Defaults to false when the extra is absent, which sends checkVerifyCode straight to
        // Wi-Fi configuration instead of asking for a code.
        isFromSerialNoInputActivity = getIntent().getBooleanExtra("IS_FROM_SERIAL_NO_INPUT", false);
    }
    
    /**
     * Picks the picture from the lowercased second dash segment of the device type. For example
     * "X-C2S-1" gives "c2s" and oblatix_pic_c2s, while "X" or an unknown model gives the default
     * picture. Does nothing when no device info is present.
     */
    private void setDeviceImgAndName()
    {
        if (OblatixBussiness.oblatixQrcodeDeviceInfo != null)
        {
            HashMap<String, Integer> imgMap = new HashMap<String, Integer>();
            imgMap.put("c1", R.drawable.oblatix_pic_c1);
            imgMap.put("c2", R.drawable.oblatix_pic_c2);
            imgMap.put("c2c", R.drawable.oblatix_pic_c2c);
            imgMap.put("c2mini", R.drawable.oblatix_pic_c2mini);
            imgMap.put("c2s", R.drawable.oblatix_pic_c2s);
            imgMap.put("c3", R.drawable.oblatix_pic_c3);
            imgMap.put("c4", R.drawable.oblatix_pic_c4);
            imgMap.put("c6", R.drawable.oblatix_pic_c6);
            imgMap.put("co2", R.drawable.oblatix_pic_co2);
            imgMap.put("f1", R.drawable.oblatix_pic_f1);
            imgMap.put("h2c", R.drawable.oblatix_pic_h2c);
            imgMap.put("s1", R.drawable.oblatix_pic_s1);
            String deviceType = OblatixBussiness.oblatixQrcodeDeviceInfo.getDeviceType();
            int imgResId;
            if (TextUtils.isEmpty(deviceType))
            {
                imgResId = R.drawable.oblatix_pic_default;
            }
            else
            {
                String[] strArr = deviceType.split("-");
                if (strArr.length > 1)
                {
                    if (imgMap.containsKey(strArr[1].toLowerCase()))
                    {
                        imgResId = imgMap.get(strArr[1].toLowerCase());
                    }
                    else
                    {
                        imgResId = R.drawable.oblatix_pic_default;
                    }
                }
                else
                {
                    imgResId = R.drawable.oblatix_pic_default;
                }
            }
            imgViewDeviceImg.setImageResource(imgResId);
            // The title shows the serial number, not the type used for the picture.
            txtDeviceTitle.setText(OblatixBussiness.oblatixQrcodeDeviceInfo.getSerialNo());
        }
    }
    
    private void initView()
    {
        txtDeviceTitle = (TextView) findViewById(R.id.oblatix_device_txt);
        imgViewDeviceImg = (ImageView) findViewById(R.id.oblatix_device_img);
        listViewOblatixAccounts = (ListView) findViewById(R.id.listview_oblatix_accounts);
        btnLogin = (Button) findViewById(R.id.btn_login_to_oblatix_account);
        
        btnLogin.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Uses the first checked account. With no list loaded the tap is silently ignored;
                // with a list but no selection the user is asked to choose.
                accountInfo = getChoosedAccount();
                if (accountInfo == null)
                {
                    if (accountList == null || accountList.size() <= 0)
                    {
                        return;
                    }
                    Toaster.showShort(mActivity, R.string.oblatix_choose_account);
                    return;
                }
                Logger.i(TAG, new StringBuffer().append("this account will be used to login:").append(accountInfo.toString()).toString());
                executeOblatixLoginTask(mActivity);
            }
        });
        
        // Title bar setup: sets the title text, routes the back arrow through back(), and hides
        // the right-hand icon.
        mTitle = (TextView) findViewById(R.id.title_title);
        mTitle.setText(R.string.oblatix_title_add_device);

        
        mBack = findViewById(R.id.title_back);
        mBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                back();
            }
        });
        
        mRightImg = (ImageView) findViewById(R.id.title_ic_right);
        mRightImg.setVisibility(View.GONE);
    }
    
    /**
     * Opens a fresh QR scan screen and finishes this one rather than returning to whatever screen
     * launched it; both the title arrow and the hardware Back key come here.
     */
    private void back()
    {
        startActivity(new Intent(mActivity, OblatixQrcodeScanActivity.class));
        mActivity.finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            back();
            // Returning true consumes the key, so the default Back handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initListeners()
    {
        listViewOblatixAccounts.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Rows exist only once updateAccountListViewUI has set mAdapter, so mAdapter is
                // non-null whenever this fires.
                mAdapter.updateCheckState(position);
            }
        });
    }
    
    /**
     * Returns the first item whose checked flag is true, or null when the list is null or nothing
     * is checked.
     */
    private OblatixAccountInfo getChoosedAccount()
    {
        if (null != accountList)
        {
            int size = accountList.size();
            for (int i = 0; i < size; i++)
            {
                OblatixAccountInfo info = accountList.get(i);
                if (true == info.isChecked())
                {
                    return info;
                }
            }
        }
        else
        {
            return null;
        }
        return null;
    }
    
    private void updateAccountListViewUI()
    {
        // The adapter is built once around the list reference it is given; later calls only
        // refresh it.
        if (mAdapter == null)
        {
            mAdapter = new OblatixAccountRadioBtnAdapter(mActivity, accountList);
            listViewOblatixAccounts.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * When offline this shows a toast and starts no task. When a load is already RUNNING it
     * returns quietly. Otherwise it opens the loading dialog that GetAccountListTask.onPostExecute
     * closes.
     */
    private void exeGetAccountListTask()
    {
        if (!HttpUtil.isNetWorkConnected(mActivity))
        {
            Toaster.showShort(mActivity, R.string.networkOffline);
            Logger.i(TAG, "exeGetAccountListTask: off-line");
            return;
        }
        
        if (mGetAccountListTask != null && mGetAccountListTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            Logger.i(TAG, "mGetGuestInfoTask = null or is running");
            return;
        }
        UIUtils.showLoadingProgressDialog(curActivityInstance, R.string.dialog_loading);
        mGetAccountListTask = new GetAccountListTask();
        mGetAccountListTask.execute(new Void[0]);
    }
    
    class GetAccountListTask extends AsyncTask<Void, Void, Void>
    {
        
        private String strToast;
        
        @Override
        protected Void doInBackground(Void... param)
        {
            // The request reports back through this callback; the task itself returns null and
            // relies on the callback having filled mOblatixAccountInfoResponse.
            OblatixBussiness.getIns().getOblatixAccount(new NetCallBack(mActivity, true)
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody)
                {
                    super.onSuccess(statusCode, headers, responseBody);
                    // The response carries account credentials, so only its arrival is logged
                    Logger.i(TAG, "getOblatixAccount:onSuccess response received");
                    // A status of 200 counts as success. When parsing yields null, the generic
                    // failure text is shown; any other status shows the server's description.
                    mOblatixAccountInfoResponse = (OblatixAccountInfoResponse) AsyncHttpExecute.getIns().parser(responseBody, OblatixAccountInfoResponse.class);
                    if ((mOblatixAccountInfoResponse == null) || (200 != mOblatixAccountInfoResponse.getStatus()))
                    {
                        strToast =
                            mOblatixAccountInfoResponse == null ? getResources().getString(R.string.oblatix_get_account_failed) : mOblatixAccountInfoResponse.getDescription();
                        Logger.i(TAG, "getOblatixAccount error,response:" + strToast);
                        Toaster.showLong(mActivity, strToast);
                    }
                    else
                    {
                        // A 200 response without params is still treated as a failure and leaves
                        // the list empty.
                        if (mOblatixAccountInfoResponse.getParams() == null)
                        {
                            strToast = getResources().getString(R.string.oblatix_get_account_failed);
                            Logger.i(TAG, "mOblatixAccountInfoResponse.getParams = null");
                            Toaster.showLong(mActivity, strToast);
                        }
                    }
                }
                
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error)
                {
                    super.onFailure(statusCode, headers, responseBody, error);
                    // Clearing the response makes onPostExecute skip the list update.
                    mOblatixAccountInfoResponse = null;
                    Logger.i(TAG, "getOblatixAccount:onFailure response--->" + responseBody);
                }
            });
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // Closes the dialog opened in exeGetAccountListTask on every outcome.
            UIUtils.cancelProgressDialog();
            if (mOblatixAccountInfoResponse != null && mOblatixAccountInfoResponse.getParams() != null)
            {
                accountList = mOblatixAccountInfoResponse.getParams().getAccountList();
                // An empty or null list builds no adapter, so the login button then does nothing.
                if (accountList != null && accountList.size() > 0)
                {
                    updateAccountListViewUI();
                }
            }
        }
    }
    
    /**
     * The loading dialog opens in onPreExecute. On failure it is closed here; on success it stays
     * up and GetDeviceInfoTask.onPostExecute closes it.
     */
    private class OblatixLoginTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            UIUtils.showLoadingProgressDialog(mActivity, R.string.dialog_loading);
        }
        
        @Override
        protected Boolean doInBackground(Void... param)
        {
            // Depends on accountInfo having been set by the login button click before execute.
            boolean result = OblatixBussiness.getIns().login(accountInfo.getUserName(), accountInfo.getPassword());
            String loginResult = result ? "success" : "failure";
            Logger.i(TAG, new StringBuffer().append("OblatixBussiness.getIns().login() ").append(loginResult).toString());
            return result;
        }
        
        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            // The result is a boxed primitive boolean from doInBackground, so unboxing it cannot
            // meet null.
            if (!result)
            {
                Toaster.showShort(mActivity, R.string.oblatix_login_failure);
                UIUtils.cancelProgressDialog();
            }
            else
            {
                executeGetDeviceInfoTask(mActivity);
            }
        }
    }
    
    /**
     * The parameter shadows the mActivity field, so toasts use the passed activity. The
     * connectivity check uses the application context, and a RUNNING task is only logged, not
     * restarted.
     */
    private void executeOblatixLoginTask(Activity mActivity)
    {
        if (!HttpUtil.isNetWorkConnected(MyApplication.getInstance().getApplicationContext()))
        {
            Toaster.showShort(mActivity, R.string.networkOffline);
            Logger.i(TAG, "executeOblatixLoginTask: off-line");
            return;
        }
        if (mOblatixLoginTask != null && mOblatixLoginTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            Logger.i(TAG, "mOblatixLoginTask is running");
        }
        else
        {
            mOblatixLoginTask = new OblatixLoginTask();
            mOblatixLoginTask.execute(new Void[0]);
        }
    }
    
    /**
     * Follows the same offline and already-running rules as executeOblatixLoginTask.
     */
    private void executeGetDeviceInfoTask(Activity mActivity)
    {
        if (!HttpUtil.isNetWorkConnected(MyApplication.getInstance().getApplicationContext()))
        {
            Toaster.showShort(mActivity, R.string.networkOffline);
            Logger.i(TAG, "executeGetDeviceInfoTask: off-line");
            return;
        }
        if (mGetDeviceInfoTask != null && mGetDeviceInfoTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            Logger.i(TAG, "mExecuteGetDeviceInfoTask is running");
        }
        else
        {
            mGetDeviceInfoTask = new GetDeviceInfoTask();
            mGetDeviceInfoTask.execute(new Void[0]);
        }
    }
    
    /**
     * Looks up the camera for the shared serial number. errorCode keeps the BaseException code, or
     * stays 0 when the lookup returns null without throwing.
     */
    private class GetDeviceInfoTask extends AsyncTask<Void, Void, CameraInfo>
    {
        private int errorCode;
        
        @Override
        protected CameraInfo doInBackground(Void... param)
        {
            CameraInfo cameraInfo = null;
            try
            {
                cameraInfo =
                    EzvizAPI.getInstance().getCameraInfo(1, OblatixBussiness.oblatixQrcodeDeviceInfo.getSerialNo());
            }
            catch (BaseException e)
            {
                e.printStackTrace();
                errorCode = e.getErrorCode();
            }
            return cameraInfo;
        }
        
        @Override
        protected void onPostExecute(CameraInfo result)
        {
            super.onPostExecute(result);
            if (result != null)
            {
                int status = result.getStatus();
                Logger.i(TAG, "status=" + status);
                // Status 1 ends the flow with an already-added toast; any other status moves on to
                // the verify-code step.
                if (status == 1)
                {
                    /** 设备已经添加过 **/
                    Toaster.showShort(mActivity, R.string.oblatix_device_added_by_user);
                }
                else
                {
                    checkVerifyCode();
                }
            }
            else
            {
                Logger.i(TAG, "result == null, errorCode=" + errorCode);
                onError(errorCode);
            }
            // Closes the loading dialog that the login task left open, on every branch.
            UIUtils.cancelProgressDialog();
        }
        
    }
    
    /**
     * 当获取设备信息（GetCameraInfo）出现异常时，根据返回错误码统一弹出Toast信息
     * 
     * @param errorCode 错误码
     */
    protected void onError(int errorCode)
    {
        Logger.i(TAG, "GetDeviceInfoTask onError:" + errorCode);
        switch (errorCode)
        {
        case 2000:
        case 20002:
            checkVerifyCode();
            break;
        case 2002:
        case 20022:
        case 20024: // 设备被其他用户添加
            Toaster.showShort(mActivity, R.string.scan_device_add_by_others);
            break;
        case 2007: // 设备序列号错误
            Toaster.showShort(mActivity, R.string.serial_number_error);
            break;
        case 2009: // 设备响应超时
            Toaster.showShort(mActivity, R.string.oblatix_connect_time_out);
            break;
        case 20021:
            checkVerifyCode();
            break;
        default:
            checkVerifyCode();
            break;
        }
    }
    
    /**
     * 检测设备校验码
     */
    private void checkVerifyCode()
    {
        // Only the serial-number-input path asks for a code. The QR path opens Wi-Fi configuration
        // without storing a verify code in the device info.
        if (isFromSerialNoInputActivity)
        {
            showVerifyCodeDialog();
        }
        else
        {
            /** 如果是扫描二维码，跳至wifi配置界面 */
            startActivity(new Intent(mActivity, AutoWifiNetConfigActivity.class));
        }
    }
    
    /**
     * 显示校验码输入
     */
    private void showVerifyCodeDialog()
    {
        // The prompt shows no cancel button and ignores outside touches. An empty entry keeps it
        // open with a toast, while a non-empty entry closes it and starts the add-device task with
        // the shared serial.
        verifyCodeDialog =
            new SimpleInfoInputDialog(mActivity, getResources().getString(R.string.input_device_verify_code),
                getResources().getString(R.string.input_device_verify_code_msg),
                getResources().getString(R.string.input_device_verify_code));
        verifyCodeDialog.show();
        verifyCodeDialog.setCancelBtnVisible(false);
        verifyCodeDialog.setCanceledOnTouchOutside(false);
        verifyCodeDialog.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                strVerifyCode = verifyCodeDialog.getEdtInput();
                if (TextUtils.isEmpty(strVerifyCode))
                {
                    Toaster.showShort(mActivity, R.string.oblatix_edit_verify_code_error);
                }
                else
                {
                    verifyCodeDialog.cancel();
                    executeCheckVerifyCodeTask(OblatixBussiness.oblatixQrcodeDeviceInfo.getSerialNo(), strVerifyCode);
                }
            }
        });
    }
    
    private void executeCheckVerifyCodeTask(String deviceSerial, String validateCode)
    {
        // Uses this activity as the Context; when offline it toasts and starts no task.
        if (!HttpUtil.isNetWorkConnected(this))
        {
            Toaster.showShort(mActivity, R.string.networkOffline);
            Logger.i(TAG, "executeAddDeviceTask: off-line");
            return;
        }
        
        // A RUNNING task causes a quiet return, so the loading dialog below is only opened for a
        // task that actually starts.
        if (mCheckVerifyCodeTask != null && mCheckVerifyCodeTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            Logger.i(TAG, "executeAddDeviceTask = null or is running");
            return;
        }
        
        UIUtils.showLoadingProgressDialog(mActivity, R.string.dialog_loading);
        mCheckVerifyCodeTask = new CheckVerifyCodeTask(deviceSerial, validateCode);
        mCheckVerifyCodeTask.execute(new Void[0]);
    }
    
    /**
     * Sends the serial and code to TransferAPI.addDevice. A BaseException becomes a Result
     * carrying its error code. A JSONException leaves mResult null, which onPostExecute treats as
     * a reason to open Wi-Fi configuration.
     */
    class CheckVerifyCodeTask extends AsyncTask<Void, Void, TransferAPI.Result>
    {
        private String mDeviceSerial;
        
        private String mValidateCode;
        
        private TransferAPI.Result mResult;
        
        public CheckVerifyCodeTask(String deviceSerial, String validateCode)
        {
            mDeviceSerial = deviceSerial;
            mValidateCode = validateCode;
        }

        @Override
        protected TransferAPI.Result doInBackground(Void... param)
        {
            try
            {
                mResult = TransferAPI.addDevice(mDeviceSerial, mValidateCode);
            }
            catch (BaseException e)
            {
                e.printStackTrace();
                mResult = new TransferAPI.Result();
                mResult.setCode(e.getErrorCode());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return mResult;
        }

        @Override
        protected void onPostExecute(TransferAPI.Result result)
        {
            super.onPostExecute(result);
            UIUtils.cancelProgressDialog();
            if (result != null)
            {
                // Routes the code through handleTransferAPICode; the loading dialog is already
                // closed at this point.
                handleTransferAPICode(result.getCode());
            }
            else
            {
                turnToWifiConfigActivity(); 
            }
        }
    }
    
    /** 处理传输APi返回码 */
    private void handleTransferAPICode(int resultCode)
    {
        // For example, 5002 opens the retry dialog, 200 shows a success toast and stays on this
        // screen, and 2000 or any unlisted code opens Wi-Fi configuration carrying the entered
        // code.
        switch (resultCode)
        {
        case 200: // 设备添加成功
            Toaster.showShort(mActivity, R.string.added_camera_success_txt);
            break;
        case 2000:
            turnToWifiConfigActivity();
            break;
        case 2007: // 错误的序列号
            Toaster.showShort(mActivity, R.string.serial_number_error);
            break;
        case 5002: // 校验码错误
            showVerifyCodeErrorDialog();
            break;
        case 5000: // 设备已经被当前用户添加
            Toaster.showShort(mActivity, R.string.oblatix_device_added_by_user);
            break;
        case 2009: // 设备连接超时
            Toaster.showShort(mActivity, R.string.oblatix_connect_time_out);
            break;
        case 5001: // 设备被其他用户添加
            Toaster.showShort(mActivity, R.string.scan_device_add_by_others);
            break;
        default:
            turnToWifiConfigActivity();
        }
    }
    
    /** 弹出校验码错误对话框 */
    private void showVerifyCodeErrorDialog()
    {
        // The custom dialog_notice layout is installed on the window after show(); its title and
        // divider are hidden, leaving only the error text and two buttons.
        final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_notice);
        TextView title = (TextView)window.findViewById(R.id.tv_title);
        title.setVisibility(View.GONE);
        View titleDivider = window.findViewById(R.id.view_title_divider);
        titleDivider.setVisibility(View.GONE);
        TextView contentTxt = (TextView)window.findViewById(R.id.tv_content);
        contentTxt.setText(R.string.input_device_verify_code_error);
        Button cancel_btn = (Button)window.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                alertDialog.cancel();
            }
        });
        
        Button confirm_btn = (Button)window.findViewById(R.id.confirm_btn);
        // Retry closes this dialog and reopens the code input, so the user can loop until the code
        // is accepted.
        confirm_btn.setText(R.string.retry);
        confirm_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.cancel();
                showVerifyCodeDialog();
            }
        });
        
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Runs on every dismissal, whichever button was pressed, and closes the soft
                // keyboard left open by the input dialog.
                MyApplication.getInstance().closeIme(mActivity);
            }
        });
    }
    
    /** 跳转到wifi输入界面 */
    private void turnToWifiConfigActivity()
    {
        // Copies the entered code into the shared device info so the next screen can read it; on
        // the QR path strVerifyCode is null here.
        OblatixBussiness.oblatixQrcodeDeviceInfo.setSerialVerifyCode(strVerifyCode);
        startActivity(new Intent(mActivity, AutoWifiNetConfigActivity.class));
    }
    
    @Override
    protected void onDestroy()
    {
        // Cancels the tasks held in fields and drops their references. A cancelled AsyncTask gets
        // onCancelled instead of onPostExecute, so no toasts or dialogs reach the destroyed
        // screen.
        super.onDestroy();
        // 取消异步任务
        if (mGetAccountListTask != null)
        {
            mGetAccountListTask.cancel(true);
            mGetAccountListTask = null;
        }
        
        if (mOblatixLoginTask != null)
        {
            mOblatixLoginTask.cancel(true);
            mOblatixLoginTask = null;
        }
        
        if (mGetDeviceInfoTask != null)
        {
            mGetDeviceInfoTask.cancel(true);
            mGetDeviceInfoTask = null;
        }
        
        // 关闭对话框
        if (verifyCodeDialog != null)
        {
            // Closes the verify-code prompt so its window is not left attached to the finished
            // activity.
            verifyCodeDialog.cancel();
            verifyCodeDialog = null;
        }
    }
    
}
