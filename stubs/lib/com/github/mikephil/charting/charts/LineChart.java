/*
 * Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting), written from this app's callers: a plain
 * chart view that keeps its LineData and draws it as lines over a left value axis and bottom x labels; a touch
 * highlights the nearest value and shows the marker view there. Dragging, scaling and animation are not done.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.Locale;

public class LineChart extends View {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    private LineData mData;
    private MarkerView mMarkerView;
    private Highlight mHighlight;
    private String mDescription = "";
    private String mNoDataTextDescription;
    private boolean mTouchEnabled = true;
    private boolean mHighlightEnabled = true;
    private boolean mHighlightPerDragEnabled = true;
    private boolean mDrawGridBackground = true;

    // plot area and value range of the last draw
    private float mLeft;
    private float mRight;
    private float mTop;
    private float mBottom;
    private float mMin;
    private float mMax;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
    }

    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    /** Drops the data: the chart shows its no-data text. */
    public void clear() {
        mData = null;
        mHighlight = null;
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setMarkerView(MarkerView markerView) {
        mMarkerView = markerView;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setNoDataTextDescription(String description) {
        mNoDataTextDescription = description;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** Not done by this stand-in. */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    /** Not done by this stand-in. */
    public void setDragEnabled(boolean enabled) {
    }

    /** Not done by this stand-in. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** Not done by this stand-in. */
    public void setPinchZoom(boolean enabled) {
    }

    /** Draws at once: no animation in this stand-in. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    private float xPos(int xIndex) {
        int count = mData.getXVals().size();
        return count > 1 ? mLeft + (mRight - mLeft) * xIndex / (count - 1) : (mLeft + mRight) / 2;
    }

    private float yPos(float value) {
        return mBottom - (mBottom - mTop) * (value - mMin) / (mMax - mMin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float d = mDensity;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setPathEffect(null);
        if (mData == null) {
            mPaint.setColor(Color.GRAY);
            mPaint.setTextSize(12 * d);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2, getHeight() / 2, mPaint);
            if (mNoDataTextDescription != null) {
                canvas.drawText(mNoDataTextDescription, getWidth() / 2, getHeight() / 2 + 16 * d, mPaint);
            }
            return;
        }

        mMin = 0;
        mMax = 0;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                mMin = Math.min(mMin, e.getVal());
                mMax = Math.max(mMax, e.getVal());
            }
        }
        if (mMax == mMin) {
            mMax = mMin + 1;
        }
        mLeft = (mAxisLeft.isEnabled() ? 40 : 10) * d;
        // The right axis only changes the right margin here and never draws labels. MPAndroidChart
        // draws the right axis labels whenever that axis is enabled.
        mRight = getWidth() - (mAxisRight.isEnabled() ? 40 : 10) * d;
        mTop = 10 * d;
        mBottom = getHeight() - (mLegend.isEnabled() ? 40 : 24) * d;

        if (mDrawGridBackground) {
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mLeft, mTop, mRight, mBottom, mPaint);
        }

        // left axis: five values with grid lines
        mPaint.setTextSize(mAxisLeft.getTextSize() * d);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        // This stub always draws five evenly spaced values. MPAndroidChart's YAxis picks its
        // labels from its label-count setting and rounds them to readable steps.
        for (int i = 0; i <= 4; i++) {
            float value = mMin + (mMax - mMin) * i / 4;
            float y = yPos(value);
            if (mAxisLeft.isDrawGridLinesEnabled()) {
                mPaint.setColor(Color.LTGRAY);
                mPaint.setPathEffect(mAxisLeft.getGridDashPathEffect());
                canvas.drawLine(mLeft, y, mRight, y, mPaint);
                mPaint.setPathEffect(null);
            }
            if (mAxisLeft.isEnabled()) {
                mPaint.setColor(mAxisLeft.getTextColor());
                String label = String.format(Locale.US, mMax - mMin >= 4 ? "%.0f" : "%.1f", value);
                canvas.drawText(label, mLeft - 4 * d, y + mPaint.getTextSize() / 3, mPaint);
            }
        }

        // x axis: line and every (space + 1)th label
        if (mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setColor(Color.GRAY);
            canvas.drawLine(mLeft, mBottom, mRight, mBottom, mPaint);
        }
        mPaint.setTextSize(mXAxis.getTextSize() * d);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < mData.getXVals().size(); i += mXAxis.getSpaceBetweenLabels() + 1) {
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setColor(Color.LTGRAY);
                canvas.drawLine(xPos(i), mTop, xPos(i), mBottom, mPaint);
            }
            mPaint.setColor(mXAxis.getTextColor());
            canvas.drawText(mData.getXVals().get(i), xPos(i), mBottom + mPaint.getTextSize() + 4 * d, mPaint);
        }

        for (LineDataSet set : mData.getDataSets()) {
            drawDataSet(canvas, set);
        }

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(10 * d);
        if (mLegend.isEnabled()) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            float x = mLeft;
            for (LineDataSet set : mData.getDataSets()) {
                mPaint.setColor(set.getColor());
                // The legend is just each data set's label in its colour. MPAndroidChart also
                // draws a coloured form beside each label.
                canvas.drawText(set.getLabel(), x, getHeight() - 4 * d, mPaint);
                x += mPaint.measureText(set.getLabel()) + 12 * d;
            }
        }
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(mDescription, getWidth() - 4 * d, getHeight() - 4 * d, mPaint);

        drawHighlight(canvas);
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        float d = mDensity;
        if (set.getYVals().isEmpty()) {
            return;
        }
        Path line = new Path();
        for (Entry e : set.getYVals()) {
            if (line.isEmpty()) {
                line.moveTo(xPos(e.getXIndex()), yPos(e.getVal()));
            } else {
                line.lineTo(xPos(e.getXIndex()), yPos(e.getVal()));
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(xPos(set.getYVals().get(set.getYVals().size() - 1).getXIndex()), mBottom);
            fill.lineTo(xPos(set.getYVals().get(0).getXIndex()), mBottom);
            fill.close();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getFillColor());
            mPaint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(set.getLineWidth() * d);
        mPaint.setColor(set.getColor());
        canvas.drawPath(line, mPaint);
        mPaint.setStrokeWidth(0);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(mData.getValueTextSize() * d);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (Entry e : set.getYVals()) {
            float x = xPos(e.getXIndex());
            float y = yPos(e.getVal());
            mPaint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, set.getCircleSize() * d, mPaint);
            if (set.isDrawCircleHoleEnabled()) {
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, set.getCircleSize() * d / 2, mPaint);
            }
            if (set.isDrawValuesEnabled()) {
                mPaint.setColor(mData.getValueTextColor());
                canvas.drawText(String.valueOf(e.getVal()), x, y - 6 * d, mPaint);
            }
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (mHighlight == null) {
            return;
        }
        LineDataSet set = mData.getDataSets().get(mHighlight.getDataSetIndex());
        for (Entry e : set.getYVals()) {
            if (e.getXIndex() == mHighlight.getXIndex()) {
                float x = xPos(e.getXIndex());
                float y = yPos(e.getVal());
                mPaint.setColor(set.getHighLightColor());
                // Only a vertical highlight line is drawn. MPAndroidChart's line chart also draws
                // a horizontal one by default.
                canvas.drawLine(x, mTop, x, mBottom, mPaint);
                if (mMarkerView != null) {
                    mMarkerView.refreshContent(e, mHighlight);
                    mMarkerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    mMarkerView.layout(0, 0, mMarkerView.getMeasuredWidth(), mMarkerView.getMeasuredHeight());
                    canvas.save();
                    canvas.translate(x + mMarkerView.getXOffset(), y + mMarkerView.getYOffset());
                    mMarkerView.draw(canvas);
                    canvas.restore();
                }
                return;
            }
        }
    }

    /** A touch (and a drag, when enabled) highlights the value nearest to it in the first data set. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null || mData.getDataSets().isEmpty()) {
            return false;
        }
        int action = event.getAction();
        if (mHighlightEnabled && (action == MotionEvent.ACTION_DOWN
                || (action == MotionEvent.ACTION_MOVE && mHighlightPerDragEnabled))) {
            int count = mData.getXVals().size();
            int xIndex = count > 1 ? Math.round((event.getX() - mLeft) * (count - 1) / (mRight - mLeft)) : 0;
            // This stub always highlights data set 0 and never clears a highlight on a second tap.
            // MPAndroidChart picks the data set closest to the touch and removes the highlight
            // when the same value is tapped again.
            mHighlight = new Highlight(Math.max(0, Math.min(count - 1, xIndex)), 0);
            invalidate();
        }
        return true;
    }
}
