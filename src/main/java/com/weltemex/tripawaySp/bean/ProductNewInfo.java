/*
 * Describes a product offering. It keeps sixteen string attributes, such as its type, title, price
 * bounds and days, plus a topic list and a list of receiving UserInfo entries. The whole object is
 * Parcelable, so it can be passed between screens along with its nested users. writeToParcel
 * writes the sixteen strings, then the topic list, then the typed user list, and the Parcel
 * constructor reads them in exactly that order. MySchedule and TravelAlone each hold one of these.
 */
package com.weltemex.tripawaySp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProductNewInfo implements Parcelable {
	private String id;
	private String productType;// single/base/customization/team
	private String productCode;
	private String title;
	private String description;
	private String titleImg;
	private String expStart;
	private String expend;
	private String distance;
	private String poiCount;
	/**
	 * Price, priceMax, days and maxMember are strings, so any comparison or sum needs parsing
	 * first. A plain string compare would put "10" before "9".
	 */
	private String price;
	private String priceMax;
	private String days;
	private String maxMember;
	private String services;
	private String quickPayment;
	/**
	 * Both lists start empty, but setTopics and setReceiveList accept null, and a null list stays
	 * null across a parcel round trip, so callers cannot assume non-null.
	 */
	private ArrayList<String> topics = new ArrayList<String>();
	private ArrayList<UserInfo> receiveList = new ArrayList<UserInfo>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitleImg() {
		return titleImg;
	}

	public void setTitleImg(String titleImg) {
		this.titleImg = titleImg;
	}

	public String getExpStart() {
		return expStart;
	}

	public void setExpStart(String expStart) {
		this.expStart = expStart;
	}

	public String getExpend() {
		return expend;
	}

	public void setExpend(String expend) {
		this.expend = expend;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getPoiCount() {
		return poiCount;
	}

	public void setPoiCount(String poiCount) {
		this.poiCount = poiCount;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPriceMax() {
		return priceMax;
	}

	public void setPriceMax(String priceMax) {
		this.priceMax = priceMax;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getMaxMember() {
		return maxMember;
	}

	public void setMaxMember(String maxMember) {
		this.maxMember = maxMember;
	}

	public String getServices() {
		return services;
	}

	public void setServices(String services) {
		this.services = services;
	}

	public String getQuickPayment() {
		return quickPayment;
	}

	public void setQuickPayment(String quickPayment) {
		this.quickPayment = quickPayment;
	}

	public ArrayList<String> getTopics() {
		return topics;
	}

	public void setTopics(ArrayList<String> topics) {
		this.topics = topics;
	}

	public ArrayList<UserInfo> getReceiveList() {
		return receiveList;
	}

	public void setReceiveList(ArrayList<UserInfo> receiveList) {
		this.receiveList = receiveList;
	}

	public ProductNewInfo() {
	}

	/**
	 * Each read consumes the next value in the parcel. Adding a read here without a matching write
	 * at the same position in writeToParcel shifts every later field. For example, an extra
	 * readString before title would take the title text, and title would then receive the
	 * description.
	 */
	public ProductNewInfo(Parcel in) {
		id = in.readString();
		productType = in.readString();
		productCode = in.readString();
		title = in.readString();
		description = in.readString();
		titleImg = in.readString();
		expStart = in.readString();
		expend = in.readString();
		distance = in.readString();
		poiCount = in.readString();
		price = in.readString();
		priceMax = in.readString();
		days = in.readString();
		maxMember = in.readString();
		services = in.readString();
		quickPayment = in.readString();
		topics = in.createStringArrayList();
		// Each element is rebuilt with UserInfo.CREATOR, which in turn unpacks that user's
		// OrgRole, so a change to UserInfo's parcel layout changes how this list is read.
		receiveList = in.createTypedArrayList(UserInfo.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(productType);
		dest.writeString(productCode);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(titleImg);
		dest.writeString(expStart);
		dest.writeString(expend);
		dest.writeString(distance);
		dest.writeString(poiCount);
		dest.writeString(price);
		dest.writeString(priceMax);
		dest.writeString(days);
		dest.writeString(maxMember);
		dest.writeString(services);
		dest.writeString(quickPayment);
		dest.writeStringList(topics);
		dest.writeTypedList(receiveList);
	}

	public static final Parcelable.Creator<ProductNewInfo> CREATOR = new Parcelable.Creator<ProductNewInfo>() {

		@Override
		public ProductNewInfo createFromParcel(Parcel source) {
			return new ProductNewInfo(source);
		}

		@Override
		public ProductNewInfo[] newArray(int size) {
			return new ProductNewInfo[size];
		}
	};
}
