/*
 * Middle level of the packet: holds the optional File element, which stays null when the XML omits
 * it.
 */
package com.pelnezo.ivms8700.playback.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 文件信息的包的信息
 */
@Root
public class Pack {
	@Element(required=false)
	private File File;

	public File getFile() {
		return File;
	}

	public void setFile(File file) {
		File = file;
	}
}
