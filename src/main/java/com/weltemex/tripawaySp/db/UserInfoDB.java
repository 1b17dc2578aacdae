/*
 * Caches logged-in user profiles in a one-table SQLite database keyed by userId, reached only
 * through the getInstance singleton. insertData writes a UserInfo as a row, queryUserInfoById
 * rebuilds one from its row, and deleteAll empties the table while keeping it.
 */
package com.weltemex.tripawaySp.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltemex.tripawaySp.TripawaySpApplication;
import com.weltemex.tripawaySp.bean.UserInfo;

/**
 * 登录用户信息表
 */
public class UserInfoDB extends SQLiteOpenHelper {
	private static final String TABLE = "user_info";
	private static UserInfoDB instance;

	private UserInfoDB() {
		super(TripawaySpApplication.getInstance(), "tripaway_user.db", null, 1);
	}

	public static synchronized UserInfoDB getInstance() {
		if (instance == null) {
			instance = new UserInfoDB();
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (userId TEXT PRIMARY KEY, avatar TEXT, nickname TEXT,"
				+ " realName TEXT, mobile TEXT, email TEXT, status TEXT, gender TEXT, userType TEXT,"
				+ " introduction TEXT, address TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 按 userId 插入或替换 */
	public void insertData(UserInfo info) {
		ContentValues values = new ContentValues();
		values.put("userId", info.getUserId());
		values.put("avatar", info.getAvatar());
		values.put("nickname", info.getNickname());
		values.put("realName", info.getRealName());
		values.put("mobile", info.getMobile());
		values.put("email", info.getEmail());
		values.put("status", info.getStatus());
		values.put("gender", info.getGender());
		values.put("userType", info.getUserType());
		values.put("introduction", info.getIntroduction());
		values.put("address", info.getAddress());
		// With CONFLICT_REPLACE, an existing row with the same userId is deleted and the new row
		// is inserted. Every column is therefore overwritten, and a null getter value becomes NULL
		// rather than keeping the old value.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Returns null when no row matches. Since userId is the primary key, there is at most one row,
	 * read by moveToFirst.
	 */
	public UserInfo queryUserInfoById(String userId) {
		Cursor cursor = getReadableDatabase().query(TABLE, null, "userId = ?",
				new String[] { userId }, null, null, null);
		UserInfo info = null;
		if (cursor.moveToFirst()) {
			info = new UserInfo();
			// Columns are looked up by name, so their order in the CREATE TABLE statement can
			// change without breaking this read.
			info.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
			info.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
			info.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
			info.setRealName(cursor.getString(cursor.getColumnIndex("realName")));
			info.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
			info.setEmail(cursor.getString(cursor.getColumnIndex("email")));
			info.setStatus(cursor.getString(cursor.getColumnIndex("status")));
			info.setGender(cursor.getString(cursor.getColumnIndex("gender")));
			info.setUserType(cursor.getString(cursor.getColumnIndex("userType")));
			info.setIntroduction(cursor.getString(cursor.getColumnIndex("introduction")));
			info.setAddress(cursor.getString(cursor.getColumnIndex("address")));
		}
		cursor.close();
		return info;
	}

	public void deleteAll() {
		// A null where clause deletes every row; the table and its schema remain for the next
		// insert.
		getWritableDatabase().delete(TABLE, null, null);
	}
}
