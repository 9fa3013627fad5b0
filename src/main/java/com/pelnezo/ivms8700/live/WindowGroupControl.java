/*
 * Lays out and tracks the video windows of a WindowGroup. Each WindowStruct in mWindowStructList
 * holds a PlayItemContainer whose window serial picks its screen, row and column in a grid of
 * mWindowViewMode by mWindowViewMode cells. measureWindows sizes the cells from the screen and
 * counts the screens. Selection is stored as a flag on each window layout and read back by
 * getCurrentWindow. A drag runs longPressedStart, then longPressedMoveAction on each move to mark
 * a swap target or the delete state, then longPressedEnd, which swaps the two containers' grid
 * positions, serials and list slots.
 */
package com.pelnezo.ivms8700.live;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.live.base.BaseDevice;
import com.pelnezo.ivms8700.widget.CustomSurfaceView;
import com.pelnezo.ivms8700.widget.PlayItemContainer;
import com.pelnezo.ivms8700.widget.WindowGroup;
import com.pelnezo.ivms8700.widget.WindowStruct;

import java.util.ArrayList;
import java.util.List;

public abstract class WindowGroupControl {

	/**
	 * Only its null state is read here; when null, swapViews leaves device window indexes
	 * unchanged.
	 */
	protected List<BaseDevice> mBaseDeviceList;
	/**
	 * Dragged and target containers from the last move event, consumed by swapViews.
	 */
	private PlayItemContainer mCurrentContainer;
	private PlayItemContainer mReplacedContainer;
	/**
	 * Screen position of the group captured at drag start; index 1 is its top y.
	 */
	private int[] mLiveGroupLocation = new int[2];
	protected WindowGroup mWindowGroup;
	/**
	 * True while the dragged window sits in the delete zone.
	 */
	protected boolean mIsShouldDelete; 
	protected ImageView mDeleteImageView;
	
	/** 用来保存窗口相关的列表 */
	protected final ArrayList<WindowStruct> mWindowStructList = new ArrayList<WindowStruct>();
	/** 用来保存当前预览窗口是几画面的 */
	protected int mWindowViewMode = 2;


	/**
	 * When false, swapViews does not renumber the windows' devices.
	 */
	private boolean mIsLiveView = true;
	
	public WindowGroupControl(boolean isLiveView) {
		mIsLiveView = isLiveView;
	}
	/**
	 * 每次改变窗口模式重新设置widowGroup和WindowStatus
	 */
	public int measureWindows(WindowGroup windowGroup, ArrayList<WindowStruct> windowStructList) {
		// Windows with a serial of -1 or lower are hidden and excluded, so only the rest are
		// counted and positioned.
		ArrayList<WindowStruct> tempWindowStructList = new ArrayList<WindowStruct>();
		for (WindowStruct windowStruct : windowStructList) {
			if (windowStruct.getPlayViewItemContainer().getWindowSerial() > -1) {
				windowStruct.getPlayViewItemContainer().setVisibility(View.VISIBLE);
				tempWindowStructList.add(windowStruct);
				// An idle window with no playing channel stays visible but has its info text
				// cleared and its surface hidden.
				if (!windowStruct.getPlayViewItemContainer().isHavePlayingChannel()
						&& windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE) {
					windowStruct.getPlayViewItemContainer().getWindowInfoText().setText("");
					windowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
				}
			} else {
				windowStruct.getPlayViewItemContainer().setVisibility(View.GONE);
				windowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
				windowStruct.getPlayViewItemContainer().getWindowInfoText().setText("");
			}

		}
		// 避免除以0
		if (mWindowViewMode == 0) {
			mWindowViewMode = 1;
		}
		// Ceiling division. In mode 2 a screen holds 4 cells, so 9 visible windows give temp 2
		// with remainder 1, which means 3 screens.
		int temp = tempWindowStructList.size() / (mWindowViewMode * mWindowViewMode);
		int liveScreenCount = 0;

		if (tempWindowStructList.size() % (mWindowViewMode * mWindowViewMode) == 0) {
			liveScreenCount = temp;
		} else {
			liveScreenCount = temp + 1;
		}

		boolean isLandScape = MyApplication.getInstance().getScreenInitControl().isLandScape();
		int screenWidth = MyApplication.getInstance().getScreenInitControl().getScreenWidth();
		int surfaceFramePadding = MyApplication.getInstance().getScreenInitControl().getSurfaceFramePadding();
		int windowOSDHeight = MyApplication.getInstance().getScreenInitControl().getWindowInfoHeight();

		int widthRemainder = 0;
		int heightRemainder = 0;
		int realWidth = 0;
		int realHeight = 0;
		int liveWindowWidth = 0;
		int liveWindowHeight = 0;
		int surfaceviewWidth = 0;
		int surfaceviewHeight = 0;
		// Width gets one extra pixel when the remainder is at least 2. Width 1082 in mode 3 gives
		// remainder 2 and base 360, and 3-1+2 > 3 raises it to 361. Height below uses >=, so it
		// grows whenever any remainder exists.
		widthRemainder = screenWidth % mWindowViewMode;
		liveWindowWidth = (screenWidth - widthRemainder) / mWindowViewMode;
		if (mWindowViewMode - 1 + widthRemainder > mWindowViewMode) {
			liveWindowWidth += 1;
		}

		// In portrait the grid height is the width times ASPECT_RATIO. For example, 1080 gives
		// 996, and mode 2 gives cells 498 high with no remainder.
		if (!isLandScape) {
			realWidth = screenWidth;
			realHeight = (int) (realWidth * ConstantLive.ASPECT_RATIO);
			liveWindowHeight = realHeight / mWindowViewMode;
			heightRemainder = realHeight % mWindowViewMode;
			if (mWindowViewMode - 1 + heightRemainder >= mWindowViewMode) {
				liveWindowHeight += 1;
			}
			// The surface loses the frame padding on both sides. Its height also loses the info
			// bar height and 4 more pixels.
			surfaceviewWidth = liveWindowWidth - 2 * surfaceFramePadding;
			surfaceviewHeight = liveWindowHeight - 2 * surfaceFramePadding - windowOSDHeight - 4;

		} else {
			// Landscape uses the full screen height instead of the aspect ratio.
			realHeight = MyApplication.getInstance().getScreenInitControl().getScreenHeight();
			liveWindowHeight = realHeight / mWindowViewMode;
			heightRemainder = realHeight % mWindowViewMode;
			if (mWindowViewMode - 1 + heightRemainder >= mWindowViewMode) {
				liveWindowHeight += 1;
			}
			surfaceviewWidth = liveWindowWidth - 2 * surfaceFramePadding;
			surfaceviewHeight = liveWindowHeight - 2 * surfaceFramePadding - windowOSDHeight - 4;
		}
		// The cell size goes to the group and to the shared screen control. longPressedMoveAction
		// later reads the stored height for its delete threshold.
		windowGroup.setLiveWindowWidth(liveWindowWidth);
		windowGroup.setLiveWindowHeight(liveWindowHeight);

		// 把窗口的宽和高保存在初始化中
		MyApplication.getInstance().getScreenInitControl().setLiveWindowWidth(liveWindowWidth);
		MyApplication.getInstance().getScreenInitControl().setLiveWindowHeight(liveWindowHeight);

		int screenIndex = 0;
		int rowIndex = 0;
		int columnIndex = 0;
		for (int i = 0; i < tempWindowStructList.size(); i++) {

			PlayItemContainer childView = tempWindowStructList.get(i).getPlayViewItemContainer();
			// Serial to position: in mode 2, serial 6 gives screen 6/4 = 1, and 6%4 = 2 gives row
			// 1, column 0.
			screenIndex = childView.getWindowSerial() / (mWindowViewMode * mWindowViewMode);
			rowIndex = (childView.getWindowSerial() % (mWindowViewMode * mWindowViewMode)) / mWindowViewMode;
			columnIndex = (childView.getWindowSerial() % (mWindowViewMode * mWindowViewMode)) % mWindowViewMode;
			childView.setScreenIndex(screenIndex);
			childView.setRowIndex(rowIndex);
			childView.setColumnIndex(columnIndex);

			// The rectangle comes from the mWindowGroup field, not the windowGroup argument.
			childView.setCGRect(mWindowGroup.calcRect(screenIndex, columnIndex, rowIndex));
		}

		// Every child is cast to PlayItemContainer. Children that are not in mWindowStructList, or
		// that have a negative serial, are skipped.
		for (int i = 0; i < windowGroup.getChildCount(); i++) {
			PlayItemContainer liveitem = (PlayItemContainer) windowGroup.getChildAt(i);
			int serial = getSerialByView(liveitem);

			if (serial < 0) {
				continue;
			}
			
			liveitem.getWindowLayout().invalidate();
				
			// These casts expect each view's parent layout type; another layout would throw
			// ClassCastException.
			FrameLayout windowFrame = (FrameLayout) liveitem.findViewById(R.id.window_playwindow_frame);
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) windowFrame.getLayoutParams();
			p.width = surfaceviewWidth;
			p.height = surfaceviewHeight;
			windowFrame.setLayoutParams(p);

			CustomSurfaceView surfaceView = (CustomSurfaceView) liveitem.findViewById(R.id.window_surfaceview);
			LinearLayout.LayoutParams cp = (LinearLayout.LayoutParams) surfaceView.getLayoutParams();
			cp.width = surfaceviewWidth;
			cp.height = surfaceviewHeight;
			surfaceView.setLayoutParams(cp);

			ImageView flash = (ImageView) liveitem.findViewById(R.id.window_flash_imageview);
			FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) flash.getLayoutParams();
			fp.width = surfaceviewWidth;
			fp.height = surfaceviewHeight;
			flash.setLayoutParams(fp);

			TextView textview = (TextView) liveitem.findViewById(R.id.window_bottom_textview);
			LinearLayout.LayoutParams tp = (LinearLayout.LayoutParams) textview.getLayoutParams();
			tp.width = surfaceviewWidth;
			textview.setLayoutParams(tp);
		}

		// The screen count is set before requestLayout so the next layout pass uses it.
		windowGroup.setScreenCount(liveScreenCount);
		windowGroup.requestLayout();

		return liveScreenCount;
	}

	/**
	 * 重新设定选中窗口
	 */
	public void resetSelectedWindow(int mSelectedWindowIndex) {
		// An index outside the list clears every selection, and getCurrentWindow then returns
		// null.
		for (int i = 0; i < mWindowStructList.size(); i++) {
			WindowStruct window = mWindowStructList.get(i);
			if (mSelectedWindowIndex == i) {
				window.getPlayViewItemContainer().getWindowLayout().setViewSelected(true);
			} else {
				window.getPlayViewItemContainer().getWindowLayout().setViewSelected(false);
			}
		}

	}

	public WindowStruct getCurrentWindow() {
		// Returns the first selected window, or null if none is selected.
		for (WindowStruct windowStruct : mWindowStructList) {
			if (windowStruct.getPlayViewItemContainer().getWindowLayout().isViewSelected()) {
				return windowStruct;
			}
		}
		return null;
	}

	private int getSerialByView(PlayItemContainer liveitem) {
		for (WindowStruct windowStruct : mWindowStructList) {
			if (windowStruct.getPlayViewItemContainer() == liveitem) {
				return windowStruct.getPlayViewItemContainer().getWindowSerial();
			}
		}
		// Also returned when the container is not in the list.
		return -1;
	}

	protected void longPressedMoveAction(PlayItemContainer mWindowContainer, PlayItemContainer mReplaceContainer) {
		this.mCurrentContainer = mWindowContainer;
		this.mReplacedContainer = mReplaceContainer;

		// Needs a selected window, and reacts only when the dragged container is that window.
		if (getCurrentWindow().getPlayViewItemContainer() == mWindowContainer) {
			mIsShouldDelete = false;
			// A window with no playing channel changes nothing, and the delete state stays false.
			if (mWindowContainer.isHavePlayingChannel()) {

				int[] current = new int[2];
				mWindowContainer.getWindowLayout().getLocationOnScreen(current);
				int cy = current[1];
				// The delete zone starts one sixth of a cell above the group top. With 498-pixel
				// cells that is 83, so a window whose top is over 83 pixels above the group arms
				// deletion.
				int hm = MyApplication.getInstance().getScreenInitControl().getLiveWindowHeight() / 6;
				int liveViewBgColor = 0;
				Drawable img = null;

				if (cy < mLiveGroupLocation[1] - hm) {
					liveViewBgColor = MyApplication.getInstance().getApplicationContext().getResources()
							.getColor(R.color.bg_title_color);
					img = MyApplication.getInstance().getApplicationContext().getResources()
							.getDrawable(R.drawable.delete);
					mIsShouldDelete = true;
				} else {
					liveViewBgColor = MyApplication.getInstance().getApplicationContext().getResources()
							.getColor(R.color.delete_dis_bg_color);
					img = MyApplication.getInstance().getApplicationContext().getResources()
							.getDrawable(R.drawable.delete_dis);
				}
				mDeleteImageView.setBackgroundColor(liveViewBgColor);
				mDeleteImageView.setImageDrawable(img);
				// In the delete zone every replace highlight is cleared and the target is dropped,
				// so longPressedEnd will not swap. Otherwise only the container under the drag is
				// highlighted.
				for (int i = 0; i < mWindowStructList.size(); i++) {
					if (mIsShouldDelete) {
						mWindowStructList.get(i).getPlayViewItemContainer().getWindowLayout().setViewReplaced(false);
						mReplacedContainer = null;
					} else {
						if (mReplaceContainer == mWindowStructList.get(i).getPlayViewItemContainer()) {
							mReplacedContainer.getWindowLayout().setViewReplaced(true);
						} else {
							mWindowStructList.get(i).getPlayViewItemContainer().getWindowLayout().setViewReplaced(false);
						}
					}
				}
				
			}
		}
	}

	protected void swapViews() {

		// The dragged container's grid position is saved before the target's position overwrites
		// it.
		int currentScreenIndex = mCurrentContainer.getScreenIndex();
		int currentColumnIndex = mCurrentContainer.getColumnIndex();
		int currentRowIndex = mCurrentContainer.getRowIndex();

		mCurrentContainer.setScreenIndex(mReplacedContainer.getScreenIndex());
		mCurrentContainer.setColumnIndex(mReplacedContainer.getColumnIndex());
		mCurrentContainer.setRowIndex(mReplacedContainer.getRowIndex());
		mCurrentContainer.setCGRect(mWindowGroup.calcRect(mCurrentContainer.getScreenIndex(),
				mCurrentContainer.getColumnIndex(), mCurrentContainer.getRowIndex()));

		mReplacedContainer.setScreenIndex(currentScreenIndex);
		mReplacedContainer.setColumnIndex(currentColumnIndex);
		mReplacedContainer.setRowIndex(currentRowIndex);
		mReplacedContainer.setCGRect(mWindowGroup.calcRect(mReplacedContainer.getScreenIndex(),
				mReplacedContainer.getColumnIndex(), mReplacedContainer.getRowIndex()));

		// Both indexes default to 0 if a container is not found in the list.
		int currentWindwoIndex = 0;
		int replaceWindowIndex = 0;

		for (int i = 0; i < mWindowStructList.size(); i++) {
			WindowStruct windowStruct = mWindowStructList.get(i);
			if (windowStruct.getPlayViewItemContainer() == mCurrentContainer) {
				currentWindwoIndex = i;
			}
			if (windowStruct.getPlayViewItemContainer() == mReplacedContainer) {
				replaceWindowIndex = i;
			}
		}

		WindowStruct currentWS = mWindowStructList.get(currentWindwoIndex);
		// The serials are exchanged so each container's serial matches the list index it is about
		// to take.
		currentWS.getPlayViewItemContainer().setWindowSerial(replaceWindowIndex);

		WindowStruct replaceWDS = mWindowStructList.get(replaceWindowIndex);
		replaceWDS.getPlayViewItemContainer().setWindowSerial(currentWindwoIndex);

		// Both are removed, then reinserted lower index first so the second insert lands
		// correctly. With [A,B,C,D], swapping B and D gives [A,C], then [A,D,C], then [A,D,C,B].
		mWindowStructList.remove(currentWS);
		mWindowStructList.remove(replaceWDS);

		if (currentWindwoIndex < replaceWindowIndex) {
			mWindowStructList.add(currentWindwoIndex, replaceWDS);
			mWindowStructList.add(replaceWindowIndex, currentWS);
		} else {
			mWindowStructList.add(replaceWindowIndex, currentWS);
			mWindowStructList.add(currentWindwoIndex, replaceWDS);
		}
		// Each window's last device is renumbered to its new list index, but only in live view.
		if (mIsLiveView && mBaseDeviceList != null) {
			BaseDevice currentBaseDevice = currentWS.getLastDevice();
			if (currentBaseDevice != null) {

				currentBaseDevice.setWindowIndex(replaceWindowIndex);
			}
			BaseDevice replaceBaseDevice = replaceWDS.getLastDevice();
			if (replaceBaseDevice != null) {
				replaceBaseDevice.setWindowIndex(currentWindwoIndex);
			}
		}

		mWindowGroup.requestLayout();

	}

	protected void longPressedEnd() {

		// The target is null after a drop in the delete zone, so no swap happens then.
		if (mCurrentContainer != null && mReplacedContainer != null) {
			swapViews();
		}

		for (int i = 0; i < mWindowStructList.size(); i++) {
			mWindowStructList.get(i).getPlayViewItemContainer().getWindowLayout().setViewReplaced(false);
		}
	}

	protected void longPressedStart() {
		// Records the group's screen position once as the reference for the delete threshold.
		mWindowGroup.getLocationOnScreen(mLiveGroupLocation);
	}

	/**
	 * 当前的window是否有在播放
	 */
	public boolean isHaveWindowPlaying() {
		for (WindowStruct windowStruct : mWindowStructList) {
			if (windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 得到当前窗口的索引
	 */
	public int getCurrentIndex() {
		// Returns 0 when no window is selected, the same as for the first window.
		int currentWindowIndex = 0;
		for (int i = 0; i < mWindowStructList.size(); i++) {
			if (getCurrentWindow() == mWindowStructList.get(i)) {
				currentWindowIndex = i;
				break;
			}
		}
		return currentWindowIndex;
	}

	public WindowGroup getWindowGroup() {
		return mWindowGroup;
	}

	public ArrayList<WindowStruct> getWindowStructList() {
		// Returns the list itself, so callers' changes affect this control.
		return mWindowStructList;
	}

	public int getWindowViewMode() {
		return mWindowViewMode;
	}

	public void setDeleteImageView(ImageView deleteImageView) {
		mDeleteImageView = deleteImageView;
	}
}
