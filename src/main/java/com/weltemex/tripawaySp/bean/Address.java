/*
 * Holds a country, an area and a detailed address as plain strings and lets them travel between
 * Android components as a Parcelable. writeToParcel writes the three strings in a fixed order, the
 * Parcel constructor reads them back in that same order, and CREATOR uses that constructor to
 * rebuild instances.
 */
package com.weltemex.tripawaySp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Address implements Parcelable {
	private String country;// 国家
	private String area;// 地区
	private String address;// 详细地址

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Address() {
	}

	/**
	 * Reads must stay in the order writeToParcel writes them; swapping two lines would silently
	 * put one field's value into another.
	 */
	public Address(Parcel in) {
		country = in.readString();
		area = in.readString();
		address = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(country);
		dest.writeString(area);
		dest.writeString(address);
	}

	public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {

		@Override
		public Address createFromParcel(Parcel source) {
			return new Address(source);
		}

		@Override
		public Address[] newArray(int size) {
			return new Address[size];
		}
	};
}
