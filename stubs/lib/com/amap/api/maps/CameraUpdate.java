/*
 * Stand-in for the AMap SDK's CameraUpdate (com.amap.api.maps), written from this app's callers: the area to show,
 * with a padding in pixels.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {
    final LatLngBounds mBounds;
    final int mPadding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        mBounds = bounds;
        mPadding = padding;
    }
}
