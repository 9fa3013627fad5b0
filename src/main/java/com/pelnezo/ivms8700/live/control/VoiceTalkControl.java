/*
 * Runs two-way voice talk for the live-view window that is currently playing. A click on the
 * VOICE_TALK button in either toolbar goes to requestVoiceTalkControl. That method checks the
 * window and the user's capability, then either stops talk and restores the earlier split mode, or
 * saves the split mode, switches to single view and starts talk. Devices for which isOblatixDevice
 * is true talk through EZPlayer and get a result at once. Other devices first get a channel
 * (chosen automatically or in a dialog) and then talk through TalkControl, whose result codes come
 * back to handleMessage. setCurrentWindow must be called first, because every click is ignored
 * until it fills mCurWindow and mDevice.
 */
package com.pelnezo.ivms8700.live.control;

import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.framework.utils.StringUtil;
import com.framework.utils.Utils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.data.TempData;
import com.pelnezo.ivms8700.live.LiveFragment;
import com.pelnezo.ivms8700.live.LiveViewAgent;
import com.pelnezo.ivms8700.live.base.LocalVideo;
import com.pelnezo.ivms8700.live.talk.TalkCallInfo;
import com.pelnezo.ivms8700.live.talk.TalkControl;
import com.pelnezo.ivms8700.login.bean.LoginData;
import com.pelnezo.ivms8700.login.bean.MAGServer;
import com.pelnezo.ivms8700.widget.CustomToast;
import com.pelnezo.ivms8700.widget.Toaster;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.WindowStruct;
import com.videogo.openapi.EZPlayer;

public class VoiceTalkControl implements Handler.Callback {
    /**
     * 当前对讲设备
     */
    private LocalVideo mDevice;

    /**
     * 当前对讲通道号
     */
    private int channelNo;

    /**
     * 临时对讲通道号
     */
    private String channelNoTemp;

    /**
     * 模拟通道和数字通道的分割线
     */
    private static int DIGIIT = 500;

    /**
     * Built with mHandler in the constructor; the START_/STOP_ codes below are the Message.what
     * values that handleMessage handles for it.
     */
    private TalkControl mTalkControl;

    private Handler mHandler;

    /**
     * Five codes in the 1200–1204 range, matched only in handleMessage; anything else falls to the
     * default branch and is ignored.
     */
    public final static int START_TALK_SUCCESS = 1200;
    public final static int START_TALK_FAIL = 1201;
    public final static int STOP_TALK_SUCCESS = 1202;
    public final static int STOP_TALK_FAIL = 1203;
    public final static int START_TALKING = 1204;

    /**
     * 当前播放窗口对象
     */
    private WindowStruct mCurWindow;

    /**
     * 正在进行语音对讲
     */
    private boolean mIsVoiceTalkRunning = false;

    /**
     * 标记切换到单分屏前一个的window模式
     */
    private int mSaveWindowMode;

    /**
     * Must be set through setVoiceTalkControlListener before any close, because
     * closeTwoWayTalkBackground calls it whenever the window has a last camera.
     */
    private OnVoiceTalkControlListener mListener;

    /**
     * The portrait and landscape toolbars are kept in step: both get the same click listener and
     * the same enabled and selected state for VOICE_TALK.
     */
    private Toolbar mToolbar;
    private Toolbar mLandToolbar;


    private LiveViewAgent mAgent;

    private LiveFragment mLiveFragment;

    public VoiceTalkControl(LiveViewAgent agent, LiveFragment liveFragment) {
        this.mAgent = agent;
        this.mLiveFragment = liveFragment;
        this.mToolbar = agent.getToolBar();
        this.mLandToolbar = agent.getLandToolBar();
        // Handler(Callback) binds to the looper of the thread running this constructor, so
        // handleMessage runs there; the handler is created before TalkControl, which receives it.
        this.mHandler = new Handler(this);
        mTalkControl = new TalkControl(mHandler);
        initListeners();
    }

    private void initListeners() {
        // One listener object is shared by both toolbars; every action except VOICE_TALK is
        // ignored.
        Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {

            @Override
            public void onItemClick(Toolbar.ActionImageButton actionItem) {
                if (actionItem.getItemData().getActionID() == Toolbar.ACTION_ENUM.VOICE_TALK) {
                    requestVoiceTalkControl();
                }
            }
        };

        // Either toolbar may be absent, so each is registered only when non-null.
        if (null != mToolbar) {
            mToolbar.addListener(listener);
        }
        if (null != mLandToolbar) {
            mLandToolbar.addListener(listener);
        }
    }

    private void requestVoiceTalkControl() {
        // Clicks do nothing until setCurrentWindow has stored a playing window whose last device
        // is a LocalVideo (mDevice non-null).
        if (null == mCurWindow || mCurWindow.getWindowStatus() != WindowStruct.WindowStatusEnum.PLAYING || null == mDevice) {
            return;
        }
        // 权限判断
        if (Double.valueOf(Constants.VERSION) >= 2.5) {
            // Checked only when Constants.VERSION parses to 2.5 or more. The capability string is
            // split on commas, and talk is allowed only if one entry is exactly "1": "3,1,5"
            // passes, while "10,11" and an empty string show the no-permission toast.
            String cap = mDevice.getUserCapability();
            if (TextUtils.isEmpty(cap)) {
                CustomToast.toastShow(mAgent.getContext(), R.string.no_permission, Toast.LENGTH_SHORT);
                return;
            } else {
                boolean hasPermission = false;
                String[] permission = mDevice.getUserCapability().split(",");
                for (String perMiss : permission) {
                    if (perMiss.equals("1")) {
                        hasPermission = true;
                        break;
                    }
                }
                if (!hasPermission) {
                    CustomToast.toastShow(mAgent.getContext(), R.string.no_permission, Toast.LENGTH_SHORT);
                    return;
                }
            }
        }
        // 开启通道对讲
        if (mCurWindow.isVoiceTalking()) {// 打开了对讲的通道，点击关闭

            // Window mode 1 is the single view; it is swapped back to mSaveWindowMode, the mode
            // saved when talk was started.
            if (mAgent.getLiveViewGroup().getWindowMode() == 1) {
                // 如果是单分屏需要切换到点击按钮前的窗口模式
                mAgent.getLiveViewGroup().doubleClick(mSaveWindowMode);
            }
            if (!isVoiceTalkRunning()) {// 取消对讲按钮
                // The split-page bar comes back only when none of the four quality and PTZ bars,
                // portrait or landscape, is visible.
                if (mAgent.getLandQualityControlBar().getVisibility() != View.VISIBLE
                        && mAgent.getLandPTZControlBar().getVisibility() != View.VISIBLE
                        && mAgent.getPTZControlBar().getVisibility() != View.VISIBLE
                        && mAgent.getQualityControlBar().getVisibility() != View.VISIBLE) {
                    mAgent.showOrHideSplitePageBar(true);
                }

                closeTwoWayTalkBackground(mCurWindow);
            }

        } else {// 没打开对讲，当前通道开启对讲
            if (!isVoiceTalkRunning()) {// 开启对讲按钮
                // Saved before the switch to single view so the close branch can restore it.
                mSaveWindowMode = mAgent.getLiveViewGroup().getWindowMode();

                // 临时隐藏分屏按钮和悬浮框
                mAgent.showOrHideSplitePageBar(false);

                if (mAgent.getLiveViewGroup().getWindowMode() > 1) {
                    // 需要切换为单分屏
                    mAgent.getLiveViewGroup().doubleClick(1);
                }

                // Closing first clears the running flag, stops any talk on this window's device
                // and deselects both toolbar buttons before the new start.
                closeTwoWayTalkBackground(mCurWindow);

                startTwoWayTalkBackground(mCurWindow);

                setVoiceTalkRunning(false);
            }

        }

    }


    /**
     * 开启对讲功能
     *
     * @param window
     */
    public void startTwoWayTalkBackground(WindowStruct window) {
        // Nothing happens unless the window is PLAYING and has a last camera.
        if (null != window) {

            if (WindowStruct.WindowStatusEnum.PLAYING == window.getWindowStatus() && null != window.getLastCamera()) {
                // The EZPlayer path gets its result straight away; other devices go through
                // showChannelSelectDialog, which may start talk only later, when the dialog is
                // confirmed.
                if (window.getLastCamera().isOblatixDevice()) {// 萤石设备走SDK对讲
                    EZPlayer mEZPlayer = window.getEzPlayer();
                    if (null != mEZPlayer) {

                        boolean startRes = mEZPlayer.startVoiceTalk();
                        setVoiceTalkRunning(false);

                        if (startRes) {
                            mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.VOICE_TALK, true);
                            mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.VOICE_TALK, true);
                        } else {
                            // On failure the last error held by ErrorsManager is shown over the
                            // current window under its device name.
                            Utils.showWindowErrorInfo(mCurWindow, mCurWindow.getLastDevice().getName(), ErrorsManager
                                    .getInstance().getLastError(), true);
                        }
                        // Storing startRes means the next click takes the close branch only if
                        // talk really started.
                        mCurWindow.setIsVoiceTalking(startRes);

                    }
                } else {
                    showChannelSelectDialog();
                }
            }
        }
    }

    /**
     * window must be non-null. The stop path depends on the device type, and the listener and
     * toolbar updates happen only when a last camera exists.
     */
    public void closeTwoWayTalkBackground(WindowStruct window) {
        setVoiceTalkRunning(false);
        if (null != window.getLastCamera()) {// 取消对讲按钮

            if (window.getLastCamera().isOblatixDevice()) {
                if (null != window.getEzPlayer()) {
                    window.getEzPlayer().stopVoiceTalk();
                }
            } else {
                stopTalk();
            }
            // The listener receives mCurWindow rather than the window argument.
            mListener.onStopVoiceTalk(mCurWindow);

            if (null != mToolbar) {
                mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.VOICE_TALK, false);
            }
            if (null != mLandToolbar) {
                mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.VOICE_TALK, false);
            }
        }
    }

    /**
     * Both fields are cleared first, so a null or non-playing window leaves clicks inert. mDevice
     * stays null when the last device is not a LocalVideo, but the button is still enabled.
     */
    public void setCurrentWindow(WindowStruct window) {
        mCurWindow = null;
        mDevice = null;
        if (window != null && window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
            mCurWindow = window;
            if (window.getLastDevice() instanceof LocalVideo) {
                mDevice = (LocalVideo) window.getLastDevice();
            }
            mToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.VOICE_TALK, true);
            // When playing, the selected state follows the window's own talking flag, so switching
            // windows shows each window's talk state.
            mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.VOICE_TALK, window.isVoiceTalking());

            mLandToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.VOICE_TALK, true);
            mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.VOICE_TALK, window.isVoiceTalking());
        } else {
            mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.VOICE_TALK, false);
            mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.VOICE_TALK, false);

            mToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.VOICE_TALK, true);
            mLandToolbar.setActionImageButtonEnable(Toolbar.ACTION_ENUM.VOICE_TALK, true);
        }

    }

    public void setVoiceTalkRunning(boolean responseFlag) {
        mIsVoiceTalkRunning = responseFlag;

    }

    public boolean isVoiceTalkRunning() {
        return mIsVoiceTalkRunning;
    }

    /**
     * 设置语音对讲回调接口
     *
     * @param listener
     */
    public void setVoiceTalkControlListener(OnVoiceTalkControlListener listener) {
        this.mListener = listener;
    }

    /**
     * 关闭对讲
     */
    private void stopTalk() {
        mTalkControl.stopTalk();
    }

    /**
     * The call info is built from the session ID, the logged-in MAG server address and talk port,
     * the device index code and channelNo. The method returns false without calling TalkControl if
     * the session ID is empty, mDevice is null, or there is no login data or MAG server. The
     * argument 1 is passed through unchanged.
     */
    private boolean startTalk() {
        boolean isGoing = false;
        String userID = Config.getIns().getSessionID();
        if (!StringUtil.isStrEmpty(userID) && mDevice != null) {
            LoginData loginData = TempData.getIns().getLoginData();
            if (loginData == null) {
                return isGoing;
            }
            MAGServer magSp = loginData.getMAGServer();
            if (magSp != null) {
                TalkCallInfo callInfo = new TalkCallInfo();
                callInfo.servIP = magSp.getMAGAddr();
                callInfo.servPort = magSp.getMAGTalkSerPort();
                callInfo.toUserID = mDevice.getIndexCode();
                callInfo.channelNum = channelNo;
                callInfo.userID = userID;

                isGoing = mTalkControl.startTalk(callInfo, 1);
                // An immediate refusal from TalkControl is followed by stopTalk; a later result
                // still comes through handleMessage.
                if (!isGoing) {
                    mTalkControl.stopTalk();
                }
                setVoiceTalkRunning(false);
            }

        }
        return isGoing;
    }

    private void showChannelSelectDialog() {
        if (mDevice != null) {

            // The talk channel count is analog plus digital; its total decides whether there is a
            // toast, an automatic choice or a dialog.
            final int analog_channel = mDevice.getAnalogVoiceChannelNum();

            final int digit_channel = mDevice.getDigitVoiceChannelNum();

            if ((analog_channel + digit_channel) <= 0) {
                CustomToast.toastShow(mAgent.getContext(), R.string.device_dont_have_channal, Toast.LENGTH_SHORT);
            } else if ((analog_channel + digit_channel) == 1) {
                if (analog_channel == 1) {
                    channelNo = 1;
                } else if (digit_channel == 1) {
                    // A single digital channel is numbered past DIGIIT: 500 + 1 gives channelNo
                    // 501, while a single analog channel is just 1.
                    channelNo = DIGIIT + 1;
                }
                startTalk();
            } else {
                // Reset so that confirming without a selection does nothing.
                channelNoTemp = null;
                final AlertDialog mChannelSelectDialog = new AlertDialog.Builder(mLiveFragment.getActivity()).create();
                mChannelSelectDialog.show();
                // Touches outside the dialog do not close it; only the cancel and confirm buttons
                // do.
                mChannelSelectDialog.setCanceledOnTouchOutside(false);
                final Window window = mChannelSelectDialog.getWindow();
                window.setContentView(R.layout.dialog_channle_select);
                final RadioGroup group = (RadioGroup) window.findViewById(R.id.rg_channels);

                RadioButton rb;
                String name;
                // Each radio button carries its channel code as a tag. With 2 analog and 2 digital
                // channels the tags are 1, 2, 501 and 502, and the labels are the analog_channel
                // and digit_channel strings formatted with i.
                for (int i = 1; i <= analog_channel; i++) {
                    rb = new RadioButton(window.getContext());
                    rb.setTag(i);
                    name = mLiveFragment.getActivity().getResources()
                            .getString(R.string.analog_channel, i);
                    rb.setText(name);
                    rb.setPadding(0, 10, 10, 10);// 左,上,右,下
                    group.addView(rb);
                }
                for (int i = 1; i <= digit_channel; i++) {
                    rb = new RadioButton(window.getContext());
                    rb.setTag(DIGIIT + i);
                    name = mLiveFragment.getActivity().getResources()
                            .getString(R.string.digit_channel, i);
                    rb.setText(name);
                    rb.setPadding(0, 10, 10, 10);// 左,上,右,下
                    group.addView(rb);
                }
                // 设置RadioGroup的值改变监听
                group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup arg0, int arg1) {
                        // 获取变更后的选中项的ID
                        int radioButtonId = arg0.getCheckedRadioButtonId();
                        RadioButton rb = (RadioButton) window.findViewById(radioButtonId);
                        // The tag is kept as a string and parsed only on confirm.
                        channelNoTemp = rb.getTag().toString();
                    }
                });

                Button cancel_btn = (Button) window.findViewById(R.id.cancel_btn);
                cancel_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mChannelSelectDialog.cancel();
                    }
                });
                Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
                confirm_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Confirming before any choice is ignored and the dialog stays open.
                        if (channelNoTemp == null) {
                            return;
                        }
                        // The tag "502" becomes channelNo 502, which startTalk puts into
                        // TalkCallInfo.channelNum.
                        channelNo = Integer.valueOf(channelNoTemp);
                        startTalk();
                        mChannelSelectDialog.cancel();
                    }
                });
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each code updates only the window overlay, the toolbar selection and toasts; returning
        // false lets Handler also run its own handleMessage.
        switch (msg.what) {
            case START_TALK_SUCCESS:
                // A successful start marks the window as talking, so the next click in
                // requestVoiceTalkControl closes talk.
                if (mCurWindow != null) {
                    Utils.updateQualityText(mCurWindow, mCurWindow.getLastDevice().getName());
                    mCurWindow.setIsVoiceTalking(true);
                }
                if (null != mToolbar) {
                    mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.VOICE_TALK, true);
                }

                if (null != mLandToolbar) {
                    mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.VOICE_TALK, true);
                }
                break;
            case START_TALK_FAIL:
                // On failure the window is marked not talking, a toast is shown and TalkControl is
                // stopped.
                if (mCurWindow != null) {
                    Utils.updateQualityText(mCurWindow, mCurWindow.getLastDevice().getName());
                    mCurWindow.setIsVoiceTalking(false);
                }
                Toaster.showLong(mLiveFragment.getActivity(), R.string.start_talk_fail);
                mTalkControl.stopTalk();
                break;
            case STOP_TALK_SUCCESS:
                if (null != mToolbar) {
                    mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.VOICE_TALK, false);
                }
                if (null != mLandToolbar) {
                    mLandToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.VOICE_TALK, false);
                }

                break;
            case STOP_TALK_FAIL:
                Toaster.showLong(mLiveFragment.getActivity(), R.string.stop_talk_fail);
                break;
            // START_TALKING only refreshes the window text to show the talking stream state.
            case START_TALKING:
                if (mCurWindow != null) {
                    Utils.updateWindowTextStreamConfigTalking(mCurWindow.getLastDevice().getName(), mCurWindow);
                }
                break;

            default:
                break;
        }
        return false;
    }


    /**
     * Called from closeTwoWayTalkBackground with the current window once talk has been stopped.
     */
    public interface OnVoiceTalkControlListener {
        /**
         * 关闭语音对讲
         */
        void onStopVoiceTalk(WindowStruct windowStruct);

    }

}
