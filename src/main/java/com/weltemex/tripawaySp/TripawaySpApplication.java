/*
 * Runs once when the process starts. It stores the instance for static access, initializes
 * preferences and the image loader, and builds the shared static upload manager that screens such
 * as driver verification use to send photos.
 */
package com.weltemex.tripawaySp;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qiniu.android.http.UrlConverter;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.PreferenceUtil;

public class TripawaySpApplication extends Application {
	private static TripawaySpApplication instance;
	public static UploadManager uploadManager;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		PreferenceUtil.init(this);
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
		// 图片上传到与接口相同的服务器
		uploadManager = new UploadManager(new Configuration.Builder()
				.urlConverter(new UrlConverter() {
					@Override
					public String convert(String url) {
						// The requested URL is ignored, so every upload request goes to the API
						// host; changing Url.host moves uploads as well.
						return Url.host + "/";
					}
				}).build());
	}

	public static TripawaySpApplication getInstance() {
		// Null until onCreate has run.
		return instance;
	}
}
