package server;

import org.json.JSONArray;
import org.json.JSONObject;

/** The profile: a user's record as the profile screen reads it, and the check of a code for binding a phone or e-mail. */
public class ProfileRoutes {

	public static void register(final StubServer server) {
		// /api/userInfo/identity and /api/userInfo/detail are exact routes, matched before this one
		server.route("GET", "/api/userInfo/*", r -> {
			r.requireUser();
			JSONObject user = server.find("users", "userId", r.tail);
			if (user == null) {
				throw new StubServer.Fail("00002", "用户不存在");
			}
			JSONObject info = AccountRoutes.userInfo(server, user);
			JSONObject occupation = user.optJSONObject("occupation");
			JSONArray profession = new JSONArray();
			if (occupation != null && !occupation.optString("name").isEmpty()) {
				profession.put(occupation.optString("name"));
			}
			info.put("profession", profession);
			JSONObject data = new JSONObject().put("groupChatCount", 0).put("cats", new JSONArray()).put("userInfo", info);
			for (String type : new String[] { "guide", "driver", "leader" }) {
				int count = 0;
				for (JSONObject member : server.items("users")) {
					JSONObject job = member.optJSONObject("occupation");
					if (member.optString("orgId").equals(r.tail) && job != null && type.equals(job.optString("name"))) {
						count++;
					}
				}
				data.put(type, count);
			}
			return data;
		});
		server.route("POST", "/api/userInfo/verifyCode", r -> {
			JSONObject user = r.requireUser();
			String account = r.required("account");
			String code = server.codes.get("bind:" + account);
			if (code == null || !code.equals(r.required("verifyCode"))) {
				throw new StubServer.Fail("00005", "验证码错误");
			}
			JSONObject other = AccountRoutes.byAccount(server, account);
			if (other != null && other != user) {
				throw new StubServer.Fail("00003", "该账号已被使用");
			}
			server.codes.remove("bind:" + account);
			server.codes.put("verified:" + account, user.optString("userId"));
			return null;
		});
	}
}
