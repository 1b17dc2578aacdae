package com.weltemex.tripawaySp.db;

public class UploadPicturesRecordDB {
	public void saveloadPicturesRecord(String path, String uri, boolean local) {
	}
}
