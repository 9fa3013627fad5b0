/*
 * Surface-only parameter. The inherited device and channel are always null.
 */
package com.pelnezo.ivms8700.component.param;

import android.view.SurfaceHolder;

/**
 * 萤石云拉流
 *
 */
public class OblatixLiveViewPCParam extends BasePCParam {

    public OblatixLiveViewPCParam(SurfaceHolder surfaceHolder) {
        super(surfaceHolder);
    }
}
