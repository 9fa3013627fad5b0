package com.pelnezo.ivms8700.home.base;

/**
 * 在fragment中处理onBackPress事件回调定义
 */
interface IFragmentBackPressListener {
    /**
     * 拦截back键事件处理
     */
    public boolean onInterceptBackPressEvent();
}
