/*
 * Declares a single no-argument callback, onDeleteImage, for implementers to receive.
 */
package com.pelnezo.ivms8700.images;

public interface OnDeleteImageListener {

    public void onDeleteImage();

}
