/*
 * Adds screenshot capture to playback. It takes the context and window group from the fragment,
 * registers the base listeners, then listens on the toolbar for the capture action.
 */
package com.pelnezo.ivms8700.playback;

import com.pelnezo.ivms8700.component.play.BaseCapturePicControl;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.WindowStruct;

public class PlaybackCapturePicControl extends BaseCapturePicControl {

	private Toolbar mToolbar;
	private PlayBackFragment mPlayBackFragment;
	
	public PlaybackCapturePicControl(
			PlayBackFragment playBackFragment, Toolbar toolbar) {
		mPlayBackFragment = playBackFragment;
		mCtx = mPlayBackFragment.getHostActivity();
		mToolbar = toolbar;
		mWindowGroup = mPlayBackFragment.getWindowGroupControl().getWindowGroup();
		setListeners();
	}
	
	private void setListeners(){
		super.setListener();
		Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {

			@Override
			public void onItemClick(Toolbar.ActionImageButton imageButton) {
				if (imageButton.getItemData().getActionID() == Toolbar.ACTION_ENUM.CAPTURE_PIC) {
					mCurWindow = mPlayBackFragment.getCurrentWindow();
					if(mCurWindow==null) return ;
					// A capture is requested only for the current window while it is playing; a
					// missing window, or a window in any other state, ignores the tap.
					if (WindowStruct.WindowStatusEnum.PLAYING == mCurWindow.getWindowStatus()) {
						requestLiveShotPicture(false);
					}
				}
			}
		};
		mToolbar.addListener(listener);
	}
}
