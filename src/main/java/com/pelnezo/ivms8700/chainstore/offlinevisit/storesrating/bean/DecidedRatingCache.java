/*
 * Collects a finished rating: picture paths, a message, a list of RatingParent and the user name
 * read from Config when the instance is built. getPictures returns a copy, but getParents returns
 * the live list.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating.bean;

import com.pelnezo.ivms8700.data.Config;

import java.util.ArrayList;
import java.util.List;

public class DecidedRatingCache {
	
	private List<String> pictures = null;
	private String msg = null;
	private String username = null;
	private List<RatingParent> parents = null;
	
	public DecidedRatingCache() {
		pictures = new ArrayList<String>();
		parents = new ArrayList<RatingParent>();
		username = Config.getIns().getName();
	}
	
	public List<String> getPictures() {
		return new ArrayList<String>(pictures);
	}
	
	/**
	 * Appends to the stored list instead of replacing it, so two calls keep both batches; a null
	 * argument throws.
	 */
	public void setPictures(List<String> pictures) {
		this.pictures.addAll(pictures);
	}
	
	public String getMsg() {
		return msg == null ? null : new String(msg);
	}
	
	public String getUsername() {
		return username == null ? null : new String(username);
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public List<RatingParent> getParents() {
		return parents;
	}
	
	public void setParents(List<RatingParent> parents) {
		this.parents.addAll(parents);
	}

}
