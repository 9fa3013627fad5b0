/*
 * A callback with no arguments, so the tapped window is not passed to the implementer.
 */
package com.pelnezo.ivms8700.live.listener;

/**
 * 点击窗口上的"添加通道"时回调，由宿主界面打开资源选择
 */
public interface OnWindowChannelAddListener {
    void onWindowChannelAddClick();
}
