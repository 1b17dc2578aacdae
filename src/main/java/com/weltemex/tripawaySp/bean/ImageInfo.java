/*
 * Describes one image by url, width, height and description, all kept as strings. It is Parcelable
 * so lists of images can travel inside ExperienceDetail, and writeToParcel and the Parcel
 * constructor share the order url, width, height, desc.
 */
package com.weltemex.tripawaySp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageInfo implements Parcelable {
	private String url;
	/**
	 * Width and height are strings, not numbers, so layout code has to parse them and handle a
	 * null or non-numeric value itself.
	 */
	private String width;
	private String height;
	private String desc;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public ImageInfo() {
	}

	public ImageInfo(Parcel in) {
		url = in.readString();
		width = in.readString();
		height = in.readString();
		desc = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeString(width);
		dest.writeString(height);
		dest.writeString(desc);
	}

	public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {

		@Override
		public ImageInfo createFromParcel(Parcel source) {
			return new ImageInfo(source);
		}

		@Override
		public ImageInfo[] newArray(int size) {
			return new ImageInfo[size];
		}
	};
}
