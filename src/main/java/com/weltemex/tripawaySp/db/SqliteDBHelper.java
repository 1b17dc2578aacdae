package com.weltemex.tripawaySp.db;

import com.weltemex.tripawaySp.bean.AreaInfo;

import java.util.ArrayList;

public class SqliteDBHelper {
	public static SqliteDBHelper getHelper() {
		return null;
	}

	public AreaInfo getAreaInfoByName(String name) {
		return null;
	}

	public ArrayList<AreaInfo> getAreaListByPid(String pid) {
		return null;
	}

	public ArrayList<AreaInfo> getAreaListByPid(String pid, String areaId) {
		return null;
	}
}
