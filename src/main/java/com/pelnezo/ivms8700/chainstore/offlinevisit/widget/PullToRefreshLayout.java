/*
 * Stacks a text head, the single inflated content view and a text foot, then shifts all three by
 * the current pull distance on each layout pass. dispatchTouchEvent turns finger movement into a
 * damped pullDownY or pullUpY and moves a small state machine. On release past the threshold it
 * calls the listener and parks the head or foot in view. refreshFinish or loadmoreFinish then
 * shows a result for a moment, and back animates everything to rest. The content view decides
 * through Pullable whether a pull may start.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;

/**
 * 下拉刷新、上拉加载的布局：顶部为刷新头，中间为布局里唯一的Pullable子控件，底部为加载尾。
 * 内容可下拉时拉过刷新头的高度松手即刷新，可上拉时拉过加载尾的高度松手即加载更多；
 * 完成后调用refreshFinish/loadmoreFinish(0成功，1失败)收回。
 */
public class PullToRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    private static final int SUCCEED = 0;
    /** 结果提示显示的时间 */
    private static final long RESULT_SHOW_TIME = 800;

    /**
     * State runs INIT, then RELEASE_TO_REFRESH or RELEASE_TO_LOAD while dragging, then REFRESHING
     * or LOADING after release, then DONE while the result shows, and then INIT again.
     */
    private int state = INIT;
    private OnRefreshListener mListener;
    /** 下拉的距离(>=0)和上拉的距离(<=0) */
    private float pullDownY = 0;
    private float pullUpY = 0;
    private float lastY;
    /** 刷新头、加载尾的高度，拉过这个距离松手即刷新/加载 */
    private final int refreshDist;
    private final TextView headView;
    private final TextView footView;
    private View pullableView;
    private ValueAnimator backAnimator;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is 60 dp in pixels, for example 180 px at density 3. It serves both as the head and
        // foot height and as the release threshold.
        refreshDist = (int) (60 * getResources().getDisplayMetrics().density);
        headView = new TextView(context);
        headView.setGravity(Gravity.CENTER);
        footView = new TextView(context);
        footView.setGravity(Gravity.CENTER);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // It is read before the head and foot are added, so it is the inflated child. That child
        // must implement Pullable, or the cast on move fails.
        pullableView = getChildAt(0);
        addView(headView);
        addView(footView);
        changeState(INIT);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        pullableView.measure(widthMeasureSpec, heightMeasureSpec);
        int width = pullableView.getMeasuredWidth();
        int tipWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int tipHeightSpec = MeasureSpec.makeMeasureSpec(refreshDist, MeasureSpec.EXACTLY);
        headView.measure(tipWidthSpec, tipHeightSpec);
        footView.measure(tipWidthSpec, tipHeightSpec);
        // The layout takes the content's size, so the head above and the foot below lie outside
        // its bounds. They come into view only as the content is offset.
        setMeasuredDimension(width, pullableView.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The offset is the sum of the two pulls. With refreshDist 180 and pullDownY 90, the head
        // spans -90 to 90 and the content starts at 90.
        int offset = (int) (pullDownY + pullUpY);
        int width = pullableView.getMeasuredWidth();
        int height = pullableView.getMeasuredHeight();
        headView.layout(0, offset - refreshDist, width, offset);
        pullableView.layout(0, offset, width, offset + height);
        footView.layout(0, offset + height, width, offset + height + refreshDist);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                // Stopping a return animation lets the finger pick the content up where it
                // currently is.
                if (backAnimator != null) {
                    backAnimator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 拉动有阻力：移动一半的距离
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                Pullable pullable = (Pullable) pullableView;
                // A pull-down continues while already pulled down. It starts on a downward move
                // only if nothing is pulled up, no load is running and the content allows it. The
                // pull-up branch below mirrors this.
                if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && state != LOADING && pullable.canPullDown())) {
                    // Clamping at 0 makes a push back past the rest position stop there instead of
                    // turning into a pull-up.
                    pullDownY = Math.max(0, pullDownY + dy);
                    // Only the drag states are updated, so REFRESHING, LOADING or DONE text is
                    // kept. With refreshDist 180, a pull of 200 gives RELEASE_TO_REFRESH and
                    // dropping back to 170 returns to INIT.
                    if (state == INIT || state == RELEASE_TO_REFRESH) {
                        changeState(pullDownY >= refreshDist ? RELEASE_TO_REFRESH : INIT);
                    }
                } else if (pullUpY < 0 || (dy < 0 && state != REFRESHING && pullable.canPullUp())) {
                    pullUpY = Math.min(0, pullUpY + dy);
                    if (state == INIT || state == RELEASE_TO_LOAD) {
                        changeState(-pullUpY >= refreshDist ? RELEASE_TO_LOAD : INIT);
                    }
                } else {
                    break;
                }
                // The relayout applies the new offset. The event is then turned into a cancel
                // before the children see it.
                requestLayout();
                // 拉动时内容不滚动也不响应点击
                ev.setAction(MotionEvent.ACTION_CANCEL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An action starts only if the pull passed the threshold. back then parks the head
                // or foot at full height for REFRESHING or LOADING, or collapses it otherwise.
                if (state == RELEASE_TO_REFRESH) {
                    changeState(REFRESHING);
                    if (mListener != null) {
                        mListener.onRefresh(this);
                    }
                } else if (state == RELEASE_TO_LOAD) {
                    changeState(LOADING);
                    if (mListener != null) {
                        mListener.onLoadMore(this);
                    }
                }
                back();
                break;
            default:
                break;
        }
        super.dispatchTouchEvent(ev);
        // Always consuming the event keeps the whole gesture here even when no child handles it.
        return true;
    }

    /**
     * 不用拉动直接刷新
     */
    public void autoRefresh() {
        // This jumps straight to the full head height, with no animation.
        pullDownY = refreshDist;
        changeState(REFRESHING);
        requestLayout();
        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    /**
     * 刷新完成
     * @param refreshResult 0成功，1失败
     */
    public void refreshFinish(int refreshResult) {
        // Calls are ignored unless the state is REFRESHING, so a repeated call, or one made while
        // the result shows, does nothing. Any value other than 0 shows the failure text.
        if (state == REFRESHING) {
            showResult(headView, refreshResult == SUCCEED ? R.string.chain_refresh_succeed : R.string.chain_refresh_fail);
        }
    }

    /**
     * 加载更多完成
     * @param refreshResult 0成功，1失败
     */
    public void loadmoreFinish(int refreshResult) {
        if (state == LOADING) {
            showResult(footView, refreshResult == SUCCEED ? R.string.chain_load_succeed : R.string.chain_load_fail);
        }
    }

    /** 显示结果一会儿后收回 */
    private void showResult(TextView tipView, int textId) {
        // While the text shows, DONE blocks the drag-state updates and any further finish calls.
        // After 800 ms the state returns to INIT and the content slides back to rest.
        state = DONE;
        tipView.setText(textId);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                changeState(INIT);
                back();
            }
        }, RESULT_SHOW_TIME);
    }

    private void changeState(int to) {
        // Only the texts for the new state change. DONE has no case, so the result text stays.
        state = to;
        switch (state) {
            case INIT:
                headView.setText(R.string.chain_pull_to_refresh);
                footView.setText(R.string.chain_pull_to_load);
                break;
            case RELEASE_TO_REFRESH:
                headView.setText(R.string.chain_release_to_refresh);
                break;
            case REFRESHING:
                headView.setText(R.string.chain_refreshing);
                break;
            case RELEASE_TO_LOAD:
                footView.setText(R.string.chain_release_to_load);
                break;
            case LOADING:
                footView.setText(R.string.chain_loading_more);
                break;
            default:
                break;
        }
    }

    /** 收回到当前状态的位置：刷新/加载中停在头/尾的高度，否则收起 */
    private void back() {
        final float downTarget = state == REFRESHING ? refreshDist : 0;
        final float upTarget = state == LOADING ? -refreshDist : 0;
        // When both pulls already sit at their targets, no animation is started.
        if (pullDownY == downTarget && pullUpY == upTarget) {
            return;
        }
        if (backAnimator != null) {
            backAnimator.cancel();
        }
        final float downFrom = pullDownY;
        final float upFrom = pullUpY;
        // Each frame interpolates from the start values captured above. For example, pullDownY
        // moving from 240 to a target of 180 is at 210 when the fraction is 0.5.
        backAnimator = ValueAnimator.ofFloat(0f, 1f);
        backAnimator.setDuration(200);
        backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                pullDownY = downFrom + (downTarget - downFrom) * fraction;
                pullUpY = upFrom + (upTarget - upFrom) * fraction;
                requestLayout();
            }
        });
        backAnimator.start();
    }
}
