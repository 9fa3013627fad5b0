/*
 * Screen for a temporary store assessment that runs in one of two modes, chosen by the "history"
 * intent extra. In the new-rating mode it loads assessment phrases, lets the user build a text
 * from them, uploads photos through PhotoFragment and then submits the text with the photo URLs.
 * In history mode it fetches a past result and shows it read-only. Each network callback only
 * posts a message code to ViewHandler, which closes the progress dialog and updates the views on
 * the thread that created the handler. Submitting depends on the fragment reporting upload state 2
 * through uploadImgsState, and on imgUrls having been set by deliverImgUrls.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.utils.Toaster;
import com.framework.utils.UIUtils;
import com.framework.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.NetCallBackJson;
import com.pelnezo.ivms8700.chainstore.offlinevisit.OfflineVisitActivity;
import com.pelnezo.ivms8700.chainstore.offlinevisit.history.bean.TempDetailHistoryJson;
import com.pelnezo.ivms8700.chainstore.offlinevisit.widget.PhotoFragment;
import com.pelnezo.ivms8700.chainstore.visit.bean.Assessment;
import com.pelnezo.ivms8700.home.base.BaseActivity;
import com.pelnezo.ivms8700.util.JSONUtil;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.util.RegExpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：临时页面：门店打分
 */
public class TemporaryStoreRatingActivity extends BaseActivity implements View.OnClickListener, PhotoFragment.PhotoFragmentListener {
    /**
     * 打印tag
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * 是否为查看历史记录
     */
    private boolean history = false;
    /**
     * 门店id
     */
    private String storeId = null;
    /**
     * 历史记录的resultId
     */
    private String resultId = null;
    /**
     * 返回
     */
    private ImageView backIcon = null;
    /**
     * 记录门店名字
     */
    private String storeName = null;
    /**
     * 评估+号按钮
     */
    private View mAddBtn;
    /**
     * 评估listView
     */
    private ListView mListView;
    /**
     * 评估数据
     */
    private List<String> mAssessmentList = new ArrayList<>();
    /**
     * 评估数据适配器
     */
    private ArrayAdapter listAdapter = null;
    /**
     * 上传完毕后的url
     */
    private List<String> imgUrls = new ArrayList<>();
    /**
     * url
     */
    private List<String> urls = new ArrayList<>();
    /**
     * 评估编辑框
     */
    private EditText mAssessmentEdt;
    /**
     * 网络请求回调处理
     */
    private Handler mHandler = new ViewHandler();
    /**
     * 照片Fragment
     */
    private PhotoFragment photoFragment = null;
    /**
     * 没有评估数据显示
     */
    private TextView noAssessmentView;
    /**
     * Text of a past assessment, set by loadHistoryDetail and appended to the edit box when
     * LOAD_HISTORY_SUCCESS is handled.
     */
    private String assessment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temporary_store_rating);
        Intent i = getIntent();
        // A missing extra defaults to false, so the screen opens in new-rating mode.
        history = i.getBooleanExtra("history", false);
        storeId = i.getStringExtra("id");
        storeName = i.getStringExtra("name");
        if (history) {
            // Only read in history mode; in new-rating mode resultId stays null and is never sent.
            resultId = i.getStringExtra("resultId");
        }
        // initView must run before initData, because initData writes mTitle, which is only
        // assigned inside initTitleView.
        initView();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mTitle.setText(storeName);
        if (history) {
            //历史记录
            loadHistoryDetail();
        } else {
            //临时上传页面
            loadAssessment();
        }
    }

    /**
     * 初始化
     */
    private void initView() {
        //初始化headview
        initTitleView();
        //加号按钮
        mAddBtn = findViewById(R.id.temp_store_rating_plus);
        //评估列表
        mListView = (ListView) findViewById(R.id.temp_store_rating_list);
        //评估数据列表
        listAdapter = new ArrayAdapter(this, R.layout.chain_area_list_item, mAssessmentList);
        mListView.setAdapter(listAdapter);
        //评估内容
        mAssessmentEdt = (EditText) findViewById(R.id.temp_store_rating_assessment);
        //评估内容合法性检测
        mAssessmentEdt.addTextChangedListener(new TextWatcher() {
            // Position and length of the last inserted text, recorded by onTextChanged so that
            // afterTextChanged can remove exactly those characters.
            int start = 0;
            int count = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing two characters at index 3 gives start=3 and count=2, so a
                // rejected change is undone with s.delete(3, 5).
                this.start = start;
                this.count = count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                // The whole text is checked, not just the new characters, and empty text is always
                // accepted. The check is skipped in history mode, where the handler appends the
                // stored assessment. The delete fires this watcher again with count 0, so the
                // nested pass deletes nothing.
                if (temp.length() > 0 && !RegExpUtil.isValidChainAssessment(temp) && !history) {
                    Toaster.showLong(TemporaryStoreRatingActivity.this, R.string.temp_store_rating_assessment_invalid);
                    s.delete(start, start + count);
                }
            }
        });
        //没有评估数据
        noAssessmentView = (TextView) findViewById(R.id.temp_store_rating_no_assessment);
        mAddBtn.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picked phrases are joined with ";". Example: with an empty box, tapping "Clean"
                // and then "Tidy" gives "Clean;Tidy". Each append passes through the TextWatcher,
                // so a phrase that fails validation is removed again.
                if (mAssessmentEdt.length() == 0) {
                    mAssessmentEdt.append(mAssessmentList.get(position));
                } else {
                    //拼接评估字符串;
                    mAssessmentEdt.append(";" + mAssessmentList.get(position));
                }
                //光标移到末尾
                mAssessmentEdt.setSelection(mAssessmentEdt.length());
            }
        });
        // The fragment is told the mode, and it is added into photo_fragment_container.
        photoFragment = PhotoFragment.newInstance(history);
        getFragmentManager().beginTransaction().add(R.id.photo_fragment_container, photoFragment).commit();
        // In history mode the phrase list cannot be opened and the text cannot be edited, so the
        // page is read-only.
        if (history) {
            mAddBtn.setVisibility(View.GONE);
            mAssessmentEdt.setEnabled(false);
        }
    }

    /**
     * 初始化头布局
     */
    private void initTitleView() {
        // mBack, mTitle and mRightImg are fields inherited from BaseActivity, which is why they
        // are assigned without being declared here.
        mBack = findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        backIcon = (ImageView) findViewById(R.id.title_back_icon);
        mTitle = (TextView) findViewById(R.id.title_title);
        View opr = findViewById(R.id.title_operation);
        // Hiding the confirm button in history mode means submission can only start in new-rating
        // mode.
        if (history) {
            opr.setVisibility(View.GONE);
        } else {
            opr.setOnClickListener(this);
            mRightImg = (ImageView) findViewById(R.id.title_ic_right);
            mRightImg.setImageResource(R.drawable.ic_head_hook);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Toggles the phrase list. The keyboard is hidden only when the list is being shown.
            case R.id.temp_store_rating_plus:
                //控制评估列表显示隐藏;
                if (mListView.getVisibility() == View.VISIBLE) {
                    mListView.setVisibility(View.GONE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    Utils.hideKeyboard(this);
                }
                break;
            case R.id.title_back:
                Utils.hideKeyboard(this);
                // In new-rating mode, back opens OfflineVisitActivity instead of calling finish
                // here.
                if (history) {
                    //从历史记录进来
                    finish();
                } else {
                    Intent intent = new Intent(this, OfflineVisitActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.title_operation:
                Utils.hideKeyboard(this);
                // The trimmed text must be non-blank. Photos are uploaded first, and the text is
                // only sent later, when uploadImgsState receives state 2.
                if (TextUtils.isEmpty(mAssessmentEdt.getText().toString().trim())) {
                    Toaster.showShort(this, R.string.offline_submit_temp_no_assessment);
                    mAssessmentEdt.requestFocus();
                } else {
                    photoFragment.uploadBitmaps();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开进度对话框
     *
     * @param stringId 提示文字资源id，为0时显示默认加载提示
     */
    private void openProgressDialog(int stringId) {
        // 0 is the sentinel for the default loading text; any other value is used as a string
        // resource id.
        if (stringId == 0) {
            UIUtils.showLoadingProgressDialog(this, R.string.loading, false);
        } else {
            UIUtils.showLoadingProgressDialog(this, stringId, false);
        }
    }

    /**
     * 关闭进度对话框
     */
    private void closeProgressDialog() {
        UIUtils.cancelProgressDialog();
    }

    /**
     * 提交临时评估信息
     */
    private void submitTempAssessment() {
        // Sends the trimmed text with the URLs currently held in imgUrls. The callbacks touch no
        // views and only post codes to mHandler.
        RatingBiz.getInstance().submitTempAssessment(storeId, mAssessmentEdt.getText().toString().trim(), imgUrls, new NetCallBackJson(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mHandler.sendEmptyMessage(ViewHandler.SERVER_ERROR);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Logger.i(TAG, TAG + "==>>submitTempAssessment>>onSuccess:" + responseString);
                try {
                    JSONObject jSON = new JSONObject(responseString);
                    // getInt throws JSONException when "Status" is missing or not a number, which
                    // lands in the catch below.
                    int status = jSON.getInt("Status");
                    // Only 200 counts as success; every other status is reported as a submit
                    // failure.
                    switch (status) {
                        case 200:
                            mHandler.sendEmptyMessage(ViewHandler.SUBMIT_RATING_SUCCESS);
                            break;
                        default:
                            mHandler.sendEmptyMessage(ViewHandler.SUBMIT_RATING_FAILURE);
                            break;
                    }
                } catch (JSONException e) {
                    Logger.i(TAG, TAG + "==>>submitTempAssessment>>onSuccess:jSON解析出错");
                    e.printStackTrace();
                    // CLOSE_PROGRESS has no case of its own in the handler, so a parse error just
                    // ends the spinner without any message to the user.
                    mHandler.sendEmptyMessage(ViewHandler.CLOSE_PROGRESS);
                }
            }
        });
    }

    /**
     * 获取评估项数据
     */
    private void loadAssessment() {
        // The dialog stays open until one of the messages posted by the callbacks reaches
        // ViewHandler, which closes it.
        openProgressDialog(0);
        RatingBiz.getInstance().getAssessment(new NetCallBackJson(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mHandler.sendEmptyMessage(ViewHandler.SERVER_ERROR);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Logger.i(TAG, "loadAssessment: onSuccess" + responseString);
                try {
                    JSONObject jSON = new JSONObject(responseString);
                    // Unlike submitTempAssessment, a missing "Status" falls back to 0 here, which
                    // leads to the failure branch instead of an exception.
                    int status = JSONUtil.getValue(jSON, "Status", 0);
                    if (200 == status) {
                        //获取评估项成功
                        String paramsStr = JSONUtil.getValue(jSON, "Params", "");
                        if (TextUtils.isEmpty(paramsStr)) {
                            //无数据
                            mHandler.sendEmptyMessage(ViewHandler.LOAD_RATING_NODATA);
                        } else {
                            JSONObject paramsJSON = new JSONObject(paramsStr);
                            String jsonData = JSONUtil.getValue(paramsJSON, "Assessment", "");
                            // An anonymous TypeToken subclass keeps the generic element type, so
                            // Gson builds Assessment objects rather than untyped maps.
                            Type listType = new TypeToken<LinkedList<Assessment>>() {
                            }.getType();
                            Gson gson = new Gson();
                            List<Assessment> list = gson.fromJson(jsonData, listType);
                            // Gson returns null for empty input, so a missing "Assessment" entry,
                            // which defaults to "", is also treated as no data.
                            if (list == null) {
                                //无数据
                                mHandler.sendEmptyMessage(ViewHandler.LOAD_RATING_NODATA);
                                return;
                            }
                            // mAssessmentList is the adapter's backing list. It is cleared before
                            // refilling so repeated loads do not duplicate entries, and the
                            // adapter is told of the change when LOAD_RATING_SUCCESS is handled.
                            mAssessmentList.clear();
                            for (Assessment assessment : list) {
                                mAssessmentList.add(assessment.getDescription());
                            }
                            mHandler.sendEmptyMessage(ViewHandler.LOAD_RATING_SUCCESS);
                        }
                    } else if (201 == status) {
                        mHandler.sendEmptyMessage(ViewHandler.LOAD_RATING_NODATA);
                    } else {
                        //获取评估项失败
                        mHandler.sendEmptyMessage(ViewHandler.LOAD_RATING_FAILURE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.e(TAG, "loadAssessment: onFail" + e.getMessage());
                    mHandler.sendEmptyMessage(ViewHandler.CLOSE_PROGRESS);
                }
            }
        });
    }

    /**
     * 连网查看历史打分的详情
     */
    private void loadHistoryDetail() {
        openProgressDialog(0);
        // Both storeId and resultId come from the intent extras read in onCreate.
        RatingBiz.getInstance().getTempHistory(storeId, resultId, new NetCallBackJson(this) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mHandler.sendEmptyMessage(ViewHandler.SERVER_ERROR);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Logger.i(TAG, "loadHistoryDetail: onSuccess" + responseString);
                Gson gson = new Gson();
                // The whole response is mapped onto TempDetailHistoryJson, and this method has no
                // JSON error handling of its own.
                TempDetailHistoryJson json = gson.fromJson(responseString, TempDetailHistoryJson.class);
                int status = json.getStatus();
                switch (status) {
                    case 200:
                        //获取成功
                        TempDetailHistoryJson.ParamsEntity mParamsEntity = json.getParams();
                        assessment = mParamsEntity.getAssessment();
                        // URLs are appended to urls rather than replacing its contents, and the
                        // list is later handed to the fragment.
                        urls.addAll(mParamsEntity.getUrls());
                        mHandler.sendEmptyMessage(ViewHandler.LOAD_HISTORY_SUCCESS);
                        break;
                    default:
                        //获取失败
                        mHandler.sendEmptyMessage(ViewHandler.LOAD_HISTORY_FAILURE);
                        break;

                }
            }
        });
    }

    /**
     * 上传图片状态改变时调用这个方法，刷新页面
     */
    @Override
    public void uploadImgsState(int state) {
        // State codes: 1 upload started, 2 upload succeeded, 3 upload failed, 4 no photo URLs.
        // Cases 3 and 4 close the dialog here because no request follows. Case 2 leaves it open
        // until the submit result reaches ViewHandler.
        switch (state) {
            case 1:
                //开始上传
                openProgressDialog(R.string.offline_rating_temp_upload_tip);
                break;
            case 2:
                //上传图片成功
                submitTempAssessment();
                break;
            case 3:
                //上传失败
                closeProgressDialog();
                Toaster.showLong(this, R.string.offline_upload_imgs_failure);
                break;
            case 4:
                //上传时照片Url为空
                closeProgressDialog();
                Toaster.showLong(this, R.string.offline_upload_imgs_failure_no_pictures_url);
                break;
            default:
                break;
        }
    }

    /**
     * 获取图片网络地址
     *
     * @param imgUrls 上传完毕后的图片url
     */
    @Override
    public void deliverImgUrls(List<String> imgUrls) {
        // Replaces the list reference instead of copying it. submitTempAssessment sends whatever
        // list is held here when it runs.
        this.imgUrls = imgUrls;
    }


    /**
     * 内部类:UI操作回调消息处理
     */
    class ViewHandler extends Handler {
        /**
         * 打分成功
         */
        public final static int SUBMIT_RATING_SUCCESS = 2;
        /**
         * 打分失败
         */
        public final static int SUBMIT_RATING_FAILURE = 3;
        /**
         * 加载打分项无数据
         */
        public final static int LOAD_RATING_NODATA = 0;
        /**
         * 加载打分项成功
         */
        public final static int LOAD_RATING_SUCCESS = 1;
        /**
         * 加载打分项失败
         */
        public final static int LOAD_RATING_FAILURE = 6;
        /**
         * 服务端网络异常
         */
        public final static int SERVER_ERROR = 7;

        /**
         * 历史记录成功
         */
        public final static int LOAD_HISTORY_SUCCESS = 4;
        /**
         * 历史记录失败
         */
        public final static int LOAD_HISTORY_FAILURE = 5;
        /**
         * 关闭进度对话框
         */
        public final static int CLOSE_PROGRESS = 8;

        /**
         * The dialog is closed before the switch, so every code ends the spinner, including
         * CLOSE_PROGRESS, which has no other effect. The handler was created by the no-argument
         * Handler constructor when the activity was built, so this code runs on that thread's
         * looper.
         */
        @Override
        public void handleMessage(Message msg) {
            closeProgressDialog();
            int id = msg.what;
            switch (id) {
                case LOAD_RATING_NODATA:
                    //无打分项
                    noAssessmentView.setVisibility(View.VISIBLE);
                    break;
                case SUBMIT_RATING_SUCCESS:
                    //提交临时打分成功
                    Toaster.showShort(TemporaryStoreRatingActivity.this, R.string.offline_submit_rating_success);
                    // After a successful submit the user is sent to OfflineVisitActivity; this
                    // activity does not finish itself here.
                    Intent intent = new Intent(TemporaryStoreRatingActivity.this, OfflineVisitActivity.class);
                    startActivity(intent);
                    break;
                case SUBMIT_RATING_FAILURE:
                    //提交临时巡店失败
                    Toaster.showShort(TemporaryStoreRatingActivity.this, R.string.offline_submit_rating_failure);
                    break;
                case LOAD_RATING_SUCCESS:
                    //加载打分项成功
                    listAdapter.notifyDataSetChanged();
                    break;
                case LOAD_RATING_FAILURE:
                    //加载打分项失败
                    Toaster.showShort(TemporaryStoreRatingActivity.this, R.string.offline_rating_load_assessment_failure);
                    break;
                case SERVER_ERROR:
                    //网络层面失败
                    Toaster.showShort(TemporaryStoreRatingActivity.this, R.string.serverWrokConnectError);
                    break;
                case LOAD_HISTORY_FAILURE:
                    //历史记录拉取失败
                    Toaster.showShort(TemporaryStoreRatingActivity.this, R.string.load_fail);
                    break;
                case LOAD_HISTORY_SUCCESS:
                    //历史记录成功
                    mAssessmentEdt.append(assessment);
                    photoFragment.updateImgUrls(urls);
                    break;
                default:
                    break;
            }
        }
    }

}
