/*
 * Holds one plate lookup result behind getters only; nothing in this class sets its fields, so a
 * plain new Car() returns null strings and carType 0.
 */
package com.pelnezo.ivms8700.park.bean;

/**
 * 车辆信息(车牌查询结果)
 */
public class Car {

	/** 车牌号 */
	private String licensePlate;
	/** 车主 */
	private String owner;
	/** 车主房号 */
	private String roomNumber;
	/** 车主电话 */
	private String phoneNumber;
	/** 车辆类型：0 固定车辆，其他 临时车辆 */
	private int carType;

	public String getLicensePlate() {
		return licensePlate;
	}

	public String getOwner() {
		return owner;
	}

	public String getRoomNumber() {
		return roomNumber;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public int getCarType() {
		return carType;
	}
}
