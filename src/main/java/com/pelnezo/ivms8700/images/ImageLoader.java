/*
 * Decodes local image files off the main thread on a two-thread pool and scales them down by a
 * power of two. The results are cached in an LRU keyed by path and size mode, then handed to the
 * callback on the main thread. The ImageView tag links each view to its latest request.
 */
package com.pelnezo.ivms8700.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片(抓图、缩略图)的异步加载，带内存缓存；加载完成后在主线程回调
 */
public class ImageLoader {

	public interface ImgCallback {
		void refresh(Bitmap img, ImageView imageview);
	}

	/** 缩略图和大图解码时的最大边长 */
	private static final int THUMBNAIL_MAX_SIDE = 256;
	private static final int PICTURE_MAX_SIDE = 1280;

	private static ImageLoader mInstance = null;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> mCache;
	private ExecutorService mExecutor = null;

	private ImageLoader() {
		// The cache budget is one eighth of the heap limit in bytes, matching sizeOf, which counts
		// each bitmap's pixel bytes.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ImageLoader getInstance() {
		if (mInstance == null) {
			mInstance = new ImageLoader();
		}
		return mInstance;
	}

	/**
	 * 加载图片
	 *
	 * @param path 本地文件路径
	 * @param imageView 显示的控件(加载完成时若已用于别的图片则不回调)
	 * @param isThumbnail 是否按缩略图大小解码
	 * @param callback 加载完成的回调(主线程)
	 */
	public synchronized void loadImages(final String path, final ImageView imageView, boolean isThumbnail,
			final ImgCallback callback) {
		final String key = path + (isThumbnail ? "#thumb" : "");
		// Tagging first lets a late result for an older request be dropped when the view has been
		// reused.
		imageView.setTag(key);
		Bitmap cached = mCache.get(key);
		if (cached != null) {
			// A cache hit calls back at once on the caller's thread.
			callback.refresh(cached, imageView);
			return;
		}
		if (mExecutor == null) {
			mExecutor = Executors.newFixedThreadPool(2);
		}
		final int maxSide = isThumbnail ? THUMBNAIL_MAX_SIDE : PICTURE_MAX_SIDE;
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path, maxSide);
				// A file that cannot be decoded is skipped: nothing is cached and no callback
				// fires.
				if (bitmap == null) {
					return;
				}
				mCache.put(key, bitmap);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (key.equals(imageView.getTag())) {
							callback.refresh(bitmap, imageView);
						}
					}
				});
			}
		});
	}

	/**
	 * 停止未完成的加载并清空缓存
	 */
	public synchronized void release() {
		if (mExecutor != null) {
			mExecutor.shutdownNow();
			mExecutor = null;
		}
		mCache.evictAll();
	}

	private static Bitmap decode(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles the sample size while halving once more would still leave a side at or above
		// maxSide. A 4000x3000 file with 1280 stops at 2 and decodes to 2000x1500; with 256 it
		// stops at 8 and gives 500x375.
		while (options.outWidth / (sampleSize * 2) >= maxSide || options.outHeight / (sampleSize * 2) >= maxSide) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
