/*
 * Describes one area by id, name and the id of the area above it, so areas can be linked upward
 * through pid. It is Parcelable with a fixed layout of three strings.
 */
package com.weltemex.tripawaySp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AreaInfo implements Parcelable {
	private String areaId;
	private String areaName;
	private String pid;// 上级地区id

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public AreaInfo() {
	}

	/**
	 * The order areaId, areaName, pid must match writeToParcel exactly, because a Parcel stores
	 * values by position, not by name.
	 */
	public AreaInfo(Parcel in) {
		areaId = in.readString();
		areaName = in.readString();
		pid = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(areaId);
		dest.writeString(areaName);
		dest.writeString(pid);
	}

	public static final Parcelable.Creator<AreaInfo> CREATOR = new Parcelable.Creator<AreaInfo>() {

		@Override
		public AreaInfo createFromParcel(Parcel source) {
			return new AreaInfo(source);
		}

		@Override
		public AreaInfo[] newArray(int size) {
			return new AreaInfo[size];
		}
	};
}
