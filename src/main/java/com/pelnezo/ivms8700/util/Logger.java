/*
 * Sends messages at or above a static threshold to logcat and appends them, time-stamped, to a log
 * file on external storage. Each level method funnels into log(), which filters by priority,
 * prints to logcat and then calls the synchronized file writer. The writer opens and closes the
 * file for every message. Helpers give the log and download directories and the current time as
 * text.
 */
package com.pelnezo.ivms8700.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志：输出到 logcat，并写入 getLogPath() 下的日志文件
 */
public class Logger {

    /** 输出级别（android.util.Log 的级别值），低于它的日志不输出 */
    public static int level = Log.ERROR;

    private static final String LOG_FILE_NAME = "log.txt";
    /**
     * Once the file reaches 2 * 1024 * 1024 = 2097152 bytes, the next write truncates it instead
     * of appending, so it starts over rather than growing without end.
     */
    private static final long MAX_LOG_FILE_SIZE = 2 * 1024 * 1024;

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(Log.WARN, tag, msg + "\n" + Log.getStackTraceString(tr));
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    private static void log(int priority, String tag, String msg) {
        // With the default level Log.ERROR (6), only e() passes; a WARN (5) call returns here
        // before reaching logcat or the file.
        if (priority < level) {
            return;
        }
        Log.println(priority, tag, String.valueOf(msg));
        writeFile(priority, tag, msg);
    }

    private static synchronized void writeFile(int priority, String tag, String msg) {
        // When external storage is not mounted, the message reaches only logcat, which has already
        // printed it.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        FileWriter writer = null;
        try {
            File dir = new File(getLogPath());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, LOG_FILE_NAME);
            // A file that does not exist yet has length 0, so it is opened for appending and
            // created.
            boolean append = file.length() < MAX_LOG_FILE_SIZE;
            writer = new FileWriter(file, append);
            // Each line holds the time, the numeric priority, the tag and the message, as in
            // "<time> 6/Tag: text".
            writer.write(getDateFormat(DateFormater.SS.getValue()) + " " + priority + "/" + tag + ": " + msg + "\n");
        } catch (Exception e) {
            Log.e("Logger", "write log file failed: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 日志目录 */
    public static String getLogPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ivms8700/log";
    }

    /** 下载目录 */
    public static String getDownloadsPath() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** 按格式返回当前时间 */
    public static String getDateFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
