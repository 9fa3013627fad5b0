/*
 * Body node of a record query reply, holding a completion flag and the RecordInfo result.
 */
package com.pelnezo.ivms8700.playback.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 录像信息报文体节点
 */
@Root
public class RecordBody {
	/**
	 * Neither element is required: an absent BComplete reads as 0 and an absent QueryResult as
	 * null.
	 */
	@Element(required = false)
	private int BComplete;
	@Element(required = false)
	private RecordInfo QueryResult;

	public int getBComplete() {
		return BComplete;
	}

	public void setBComplete(int bComplete) {
		BComplete = bComplete;
	}

	public RecordInfo getQueryResult() {
		return QueryResult;
	}

	public void setQueryResult(RecordInfo queryResult) {
		QueryResult = queryResult;
	}
}
