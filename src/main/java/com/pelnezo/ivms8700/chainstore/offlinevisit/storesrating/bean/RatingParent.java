/*
 * Rating category node pairing an ID, a name and a score with its RatingChild items.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating.bean;

import android.text.TextUtils;

import java.util.List;

public class RatingParent {
	
	private int id;
	private String name;
	private int score;
	private List<RatingChild> childs;
	
	/**
	 * Requires id >= 0, a non-empty name, score >= -1 and a non-null, non-empty child list, else
	 * throws a plain Exception. The list is kept by reference, and setChilds and setScore skip
	 * these checks.
	 */
	public RatingParent(int id, String name, int score, List<RatingChild> childs) throws Exception {
		if (id < 0 || TextUtils.isEmpty(name) || score < -1 || childs == null || childs.isEmpty())
			throw new Exception("RatingParent constructor error");
		
		this.id = id;
		this.name = name;
		this.score = score;
		this.childs = childs;
	}
	
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getScore() {
		return score;
	}
	
	public void setScore(int score) {
		this.score = score;
	}

	public List<RatingChild> getChilds() {
		return childs;
	}
	
	public void setChilds(List<RatingChild> childs) {
		this.childs = childs;
	}

}
