package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of page items. Single-select mode keeps one index in mSelectIndex. Multi-select mode keeps
 * the state per item and leaves mSelectIndex at -1.
 */
public class PageIndicatorsView extends LinearLayout {
	/**
	 * -1 means no resource is set; createItem then keeps the item's default background.
	 */
	private int mItemDrawableRes = -1;
	private int mSelectIndex = -1;
	private boolean mMultiSelectable;
	private boolean mIsShowPageNumber = false;
	private List<PageItemLayout> mItems = new ArrayList<PageItemLayout>();

	public PageIndicatorsView(Context context) {
		this(context, null);
	}

	/**
	 * <p>
	 * main constructor
	 * <p/>
	 * <p>
	 * it has the following potential view attributes:
	 * <ul>
	 * <li>count</li>
	 * <li>selectIndex</li>
	 * <li>multiSelectable</li>
	 * <li>itemDrawable</li>
	 * <ul/>
	 * </p>
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public PageIndicatorsView(Context context, AttributeSet attrs, int defStyle) {
		// Only attrs reach super; defStyle is used just for reading the styled attributes.
		super(context, attrs);
		context.getTheme().applyStyle(R.style.pageindicators_style, true);

		// load data from attrs
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.PageIndicator, defStyle, 0);
		// These indices follow the attribute order of the PageIndicator styleable.
		int selectIndex = typedArray.getInteger(0, 0);
		boolean multiSelectable = typedArray.getBoolean(2, false);
		int itemCount = typedArray.getInteger(1,
				0);
		Drawable itemDrawable = typedArray
				.getDrawable(3);
		int itemDrawableRes = typedArray.getResourceId(3, -1);
		typedArray.recycle();

		// set attr to view
		setMultiSelectable(multiSelectable);
		setItemCount(itemCount);
		// A resource id is preferred because it is stored and reused for items added later.
		if (itemDrawableRes != -1) {
			setItemDrawable(itemDrawableRes);
		} else if (itemDrawable != null) {
			setItemDrawable(itemDrawable);
		}
		setSelectIndex(selectIndex);
	}

	@SuppressWarnings("deprecation")
	public PageIndicatorsView(Context context, AttributeSet attrs) {
		// Wraps the context in the indicator style and passes the same style as defStyle.
		this(new ContextThemeWrapper(context, R.style.pageindicators_style),
				attrs, R.style.pageindicators_style);
	}

	/**
	 * <p>
	 * change drawable of all items.
	 * <p/>
	 * <p>
	 * value <b>'R.id.liveview_pageindicator_item_layout'</b> should be contained in
	 * each item.
	 * <p/>
	 * 
	 * @param resId
	 *            drawable resource id
	 */
	public void setItemDrawable(int resId) {
		// Stored so that items created later by setItemCount get the same background.
		mItemDrawableRes = resId;
		for (PageItemLayout item : mItems) {
			RelativeLayout itemFrame = (RelativeLayout) item
					.findViewById(R.id.liveview_pageindicator_item_layout);
			itemFrame.setBackgroundResource(resId);
		}
	}

	/**
	 * Not stored: items added afterwards keep the default background.
	 */
	private void setItemDrawable(Drawable drawable) {
		for (PageItemLayout item : mItems) {
			RelativeLayout itemFrame = (RelativeLayout) item
					.findViewById(R.id.liveview_pageindicator_item_layout);
			itemFrame.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * <p>
	 * it is designed to determine whether or not to support switching.
	 * 
	 * @return whether or not to support switching
	 */
	public boolean isMultiSelectable() {
		return mMultiSelectable;
	}

	/**
	 * <p>
	 * is designed to set multi-select mode.
	 * <p/>
	 * <p>
	 * it will clear all items accounting a switch operation.
	 * 
	 * @param multiSelectable
	 */
	public void setMultiSelectable(boolean multiSelectable) {
		// Switching mode deselects every item and resets the index to -1. Setting the current mode
		// again changes nothing.
		if (mMultiSelectable != multiSelectable) {
			for (PageItemLayout item : mItems) {
				item.setSelected(false);
			}
			mSelectIndex = -1;
			mMultiSelectable = multiSelectable;
		}
	}

	/**
	 * Get total page count
	 */
	public int getTotalPage() {
		return mItems.size();
	}

	/**
	 * <p>
	 * set count of items inside
	 * <p/>
	 * <p>
	 * extra items will be removed automatically.
	 * <p/>
	 * 
	 * @param count
	 *            count in indicators, must not be smaller than zero
	 */
	public void setItemCount(int count) throws IllegalArgumentException {
		// Zero is allowed and removes all items.
		if (count < 0) {
			throw new IllegalArgumentException(
					"count cannot be smaller than zero");
		}

		int oldCount = mItems.size();
		if (count > oldCount) {
			// add extra ones
			for (int i = oldCount; i < count; ++i) {
				PageItemLayout item = createItem();
				mItems.add(item);
				addView(item);
			}
		} else if (count < oldCount) {
			// remove extra ones
			for (int i = oldCount - 1; i >= count; --i) {
				PageItemLayout view = mItems.get(i);
				mItems.remove(i);
				removeView(view);
			}
		}
	}

	/**
	 * <p>
	 * get select index, only can be used while multi-selectable is false.
	 * 
	 * @return select index or -1
	 */
	public int getSelectIndex() {
		return mSelectIndex;
	}

	/**
	 * <p>
	 * set select index, only can be used while multi-select is false.
	 * <p/>
	 * <p>
	 * an index out of range deselects all items.
	 * <p/>
	 * 
	 * @param index
	 *            the select index
	 */
	public void setSelectIndex(int index) throws IllegalStateException {
		if (mMultiSelectable) {
			throw new IllegalStateException(
					"cannot get select index under multi-select mode");
		}
		int count = mItems.size();
		// An out-of-range index, including -1, deselects all items.
		if (index < 0 || index >= count) {
			index = -1;
		}
		// clear others
		for (PageItemLayout image : mItems) {
			image.setSelected(false);
			final TextView text = (TextView) image
					.findViewById(R.id.liveview_pageindicator_item_text);
			text.setVisibility(View.GONE);
		}
		// select one
		if (index >= 0) {
			PageItemLayout image = mItems.get(index);
			image.setSelected(true);
			if (isShowPageNumber()) {
				final TextView text = (TextView) image
						.findViewById(R.id.liveview_pageindicator_item_text);
				text.setVisibility(View.VISIBLE);
				// Numbers are 1-based: index 0 shows "1".
				text.setText("" + (index + 1));
			}
		}
		mSelectIndex = index;
	}

	/**
	 * <p>
	 * query whether the item is selected or not.
	 * 
	 * @param index
	 *            the select index
	 * @return true if the item is selected, false if it is not selected or
	 *         the index is out of bound.
	 */
	public boolean isSelected(int index) {
		int count = mItems.size();
		// An out-of-range index returns false instead of throwing.
		return ((index >= 0 && index < count) ? mItems.get(index)
				.isSelected() : false);
	}

	/**
	 * <p>
	 * set select or deselect mode for item, only can be used while multi-select
	 * is true.
	 * 
	 * @param index
	 *            the index
	 * @param selected
	 *            true for select mode, or false
	 */
	public void setSelected(int index, boolean selected)
			throws IllegalStateException {
		if (!mMultiSelectable) {
			throw new IllegalStateException(
					"cannot invoke setSelect(int, boolean) under multi-select mode, use setSelectIndex(int) instead");
		}
		int count = mItems.size();
		if (index >= 0 && index < count) {
			mItems.get(index).setSelected(selected);
		}
	}

	/**
	 * <p>
	 * clear all items and make them to deselect mode
	 */
	public void clear() {
		// Only the items change; getSelectIndex still returns the previous index.
		for (int i = 0; i < mItems.size(); ++i) {
			mItems.get(i).setSelected(false);
		}
	}

	/**
	 * create single item.
	 * 
	 * @return item
	 */
	private PageItemLayout createItem() {
		// PageItemLayout inflates its layout in the constructor, so the frame lookup works right
		// away.
		PageItemLayout item = new PageItemLayout(super.getContext());
		RelativeLayout itemFrame = (RelativeLayout) item
				.findViewById(R.id.liveview_pageindicator_item_layout);
		if (-1 != mItemDrawableRes) {
			itemFrame.setBackgroundResource(mItemDrawableRes);
		}
		return item;
	}

	/**
	 * Takes effect at the next setSelectIndex call; the current display is left as it is.
	 */
	public void setIsShowPageNumber(boolean is) {
		mIsShowPageNumber = is;
	}

	public boolean isShowPageNumber() {
		return mIsShowPageNumber;
	}
}
