/*
 * Fades a flash ImageView's background from opaque to clear while the animation runs, then hides
 * the view and asks the live-view group to redraw once the animation reaches its end.
 */
package com.pelnezo.ivms8700.transforms;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.pelnezo.ivms8700.widget.WindowGroup;

/**
 * 抓拍成功，屏幕中央出现白色闪光反馈
 */
public class ShotPicTranslateAnimation extends Animation {
	private ImageView mFlashImageView;
	private WindowGroup mLiveViewGroup;
	
	public ShotPicTranslateAnimation(ImageView image, WindowGroup liveViewGroup) {
		mFlashImageView = image;
		mLiveViewGroup = liveViewGroup;
	}
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (mFlashImageView != null) {
			Drawable ico = mFlashImageView.getBackground();
			// Alpha falls linearly with time: at 0.5 it is 127 (255 * 0.5, truncated), at 1 it is
			// 0.
			ico.setAlpha((int) (255 * (1 - interpolatedTime)));
			if (interpolatedTime == 1) {
				mFlashImageView.setVisibility(View.GONE);
				if (mLiveViewGroup != null) {
					mLiveViewGroup.invalidate();
				}
			}
		}
	}

}
