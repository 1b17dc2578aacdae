package com.weltemex.tripawaySp.net;

import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltemex.tripawaySp.utils.PreferenceUtil;
import com.weltemex.tripawaySp.utils.StringUtils;

import org.apache.http.entity.StringEntity;

/**
 * 网络请求：每个请求都发往 Url.host（保留路径和参数），并带上登录的 token 和 session
 */
public class HttpUtil {
	private static final String CONTENT_TYPE = "application/json";
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setTimeout(15000);
	}

	private static String toServer(String url) {
		Uri base = Uri.parse(Url.host);
		Uri uri = Uri.parse(url);
		return uri.buildUpon().scheme(base.getScheme())
				.encodedAuthority(base.getEncodedAuthority()).build().toString();
	}

	private static void addAuthHeaders() {
		client.removeAllHeaders();
		if (!StringUtils.isEmpty(PreferenceUtil.getToken())) {
			client.addHeader("token", PreferenceUtil.getToken());
		}
		if (!StringUtils.isEmpty(PreferenceUtil.getSession())) {
			client.addHeader("session", PreferenceUtil.getSession());
		}
	}

	public static void get(String url, JsonHttpResponseHandler handler) {
		get(url, null, handler);
	}

	public static void get(String url, RequestParams params,
			JsonHttpResponseHandler handler) {
		addAuthHeaders();
		client.get(toServer(url), params, handler);
	}

	public static void post(String url, StringEntity entity,
			JsonHttpResponseHandler handler) {
		addAuthHeaders();
		client.post(null, toServer(url), entity, CONTENT_TYPE, handler);
	}

	public static void patch(String url, StringEntity entity,
			JsonHttpResponseHandler handler) {
		addAuthHeaders();
		client.patch(null, toServer(url), entity, CONTENT_TYPE, handler);
	}

	public static void delete(String url, JsonHttpResponseHandler handler) {
		addAuthHeaders();
		client.delete(toServer(url), handler);
	}
}
