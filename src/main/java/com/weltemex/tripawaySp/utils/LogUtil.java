/*
 * Logs messages as "where: msg" under the given tag. Debug and info output appear only in debug
 * builds, while errors are always logged.
 */
package com.weltemex.tripawaySp.utils;

import android.util.Log;

import com.weltemex.tripawaySp.BuildConfig;

public class LogUtil {

	public static void d(String tag, String where, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, where + ": " + msg);
		}
	}

	public static void i(String tag, String where, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, where + ": " + msg);
		}
	}

	public static void e(String tag, String where, String msg) {
		Log.e(tag, where + ": " + msg);
	}
}
