/*
 * Sends requests through one shared AsyncHttpClient with a 15-second timeout. Each public method
 * rewrites the URL with toServer and attaches the headers from authHeaders. Results arrive
 * asynchronously through the caller's JsonHttpResponseHandler. Bodies of post and patch are sent
 * as application/json.
 */
package com.weltemex.tripawaySp.net;

import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltemex.tripawaySp.utils.PreferenceUtil;
import com.weltemex.tripawaySp.utils.StringUtils;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络请求：每个请求都发往 Url.host（保留路径和参数），并带上登录的 token 和 session
 */
public class HttpUtil {
	private static final String CONTENT_TYPE = "application/json";
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setTimeout(15000);
	}

	/**
	 * Swaps in the scheme and authority of Url.host and keeps the path and query. For example, a
	 * URL naming another host and port keeps /api/order?p=2 but gets host's scheme and authority.
	 * URLs already built from Url constants come out unchanged.
	 */
	private static String toServer(String url) {
		Uri base = Uri.parse(Url.host);
		Uri uri = Uri.parse(url);
		return uri.buildUpon().scheme(base.getScheme())
				.encodedAuthority(base.getEncodedAuthority()).build().toString();
	}

	/** 登录的 token 和 session，随每个请求发送 */
	private static Header[] authHeaders() {
		// Token and session are read from preferences on every call. A new login therefore takes
		// effect on the next request, and an empty value sends no header at all.
		List<Header> headers = new ArrayList<Header>();
		if (!StringUtils.isEmpty(PreferenceUtil.getToken())) {
			headers.add(new BasicHeader("token", PreferenceUtil.getToken()));
		}
		if (!StringUtils.isEmpty(PreferenceUtil.getSession())) {
			headers.add(new BasicHeader("session", PreferenceUtil.getSession()));
		}
		return headers.toArray(new Header[headers.size()]);
	}

	public static void get(String url, JsonHttpResponseHandler handler) {
		get(url, null, handler);
	}

	public static void get(String url, RequestParams params,
			JsonHttpResponseHandler handler) {
		client.get(null, toServer(url), authHeaders(), params, handler);
	}

	public static void post(String url, StringEntity entity,
			JsonHttpResponseHandler handler) {
		client.post(null, toServer(url), authHeaders(), entity, CONTENT_TYPE, handler);
	}

	public static void patch(String url, StringEntity entity,
			JsonHttpResponseHandler handler) {
		client.patch(null, toServer(url), authHeaders(), entity, CONTENT_TYPE, handler);
	}

	public static void delete(String url, JsonHttpResponseHandler handler) {
		client.delete(null, toServer(url), authHeaders(), handler);
	}
}
