package com.pelnezo.ivms8700.live.talk;

/**
 * 语音对讲的呼叫信息: MAG的对讲服务地址、端口，呼叫方与被叫设备
 */
public class TalkCallInfo {
	/** MAG对讲服务地址 */
	public String servIP;
	/** MAG对讲服务端口 */
	public int servPort;
	/** 当前用户(会话ID) */
	public String userID;
	/** 被叫设备编号 */
	public String toUserID;
	/** 对讲通道号(数字通道从501开始) */
	public int channelNum;
}
