/*
 * Tells the enclosing pull layout whether a pull may start, using flags that other code sets.
 * Until they are set, pull-down is allowed and pull-up is not.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 可下拉刷新、上拉加载的ExpandableListView：是否可拉由列表的滚动监听设置
 */
public class PullableExpandableListView extends ExpandableListView implements Pullable {
    private boolean pullDown = true;
    private boolean pullUp = false;

    public PullableExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The pull layout reads these flags on every move event, so they must track the list's current
     * position. A stale value allows or blocks pulls wrongly.
     */
    public void setPullDown(boolean pullDown) {
        this.pullDown = pullDown;
    }

    public void setPullUp(boolean pullUp) {
        this.pullUp = pullUp;
    }

    @Override
    public boolean canPullDown() {
        return pullDown;
    }

    @Override
    public boolean canPullUp() {
        return pullUp;
    }
}
