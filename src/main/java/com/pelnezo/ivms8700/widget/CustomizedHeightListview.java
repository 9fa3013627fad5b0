/*
 * A ListView that limits its own height to a size taken from a dimension resource, so a long list
 * scrolls inside that height instead of growing.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.util.Logger;

public class CustomizedHeightListview extends ListView {

	public CustomizedHeightListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int height = getMeasuredHeight();
		
		Logger.i(TAG, "onMeasure called, listview height is " + height);
		// A list taller than the cap gets a fixed layout height equal to the cap, and
		// setLayoutParams asks for a new layout pass. The measurement from this pass stays
		// uncapped.
		if(height > MAX_HEIGHT){
			height = MAX_HEIGHT;
			
			ViewGroup.LayoutParams lp = getLayoutParams();
			lp.height = height;
			setLayoutParams(lp);
		}
	}

	private static final String TAG = CustomizedHeightListview.class.getName();
	/**
	 * This is read once, when the class is first initialised, so MyApplication.getInstance() must
	 * already return the application by then.
	 */
	private static final int MAX_HEIGHT = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.visit_dialog_max_height);
	
}
