/*
 * Quick visitor registration screen. The user fills in visitor name, gender, phone, car number,
 * party size, reason, host name and visit window, then taps the done icon to submit. Host lookups,
 * visitor identity choices and the final submission each run in an AsyncTask that calls
 * VisitorBusiness and parses the reply with AsyncHttpExecute into a response field, which
 * onPostExecute reads on the UI thread. Choices made in the list dialog write the host id and
 * identity id into the shared mVisitorInfoParam, and initVisitorInfoParam copies the text fields
 * into that same object on each submit. Submission is refused while the stored host id is -1, the
 * value set when a lookup fails or finds nothing.
 */
package com.pelnezo.ivms8700.guest;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.framework.utils.HttpUtil;
import com.framework.utils.StringUtil;
import com.framework.utils.Toaster;
import com.framework.utils.UIUtils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.guest.bean.GuestIdentifyDepartmentInfo;
import com.pelnezo.ivms8700.guest.bean.MasterDepartmentResponse;
import com.pelnezo.ivms8700.guest.bean.VisitorIdentityResponse;
import com.pelnezo.ivms8700.guest.bean.VisitorInfoParam;
import com.pelnezo.ivms8700.guest.bean.VisitorQuickRegisterResponse;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.util.RegExpUtil;
import com.pelnezo.ivms8700.widget.CountConfigView;
import com.pelnezo.ivms8700.widget.ListCheckBtnDialog;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * The activity handles every click and the host name keyboard action itself, telling views apart
 * by id or by reference.
 */
public class GuestQuickRegisterActivity extends BaseActivity implements
        View.OnClickListener, TextView.OnEditorActionListener {
    private static final String TAG = GuestQuickRegisterActivity.class
            .getSimpleName();
    /**
     * Upper limit on characters, applied by NameLengthFilter to both the visitor name field and
     * the host name field.
     */
    private static final int VISITOR_NAME_MAX_LENGTH = 20;
    private GuestQuickRegisterActivity mActivity;
    private TextView txtTitle;
    private View vBack;
    private ImageView imgDone;
    private EditText edtName;
    private EditText edtPhone;
    private EditText edtCar;
    private EditText edtReason;
    private CountConfigView vPopulation;
    private EditText edtMasterName;
    private EditText edtDepartment;
    private EditText vStartTime;
    private EditText vEndTime;
    private View vIdentity;
    private TextView txtIdentity;
    private TextView txtReason;
    private RadioGroup radioGroupGender;
    /**
     * Last parsed identity reply. It is kept so the identity button can reopen the list without a
     * new request, and it is set to null when a request fails.
     */
    private VisitorIdentityResponse visitorIdentityResponse;
    /**
     * Last parsed host department reply, which GetMarsterDepartmentTask.onPostExecute reads to
     * decide between showing the list and resetting the host id to -1.
     */
    private MasterDepartmentResponse masterDepartmentResponse;
    private VisitorQuickRegisterResponse visitorQuickRegisterResponse;

    /**
     * Dialog mode codes passed to showIdentifyDepartmentDialog; each one decides which form fields
     * the chosen item is written into.
     */
    private static final int LIST_DIALOG_TYPE_IDENTIFY = 1;
    private static final int LIST_DIALOG_TYPE_DEPARTMENT = 2;
    private ListCheckBtnDialog listViewDialog;
    /**
     * Each task reference is kept so that a repeated tap while a task is RUNNING is ignored, and
     * so that onDestroy can cancel it.
     */
    private GetVisitorIdentifyTask mGetVisitorIdentifyTask;
    private GetMarsterDepartmentTask mGetMarsterDepartmentTask;
    private ExecuteQuickRegisterTask mExecuteQuickRegisterTask;
    /**
     * One parameter object reused across submit attempts. Host id and identity id come from the
     * list dialog; initVisitorInfoParam overwrites every other field on each submit.
     */
    private VisitorInfoParam mVisitorInfoParam = new VisitorInfoParam();
    /**
     * Epoch milliseconds from the time picker, zero until the matching field is picked. The picker
     * sets the field text and this value together, so a non-empty time field means its value is
     * set.
     */
    private long longTimeStart;
    private long longTimeEnd;
    // 用户选择的开始时间不能早于系统时间5分钟以上
    private static int TIME_START_TO_NOW_RANG = 5 * 60 * 1000;
    /**
     * Created on first use and then reused; its OK listener is replaced every time it opens.
     */
    private VisitTimePickDialog visitTimePickDialog;
    /**
     * A single stateless filter instance, shared by the name field and the host name field.
     */
    private InputFilter[] nameFilter = new InputFilter[] { new NameLengthFilter() };
    /**
     * Set just before the code itself clears focus from the host name field, so the focus listener
     * skips a lookup the caller is already starting; cleared again when the field regains focus.
     */
    private boolean isFocusOutOfMasterName = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelnezo_guest_quick_register_activity);
        mActivity = this;
        initTitleView();
        initView();
    }

    /**
     * Every form row is an included layout with the same title and value ids, so each row is found
     * first by its container id and then by those shared child ids.
     */
    private void initView() {
        View v = findViewById(R.id.item_name);
        TextView txtName = (TextView) v
                .findViewById(R.id.guest_quick_register_edit_item_title);
        txtName.setText(R.string.guest_text_name);
        edtName = (EditText) v
                .findViewById(R.id.guest_quick_register_edit_item_value);
        edtName.setHint(R.string.visitor_hint_visitor_name);
        edtName.setFilters(nameFilter);
        radioGroupGender = (RadioGroup) findViewById(R.id.guest_quick_register_gender_group);
        v = findViewById(R.id.item_phone);
        TextView txtPhone = (TextView) v
                .findViewById(R.id.guest_quick_register_edit_item_title);
        txtPhone.setText(R.string.guest_text_phone);
        edtPhone = (EditText) v
                .findViewById(R.id.guest_quick_register_edit_item_value);
        edtPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        edtPhone.setHint(R.string.visitor_hint_visitor_phone);
        // Caps the phone number at 11 characters; its format is checked only on submit, in
        // isSpecialItemsLegal.
        edtPhone.setFilters(new InputFilter[] { new LengthFilter(11) });
        v = findViewById(R.id.item_car);
        TextView txtCar = (TextView) v
                .findViewById(R.id.guest_quick_register_edit_item_title);
        txtCar.setText(R.string.guest_text_car_number);
        edtCar = (EditText) v
                .findViewById(R.id.guest_quick_register_edit_item_value);
        edtCar.setHint(R.string.visitor_hint_visitor_car);
        txtIdentity = (TextView) findViewById(R.id.guest_quick_register_identity_title);
        vIdentity = findViewById(R.id.guest_quick_register_identity_btn);
        vIdentity.setOnClickListener(this);
        vPopulation = (CountConfigView) findViewById(R.id.guest_quick_register_population_btn);
        v = findViewById(R.id.item_master_name);
        TextView txtMasterName = (TextView) v
                .findViewById(R.id.guest_quick_register_edit_item_title);
        txtMasterName.setText(R.string.guest_text_car_master_name);
        edtMasterName = (EditText) v
                .findViewById(R.id.guest_quick_register_edit_item_value);
        edtMasterName.setHint(R.string.visitor_hint_master_name);
        // The keyboard action becomes search, which onEditorAction handles. Leaving the field also
        // starts a lookup, through MyEditFocusChangeListener.
        edtMasterName.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        edtMasterName.setOnEditorActionListener(this);
        edtMasterName
                .setOnFocusChangeListener(new MyEditFocusChangeListener());
        edtMasterName.setFilters(nameFilter);
        v = findViewById(R.id.item_master_department);
        TextView txtDepartment = (TextView) v
                .findViewById(R.id.guest_quick_register_edit_item_title);
        txtDepartment.setText(R.string.guest_text_car_department);
        edtDepartment = (EditText) v
                .findViewById(R.id.guest_quick_register_edit_item_value);
        // The department is never typed. It is filled only from the department dialog, or cleared
        // when a lookup fails.
        edtDepartment.setFocusable(false);
        edtDepartment.setEnabled(false);
        v = findViewById(R.id.item_reason);
        txtReason = (TextView) v
                .findViewById(R.id.guest_quick_register_edit_item_title);
        txtReason.setText(R.string.guest_text_reason);
        edtReason = (EditText) v
                .findViewById(R.id.guest_quick_register_edit_item_value);
        edtReason.setHint(R.string.visitor_hint_reason);
        edtReason.setFilters(new InputFilter[] { new LengthFilter(30) });
        v = findViewById(R.id.item_start_time);
        TextView txtStartTime = (TextView) v
                .findViewById(R.id.guest_quick_register_edit_item_title);
        txtStartTime.setText(R.string.guest_text_car_begin_time);
        vStartTime = (EditText) v
                .findViewById(R.id.guest_quick_register_edit_item_value);
        vStartTime.setHint(R.string.visitor_hint_start_time);
        // The time fields cannot take focus, so a tap reaches onClick, which opens the picker
        // instead of a keyboard.
        vStartTime.setFocusable(false);
        vStartTime.setOnClickListener(this);
        v = findViewById(R.id.item_end_time);
        TextView txtEndTime = (TextView) v
                .findViewById(R.id.guest_quick_register_edit_item_title);
        txtEndTime.setText(R.string.guest_text_car_end_time);
        vEndTime = (EditText) v
                .findViewById(R.id.guest_quick_register_edit_item_value);
        vEndTime.setHint(R.string.visitor_hint_end_time);
        vEndTime.setFocusable(false);
        vEndTime.setOnClickListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean flag = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            coloseIme();
            String strMasterName = edtMasterName.getText().toString().trim();
            boolean isMasterNameEmpty = TextUtils.isEmpty(strMasterName);
            if (true == isMasterNameEmpty) {
                // 主接人为空的处理
                Logger.i(TAG, "edtMasterName content is empty");
            } else {
                executeGetMarsterDepartmentTask();
            }
            flag = true;
        }
        return flag;
    }

    /**
     * Hiding the keyboard needs the window token of a focused view, so nothing happens when no
     * view has focus.
     */
    private void coloseIme() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Maps the checked radio button to the sex code that is sent: female gives 2, while male, no
     * selection or any other id gives 1.
     */
    private int getCheckedGender() {
        int currentGenderId = 1;
        switch (radioGroupGender.getCheckedRadioButtonId()) {
        case R.id.guest_quick_register_gender_male:
            currentGenderId = 1;
            break;
        case R.id.guest_quick_register_gender_female:
            currentGenderId = 2;
            break;
        }
        return currentGenderId;
    }

    /**
     * 初始化Title
     */
    private void initTitleView() {
        // The back arrow finishes the screen. The right icon, showing the done image, triggers
        // submission. Both are routed to onClick.
        txtTitle = (TextView) findViewById(R.id.title_title);
        txtTitle.setText(getResources().getString(
                R.string.guest_quick_register_title));
        vBack = findViewById(R.id.title_back);
        vBack.setOnClickListener(this);
        imgDone = (ImageView) findViewById(R.id.title_ic_right);
        imgDone.setImageResource(R.drawable.iv_done);
        imgDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_back:
            finish();
            break;
        case R.id.title_ic_right:
            // 对访客信息完整性进行逻辑判断，单属性的合法性由各自的EditText的回调事件检测并已进行限制
            boolean flagInitVisitorInfoParam = initVisitorInfoParam();
            if (false == flagInitVisitorInfoParam) {
                Logger.i(TAG, "initVisitorInfoParam = false");
                Toaster.showShort(curActivityInstance,
                        R.string.guest_text_not_completely_input);
                // 返回后，不进行参数的逻辑合法性判断，至此结束。
                return;
            }
            if (!isSpecialItemsLegal()) {
                // 为空或者不合法
                return;
            }
            // Runs after initVisitorInfoParam has already copied the count, so a zero count is
            // stored but never submitted.
            if(vPopulation.getCountValue() == 0){
                Toaster.showShort(this, R.string.guest_text_empty_population);
                return;
            }
            
            if (!isMasterAndDepartmentCorrect()) {
                // 主接人和部门出错，必须填写正确
                Toaster.showShort(this, R.string.guest_text_master_error);
                return;
            }
            if (!isStartEndTimelegal()) {
                return;
            }

            executeQuickRegisterTask();

            break;
        // The cached identity list is reused only when the reply has params and a non-empty
        // identity string. Otherwise a new request is made, and its onPostExecute opens the
        // dialog.
        case R.id.guest_quick_register_identity_btn:
            if (visitorIdentityResponse == null
                    || visitorIdentityResponse.getParams() == null) {
                executeGetGuestIdentifyTask();
            } else if (true == TextUtils.isEmpty(visitorIdentityResponse
                    .getParams().getVisitorIdentitys())) {
                // 已缓存的身份信息为空时，重新请求接口
                executeGetGuestIdentifyTask();
            } else {
                showIdentifyDepartmentDialog(LIST_DIALOG_TYPE_IDENTIFY,
                        visitorIdentityResponse.getParams()
                                .getVisitorIdentitysList());
            }
            break;
        default:
            break;
        }
        // Runs after the switch, because the time fields are matched by reference rather than by
        // id.
        if (v == vStartTime || v == vEndTime) {
            // 主接人编辑框仍有焦点时，先请求主接人和部门列表
            if (edtMasterName.isFocused()) {
                executeGetMarsterDepartmentTask();
            } else {
                pickDateAndTime((EditText) v);
            }
        }
    }

    private boolean isMasterAndDepartmentCorrect() {
        boolean flag = false;
        String strMasterName = edtMasterName.getText().toString().trim();
        // The host id is held as a string and parsed here; -1 is the marker
        // GetMarsterDepartmentTask stores when no department was found.
        int masterId = Integer.valueOf(mVisitorInfoParam.getMasterID());
        // 1、主接人编辑框和部门编辑框都不能为空
        // 2、主接人编辑框内容编辑选择后，应该正确返回该主接人部门的id
        if (false == strMasterName.isEmpty() && -1 != masterId) {
            flag = true;
        } else {
            Logger.i(TAG, "strMasterName is empty, or masterId is -1");
            flag = false;
        }
        return flag;
    }

    /**
     * The phone number is always validated, while the car number is optional and is validated only
     * when it is not empty. The first failure shows its own toast and returns false.
     */
    private boolean isSpecialItemsLegal() {

        String strMobilPhoneNum = edtPhone.getText().toString().trim();
        String strCarNum = edtCar.getText().toString().trim();
        boolean isMobilPhoneNumLegal = RegExpUtil
                .isMobilPhoneNumLegal(strMobilPhoneNum);

        if (!isMobilPhoneNumLegal) {
            Toaster.showShort(mActivity, R.string.visitor_phone_num_illegal);
            Logger.i(TAG, "isSpecialItemsLegal:isMobilPhoneNumLegal false");
            return false;
        } else if (!StringUtil.isStrEmpty(strCarNum)
                && !RegExpUtil.isCarNumLegal(strCarNum)) {
            Toaster.showShort(mActivity, R.string.visitor_car_num_illegal);
            Logger.i(TAG, "isSpecialItemsLegal:isCarNumLegal false");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Example: at 10:00:00 a start of 09:54:00 gives 360,000 ms, which exceeds 300,000, so the
     * start error is shown. A start of 09:57:00 gives 180,000 and passes; an end of 09:56 then
     * shows the end error, while an end equal to the start passes. A start in the future always
     * passes the first check, because the difference is negative.
     */
    private boolean isStartEndTimelegal() {
        boolean isStartEndTimeLegal = false;
        // 必须以系统当前时间为参考，而不是和返回的StartTime和EndTime进行比较
        long curSysTime = System.currentTimeMillis();
        if ((curSysTime - longTimeStart) > TIME_START_TO_NOW_RANG) {
            Toaster.showShort(mActivity, R.string.visitor_hint_start_time_error);
        } else {
            if ((longTimeStart > longTimeEnd)) {
                isStartEndTimeLegal = false;
                Toaster.showShort(mActivity,
                        R.string.visitor_hint_end_time_error);
            } else {
                isStartEndTimeLegal = true;
            }
        }
        return isStartEndTimeLegal;
    }

    /**
     * 请求部门接口时
     */
    private void removeEdtMasterNameFocus() {
        // 当主接人编辑框与部门选择被同时同步调用接口时，消除后执行的焦点事件
        isFocusOutOfMasterName = true;
        edtMasterName.clearFocus();
    }

    /**
     * 根据主接人，访问接口请求部门
     */
    private void executeGetMarsterDepartmentTask() {
        // Focus is cleared even when the device is offline, so the focus listener never fires a
        // lookup from this path.
        removeEdtMasterNameFocus();
        if (!HttpUtil.isNetWorkConnected(this)) {
            Toaster.showShort(mActivity, R.string.networkOffline);
            Logger.i(TAG, "executeGetMarsterDepartmentTask: off-line");
        } else {
            // A new task object is created each time, because an AsyncTask instance cannot run
            // twice. It starts only when no task exists or the previous one is no longer RUNNING.
            if (mGetMarsterDepartmentTask == null
                    || mGetMarsterDepartmentTask.getStatus() != AsyncTask.Status.RUNNING) {
                // 获取数据中的进度条
                UIUtils.showLoadingProgressDialog(curActivityInstance,
                        R.string.dialog_loading);

                mGetMarsterDepartmentTask = new GetMarsterDepartmentTask();
                mGetMarsterDepartmentTask.execute();
            } else {
                Logger.i(TAG, "mGetMarsterDepartmentTask = null or is running");
            }
        }
    }

    /**
     * 获取Guest信息
     */
    private void executeGetGuestIdentifyTask() {
        if (!HttpUtil.isNetWorkConnected(this)) {
            Toaster.showShort(mActivity, R.string.networkOffline);
            Logger.i(TAG, "executeGetGuestInfoTask: off-line");
        } else {
            // Same guard as the department lookup: taps during a running request do nothing, and
            // the loading dialog appears only when a task actually starts.
            if (mGetVisitorIdentifyTask == null
                    || mGetVisitorIdentifyTask.getStatus() != AsyncTask.Status.RUNNING) {
                // 获取数据中的进度条
                UIUtils.showLoadingProgressDialog(curActivityInstance,
                        R.string.dialog_loading);

                mGetVisitorIdentifyTask = new GetVisitorIdentifyTask();
                mGetVisitorIdentifyTask.execute();
            } else {
                Logger.i(TAG, "mGetGuestInfoTask = null or is running");
            }
        }
    }

    /**
     * 快速登记
     */
    private void executeQuickRegisterTask() {
        if (!HttpUtil.isNetWorkConnected(this)) {
            Toaster.showShort(mActivity, R.string.networkOffline);
            Logger.i(TAG, "executeQuickRegisterTask: off-line");
        } else {
            // Stops repeated taps on the done icon from sending a second registration while one is
            // RUNNING.
            if (mExecuteQuickRegisterTask == null
                    || mExecuteQuickRegisterTask.getStatus() != AsyncTask.Status.RUNNING) {
                // 登记数据中的进度条
                UIUtils.showLoadingProgressDialog(curActivityInstance,
                        R.string.dialog_loading);
                mExecuteQuickRegisterTask = new ExecuteQuickRegisterTask();
                mExecuteQuickRegisterTask.execute();
            } else {
                Logger.i(TAG, "executeQuickRegisterTask = null or is running");
            }
        }
    }

    /**
     * 用户选择身份或主接人部门弹窗
     * 
     * @param dataArr
     *            用户选择的Array数组
     */
    private void showIdentifyDepartmentDialog(final int type,
            ArrayList<GuestIdentifyDepartmentInfo> dataArr) {
        // A new dialog is built on every call. The OK listener reads the checked item from it, and
        // the dismiss listener drops the field reference.
        listViewDialog = new ListCheckBtnDialog(curActivityInstance);
        listViewDialog.setCanceledOnTouchOutside(true);
        // Only department mode is flagged to the dialog, through setMasterDepartment.
        boolean isMasterDepartment = (type == LIST_DIALOG_TYPE_DEPARTMENT) ? true
                : false;
        listViewDialog.setMasterDepartment(isMasterDepartment);
        listViewDialog.setOkClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listViewDialog.dismiss();
                GuestIdentifyDepartmentInfo info = listViewDialog
                        .getCheckedData();
                // With nothing checked, OK just closes the dialog and leaves the form unchanged.
                if (info != null) {
                    // In identity mode the label and the identity id are stored. In department
                    // mode the department name is stored, the host name is replaced with the
                    // chosen entry's person name, and its id becomes the host id, which replaces
                    // any -1 marker.
                    if (type == LIST_DIALOG_TYPE_IDENTIFY) {
                        txtIdentity.setText(info.getmName());
                        mVisitorInfoParam.setVisitorIdentityID(Integer
                                .valueOf(info.getmId()));
                    } else if (type == LIST_DIALOG_TYPE_DEPARTMENT) {
                        edtDepartment.setText(info.getmName());
                        edtMasterName.setText(info.getmPersonName());
                        mVisitorInfoParam.setMasterID(info.getmId());
                    }
                }
            }
        });
        listViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                listViewDialog = null;
            }
        });
        listViewDialog.show();
        listViewDialog.updateDataToUI(dataArr);
    }

    /**
     * 选择日期时间
     */
    private void pickDateAndTime(final EditText edtTime) {

        // The dialog is reused, but the OK listener is set again on each call, because it captures
        // which field, start or end, is being edited.
        if (visitTimePickDialog == null) {
            visitTimePickDialog = new VisitTimePickDialog(this);
            visitTimePickDialog.setCanceledOnTouchOutside(true);
        }

        visitTimePickDialog
                .setOnOkClickListener(new VisitTimePickDialog.OnOkClickListener() {

                    @Override
                    public void onOkClick(String strTime, long longTime) {
                        edtTime.setText(strTime);
                        // Compared by reference: any field other than the start field counts as
                        // the end time.
                        if (edtTime == vStartTime) {
                            // 用户选择的开始时间
                            longTimeStart = longTime;
                        } else {
                            // 用户选择的结束时间
                            longTimeEnd = longTime;
                        }
                        visitTimePickDialog.dismiss();
                    }
                });
        visitTimePickDialog.show();
        // 设置选择主轮时间
        String edtTimeStr = edtTime.getText().toString();
        // An empty field starts the wheels at the current phone time. Otherwise the wheels are set
        // from the field's existing text, which the picker itself wrote.
        if (true == edtTimeStr.isEmpty()) {
            // 本地时间设置为目前手机系统时间
            visitTimePickDialog.setCurrentWheelTime();
        } else {
            // 按编辑框中已有的时间字符串设置选择轮
            visitTimePickDialog.setWheelTime(edtTimeStr);
        }
    }

    /**
     * 初始化mVisitorInfoParam属性的相关信息
     * 
     * @return 返回访客信息参数是否合法的标志位
     */
    private boolean initVisitorInfoParam() {
        // Every field is copied into mVisitorInfoParam even when the result is false. Only visitor
        // name, start time and end time make the form incomplete here; phone, car, party size and
        // host are checked later in onClick.
        boolean returnFlag = true;
        String strName = edtName.getText().toString().trim();
        if (strName.isEmpty()) {
            returnFlag = false;
        }
        mVisitorInfoParam.setVisitorName(strName);

        mVisitorInfoParam.setVisitorSex(getCheckedGender());

        String strPhone = edtPhone.getText().toString().trim();
        mVisitorInfoParam.setPhoneNumber(strPhone);

        mVisitorInfoParam.setCarNumber(edtCar.getText().toString().trim());

        int populationCount = vPopulation.getCountValue();
        mVisitorInfoParam.setPopulation(populationCount);

        String strMasterName = edtMasterName.getText().toString().trim();
        mVisitorInfoParam.setMasterName(strMasterName);

        // Department and reason are stored untrimmed, unlike the other text fields.
        mVisitorInfoParam.setDepartment(edtDepartment.getText().toString());

        mVisitorInfoParam.setReason(edtReason.getText().toString());

        String strStartTime = vStartTime.getText().toString().trim();
        if (strStartTime.isEmpty()) {
            returnFlag = false;
        }
        mVisitorInfoParam.setStartTime(strStartTime);

        String strEndTime = vEndTime.getText().toString().trim();
        if (strEndTime.isEmpty()) {
            returnFlag = false;
        }
        mVisitorInfoParam.setEndTime(strEndTime);

        Logger.i(TAG, "initVisitorInfoParam:" + mVisitorInfoParam.toString());
        return returnFlag;
    }

    /**
     * 获取身份列表
     */
    class GetVisitorIdentifyTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            VisitorBusiness.getIns().getVisitorIdentity(
                    new NetCallBack(GuestQuickRegisterActivity.this, true) {

                        @Override
                        public void onSuccess(int arg0, Header[] arg1,
                                String response) {

                            Logger.i(
                                    TAG,
                                    "getVisitorInfo:onSuccess response--->"
                                            + response);
                            super.onSuccess(arg0, arg1, response);
                            visitorIdentityResponse = (VisitorIdentityResponse) AsyncHttpExecute
                                    .getIns().parser(response,
                                            VisitorIdentityResponse.class);
                            // A reply that cannot be parsed shows a fixed failure message, and a
                            // parsed reply with a status other than 200 shows the server
                            // description. A parsed error reply stays stored, so onPostExecute
                            // still looks at its params.
                            if (visitorIdentityResponse == null
                                    || 200 != visitorIdentityResponse
                                            .getStatus()) {
                                String strToast = "";
                                if (visitorIdentityResponse == null) {
                                    strToast = getResources()
                                            .getString(
                                                    R.string.visitor_get_identity_failed);
                                } else {
                                    strToast = visitorIdentityResponse
                                            .getDescription();
                                }

                                Toaster.showShort(mActivity, strToast);
                                Logger.i(TAG,
                                        "getVisitorIdentity error,response:"
                                                + strToast);
                                return;
                            }

                            if (visitorIdentityResponse.getParams() == null) {
                                Logger.i(TAG,
                                        "visitorIdentityResponse.getParams = null");
                                return;
                            }
                        }

                        @Override
                        public void onFailure(int arg0, Header[] arg1,
                                String response, Throwable arg3) {

                            super.onFailure(arg0, arg1, response, arg3);
                            // Clearing the cache on failure makes the next identity tap request
                            // the list again.
                            visitorIdentityResponse = null;
                            Logger.i(
                                    TAG,
                                    "getVisitorInfo:onFailure response--->"
                                            + response);
                        }
                    });
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            UIUtils.cancelProgressDialog();
            if (visitorIdentityResponse == null
                    || visitorIdentityResponse.getParams() == null) {
                return;
            }
            ArrayList<GuestIdentifyDepartmentInfo> identityList = visitorIdentityResponse
                    .getParams().getVisitorIdentitysList();
            if (identityList != null && identityList.size() > 0) {
                showIdentifyDepartmentDialog(LIST_DIALOG_TYPE_IDENTIFY,
                        identityList);
            }
        }
    }

    /**
     * 获取部门列表
     */
    class GetMarsterDepartmentTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // The trimmed host name is the lookup key. Through the time field path the lookup can
            // also run with an empty name.
            String strMasterName = edtMasterName.getText().toString().trim();
            VisitorBusiness.getIns().getDepartment(strMasterName,
                    new NetCallBack(GuestQuickRegisterActivity.this, true) {
                        @Override
                        public void onSuccess(int arg0, Header[] arg1,
                                String response) {

                            Logger.i(TAG,
                                    "getDepartment:onSuccess response--->"
                                            + response);
                            super.onSuccess(arg0, arg1, response);
                            masterDepartmentResponse = (MasterDepartmentResponse) AsyncHttpExecute
                                    .getIns().parser(response,
                                            MasterDepartmentResponse.class);
                            if (masterDepartmentResponse == null
                                    || 200 != masterDepartmentResponse
                                            .getStatus()) {
                                String strToast = "";
                                if (masterDepartmentResponse == null) {
                                    strToast = getResources()
                                            .getString(
                                                    R.string.visitor_get_department_failed);
                                } else {
                                    strToast = masterDepartmentResponse
                                            .getDescription();
                                }

                                Toaster.showShort(mActivity, strToast);
                                Logger.i(TAG,
                                        "getDepartment error,response:"
                                                + strToast);
                                return;
                            }

                            if (masterDepartmentResponse.getParams() == null) {
                                Logger.i(TAG,
                                        "masterDepartmentResponse.getParams = null");
                                return;
                            }
                        }

                        @Override
                        public void onFailure(int arg0, Header[] arg1,
                                String response, Throwable arg3) {

                            super.onFailure(arg0, arg1, response, arg3);
                            // Clearing the reply sends onPostExecute down the reset path.
                            masterDepartmentResponse = null;
                            Logger.i(
                                    TAG,
                                    "getDepartment:onFailure response--->"
                                            + response);
                        }
                    });
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            UIUtils.cancelProgressDialog();
            if (masterDepartmentResponse == null
                    || masterDepartmentResponse.getParams() == null) {
                // 错误处理：主接人id为-1，部门名为空
                mVisitorInfoParam.setMasterID(String.valueOf(-1));
                edtDepartment.setText("");
            } else {
                ArrayList<GuestIdentifyDepartmentInfo> dataList = masterDepartmentResponse
                        .getParams().getMasterDepartmentList();
                if (dataList != null && dataList.size() > 0) {
                    showIdentifyDepartmentDialog(LIST_DIALOG_TYPE_DEPARTMENT,
                            dataList);
                } else {
                    // 无对应部门列表：主接人id为-1，部门名为空
                    mVisitorInfoParam.setMasterID(String.valueOf(-1));
                    edtDepartment.setText("");
                }
            }
        }
    }

    /**
     * 快速登记
     */
    class ExecuteQuickRegisterTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            // Fixed values sent with every quick registration: operate type 1, an empty visitor id
            // and "0" for the VIP flag.
            mVisitorInfoParam.setOperateType(1);
            mVisitorInfoParam.setVisitorID("");
            mVisitorInfoParam.setIsVip("0");

            VisitorBusiness.getIns().visitorRegister(mVisitorInfoParam,
                    new NetCallBack(GuestQuickRegisterActivity.this, true) {
                        @Override
                        public void onSuccess(int arg0, Header[] arg1,
                                String response) {

                            super.onSuccess(arg0, arg1, response);
                            Logger.i(TAG, "visitorQuickRegister onSuccess");
                            Logger.i(TAG, "response:" + response);
                            visitorQuickRegisterResponse = (VisitorQuickRegisterResponse) AsyncHttpExecute
                                    .getIns().parser(response,
                                            VisitorQuickRegisterResponse.class);
                            if (visitorQuickRegisterResponse != null) {
                                // Status 200 shows the success toast and closes the screen. Any
                                // other status shows the server description, only when it is
                                // non-empty, and a reply that cannot be parsed shows nothing.
                                if (visitorQuickRegisterResponse.getStatus() == 200) {
                                    Toaster.showShort(mActivity,
                                            R.string.visitor_regist_success);

                                    finish();
                                } else {
                                    // 避免服务器无描述
                                    if (!TextUtils
                                            .isEmpty(visitorQuickRegisterResponse
                                                    .getDescription())) {
                                        Toaster.showShort(mActivity,
                                                visitorQuickRegisterResponse
                                                        .getDescription());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(int arg0, Header[] arg1,
                                String response, Throwable arg3) {

                            super.onFailure(arg0, arg1, response, arg3);
                            Logger.i(TAG,
                                    "visitorQuickRegister onFailure-->"
                                            + response);
                            visitorQuickRegisterResponse = null;
                        }
                    });
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            UIUtils.cancelProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UIUtils.cancelProgressDialog();
        if (null != mExecuteQuickRegisterTask) {
            mExecuteQuickRegisterTask.cancel(true);
            mExecuteQuickRegisterTask = null;
        }
        if (null != mGetMarsterDepartmentTask) {
            mGetMarsterDepartmentTask.cancel(true);
            mGetMarsterDepartmentTask = null;
        }
        if (null != mGetVisitorIdentifyTask) {
            mGetVisitorIdentifyTask.cancel(true);
            mGetVisitorIdentifyTask = null;
        }
    }

    /**
     * 限制输入，只能输入中英数汉字符
     * 
     */
    private class NameLengthFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            if (false == RegExpUtil.isChnNumEngCharater(source.toString())) {
                Logger.i(TAG, "out of legal characters, source="
                        + source.toString());
                return "";
            } else {
                int destCount = dest.toString().length();
                int sourceCount = source.toString().length();

                Log.i("", "source=" + source.toString() + ",dest="
                        + dest.toString());

                // Lengths count the whole inserted text and the whole current content. Example:
                // with 18 characters present and 5 typed or pasted, the total is 23, which exceeds
                // 20, so only the first 20 - 18 = 2 are kept.
                if ((destCount + sourceCount) > VISITOR_NAME_MAX_LENGTH) {
                    Logger.i(TAG, "longer than VISITOR_NAME_MAX_LENGTH");
                    source = source.toString().substring(0,
                            VISITOR_NAME_MAX_LENGTH - destCount);
                }
                return source;
            }
        }
    }

    /**
     * Length-only cap, used for the phone field (11) and the reason field (30). It cuts inserted
     * text the same way NameLengthFilter does, but without the character check.
     */
    private class LengthFilter implements InputFilter {
        private int len = 0;

        public LengthFilter(int length) {
            len = length;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            int destCount = dest.toString().length();
            int sourceCount = source.toString().length();
            // Example with len 11: 9 digits present and 4 pasted gives 13, which exceeds 11, so
            // only the first 11 - 9 = 2 are kept.
            if ((destCount + sourceCount) > len) {
                Logger.i(TAG, "longer than len:" + len);
                source = source.toString().substring(0, len - destCount);
            }
            return source;
        }
    }

    /**
     * Starts a department lookup when the host name field loses focus while holding text, unless
     * the code itself cleared the focus. Gaining focus resets the flag, so the next focus loss can
     * trigger a lookup again.
     */
    private class MyEditFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (false == hasFocus) {
                if (!TextUtils.isEmpty(((EditText) v).getText().toString())) {
                    if (false == isFocusOutOfMasterName) {
                        executeGetMarsterDepartmentTask();
                    }
                }
            }
            if (true == hasFocus) {
                isFocusOutOfMasterName = false;
            }
        }
    }
}
