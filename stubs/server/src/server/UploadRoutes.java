/*
 * Issues signed upload tokens, accepts multipart uploads checked against them, and serves the
 * stored bytes back by key. The token route base64url-encodes a policy holding the bucket scope
 * and a deadline one hour ahead, then signs it with HMAC-SHA1. The upload route re-signs the
 * token's third piece, compares the result with the second piece and rejects an expired deadline.
 * It then stores the file part under the given key, or under a tagged SHA-1 hash of the content,
 * in the map that /img/ reads.
 */
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import sun.misc.Unsafe;

/**
 * Upload tokens (in the storage SDK's format), the SDK's form upload (multipart POST to "/",
 * answered {"hash","key"} with an X-Reqid header) and the stored images under /img/.
 */
public class UploadRoutes {
	private static final String ACCESS_KEY = "stand-in", SECRET_KEY = "stand-in-secret";
	/** key -> bytes of the stored images */
	public static final Map<String, byte[]> images = new HashMap<String, byte[]>();

	private static String sign(String policy) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(SECRET_KEY.getBytes("UTF-8"), "HmacSHA1"));
		return Base64.getUrlEncoder().encodeToString(mac.doFinal(policy.getBytes("UTF-8")));
	}

	public static void register(final StubServer server) {
		server.route("GET", "/api/upload/token", r -> {
			String policy = new JSONObject().put("scope", r.required("bucket"))
					.put("deadline", System.currentTimeMillis() / 1000 + 3600).toString();
			String encoded = Base64.getUrlEncoder().encodeToString(policy.getBytes("UTF-8"));
			return new JSONObject().put("token", ACCESS_KEY + ":" + sign(encoded) + ":" + encoded);
		});
		server.raw("POST", "/", (exchange, body) -> upload(exchange, body));
		server.raw("GET", "/img/*", (exchange, body) -> {
			byte[] image = images.get(exchange.getRequestURI().getPath().substring(5));
			if (image == null) {
				StubServer.send(exchange, 404, "text/plain", new byte[0]);
			} else {
				StubServer.send(exchange, 200, "image/png", image);
			}
		});
	}

	private static void upload(HttpExchange exchange, byte[] body) throws Exception {
		Map<String, byte[]> parts = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
		String token = parts.containsKey("token") ? new String(parts.get("token"), "UTF-8") : "";
		String[] pieces = token.split(":");
		JSONObject policy = pieces.length == 3
				? new JSONObject(new String(Base64.getUrlDecoder().decode(pieces[2]), "UTF-8")) : null;
		if (policy == null || !sign(pieces[2]).equals(pieces[1])
				|| policy.optLong("deadline") < System.currentTimeMillis() / 1000) {
			StubServer.send(exchange, 401, "application/json", "{\"error\":\"invalid token\"}".getBytes("UTF-8"));
			return;
		}
		byte[] file = parts.get("file");
		if (file == null) {
			StubServer.send(exchange, 400, "application/json", "{\"error\":\"file not specified\"}".getBytes("UTF-8"));
			return;
		}
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(file);
		byte[] tagged = new byte[21];
		tagged[0] = 0x16;
		System.arraycopy(sha1, 0, tagged, 1, 20);
		String hash = Base64.getUrlEncoder().encodeToString(tagged);
		String key = parts.containsKey("key") ? new String(parts.get("key"), "UTF-8") : hash;
		synchronized (images) {
			images.put(key, file);
		}
		reqId(exchange.getResponseHeaders(), UUID.randomUUID().toString());
		StubServer.send(exchange, 200, "application/json",
				new JSONObject().put("hash", hash).put("key", key).toString().getBytes("UTF-8"));
	}

	/**
	 * Sets the header X-Reqid in exactly that case, which the SDK compares case-sensitively: the
	 * JDK's Headers would send it as "X-reqid", so it goes straight into their inner map.
	 */
	@SuppressWarnings("unchecked")
	static void reqId(Headers headers, String id) throws Exception {
		Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		Unsafe unsafe = (Unsafe) theUnsafe.get(null);
		Map<String, List<String>> map = (Map<String, List<String>>) unsafe.getObject(headers,
				unsafe.objectFieldOffset(Headers.class.getDeclaredField("map")));
		map.put("X-Reqid", Collections.singletonList(id));
	}

	/** The parts of a multipart/form-data body by name. */
	static Map<String, byte[]> multipart(String contentType, byte[] body) throws Exception {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		if (contentType == null || !contentType.contains("boundary=")) {
			return parts;
		}
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
		byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, headersStart);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), headersStart);
			String headers = new String(body, headersStart, headersEnd - headersStart, "UTF-8");
			int nameAt = headers.indexOf("name=\"");
			if (nameAt >= 0) {
				String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
				byte[] value = new byte[next - 2 - (headersEnd + 4)];
				System.arraycopy(body, headersEnd + 4, value, 0, value.length);
				parts.put(name, value);
			}
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
