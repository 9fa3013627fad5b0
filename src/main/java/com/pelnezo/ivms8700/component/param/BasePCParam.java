/*
 * Bundles a drawing surface with an optional device and channel. The constructors set all three,
 * and the getters read them back. Subclasses choose which of them to fill.
 */
package com.pelnezo.ivms8700.component.param;

import android.view.SurfaceHolder;

import com.pelnezo.ivms8700.component.param.p.BasePCChannel;
import com.pelnezo.ivms8700.component.param.p.BasePCDevice;

/**
 * 拉流参数基类
 *
 */
public class BasePCParam {

    private SurfaceHolder mSurfaceHolder = null;
    private BasePCDevice mDevice = null;
    private BasePCChannel mChannel = null;

    /**
     * Stores the three references as given. There is no copying and no null check.
     */
    public BasePCParam(SurfaceHolder surfaceHolder, BasePCDevice device, BasePCChannel channel) {
        mSurfaceHolder = surfaceHolder;
        mDevice = device;
        mChannel = channel;
    }

    /**
     * Surface-only form. Device and channel stay null, so getPCDevice and getPCChannel return
     * null.
     */
    public BasePCParam(SurfaceHolder surfaceHolder) {
        this(surfaceHolder, null, null);
    }

    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceHolder;
    }

    public BasePCDevice getPCDevice() {
        return mDevice;
    }

    public BasePCChannel getPCChannel() {
        return mChannel;
    }
}
