/*
 * Wraps one private SharedPreferences file holding login credentials, tokens and profile fields,
 * mostly strings read with "" as the default. init must run before any other method, since each
 * reads the static sp field. Every setter writes through commit, so the value is on disk when it
 * returns.
 */
package com.weltemex.tripawaySp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储的登录和用户信息
 */
public class PreferenceUtil {
	private static final String NAME = "tripawaySp";
	private static SharedPreferences sp;

	public static void init(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key) {
		// Missing keys give "" rather than null, which is why callers such as HttpUtil test values
		// with StringUtils.isEmpty.
		return sp.getString(key, "");
	}

	public static void setString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	/** 退出登录：清除登录状态和用户信息，保留账号和密码 */
	public static void delUserInfo() {
		// Account and password are read first because clear removes everything. Within one editor,
		// clear is applied before the puts, so the two values survive the commit.
		String account = getAccount();
		String password = getPassword();
		// Token and session are cleared too, so HttpUtil stops sending those headers after logout.
		sp.edit().clear().putString("account", account)
				.putString("password", password).commit();
	}

	public static String getAccount() {
		return getString("account");
	}

	public static void setAccount(String account) {
		setString("account", account);
	}

	public static String getPassword() {
		return getString("password");
	}

	public static void setPassword(String password) {
		setString("password", password);
	}

	public static String getUserId() {
		return getString("userId");
	}

	public static void setUserId(String userId) {
		setString("userId", userId);
	}

	public static String getToken() {
		return getString("token");
	}

	public static void setToken(String token) {
		setString("token", token);
	}

	public static String getSession() {
		return getString("session");
	}

	public static void setSession(String session) {
		setString("session", session);
	}

	public static String getClientId() {
		return getString("clientId");
	}

	public static String getCertifyCode() {
		return getString("certifyCode");
	}

	public static void setCertifyCode(String certifyCode) {
		setString("certifyCode", certifyCode);
	}

	public static String getOrgInfo() {
		return getString("orgInfo");
	}

	public static void setOrgInfo(String orgInfo) {
		setString("orgInfo", orgInfo);
	}

	public static String getOrgLogo() {
		return getString("orgLogo");
	}

	public static void setOrgLogo(String orgLogo) {
		setString("orgLogo", orgLogo);
	}

	public static String getOrgTel() {
		return getString("orgTel");
	}

	public static void setOrgTel(String orgTel) {
		setString("orgTel", orgTel);
	}

	public static void setRoleCode(String roleCode) {
		setString("roleCode", roleCode);
	}

	public static String getOccupationName() {
		return getString("occupationName");
	}

	public static void setOccupationName(String occupationName) {
		setString("occupationName", occupationName);
	}

	public static String getAddress() {
		return getString("address");
	}

	public static void setAddress(String address) {
		setString("address", address);
	}

	public static void setIsInputTravel(boolean isInputTravel) {
		// Stored as a boolean, unlike the other keys, so getString must not be used to read it.
		sp.edit().putBoolean("isInputTravel", isInputTravel).commit();
	}
}
