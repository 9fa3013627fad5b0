/*
 * Stand-in for the pull-to-refresh library's PullToRefreshBase (com.handmark.pulltorefresh.library), written from
 * this app's callers: a vertical layout around a refreshable view with an indicator at its start and end. Pulling
 * past the start or end by touch (as the mode allows), or setRefreshing(), starts a refresh and calls the listener;
 * onRefreshComplete() ends it. The mode comes from setMode or the layout attribute ptrMode (values/libs.xml).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stacks a start label, the refreshable view and an end label in a column, and shows a pull by
 * changing a label's text and padding; the library instead scrolls this whole layout to reveal its
 * loading layouts.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The library's Mode also has MANUAL_REFRESH_ONLY, which this enum lacks.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Finger distance per pixel of pull. */
    private static final float FRICTION = 2f;

    private final T mRefreshableView;
    private final TextView mHeaderLabel;
    private final TextView mFooterLabel;
    private final int mTouchSlop;
    /** Pull (px) past which a release starts a refresh. */
    private final int mRefreshDistance;

    private Mode mMode;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private float mDownY;
    /** Current pull: > 0 from the start, < 0 from the end. */
    private int mPull;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshDistance = (int) (60 * getResources().getDisplayMetrics().density);

        int modeAttr = getResources().getIdentifier("ptrMode", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {modeAttr});
        mMode = Mode.values()[a.getInt(0, Mode.PULL_FROM_START.ordinal())];
        a.recycle();

        mHeaderLabel = createLabel(context);
        mFooterLabel = createLabel(context);
        mRefreshableView = createRefreshableView(context);
        addHeader((View) mHeaderLabel.getParent());
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView((View) mFooterLabel.getParent(), -1,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The label sits in a frame that shrinks to nothing while the label is gone. */
    private TextView createLabel(Context context) {
        TextView label = new TextView(context);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        label.setPadding(pad, pad, pad, pad);
        label.setGravity(Gravity.CENTER);
        label.setVisibility(GONE);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        return label;
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Places the start indicator; a list view takes it as its header. */
    protected void addHeader(View header) {
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Children given in the layout XML go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /** Calls the listener once, after the first layout of this view. */
    public void setFirstAutoLoadListener(final IFirstAutoLoadListener listener) {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                listener.onFirstAutoLoad();
            }
        });
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setRefreshing() {
        setRefreshing(true);
    }

    /** Starts a refresh from the start (from the end when only that is allowed) and calls the listener. */
    public void setRefreshing(boolean doScroll) {
        // doScroll is ignored and the label appears at once, where the library scrolls the
        // indicator into view only when doScroll is true.
        if (!mRefreshing) {
            startRefresh(mMode != Mode.PULL_FROM_END);
        }
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        showPull(0);
    }

    private void startRefresh(boolean fromStart) {
        mRefreshing = true;
        mPull = 0;
        showLabel(fromStart ? mHeaderLabel : mFooterLabel, "Loading...", 0);
        (fromStart ? mFooterLabel : mHeaderLabel).setVisibility(GONE);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void showPull(int pull) {
        mPull = pull;
        String text = Math.abs(pull) >= mRefreshDistance ? "Release to refresh" : "Pull to refresh";
        if (pull > 0) {
            showLabel(mHeaderLabel, text, pull);
        } else {
            mHeaderLabel.setVisibility(GONE);
        }
        if (pull < 0) {
            showLabel(mFooterLabel, text, -pull);
        } else {
            mFooterLabel.setVisibility(GONE);
        }
    }

    private void showLabel(TextView label, String text, int pull) {
        int pad = label.getPaddingLeft();
        label.setText(text);
        label.setPadding(pad, Math.max(pad, pull / 2), pad, Math.max(pad, pull / 2));
        label.setVisibility(VISIBLE);
    }

    private boolean canPull(float dy) {
        if (dy > 0) {
            return (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH) && isReadyForPullStart();
        }
        return (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH) && isReadyForPullEnd();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches always pass through during a refresh, where the library can keep the pull going
        // while refreshing when scrolling while refreshing is enabled.
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (Math.abs(dy) > mTouchSlop && canPull(dy)) {
                    mDownY = ev.getY();
                    mBeingDragged = true;
                }
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                showPull(canPull(dy) ? (int) (dy / FRICTION) : 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                if (Math.abs(mPull) >= mRefreshDistance) {
                    startRefresh(mPull > 0);
                } else {
                    showPull(0);
                }
                break;
        }
        return true;
    }
}
