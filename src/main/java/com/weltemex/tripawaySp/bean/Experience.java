/*
 * Represents a trip experience with an id, a destination name, a description and a list of
 * ExperienceDetail entries, and passes the whole tree through a Parcel. writeToParcel writes the
 * three strings and then the typed detail list. The Parcel constructor reads them back in that
 * order and rebuilds each detail through ExperienceDetail.CREATOR. setExpDetail keeps expDetail
 * non-null, so getExpDetail can be iterated without a null check.
 */
package com.weltemex.tripawaySp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 旅行经历
 */
public class Experience implements Parcelable {
	private String experienceId;// 经历id
	private String destName;// 目的地名字
	private String description;// 描述
	private ArrayList<ExperienceDetail> expDetail = new ArrayList<ExperienceDetail>();// 详细经历

	public String getExperienceId() {
		return experienceId;
	}

	public void setExperienceId(String experienceId) {
		this.experienceId = experienceId;
	}

	public String getDestName() {
		return destName;
	}

	public void setDestName(String destName) {
		this.destName = destName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<ExperienceDetail> getExpDetail() {
		return expDetail;
	}

	/**
	 * A null argument becomes a new empty list. An ArrayList is stored as is, so later changes the
	 * caller makes to it show up here. Any other List is copied into a new ArrayList.
	 */
	public void setExpDetail(List<ExperienceDetail> expDetail) {
		if (expDetail == null) {
			this.expDetail = new ArrayList<ExperienceDetail>();
		} else if (expDetail instanceof ArrayList) {
			this.expDetail = (ArrayList<ExperienceDetail>) expDetail;
		} else {
			this.expDetail = new ArrayList<ExperienceDetail>(expDetail);
		}
	}

	public Experience() {
	}

	public Experience(Parcel in) {
		experienceId = in.readString();
		destName = in.readString();
		description = in.readString();
		setExpDetail(in.createTypedArrayList(ExperienceDetail.CREATOR));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(experienceId);
		dest.writeString(destName);
		dest.writeString(description);
		dest.writeTypedList(expDetail);
	}

	public static final Parcelable.Creator<Experience> CREATOR = new Parcelable.Creator<Experience>() {

		@Override
		public Experience createFromParcel(Parcel source) {
			return new Experience(source);
		}

		@Override
		public Experience[] newArray(int size) {
			return new Experience[size];
		}
	};
}
