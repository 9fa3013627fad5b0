/*
 * Holds a Toolbar between left and right arrow images and fades the arrows as the toolbar scrolls.
 * findViews must run after children with these IDs exist; until then every getter returns null.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelnezo.ivms8700.R;

public class ToolbarContainer extends RelativeLayout{
	private ImageView mToolBarLeftControler;
	private ImageView mToolBaRightControler;
	private Toolbar mToolbar = null;

	public ToolbarContainer(Context context) {
		super(context);
	}

	public ToolbarContainer(Context context, AttributeSet attrs){
		super(context,attrs);
	}
	
	public ToolbarContainer(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	public void findViews(){
		mToolBarLeftControler = (ImageView)findViewById(R.id.base_toolbar_container_arrowleft);
		mToolBaRightControler = (ImageView)findViewById(R.id.base_toolbar_container_arrowright);
		mToolbar = (Toolbar)findViewById(R.id.base_toolbar);
		// Left alpha rises with currentX/maxX and right alpha falls by the same amount. For
		// example, currentX 100 and maxX 200 give 127 each. Both arrows must have a background
		// drawable.
		mToolbar.setOnScrollCallBack(new Toolbar.ScrollCallBack() {
			
			@Override
			public void onScroll(int currentX, int currentY, int maxX) {
				Drawable leftDrawable = mToolBarLeftControler.getBackground();
				leftDrawable.setAlpha((int)(currentX * 1.0/maxX * 255));
				
				Drawable rightDrawable = mToolBaRightControler.getBackground();
				rightDrawable.setAlpha((int)((1 - currentX * 1.0/maxX) * 255));
			}
		});
	}
	
	public Toolbar getToolbar(){
		return this.mToolbar;
	}
	
	public ImageView getToolBarLeftControler(){
		return mToolBarLeftControler;
	}
	
	public ImageView getToolBarRightControler(){
		return mToolBaRightControler;
	}
	
	
	
}
