package com.pelnezo.ivms8700.androidpn;

import com.pelnezo.ivms8700.util.Logger;

/**
 * A thread class for reconnection to Xmpp server. If the connection is
 * interrupted, try reconnection to the server after some time. The waiting
 * time grows in steps with the number of attempts, up to a fixed limit.
 */

public class ReconnectionThread extends Thread {

    private final String TAG = getClass().getSimpleName();

    private final XmppManager mXmppManager;
    private int mWaiting;

    ReconnectionThread(XmppManager xmppManager) {
        mXmppManager = xmppManager;
        mWaiting = 0;
    }

    @Override
    public void run() {
        try {

            // The loop ends only on interrupt. An interrupt during sleep reports
            // reconnectionFailed on the handler's thread. A flag set outside sleep just exits
            // quietly.
            while (!isInterrupted()) {
                Logger.d(TAG, "Trying to reconnect in " + waiting() + " seconds");
                Thread.sleep(waiting() * 1000L);
                // XXX: What if we are in the progress of connecting or logging
                // in?
                mXmppManager.connect();
                mWaiting++;
            }
        } catch (InterruptedException e) {
            // If interrupted, stop reconnecting and report the failure.
            mXmppManager.getHandler().post(new Runnable() {

                public void run() {
                    mXmppManager.getConnectionListener().reconnectionFailed(e);
                }
            });
        }
    }

    /**
     * Get waiting time
     */
    private int waiting() {
        // The attempt count is never reset. Attempts 0–7 wait 10 s, 8–13 wait 60 s, 14–20 wait 5
        // min, and later attempts wait 10 min.
        if (mWaiting > 20) {
            return 10 * 60;
        } else if (mWaiting > 13) {
            return 5 * 60;
        } else if (mWaiting > 7) {
            return 60;
        } else {
            return 10;
        }
    }

}
