/*
 * Hooks the toolbar's capture-picture action on the message playback screen onto the shared
 * capture logic in BaseCapturePicControl. The constructor fills the inherited context and window
 * group, then registers a toolbar listener that requests a shot.
 */
package com.pelnezo.ivms8700.msgcentre.msgnew.palyback;

import com.pelnezo.ivms8700.component.play.BaseCapturePicControl;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.WindowStruct;

/**
 * 消息回放抓拍控件类
 */
public class MsgPlaybackCapturePicControl extends BaseCapturePicControl {

	private Toolbar mToolbar;
	private MsgPlayBackActivity mPlayBackActivity;

	public MsgPlaybackCapturePicControl(MsgPlayBackActivity playBackActivity, Toolbar toolbar) {
		mPlayBackActivity = playBackActivity;
		mCtx = playBackActivity;
		mToolbar = toolbar;
		mWindowGroup = mPlayBackActivity.getWindowGroupControl().getWindowGroup();
		setListeners();
	}

	private void setListeners() {
		super.setListener();
		Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {

			@Override
			public void onItemClick(Toolbar.ActionImageButton imageButton) {
				if (imageButton.getItemData().getActionID() == Toolbar.ACTION_ENUM.CAPTURE_PIC) {
					// The current window is read fresh on each click and stored in the inherited
					// mCurWindow before requestLiveShotPicture runs.
					mCurWindow = mPlayBackActivity.getCurrentWindow();
					if (mCurWindow == null) return;
					// A picture is requested only while the window is PLAYING; any other status
					// ignores the button.
					if (WindowStruct.WindowStatusEnum.PLAYING == mCurWindow.getWindowStatus()) {
						requestLiveShotPicture(false);
					}
				}
			}
		};
		mToolbar.addListener(listener);
	}
}
