/*
 * Carries a name and a content string and packs them into a Parcel, so lists of them can be passed
 * inside ExperienceDetail. The Parcel constructor reads name then content, mirroring
 * writeToParcel, so any new field must be added at the same position in both.
 */
package com.weltemex.tripawaySp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AppraiseInfo implements Parcelable {
	private String name;
	private String content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public AppraiseInfo() {
	}

	public AppraiseInfo(Parcel in) {
		name = in.readString();
		content = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(content);
	}

	public static final Parcelable.Creator<AppraiseInfo> CREATOR = new Parcelable.Creator<AppraiseInfo>() {

		@Override
		public AppraiseInfo createFromParcel(Parcel source) {
			return new AppraiseInfo(source);
		}

		@Override
		public AppraiseInfo[] newArray(int size) {
			return new AppraiseInfo[size];
		}
	};
}
