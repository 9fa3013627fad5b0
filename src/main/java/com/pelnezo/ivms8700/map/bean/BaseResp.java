package com.pelnezo.ivms8700.map.bean;

/**
 * 地图接口响应的基本信息
 * 
 * 
 */
public class BaseResp
{
	// 结果码
	protected int result;

	// 错误信息
	protected String errorMessage;
}
