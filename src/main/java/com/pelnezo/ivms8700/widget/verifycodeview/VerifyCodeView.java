/*
 * Draws a verify code picture: four characters on a gray background, crossed by random lines in
 * random colors and dotted with random points. CheckUtil supplies the positions and colors.
 */
package com.pelnezo.ivms8700.widget.verifycodeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class VerifyCodeView extends View {

	Paint mTempPaint = new Paint();
	private String strVerifyCode = "0000";
	Context mContext;

	public VerifyCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initPaint();

	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(VerifyCodeConfig.COLOR);
		int height = this.getHeight();
		int width = this.getWidth();
		// The first character sits at x=20 and each next one moves width/5 to the right; for a
		// width of 250 that gives x = 20, 70, 120, 170.
		int x = 20;// 坐标
		for (int i = 0; i < 4; i++) {
			// Text uses the paint as initPaint last left it, in the constructor or at the end of
			// the last draw, so the glyphs come out black at TEXT_SIZE.
			canvas.drawText(strVerifyCode.substring(i, i + 1), x, CheckUtil.getPositon(height), mTempPaint);// 绘制文本
			x += (width / 5);
		}

		for (int i = 0; i < VerifyCodeConfig.LINE_NUM; i++) {
			int[] line = CheckUtil.getLine(height, width);// 获取随机的直线对象
			int autolineColor = CheckUtil.getLineColorResId();// 获取随机颜色
			// A -1 from CheckUtil means no color, so the line falls back to black.
			if (-1 != autolineColor) {
				mTempPaint.setColor(autolineColor);
			} else {
				mTempPaint.setColor(Color.BLACK);
			}
			canvas.drawLine(line[0], line[1], line[2], line[3], mTempPaint);// 绘制直线
		}
		initPaint();// 每次重画干扰点的时候都恢复画笔的颜色，避免随机直线的颜色把这个覆盖掉
		for (int i = 0; i < VerifyCodeConfig.POINT_NUM; i++) {// 绘制干扰点
			int[] point = CheckUtil.getPoint(height, width);// 获取随机坐标
			canvas.drawCircle(point[0], point[1], 1, mTempPaint);// 绘制干扰点
		}
	}

	private void initPaint() {// 初始化画笔对象
		mTempPaint.reset();
		mTempPaint.setAntiAlias(true);
		mTempPaint.setTextSize(VerifyCodeConfig.TEXT_SIZE);
		mTempPaint.setStrokeWidth(3);

	}

	/**
	 * Unlike updateVarifyCode, this does not check for empty text and does not redraw, so the new
	 * code appears only on the next draw.
	 */
	public void setCheckNum(String strcheck) {
		this.strVerifyCode = strcheck;
	}

	/**
	 * 获取当前图片验证码的数值
	 */
	public String getVerifyCode() {
		return this.strVerifyCode;
	}

	/** 重新加载验证码内容 */
	public void updateVarifyCode(String varifyCode) {
		// Null or empty input keeps the old code and skips the redraw.
		if (!TextUtils.isEmpty(varifyCode)) {
			strVerifyCode = varifyCode;
			invalidate();
		}
	}
}
