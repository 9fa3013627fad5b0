/*
 * Wraps SubResourceNodeBean entries that sit inside an enclosing Node element, because inline is
 * false. A missing Node element leaves the list null.
 */
package com.pelnezo.ivms8700.resource.bean;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class SubResourceNodeList{
	@ElementList(inline=false, required = false)
	public List<SubResourceNodeBean> Node;

	
	public List<SubResourceNodeBean> getNode() {
		return Node;
	}
	public void setNode(List<SubResourceNodeBean> node) {
		Node = node;
	}

	@Override
	public String toString() {
		return "SubResourceNodeList [Node=" + Node + "]";
	}
	
}
