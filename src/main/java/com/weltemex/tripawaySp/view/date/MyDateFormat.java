package com.weltemex.tripawaySp.view.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyDateFormat {

	/**
	 * 按格式把字符串转成日期，转换失败返回null
	 */
	public static Date ConverToDate(String strDate, String pattern) {
		if (strDate == null || strDate.length() == 0 || pattern == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(strDate);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 按格式把日期转成字符串，日期为null时返回""
	 */
	public static String ConverToString(Date date, String pattern) {
		if (date == null || pattern == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
