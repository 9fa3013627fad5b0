/*
 * Gives random positions and colours for drawing a verification-code picture: text baselines,
 * noise lines, noise points and a line colour taken from VerifyCodeConfig. All calls share one
 * Random. Math.max(..., 1) keeps every nextInt bound positive, because nextInt(0) throws.
 */
package com.pelnezo.ivms8700.widget.verifycodeview;

import java.util.Random;

/**
 * 验证码图片的随机位置、干扰线和干扰点
 */
public class CheckUtil {

	private static final Random RANDOM = new Random();

	/** 字符的随机纵坐标 */
	public static int getPositon(int height) {
		int y = RANDOM.nextInt(Math.max(height - VerifyCodeConfig.TEXT_SIZE, 1));
		// The baseline lands between TEXT_SIZE - 4 and height - 5, so the text stays inside the
		// picture.
		return y + VerifyCodeConfig.TEXT_SIZE - 4;
	}

	/** 随机直线：起点 x, y，终点 x, y */
	public static int[] getLine(int height, int width) {
		return new int[] { 0, RANDOM.nextInt(Math.max(height, 1)), Math.max(width, 1),
				RANDOM.nextInt(Math.max(height, 1)) };
	}

	/** 随机线条颜色，无颜色时返回 -1 */
	public static int getLineColorResId() {
		int[] colors = VerifyCodeConfig.getColorResIdArr();
		if (null == colors || colors.length == 0) {
			return -1;
		}
		return colors[RANDOM.nextInt(colors.length)];
	}

	/** 随机干扰点坐标 */
	public static int[] getPoint(int height, int width) {
		return new int[] { RANDOM.nextInt(Math.max(width, 1)), RANDOM.nextInt(Math.max(height, 1)) };
	}
}
