/*
 * Adds a file path to a surface-only parameter. The inherited device and channel are always null
 * here.
 */
package com.pelnezo.ivms8700.component.param;

import android.view.SurfaceHolder;

/**
 * 播放文件
 *
 */
public class FilePCParam extends BasePCParam {
    private String mFilePath = null;

    public FilePCParam(SurfaceHolder surfaceHolder, String filePath) {
        super(surfaceHolder, null, null);
        this.mFilePath = filePath;
    }

    public String getFilePath() {
        return mFilePath;
    }
}
