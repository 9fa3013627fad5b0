/*
 * Wraps the XML response that carries one camera: a Status code, a Description text, and a nested
 * CameraInfo parsed from the Params element. Because Params is optional, getParams returns null
 * when the response has no such element, so callers must check it before reading camera fields.
 */
package com.pelnezo.ivms8700.live.business;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 获取CameraInfo的XML数据实体类
 */
@Root
public class CameraInfoBody {

	@Element(required = false)
	private int Status;

	@Element(required = false)
	private String Description;
	@Element(required = false)
	private CameraInfo Params;

	public CameraInfoBody() {
		super();
	}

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

	public CameraInfo getParams() {
		return Params;
	}

	public void setParams(CameraInfo params) {
		this.Params = params;
	}

	@Override
	public String toString() {
		return "CameraInfoBody [Status=" + Status + ", Description=" + Description + ", Params=" + Params + "]";
	}

}
