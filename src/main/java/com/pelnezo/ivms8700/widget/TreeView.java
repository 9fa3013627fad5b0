/*
 * Vertical LinearLayout that only stores a TreeViewAdapter for callers. The shorter constructors
 * chain to the three-argument one, so every instance is set vertical.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TreeView extends LinearLayout{
	private TreeViewAdapter adapter;

	public TreeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOrientation(VERTICAL);
	}

	public TreeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TreeView(Context context) {
		this(context,null,0);
	}
	
	public void updateDataToUI(){
		
	}

	public TreeViewAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(TreeViewAdapter adapter) {
		this.adapter = adapter;
	}
	
	
}
