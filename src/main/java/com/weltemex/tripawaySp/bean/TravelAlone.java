/*
 * Plain holder for a solo trip entry with id, title, status, begin date, code, partner count,
 * dispatcher and a linked ProductNewInfo. It matches MySchedule in shape but keeps id and
 * partnerNum as ints, which read as 0 until set.
 */
package com.weltemex.tripawaySp.bean;

public class TravelAlone {
	private int id;
	private String title;
	private String status;
	private String beginDate;
	private String code;
	private int partnerNum;
	private String dispatchedBy;
	/**
	 * Created eagerly, so getProductNewInfo is non-null unless setProductNewInfo is given null;
	 * MySchedule's product, by contrast, starts null.
	 */
	private ProductNewInfo productNewInfo = new ProductNewInfo();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public int getPartnerNum() {
		return partnerNum;
	}

	public void setPartnerNum(int partnerNum) {
		this.partnerNum = partnerNum;
	}

	public String getDispatchedBy() {
		return dispatchedBy;
	}

	public void setDispatchedBy(String dispatchedBy) {
		this.dispatchedBy = dispatchedBy;
	}

	public ProductNewInfo getProductNewInfo() {
		return productNewInfo;
	}

	public void setProductNewInfo(ProductNewInfo productNewInfo) {
		this.productNewInfo = productNewInfo;
	}
}
