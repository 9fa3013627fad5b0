/*
 * Stand-in for the AMap SDK's AMap (com.amap.api.maps), written from this app's callers. No map tiles: it keeps the
 * markers and the camera area, places the markers in its MapView by a plain linear projection of that area, and
 * calls the marker click listener for a tapped marker, else the map click listener with the tapped point.
 */
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final View mMapView;
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The whole world until the camera is moved. */
    private CameraUpdate mCamera = new CameraUpdate(new LatLngBounds(new LatLng(-90, -180), new LatLng(90, 180)), 0);
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMapClickListener mOnMapClickListener;

    AMap(View mapView) {
        mMapView = mapView;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mMapView, options);
        mMarkers.add(marker);
        mMapView.invalidate();
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        mMapView.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update;
        mMapView.invalidate();
    }

    /**
     * Longitude here, and latitude in y(), are spread linearly across the padded view. The AMap
     * SDK uses a Mercator projection instead, so latitudes away from the equator land elsewhere
     * there.
     */
    private float x(double longitude) {
        double west = mCamera.mBounds.southwest.longitude;
        double east = mCamera.mBounds.northeast.longitude;
        int width = mMapView.getWidth() - 2 * mCamera.mPadding;
        return east == west ? mMapView.getWidth() / 2f
                : (float) (mCamera.mPadding + (longitude - west) / (east - west) * width);
    }

    private float y(double latitude) {
        double south = mCamera.mBounds.southwest.latitude;
        double north = mCamera.mBounds.northeast.latitude;
        int height = mMapView.getHeight() - 2 * mCamera.mPadding;
        return north == south ? mMapView.getHeight() / 2f
                : (float) (mCamera.mPadding + (north - latitude) / (north - south) * height);
    }

    /** Each marker's icon stands with its bottom centre on the marker's point. */
    void draw(Canvas canvas) {
        for (Marker marker : mMarkers) {
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            float x = x(marker.getPosition().longitude);
            float y = y(marker.getPosition().latitude);
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), mPaint);
            } else {
                canvas.drawCircle(x, y, 8, mPaint);
            }
        }
    }

    void onTap(float tapX, float tapY) {
        for (int i = mMarkers.size() - 1; i >= 0; i--) {
            Marker marker = mMarkers.get(i);
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            int w = icon == null ? 16 : icon.getWidth();
            int h = icon == null ? 16 : icon.getHeight();
            float x = x(marker.getPosition().longitude);
            float y = y(marker.getPosition().latitude) + (icon == null ? 8 : 0);
            if (tapX >= x - w / 2f && tapX <= x + w / 2f && tapY >= y - h && tapY <= y) {
                if (mOnMarkerClickListener != null) {
                    // The listener's boolean result is ignored in this stub. In the AMap SDK,
                    // returning false lets the map also run its default marker handling, such as
                    // moving to the marker.
                    mOnMarkerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(toLatLng(tapX, tapY));
        }
    }

    private LatLng toLatLng(float tapX, float tapY) {
        LatLngBounds b = mCamera.mBounds;
        int p = mCamera.mPadding;
        double lng = b.southwest.longitude + (b.northeast.longitude - b.southwest.longitude)
                * (tapX - p) / Math.max(1, mMapView.getWidth() - 2 * p);
        double lat = b.northeast.latitude - (b.northeast.latitude - b.southwest.latitude)
                * (tapY - p) / Math.max(1, mMapView.getHeight() - 2 * p);
        return new LatLng(lat, lng);
    }
}
