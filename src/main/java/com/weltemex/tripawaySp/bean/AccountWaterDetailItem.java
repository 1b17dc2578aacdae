/*
 * Holds one account transaction record for display: order number, time, amount as text, the
 * income/expense flag, a month heading and the user it came from.
 */
package com.weltemex.tripawaySp.bean;

public class AccountWaterDetailItem {
	private String orderNo;// 订单号
	private String recordTime;// 交易时间 yyyy/MM/dd HH:mm
	private String amount;// 金额
	private String flag;// 0 收入 1 支出
	private String monthDate;// 月份标题
	/**
	 * Starts as an empty UserInfo, so getFromUser returns non-null unless null is set explicitly.
	 */
	private UserInfo fromUser = new UserInfo();

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getMonthDate() {
		return monthDate;
	}

	public void setMonthDate(String monthDate) {
		this.monthDate = monthDate;
	}

	public UserInfo getFromUser() {
		return fromUser;
	}

	public void setFromUser(UserInfo fromUser) {
		this.fromUser = fromUser;
	}
}
