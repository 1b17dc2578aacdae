/*
 * Plain holder for one schedule entry: id, title, state type, begin date, code, partner count, who
 * dispatched it, and the linked ProductNewInfo. All scalar fields here are strings, unlike
 * TravelAlone, which keeps id and partner count as int.
 */
package com.weltemex.tripawaySp.bean;

public class MySchedule {
	private String id;
	private String title;
	private String type;// 行程状态
	private String beginDate;
	private String code;
	private String partnerNum;
	private String dispatchedBy;
	/**
	 * Not initialized, so getProduct returns null until setProduct is called.
	 */
	private ProductNewInfo product;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPartnerNum() {
		return partnerNum;
	}

	public void setPartnerNum(String partnerNum) {
		this.partnerNum = partnerNum;
	}

	public String getDispatchedBy() {
		return dispatchedBy;
	}

	public void setDispatchedBy(String dispatchedBy) {
		this.dispatchedBy = dispatchedBy;
	}

	public ProductNewInfo getProduct() {
		return product;
	}

	public void setProduct(ProductNewInfo product) {
		this.product = product;
	}
}
