/*
 * Push SDK logging shim: debug and info calls go straight to the app's own Logger.
 */
package com.oblatix.push.sdk.utils;

/**
 * Push SDK 日志，转交给应用的 Logger
 */
public class Logger {

    public static void d(String tag, String msg) {
        com.pelnezo.ivms8700.util.Logger.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        com.pelnezo.ivms8700.util.Logger.i(tag, msg);
    }
}
