/*
 * Params layer of the sub-resource response, holding three optional counts and the NodeList of
 * SubResourceNodeBean entries. The counts are stored as read and are not computed from the list.
 */
package com.pelnezo.ivms8700.resource.bean;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class SubResourceParam {

	/**
	 * 子区域个数
	 */
	@Element(required = false)
	private int controlUnitNum;

	/**
	 * 子地图个数
	 */
	@Element(required = false)
	private int regionNum;

	/**
	 * 摄像机个数
	 */
	@Element(required = false)
	private int resourceNum;

	/**
	 * 列表
	 */
	@ElementList
	private List<SubResourceNodeBean> NodeList;

	public int getControlUnitNum() {
		return controlUnitNum;
	}

	public void setControlUnitNum(int controlUnitNum) {
		this.controlUnitNum = controlUnitNum;
	}

	public int getRegionNum() {
		return regionNum;
	}

	public void setRegionNum(int regionNum) {
		this.regionNum = regionNum;
	}

	public int getResourceNum() {
		return resourceNum;
	}

	public void setResourceNum(int resourceNum) {
		this.resourceNum = resourceNum;
	}

	/**
	 * NodeList is the only element here declared without required=false. Simple XML therefore
	 * rejects a Params element that lacks it instead of leaving the list null.
	 */
	public List<SubResourceNodeBean> getNodeList() {
		return NodeList;
	}

	public void setNodeList(List<SubResourceNodeBean> nodeList) {
		NodeList = nodeList;
	}

	@Override
	public String toString() {
		return "SubResourceParam [controlUnitNum=" + controlUnitNum + ", regionNum=" + regionNum + ", resourceNum="
				+ resourceNum + ", NodeList=" + NodeList + "]";
	}

}
