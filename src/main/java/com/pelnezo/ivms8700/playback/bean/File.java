/*
 * Maps the optional file-list element inside a packet; Simple XML fills FileInfolist by field name
 * and leaves it null when absent.
 */
package com.pelnezo.ivms8700.playback.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 文件信息节点
 */
@Root
public class File {
	@Element(required=false)
	private FileInfolist FileInfolist;

	public FileInfolist getFileInfolist() {
		return FileInfolist;
	}

	public void setFileInfolist(FileInfolist fileInfolist) {
		FileInfolist = fileInfolist;
	}
	
}
