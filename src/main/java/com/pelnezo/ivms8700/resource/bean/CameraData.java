/*
 * Middle layer of the camera response, between CameraBody and the Camera entries. CameraNum is
 * kept as read and is not checked against the list size. A missing CameraList element leaves the
 * list null rather than empty.
 */
package com.pelnezo.ivms8700.resource.bean;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * CDVR的Body下层数据
 */

@Root
public class CameraData {

	/**
	 * 摄像头数量
	 */
	@Element(required=false)
	private int CameraNum;
	/**
	 * 摄像头列表
	 */
	@ElementList(required=false)
	private List<Camera> CameraList;
	
	/**
	 * Filled from a type attribute on this element, but no accessor returns it and toString leaves
	 * it out.
	 */
	@Attribute(required=false)
	private String type;
	
	public int getCameraNum() {
		return CameraNum;
	}
	public void setCameraNum(int cameraNum) {
		this.CameraNum = cameraNum;
	}
	
	public List<Camera> getCameraList() {
		return CameraList;
	}
	public void setCameraList(List<Camera> cameraList) {
		this.CameraList = cameraList;
	}
	@Override
	public String toString() {
		return "CameraData [CameraNum=" + CameraNum + ", CameraList="
				+ CameraList + "]";
	}
	
}
