/*
 * Static toast helpers that forward each call unchanged to the widget-package Toaster, so
 * framework code can show short or long messages by resource id or by text.
 */
package com.framework.utils;

import android.content.Context;

/**
 * 提示信息，转交给 widget.Toaster
 */
public class Toaster {

    public static void showShort(Context context, int resId) {
        com.pelnezo.ivms8700.widget.Toaster.showShort(context, resId);
    }

    public static void showShort(Context context, CharSequence text) {
        com.pelnezo.ivms8700.widget.Toaster.showShort(context, text);
    }

    public static void showLong(Context context, int resId) {
        com.pelnezo.ivms8700.widget.Toaster.showLong(context, resId);
    }

    public static void showLong(Context context, CharSequence text) {
        com.pelnezo.ivms8700.widget.Toaster.showLong(context, text);
    }
}
