package com.pelnezo.ivms8700.live;

/**
 * 单画面播放界面相关常量
 *
 *
 */
public class ConstantLive {
	/** 窗口窗口宽高比 */
	public static final float ASPECT_RATIO = 0.923F;
	/** 主高清码流 */
	public static final int MAIN_HING_STREAM = 1;
	/** 主标清码流 */
	public static final int MAIN_STANDARD_STREAM = 2;
	/** 子码流 */
	public static final int SUB_STREAM = 3;
	/** 流类型 */
	public static int STREAM_TYPE = 1;

	/**
	 * SD卡最小容量(56M)
	 */
	public static final long SDCARD_MINIMUM_CAPACITY = 56 * 1024 * 1024;
}
