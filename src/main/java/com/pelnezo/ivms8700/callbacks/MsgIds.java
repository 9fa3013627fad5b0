/*
 * Integer ids for data-loading outcomes: first load, full load, GET_Ctrl_Sub and GET_Region_Sub
 * sub-data, no data, and no further sub-data.
 */
package com.pelnezo.ivms8700.callbacks;

/**
 * 目的 : 监听消息返回
 *
 */
public interface MsgIds
{
    //第一次获取数据
    public static final int GET_First_DATA = 0;

    public static final int GET_All_DATA = 1;

    public static final int GET_Ctrl_Sub = 2;

    public static final int GET_Region_Sub = 3;

    public static final int GET_NO_DATA = 4;

    //不再获取更多Sub数据
    public static final int GET_NO_More_DATA = 5;
}
