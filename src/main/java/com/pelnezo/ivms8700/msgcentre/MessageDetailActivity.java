/*
 * Shows the details of one alarm message passed in through the launching Intent. It fetches the
 * full detail from the server, fills in the level, status, picture thumbnails and video count, and
 * lets the user submit a confirmation note for the event. Both network requests run as AsyncTasks
 * whose callbacks store their parsed result in a field. They then post a what-code to MyHandler,
 * which closes the loading dialog and, on success, updates the views. A picture fragment can be
 * laid over the page and dismissed with the back key. A broadcast on destroy tells the message
 * list to refresh after a successful confirmation.
 */
package com.pelnezo.ivms8700.msgcentre;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.utils.HttpUtil;
import com.framework.utils.StringUtil;
import com.framework.utils.Toaster;
import com.framework.utils.UIUtils;
import com.framework.utils.Utils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.home.base.BaseFragmentActivity;
import com.pelnezo.ivms8700.images.bean.Image;
import com.pelnezo.ivms8700.msgcentre.bean.Message;
import com.pelnezo.ivms8700.msgcentre.bean.MsgDetail;
import com.pelnezo.ivms8700.msgcentre.bean.MsgDetailBody;
import com.pelnezo.ivms8700.msgcentre.bean.MsgEventVerifyBody;
import com.pelnezo.ivms8700.msgcentre.bean.MsgEventVerifyParams;
import com.pelnezo.ivms8700.util.Logger;
import com.pelnezo.ivms8700.widget.HorizontalScrollGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * 报警消息的详情.
 */
public class MessageDetailActivity extends BaseFragmentActivity {
    /**
     * Log tag built from the runtime class name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Public so other code can reach the pictures through this activity; getImgList appends to it
     * and hands back this same list.
     */
    public ArrayList<Image> imgList = new ArrayList<Image>();// 一条报警消息带过来的所有图片
    public ArrayList<Image> videoList = new ArrayList<Image>();
    /**
     * Set from the thumbnail grid click before the picture fragment is created; stays 0 until the
     * first click.
     */
    public int currentClickImgThumbnailIndex = 0;// 用户当前点击的img的index

    /**
     * Created during construction, so it binds to the thread building the activity; the network
     * callbacks post results through it so that the views are only touched in handleMessage.
     */
    private MyHandler mHandler = new MyHandler();
    /**
     * What-codes posted to MyHandler; only the two success codes trigger work, and every code
     * closes the loading dialog.
     */
    private final int SUCCESS_EVENT_VERIFY = 1;
    private final int FAIL_EVENT_VERIFY = 2;
    private final int SUCCESS_MSG_DETAIL = 3;
    private final int FAIL_MSG_DETAIL = 4;
    private View back;// 返回按钮
    private View layoutEventVerify, mlayoutEventVerify;// 报警确认布局
    private TextView mTvName, mTvType, mTvLevel, mTvTime, mTvStatus;
    private TextView mTvVerifyInfo, mTvVerifyTimeAndName;
    private TextView mImgCount;
    private HorizontalScrollGridView mImgGridView;
    private GridView mVideoGridView;
    private MsgImagesGridViewAdapter mVideoAdapter, mImgAdapter;
    private View mHintImg, mHintVideo;// 图片和视频
    private View mHSImg, mHSVideo;

    private LinearLayout imgAndVideoFragmentView;// 用于放图片和视频的fragment
    private MsgDetailImgVideoFragment imgVideoFragment;

    private EditText edtVerify;
    private View btnSend;
    /**
     * Written by the detail request callback and read by updateView and the URL helpers; null
     * until a response with status 200 arrives.
     */
    private MsgDetail mDetial;// 一条消息的详情信息
    private MsgEventVerifyParams mEventVerifyParams;
    /**
     * Set only when a confirmation response reports state 1; onDestroy checks it to decide whether
     * to broadcast a list refresh.
     */
    private boolean isEventVerified = false;

    private GetDetailTask mGetDetailTask;
    private EventVerifyTask mEventVerifyTask;
    /**
     * Kept so the anonymous listeners and tasks can pass the activity to the progress dialog
     * helpers.
     */
    private MessageDetailActivity mActivity;
    private Message mMessage;
    private MsgBusiness mMsgBusiness;

    public MessageDetailActivity() {
        mActivity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before initView looks them up, and initData needs them to show the
        // time and start the request.
        setContentView(R.layout.pelnezo_msg_detail_activity);
        initTitleView();
        initView();
        initData();
    }

    /**
     * 初始化标题栏.
     */
    private void initTitleView() {
        back = findViewById(R.id.title_back);
        TextView titleTV = (TextView) findViewById(R.id.title_title);
        titleTV.setText(R.string.msg_detial);
        findViewById(R.id.title_operation).setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.hideKeyboard(MessageDetailActivity.this);
                finish();
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        layoutEventVerify = findViewById(R.id.event_verify_edt_layout);
        mTvName = (TextView) findViewById(R.id.tv_device_name);
        mTvType = (TextView) findViewById(R.id.tv_msg_type);
        mTvLevel = (TextView) findViewById(R.id.tx_level);
        mTvTime = (TextView) findViewById(R.id.tv_creat_time);
        mTvStatus = (TextView) findViewById(R.id.tv_status);
        mlayoutEventVerify = findViewById(R.id.msg_detail_queren_layout);
        mTvVerifyInfo = (TextView) findViewById(R.id.msg_detail_queren_info);
        mTvVerifyTimeAndName = (TextView) findViewById(R.id.msg_detail_queren_name_time);
        mImgGridView = (HorizontalScrollGridView) findViewById(R.id.gridView_imgs);
        mVideoGridView = (GridView) findViewById(R.id.gridView_video);
        mImgCount = (TextView) findViewById(R.id.tv_imgs_count);
        mVideoCount = (TextView) findViewById(R.id.tv_videos_count);
        mHSImg = findViewById(R.id.hs_msg_imgs);
        mHintImg = findViewById(R.id.tv_hint_img);
        mHSVideo = findViewById(R.id.hs_msg_video);
        mHintVideo = findViewById(R.id.tv_hint_video);
        imgAndVideoFragmentView = (LinearLayout) findViewById(R.id.msg_detail_img_fragment);

        // Remembers which thumbnail was tapped, then opens the fragment; the index is written
        // first so it is already set when the fragment is created.
        mImgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentClickImgThumbnailIndex = position;
                showImgVideoFragment();
            }
        });

        edtVerify = (EditText) findViewById(R.id.msg_detail_queren_edt);
        btnSend = findViewById(R.id.msg_detail_queren_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; text of only spaces passes this check and is
                // trimmed to an empty description in EventVerifyTask.
                if (edtVerify.getText().toString().isEmpty()) {
                    Logger.i(TAG, "btnSend onClick:edtVerify is empty");
                } else {
                    executeEventVerifyTask();
                }
            }
        });
    }

    // 用fragment显示图片/视频
    private void showImgVideoFragment() {
        // 显示图片layout（当画面中所有的fragment隐藏的情况下，才需要显示）
        if (imgAndVideoFragmentView.getVisibility() == View.GONE) {
            imgAndVideoFragmentView.setVisibility(View.VISIBLE);
        }
        // A new fragment is built on every tap and replace swaps out any fragment already in the
        // container.
        imgVideoFragment = new MsgDetailImgVideoFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.msg_detail_img_fragment, imgVideoFragment).commit();
    }

    /**
     * Hides the container and removes the fragment most recently created by showImgVideoFragment.
     */
    public void hideImgVideoFragment() {
        if (imgAndVideoFragmentView.getVisibility() == View.VISIBLE) {
            imgAndVideoFragmentView.setVisibility(View.GONE);
        }
        // 移除fragment
        getSupportFragmentManager().beginTransaction().remove(imgVideoFragment).commit();
        Logger.i(TAG, "hideImgVideoFragment called");
    }

    /**
     * 处理来自上一级界面传过来的数据Message
     */
    private void initData() {
        mMsgBusiness = MsgBusiness.getInstance();
        // The caller passes the list item under the key "Message"; without it nothing is requested
        // and the page keeps its layout defaults.
        mMessage = (Message) getIntent().getSerializableExtra("Message");
        if (mMessage != null) {
            // Shows the list item's time at once; updateView overwrites it with the detail's own
            // time once the detail arrives.
            mTvTime.setText(getTimeStr(mMessage.getCreateTime()));
            executeDetailTask();// 获取详情信息并显示
        }
    }

    /*
     * 用户点击手机的返回键时的逻辑：
     * 图片或视频fragment显示时：返回->隐藏；
     * 否则：返回->关闭消息详情界面；
     */
    @Override
    public void onBackPressed() {
        // 判断图片或视频fragment是否显示着
        if (imgAndVideoFragmentView.getVisibility() == View.VISIBLE) {
            imgAndVideoFragmentView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (mGetDetailTask != null) {
            mGetDetailTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared image loader so thumbnail downloads for this page do not keep running.
        ImageLoader.getInstance().stop();// 停止图片加载
        if (isEventVerified) {
            sendBroadcast(new Intent("com.pelnezo.ivms8700.MsgListRefreshReceiver:ACTION_MSG_LIST_REFRESH"));// 进行二次确认后，发送广播，更新我的消息列表
        }
    }

    /**
     * 把时间转换为固定格式.
     * 
     * @param time
     */
    private String getTimeStr(long time) {
        // A time of 0 or a negative value is replaced with the current clock, so the field never
        // shows the epoch.
        time = time > 0 ? time : System.currentTimeMillis();
        // Builds a new formatter per call, giving text such as year-month-day followed by 24-hour
        // hours, minutes and seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return sdf.format(time);
    }

    /**
     * 设置事件等级.
     * 
     * @param level
     */
    private void setEventLevel(int level) {
        int strId = 0;
        int resId = 0;
        // Levels 1 to 4 each get their own label and background; any other value, such as 0 or 5,
        // falls to the default pair.
        switch (level) {
            case 1:
                strId = R.string.msg_level_1;
                resId = R.drawable.msg_level_1;
                break;
            case 2:
                strId = R.string.msg_level_2;
                resId = R.drawable.msg_level_2;
                break;
            case 3:
                strId = R.string.msg_level_3;
                resId = R.drawable.msg_level_3;
                break;
            case 4:
                strId = R.string.msg_level_4;
                resId = R.drawable.msg_level_4;
                break;
            default:
                strId = R.string.msg_level_default;
                resId = R.drawable.msg_level_default;
                break;
        }
        mTvLevel.setText(strId);
        mTvLevel.setBackgroundResource(resId);
    }

    private TextView mVideoCount;

    /**
     * 网上获取到数据 之后，及时更新页面
     */
    private void updateView() {
        if (mDetial != null) {
            mTvName.setText(mDetial.getName());
            mTvType.setText(mDetial.getSubTypeDescribe());
            setEventLevel(mDetial.getLevel());
            mTvTime.setText(getTimeStr(mDetial.getCreateTime()));

            // State 0 and state 1 have their own labels and anything else shows the unknown label;
            // state 1 also reveals the confirmation result block and hides the input row, since
            // the event is already confirmed.
            switch (mDetial.getState()) {
                case 0:
                    mTvStatus.setText(R.string.msg_state_0);
                    break;
                case 1:
                    if (View.GONE == mlayoutEventVerify.getVisibility()) {
                        mlayoutEventVerify.setVisibility(View.VISIBLE);
                    }
                    mTvStatus.setText(R.string.msg_state_1);
                    String strSubmitMsg = mDetial.getSubmitMessage();
                    // The note and the submitter line are filled only when a note exists;
                    // otherwise the block is shown with its layout text.
                    if (null != strSubmitMsg && !strSubmitMsg.isEmpty()) {
                        mTvVerifyInfo.setText(strSubmitMsg);
                        mTvVerifyTimeAndName.setText(String.format("%s %s", mDetial.getSubmitUser(), mDetial.getSubmitTime()));
                    }
                    layoutEventVerify.setVisibility(View.GONE);
                    break;
                default:
                    mTvStatus.setText(R.string.msg_state_un);
                    break;
            }

            // With no picture URLs the count shows 0 and a hint replaces the grid; otherwise the
            // count is the number of split URLs, e.g. "a,b,c" gives 3.
            List<Image> imgList = getImgList();
            if (null == imgList || 0 == imgList.size()) {
                mImgCount.setText(getString(R.string.msg_img_count, 0));
                mHSImg.setVisibility(View.GONE);
                mHintImg.setVisibility(View.VISIBLE);
            } else {
                mImgCount.setText(getString(R.string.msg_img_count, imgList.size()));
                mHSImg.setVisibility(View.VISIBLE);
                mHintImg.setVisibility(View.GONE);
                showImgThumbnail(imgList);
            }

            // Only the number of camera IDs is used here; no video grid adapter is set in this
            // method.
            String[] videoUrls = getVideoUrls();
            if (null == videoUrls || 0 == videoUrls.length) {
                mVideoCount.setText(getString(R.string.msg_record_count, 0));
                mHSVideo.setVisibility(View.GONE);
                mHintVideo.setVisibility(View.VISIBLE);
            } else {
                mVideoCount.setText(getString(R.string.msg_record_count, videoUrls.length));
                mHSVideo.setVisibility(View.VISIBLE);
                mHintVideo.setVisibility(View.GONE);
            }
        }
    }

    /** 把全部缩略图显示在gridview上 */
    private void showImgThumbnail(List<Image> image) {
        // The adapter is built once with the first list passed in; later calls only reattach that
        // same adapter.
        if (mImgAdapter == null) {
            mImgAdapter = new MsgImagesGridViewAdapter(this, image, Image.ImageType.PICTURE);
        }
        mImgGridView.setAdapter(mImgAdapter);
    }

    /** 把图片加入imgList字段并返回它 */
    private ArrayList<Image> getImgList() {
        // Returns null when there is no detail or the URL string is empty, which updateView treats
        // as no pictures.
        ArrayList<Image> list = null;
        if (null != mDetial) {
            String urlStr = mDetial.getPictureUrl();// url1,url2,url3格式的url拼贴成的一串String
            if (!StringUtil.isStrEmpty(urlStr)) {
                // String.split keeps empty middle parts and drops trailing ones, so "a,,b" gives
                // three images, one with an empty path, while "a,b," gives two.
                String[] urlArr = urlStr.split(",");
                if (urlArr != null && urlArr.length > 0) {
                    for (String tmpImgUrl : urlArr) {
                        Image img = new Image();
                        img.setImagePath(tmpImgUrl);
                        img.setType(Image.ImageType.PICTURE);
                        // Entries are added after whatever the field already holds, so a second
                        // call adds the same URLs again.
                        imgList.add(img);
                    }
                    list = imgList;
                }
            }
        }
        return list;
    }

    /**
     * Splits the detail's camera ID string on commas, e.g. "cam1,cam2" gives two entries; returns
     * null when there is no detail or the string is empty.
     */
    private String[] getVideoUrls() {
        String[] videoUrlArray = null;
        if (null != mDetial) {
            String idStr = mDetial.getRecordCameraID();// cam1,cam2,cam3
            if (!StringUtil.isStrEmpty(idStr)) {
                videoUrlArray = idStr.split(",");
            }
        }
        return videoUrlArray;
    }

    /**
     * 获取我的消息详情信息.
     */
    private void executeDetailTask() {
        // When offline only a toast is shown and no dialog is opened, so there is nothing for the
        // handler to close.
        if (!HttpUtil.isNetWorkConnected(this)) {
            Toaster.showShort(this, R.string.networkOffline);
        } else {
            // A second call while the previous task is still running is ignored, so only one
            // dialog and one task are active.
            if (mGetDetailTask == null || mGetDetailTask.getStatus() != AsyncTask.Status.RUNNING) {
                // 启动异步获取我的消息详情数据
                UIUtils.showLoadingProgressDialog(mActivity, R.string.dialog_loading);
                mGetDetailTask = new GetDetailTask();
                mGetDetailTask.execute();
            }
        }
    }

    /**
     * 开启进行事件确认的异步任务.
     */
    private void executeEventVerifyTask() {
        if (!HttpUtil.isNetWorkConnected(this)) {
            Toaster.showShort(this, R.string.networkOffline);
        } else {
            // Same guard as the detail request; a tap during a running confirmation task is
            // dropped.
            if (mEventVerifyTask == null || mEventVerifyTask.getStatus() != AsyncTask.Status.RUNNING) {
                UIUtils.showLoadingProgressDialog(mActivity, R.string.dialog_loading);
                mEventVerifyTask = new EventVerifyTask();
                mEventVerifyTask.execute();
            }
        }
    }

    /**
     * 处理进行事件确认成功后的各种状态.
     */
    private void doEventVerifySuccess() {
        // Runs on the main thread from MyHandler after a 200 response; the params object can still
        // be null if the body had none.
        if (null == mEventVerifyParams) {
            Logger.i(TAG, "onPostExecute:null == mEventVerifyParams");
        } else {
            int state = mEventVerifyParams.getState();
            // Preset to the state 1 text, so an unlisted state such as 3 still toasts that text
            // but changes no views and leaves isEventVerified false.
            int strEventVerifyId = R.string.msg_event_state_1;
            switch (state) {
                case 0:
                    strEventVerifyId = R.string.msg_event_state_0;
                    break;

                case 1:
                    strEventVerifyId = R.string.msg_event_state_1;
                    // Only state 1 updates the page and marks the event verified; states 0 and 2
                    // just show their toast.
                    updateEventVerifyResult();
                    isEventVerified = true;
                    break;

                case 2:
                    strEventVerifyId = R.string.msg_event_state_2;
                    break;
            }
            Toaster.showShort(this, strEventVerifyId);
        }
    }

    /**
     * 更新二次确认结果.
     */
    public void updateEventVerifyResult() {
        if (null == mEventVerifyParams) {
            Logger.i(TAG, "updateEventVerifyState:null == mEventVerifyParams");
        } else {
            int state = mEventVerifyParams.getState();
            // Repeats the state-1 changes that updateView makes for a freshly loaded detail, but
            // takes the note, user and time from the confirmation response.
            switch (state) {
                case 1:
                    // 修改确认状态：未确认->已确认
                    mTvStatus.setText(getResources().getString(R.string.msg_state_1));
                    // 把已知情况中的文本填充到上边的框里，把用户名和时间填充到名字后边;隐藏用户编辑框；
                    if (View.GONE == mlayoutEventVerify.getVisibility()) {
                        mlayoutEventVerify.setVisibility(View.VISIBLE);
                    }
                    mTvVerifyInfo.setText(mEventVerifyParams.getSubmitMessage());
                    mTvVerifyTimeAndName.setText(String.format("%s %s", mEventVerifyParams.getSubmitUser(), mEventVerifyParams.getSubmitTime()));
                    layoutEventVerify.setVisibility(View.GONE);
                    break;

                case 0:
                case 2:
                    break;
            }
        }
    }

    /**
     * The Boolean result only marks whether a request was started; the outcome reaches the
     * activity through MyHandler, and onPostExecute does nothing with it.
     */
    class GetDetailTask extends AsyncTask<Void, Void, Boolean> {

        public GetDetailTask() {
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // initData starts this task only for a non-null message, so this guard covers a task
            // started another way.
            if (null == mMessage) {
                return false;
            }

            String msgId = String.valueOf(mMessage.getID());
            mMsgBusiness.getMsgDetailList(msgId, new NetCallBack(MessageDetailActivity.this) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    Logger.i(TAG, "getMsgDetailList:onSuccess response--->" + content);
                    super.onSuccess(statusCode, headers, content);
                    // The response is parsed as a MsgDetailBody; a null parse result or any status
                    // other than 200 counts as failure.
                    MsgDetailBody msgDetailBody = (MsgDetailBody) AsyncHttpExecute.getIns().parser(content, MsgDetailBody.class);
                    if (null != msgDetailBody && msgDetailBody.getStatus() == 200) {
                        // The field is written before the success message is posted, so updateView
                        // always reads the new detail.
                        mDetial = msgDetailBody.getParams().getMessageDetail();
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(SUCCESS_MSG_DETAIL);
                        }
                    } else {
                        Logger.i(TAG, null == msgDetailBody ? "msgDetailBody is null" : "status = " + msgDetailBody.getStatus());
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(FAIL_MSG_DETAIL);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    Logger.i(TAG, "getMsgDetailList:onFailure, statusCode=" + statusCode);
                    if (mHandler != null) {
                        // A transport failure posts the same code as a bad response, and the
                        // handler only closes the loading dialog for it.
                        mHandler.sendEmptyMessage(FAIL_MSG_DETAIL);
                    }
                }
            });
            return true;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    class EventVerifyTask extends AsyncTask<Void, Void, Boolean> {

        public EventVerifyTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (null == mMessage) {
                Logger.i(TAG, "EventVerifyTask:mMessage == null");
                return false;
            }
            // The entered text is trimmed before sending, so leading and trailing spaces are not
            // part of the description.
            String strDescription = edtVerify.getText().toString().trim();
            mMsgBusiness.eventVerify(mMessage.getID(), strDescription, new NetCallBack(MessageDetailActivity.this, false) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    Logger.i(TAG, "eventVerify:onSuccess response--->" + content);
                    super.onSuccess(statusCode, headers, content);
                    MsgEventVerifyBody msgEventVerifyBody = (MsgEventVerifyBody) AsyncHttpExecute.getIns().parser(content, MsgEventVerifyBody.class);
                    if (null != msgEventVerifyBody && msgEventVerifyBody.getStatus() == 200) {
                        // Stored before the success code is posted so doEventVerifySuccess can
                        // read the returned state, note, user and time.
                        mEventVerifyParams = msgEventVerifyBody.getParams();
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(SUCCESS_EVENT_VERIFY);
                        }
                    } else {
                        Logger.i(TAG, null == msgEventVerifyBody ? "msgEventVerifyBody is null" : "status = " + msgEventVerifyBody.getStatus());
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(FAIL_EVENT_VERIFY);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                    Logger.i(TAG, "eventVerify:onFailure response--->" + content);
                    super.onFailure(statusCode, headers, content, error);
                    if (mHandler != null) {
                        // Failure leaves the input row and the entered text in place, so the user
                        // can press send again.
                        mHandler.sendEmptyMessage(FAIL_EVENT_VERIFY);
                    }
                }
            });
            return true;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Every message first closes the loading dialog, which was opened before each task started;
     * the two failure codes then do nothing more.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // A single shared dialog is closed, so if both tasks were running, the first response
            // to arrive closes it.
            UIUtils.cancelProgressDialog();
            switch (msg.what) {
                case SUCCESS_EVENT_VERIFY:
                    doEventVerifySuccess();
                    break;
                case SUCCESS_MSG_DETAIL:
                    updateView();
                    break;
                default:
                    break;
            }
        }
    }
}
