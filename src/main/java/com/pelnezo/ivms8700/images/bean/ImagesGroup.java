/*
 * Pairs a date string with its image list and reports the list's size.
 */
package com.pelnezo.ivms8700.images.bean;

import java.util.ArrayList;
import java.util.List;

public class ImagesGroup {

	private String mDateInfo;
	
	private List<Image> mThumbnailList;
	
	public ImagesGroup(String dateInfo,List<Image> thumbnnailList) {
		mDateInfo = dateInfo;
		mThumbnailList = thumbnnailList;
	}
	
	public String getDateInfo() {
		return mDateInfo;
	}
	
	public List<Image> getThumbnailList() {
		return mThumbnailList;
	}
	
    /**
     * Returns a new list holding exactly one placeholder object, whatever the number of images.
     */
    public List<Object> getChildList() {
		List<Object> childList = new ArrayList<Object>();
		childList.add(new Object());
		return  childList;
	}
	
	public int getGroupSize() {
		return mThumbnailList.size();
	}

}
