/*
 * Leaf item of a rating with an ID, a display name, a score and a score width, checked once when
 * built.
 */
package com.pelnezo.ivms8700.chainstore.offlinevisit.storesrating.bean;

import android.text.TextUtils;

public class RatingChild {
	
	private int id;
	private String name;
	private int score;
	private int scoreWidth;
	
	/**
	 * Throws a plain Exception for a negative id or scoreWidth, a null or empty name, or a score
	 * below -1; setScore later skips these checks.
	 */
	public RatingChild(int id, String name, int score, int scoreWidth) throws Exception {
		if (id < 0 || TextUtils.isEmpty(name) || score < -1 || scoreWidth < 0)
			throw new Exception("RatingChild constructor error");
		
		this.id = id;
		this.name = name;
		this.score = score;
		this.scoreWidth = scoreWidth;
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

	public int getScoreWidth() {
		return scoreWidth;
	}

}
