package com.pelnezo.ivms8700.component.play;

/**
 * Same three callbacks and argument types as the first three in
 * IPlayBusiness.OnPlayStatusListener.
 */
public interface OnWindowListener
{
    /**
     * 重连UI刷新
     */
    void onReStartUI(BasePCReceiver receiver);
    
    /**
     * 开始播放完毕
     * 
     * @param bIsSuccess
     * @param error
     * @param indexCode
     * @param receiver
     */
    void onStartFinishUI(boolean bIsSuccess, int error, String indexCode, BasePCReceiver receiver);
    
    /**
     * 停止播放完毕UI刷新
     */
    void onStopFinishUI(BasePCReceiver receiver);
}
