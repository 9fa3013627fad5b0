/*
 * A horizontally scrolling row of image buttons, one per ItemData, each tagged with an
 * ACTION_ENUM. createToolbar or refreshToolbar rebuilds the row inside a single inner
 * LinearLayout. A click on any button is passed to every registered OnItemClickListener. The
 * set/get methods find a button by action ID and keep its selected or enabled state in step with
 * two parallel ItemData lists. Scroll position goes to an optional ScrollCallBack after each
 * scroll, after each layout and when the view becomes visible. createToolbar must run before
 * refreshToolbar or the state setters, since they read the lists it stores.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.oblatix.push.sdk.utils.Logger;
import com.pelnezo.ivms8700.application.MyApplication;

import java.util.ArrayList;

public class Toolbar extends HorizontalScrollView 
{
	/**
	 * Caps the width divisor in portrait: with more items than this, each cell gets screen width /
	 * MAX_ITEMCOUNT_ONE_SHEET and the rest are reached by scrolling. It is not final, so changing
	 * it affects every Toolbar.
	 */
	public static int MAX_ITEMCOUNT_ONE_SHEET = 5;
	/**
	 * Click receivers, called in the order they were added; a listener added twice is called
	 * twice.
	 */
	private final ArrayList<OnItemClickListener> mItemListenerList = new ArrayList<Toolbar.OnItemClickListener>();
	private ScrollCallBack mScrollCallBack;
	private LinearLayout mContentLinearLayout;
	/**
	 * Items the row is built from, and the list the state setters search by action ID.
	 */
	private ArrayList<ItemData> mItemDataList;
	/**
	 * Paired with mItemDataList by index; the setters mirror selected/enabled into it, so it must
	 * hold at least as many entries.
	 */
	private ArrayList<ItemData> mSyncItemDataList;
	/**
	 * Pixel width of each item cell, set by createToolbar and recomputed by refreshToolbar.
	 */
	private int mItemWidth;

	public static enum ACTION_ENUM 
	{
		CAPTURE_PIC,
		RECORD,
		PTZ,
		QUALITY,
		STOP_ALL,
		VOICE_TALK,
		ALARM,
		PLAY_PAUSE,
		PLAY_SPEED,
		SOUND,
		ENLARGE,
		DELETE_IMAGE,
		SHARE_IMAGE
	}

	/**
	 * State for one button: the action it triggers, its background drawable, and selected/enabled
	 * flags that are copied onto the button each time the row is built.
	 */
	public static class ItemData 
	{
		private boolean mIsSelected = false;
		private boolean mIsEnableed = true;
		ACTION_ENUM mActionID;
		private int mResID;
		
		public ItemData(ACTION_ENUM actionID, int drawableResID) 
		{
			mActionID = actionID;
			mResID = drawableResID;
		}

		public ACTION_ENUM getActionID()
		{
			return mActionID;
		}

		public int getResID() 
		{
			return mResID;
		}
		
		public void setResID(int resId)
		{
			mResID = resId;
		}

		public boolean isSelected() 
		{
			return mIsSelected;
		}

		public void setSelected(boolean isSelected) 
		{
			mIsSelected = isSelected;
		}
		
		public boolean isEnableed()
		{
			return mIsEnableed;
		}
		
		public void setEnableed(boolean isEnableed)
		{
			mIsEnableed = isEnableed;
		}
	}

	/**
	 * Carries its ItemData, so the click handler and the lookups read the action ID from the view
	 * itself.
	 */
	public static class ActionImageButton extends ImageButton 
	{
		private ItemData mItemData;
		private int mItemID;
		
		public ActionImageButton(Context context) 
		{
			super(context);
		}

		public ActionImageButton(Context context, AttributeSet attrs) 
		{
			super(context, attrs);
		}

		public ActionImageButton(Context context, AttributeSet attrs, int defStyle) 
		{
			super(context, attrs, defStyle);
		}
		
		public void setItemData(ItemData itemData)
		{
			mItemData = itemData;
		}

		public ItemData getItemData() 
		{
			return mItemData;
		}
		
		public int getItemID()
		{
			return mItemID;
		}
		
		public void setItemID(int itemID)
		{
			mItemID = itemID;
		}
	}

	/**
	 * Vertical, horizontally centered cell that holds one ActionImageButton.
	 */
	public class ItemLayout extends LinearLayout 
	{
		private ActionImageButton button;

		public ItemLayout(Context context) 
		{
			super(context);
			initLayout();
		}

		public ItemLayout(Context context, AttributeSet attrs) 
		{
			super(context, attrs);
			initLayout();
		}
		
		@SuppressWarnings("deprecation")
		private void initLayout() 
		{
			super.setGravity(Gravity.CENTER_HORIZONTAL);
			super.setPadding(0, 0, 0, 0);
			super.setOrientation(VERTICAL);
		}

		/**
		 * Must be called once before getActionImageButton returns non-null; copies the selected
		 * and enabled flags from itemData as they are at this moment.
		 */
		@SuppressWarnings("deprecation")
		public void initContent(ItemData itemData) 
		{
			button = new ActionImageButton(getContext());
			button.setBackgroundResource(itemData.getResID());
			button.setItemData(itemData);
			button.setSelected(itemData.isSelected());
			button.setEnabled(itemData.isEnableed());
			LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			super.addView(button, params);
			Logger.i("tag", "initContent");
		}

		public ActionImageButton getActionImageButton() 
		{
			return button;
		}
	}

	public Toolbar(Context context) 
	{
		super(context);
		init(context);
	}

	public Toolbar(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context);
	}

	public Toolbar(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Replaces any existing row with one cell per dataList entry, in list order, each itemWidth
	 * pixels wide. Both lists are kept by reference, so later caller edits are seen by
	 * refreshToolbar and the setters.
	 */
	public void createToolbar(ArrayList<ItemData> dataList, ArrayList<ItemData> syncDataList, int itemWidth) 
	{
		mContentLinearLayout.removeAllViews();
		mItemWidth = itemWidth;
		mItemDataList = dataList;
		mSyncItemDataList = syncDataList;
		ItemLayout itemLayout = null;
		LinearLayout.LayoutParams params = null;
		for (ItemData itemData : dataList) 
		{
			itemLayout = new ItemLayout(this.getContext());
			itemLayout.initContent(itemData);
			params = new LinearLayout.LayoutParams(mItemWidth,
					LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			mContentLinearLayout.addView(itemLayout, params);
			itemLayout.getActionImageButton().setOnClickListener(mToolbarItemClickListener);
		}
	}
	
	/**
	 * Recomputes item width from screen width, then rebuilds the row. Landscape splits the width
	 * among size+2 slots: 1920 px and 6 items gives 1920/8 = 240. Portrait splits it among at most
	 * MAX_ITEMCOUNT_ONE_SHEET: 1080 px and 7 items gives 1080/5 = 216, while 3 items gives 360.
	 */
	@SuppressWarnings("deprecation")
	public void refreshToolbar()
	{
		Configuration config = getResources().getConfiguration();
    	if(config.orientation == Configuration.ORIENTATION_LANDSCAPE)
    	{
    		mItemWidth = getResources().getDisplayMetrics().widthPixels/(mItemDataList.size()+2);
    	}
    	else
    	{
    		int itemCount = 0;
    		if (mItemDataList.size() > MAX_ITEMCOUNT_ONE_SHEET)
    		{
    			itemCount = MAX_ITEMCOUNT_ONE_SHEET;
    		}
    		else
    		{
    			itemCount = mItemDataList.size();
    		}
    		mItemWidth = getResources().getDisplayMetrics().widthPixels/itemCount;
    	}
    	
    	// This result replaces the width just computed from the Configuration, so the
    	// application's own landscape flag decides the width that is used.
    	if(MyApplication.getInstance().getScreenInitControl().isLandScape())
    	{
    		mItemWidth = getResources().getDisplayMetrics().widthPixels/(mItemDataList.size()+2);
    	}
    	else
    	{
    		int itemCount = 0;
    		if (mItemDataList.size() > MAX_ITEMCOUNT_ONE_SHEET)
    		{
    			itemCount = MAX_ITEMCOUNT_ONE_SHEET;
    		}
    		else
    		{
    			itemCount = mItemDataList.size();
    		}
    		mItemWidth = getResources().getDisplayMetrics().widthPixels/itemCount;
    	}
    	
		// The rebuild matches createToolbar; each button takes its state from its ItemData, so
		// flags set through the setters survive the rebuild.
		mContentLinearLayout.removeAllViews();
		ItemLayout itemLayout = null;
		LinearLayout.LayoutParams params = null;
		for (ItemData itemData : mItemDataList) 
		{
			itemLayout = new ItemLayout(this.getContext());
			itemLayout.initContent(itemData);
			params = new LinearLayout.LayoutParams(mItemWidth,
					LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			mContentLinearLayout.addView(itemLayout, params);
			itemLayout.getActionImageButton().setOnClickListener(mToolbarItemClickListener);
		}
	}

	/**
	 * Shared by all buttons. Every ACTION_ENUM value is listed, so any click reaches each listener
	 * in turn. A listener must not add or remove listeners inside onItemClick, because the list is
	 * walked with a for-each and would throw ConcurrentModificationException.
	 */
	private OnClickListener mToolbarItemClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			ActionImageButton actionbutton = (ActionImageButton) v;
			switch (actionbutton.getItemData().getActionID())
			{
				case CAPTURE_PIC:
				case RECORD:
				case PTZ:
				case QUALITY:
				case STOP_ALL:
				case VOICE_TALK:
				case ALARM:
				case PLAY_PAUSE:
				case SOUND:
				case ENLARGE:
				case DELETE_IMAGE:
				case SHARE_IMAGE:
				case PLAY_SPEED:
				{
					for (OnItemClickListener listener : mItemListenerList)
					{
						listener.onItemClick(actionbutton);
					}
				}
					break;

				default:
					break;
			}

		}
	};

	/**
	 * Changes both the live button and the stored data, so the state survives refreshToolbar. With
	 * repeated action IDs the view search keeps the last match, while the data loop updates every
	 * matching entry in both lists at the same index.
	 */
	public void setActionImageButtonSelected(ACTION_ENUM buttonActionId, boolean selected)
	{
		ItemLayout itemLayout = null;
		ActionImageButton actionImageButton = null;
		// Every child is cast to ItemLayout, so nothing else may be added to the content row.
		for(int i=0; i<mContentLinearLayout.getChildCount(); i++)
		{
			itemLayout = (ItemLayout)mContentLinearLayout.getChildAt(i);
			if(itemLayout.getActionImageButton().getItemData().getActionID() == buttonActionId)
			{
				actionImageButton = itemLayout.getActionImageButton();
			}
		}

		if(actionImageButton != null)
		{
			actionImageButton.setSelected(selected);
		}
		
		ItemData itemData = null;
		ItemData syncItemData = null;
		for(int i=0; i<mItemDataList.size(); i++)
		{
			itemData = mItemDataList.get(i);
			syncItemData = mSyncItemDataList.get(i);
			if(itemData.getActionID() == buttonActionId)
			{
				itemData.setSelected(selected);
				syncItemData.setSelected(selected);
			}
		}
	}
	
	/**
	 * Reads the state from the live button, not from ItemData, and returns false when no button
	 * has this action.
	 */
	public boolean getActionImageButtonSelected(ACTION_ENUM buttonActionId)
	{
		ItemLayout itemLayout = null;
		ActionImageButton actionImageButton = null;
		for(int i=0; i<mContentLinearLayout.getChildCount(); i++)
		{
			itemLayout = (ItemLayout)mContentLinearLayout.getChildAt(i);
			if(itemLayout.getActionImageButton().getItemData().getActionID() == buttonActionId)
			{
				actionImageButton = itemLayout.getActionImageButton();
			}
		}
		
		if(actionImageButton == null)
		{
			return false;
		}
		
		return actionImageButton.isSelected();
	}
	
	/**
	 * Returns null when no button matches; with repeated action IDs the last one in the row wins.
	 */
	public ActionImageButton getActionImageButton(ACTION_ENUM buttonActionId)
	{
		ItemLayout itemLayout = null;
		ActionImageButton actionImageButton = null;
		for(int i=0; i<mContentLinearLayout.getChildCount(); i++)
		{
			itemLayout = (ItemLayout)mContentLinearLayout.getChildAt(i);
			if(itemLayout.getActionImageButton().getItemData().getActionID() == buttonActionId)
			{
				actionImageButton = itemLayout.getActionImageButton();
			}
		}
		
		if(actionImageButton == null)
		{
			actionImageButton = null;
		}
		
		return actionImageButton;
	}
	
	/**
	 * Same pattern as setActionImageButtonSelected, applied to the enabled flag. A disabled button
	 * does not dispatch clicks, so listeners are not called for it.
	 */
	public void setActionImageButtonEnable(ACTION_ENUM buttonActionId, boolean enable)
	{
		ItemLayout itemLayout = null;
		ActionImageButton actionImageButton = null;
		for(int i=0; i<mContentLinearLayout.getChildCount(); i++)
		{
			itemLayout = (ItemLayout)mContentLinearLayout.getChildAt(i);
			if(itemLayout.getActionImageButton().getItemData().getActionID() == buttonActionId)
			{
				actionImageButton = itemLayout.getActionImageButton();
			}
		}

		if(actionImageButton != null)
		{
			actionImageButton.setEnabled(enable);
		}
		
		ItemData itemData = null;
		ItemData syncItemData = null;
		for(int i=0; i<mItemDataList.size(); i++)
		{
			itemData = mItemDataList.get(i);
			syncItemData = mSyncItemDataList.get(i);
			if(itemData.getActionID() == buttonActionId)
			{
				itemData.setEnableed(enable);
				syncItemData.setEnableed(enable);
			}
		}
	}

	/**
	 * HorizontalScrollView allows only one direct child, so any existing children are cleared
	 * first and all items go in this single LinearLayout.
	 */
	private void init(Context context) 
	{
		super.removeAllViews();
		// 初始化布局
		mContentLinearLayout = new LinearLayout(this.getContext());
		mContentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		mContentLinearLayout.setGravity(Gravity.CENTER);
		super.addView(mContentLinearLayout, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Reports currentX as twice getScrollX and maxX as content width minus visible width.
	 * Scrolling 50 px with a 1200 px row in a 1000 px view gives (100, 0, 200). maxX is zero or
	 * negative when the row fits.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) 
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollCallBack != null) 
		{
			mScrollCallBack.onScroll(this.getScrollX() * 2, 0, (mContentLinearLayout.getMeasuredWidth() - this.getMeasuredWidth()));
		}
	}

	/**
	 * Reports again after layout, when measured widths are current, so indicators match a new or
	 * resized row.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		super.onLayout(changed, l, t, r, b);
		if (mScrollCallBack != null) 
		{
			mScrollCallBack.onScroll(this.getScrollX() * 2, 0, (mContentLinearLayout.getMeasuredWidth() - this.getMeasuredWidth()));
		}
	}

	/**
	 * Reports only when this view becomes visible, so indicators refresh after the view was
	 * hidden.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.VISIBLE) 
		{
			if (mScrollCallBack != null) 
			{
				mScrollCallBack.onScroll(this.getScrollX() * 2, 0, (mContentLinearLayout.getMeasuredWidth() - this.getMeasuredWidth()));
			}
		}
	}

	public void setOnScrollCallBack(ScrollCallBack callBack) 
	{
		mScrollCallBack = callBack;
	}

	public LinearLayout getContentLinearLayout() 
	{
		return mContentLinearLayout;
	}

	public void addListener(OnItemClickListener listener) 
	{
		mItemListenerList.add(listener);
	}

	/**
	 * Removes only the first equal entry.
	 */
	public void removeListener(OnItemClickListener listener) 
	{
		mItemListenerList.remove(listener);
	}

	/**
	 * Receives the clicked button; its ItemData gives the action ID.
	 */
	public interface OnItemClickListener 
	{
		public void onItemClick(ActionImageButton button);
	}



	public interface ScrollCallBack 
	{
		/**
		 * 回调方法，用于ScrollView滑动时，得到横向的滑动距离
		 *
		 * @param currentX
		 *            ScrollView已经滑动的横向距离
		 * @param currentY
		 *            ScrollView已经滑动的纵向距离
		 * @param maxX
		 *            ScrollView可以滑动的最大横向距离
		 */
		public void onScroll(int currentX, int currentY, int maxX);
	}
}
