/*
 * One entry in a message's thread: author, text, handle time, and the type code that tells marks
 * apart from plain comments.
 */
package com.pelnezo.ivms8700.msgcentre.bean;

/**
 * 消息的一条评论或标记
 */
public class MsgComment {
	/** 评论人 */
	private String name;
	private String content;
	private long handleTime;
	/** 0:标记未处理 1:标记已处理 2:评论 */
	private int type;

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public long getHandleTime() {
		return handleTime;
	}

	public int getType() {
		return type;
	}
}
