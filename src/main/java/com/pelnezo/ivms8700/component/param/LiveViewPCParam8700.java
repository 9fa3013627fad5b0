/*
 * Live parameters whose constructor narrows the device and channel to LocalPCDevice and
 * LocalPCChannel. It adds no state of its own.
 */
package com.pelnezo.ivms8700.component.param;

import android.view.SurfaceHolder;

import com.pelnezo.ivms8700.component.param.p.LocalPCChannel;
import com.pelnezo.ivms8700.component.param.p.LocalPCDevice;

/**
 * 8700的拉流参数
 *
 */
public class LiveViewPCParam8700 extends BasePCParam {

    public LiveViewPCParam8700(SurfaceHolder surfaceHolder, LocalPCDevice device, LocalPCChannel channel) {
        super(surfaceHolder, device, channel);
    }
}
