/*
 * Defines how captured images are saved: each method writes a full picture or a thumbnail to
 * filePath from JPEG data or a Bitmap and returns whether it succeeded.
 */
package com.pelnezo.ivms8700.component.capture;

import android.graphics.Bitmap;

import com.pelnezo.ivms8700.component.JpegData;

public interface ICaptureBusiness
{
    public boolean createPicture(JpegData jpegData, String filePath);
    
    public boolean createPicture(Bitmap imgBitmap, String filePath);
    
    public boolean createThumbnailsPicture(JpegData jpegData, String filePath);
    
    public boolean createThumbnailsPicture(Bitmap imgBitmap, String filePath);
}
