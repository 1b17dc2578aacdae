/*
 * Groups a brand id and name with the list of CarInfo entries under that brand.
 */
package com.weltemex.tripawaySp.bean;

import java.util.ArrayList;
import java.util.List;

public class CarBrand {
	private String brandId;
	private String brandName;
	/**
	 * Starts as an empty list, so getCarInfos returns non-null until setCarInfos is given null.
	 * The getter hands out this live list, so adding to it changes the brand.
	 */
	private List<CarInfo> carInfos = new ArrayList<CarInfo>();

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public List<CarInfo> getCarInfos() {
		return carInfos;
	}

	public void setCarInfos(List<CarInfo> carInfos) {
		this.carInfos = carInfos;
	}
}
