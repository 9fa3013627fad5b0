/*
 * Toggles digital zoom on the current message-playback window from the toolbar's ENLARGE button.
 * The click handler takes the surface view of a playing or paused window. In decode mode it only
 * shows a toast; otherwise it switches between openEnlarge and closeEnlarge. Opening attaches a
 * zoom listener that passes each zoom rectangle to the playback PlayBusiness instance, and closing
 * detaches it and resets the display region. mIsEnlargeOpen mirrors the button's selected state
 * and is also read by enlargeScreenOrientationChanged.
 */
package com.pelnezo.ivms8700.msgcentre.msgnew.palyback;

import android.content.Context;
import android.widget.Toast;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.play.PlayBusiness;
import com.pelnezo.ivms8700.data.Config;
import com.pelnezo.ivms8700.widget.CustomRect;
import com.pelnezo.ivms8700.widget.CustomSurfaceView;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.WindowStruct;

/**
 * 消息回放电子放大控件类
 */
public class MsgPlaybackEnlargeControl {

	private Toolbar mToolbar;
	private MsgPlayBackActivity mPlayBackActivity;
	/**
	 * Set only through updateEnlargeBtnState, so it stays in step with the toolbar selection and
	 * the top layout.
	 */
	private boolean mIsEnlargeOpen = false;

	public MsgPlaybackEnlargeControl(MsgPlayBackActivity playBackActivity, Toolbar toolbar) {
		mPlayBackActivity = playBackActivity;
		mToolbar = toolbar;
		setListeners();
	}

	private void setListeners() {
		Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {

			@Override
			public void onItemClick(Toolbar.ActionImageButton imageButton) {
				if (imageButton.getItemData().getActionID() == Toolbar.ACTION_ENUM.ENLARGE) {
					WindowStruct curWindow = mPlayBackActivity.getCurrentWindow();
					CustomSurfaceView surfaceView = null;
					if (curWindow == null) return;
					// A surface view is taken only from a PLAYING or PAUSE window; any other
					// status leaves surfaceView null, and the click does nothing.
					if (curWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING
							|| curWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PAUSE) {
						surfaceView = curWindow.getPlayViewItemContainer().getSurfaceView();
					}
					if (surfaceView != null) {
						clickEnlargeBtnAction(surfaceView);
					}
				}
			}
		};
		mToolbar.addListener(listener);
	}

	private void clickEnlargeBtnAction(CustomSurfaceView surfaceView) {
		boolean isDecode = Config.getIns().isDecode();
		if (isDecode) {
			// 该功能只支持转码
			Context context = MyApplication.getInstance().getApplicationContext();
			Toast.makeText(context, R.string.decode_not_support, Toast.LENGTH_SHORT).show();
		} else {
			if (mIsEnlargeOpen) {// 关闭放大
				closeEnlarge(surfaceView);
			} else {// 打开放大
				openEnlarge(surfaceView);
			}
		}
	}

	/**
	 * 打开"电子放大"功能
	 */
	private void openEnlarge(final CustomSurfaceView surfaceView) {
		// Opening zoom first closes the speed bar and deselects its toolbar button.
		if (mPlayBackActivity.isSpeedbarVisiable()) {
			mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.PLAY_SPEED, false);
			mPlayBackActivity.setSpeedbarVisiable(false);
		}

		surfaceView.setOnZoomListener(new CustomSurfaceView.OnZoomListener() {

			@Override
			public void onZoomChange(CustomRect oRect, CustomRect currentRect) {
				// Passes true with both gesture rectangles; closeEnlarge and the orientation
				// handler pass false with nulls.
				PlayBusiness.getPlaybackInstance().setDisplayRegion(surfaceView, true, oRect, currentRect);
			}
		});

		updateEnlargeBtnState(true);
	}

	public void closeEnlarge(CustomSurfaceView surfaceView) {
		// The listener is cleared before the reset, so a later zoom gesture cannot apply a region
		// again after it.
		surfaceView.setOnZoomListener(null);
		PlayBusiness.getPlaybackInstance().setDisplayRegion(surfaceView, false, null, null);
		updateEnlargeBtnState(false);
	}

	private void updateEnlargeBtnState(boolean isOpen) {
		mIsEnlargeOpen = isOpen;
		mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.ENLARGE, isOpen);
		if (isOpen) {
			mPlayBackActivity.getTopLayoutControl().changeTopLayout(Toolbar.ACTION_ENUM.ENLARGE);
		} else {
			mPlayBackActivity.getTopLayoutControl().changeTopLayout(null);
		}
	}

	public void enlargeScreenOrientationChanged() {
		// After a rotation with zoom open, only the display region is reset. The listener and
		// mIsEnlargeOpen stay as they are, so the next gesture zooms again.
		if (mIsEnlargeOpen) {
			CustomSurfaceView surfaceView = mPlayBackActivity.getCurrentWindow().getPlayViewItemContainer()
					.getSurfaceView();
			PlayBusiness.getPlaybackInstance().setDisplayRegion(surfaceView, false, null, null);
		}
	}
}
