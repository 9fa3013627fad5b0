/*
 * Turns digital zoom on or off for the current playback window from the toolbar's enlarge button.
 * A tap on a playing or paused window checks the decode setting, then opens or closes zoom
 * according to mIsEnlargeOpen. Opening hides the speed bar, records the window mode and maps each
 * zoom gesture on the surface to a display region. Closing removes the gesture listener and turns
 * the region off. updateEnlargeBtnState keeps the flag, the toolbar button and the top layout in
 * step.
 */
package com.pelnezo.ivms8700.playback;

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

public class PlaybackEnlargeControl {

	private Toolbar mToolbar;
	private PlayBackFragment mPlayBackFragment;
	private boolean mIsEnlargeOpen = false;
	private int lastWindowMode = -1;// 在打开放大前的分屏模式
	
	public PlaybackEnlargeControl(
			PlayBackFragment playBackFragment, Toolbar toolbar) {
		mPlayBackFragment = playBackFragment;
		mToolbar = toolbar;
		setListeners();
	}
	
	private void setListeners(){
		Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {
			
			@Override
			public void onItemClick(Toolbar.ActionImageButton imageButton) {
				if (imageButton.getItemData().getActionID() == Toolbar.ACTION_ENUM.ENLARGE) {
					WindowStruct curWindow = mPlayBackFragment.getCurrentWindow();
					CustomSurfaceView surfaceView = null;
					if(curWindow==null) return ;
					if (curWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING
							|| curWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PAUSE) {
						// Only a playing or paused window supplies a surface; any other state
						// leaves surfaceView null, and the tap is ignored.
						surfaceView = curWindow.getPlayViewItemContainer()
								.getSurfaceView();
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
		// In decode mode the tap only shows a toast, and the zoom state is left unchanged.
		if (isDecode) {
			// 该功能只支持转码
			Context context = MyApplication.getInstance()
					.getApplicationContext();
			Toast toast = Toast.makeText(context,
					R.string.decode_not_support, Toast.LENGTH_SHORT);
			toast.show();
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
		if (mPlayBackFragment.isSpeedbarVisiable()) {
			mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.PLAY_SPEED, false);
			mPlayBackFragment.setSpeedbarVisiable(false);
		}
		lastWindowMode = mPlayBackFragment.getWindowGroupControl().getWindowViewMode();
		
		surfaceView.setOnZoomListener(new CustomSurfaceView.OnZoomListener() {
			
			@Override
			public void onZoomChange(CustomRect oRect, CustomRect currentRect) {
				// Each gesture passes the original and the current rect, so the player shows just
				// the selected area.
				if (surfaceView != null) {
					// Set Display Region
					PlayBusiness.getPlaybackInstance().setDisplayRegion(
							surfaceView, true, oRect, currentRect);
				}
			}
		});
		
		updateEnlargeBtnState(true);
	}

	public void closeEnlarge(CustomSurfaceView surfaceView) {
		// The listener is removed first so that later gestures can no longer set a region once it
		// has been turned off.
		surfaceView.setOnZoomListener(null);
		PlayBusiness.getPlaybackInstance().setDisplayRegion(
				surfaceView, false, null, null);
		updateEnlargeBtnState(false);
	}
	
	private void updateEnlargeBtnState(boolean isOpen) {
		mIsEnlargeOpen = isOpen;
		mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.ENLARGE,
				isOpen);
		if (isOpen) {
			mPlayBackFragment.getTopLayoutControl().changeTopLayout(Toolbar.ACTION_ENUM.ENLARGE);
		} else {
			mPlayBackFragment.getTopLayoutControl().changeTopLayout(null);
		}
	}

	/**
	 * On rotation with zoom on, the region is reset on the current window's surface.
	 * mIsEnlargeOpen, the button and the gesture listener are left unchanged, so the next gesture
	 * sets a new region.
	 */
	public void enlargeScreenOrientationChanged() {
		if (mIsEnlargeOpen) {
			CustomSurfaceView surfaceView;
			surfaceView = mPlayBackFragment.getCurrentWindow()
					.getPlayViewItemContainer().getSurfaceView();
			
			PlayBusiness.getPlaybackInstance().setDisplayRegion(surfaceView,
					false, null, null);
		}
	}
}
