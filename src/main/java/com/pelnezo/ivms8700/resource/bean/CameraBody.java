/*
 * Top level of the camera list response, holding a status code, its description and a Params
 * element parsed into CameraData. All three elements are optional, so a response without Params
 * makes getParams return null. Callers must check for that before reading the camera list.
 */
package com.pelnezo.ivms8700.resource.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * CDVR的Body
 */

@Root
public class CameraBody {

	/**
	 * 返回状态码
	 */
	@Element(required=false)
	private int Status;
	/**
	 * 状态码描述
	 */
	@Element(required=false)
	private String Description;
	/**
	 * 参数
	 */
	@Element(required=false)
	private CameraData Params;
	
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
	public CameraData getParams() {
		return Params;
	}
	public void setParams(CameraData params) {
		this.Params = params;
	}
	
	@Override
	public String toString() {
		return "CameraBody [Status=" + Status + ", Description=" + Description
				+ ", Params=" + Params + "]";
	}
	
}
