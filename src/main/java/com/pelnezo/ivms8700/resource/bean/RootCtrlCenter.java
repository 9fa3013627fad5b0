/*
 * Simple XML mapping of a root node with an id, a name and a node type. Every element is optional,
 * so missing values read as 0 or null.
 */
package com.pelnezo.ivms8700.resource.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 根资源中心(getRootNodeBySyscode 返回的 Params)
 */
@Root
public class RootCtrlCenter {

	@Element(required = false)
	private int id;

	@Element(required = false)
	private String name;

	@Element(required = false)
	private String nodeType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	@Override
	public String toString() {
		// Built for logging; a null name or nodeType prints as "null".
		return "RootCtrlCenter [id=" + id + ", name=" + name + ", nodeType=" + nodeType + "]";
	}
}
