// Stand-in for the EZVIZ open SDK's LogUtil: writes to the Android log.
package com.videogo.util;

import android.util.Log;

public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
