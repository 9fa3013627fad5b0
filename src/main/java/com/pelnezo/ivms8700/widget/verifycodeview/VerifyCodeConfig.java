/*
 * Static settings for the drawn verify code. The line color array is loaded from the application's
 * resources when the class is first used, so MyApplication's instance must exist by then.
 */
package com.pelnezo.ivms8700.widget.verifycodeview;

import android.graphics.Color;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;

/**
 * 
 * <p>
 * Title: VerifyCodeConfig <br>
 * Description:控制文本长度，文本大小<br>
 *              字符数，干扰线条数
 * 
 */
public class VerifyCodeConfig {
	/** 字符长度 */
	public static int TEXT_LENGTH = 4;
	/** 字符大小 */
	public static int TEXT_SIZE = 36;
	/** 背景颜色 */
	public static final int COLOR = Color.GRAY;
	/** 干扰线条数 */
	public static final int LINE_NUM = 4;
	/** 干扰像素点数 */
	public static final int POINT_NUM = 100;

	/**
	 * 线条颜色数组
	 */
	private static int[] colorResIdArr = MyApplication.getInstance().getApplicationContext().getResources().getIntArray(R.array.verify_code_line_color_arr);

	/**
	 * Returns the shared static array itself, not a copy, so a caller that changes it changes it
	 * for every user.
	 */
	public static int[] getColorResIdArr() {
		return colorResIdArr;
	}
}
