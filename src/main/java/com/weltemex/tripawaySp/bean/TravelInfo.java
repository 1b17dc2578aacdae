/*
 * Holds a travel profile (service address and area, years of work, interests, travel footprint,
 * languages, field of study, school and a list of Experience entries) and lets it be passed
 * through an Android Parcel. writeToParcel and the Parcel constructor handle the same fields in
 * the same order, and CREATOR is what the platform calls to rebuild instances. An isInput flag is
 * also held, but only in memory.
 */
package com.weltemex.tripawaySp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 旅游信息
 * 
 * 
 */
public class TravelInfo implements Parcelable {

	private String address;// 服务区域的详细地址
	private int workTime;// 从业时间
	private String interest;
	private String footprint;// 旅游足迹
	private String serv_area;// 服务区域
	private String languages;// 掌握语言
	private String education;// 所学专业
	private String school;// 学校
	/**
	 * May be null; writeList writes null and readArrayList reads it back as null.
	 */
	private ArrayList<Experience> experience;


	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getWorkTime() {
		return workTime;
	}

	public void setWorkTime(int workTime) {
		this.workTime = workTime;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public String getFootprint() {
		return footprint;
	}

	public void setFootprint(String footprint) {
		this.footprint = footprint;
	}

	public String getServ_area() {
		return serv_area;
	}

	public void setServ_area(String serv_area) {
		this.serv_area = serv_area;
	}

	public String getLanguages() {
		return languages;
	}

	public void setLanguages(String languages) {
		this.languages = languages;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public ArrayList<Experience> getExperience() {
		return experience;
	}

	public void setExperience(ArrayList<Experience> experience) {
		this.experience = experience;
	}

	/**
	 * Not written by writeToParcel or read by the Parcel constructor, so an instance rebuilt from
	 * a parcel starts with false.
	 */
	private boolean  isInput;


	public boolean isInput() {
		return isInput;
	}

	public void setInput(boolean isInput) {
		this.isInput = isInput;
	}

	/**
	 * Leaves every field at its default so callers can fill it through the setters.
	 */
	public TravelInfo() {

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
	 * a field on one side only would shift every later read onto the wrong data. Experience's
	 * class loader is passed so the list items can be rebuilt.
	 */
	public TravelInfo(Parcel in) {

		address = in.readString();
		workTime = in.readInt();
		interest = in.readString();
		footprint = in.readString();
		serv_area = in.readString();
		languages = in.readString();
		education = in.readString();
		school = in.readString();
		experience = in.readArrayList(Experience.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(address);
		dest.writeInt(workTime);
		dest.writeString(interest);
		dest.writeString(footprint);
		dest.writeString(serv_area);
		dest.writeString(languages);
		dest.writeString(education);
		dest.writeString(school);
		// written with writeList so that readArrayList can read it back
		dest.writeList(experience);
	}

	/**
	 * Used by the platform to rebuild TravelInfo objects and arrays from a Parcel; a Parcelable
	 * without this static field cannot be read back.
	 */
	public static final Parcelable.Creator<TravelInfo> CREATOR = new Parcelable.Creator<TravelInfo>() {
		@Override
		public TravelInfo[] newArray(int size) {
			return new TravelInfo[size];
		}

		@Override
		public com.weltemex.tripawaySp.bean.TravelInfo createFromParcel(
				Parcel source) {
			return new TravelInfo(source);
		}
	};
}
