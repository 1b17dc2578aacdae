/*
 * Plain holder for a category's id, cover and custom title as strings, with no parcel support and
 * no logic beyond accessors.
 */
package com.weltemex.tripawaySp.bean;

public class Cats {
	private String catId;
	private String cover;
	private String custTitle;

	public String getCatId() {
		return catId;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getCustTitle() {
		return custTitle;
	}

	public void setCustTitle(String custTitle) {
		this.custTitle = custTitle;
	}
}
