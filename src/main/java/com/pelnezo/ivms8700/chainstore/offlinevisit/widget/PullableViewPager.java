/*
 * Tells the enclosing pull layout whether a pull may start, using flags set from outside. Until
 * they are set, pull-down is allowed and pull-up is not.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 可下拉刷新、上拉加载的ViewPager：是否可拉由当前页列表的位置设置
 */
public class PullableViewPager extends ViewPager implements Pullable {
    private boolean canPullDown = true;
    private boolean canPullUp = false;

    public PullableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These values are read on every move event, so they must be updated when the current page or
     * its list position changes.
     */
    public void setCanPullDown(boolean canPullDown) {
        this.canPullDown = canPullDown;
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    @Override
    public boolean canPullDown() {
        return canPullDown;
    }

    @Override
    public boolean canPullUp() {
        return canPullUp;
    }
}
