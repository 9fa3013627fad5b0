/*
 * Acts as one live-preview window in a grid. findSubViews caches the child views of the inflated
 * layout, the getters hand them to callers, and plain setters store the window's screen, row,
 * column, serial number and playing flag. showArrowAnimation and showFocalLengthAnimation start
 * the frame animation on one direction arrow or one focal-length arrow set, and stop and hide the
 * rest. setCGRect copies a region into a rectangle this window owns, which getCGRect returns.
 * findSubViews must run before any other method that touches a child view, or those calls hit null
 * fields.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;

/**
 * 实时预览单个窗口内容类
 * 
 * @ClassName: PlayItemContainer
 * 
 */
public class PlayItemContainer extends LinearLayout
{
	public static String TAG = PlayItemContainer.class.getSimpleName();
	private WindowLinearLayout mWindowLayout;
	private TextView mWindowInfoText;
	private CustomSurfaceView mSurfaceView;
	private ProgressBar mProgressBar;
	private ImageView mFlashImageView;
	private ImageView mRefreshImageView;
	private ImageView mAddChannelImageView;
	private LinearLayout mRecordFrame;
	private LinearLayout mWindowSurfaceViewBG;
	/**
	 * Holds -1 until setWindowSerial stores a value; within this class only getWindowSerial reads
	 * it.
	 */
	private int mWindowSerial = -1;
	private PTZPopFrame mPTZPopFrame;
	private boolean mIsHavePlayingChannel = false;
	private int mScreenIndex = 0;
	private int mRowIndex = 0;
	private int mColumnIndex = 0;// 列,行和列都是从0开始数
	/** 用来记录该窗口的区域信息,用于鱼眼云台效果 */
	private final CGRect mRect = new CGRect();
	/** 窗口上的telescopic动画 */
	private RelativeLayout mAllArrowContainer;
	private RelativeLayout mArrowAddFocalLength;
	private RelativeLayout mArrowSubFocalLength;
	/**
	 * Direction arrows, filled by findSubViews in this order: up, down, left, right, left-up,
	 * left-down, right-up, right-down. showArrowAnimation addresses them by this order, counting
	 * from one.
	 */
	private ImageView[] mImageViewArray = new ImageView[8];
	/** 焦距+ */
	private ImageView[] mAddFocalLengthArray = new ImageView[4];
	/** 焦距- */
	private ImageView[] mSubFocalLengthArray = new ImageView[4];
	/** 标识该窗口是否是从多屏幕的双击转变为单屏幕 */
	private boolean mIsFromMultiToOneByDoubleClick;

	public PlayItemContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PlayItemContainer(Context context)
	{
		super(context);
	}

	/**
	 * Looks up every child by id, so it must be called after the layout is inflated into this
	 * container. An id missing from the layout leaves its field null, and the matching getter then
	 * returns null. Calling it again re-reads the same views.
	 */
	public void findSubViews()
	{
		mWindowInfoText = (TextView) findViewById(R.id.window_bottom_textview);
		mSurfaceView = (CustomSurfaceView) findViewById(R.id.window_surfaceview);
		mProgressBar = (ProgressBar) findViewById(R.id.window_progressbar);
		mFlashImageView = (ImageView) findViewById(R.id.window_flash_imageview);
		mRefreshImageView = (ImageView) findViewById(R.id.window_refresh_imageview);
		mAddChannelImageView = (ImageView) findViewById(R.id.window_addchannel_imageview);
		mWindowLayout = (WindowLinearLayout) findViewById(R.id.window_surface_infotext_layout);
		mWindowSurfaceViewBG = (LinearLayout) findViewById(R.id.window_surfaceview_bg);
		mRecordFrame = (LinearLayout) findViewById(R.id.window_record_frame);

		mAllArrowContainer = (RelativeLayout) findViewById(R.id.liveview_arrow_all_container);
		mPTZPopFrame = (PTZPopFrame) findViewById(R.id.liveview_ptz_control_frame);
		mArrowAddFocalLength = (RelativeLayout) findViewById(R.id.arrow_add_frame);
		mArrowSubFocalLength = (RelativeLayout) findViewById(R.id.arrow_sub_frame);
		// The slot order here fixes the position numbers that showArrowAnimation accepts: slot i
		// answers to position i + 1.
		mImageViewArray[0] = (ImageView) findViewById(R.id.arrow_up);
		mImageViewArray[1] = (ImageView) findViewById(R.id.arrow_down);
		mImageViewArray[2] = (ImageView) findViewById(R.id.arrow_left);
		mImageViewArray[3] = (ImageView) findViewById(R.id.arrow_right);
		mImageViewArray[4] = (ImageView) findViewById(R.id.arrow_left_up);
		mImageViewArray[5] = (ImageView) findViewById(R.id.arrow_left_down);
		mImageViewArray[6] = (ImageView) findViewById(R.id.arrow_right_up);
		mImageViewArray[7] = (ImageView) findViewById(R.id.arrow_right_down);
		// The four corners of each focal-length set are always started, stopped and hidden
		// together, so their slot order has no effect.
		mAddFocalLengthArray[0] = (ImageView) findViewById(R.id.arrow_add_left_down);
		mAddFocalLengthArray[1] = (ImageView) findViewById(R.id.arrow_add_left_up);
		mAddFocalLengthArray[2] = (ImageView) findViewById(R.id.arrow_add_right_down);
		mAddFocalLengthArray[3] = (ImageView) findViewById(R.id.arrow_add_right_up);
		mSubFocalLengthArray[0] = (ImageView) findViewById(R.id.arrow_sub_left_down);
		mSubFocalLengthArray[1] = (ImageView) findViewById(R.id.arrow_sub_left_up);
		mSubFocalLengthArray[2] = (ImageView) findViewById(R.id.arrow_sub_right_down);
		mSubFocalLengthArray[3] = (ImageView) findViewById(R.id.arrow_sub_right_up);
	}

	/**
	 * 设置该窗口是否是从多屏幕的双击转变为单屏幕
	 * 
	 * @param is
	 */
	public void setIsFromMultiToOneByDoubleClick(boolean is)
	{
		mIsFromMultiToOneByDoubleClick = is;
	}

	/**
	 * 判断该窗口是否是从多屏幕的双击转变为单屏幕
	 * 
	 * @return
	 */
	public boolean isFromMultiToOneByDoubleClick()
	{
		return mIsFromMultiToOneByDoubleClick;
	}

	public LinearLayout getWindowSurfaceViewBG()
	{
		return mWindowSurfaceViewBG;
	}

	/**
	 * 获得中间显示只含TextView的视图
	 * 
	 * 
	 * @return
	 */
	public WindowLinearLayout getWindowLayout()
	{
		return mWindowLayout;
	}

	public TextView getWindowInfoText()
	{
		return mWindowInfoText;
	}

	public CustomSurfaceView getSurfaceView()
	{
		return mSurfaceView;
	}

	public ProgressBar getProgressBar()
	{
		return mProgressBar;
	}

	public ImageView getFlashImageView()
	{
		return mFlashImageView;
	}

	public ImageView getRefreshImageView()
	{
		return mRefreshImageView;
	}

	public ImageView getAddChannelImageView()
	{
		return mAddChannelImageView;
	}

	public void setScreenIndex(int screen)
	{
		mScreenIndex = screen;
	}

	public int getScreenIndex()
	{
		return mScreenIndex;
	}

	public void setRowIndex(int row)
	{
		mRowIndex = row;
	}

	public int getRowIndex()
	{
		return mRowIndex;
	}

	public void setColumnIndex(int column)
	{
		mColumnIndex = column;
	}

	public int getColumnIndex()
	{
		return mColumnIndex;
	}

	public boolean isHavePlayingChannel()
	{
		return mIsHavePlayingChannel;
	}

	public void setHavePlayingChannel(boolean is)
	{
		mIsHavePlayingChannel = is;
	}

	public int getWindowSerial()
	{
		return mWindowSerial;
	}

	public void setWindowSerial(int serial)
	{
		mWindowSerial = serial;
	}

	/**
	 * 设置箭头的动画
	 * 
	 * @param iStopFlag
	 * @param position
	 */
	public void showArrowAnimation(boolean iStopFlag, int position)
	{
		// With iStopFlag false, only the arrow at slot position - 1 is shown and animated, and
		// every other arrow is stopped and hidden. With iStopFlag true, all eight are stopped and
		// hidden and position is ignored.
		if (!iStopFlag)
		{
			for (int i = 0; i <= 7; i++)
			{
				// Example: position 3 matches i = 2, the left arrow. Position 0, a negative value,
				// or any value above 8 matches no slot, so all arrows end up stopped and hidden.
				if (i == position - 1)
				{
					mImageViewArray[i].setVisibility(View.VISIBLE);
					// Every arrow's background must be an AnimationDrawable, or this cast throws
					// ClassCastException.
					AnimationDrawable animation = (AnimationDrawable) mImageViewArray[i]
							.getBackground();
					animation.start();
				}
				else
				{
					AnimationDrawable animation = (AnimationDrawable) mImageViewArray[i]
							.getBackground();
					animation.stop();
					mImageViewArray[i].setVisibility(View.INVISIBLE);
				}
			}
		}
		else
		{
			for (int i = 0; i <= 7; i++)
			{
				AnimationDrawable animation = (AnimationDrawable) mImageViewArray[i]
						.getBackground();
				animation.stop();
				mImageViewArray[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * With iStopFlag false, command 11 stops and hides the minus set and then shows and animates
	 * the plus set; any other command id does the reverse. With iStopFlag true, only the set that
	 * matches the command is stopped and hidden, and the other set is left as it was.
	 */
	public void showFocalLengthAnimation(boolean iStopFlag, int iCommandID)
	{
		if (!iStopFlag)
		{
			// 11: 焦距加命令
			if (11 == iCommandID)
			{
				/** 焦距减-设置动画为静止,设置该焦距减不可见 */
				for (int i = 0; i < mSubFocalLengthArray.length; i++)
				{
					AnimationDrawable animation = (AnimationDrawable) mSubFocalLengthArray[i]
							.getBackground();
					animation.stop();
					mSubFocalLengthArray[i].setVisibility(View.INVISIBLE);
				}
				// The surrounding frame is hidden along with its four arrows, so the whole minus
				// indicator disappears.
				mArrowSubFocalLength.setVisibility(View.INVISIBLE);
				// 设置焦距加+,设置该焦距加可见
				mArrowAddFocalLength.setVisibility(View.VISIBLE);
				for (int i = 0; i < mAddFocalLengthArray.length; i++)
				{
					mAddFocalLengthArray[i].setVisibility(View.VISIBLE);
					AnimationDrawable animation = (AnimationDrawable) mAddFocalLengthArray[i]
							.getBackground();
					animation.start();
				}
			}
			else
			{
				/** 焦距加+设置动画为静止,设置该焦距加不可见 */
				for (int i = 0; i < mAddFocalLengthArray.length; i++)
				{
					AnimationDrawable animation = (AnimationDrawable) mAddFocalLengthArray[i]
							.getBackground();
					animation.stop();
					mAddFocalLengthArray[i].setVisibility(View.INVISIBLE);
				}
				mArrowAddFocalLength.setVisibility(View.INVISIBLE);
				// 设置焦距减-,设置该焦距减可见
				mArrowSubFocalLength.setVisibility(View.VISIBLE);
				for (int i = 0; i < mSubFocalLengthArray.length; i++)
				{
					mSubFocalLengthArray[i].setVisibility(View.VISIBLE);
					AnimationDrawable animation = (AnimationDrawable) mSubFocalLengthArray[i]
							.getBackground();
					animation.start();
				}
			}
		}
		else
		{
			// Example: a stop with command 11 hides only the plus set, while a stop with 12 or 0
			// hides only the minus set. The stop call must therefore carry the same command id as
			// the start call to clear what that call showed.
			if (11 == iCommandID)
			{
				/** 焦距+设置动画为静止,设置该焦距+不可见 */
				for (int i = 0; i < mAddFocalLengthArray.length; i++)
				{
					AnimationDrawable animation = (AnimationDrawable) mAddFocalLengthArray[i]
							.getBackground();
					animation.stop();
					mAddFocalLengthArray[i].setVisibility(View.INVISIBLE);
				}
				mArrowAddFocalLength.setVisibility(View.INVISIBLE);
			}
			else
			{
				/** 焦距减-设置动画为静止,设置该焦距减不可见 */
				for (int i = 0; i < mSubFocalLengthArray.length; i++)
				{
					AnimationDrawable animation = (AnimationDrawable) mSubFocalLengthArray[i]
							.getBackground();
					animation.stop();
					mSubFocalLengthArray[i].setVisibility(View.INVISIBLE);
				}
				mArrowSubFocalLength.setVisibility(View.INVISIBLE);
			}
		}
	}

	public PTZPopFrame getPTZPopFrame()
	{
		return mPTZPopFrame;
	}

	public RelativeLayout getAllArrowFrame()
	{
		return mAllArrowContainer;
	}

	/**
	 * INVISIBLE, not GONE, keeps the frame's space in the layout, so hiding it does not shift the
	 * other children.
	 */
	public void setRecordFrameVisible(boolean isVisible)
	{
		if (isVisible)
		{
			mRecordFrame.setVisibility(View.VISIBLE);
		}
		else
		{
			mRecordFrame.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置该窗口的区域信息,用于鱼眼云台效果
	 * 
	 * @param rect
	 */
	public void setCGRect(CGRect rect)
	{
		// Copies the four edges rather than keeping the caller's object, so later changes to rect
		// do not reach this window. rect must not be null.
		mRect.setLeft(rect.getLeft());
		mRect.setRight(rect.getRight());
		mRect.setTop(rect.getTop());
		mRect.setBottom(rect.getBottom());
	}

	/**
	 * 获取该窗口的区域信息,用于鱼眼云台效果
	 */
	public CGRect getCGRect()
	{
		// Returns the owned instance itself, so a caller that edits it changes the region stored
		// for this window.
		return mRect;
	}
}
