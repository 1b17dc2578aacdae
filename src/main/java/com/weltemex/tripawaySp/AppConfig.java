/*
 * Builds image display options that show one given drawable while loading, for an empty URI and on
 * failure, cached in memory and on disk.
 */
package com.weltemex.tripawaySp;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class AppConfig {

	/** 图片显示选项：加载中、空地址和失败时都显示给定图片 */
	public static DisplayImageOptions options(int imageRes) {
		return new DisplayImageOptions.Builder().showImageOnLoading(imageRes)
				.showImageForEmptyUri(imageRes).showImageOnFail(imageRes)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}
}
