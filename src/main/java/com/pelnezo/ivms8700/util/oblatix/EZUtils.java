/*
 * Saves a captured frame as a picture file and, when a path is given, as a thumbnail through
 * CaptureBusiness; a null picture path or a failed picture save raises InnerException with code 0,
 * while the result of the thumbnail save is not checked.
 */
package com.pelnezo.ivms8700.util.oblatix;

import android.graphics.Bitmap;

import com.pelnezo.ivms8700.component.capture.CaptureBusiness;
import com.videogo.exception.InnerException;

/**
 * 萤石播放的工具方法
 */
public class EZUtils {

	/**
	 * 把萤石播放器抓到的图存为图片文件和缩略图文件
	 * 
	 * @throws InnerException 图片文件没有存成
	 */
	public static void saveCapturePictrue(String picPath, String thumbnailPath, Bitmap bitmap) throws InnerException {
		if (picPath == null || !CaptureBusiness.getInstance().createThumbnailsPicture(bitmap, picPath)) {
			throw new InnerException("save capture picture failed: " + picPath, 0);
		}
		if (thumbnailPath != null) {
			CaptureBusiness.getInstance().createThumbnailsPicture(bitmap, thumbnailPath);
		}
	}
}
