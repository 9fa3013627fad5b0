/*
 * Drives the playback speed bar on the message playback screen, keeping a portrait and a landscape
 * copy of the same five speed buttons in step. The constructor takes both bar layouts from the
 * activity, looks up each button and its icon inside them, and then registers listeners on the
 * toolbar and on all ten buttons. A toolbar click on the speed action opens or closes the bar, but
 * only while the current window is playing. A speed button click stores the new speed on the
 * window, issues the matching number of slow or fast forward steps, and refreshes the icons. Other
 * callers use updateSpeedUI to bring the bar and the toolbar speed icon in line with a window's
 * status.
 */
package com.pelnezo.ivms8700.msgcentre.msgnew.palyback;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.component.play.PlayBusiness;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.WindowStruct;

public class MsgPlaybackSpeedControl {
	private MsgPlayBackActivity mPalyBackActivity;
	private Toolbar mToolbar;
	/**
	 * Window the latest click acted on. Both listeners reload it from the activity before using
	 * it, and clickSpeedbarBtnAction relies on that reload.
	 */
	private WindowStruct mCurWindow;
	/**
	 * The portrait and landscape bars use the same child view ids, so the lookups in findViews
	 * differ only in which parent they search.
	 */
	private LinearLayout mSpeedLayout;
	private LinearLayout mSpeedLayoutLand;
	private LinearLayout mSpeedQuarterLayout;
	private ImageView mSpeedQuarterIv;
	private LinearLayout mSpeedQuarterLayoutLand;
	private ImageView mSpeedQuarterIvLand;
	private LinearLayout mSpeedHalfLayout;
	private ImageView mSpeedHalfIv;
	private LinearLayout mSpeedHalfLayoutLand;
	private ImageView mSpeedHalfIvLand;
	private LinearLayout mSpeedOneLayout;
	private ImageView mSpeedOneIv;
	private LinearLayout mSpeedOneLayoutLand;
	private ImageView mSpeedOneIvLand;
	private LinearLayout mSpeedDoubleLayout;
	private ImageView mSpeedDoubleIv;
	private LinearLayout mSpeedDoubleLayoutLand;
	private ImageView mSpeedDoubleIvLand;
	private LinearLayout mSpeedFourfoldLayout;
	private ImageView mSpeedFourfoldIv;
	private LinearLayout mSpeedFourfoldLayoutLand;
	private ImageView mSpeedFourfoldIvLand;

	/**
	 * Both speed bar layouts must already exist on the activity, because findViews searches inside
	 * them and setListeners attaches to every view found.
	 */
	public MsgPlaybackSpeedControl(MsgPlayBackActivity palyBackActivity,
			Toolbar toolbar) {
		mPalyBackActivity = palyBackActivity;
		mToolbar = toolbar;
		mSpeedLayout = palyBackActivity.getSpeedBarLayout();
		mSpeedLayoutLand = palyBackActivity.getSpeedBarLayoutLand();
		findViews();
		setListeners();
	}

	private void findViews() {
		mSpeedQuarterLayout = (LinearLayout) mSpeedLayout
				.findViewById(R.id.playback_speed_quarter);
		mSpeedQuarterIv = (ImageView) mSpeedLayout
				.findViewById(R.id.playback_speed_quarter_img);
		mSpeedHalfLayout = (LinearLayout) mSpeedLayout
				.findViewById(R.id.playback_speed_half);
		mSpeedHalfIv = (ImageView) mSpeedLayout
				.findViewById(R.id.playback_speed_half_img);
		mSpeedOneLayout = (LinearLayout) mSpeedLayout
				.findViewById(R.id.playback_speed_one);
		mSpeedOneIv = (ImageView) mSpeedLayout
				.findViewById(R.id.playback_speed_one_img);
		mSpeedDoubleLayout = (LinearLayout) mSpeedLayout
				.findViewById(R.id.playback_speed_double);
		mSpeedDoubleIv = (ImageView) mSpeedLayout
				.findViewById(R.id.playback_speed_double_img);
		mSpeedFourfoldLayout = (LinearLayout) mSpeedLayout
				.findViewById(R.id.playback_speed_fourfold);
		mSpeedFourfoldIv = (ImageView) mSpeedLayout
				.findViewById(R.id.playback_speed_fourfold_img);

		mSpeedQuarterLayoutLand = (LinearLayout) mSpeedLayoutLand
				.findViewById(R.id.playback_speed_quarter);
		mSpeedQuarterIvLand = (ImageView) mSpeedLayoutLand
				.findViewById(R.id.playback_speed_quarter_img);
		mSpeedHalfLayoutLand = (LinearLayout) mSpeedLayoutLand
				.findViewById(R.id.playback_speed_half);
		mSpeedHalfIvLand = (ImageView) mSpeedLayoutLand
				.findViewById(R.id.playback_speed_half_img);
		mSpeedOneLayoutLand = (LinearLayout) mSpeedLayoutLand
				.findViewById(R.id.playback_speed_one);
		mSpeedOneIvLand = (ImageView) mSpeedLayoutLand
				.findViewById(R.id.playback_speed_one_img);
		mSpeedDoubleLayoutLand = (LinearLayout) mSpeedLayoutLand
				.findViewById(R.id.playback_speed_double);
		mSpeedDoubleIvLand = (ImageView) mSpeedLayoutLand
				.findViewById(R.id.playback_speed_double_img);
		mSpeedFourfoldLayoutLand = (LinearLayout) mSpeedLayoutLand
				.findViewById(R.id.playback_speed_fourfold);
		mSpeedFourfoldIvLand = (ImageView) mSpeedLayoutLand
				.findViewById(R.id.playback_speed_fourfold_img);
	}

	private void setListeners() {
		Toolbar.OnItemClickListener toolbarlis = new Toolbar.OnItemClickListener() {

			public void onItemClick(final Toolbar.ActionImageButton buttonView) {
				// Toggles only while the current window is playing. If the speed action is already
				// selected, the bar is hidden. Otherwise the bar is shown, and any active enlarge
				// on that window's surface is closed first.
				if (buttonView.getItemData().getActionID() == Toolbar.ACTION_ENUM.PLAY_SPEED) {
					mCurWindow = mPalyBackActivity.getCurrentWindow();
					if (mCurWindow != null) {
						if (mCurWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
							if (mToolbar
									.getActionImageButtonSelected(Toolbar.ACTION_ENUM.PLAY_SPEED)) {
								clickToolbarSpeedAction(false);
							} else {
								if (mToolbar
										.getActionImageButtonSelected(Toolbar.ACTION_ENUM.ENLARGE)) {
									mPalyBackActivity
											.getToolbarControl()
											.getEnlageControl()
											.closeEnlarge(
													mCurWindow
															.getPlayViewItemContainer()
															.getSurfaceView());
								}
								clickToolbarSpeedAction(true);
							}
						}
					}
				}
			}
		};
		mToolbar.addListener(toolbarlis);

		View.OnClickListener speedbarlis = new View.OnClickListener() {

			public void onClick(View v) {
				mCurWindow = mPalyBackActivity.getCurrentWindow();
				// One listener serves both orientations, so each branch matches either the
				// portrait or the landscape button for a single speed.
				if (v == mSpeedQuarterLayout
						|| v == mSpeedQuarterLayoutLand) {
					clickSpeedbarBtnAction(WindowStruct.PLAYBACK_SPEED.QUARTER);
				} else if (v == mSpeedHalfLayout
						|| v == mSpeedHalfLayoutLand) {
					clickSpeedbarBtnAction(WindowStruct.PLAYBACK_SPEED.HALF);
				} else if (v == mSpeedOneLayout
						|| v == mSpeedOneLayoutLand) {
					clickSpeedbarBtnAction(WindowStruct.PLAYBACK_SPEED.ONE);
				} else if (v == mSpeedDoubleLayout
						|| v == mSpeedDoubleLayoutLand) {
					clickSpeedbarBtnAction(WindowStruct.PLAYBACK_SPEED.DOUBLE);
				} else if (v == mSpeedFourfoldLayout
						|| v == mSpeedFourfoldLayoutLand) {
					clickSpeedbarBtnAction(WindowStruct.PLAYBACK_SPEED.FOURFOLD);
				}
			}
		};

		mSpeedQuarterLayout.setOnClickListener(speedbarlis);
		mSpeedHalfLayout.setOnClickListener(speedbarlis);
		mSpeedOneLayout.setOnClickListener(speedbarlis);
		mSpeedDoubleLayout.setOnClickListener(speedbarlis);
		mSpeedFourfoldLayout.setOnClickListener(speedbarlis);
		mSpeedQuarterLayoutLand.setOnClickListener(speedbarlis);
		mSpeedHalfLayoutLand.setOnClickListener(speedbarlis);
		mSpeedOneLayoutLand.setOnClickListener(speedbarlis);
		mSpeedDoubleLayoutLand.setOnClickListener(speedbarlis);
		mSpeedFourfoldLayoutLand.setOnClickListener(speedbarlis);
	}

	public void clickToolbarSpeedAction(boolean visiable) {
		mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.PLAY_SPEED, visiable);
		mPalyBackActivity.setSpeedbarVisiable(visiable);
	}

	/**
	 * The old speed must be read before setPlaySpeed overwrites it, because the step count passed
	 * to chanageSpeedAction is the difference between the old and new speeds. Relies on mCurWindow
	 * as set by the click listener just before.
	 */
	private void clickSpeedbarBtnAction(WindowStruct.PLAYBACK_SPEED enumSpeedDes) {

		WindowStruct.PLAYBACK_SPEED enumSpeedSrc = mCurWindow.getPlaySpeed();
		mCurWindow.setPlaySpeed(enumSpeedDes);

		chanageSpeedAction(mCurWindow, enumSpeedSrc,
				enumSpeedDes);
		updateSpeedIconState(mCurWindow, enumSpeedDes);
	}

	/**
	 * Applies a speed change as single steps on the shared playback instance, with the difference
	 * of the two enum indexes giving the direction and count. For example, a destination index two
	 * below the source gives nChangeNum -2 and two slowForward calls. Equal indexes make no call.
	 */
	public void chanageSpeedAction(WindowStruct twindow,
			WindowStruct.PLAYBACK_SPEED enumSpeedSrc, WindowStruct.PLAYBACK_SPEED enumSpeedDes) {
		int nChangeNum = (enumSpeedDes.index - enumSpeedSrc.index);
		if (nChangeNum < 0) {
			for (int i = 0; i < -nChangeNum; i++) {
				PlayBusiness
						.getPlaybackInstance()
						.slowForward(
								twindow.getPlayViewItemContainer()
										.getSurfaceView());
			}
		} else if (nChangeNum > 0) {
			for (int i = 0; i < nChangeNum; i++) {
				PlayBusiness
						.getPlaybackInstance()
						.fastForward(
								twindow.getPlayViewItemContainer()
										.getSurfaceView());
			}
		}
	}

	/**
	 * Applies to a playing or paused window. All ten speed icons are cleared first, so exactly the
	 * target pair ends up selected, and item 3 of both the portrait and landscape toolbar lists
	 * gets the drawable for that speed. Every path ends with refreshToolbar after the item images
	 * change.
	 */
	public void updateSpeedIconState(WindowStruct twindow,
			WindowStruct.PLAYBACK_SPEED enumSpeedDes) {
		if (twindow != null
				&& (twindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING || twindow
						.getWindowStatus() == WindowStruct.WindowStatusEnum.PAUSE)) {
			mSpeedQuarterIv.setSelected(false);
			mSpeedQuarterIvLand.setSelected(false);
			mSpeedHalfIv.setSelected(false);
			mSpeedHalfIvLand.setSelected(false);
			mSpeedOneIv.setSelected(false);
			mSpeedOneIvLand.setSelected(false);
			mSpeedDoubleIv.setSelected(false);
			mSpeedDoubleIvLand.setSelected(false);
			mSpeedFourfoldIv.setSelected(false);
			mSpeedFourfoldIvLand.setSelected(false);

			WindowStruct.PLAYBACK_SPEED tspeed = enumSpeedDes;
			// A null target means "show what the window already has", so the speed stored on the
			// window is used instead.
			if (tspeed == null) {
				tspeed = twindow.getPlaySpeed();
			}
			switch (tspeed) {
			case QUARTER:
				mSpeedQuarterIv.setSelected(true);
				mSpeedQuarterIvLand.setSelected(true);
				mPalyBackActivity.getToolbarControl().getItemDataList().get(3)
						.setResID(R.drawable.playback_speed_quarter_s);
				mPalyBackActivity
						.getToolbarControl()
						.getItemDataListLand()
						.get(3)
						.setResID(R.drawable.fullscreen_playback_speed_quarter_s);
				break;
			case HALF:
				mSpeedHalfIv.setSelected(true);
				mSpeedHalfIvLand.setSelected(true);
				mPalyBackActivity.getToolbarControl().getItemDataList().get(3)
						.setResID(R.drawable.playback_speed_half_s);
				mPalyBackActivity
						.getToolbarControl()
						.getItemDataListLand()
						.get(3)
						.setResID(R.drawable.fullscreen_playback_speed_half_s);
				break;
			case ONE:
				mSpeedOneIv.setSelected(true);
				mSpeedOneIvLand.setSelected(true);
				mPalyBackActivity.getToolbarControl().getItemDataList().get(3)
						.setResID(R.drawable.playback_speed_one_s);
				mPalyBackActivity
						.getToolbarControl()
						.getItemDataListLand()
						.get(3)
						.setResID(R.drawable.fullscreen_playback_speed_one_s);
				break;
			case DOUBLE:
				mSpeedDoubleIv.setSelected(true);
				mSpeedDoubleIvLand.setSelected(true);
				mPalyBackActivity.getToolbarControl().getItemDataList().get(3)
						.setResID(R.drawable.playback_speed_double_s);
				mPalyBackActivity
						.getToolbarControl()
						.getItemDataListLand()
						.get(3)
						.setResID(R.drawable.fullscreen_playback_speed_double_s);
				break;
			case FOURFOLD:
				mSpeedFourfoldIv.setSelected(true);
				mSpeedFourfoldIvLand.setSelected(true);
				mPalyBackActivity.getToolbarControl().getItemDataList().get(3)
						.setResID(R.drawable.playback_speed_fourfold_s);
				mPalyBackActivity
						.getToolbarControl()
						.getItemDataListLand()
						.get(3)
						.setResID(R.drawable.fullscreen_playback_speed_fourfold_s);
				mSpeedFourfoldIv.setSelected(true);
				break;
			default:
				break;
			}
		} else {
			// Used for a null window or any status other than playing or paused: the bar is
			// hidden, toolbar item 3 goes back to the one-speed image, and the speed action is
			// deselected.
			mPalyBackActivity.setSpeedbarVisiable(false);
			mPalyBackActivity.getToolbarControl().getItemDataList().get(3)
					.setResID(R.drawable.playback_speed_one_s);
			mPalyBackActivity
					.getToolbarControl()
					.getItemDataListLand()
					.get(3)
					.setResID(R.drawable.fullscreen_playback_speed_one_s);
			mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.PLAY_SPEED, false);
		}
		mToolbar.refreshToolbar();
	}

	/**
	 * Any status other than PLAYING, including PAUSE, closes the bar and deselects the toolbar
	 * speed action. twindow must be non-null because its status is read directly.
	 */
	public void checkHideSpeedBar(WindowStruct twindow) {
		if (twindow.getWindowStatus() != WindowStruct.WindowStatusEnum.PLAYING) {
			mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.PLAY_SPEED, false);
			mPalyBackActivity.setSpeedbarVisiable(false);
		}
	}

	/**
	 * For a non-playing window, the bar is closed first. The icons and the toolbar image are then
	 * synced to the target speed, or to the window's stored speed when the target is null.
	 */
	public void updateSpeedUI(WindowStruct twindow,
			WindowStruct.PLAYBACK_SPEED enumSpeedDes) {
		checkHideSpeedBar(twindow);
		updateSpeedIconState(twindow, enumSpeedDes);
		enableSpeedIcon(twindow);
	}

	public void enableSpeedIcon(WindowStruct twindow) {
		if (twindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PAUSE
				|| twindow.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE) {
		}
	}
}
