/*
 * Mutable holder for an image byte buffer, its size and the picture width and height, all public
 * and starting as null and zeros.
 */
package com.pelnezo.ivms8700.component;

public class JpegData {
	public byte[] jpegBuffer = null;
	public int jpegSize = 0;
	public int picWidth = 0;
	public int picHeight = 0;
	
	public JpegData() {
		
	}
}
