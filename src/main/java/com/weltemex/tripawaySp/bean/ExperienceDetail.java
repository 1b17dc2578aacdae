/*
 * Holds one day of a trip experience: an id, a scale, a travel date, uploaded images, appraisals
 * and keys for newly added photos. It is Parcelable and nests ImageInfo and AppraiseInfo lists
 * through their CREATORs, with the photo keys as a plain string list. Only the appraise list is
 * guarded against null, and only when it is read through getAppraise.
 */
package com.weltemex.tripawaySp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 旅行经历中某一天的详细经历
 */
public class ExperienceDetail implements Parcelable {
	private String id;// 详细经历id
	private String scale;// 图片展示大小
	private String travelTime;// 旅行时间 yyyy-MM-dd
	private ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();// 已上传的图片
	private ArrayList<AppraiseInfo> appraise = new ArrayList<AppraiseInfo>();// 评价
	private ArrayList<String> photoList = new ArrayList<String>();// 新添加图片的key

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getScale() {
		return scale;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	public String getTravelTime() {
		return travelTime;
	}

	public void setTravelTime(String travelTime) {
		this.travelTime = travelTime;
	}

	public ArrayList<ImageInfo> getImages() {
		return images;
	}

	public void setImages(ArrayList<ImageInfo> images) {
		this.images = images;
	}

	public ArrayList<AppraiseInfo> getAppraise() {
		// 没有评价时返回空列表，调用处直接遍历
		if (appraise == null) {
			appraise = new ArrayList<AppraiseInfo>();
		}
		return appraise;
	}

	public void setAppraise(ArrayList<AppraiseInfo> appraise) {
		this.appraise = appraise;
	}

	public ArrayList<String> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(ArrayList<String> photoList) {
		this.photoList = photoList;
	}

	public ExperienceDetail() {
	}

	/**
	 * Reads follow writeToParcel's order exactly. Images and appraise are rebuilt through the
	 * element CREATORs, and a list that was written as null comes back null.
	 */
	public ExperienceDetail(Parcel in) {
		id = in.readString();
		scale = in.readString();
		travelTime = in.readString();
		images = in.createTypedArrayList(ImageInfo.CREATOR);
		appraise = in.createTypedArrayList(AppraiseInfo.CREATOR);
		photoList = in.createStringArrayList();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(scale);
		dest.writeString(travelTime);
		// These calls use the fields directly, not the getters, so a null appraise is written as a
		// null list rather than an empty one.
		dest.writeTypedList(images);
		dest.writeTypedList(appraise);
		dest.writeStringList(photoList);
	}

	public static final Parcelable.Creator<ExperienceDetail> CREATOR = new Parcelable.Creator<ExperienceDetail>() {

		@Override
		public ExperienceDetail createFromParcel(Parcel source) {
			return new ExperienceDetail(source);
		}

		@Override
		public ExperienceDetail[] newArray(int size) {
			return new ExperienceDetail[size];
		}
	};
}
