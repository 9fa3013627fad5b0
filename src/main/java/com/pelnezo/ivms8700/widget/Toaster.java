/*
 * Shows a CustomToast from any thread. On the main thread it shows at once; on any other thread
 * the toast is posted to a Handler bound to the main looper. Only the application context is
 * captured, so a posted toast holds no reference to the caller's context.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示信息：基于 CustomToast，可在任意线程调用（转到主线程显示）
 */
public class Toaster {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void showShort(Context context, int resId) {
        show(context, resId, null, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, CharSequence text) {
        show(context, 0, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, int resId) {
        show(context, resId, null, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, CharSequence text) {
        show(context, 0, text, Toast.LENGTH_LONG);
    }

    private static void show(Context context, final int resId, final CharSequence text, final int duration) {
        final Context appContext = context.getApplicationContext();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // A null text selects the resource-id path; the text overloads pass 0 as resId.
                if (text == null) {
                    CustomToast.toastShow(appContext, resId, duration);
                } else {
                    CustomToast.toastShow(appContext, text.toString(), duration);
                }
            }
        };
        // Running inline on the main thread avoids a round trip through the message queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            sMainHandler.post(task);
        }
    }
}
