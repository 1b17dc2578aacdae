/*
 * Holds a UserInfo together with four int counts and a list of Cats. It has plain getters and
 * setters and no logic. The ints start at 0 and the two references at null until they are set.
 */
package com.weltemex.tripawaySp.bean;

import java.util.ArrayList;

public class UserInfoEx {
	private int guideNum;
	private int driverNum;
	private int leaderNum;
	private int groupChatCount;
	private ArrayList<Cats> cats;
	private UserInfo userInfo;

	public int getGuideNum() {
		return guideNum;
	}

	public void setGuideNum(int guideNum) {
		this.guideNum = guideNum;
	}

	public int getDriverNum() {
		return driverNum;
	}

	public void setDriverNum(int driverNum) {
		this.driverNum = driverNum;
	}

	public int getLeaderNum() {
		return leaderNum;
	}

	public void setLeaderNum(int leaderNum) {
		this.leaderNum = leaderNum;
	}

	public int getGroupChatCount() {
		return groupChatCount;
	}

	public void setGroupChatCount(int groupChatCount) {
		this.groupChatCount = groupChatCount;
	}

	public ArrayList<Cats> getCats() {
		return cats;
	}

	/**
	 * Stores the caller's list itself, so later changes made through either reference show up in
	 * the other.
	 */
	public void setCats(ArrayList<Cats> cats) {
		this.cats = cats;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
