/*
 * Stand-in for the AMap SDK's Marker (com.amap.api.maps), written from this app's callers: a marker on the map
 * with its icon and the caller's object; a new icon redraws the map.
 */
package com.amap.api.maps.model;

import android.view.View;

public class Marker {
    private final View mMapView;
    private final LatLng mPosition;
    private BitmapDescriptor mIcon;
    private Object mObject;

    public Marker(View mapView, MarkerOptions options) {
        mMapView = mapView;
        mPosition = options.getPosition();
        mIcon = options.getIcon();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
        mMapView.invalidate();
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }
}
