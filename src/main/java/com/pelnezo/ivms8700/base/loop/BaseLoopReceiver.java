/*
 * Abstract receiver; its execute() does the actual work behind each LoopCommand.
 */
package com.pelnezo.ivms8700.base.loop;

/**
 * 功能描述 : 对应LoopCommand的接收者,所有执行命令的接收者都应该继承这个类<br>
 */
public abstract class BaseLoopReceiver
{
    public abstract boolean execute();
}
