/*
 * Adds no state or behaviour to BasePCChannel. It only forwards both constructor arguments.
 */
package com.pelnezo.ivms8700.component.param.p;

/**
 *  萤石云通道
 *
 */
public class EZVIZPCChannel extends BasePCChannel {

    public EZVIZPCChannel(int channelNo, int channelStreamType) {
        super(channelNo, channelStreamType);
    }
}
