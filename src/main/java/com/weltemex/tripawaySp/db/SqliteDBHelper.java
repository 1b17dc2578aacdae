/*
 * Keeps the bundled countries and regions in one SQLite table, filled from a raw text resource
 * when the database is first created and only read afterwards. All access goes through the
 * getHelper singleton. Every lookup funnels through the private query method, which turns rows
 * into AreaInfo objects.
 */
package com.weltemex.tripawaySp.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.TripawaySpApplication;
import com.weltemex.tripawaySp.bean.AreaInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 地区数据库：国家和各国地区，随应用附带（res/raw/area.txt，每行 地区id|名称|上级id）
 */
public class SqliteDBHelper extends SQLiteOpenHelper {
	private static SqliteDBHelper helper;

	private SqliteDBHelper() {
		// Uses the application context, so the lone instance never holds on to an activity.
		super(TripawaySpApplication.getInstance(), "tripaway_area.db", null, 1);
	}

	public static synchronized SqliteDBHelper getHelper() {
		if (helper == null) {
			helper = new SqliteDBHelper();
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE area (areaId TEXT PRIMARY KEY, areaName TEXT, pid TEXT)");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(TripawaySpApplication
					.getInstance().getResources().openRawResource(R.raw.area), "UTF-8"));
			// split takes a regular expression, hence the escaped pipe. It also drops trailing
			// empty strings, so a line like id|name| yields two fields and is skipped, just like
			// blank or malformed lines.
			for (String line; (line = reader.readLine()) != null;) {
				String[] fields = line.split("\\|");
				if (fields.length == 3) {
					db.execSQL("INSERT INTO area VALUES (?, ?, ?)", fields);
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private ArrayList<AreaInfo> query(String selection, String[] args) {
		ArrayList<AreaInfo> list = new ArrayList<AreaInfo>();
		// A null column list returns every column in table order, which is why fields are read by
		// index 0, 1 and 2.
		Cursor cursor = getReadableDatabase().query("area", null, selection, args, null, null, null);
		while (cursor.moveToNext()) {
			AreaInfo info = new AreaInfo();
			info.setAreaId(cursor.getString(0));
			info.setAreaName(cursor.getString(1));
			info.setPid(cursor.getString(2));
			list.add(info);
		}
		cursor.close();
		return list;
	}

	public AreaInfo getAreaInfoByName(String name) {
		ArrayList<AreaInfo> list = query("areaName = ?", new String[] { name });
		return list.isEmpty() ? null : list.get(0);
	}

	public ArrayList<AreaInfo> getAreaListByPid(String pid) {
		return query("pid = ?", new String[] { pid });
	}

	/** 上级为 pid 的地区，firstId 排在最前 */
	public ArrayList<AreaInfo> getAreaListByPid(String pid, String firstId) {
		// Only the first area whose id equals firstId moves, and the rest keep their order: ids
		// [a, b, c] with firstId c become [c, a, b]. With no match the list comes back as queried.
		ArrayList<AreaInfo> list = getAreaListByPid(pid);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getAreaId().equals(firstId)) {
				list.add(0, list.remove(i));
				break;
			}
		}
		return list;
	}
}
