// Stand-in for the EZVIZ open SDK's EZOpenSDK: sign-in, players for EZVIZ cameras, recordings, PTZ control and
// the access token. No cloud is reached and no app key is made up: signing in with an account (given by the
// platform) issues a session token here, and the cameras are taken to record all the time.
package com.videogo.openapi;

import android.content.Context;
import android.text.TextUtils;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.remoteplayback.RemoteFileInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class EZOpenSDK {

    /** Validity of a token in seconds */
    private static final int TOKEN_EXPIRE = 7 * 24 * 3600;
    private static final int ERROR_NOT_LOGGED_IN = 10002;
    private static final int ERROR_PARAM = 10001;

    private static final EZOpenSDK INSTANCE = new EZOpenSDK();

    /** The PTZ commands sent, as "cameraId command action" */
    public final List<String> ptzCommands = new java.util.concurrent.CopyOnWriteArrayList<String>();

    private EZOpenSDK() {
    }

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }

    /** Signs in with an EZVIZ account; false without user name or password */
    public boolean login(String userName, String password) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            return false;
        }
        EzvizAPI.getInstance().setAccessToken(UUID.randomUUID().toString());
        return true;
    }

    public EZAccessToken getEZAccessToken() {
        String token = EzvizAPI.getInstance().getAccessToken();
        return new EZAccessToken(token, token == null ? 0 : TOKEN_EXPIRE);
    }

    /** A player for the camera, null without a camera id */
    public EZPlayer createPlayer(Context context, String cameraId) {
        if (TextUtils.isEmpty(cameraId)) {
            return null;
        }
        return new EZPlayer(cameraId);
    }

    /** 0 when the command was sent, -1 without a camera id or command */
    public int controlPTZ(String cameraId, EZConstants.EZPTZCommand command, EZConstants.EZPTZAction action,
            int speed) {
        if (TextUtils.isEmpty(cameraId) || command == null || action == null) {
            return -1;
        }
        ptzCommands.add(cameraId + " " + command + " " + action);
        return 0;
    }

    /** The camera's recordings from start to end (up to now), one an hour */
    public List<RemoteFileInfo> searchRecordFile(String cameraId, Calendar start, Calendar end)
            throws BaseException {
        if (EzvizAPI.getInstance().getAccessToken() == null) {
            throw new BaseException("not logged in", ERROR_NOT_LOGGED_IN);
        }
        if (TextUtils.isEmpty(cameraId) || start == null || end == null) {
            throw new BaseException("no camera or time", ERROR_PARAM);
        }
        long last = Math.min(end.getTimeInMillis(), System.currentTimeMillis());
        List<RemoteFileInfo> files = new ArrayList<RemoteFileInfo>();
        for (long t = start.getTimeInMillis(); t < last; t += 3600 * 1000L) {
            Calendar begin = Calendar.getInstance();
            begin.setTimeInMillis(t);
            Calendar stop = Calendar.getInstance();
            stop.setTimeInMillis(Math.min(t + 3600 * 1000L, last));
            files.add(new RemoteFileInfo(begin, stop));
        }
        return files;
    }
}
