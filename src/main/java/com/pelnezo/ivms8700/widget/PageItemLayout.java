/*
 * A FrameLayout that inflates the pageitem_layout resource into itself in every constructor, so
 * its child views exist as soon as it is built. Callers can then look up the item frame and text
 * views by id right after construction.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pelnezo.ivms8700.R;

public class PageItemLayout extends FrameLayout {
	private Context mContext;

	public PageItemLayout(Context context) {
		super(context);
		mContext = context;
		buildSubComponent();
	}

	public PageItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		buildSubComponent();
	}

	public PageItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		buildSubComponent();
	}

	/**
	 * With attachToRoot set to true, the inflated views are added as children of this layout
	 * rather than returned as a separate view.
	 */
	private void buildSubComponent() {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.pageitem_layout, this, true);
	}
}
