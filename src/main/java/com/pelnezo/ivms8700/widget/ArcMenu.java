package com.pelnezo.ivms8700.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnezo.ivms8700.R;

/**
 * 弧形菜单: the items stand on a half circle above a centre button at the bottom middle.
 * Choosing an item, or the centre button, closes the menu (the dialog that shows it).
 */
public class ArcMenu extends FrameLayout {

	private final ArcLayout mArcLayout;

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mArcLayout = new ArcLayout(context);
		addView(mArcLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		ImageView hint = new ImageView(context);
		hint.setImageResource(R.drawable.images_cancel_btn_selector);
		hint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mArcLayout.close();
			}
		});
		addView(hint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	public ArcLayout getmArcLayout() {
		return mArcLayout;
	}

	public void addItem(View item, final OnClickListener listener) {
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mArcLayout.close();
				listener.onClick(v);
			}
		});
		mArcLayout.addView(item);
	}

	/** Lays its children out, left to right, on a half circle around its bottom middle */
	public static class ArcLayout extends ViewGroup {
		private AlertDialog mAlertDialog;
		private FrameLayout mFrameLayout;

		public ArcLayout(Context context) {
			super(context);
		}

		public void setAlertDialog(AlertDialog alertDialog) {
			mAlertDialog = alertDialog;
		}

		/** The button that opened the menu: shown again when the menu closes */
		public void setFrameLayout(FrameLayout frameLayout) {
			mFrameLayout = frameLayout;
		}

		public void close() {
			if (mAlertDialog != null) {
				mAlertDialog.dismiss();
			}
			if (mFrameLayout != null) {
				mFrameLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
					getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int count = getChildCount();
			int maxChild = 0;
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				maxChild = Math.max(maxChild, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
			}
			int centerX = (r - l) / 2;
			int centerY = (b - t) - maxChild / 2;
			int radius = Math.min(centerX, centerY) - maxChild / 2;
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				// from the left (180 degrees) over the top to the right (360 degrees)
				double angle = Math.toRadians(count == 1 ? 270 : 180 + 180.0 * i / (count - 1));
				int x = centerX + (int) (radius * Math.cos(angle));
				int y = centerY + (int) (radius * Math.sin(angle));
				int w = child.getMeasuredWidth();
				int h = child.getMeasuredHeight();
				child.layout(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
			}
		}
	}
}
