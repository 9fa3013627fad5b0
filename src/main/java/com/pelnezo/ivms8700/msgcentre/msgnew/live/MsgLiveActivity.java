package com.pelnezo.ivms8700.msgcentre.msgnew.live;

import com.pelnezo.ivms8700.live.LiveActivity;

/**
 * 消息关联通道的实况：LiveActivity的实况界面，
 * 由消息详情带着extras "Camera"与"LiveInOne"(单画面)启动。
 */
public class MsgLiveActivity extends LiveActivity {
}
