/*
 * Lays out every adapter item in a single row by making the grid exactly as wide as its items plus
 * the gaps between them. The column count equals the item count, and the columns use a fixed width
 * and gap read from dimension resources.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.pelnezo.ivms8700.R;

/**
 * 所有子项排成一行的GridView
 */
public class HorizontalScrollGridView extends GridView {
	public HorizontalScrollGridView(Context context) {
		super(context);
	}

	public HorizontalScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);

		// adapter must not be null, and the view must already have layout params, for example from
		// being inflated inside a parent.
		int itemCount = adapter.getCount();

		ViewGroup.LayoutParams params = getLayoutParams();
		// Example: 4 items that are 100 px wide with a 10 px gap give a width of 440 px, so there
		// is one trailing gap.
		params.width = (imgWidthAndHeight + imgDivideSpace) * itemCount;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;

		setLayoutParams(params);

		setColumnWidth(imgWidthAndHeight);
		setHorizontalSpacing(imgDivideSpace);
		setNumColumns(itemCount);
	}

	/**
	 * Both pixel sizes are read from resources when the view is constructed.
	 */
	private final int imgWidthAndHeight = getResources().getDimensionPixelSize(R.dimen.msg_center_detail_img_width);
	private final int imgDivideSpace = getResources().getDimensionPixelSize(R.dimen.msg_center_detail_img_gridview_horizontal_space);
}
