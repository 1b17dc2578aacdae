package server;

import org.json.JSONObject;

/** Organisations: joining one by its id or name. An organisation is a user of type organization. */
public class ClubRoutes {

	/** The organisation as the join's answer: orgId, orgName, tel, logo. */
	public static JSONObject orgInfo(JSONObject org) throws Exception {
		return new JSONObject().put("orgId", org.optString("userId")).put("orgName", org.optString("nickName"))
				.put("tel", org.optString("mobile")).put("logo", org.optString("avatar"));
	}

	public static void register(final StubServer server) {
		server.route("POST", "/api/club/join", r -> {
			JSONObject user = r.requireUser();
			JSONObject org = null;
			for (JSONObject item : server.items("users")) {
				if ("organization".equals(item.optString("userType"))
						&& (r.param("orgId").isEmpty() ? item.optString("nickName").equals(r.param("orgName"))
								: item.optString("userId").equals(r.param("orgId")))) {
					org = item;
				}
			}
			if (org == null) {
				throw new StubServer.Fail("00002", "组织不存在");
			}
			if ("organization".equals(user.optString("userType"))) {
				throw new StubServer.Fail("00004", "组织不能挂靠其他组织");
			}
			String current = user.optString("orgId");
			if (!current.isEmpty() && !current.equals(org.optString("userId"))) {
				throw new StubServer.Fail("00003", "已挂靠其他组织");
			}
			user.put("orgId", org.optString("userId"));
			if (user.optJSONObject("orgRole") == null) {
				user.put("orgRole", new JSONObject().put("roleCode", "member").put("roleName", "成员")
						.put("permission", "order_receive"));
			}
			return orgInfo(org);
		});
	}
}
