/*
 * Sorts account-water items into twelve per-month lists, each created empty with the object. The
 * private listOfMonth maps a month number from 1 to 12 to its list and returns null for anything
 * else. getList and both setList overloads go through that lookup. The string overload parses a
 * yyyyMMddHHmmss timestamp and appends the item to the list for that timestamp's month.
 */
package com.weltemex.tripawaySp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltemex.tripawaySp.view.date.MyDateFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountWaterDetailInfo implements Parcelable{
	/**
	 * Each month list is created once and never replaced by the code here, so listOfMonth hands
	 * back the same live instance every time, and adding to a list that getList returns changes
	 * this object.
	 */
	private List<AccountWaterDetailItem> JanAccountWaterList = new ArrayList<AccountWaterDetailItem>();
	private List<AccountWaterDetailItem> FebAccountWaterList = new ArrayList<AccountWaterDetailItem>();
	private List<AccountWaterDetailItem> MarAccountWaterList = new ArrayList<AccountWaterDetailItem>();
	private List<AccountWaterDetailItem> AprAccountWaterList = new ArrayList<AccountWaterDetailItem>();
	private List<AccountWaterDetailItem> MayAccountWaterList = new ArrayList<AccountWaterDetailItem>();
	private List<AccountWaterDetailItem> JunAccountWaterList = new ArrayList<AccountWaterDetailItem>();
	private List<AccountWaterDetailItem> JulAccountWaterList = new ArrayList<AccountWaterDetailItem>();
	private List<AccountWaterDetailItem> AugAccountWaterList = new ArrayList<AccountWaterDetailItem>();
	private List<AccountWaterDetailItem> SepAccountWaterList = new ArrayList<AccountWaterDetailItem>();
	private List<AccountWaterDetailItem> OctAccountWaterList = new ArrayList<AccountWaterDetailItem>();
	private List<AccountWaterDetailItem> NovAccountWaterList = new ArrayList<AccountWaterDetailItem>();
	private List<AccountWaterDetailItem> DecAccountWaterList = new ArrayList<AccountWaterDetailItem>();
	

	/**
	 * @return null if there is no such month
	 */
	public List<AccountWaterDetailItem> getList(int num) {
		// Months count from 1, so a caller holding a Date.getMonth() value must add 1 before
		// calling.
		return listOfMonth(num);
	}

	/**
	 * @return false == failure
	 */
	public boolean setList(int num, List<AccountWaterDetailItem> AccountWaterList) {
		// Returns true only when num is from 1 to 12, because only then does listOfMonth find a
		// list.
		if (listOfMonth(num) != null) {

			return true;
		}
		return false;
	}
	
	/**
	 * 上传日期与时间格式 yyyyMMddHHmmss
	 * @return
	 */
	public boolean setList(String dateStr, AccountWaterDetailItem AccountWaterItem) {
		// When the conversion yields null, the method goes straight to returning false and the
		// item is not added to any list.
		Date datetime = MyDateFormat.ConverToDate(dateStr, "yyyyMMddHHmmss");
		if (datetime != null) {
			// Date.getMonth() counts from 0, so 1 is added to match the keys of listOfMonth. A date whose
			// MM part is 03 gives 2 + 1 = 3.
			List<AccountWaterDetailItem> monthList = listOfMonth(datetime.getMonth()+1);
			// Because getMonth()+1 always lies from 1 to 12, this check only honours the lookup's
			// null contract.
			if (monthList != null) {
				monthList.add(AccountWaterItem);
				return true;
			}
		}
		return false;
	}

	/**
	 * 月份分类
	 */
	private List<AccountWaterDetailItem> listOfMonth(int month) {
		List<AccountWaterDetailItem> monthList = null;
		// A month number outside 1 to 12 reaches default and leaves monthList null, which callers
		// read as failure.
		switch (month) {
		case 1:
			monthList = JanAccountWaterList;
			break;
		case 2:
			monthList = FebAccountWaterList;
			break;
		case 3:
			monthList = MarAccountWaterList;
			break;
		case 4:
			monthList = AprAccountWaterList;
			break;
		case 5:
			monthList = MayAccountWaterList;
			break;
		case 6:
			monthList = JunAccountWaterList;
			break;
		case 7:
			monthList = JulAccountWaterList;
			break;
		case 8:
			monthList = AugAccountWaterList;
			break;
		case 9:
			monthList = SepAccountWaterList;
			break;
		case 10:
			monthList = OctAccountWaterList;
			break;
		case 11:
			monthList = NovAccountWaterList;
			break;
		case 12:
			monthList = DecAccountWaterList;
			break;

		default:
			break;
		}
		return monthList;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
}
