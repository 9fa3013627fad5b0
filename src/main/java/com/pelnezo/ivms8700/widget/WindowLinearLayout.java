/*
 * Draws a two-pixel frame around its content to show window state: the swap colour while marked
 * replaced, the selection colour while selected, and a transparent stroke otherwise. Selection
 * changes notify an optional listener and redraw at once; the replaced flag is only stored and
 * appears on the next draw.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pelnezo.ivms8700.R;

public class WindowLinearLayout extends LinearLayout
{
    private boolean mIsSelected = false;

    private boolean mIsReplaced = false;

    private int mLayoutWidth;

    private int mLayoutHeight;

    private Paint paint = new Paint();

    private OnViewSelectedListener mSelectedListener;

    public WindowLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public WindowLinearLayout(Context context)
    {
        this(context, null);
    }

    /**
     * Notifies the listener even when the state does not change.
     */
    public void setViewSelected(boolean b)
    {
        this.mIsSelected = b;
        if (mSelectedListener != null)
        {
            mSelectedListener.onViewSelected(b);
        }
        invalidate();
    }

    public boolean isViewSelected()
    {
        return mIsSelected;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Measured size is read on each draw, so the frame follows resizes.
        this.mLayoutWidth = getMeasuredWidth();
        this.mLayoutHeight = getMeasuredHeight();

        if (mLayoutWidth > 0 && mLayoutHeight > 0)
        {

            // The paint is shared across draws, so it is reset before each use.
            paint.reset();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);

            // Replaced takes precedence over selected.
            if (mIsReplaced)
            {
                paint.setColor(getResources().getColor(R.color.window_frame_swaped_color));
            }
            else if (mIsSelected)
            {// 绘制选中时的外边框
                paint.setColor(getResources().getColor(R.color.window_frame_selected_color));
            }
            else
            {
                paint.setColor(Color.TRANSPARENT);
            }

            paint.setAntiAlias(true);
            RectF rectF = new RectF(0, 0, mLayoutWidth, mLayoutHeight);
            canvas.drawRoundRect(rectF, 0, 0, paint);

            // The stroke is centred on the outline, so half of the outer one falls outside the
            // view; this rectangle inset by 2 pixels thickens the frame inward.
            RectF rectBg = new RectF(2, 2,
                    mLayoutWidth - 2,
                    mLayoutHeight - 2);
            canvas.drawRoundRect(rectBg, 0, 0, paint);
        }
    }

    public void setOnViewSelectedListener(OnViewSelectedListener listener)
    {
        this.mSelectedListener = listener;
    }

    public static interface OnViewSelectedListener
    {
        void onViewSelected(boolean b);
    }

    public boolean isReplaced()
    {
        return mIsReplaced;
    }

    public void setViewReplaced(boolean b)
    {
        // Unlike setViewSelected, this neither notifies nor invalidates.
        this.mIsReplaced = b;
    }
}
