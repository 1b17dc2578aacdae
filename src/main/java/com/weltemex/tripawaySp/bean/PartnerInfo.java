/*
 * Plain holder for a partner's real name and id number as strings, with no other behavior.
 */
package com.weltemex.tripawaySp.bean;

public class PartnerInfo {
	private String realName;
	private String idNo;

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getIdNo() {
		return idNo;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}
}
