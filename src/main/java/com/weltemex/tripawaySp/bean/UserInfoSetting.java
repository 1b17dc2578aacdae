/*
 * Carries a user's editable profile as seventeen String properties, each with a getter and setter
 * that store and return the value unchanged, with no validation and null until set. Several fields
 * match columns of the user_info table in UserInfoDB, but sex here corresponds to that table's
 * gender column, and fields such as workTime, footprint or school have no column there at all.
 */
package com.weltemex.tripawaySp.bean;

public class UserInfoSetting {
	private String avatar;
	private String nickname;
	private String realName;
	private String usersIdentity;
	/**
	 * Free text: no fixed set of values is enforced here.
	 */
	private String sex;
	private String city;
	private String address;
	private String introduction;
	/**
	 * Stored as given; StringUtils.isEmail and isPhone are the format checks in this codebase, and
	 * nothing here calls them.
	 */
	private String email;
	private String mobile;
	/**
	 * A String like every other field, so any unit or date format is whatever the caller puts in.
	 */
	private String workTime;// 从业时间
	private String interest;
	private String footprint;// 旅游足迹
	private String serv_area;// 服务区域
	private String languages;// 掌握语言
	private String school;// 学校
	private String education;// 所学专业

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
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

	public String getUsersIdentity() {
		return usersIdentity;
	}

	public void setUsersIdentity(String usersIdentity) {
		this.usersIdentity = usersIdentity;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getWorkTime() {
		return workTime;
	}

	public void setWorkTime(String workTime) {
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

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}
}
