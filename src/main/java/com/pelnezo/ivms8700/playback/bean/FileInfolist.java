/*
 * Wraps one optional Item element parsed as a MagMessageNcgItem; a missing Item leaves the field
 * null.
 */
package com.pelnezo.ivms8700.playback.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 文件列表信息节点
 */
@Root
public class FileInfolist {
	@Element(required=false)
	private MagMessageNcgItem Item;

	public MagMessageNcgItem getItem() {
		return Item;
	}

	public void setItem(MagMessageNcgItem item) {
		Item = item;
	}
}
