/*
 * Static holder for the Universal Image Loader singleton, a scroll listener that pauses loading,
 * and shared display options. options stays null until init runs, and repeated init calls keep the
 * first options built.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.selectpictures;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * 选择/显示照片的图片加载：共用应用里已初始化的ImageLoader，滚动时暂停加载
 */
public class ImageManager {
    public static final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The two true flags pause loading both while the list scrolls and while it flings.
     */
    public static final PauseOnScrollListener pauseScrollListener = new PauseOnScrollListener(imageLoader, true, true);
    public static DisplayImageOptions options;

    /**
     * 初始化显示本地照片缩略图的参数
     */
    public static void init() {
        if (options == null) {
            // The options enable memory caching, apply EXIF orientation, scale to the exact target
            // size, and decode as RGB_565 at 2 bytes per pixel.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
    }
}
