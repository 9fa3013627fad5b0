/*
 * One device area entry from a ControlUnitList response, parsed by the Simple XML framework into
 * ControlUnitData's list. Every element is optional, so a missing count reads as 0 and a missing
 * ID, Name or ParentID reads as null. ParentID is stored exactly as given, and nothing here links
 * a unit to another unit.
 */
package com.pelnezo.ivms8700.resource.bean;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * ControlUnitList列表单项
 */

@Root
public class ControlUnit implements Serializable{

	/**
	 * 设备区域ID
	 */
	@Element(required=false)
	private String ID;
	/**
	 * 设备区域名字
	 */
	@Element(required=false)
	private String Name;
	/**
	 * 父节点ID
	 */
	@Element(required=false)
	private String ParentID;
	/**
	 * 级联Flag
	 */
	@Element(required=false)
	private int CascadeFlag;
	/**
	 * 当前区域在线数
	 */
	@Element(required=false)
	private int CurrentOnlineNum;
	/**
	 * 当前区域所有摄像机数
	 */
	@Element(required=false)
	private int TotalNum;
	/**
	 * 子区域数量
	 */
	@Element(required=false)
	private int SubControlUnitNum;
	/**
	 * 子区域数量
	 */
	@Element(required=false)
	private int SubRegionNum;
	
	/**
	 * Element names are taken from the field names, so the fields keep the response's capitalised
	 * spelling. Renaming a field stops its element from being read and leaves the value at its
	 * default.
	 */
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		this.ID = iD;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		this.Name = name;
	}
	
	public String getParentID() {
		return ParentID;
	}
	public void setParentID(String parentID) {
		this.ParentID = parentID;
	}
	
	public int getCascadeFlag() {
		return CascadeFlag;
	}
	public void setCascadeFlag(int cascadeFlag) {
		this.CascadeFlag = cascadeFlag;
	}
	
	public int getCurrentOnlineNum() {
		return CurrentOnlineNum;
	}
	public void setCurrentOnlineNum(int currentOnlineNum) {
		this.CurrentOnlineNum = currentOnlineNum;
	}
	
	public int getTotalNum() {
		return TotalNum;
	}
	public void setTotalNum(int totalNum) {
		this.TotalNum = totalNum;
	}
	
	public int getSubControlUnitNum() {
		return SubControlUnitNum;
	}
	public void setSubControlUnitNum(int subControlUnitNum) {
		this.SubControlUnitNum = subControlUnitNum;
	}
	
	/**
	 * SubRegionNum and SubControlUnitNum are read from two separate elements. Neither value is
	 * derived from the other.
	 */
	public int getSubRegionNum() {
		return SubRegionNum;
	}
	public void setSubRegionNum(int subRegionNum) {
		this.SubRegionNum = subRegionNum;
	}
	@Override
	public String toString() {
		return "ControlUnit [ID=" + ID + ", Name=" + Name + ", ParentID="
				+ ParentID + ", CascadeFlag=" + CascadeFlag
				+ ", CurrentOnlineNum=" + CurrentOnlineNum + ", TotalNum="
				+ TotalNum + ", SubControlUnitNum=" + SubControlUnitNum
				+ ", SubRegionNum=" + SubRegionNum + "]";
	}
	
}
