/*
 * Converts date strings in a few fixed numeric formats. Every parse goes through the strict,
 * China-locale parse helper, which returns null instead of throwing. The public methods therefore
 * return 0 or "" for unparsable input.
 */
package com.weltemex.tripawaySp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	private static final String[] WEEKS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	public static long getcurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * yyyyMMdd 当天0点的毫秒数，无法解析返回0
	 */
	public static long getTimeInMillis(String date) {
		Date d = parse(date, "yyyyMMdd");
		return d == null ? 0 : d.getTime();
	}

	/**
	 * 把 yyyyMMdd 或 yyyyMMddHHmmss 格式的时间转成 pattern 格式，无法解析返回""
	 */
	public static String formateDateToTime(String time, String pattern) {
		if (time == null || pattern == null) {
			return "";
		}
		Date date = null;
		// Tries the 14-digit form first and falls back to the first 8 digits, so a 12-character
		// value is formatted as a date only, at midnight.
		if (time.length() >= 14) {
			date = parse(time.substring(0, 14), "yyyyMMddHHmmss");
		}
		if (date == null && time.length() >= 8) {
			date = parse(time.substring(0, 8), "yyyyMMdd");
		}
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * yyyy-MM-dd 是星期几，如"周一"，无法解析返回""
	 */
	public static String getWeek(String date) {
		Date d = parse(date, "yyyy-MM-dd");
		if (d == null) {
			return "";
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes WEEKS,
		// which starts with Sunday.
		return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	private static Date parse(String date, String pattern) {
		if (date == null || date.length() == 0) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		// Non-lenient parsing rejects values such as month 13 instead of rolling them into the
		// next year.
		format.setLenient(false);
		try {
			return format.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}
}
