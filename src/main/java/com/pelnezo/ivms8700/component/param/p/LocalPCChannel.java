/*
 * Adds a channel type to BasePCChannel. The constructor takes the type first, then passes the
 * number and stream type on to the base.
 */
package com.pelnezo.ivms8700.component.param.p;

/**
 * 本地摄像头通道
 *
 */
public class LocalPCChannel extends BasePCChannel {
    // 通道类型
    private int mChannelType = -1;

    public LocalPCChannel(int channelType, int chnNo, int streamType) {
        super(chnNo, streamType);
        mChannelType = channelType;
    }

    public int getChannelType() {
        return mChannelType;
    }
}
