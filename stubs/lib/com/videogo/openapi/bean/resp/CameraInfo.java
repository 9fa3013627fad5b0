// Stand-in for the EZVIZ open SDK's CameraInfo (cloud reply about a device); status 1: added to this account.
package com.videogo.openapi.bean.resp;

public class CameraInfo {

    private final int mStatus;

    public CameraInfo(int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }
}
