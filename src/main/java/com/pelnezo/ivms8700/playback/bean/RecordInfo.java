/*
 * Holds one record query result parsed by Simple XML: query type, completion flag, error code,
 * segment count, a list play URL, the RecordSegment list and the query id. Every element is
 * optional, so int fields read as 0 and the strings and the list as null when the reply omits
 * them. The accessors only pass values through, with no checks.
 */
package com.pelnezo.ivms8700.playback.bean;

import java.util.LinkedList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 录像查询信息查询结果
 */
@Root
public class RecordInfo {
	@Element(required = false)
	private int QueryType;

	public int getQueryType() {
		return QueryType;
	}

	public void setQueryType(int queryType) {
		QueryType = queryType;
	}

	@Element(required = false)
	private int bRecvAll;
	@Element(required=false)
	private String ErrorCode;
	public String getErrorCode() {
		return ErrorCode;
	}

	public void setErrorCode(String errorCode) {
		ErrorCode = errorCode;
	}

	public int getbRecvAll() {
		return bRecvAll;
	}

	public void setbRecvAll(int bRecvAll) {
		this.bRecvAll = bRecvAll;
	}

	@Element(required = false)
	private int SegmentCount;
	@Element(required = false)
	private String SegmentListPlayUrl;
	/**
	 * Filled from an element list of RecordSegment entries; SegmentCount is parsed on its own and
	 * is never compared with this list's size.
	 */
	@ElementList(required = false)
	private LinkedList<RecordSegment> SegmentList;
	@Element(required = false)
	private String queryuuid;

	public int getSegmentCount() {
		return SegmentCount;
	}

	public void setSegmentCount(int segmentCount) {
		SegmentCount = segmentCount;
	}

	public String getSegmentListPlayUrl() {
		return SegmentListPlayUrl;
	}

	public void setSegmentListPlayUrl(String segmentListPlayUrl) {
		SegmentListPlayUrl = segmentListPlayUrl;
	}

	public LinkedList<RecordSegment> getSegmentList() {
		return SegmentList;
	}

	public void setSegmentList(LinkedList<RecordSegment> segmentList) {
		SegmentList = segmentList;
	}

	public String getQueryuuid() {
		return queryuuid;
	}

	public void setQueryuuid(String queryuuid) {
		this.queryuuid = queryuuid;
	}

}
