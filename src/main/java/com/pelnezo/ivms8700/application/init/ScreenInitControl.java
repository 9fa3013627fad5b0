/*
 * Holds screen and layout measurements as plain fields. The constructor reads only the density and
 * the pixel width from the Context's display metrics. The height and every bar, window, padding
 * and control size stay zero until a caller stores them through the matching setter, and each
 * getter returns whatever was last set. Orientation is the one value not stored: isLandScape reads
 * the Context's current configuration on every call, while the stored width keeps the value from
 * construction time.
 */
package com.pelnezo.ivms8700.application.init;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class ScreenInitControl {
    /**
     * Used at construction for the display metrics and again by every isLandScape call, so the
     * same Context serves the object for its whole lifetime.
     */
    private Context mContext = null;

    /**
     * Scale factor from dp to pixels taken from DisplayMetrics; for example, 2.0 means one dp is
     * drawn as two pixels.
     */
    private float mScreenDensity;
    /**
     * Width in pixels as measured when the object was built; it is not refreshed on rotation
     * unless setScreenWidth is called again.
     */
    private int mScreenWidth;
    

    /**
     * Filled only by setAppHeight, not from display metrics, so it reads zero until that setter
     * runs.
     */
    private int mScreenHeight;
    private int mLiveWindowWidth;
    
    
    private int mAllLiveContainerHeight;
    
    private int mWindowInfoHeight;
    
    private int mTitlebarHeight;
    
    private int mControlbarHeight;
    
    private int mToolbarHeight;
    
    private int mLiveWindowHeight;
    
    private boolean mIsTablet;
    
    private int mStatusBarHeight;
    
    private int mSurfaceViewFramePadding;
    
    private int mLandscapeControlWidth;
    
    private int mLandscapeControlHeight;
    
    private int mWindowSpace;

    public ScreenInitControl(Context context) {
        this.mContext = context;
        // Runs init inside the constructor so density and width are ready before any caller asks
        // for them.
        this.init();
    }

    private void init() {
        // widthPixels follows the orientation current at this moment, so a landscape start stores
        // the longer side as the width.
        final DisplayMetrics dm = this.mContext.getResources().getDisplayMetrics();
        this.setScreenDensity(dm.density);
        this.setScreenWidth(dm.widthPixels);
    }

    public void setScreenDensity(float screenDensity) {
        this.mScreenDensity = screenDensity;
    }

    public float getScreenDensity() {
        return this.mScreenDensity;
    }

    public void setScreenWidth(int screenWidth) {
        this.mScreenWidth = screenWidth;
    }

    public int getScreenWidth() {
        return this.mScreenWidth;
    }

    /**
     * Pairs with getScreenHeight; there is no setScreenHeight, so this is the only way to store
     * the height.
     */
    public void setAppHeight(int appHeight) {
        this.mScreenHeight = appHeight;
    }

    public int getScreenHeight() {
        return this.mScreenHeight;
    }

    public void setTitlebarHeight(int height) {
        this.mTitlebarHeight = height;
    }

    public int getTitlebarHeight() {
        return this.mTitlebarHeight;
    }

    public void setControlbarHeight(int height) {
        this.mControlbarHeight = height;
    }

    public int getControlbarHeight() {
        return this.mControlbarHeight;
    }

    public void setToolbarHeight(int height) {
        this.mToolbarHeight = height;
    }

    public int getToolbarHeight() {
        return this.mToolbarHeight;
    }

    /**
     * Pairs with getAllLiveContainerHeight, which reads the same field.
     */
    public void setAllWindowContainerHeight(int height) {
        this.mAllLiveContainerHeight = height;
    }

    public int getAllLiveContainerHeight() {
        return this.mAllLiveContainerHeight;
    }

    public void setLiveWindowWidth(int width) {
        this.mLiveWindowWidth = width;
    }

    public int getLiveWindowWidth() {
        return this.mLiveWindowWidth;
    }

    public void setLiveWindowHeight(int height) {
        this.mLiveWindowHeight = height;
    }

    public int getLiveWindowHeight() {
        return this.mLiveWindowHeight;
    }

    public void setWindowInfoHeight(int height) {
        this.mWindowInfoHeight = height;
    }

    public int getWindowInfoHeight() {
        return this.mWindowInfoHeight;
    }
    
    public void setIsTablet(boolean isTablet) {
        this.mIsTablet = isTablet;
    }
    
    public boolean isTablet() {
        return this.mIsTablet;
    }
    
    public void setStatusBarHeight(int height) {
        this.mStatusBarHeight = height;
    }
    
    public int getStatusBarHeight() {
        return this.mStatusBarHeight;
    }
    
    public void setSurfaceFramePadding(int space) {
        this.mSurfaceViewFramePadding = space;
    }
    
    public int getSurfaceFramePadding() {
        return this.mSurfaceViewFramePadding;
    }
    
    public int getWindowSpace() {
        return this.mWindowSpace;
    }
    
    public void setWindowSpace(int space) {
        this.mWindowSpace = space;
    }
    public void setLandscapeControlWidth(int width) {
        this.mLandscapeControlWidth = width;
    }
    
    public int getLandscapeControlWidth() {
        return this.mLandscapeControlWidth;
    }
    
    public void setLandscapeControlHeight(int height) {
        this.mLandscapeControlHeight = height;
    }
    
    public int getLandscapeControlHeight() {
        return this.mLandscapeControlHeight;
    }
    
    public boolean isLandScape() {
        boolean isLandScape = false;
        // Read fresh on each call, so the answer follows rotations that happened after
        // construction.
        final int orientation = this.mContext.getResources().getConfiguration().orientation;
        switch (orientation) {
        case Configuration.ORIENTATION_LANDSCAPE:
            isLandScape = true;
            break;

        // Portrait, undefined and any other orientation value all fall through to false, so only
        // an explicit landscape configuration reports true.
        case Configuration.ORIENTATION_PORTRAIT:
        default:
            isLandScape = false;
            break;
        }
        return isLandScape;
    }
    

}
