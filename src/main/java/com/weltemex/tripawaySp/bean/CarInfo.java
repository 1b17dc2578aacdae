/*
 * Plain holder for one car entry's type, serial id and serial name, all strings, with no behavior
 * beyond getters and setters.
 */
package com.weltemex.tripawaySp.bean;

public class CarInfo {
	private String carType;
	private String serialId;
	private String serialName;

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getSerialId() {
		return serialId;
	}

	public void setSerialId(String serialId) {
		this.serialId = serialId;
	}

	public String getSerialName() {
		return serialName;
	}

	public void setSerialName(String serialName) {
		this.serialName = serialName;
	}
}
