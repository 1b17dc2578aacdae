package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Organisations: joining one by its id or name, its members, its enterprise certification. An
 * organisation is a user of type organization; its members are the users whose orgId is its userId.
 */
public class ClubRoutes {

	/** The organisation as the join's answer: orgId, orgName, tel, logo. */
	public static JSONObject orgInfo(JSONObject org) throws Exception {
		return new JSONObject().put("orgId", org.optString("userId")).put("orgName", org.optString("nickName"))
				.put("tel", org.optString("mobile")).put("logo", org.optString("avatar"));
	}

	private static final String[] AUTH_KEYS = { "orgName", "contacts", "occ", "idType", "legalRep", "legalIdentity",
			"licencePhoto", "localCertificatePhoto", "idFront", "idBack" };
	private static final String[] PHOTO_KEYS = { "licencePhoto", "localCertificatePhoto", "idFront", "idBack" };
	/** identity type -> the profession's name in the member list */
	private static final Map<String, String> PROFESSIONS = new HashMap<String, String>();
	static {
		PROFESSIONS.put("guide", "导游");
		PROFESSIONS.put("driver", "司机");
		PROFESSIONS.put("leader", "领队");
	}

	/** A member as the member list shows it; profession is the names of the user's identity. */
	static JSONObject member(JSONObject user) throws Exception {
		String name = user.optJSONObject("occupation") == null ? "" : user.optJSONObject("occupation").optString("name");
		JSONArray profession = new JSONArray();
		if (!name.isEmpty()) {
			profession.put(PROFESSIONS.getOrDefault(name, name));
		}
		return new JSONObject().put("userId", user.optString("userId")).put("avatar", user.optString("avatar"))
				.put("nickName", user.optString("nickName")).put("realName", user.optString("realName"))
				.put("profession", profession);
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
		server.route("POST", "/api/club/member", r -> {
			JSONObject user = r.requireUser();
			String orgId = "organization".equals(user.optString("userType")) ? user.optString("userId") : user.optString("orgId");
			String keyword = r.param("keyword");
			List<JSONObject> members = new ArrayList<JSONObject>();
			for (JSONObject item : server.items("users")) {
				if (!orgId.isEmpty() && orgId.equals(item.optString("orgId")) && item != user
						&& (item.optString("nickName").contains(keyword) || item.optString("realName").contains(keyword))) {
					members.add(member(item));
				}
			}
			return r.page(members);
		});
		server.route("GET", "/api/club/auth", r -> {
			JSONObject auth = server.find("clubAuths", "userId", r.requireUser().optString("userId"));
			return auth == null ? new JSONObject() : auth;
		});
		server.route("POST", "/api/club/auth", r -> {
			JSONObject user = r.requireUser();
			if (!"organization".equals(user.optString("userType"))) {
				throw new StubServer.Fail("00004", "只有组织可以进行企业认证");
			}
			if (!r.param("idType").isEmpty() && !r.param("idType").matches("[12]")) {
				throw new StubServer.Fail("00001", "证件类型错误");
			}
			for (String key : PHOTO_KEYS) {
				if (!r.param(key).isEmpty() && !UploadRoutes.images.containsKey(r.param(key))) {
					throw new StubServer.Fail("00001", "图片不存在");
				}
			}
			JSONObject auth = server.find("clubAuths", "userId", user.optString("userId"));
			if (auth == null) {
				auth = new JSONObject().put("userId", user.optString("userId")).put("certifyPics", new JSONArray());
				server.list("clubAuths").put(auth);
			}
			for (String key : AUTH_KEYS) {
				if (r.body.has(key)) {
					auth.put(key, r.param(key));
				}
			}
			JSONArray images = r.body.optJSONArray("choiceimages");
			if (images != null) {
				JSONArray pics = new JSONArray();
				for (int i = 0; i < images.length(); i++) {
					JSONObject image = images.optJSONObject(i);
					pics.put(new JSONObject().put("url", image.optString("imageKey"))
							.put("desc", image.optString("description")).put("width", "").put("height", ""));
				}
				auth.put("certifyPics", pics);
			}
			boolean complete = true;
			for (String key : AUTH_KEYS) {
				complete &= !auth.optString(key).isEmpty();
			}
			if (complete) {
				user.put("certifyCode", UserRoutes.certify(user, 0));
			}
			return null;
		});
	}
}
