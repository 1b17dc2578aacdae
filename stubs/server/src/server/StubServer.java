package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of the app's server (the real one can't be had): a small working replacement that
 * listens on the port of the tripaway.server setting, routes by path only and answers every
 * request with HTTP 200 and {"code","msg","data"}. Its state lives in memory, loaded from a JSON
 * data file (stubs/server/data.json for the start; tests load their own), and writes change it.
 */
public class StubServer {
	public static final String OK = "00000", LOGIN_FAILED = "00009", NO_TOKEN = "00099";

	/** A failed request: answered with its code and msg. */
	public static class Fail extends RuntimeException {
		public final String code;

		public Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	public interface Handler {
		/** Returns the answer's data (null for none). */
		Object handle(Request request) throws Exception;
	}

	/** Answers raw bytes (uploads, images). */
	public interface RawHandler {
		void handle(HttpExchange exchange, byte[] body) throws Exception;
	}

	public class Request {
		public final String method, path;
		/** what follows the route's prefix, for routes ending with "*" */
		public String tail = "";
		public final Map<String, String> query = new HashMap<String, String>();
		public final JSONObject body;
		public final HttpExchange exchange;

		Request(HttpExchange exchange, byte[] raw) throws Exception {
			this.exchange = exchange;
			method = exchange.getRequestMethod();
			URI uri = exchange.getRequestURI();
			path = uri.getPath();
			String q = uri.getRawQuery();
			if (q != null) {
				for (String pair : q.split("&")) {
					int i = pair.indexOf('=');
					if (i > 0) {
						query.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
								URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
					}
				}
			}
			String text = new String(raw, "UTF-8").trim();
			body = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
		}

		/** A parameter from the query or the JSON body. */
		public String param(String name) {
			if (query.containsKey(name)) {
				return query.get(name);
			}
			Object value = body.opt(name);
			return value == null || value == JSONObject.NULL ? "" : String.valueOf(value);
		}

		/** The parameter, or a Fail "00001" when it is empty. */
		public String required(String name) {
			String value = param(name);
			if (value.isEmpty()) {
				throw new Fail("00001", "缺少参数" + name);
			}
			return value;
		}

		/** The user of the token header, or null. */
		public JSONObject user() {
			String token = exchange.getRequestHeaders().getFirst("token");
			String userId = token == null ? null : sessions.get(token);
			return userId == null ? null : find("users", "userId", userId);
		}

		/** The user of the token header, or a Fail "00099". */
		public JSONObject requireUser() {
			JSONObject user = user();
			if (user == null) {
				throw new Fail(NO_TOKEN, "令牌过期或无效");
			}
			return user;
		}

		/** The page of the list that pagenum (from 1) and pagesize ask for. */
		public JSONArray page(List<JSONObject> list) {
			int num = param("pagenum").isEmpty() ? 1 : Integer.parseInt(param("pagenum"));
			int size = param("pagesize").isEmpty() ? 10 : Integer.parseInt(param("pagesize"));
			JSONArray page = new JSONArray();
			for (int i = (num - 1) * size; i >= 0 && i < list.size() && i < num * size; i++) {
				page.put(list.get(i));
			}
			return page;
		}
	}

	public final JSONObject data;
	/** purpose + ":" + account -> the verification code last sent; "verified:" + account -> the userId that passed its bind check */
	public final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	/** token -> userId */
	public final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	private final Map<String, Object> routes = new HashMap<String, Object>();
	private final List<String> prefixes = new ArrayList<String>();
	private final HttpServer http;

	public StubServer(int port, JSONObject data) throws Exception {
		this.data = data;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		AccountRoutes.register(this);
		UploadRoutes.register(this);
		ClubRoutes.register(this);
		UserRoutes.register(this);
		RegisterRoutes.register(this);
		ProfileRoutes.register(this);
		OrderRoutes.register(this);
		ProductRoutes.register(this);
		AccountRecordRoutes.register(this);
		ItineraryRoutes.register(this);
		TravelRoutes.register(this);
		CarRoutes.register(this);
	}

	/** Starts on the port of the tripaway.server setting with the given data file. */
	public static StubServer start(File dataFile) throws Exception {
		URI base = URI.create(System.getProperty("tripaway.server", "http://127.0.0.1:18080"));
		StubServer server = new StubServer(base.getPort(), new JSONObject(
				new String(Files.readAllBytes(dataFile.toPath()), "UTF-8")));
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	/** Routes METHOD path; a path ending with "*" takes every path under it. */
	public void route(String method, String path, Handler handler) {
		put(method, path, handler);
	}

	public void raw(String method, String path, RawHandler handler) {
		put(method, path, handler);
	}

	private void put(String method, String path, Object handler) {
		routes.put(method + " " + path, handler);
		if (path.endsWith("*")) {
			prefixes.add(method + " " + path.substring(0, path.length() - 1));
			prefixes.sort((a, b) -> b.length() - a.length());
		}
	}

	/** The list under key in the state, made when absent. */
	public JSONArray list(String key) {
		if (data.optJSONArray(key) == null) {
			try {
				data.put(key, new JSONArray());
			} catch (org.json.JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return data.optJSONArray(key);
	}

	/** The items of the list under key as a Java list. */
	public List<JSONObject> items(String key) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray array = list(key);
		for (int i = 0; i < array.length(); i++) {
			items.add(array.optJSONObject(i));
		}
		return items;
	}

	/** The first item of the list under key whose field equals value, or null. */
	public JSONObject find(String key, String field, String value) {
		for (JSONObject item : items(key)) {
			if (item.optString(field).equals(value)) {
				return item;
			}
		}
		return null;
	}

	/** A new id for the list under key: one more than the largest number there. */
	public String nextId(String key, String field) {
		long max = 0;
		for (JSONObject item : items(key)) {
			try {
				max = Math.max(max, Long.parseLong(item.optString(field)));
			} catch (NumberFormatException e) {
				// not a number: ignored
			}
		}
		return String.valueOf(max + 1);
	}

	public String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private void serve(HttpExchange exchange) {
		try {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			for (int n; (n = in.read(chunk)) > 0;) {
				buffer.write(chunk, 0, n);
			}
			String key = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
			Object handler = routes.get(key);
			String tail = "";
			if (handler == null) {
				for (String prefix : prefixes) {
					if (key.startsWith(prefix)) {
						handler = routes.get(prefix + "*");
						tail = key.substring(prefix.length());
						break;
					}
				}
			}
			if (handler instanceof RawHandler) {
				((RawHandler) handler).handle(exchange, buffer.toByteArray());
				return;
			}
			JSONObject answer = new JSONObject();
			if (handler == null) {
				answer.put("code", "00002").put("msg", "没有这个接口");
			} else {
				Request request = new Request(exchange, buffer.toByteArray());
				request.tail = tail;
				try {
					Object result;
					synchronized (this) {
						result = ((Handler) handler).handle(request);
					}
					answer.put("code", OK).put("msg", "成功");
					if (result != null) {
						answer.put("data", result);
					}
				} catch (Fail fail) {
					answer.put("code", fail.code).put("msg", fail.getMessage());
				}
			}
			send(exchange, 200, "application/json;charset=UTF-8", answer.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			} catch (Exception ignored) {
				// the connection is gone
			}
		}
	}

	/** Answers and closes the connection: the JDK server is slow to take a kept-alive connection's next request. */
	public static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws Exception {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
