/*
 * Lets the logged-in user update their own record and submit identity certification. Updates
 * reject a mobile or e-mail held by another user and mark it verified only when a matching
 * "verified:" code is consumed. Identity submission checks the fields that its verifyType
 * requires, replaces the user's earlier record, and sets their occupation and the identity digit
 * of certifyCode.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/** The user's own record: partial updates, and the identity certification (guide, driver, leader). */
public class UserRoutes {
	private static final String[] EXTS = { "work_time", "workTime", "education", "school" };

	/** certifyCode with position index ('0' identity, '1' e-mail, '2' phone) set to 1. */
	static String certify(JSONObject user, int index) {
		char[] code = (user.optString("certifyCode") + "000").substring(0, 3).toCharArray();
		code[index] = '1';
		return new String(code);
	}

	public static void register(final StubServer server) {
		server.route("POST", "/api/userInfo", r -> {
			JSONObject user = r.requireUser();
			for (Iterator<String> keys = r.body.keys(); keys.hasNext();) {
				String key = keys.next();
				String value = r.body.optString(key);
				if (key.equals("mobile") || key.equals("email")) {
					for (JSONObject other : server.items("users")) {
						if (other != user && !value.isEmpty() && value.equals(other.optString(key))) {
							throw new StubServer.Fail("00003", "该账号已被使用");
						}
					}
					// verified only once the account passed the bind code check, not by a plain save
					if (server.codes.remove("verified:" + value, user.optString("userId"))) {
						user.put("certifyCode", certify(user, key.equals("email") ? 1 : 2));
					}
				}
				if (key.equals("tags")) {
					// ids by type → the user's tag names of that type
					JSONObject tags = user.optJSONObject("tags") == null ? new JSONObject() : user.optJSONObject("tags");
					for (Iterator<String> types = r.body.optJSONObject(key).keys(); types.hasNext();) {
						String type = types.next();
						tags.put(type, TravelRoutes.names(server, "tags", "tagId", "tagName", type,
								r.body.optJSONObject(key).optString(type)));
					}
					user.put("tags", tags);
				} else if (key.equals("languages")) {
					user.put("languages", TravelRoutes.names(server, "languages", "languageId", "langName", null, value));
				} else if (java.util.Arrays.asList(EXTS).contains(key)) {
					if (user.optJSONObject("exts") == null) {
						user.put("exts", new JSONObject());
					}
					user.optJSONObject("exts").put(key.equals("workTime") ? "work_time" : key, value);
				} else {
					user.put(key.equals("nickname") ? "nickName" : key, r.body.get(key));
				}
			}
			return null;
		});
		server.route("GET", "/api/userInfo/identity", r -> {
			JSONObject identity = server.find("identities", "userId", r.requireUser().optString("userId"));
			return identity == null ? new JSONObject() : identity;
		});
		server.route("POST", "/api/userInfo/identity", r -> {
			JSONObject user = r.requireUser();
			String type = r.param("verifyType");
			String[] required = type.equals("guide") ? new String[] { "idcardFront", "idcardBack", "tourGuideLicense" }
					: type.equals("leader") ? new String[] { "idcardFront", "idcardBack" }
					: type.equals("driver") ? new String[] { "drivingLicense", "vehicleLicense", "plateNumber" } : null;
			if (required == null) {
				throw new StubServer.Fail("00001", "认证类型错误");
			}
			r.required("realName");
			r.required("idNo");
			for (String key : required) {
				r.required(key);
			}
			JSONObject identity = new JSONObject(r.body.toString());
			if (!(identity.opt("carImgs") instanceof JSONArray)) {
				identity.put("carImgs", new JSONArray());
			}
			if (type.equals("driver") && identity.optJSONArray("carImgs").length() == 0) {
				throw new StubServer.Fail("00001", "请上传车辆照片");
			}
			identity.put("userId", user.optString("userId"));
			JSONObject old = server.find("identities", "userId", user.optString("userId"));
			if (old != null) {
				server.list("identities").remove(server.items("identities").indexOf(old));
			}
			server.list("identities").put(identity);
			user.put("occupation", new JSONObject().put("name", type));
			user.put("certifyCode", certify(user, 0));
			if (user.optString("realName").isEmpty()) {
				user.put("realName", r.param("realName"));
			}
			return null;
		});
	}
}
