// Stand-in for the EZVIZ open SDK's EZAccessToken: the access token of the signed-in EZVIZ account and its
// validity in seconds.
package com.videogo.openapi.bean;

public class EZAccessToken {

    private final String mAccessToken;
    private final int mExpire;

    public EZAccessToken(String accessToken, int expire) {
        mAccessToken = accessToken;
        mExpire = expire;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public int getExpire() {
        return mExpire;
    }
}
