/*
 * Simple XML bean for a reply with a status code, a description and a RootCtrlCenter payload.
 * Every element is optional, so a missing Status stays 0 and a missing Description or Params stays
 * null. toString lists all three values.
 */
package com.pelnezo.ivms8700.resource.newinterface.bean;

import com.pelnezo.ivms8700.resource.bean.RootCtrlCenter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ControlUnitBody {
	@Element(required = false)
	private int Status;  
	
	@Element(required = false)
	private String Description;
	
	@Element(required = false)
	private RootCtrlCenter Params;
	
	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public RootCtrlCenter getParams() {
		return Params;
	}

	public void setParams(RootCtrlCenter params) {
		Params = params;
	}

	@Override
	public String toString() {
		return "ControlUnitBody [Status=" + Status + ", Description="
				+ Description + ", Params=" + Params + "]";
	}

}
