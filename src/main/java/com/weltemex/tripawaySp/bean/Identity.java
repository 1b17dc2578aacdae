/*
 * Collects the data for an identity verification. This covers a verify type, the real name and id
 * number, the id card front and back, the tour guide, driving and vehicle licenses, and car
 * details such as city, plate number, name and a list of car images. It holds no logic and is not
 * Parcelable, and nothing here checks which fields are filled for a given verifyType.
 */
package com.weltemex.tripawaySp.bean;

import java.util.ArrayList;

public class Identity {
	private String verifyType;// guide/driver/leader
	private String realName;
	private String idNo;
	private String idcardFront;
	private String idcardBack;
	private String tourGuideLicense;
	private String drivingLicense;
	private String vehicleLicense;
	private String city;
	private String plateNumber;
	private String carName;
	/**
	 * Starts empty, so callers can add to getCarImgs right away. The getter returns this same list
	 * object, and setCarImgs replaces it outright, possibly with null.
	 */
	private ArrayList<String> carImgs = new ArrayList<String>();

	public String getVerifyType() {
		return verifyType;
	}

	public void setVerifyType(String verifyType) {
		this.verifyType = verifyType;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getIdNo() {
		return idNo;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public String getIdcardFront() {
		return idcardFront;
	}

	public void setIdcardFront(String idcardFront) {
		this.idcardFront = idcardFront;
	}

	public String getIdcardBack() {
		return idcardBack;
	}

	public void setIdcardBack(String idcardBack) {
		this.idcardBack = idcardBack;
	}

	public String getTourGuideLicense() {
		return tourGuideLicense;
	}

	public void setTourGuideLicense(String tourGuideLicense) {
		this.tourGuideLicense = tourGuideLicense;
	}

	public String getDrivingLicense() {
		return drivingLicense;
	}

	public void setDrivingLicense(String drivingLicense) {
		this.drivingLicense = drivingLicense;
	}

	public String getVehicleLicense() {
		return vehicleLicense;
	}

	public void setVehicleLicense(String vehicleLicense) {
		this.vehicleLicense = vehicleLicense;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	public ArrayList<String> getCarImgs() {
		return carImgs;
	}

	public void setCarImgs(ArrayList<String> carImgs) {
		this.carImgs = carImgs;
	}
}
