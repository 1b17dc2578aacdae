/*
 * Plain holder for an int imgType and a service name; its accessors are named getimgType and
 * setimgType.
 */
package com.weltemex.tripawaySp.bean;

public class ResourceInfo {
	private int imgType;
	private String servName;

	public int getimgType() {
		return imgType;
	}

	public void setimgType(int imgType) {
		this.imgType = imgType;
	}

	public String getServName() {
		return servName;
	}

	public void setServName(String servName) {
		this.servName = servName;
	}
}
