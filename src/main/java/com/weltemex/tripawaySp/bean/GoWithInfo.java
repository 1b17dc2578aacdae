/*
 * Plain holder for a travel-companion post: author name and photo url, creation date, address,
 * description and two people counts. Every field is a String, including the date and the counts,
 * so callers must parse them before doing arithmetic or comparing dates. The class does not
 * implement Parcelable, so it cannot be put into an Intent as one.
 */
package com.weltemex.tripawaySp.bean;

public class GoWithInfo {
	private String authorName;
	private String authorPhotoUrl;
	private String createDate;
	private String goWithAddress;
	private String goWithDes;
	private String invitePeopleNum;
	private String responcePeopleNum;

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getAuthorPhotoUrl() {
		return authorPhotoUrl;
	}

	public void setAuthorPhotoUrl(String authorPhotoUrl) {
		this.authorPhotoUrl = authorPhotoUrl;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getGoWithAddress() {
		return goWithAddress;
	}

	public void setGoWithAddress(String goWithAddress) {
		this.goWithAddress = goWithAddress;
	}

	public String getGoWithDes() {
		return goWithDes;
	}

	public void setGoWithDes(String goWithDes) {
		this.goWithDes = goWithDes;
	}

	public String getInvitePeopleNum() {
		return invitePeopleNum;
	}

	public void setInvitePeopleNum(String invitePeopleNum) {
		this.invitePeopleNum = invitePeopleNum;
	}

	public String getResponcePeopleNum() {
		return responcePeopleNum;
	}

	public void setResponcePeopleNum(String responcePeopleNum) {
		this.responcePeopleNum = responcePeopleNum;
	}
}
