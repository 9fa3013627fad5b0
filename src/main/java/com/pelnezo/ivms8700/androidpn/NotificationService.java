/*
 * Background service that owns one XmppManager for its lifetime: the manager is created with the
 * service, connected on every start command and disconnected when the service is destroyed.
 */
package com.pelnezo.ivms8700.androidpn;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.util.Logger;

/**
 * 推送服务：在后台保持与推送服务器的连接（XmppManager）
 */
public class NotificationService extends Service {

    private static final String TAG = "NotificationService";

    private XmppManager mXmppManager;

    /**
     * Built from the application instance, so callers need no Context of their own.
     */
    public static Intent getIntent() {
        return new Intent(MyApplication.getInstance(), NotificationService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i(TAG, "onCreate");
        mXmppManager = new XmppManager(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // connect() blocks on network I/O, so it runs on a new thread; a repeated start while
        // connected returns at once inside connect.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mXmppManager.connect();
            }
        }).start();
        // START_STICKY asks the system to recreate the service after it is killed, and the next
        // start command connects again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.i(TAG, "onDestroy");
        mXmppManager.disconnect();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
