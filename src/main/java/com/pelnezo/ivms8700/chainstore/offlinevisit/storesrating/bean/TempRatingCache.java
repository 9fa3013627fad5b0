/*
 * Holds a picture path list and a message; getPictures hands out a copy and getMsg a new String,
 * so callers can't change the stored state through them.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating.bean;

import java.util.ArrayList;
import java.util.List;

public class TempRatingCache {
	
	private List<String> pictures = null;
	private String msg = null;
	
	public TempRatingCache() {
		pictures = new ArrayList<String>();
	}
	
	public List<String> getPictures() {
		return new ArrayList<String>(pictures);
	}
	
	/**
	 * Appends to the existing list rather than replacing it.
	 */
	public void setPictures(List<String> pictures) {
		this.pictures.addAll(pictures);
	}
	
	public String getMsg() {
		return msg == null ? null : new String(msg);
	}
	
	public void setMsg(String msg) {
		this.msg = msg;
	}

}
