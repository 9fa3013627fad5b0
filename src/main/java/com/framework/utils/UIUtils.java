/*
 * Keeps at most one app-wide loading dialog in a static field. Showing a new one first dismisses
 * the old one, and cancelling dismisses it and forgets it. Every show and cancel is routed to the
 * main thread, so both may be called from worker threads. createLoadingDialog only builds a dialog
 * and leaves showing it to the caller.
 */
package com.framework.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 公共加载对话框
 */
public class UIUtils {

    /**
     * Bound to the main looper; runOnMain uses it to move work from background threads onto the UI
     * thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * The one dialog owned here, null when none is shown; it is only read and written inside tasks
     * run by runOnMain, so only on the main thread.
     */
    private static ProgressDialog sProgressDialog;

    public static void showLoadingProgressDialog(Context context, int resId) {
        // Defaults to a dialog the user can cancel with the back key.
        showLoadingProgressDialog(context, resId, true);
    }

    public static void showLoadingProgressDialog(final Context context, final int resId, final boolean cancelable) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Closes any dialog still on screen so two loading dialogs never stack.
                dismiss();
                // The cast holds because createLoadingDialog always builds a ProgressDialog.
                sProgressDialog = (ProgressDialog) createLoadingDialog(context, context.getString(resId));
                sProgressDialog.setCancelable(cancelable);
                sProgressDialog.show();
            }
        });
    }

    public static void cancelProgressDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    /**
     * 创建（不显示）一个加载对话框
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(msg);
        return dialog;
    }

    private static void dismiss() {
        if (sProgressDialog != null) {
            try {
                if (sProgressDialog.isShowing()) {
                    sProgressDialog.dismiss();
                }
            } catch (Exception e) {
                // 所属 Activity 已销毁
                e.printStackTrace();
            }
            // Cleared even when dismiss threw, so a later show never reuses a dialog whose window
            // is gone.
            sProgressDialog = null;
        }
    }

    private static void runOnMain(Runnable task) {
        // On the main thread the task runs inline and the call stays synchronous; from any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            sMainHandler.post(task);
        }
    }
}
