/*
 * A plain holder for one row of the radio list. The person name is read only when the adapter is
 * built in department mode.
 */
package com.pelnezo.ivms8700.guest.bean;

/**
 * 访客身份或被访人部门的一项(单选列表的数据)
 */
public class GuestIdentifyDepartmentInfo {

	/** 身份id或被访人id */
	private String mId;
	/** 身份名称或部门名称 */
	private String mName;
	/** 被访人姓名(仅部门列表有) */
	private String mPersonName;

	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmPersonName() {
		return mPersonName;
	}

	public void setmPersonName(String mPersonName) {
		this.mPersonName = mPersonName;
	}
}
