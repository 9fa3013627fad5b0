/*
 * Fades out the background of the flash image view over the animation's run, then hides the view
 * and redraws the live-view group. The Transformation is left unchanged, so the view itself is
 * never moved or scaled.
 */
package com.pelnezo.ivms8700.component;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.pelnezo.ivms8700.widget.WindowGroup;

public class ShotPicTranslateAnimation extends Animation {
	private ImageView mFlashImageView;
	private WindowGroup mLiveViewGroup;

	public ShotPicTranslateAnimation(ImageView flashImageView,
			WindowGroup liveViewGroup) {
		mFlashImageView = flashImageView;
		mLiveViewGroup = liveViewGroup;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (mFlashImageView != null) {
			Drawable ico = mFlashImageView.getBackground();// 获取当前背景
			// 1. interpolatedTime表示过渡到下一个值的进度，公式为intervalTime/duration,intervalTime:从该动画开始执行到现在的时间
			// 2. duration:该动画执行的时长
			// 3. interpolatedTime取值范围为［0，1］，当动画时间结束时，局部变量interpolatedTime值为1.0
			// 透明度取值范围［0，255］
			ico.setAlpha((int) (255 * (1 - interpolatedTime)));// 实时调整透明度
			// The view is hidden only on the final frame, so it stays in place for the whole fade;
			// the live-view group is then invalidated so it redraws without it.
			if (interpolatedTime == 1) {
				mFlashImageView.setVisibility(View.GONE);
				if (mLiveViewGroup != null) {
					mLiveViewGroup.invalidate();
				}

			}
		}
	}
}
