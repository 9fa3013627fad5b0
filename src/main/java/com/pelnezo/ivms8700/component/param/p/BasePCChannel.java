/*
 * Holds a channel number and a stream type. The constructor always overwrites the -1 initial
 * values. Only the stream type can change afterwards.
 */
package com.pelnezo.ivms8700.component.param.p;

/**
 * 通道信息基类
 *
 */
public class BasePCChannel {

    private int mChannelNo = -1;
    private int mChannelStreamType = -1;

    public BasePCChannel(int channelNo, int channelStreamType) {
        mChannelNo = channelNo;
        mChannelStreamType = channelStreamType;
    }

    /**
     * 设置码流类型
     */
    public void setStreamType(int streamType) {
        mChannelStreamType = streamType;
    }

    public int getStreamType() {
        return mChannelStreamType;
    }

    public int getChannelNo() {
        return mChannelNo;
    }
}
