/*
 * A plain data holder for one picture or video. The type defaults to PICTURE. Only the selection
 * flag is meant to change after building; the thumbnail adapter reads it to show the selected
 * mark.
 */
package com.pelnezo.ivms8700.images.bean;

/**
 * 本地(或消息中)的一张图片或一段录像
 */
public class Image {

	public enum ImageType {
		PICTURE, VIDEO
	}

	private ImageType mType = ImageType.PICTURE;
	private String mName;
	private String mImagePath;
	private String mThumbnailsPath;
	/** 日期(yyyy-MM-dd)，即所在文件夹名 */
	private String mDate;
	private long mLastModified;
	/**
	 * Toggled by callers during multi-select and read by the thumbnail grid to show or hide the
	 * selected mark.
	 */
	private boolean mIsSelected = false;

	public Image() {
	}

	public Image(ImageType type, String name, String imagePath, String thumbnailsPath, String date,
			long lastModified) {
		mType = type;
		mName = name;
		mImagePath = imagePath;
		mThumbnailsPath = thumbnailsPath;
		mDate = date;
		mLastModified = lastModified;
	}

	public ImageType getType() {
		return mType;
	}

	public void setType(ImageType type) {
		mType = type;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getImagePath() {
		return mImagePath;
	}

	public void setImagePath(String imagePath) {
		mImagePath = imagePath;
	}

	public String getThumbnailsPath() {
		return mThumbnailsPath;
	}

	public String getDate() {
		return mDate;
	}

	public boolean isSelected() {
		return mIsSelected;
	}

	public void setSelected(boolean selected) {
		mIsSelected = selected;
	}

	/**
	 * 按最后修改时间比较
	 */
	public int compareToByLastModified(Image another) {
		// Compares explicitly instead of subtracting, because the difference of two longs can
		// overflow when cast to int. The result is only -1, 0 or 1, which sorts oldest first.
		if (mLastModified == another.mLastModified) {
			return 0;
		}
		return mLastModified > another.mLastModified ? 1 : -1;
	}
}
