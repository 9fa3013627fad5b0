package com.pelnezo.ivms8700.widget;

/**
 * For pager adapters that also supply an icon resource for each page index.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    /**
     * Get the number of pages in the adapter
     *
     * @return Number of pages the adapter will produce
     */
    int getCount();
}
