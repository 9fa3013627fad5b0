/*
 * Top level of the sub-resource response, holding a status code, a description and a Params
 * element parsed into SubResourceParam. Each element is optional here, so a missing Params gives
 * null. Once Params is present, SubResourceParam still requires its NodeList.
 */
package com.pelnezo.ivms8700.resource.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 子资源实体类
 */
@Root
public class SubResourceBody {

	/**
	 * 返回状态码
	 */
	@Element(required = false)
	private int Status;

	/**
	 * 状态描述
	 */
	@Element(required = false)
	private String Description;

	/**
	 * 参数
	 */
	@Element(required = false)
	private SubResourceParam Params;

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

	public SubResourceParam getParams() {
		return Params;
	}

	public void setParams(SubResourceParam params) {
		this.Params = params;
	}

	@Override
	public String toString() {
		return "SubResourceBody [Status=" + Status + ", Description=" + Description + ", Params=" + Params + "]";
	}

}
