package com.pelnezo.ivms8700.component.play;

/**
 * 播放监听接口
 * 
 */
public interface IPlayCallBack
{
    /**
     * 
     * 处理播放返回的消息信息
     * @param iMessage
     */
    void onMessageCallback(int iMessage);
}
