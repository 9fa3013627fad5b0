/*
 * Root of the parsed file packet, named Message; the data path runs Message, Pack, File,
 * FileInfolist, then Item.
 */
package com.pelnezo.ivms8700.playback.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 文件信息的报文 
 */
@Root(name="Message")
public class Message {
	@Element(required=false)
	private Pack Pack;

	public Pack getPack() {
		return Pack;
	}

	public void setPack(Pack pack) {
		Pack = pack;
	}
	
}
