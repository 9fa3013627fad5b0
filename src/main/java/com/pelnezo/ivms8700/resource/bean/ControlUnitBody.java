/*
 * Top level of the device area response, holding a status code, a description and a Params element
 * parsed into ControlUnitData. An absent Status reads as 0.
 */
package com.pelnezo.ivms8700.resource.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 设备区域的Body
 */

@Root
public class ControlUnitBody {

	/**
	 * 返回状态码 
	 */
	@Element(required=false)
	private int Status;
	
	/**
	 * 状态描述
	 */
	@Element(required=false)
	private String Description;
	
	/**
	 * Null when the response has no Params element, so callers of getParams must check before
	 * reading the unit list.
	 */
	@Element(required=false)
	private ControlUnitData Params;
	
	
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		this.Status = status;
	}
	
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		this.Description = description;
	}
	
	public ControlUnitData getParams() {
		return Params;
	}
	public void setParams(ControlUnitData params) {
		this.Params = params;
	}
	@Override
	public String toString() {
		return "ResourceBody [Status=" + Status + ", Description=" + Description
				+ ", Params=" + Params + "]";
	}
	
}
