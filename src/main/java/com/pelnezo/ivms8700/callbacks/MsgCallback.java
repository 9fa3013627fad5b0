/*
 * Callback that receives a numeric message id together with an untyped payload.
 */
package com.pelnezo.ivms8700.callbacks;

public interface MsgCallback
{
    public void onMsg(int msgId, Object msgData);
}
