/*
 * Holds an organization's registration details, contact and legal-representative identity fields,
 * photo references and a list of extra certificate images, and passes them between Android
 * components as a Parcelable. writeToParcel writes ten strings and then the image list. The Parcel
 * constructor reads them back in that order and rebuilds the list through ImageInfo.CREATOR.
 */
package com.weltemex.tripawaySp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Organization implements Parcelable {
	private String orgName;// 机构名称
	private String contacts;// 联系人
	private String occ;// OCC编号
	private String idType;// ID号类型
	private String legalRep;// 法人
	private String legalIdentity;// 法人证件号
	private String licencePhoto;// 营业执照
	private String localCertificatePhoto;// 地方证书
	private String idFront;// 联系人证件正面
	private String idBack;// 联系人证件反面
	/**
	 * Stays null when the object is built with the no-argument constructor and the list is never
	 * set. writeTypedList and createTypedArrayList carry a null list through as null.
	 */
	private ArrayList<ImageInfo> choiceimages;// 其他证件信息

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public String getOcc() {
		return occ;
	}

	public void setOcc(String occ) {
		this.occ = occ;
	}

	public String getIdType() {
		return idType;
	}

	public void setIdType(String idType) {
		this.idType = idType;
	}

	public String getLegalRep() {
		return legalRep;
	}

	public void setLegalRep(String legalRep) {
		this.legalRep = legalRep;
	}

	public String getLegalIdentity() {
		return legalIdentity;
	}

	public void setLegalIdentity(String legalIdentity) {
		this.legalIdentity = legalIdentity;
	}

	public String getLicencePhoto() {
		return licencePhoto;
	}

	public void setLicencePhoto(String licencePhoto) {
		this.licencePhoto = licencePhoto;
	}

	public String getLocalCertificatePhoto() {
		return localCertificatePhoto;
	}

	public void setLocalCertificatePhoto(String localCertificatePhoto) {
		this.localCertificatePhoto = localCertificatePhoto;
	}

	public String getIdFront() {
		return idFront;
	}

	public void setIdFront(String idFront) {
		this.idFront = idFront;
	}

	public String getIdBack() {
		return idBack;
	}

	public void setIdBack(String idBack) {
		this.idBack = idBack;
	}

	public ArrayList<ImageInfo> getChoiceimages() {
		return choiceimages;
	}

	public void setChoiceimages(ArrayList<ImageInfo> choiceimages) {
		this.choiceimages = choiceimages;
	}

	public Organization() {
		super();
	}

	public Organization(Parcel in) {
		this.orgName = in.readString();
		this.contacts = in.readString();
		this.occ = in.readString();
		this.idType = in.readString();
		this.legalRep = in.readString();
		this.legalIdentity = in.readString();
		this.licencePhoto = in.readString();
		this.localCertificatePhoto = in.readString();
		this.idFront = in.readString();
		this.idBack = in.readString();
		// Must stay last to match writeToParcel, which writes the list after the ten strings.
		// ImageInfo.CREATOR creates each element, so ImageInfo has to write and read its own
		// fields in matching order.
		this.choiceimages = in.createTypedArrayList(ImageInfo.CREATOR);
	}

	/**
	 * Android looks this up by the name CREATOR. createFromParcel delegates to the Parcel
	 * constructor, and newArray allocates an array of nulls of the given size.
	 */
	public static final Creator<Organization> CREATOR = new Creator<Organization>() {

		@Override
		public Organization[] newArray(int size) {
			return new Organization[size];
		}

		@Override
		public Organization createFromParcel(Parcel source) {
			return new Organization(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(orgName);
		dest.writeString(contacts);
		dest.writeString(occ);
		dest.writeString(idType);
		dest.writeString(legalRep);
		dest.writeString(legalIdentity);
		dest.writeString(licencePhoto);
		dest.writeString(localCertificatePhoto);
		dest.writeString(idFront);
		dest.writeString(idBack);
		// writeTypedList writes the count and then each ImageInfo through its own writeToParcel,
		// without class names, which is why the reader needs ImageInfo.CREATOR.
		dest.writeTypedList(choiceimages);
	}
}
