/*
 * Appends one row per picture to a small SQLite table, recording its path, its uri, a 1/0 local
 * flag and the insert time in milliseconds. Rows get increasing _id values, and nothing here reads
 * or deletes them.
 */
package com.weltemex.tripawaySp.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltemex.tripawaySp.TripawaySpApplication;

/**
 * 上传图片记录表：拍照得到的图片（路径、uri、是否本地图片）
 */
public class UploadPicturesRecordDB extends SQLiteOpenHelper {
	private static final String TABLE = "upload_pictures_record";

	/**
	 * Public, unlike the other helpers, so each new instance is a separate helper opening the same
	 * database file.
	 */
	public UploadPicturesRecordDB() {
		super(TripawaySpApplication.getInstance(), "tripaway_pictures.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, uri TEXT,"
				+ " local INTEGER, recordTime INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 记录一张图片 */
	public void saveloadPicturesRecord(String path, String uri, boolean local) {
		ContentValues values = new ContentValues();
		values.put("path", path);
		values.put("uri", uri);
		values.put("local", local ? 1 : 0);
		values.put("recordTime", System.currentTimeMillis());
		getWritableDatabase().insert(TABLE, null, values);
	}
}
