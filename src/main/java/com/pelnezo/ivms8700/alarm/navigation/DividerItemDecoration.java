/*
 * RecyclerView decoration that leaves a gap after every item except the last and paints the
 * divider drawable into that gap. getItemOffsets widens each item's right edge (horizontal) or
 * bottom edge (vertical) by the drawable's intrinsic size, and onDraw places the drawable just
 * past that edge. Both methods must therefore agree on the orientation and on the last-item test.
 */
package com.pelnezo.ivms8700.alarm.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the given drawable between the items of a RecyclerView
 * (orientation: LinearLayoutManager.HORIZONTAL or VERTICAL).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Loaded once; its intrinsic width or height sets the size of the gap.
     */
    private final Drawable mDivider;
    /**
     * Any value other than LinearLayoutManager.HORIZONTAL is treated as vertical.
     */
    private final int mOrientation;

    public DividerItemDecoration(Context context, int drawableResId, int orientation) {
        mDivider = ContextCompat.getDrawable(context, drawableResId);
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, so dividers are drawn only for items currently laid
        // out.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.HORIZONTAL) {
                // Starts just past the child's right margin, inside the gap getItemOffsets
                // reserved.
                int left = child.getRight() + params.rightMargin;
                // Centres the divider vertically in the padded height: with height 100, top and
                // bottom padding 10 each and a drawable 20 high, top = 10 + (100 - 10 - 10 - 20) /
                // 2 = 40.
                int top = parent.getPaddingTop() + (parent.getHeight() - parent.getPaddingTop()
                        - parent.getPaddingBottom() - mDivider.getIntrinsicHeight()) / 2;
                mDivider.setBounds(left, top, left + mDivider.getIntrinsicWidth(), top + mDivider.getIntrinsicHeight());
            } else {
                int top = child.getBottom() + params.bottomMargin;
                // Spans the parent's width between its left and right padding, one drawable height
                // tall.
                mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + mDivider.getIntrinsicHeight());
            }
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last item gets no gap, so no divider trails the list.
        if (isLast(view, parent, state)) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        } else {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        }
    }

    private boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        // Example: with 5 items, position 4 is last because 4 >= 5 - 1.
        return parent.getChildAdapterPosition(view) >= state.getItemCount() - 1;
    }
}
