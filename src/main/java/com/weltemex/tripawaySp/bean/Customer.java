/*
 * Holds one customer's profile and latest order note, and moves them between Android components as
 * a Parcelable. writeToParcel emits ten values, and the Parcel constructor reads them back in
 * exactly the same order, with flag as the only int. CREATOR builds instances through that
 * constructor. setOrderMessage is the only setter that changes its input: it swaps the literal
 * text "null" for a fixed Chinese placeholder.
 */
package com.weltemex.tripawaySp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Customer implements Parcelable {

	/**
	 * Android finds this field by the name CREATOR when unparcelling. createFromParcel delegates
	 * to the Parcel constructor, and newArray returns an array of nulls of the requested size.
	 */
	public static Parcelable.Creator<Customer> CREATOR = new Creator<Customer>() {

		@Override
		public Customer createFromParcel(Parcel source) {
			return new Customer(source);
		}

		@Override
		public Customer[] newArray(int size) {
			return new Customer[size];
		}
	};

	private String cname;
	private String nicename;
	private String userId;
	private String usersIdentity;
	private String orderMessage;
	private String orderMessageDate;
	private String cHeadIconUrl;
	private int flag;
	private String mobile;
	private String address;

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getNicename() {
		return nicename;
	}

	public void setNicename(String nicename) {
		this.nicename = nicename;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsersIdentity() {
		return usersIdentity;
	}

	public void setUsersIdentity(String usersIdentity) {
		this.usersIdentity = usersIdentity;
	}

	public String getOrderMessage() {
		return orderMessage;
	}

	public void setOrderMessage(String orderMessage) {
		// Matches only the exact, case-sensitive text "null". Any other value, including an empty
		// string, is stored unchanged.
		if (orderMessage.equals("null")) {
			this.orderMessage = "没有相关介绍";
		} else {
			this.orderMessage = orderMessage;
		}
	}

	public String getOrderMessageDate() {
		return orderMessageDate;
	}

	public void setOrderMessageDate(String orderMessageDate) {
		this.orderMessageDate = orderMessageDate;
	}

	public String getcHeadIconUrl() {
		return cHeadIconUrl;
	}

	public void setcHeadIconUrl(String cHeadIconUrl) {
		this.cHeadIconUrl = cHeadIconUrl;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public int describeContents() {
		return 0;
	}


	public Customer() {

	}

	/**
	 * Assigns the fields directly, so unlike setOrderMessage it keeps an order message of "null"
	 * as given.
	 */
	public Customer(String cname, String nicename, String userId,
			String usersIdentity, String orderMessage,
			String orderMessageDate, String cHeadIconUrl, int flag,
			String mobile, String address) {
		this.cname = cname;
		this.nicename = nicename;
		this.userId = userId;
		this.usersIdentity = usersIdentity;
		this.orderMessage = orderMessage;
		this.orderMessageDate = orderMessageDate;
		this.cHeadIconUrl = cHeadIconUrl;
		this.flag = flag;
		this.mobile = mobile;
		this.address = address;
	}

	/**
	 * Reads in the same order that writeToParcel writes. Moving, adding or removing a field in one
	 * method without the other misaligns every later value, so flag could be read from string
	 * data.
	 */
	public Customer(Parcel in) {
		this.cname = in.readString();
		this.nicename = in.readString();
		this.userId = in.readString();
		this.usersIdentity = in.readString();
		this.orderMessage = in.readString();
		this.orderMessageDate = in.readString();
		this.cHeadIconUrl = in.readString();
		this.flag = in.readInt();
		this.mobile = in.readString();
		this.address = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cname);
		dest.writeString(nicename);
		dest.writeString(userId);
		dest.writeString(usersIdentity);
		dest.writeString(orderMessage);
		dest.writeString(orderMessageDate);
		dest.writeString(cHeadIconUrl);
		dest.writeInt(flag);
		dest.writeString(mobile);
		dest.writeString(address);
	}

}
