package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * The travel résumé: the user's detail, tags (data "tags": tagId, tagName, type), languages (data
 * "languages": languageId, langName, shortName) and travel experiences (data "experiences": id,
 * userId, destName, desc, details [{id, scale, travelTime yyyyMMdd, pics [{url, width, height,
 * desc}], appraise [{content, name}]}]).
 */
public class TravelRoutes {
	static final String[] TAG_TYPES = { "interest", "footprint", "serv_area" };

	/** Names of the items of key whose idField is one of the comma-joined ids (of the given type). */
	static JSONArray names(StubServer server, String key, String idField, String nameField, String type,
			String ids) {
		JSONArray names = new JSONArray();
		for (String id : ids.split(",")) {
			if (id.trim().isEmpty()) {
				continue;
			}
			JSONObject item = server.find(key, idField, id.trim());
			if (item == null || (type != null && !type.equals(item.optString("type")))) {
				throw new StubServer.Fail("00001", "标签或语言不存在：" + id);
			}
			names.put(item.optString(nameField));
		}
		return names;
	}

	static boolean contains(JSONArray array, String value) {
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** The caller's experience of that id: Fail 00002 when there is none, 00004 when it is another's. */
	static JSONObject experience(StubServer server, JSONObject user, String id) {
		JSONObject experience = server.find("experiences", "id", id);
		if (experience == null) {
			throw new StubServer.Fail("00002", "旅历不存在");
		}
		if (!experience.optString("userId").equals(user.optString("userId"))) {
			throw new StubServer.Fail("00004", "无权操作");
		}
		return experience;
	}

	/** Pixel size of a stored image: {width, height}, "0" when unknown. */
	static String[] size(byte[] image) {
		try {
			ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(image));
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (readers.hasNext()) {
				ImageReader reader = readers.next();
				reader.setInput(in);
				return new String[] { String.valueOf(reader.getWidth(0)), String.valueOf(reader.getHeight(0)) };
			}
		} catch (Exception e) {
			// not an image
		}
		return new String[] { "0", "0" };
	}

	public static void register(final StubServer server) {
		server.route("GET", "/api/userInfo/detail", r -> {
			JSONObject user = r.requireUser();
			JSONObject exts = user.optJSONObject("exts") == null ? new JSONObject() : user.optJSONObject("exts");
			JSONObject tags = user.optJSONObject("tags") == null ? new JSONObject() : user.optJSONObject("tags");
			JSONObject detail = new JSONObject();
			for (String key : new String[] { "avatar", "nickName", "realName", "usersIdentity", "sex", "city",
					"address", "introduction", "email", "mobile" }) {
				detail.put(key, user.optString(key));
			}
			detail.put("workTime", exts.optString("work_time"));
			detail.put("school", exts.optString("school"));
			detail.put("education", exts.optString("education"));
			for (String type : TAG_TYPES) {
				detail.put(type, tags.optJSONArray(type) == null ? new JSONArray() : tags.optJSONArray(type));
			}
			detail.put("languages", user.optJSONArray("languages") == null ? new JSONArray() : user.optJSONArray("languages"));
			return detail;
		});
		server.route("GET", "/api/basic/tags", r -> {
			String type = r.required("type");
			if (!java.util.Arrays.asList(TAG_TYPES).contains(type)) {
				throw new StubServer.Fail("00001", "标签类型错误");
			}
			JSONObject user = r.user();
			JSONArray mine = user == null || user.optJSONObject("tags") == null ? null
					: user.optJSONObject("tags").optJSONArray(type);
			JSONArray tags = new JSONArray();
			for (JSONObject tag : server.items("tags")) {
				if (tag.optString("type").equals(type)) {
					tags.put(new JSONObject().put("tagId", tag.optInt("tagId")).put("tagName", tag.optString("tagName"))
							.put("selected", contains(mine, tag.optString("tagName")) ? "yes" : "no"));
				}
			}
			return tags;
		});
		server.route("POST", "/api/userInfo/tags", r -> {
			JSONObject user = r.requireUser();
			String type = r.required("type");
			if (!java.util.Arrays.asList(TAG_TYPES).contains(type)) {
				throw new StubServer.Fail("00001", "标签类型错误");
			}
			JSONArray added = new JSONArray();
			for (String name : r.param("tags").split(",")) {
				name = name.trim();
				if (name.isEmpty()) {
					continue;
				}
				JSONObject tag = null;
				for (JSONObject item : server.items("tags")) {
					if (item.optString("type").equals(type) && item.optString("tagName").equals(name)) {
						tag = item;
					}
				}
				if (tag == null) {
					tag = new JSONObject().put("tagId", Integer.parseInt(server.nextId("tags", "tagId")))
							.put("tagName", name).put("type", type).put("userId", user.optString("userId"));
					server.list("tags").put(tag);
				}
				added.put(new JSONObject().put("tagId", tag.optInt("tagId")).put("tagName", name));
			}
			return added;
		});
		server.route("GET", "/api/basic/lang", r -> {
			JSONObject user = r.user();
			JSONArray mine = user == null ? null : user.optJSONArray("languages");
			JSONArray languages = new JSONArray();
			for (JSONObject language : server.items("languages")) {
				languages.put(new JSONObject().put("languageId", language.optInt("languageId"))
						.put("langName", language.optString("langName")).put("shortName", language.optString("shortName"))
						.put("selected", contains(mine, language.optString("langName")) ? "yes" : "no"));
			}
			return languages;
		});
		server.route("GET", "/api/myexp", r -> {
			JSONObject user = r.requireUser();
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject experience : server.items("experiences")) {
				if (experience.optString("userId").equals(user.optString("userId"))) {
					JSONObject answer = new JSONObject(experience.toString());
					answer.remove("userId");
					JSONArray details = answer.optJSONArray("details") == null ? new JSONArray() : answer.optJSONArray("details");
					for (int i = 0; i < details.length(); i++) {
						details.optJSONObject(i).put("travelTime", details.optJSONObject(i).optString("travelTime") + "000000");
					}
					answer.put("details", details);
					mine.add(answer);
				}
			}
			return r.page(mine);
		});
		server.route("POST", "/api/myexp", r -> {
			JSONObject user = r.requireUser();
			String destName = r.required("destName");
			String desc = r.required("desc");
			JSONObject experience;
			if (r.param("experienceId").isEmpty()) {
				experience = new JSONObject().put("id", server.nextId("experiences", "id"))
						.put("userId", user.optString("userId")).put("details", new JSONArray());
				server.list("experiences").put(experience);
			} else {
				experience = experience(server, user, r.param("experienceId"));
			}
			experience.put("destName", destName).put("desc", desc);
			return experience.optString("id");
		});
		server.route("DELETE", "/api/myexp/*", r -> {
			JSONObject experience = experience(server, r.requireUser(), r.tail);
			server.list("experiences").remove(server.items("experiences").indexOf(experience));
			return null;
		});
		server.route("POST", "/api/myexp/detail", r -> {
			JSONObject user = r.requireUser();
			JSONObject experience = experience(server, user, r.required("experienceId"));
			JSONArray details = experience.optJSONArray("details");
			if (details == null) {
				details = new JSONArray();
				experience.put("details", details);
			}
			JSONObject detail = null;
			if (!r.param("expDetailId").isEmpty()) {
				for (int i = 0; i < details.length(); i++) {
					if (details.optJSONObject(i).optString("id").equals(r.param("expDetailId"))) {
						detail = details.optJSONObject(i);
					}
				}
				if (detail == null) {
					throw new StubServer.Fail("00002", "经历不存在");
				}
			}
			String travelTime = r.required("travelTime");
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			format.setLenient(false);
			try {
				if (!travelTime.matches("\\d{8}")) {
					throw new java.text.ParseException(travelTime, 0);
				}
				format.parse(travelTime);
			} catch (java.text.ParseException e) {
				throw new StubServer.Fail("00001", "时间格式错误");
			}
			JSONArray pics = new JSONArray();
			JSONArray keys = r.body.optJSONArray("pics") == null ? new JSONArray() : r.body.optJSONArray("pics");
			LinkedHashSet<String> unique = new LinkedHashSet<String>();
			for (int i = 0; i < keys.length(); i++) {
				unique.add(keys.optString(i));
			}
			for (String key : unique) {
				JSONObject pic = null;
				JSONArray old = detail == null ? null : detail.optJSONArray("pics");
				for (int i = 0; old != null && i < old.length(); i++) {
					if (old.optJSONObject(i).optString("url").equals(key)) {
						pic = old.optJSONObject(i);
					}
				}
				if (pic == null) {
					byte[] image = UploadRoutes.images.get(key);
					if (image == null) {
						throw new StubServer.Fail("00001", "图片不存在");
					}
					String[] size = size(image);
					pic = new JSONObject().put("url", key).put("width", size[0]).put("height", size[1]).put("desc", "");
				}
				pics.put(pic);
			}
			if (detail == null) {
				long max = 0;
				for (JSONObject other : server.items("experiences")) {
					JSONArray list = other.optJSONArray("details");
					for (int i = 0; list != null && i < list.length(); i++) {
						max = Math.max(max, Long.parseLong(list.optJSONObject(i).optString("id")));
					}
				}
				detail = new JSONObject().put("id", String.valueOf(max + 1));
				details.put(detail);
			}
			detail.put("travelTime", travelTime).put("scale", r.param("scale")).put("pics", pics)
					.put("appraise", r.body.optJSONArray("appraise") == null ? new JSONArray() : r.body.optJSONArray("appraise"));
			return detail.optString("id");
		});
		server.route("DELETE", "/api/myexp/detail/*", r -> {
			JSONObject user = r.requireUser();
			for (JSONObject experience : server.items("experiences")) {
				JSONArray details = experience.optJSONArray("details");
				for (int i = 0; details != null && i < details.length(); i++) {
					if (details.optJSONObject(i).optString("id").equals(r.tail)) {
						experience(server, user, experience.optString("id"));
						details.remove(i);
						return null;
					}
				}
			}
			throw new StubServer.Fail("00002", "经历不存在");
		});
	}
}
