/*
 * Integer error codes shared by the playback components. It holds fixed codes for recording,
 * storage, parameter and repeated-operation errors, plus base values for RTSP, CAS and player
 * errors.
 */
package com.pelnezo.ivms8700.component;

public class PCErrorCode {
	
	/**
	 * Equals RTSP_BASE_ERROR plus 403.
	 */
	public static final int ERROR_RTSP_CODE_ERROR = 340403;
	
	
	public static final int ERROR_RECORD_START = 5500;
	public static final int ERROR_RECORD_FULL = 5501;
	public static final int ERROR_RECORD_SYSTEMTRANSFORM = 5502;
	public static final int ERROR_SDCARD_DISABLE = 5503;
	public static final int ERROR_RECORD_FILE_NO = 5504; 
	public static final int ERROR_RECORD__IO = 5505;
	public static final int ERROR_PARAMETER_ERROR = 5606;
	/**
	 * 连续操作限制
	 */
	public static final int ERROR_CONSECUTION_ERROR = 5607;
	
	public static final int RTSP_BASE_ERROR = 340000;
	public static final int CAS_BASE_ERROR =  380000; 
	public static final int PLAYSDK_BASE_ERROR = 8000;

}
