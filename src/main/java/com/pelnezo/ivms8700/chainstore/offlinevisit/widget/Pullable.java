/*
 * Declares two checks: whether the implementer can currently be pulled down, or up.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.widget;

public interface Pullable {
    boolean canPullDown();

    boolean canPullUp();
}
