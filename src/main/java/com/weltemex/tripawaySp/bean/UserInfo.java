/*
 * Holds a user's profile, mostly as strings: identity, contact details, status, organisation data,
 * languages and counts, plus a nested OrgRole and a public check flag. It is Parcelable.
 * writeToParcel writes every field except check in declared order, with orgRole as a nested
 * Parcelable and languagesList as a string list. The Parcel constructor reads them back in that
 * same order. ProductNewInfo and OrderDispatch use it to refer to users, and ProductNewInfo
 * parcels whole lists of it.
 */
package com.weltemex.tripawaySp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class UserInfo implements Parcelable {
	private String userId;
	private String userType;
	private String nickname;
	private String realName;
	private String avatar;
	private String gender;
	private String age;
	private String mobile;
	private String email;
	private String status;
	private String introduction;
	private String address;
	private String usersIdentity;
	private String certifyCode;
	private String orgInfo;
	/**
	 * May be null; writeParcelable and readParcelable carry a null through, so code reading a
	 * parceled user still has to check it.
	 */
	private OrgRole orgRole;
	/**
	 * Separate from the permission string inside orgRole; both are kept and parceled
	 * independently.
	 */
	private String permission;
	private String job;
	/**
	 * Not initialized, so getLanguagesList returns null until it is set or read from a parcel that
	 * held a list.
	 */
	private ArrayList<String> languagesList;
	private String productCount;
	private String focus;
	private String fansCount;
	/**
	 * Public and never written to the parcel, so it lives only in memory. A UserInfo rebuilt by
	 * CREATOR always has check false, so a selection made before parceling is lost.
	 */
	public boolean check;// 列表中是否选中

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUsersIdentity() {
		return usersIdentity;
	}

	public void setUsersIdentity(String usersIdentity) {
		this.usersIdentity = usersIdentity;
	}

	public String getCertifyCode() {
		return certifyCode;
	}

	public void setCertifyCode(String certifyCode) {
		this.certifyCode = certifyCode;
	}

	public String getOrgInfo() {
		return orgInfo;
	}

	public void setOrgInfo(String orgInfo) {
		this.orgInfo = orgInfo;
	}

	public OrgRole getOrgRole() {
		return orgRole;
	}

	public void setOrgRole(OrgRole orgRole) {
		this.orgRole = orgRole;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public ArrayList<String> getLanguagesList() {
		return languagesList;
	}

	public void setLanguagesList(ArrayList<String> languagesList) {
		this.languagesList = languagesList;
	}

	public String getProductCount() {
		return productCount;
	}

	public void setProductCount(String productCount) {
		this.productCount = productCount;
	}

	public String getFocus() {
		return focus;
	}

	public void setFocus(String focus) {
		this.focus = focus;
	}

	public String getFansCount() {
		return fansCount;
	}

	public void setFansCount(String fansCount) {
		this.fansCount = fansCount;
	}

	public UserInfo() {
	}

	/**
	 * The order must mirror writeToParcel field by field. A mismatch shifts later values into the
	 * wrong fields and can break the nested OrgRole read.
	 */
	public UserInfo(Parcel in) {
		userId = in.readString();
		userType = in.readString();
		nickname = in.readString();
		realName = in.readString();
		avatar = in.readString();
		gender = in.readString();
		age = in.readString();
		mobile = in.readString();
		email = in.readString();
		status = in.readString();
		introduction = in.readString();
		address = in.readString();
		usersIdentity = in.readString();
		certifyCode = in.readString();
		orgInfo = in.readString();
		// readParcelable needs a class loader to find OrgRole's CREATOR, so OrgRole's own loader
		// is passed for that lookup.
		orgRole = in.readParcelable(OrgRole.class.getClassLoader());
		permission = in.readString();
		job = in.readString();
		languagesList = in.createStringArrayList();
		productCount = in.readString();
		focus = in.readString();
		fansCount = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userId);
		dest.writeString(userType);
		dest.writeString(nickname);
		dest.writeString(realName);
		dest.writeString(avatar);
		dest.writeString(gender);
		dest.writeString(age);
		dest.writeString(mobile);
		dest.writeString(email);
		dest.writeString(status);
		dest.writeString(introduction);
		dest.writeString(address);
		dest.writeString(usersIdentity);
		dest.writeString(certifyCode);
		dest.writeString(orgInfo);
		// The parcel stores the OrgRole's class name ahead of its fields, which lets
		// readParcelable pick OrgRole.CREATOR when reading back.
		dest.writeParcelable(orgRole, flags);
		dest.writeString(permission);
		dest.writeString(job);
		dest.writeStringList(languagesList);
		dest.writeString(productCount);
		dest.writeString(focus);
		dest.writeString(fansCount);
	}

	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {

		@Override
		public UserInfo createFromParcel(Parcel source) {
			return new UserInfo(source);
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
}
