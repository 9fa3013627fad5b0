/*
 * Params layer of the device area response, holding a unit count and the list of ControlUnit
 * entries. The count is stored as read and may differ from the list size. A missing list element
 * leaves the list null rather than empty.
 */
package com.pelnezo.ivms8700.resource.bean;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * ControlUnitBody的Data数据
 */

@Root
public class ControlUnitData {

	/**
	 * 设备区域数量
	 */
	@Element(required=false)
	private int ControlUnitNum;
	
	/**
	 * 设备区域列表
	 */
	@ElementList(required=false)
	private List<ControlUnit> ControlUnitList;
	
	/**
	 * Read from a type attribute on this element, and no accessor exposes it.
	 */
	@Attribute(required=false)
	private String type;
	
	public int getControlUnitNum() {
		return ControlUnitNum;
	}
	public void setControlUnitNum(int controlUnitNum) {
		this.ControlUnitNum = controlUnitNum;
	}
	
	public List<ControlUnit> getControlUnitList() {
		return ControlUnitList;
	}
	public void setControlUnitList(List<ControlUnit> controlUnitList) {
		this.ControlUnitList = controlUnitList;
	}
	@Override
	public String toString() {
		return "ResourceData [ControlUnitNum=" + ControlUnitNum
				+ ", ControlUnitList=" + ControlUnitList + "]";
	}
}
