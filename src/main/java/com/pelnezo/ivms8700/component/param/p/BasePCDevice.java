/*
 * Holds a stream-encryption on/off flag and its password. Both are set in the constructor and can
 * be replaced later through setters.
 */
package com.pelnezo.ivms8700.component.param.p;

/**
 * 设备基类
 *
 */
public class BasePCDevice {
    private boolean mIsStreamEncryOpen = false;
    private String mStreamEncryptPwd = null;

    /**
     * The password is stored whether or not encryption is on. Nothing here ties the two values
     * together.
     */
    public BasePCDevice(boolean streamEncryOpen, String streamEncryptPwd) {
        mIsStreamEncryOpen = streamEncryOpen;
        mStreamEncryptPwd = streamEncryptPwd;
    }

    public void setStreamEncryptOpen(boolean isOpen) {
        mIsStreamEncryOpen = isOpen;
    }

    /**
     * 流媒体是否加密
     */
    public boolean isStreamEncryptOpen() {
        return mIsStreamEncryOpen;
    }

    public void setStreamEncryptPwd(String pwd) {
        mStreamEncryptPwd = pwd;
    }

    /**
     * 流媒体加密密钥
     */
    public String getStreamEncryptPwd() {
        return mStreamEncryptPwd;
    }
}
