/*
 * Stand-in for the AMap SDK's BitmapDescriptorFactory (com.amap.api.maps), written from this app's callers: makes
 * marker icons.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
