/*
 * Creating a request also creates its params object, so fields can be set on it directly.
 */
package com.pelnezo.ivms8700.oblatix.transferapi;

/**
 * 传输API“添加设备”的请求，由ReflectionUtils按字段转成JSON：{"params": {...}}
 */
public class AddDeviceReq
{
	public Params params = new Params();

	public static class Params
	{
		public String accessToken;
		public String deviceSerial;
		public String validateCode;
	}
}
