/*
 * Holds one plain socket to the push server whose address and port come from Config. On connect it
 * writes the device ID as one UTF-8 line, and a reader thread then turns every received line into
 * an unread-message refresh broadcast. When no address is set, the connect fails or the stream
 * ends, a ReconnectionThread is started unless disconnect has run. The socket and the reconnection
 * thread are guarded by this object's lock, while mRunning is volatile so disconnect can stop
 * things from any thread.
 */
package com.pelnezo.ivms8700.androidpn;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.home.HomeTabActivity;
import com.pelnezo.ivms8700.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 与推送服务（PushManager 保存的 XMPP 地址）保持的长连接：连上后发送设备 ID，
 * 之后逐行读取推送消息并通知消息界面刷新；连接断开时由 ReconnectionThread 重连。
 */
public class XmppManager {

    private static final String TAG = "XmppManager";

    /**
     * 10 seconds, in milliseconds, for the TCP connect.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;

    private final Context mContext;

    /**
     * Main-looper handler handed out through getHandler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final ConnectionListener mConnectionListener = new ConnectionListener();

    /**
     * Current socket, null when not connected; read and replaced only while holding this object's
     * lock.
     */
    private Socket mSocket;

    /**
     * Most recent reconnection thread; a new one is started only after this one has finished.
     */
    private ReconnectionThread mReconnection;

    /**
     * Set to false only by disconnect and never set back, so a stopped manager cannot reconnect.
     */
    private volatile boolean mRunning = true;

    public XmppManager(Context context) {
        mContext = context;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public ConnectionListener getConnectionListener() {
        return mConnectionListener;
    }

    /**
     * 连接推送服务（阻塞，在后台线程调用）；已连接时直接返回，失败时启动重连
     */
    public void connect() {
        // Kept in a local so the reader can be started after the lock is released.
        Socket socket;
        synchronized (this) {
            // Returns at once after disconnect or while a live socket exists, so repeated start
            // commands never open a second connection.
            if (!mRunning || isConnected()) {
                return;
            }
            String ip = Config.getIns().getXMPPIp();
            int port = Config.getIns().getXMPPPort();
            // No address is configured yet, so the reconnection thread is left to try again later.
            if (ip == null || ip.length() == 0 || port <= 0) {
                Logger.i(TAG, "no push server address yet");
                startReconnectionThread();
                return;
            }
            try {
                socket = new Socket();
                socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
                OutputStream out = socket.getOutputStream();
                // The device ID followed by a newline is the first and only thing sent.
                out.write((Config.getIns().getDeviceId() + "\n").getBytes("UTF-8"));
                out.flush();
                // Published only after the handshake write succeeded, so isConnected stays false
                // for a socket whose write failed.
                mSocket = socket;
                Logger.i(TAG, "connected to " + ip + ":" + port);
            } catch (Exception e) {
                Logger.e(TAG, "connect " + ip + ":" + port + " failed: " + e.getMessage());
                startReconnectionThread();
                return;
            }
        }
        // Reading runs on its own thread outside the lock, so connect returns without waiting for
        // messages.
        startReading(socket);
    }

    /**
     * 断开连接并停止重连
     */
    public void disconnect() {
        // Cleared before taking the lock, so a reader already waiting on the lock sees the stop
        // and does not start a reconnect.
        mRunning = false;
        synchronized (this) {
            if (mReconnection != null) {
                // Interrupting asks the reconnection thread to stop; closing the socket makes the
                // reader's blocking readLine end with an exception.
                mReconnection.interrupt();
            }
            closeSocket();
        }
    }

    private boolean isConnected() {
        // Socket.isConnected stays true after close, so isClosed is checked too, to treat a socket
        // closed here as disconnected.
        return mSocket != null && mSocket.isConnected() && !mSocket.isClosed();
    }

    private void startReading(final Socket socket) {
        new Thread("XmppReader") {
            @Override
            public void run() {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    String line;
                    // Each line is one push message; its text is only logged, and the broadcast
                    // just asks the message screen to show the unread dot. readLine returns null
                    // once the server closes the stream.
                    while ((line = reader.readLine()) != null) {
                        Logger.i(TAG, "push message--->" + line);
                        Intent intent = new Intent("com.pelnezo.ivms8700.msg_unred_refresh");
                        intent.putExtra(HomeTabActivity.SHOW_DOTS, true);
                        mContext.sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "read push message failed: " + e.getMessage());
                }
                synchronized (XmppManager.this) {
                    // Only the socket this reader owns is closed; if a newer connection has
                    // already replaced it, that one is left open.
                    if (mSocket == socket) {
                        closeSocket();
                    }
                    // After disconnect no reconnection is started; otherwise losing the stream
                    // always leads to a retry.
                    if (mRunning) {
                        Logger.i(TAG, "connection closed, reconnecting");
                        startReconnectionThread();
                    }
                }
            }
        }.start();
    }

    private void closeSocket() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set to null even if close threw, so isConnected reports false afterwards.
            mSocket = null;
        }
    }

    private void startReconnectionThread() {
        // At most one live reconnection thread at a time; a request while one is running is
        // ignored. Every caller holds this object's lock.
        if (mRunning && (mReconnection == null || !mReconnection.isAlive())) {
            mReconnection = new ReconnectionThread(this);
            mReconnection.setName("Xmpp Reconnection Thread");
            mReconnection.start();
        }
    }

    /**
     * 连接状态回调
     */
    public class ConnectionListener {

        /**
         * Only logs why reconnection stopped.
         */
        public void reconnectionFailed(Exception e) {
            Logger.i(TAG, "reconnection stopped: " + e.getMessage());
        }
    }
}
