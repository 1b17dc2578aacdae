/*
 * Pairs the UserInfo an order is dispatched to with an int status code for that dispatch.
 */
package com.weltemex.tripawaySp.bean;

public class OrderDispatch {
	private UserInfo dispatchTo;
	/**
	 * Defaults to 0, so a new instance reads as pending until it is set.
	 */
	private int status;// -1 忽略 0 待处理 1 已接受 2 已拒绝

	public UserInfo getDispatchTo() {
		return dispatchTo;
	}

	public void setDispatchTo(UserInfo dispatchTo) {
		this.dispatchTo = dispatchTo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
