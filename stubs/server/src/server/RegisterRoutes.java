package server;

import org.json.JSONObject;

import java.util.Iterator;

/** Registering an account and resetting a password, each with the code sent for it (/api/verifyCode). */
public class RegisterRoutes {

	/** The plain password of the encrypted one, held to the login rule (6-16 letters or digits). */
	static String password(String encrypted) {
		String password = AccountRoutes.decrypt(encrypted);
		if (password == null || !password.matches("^[a-zA-Z\\d]{6,16}$")) {
			throw new StubServer.Fail("00001", "密码为6-16位字母或数字");
		}
		return password;
	}

	/** Consumes the code sent for purpose:account, or fails "00005". */
	static void checkCode(StubServer server, String purpose, String account, String code) {
		if (!code.equals(server.codes.get(purpose + ":" + account))) {
			throw new StubServer.Fail("00005", "验证码错误");
		}
		server.codes.remove(purpose + ":" + account);
	}

	public static void register(final StubServer server) {
		server.route("POST", "/api/register", r -> {
			String account = r.required("account");
			boolean phone = account.matches("^1[3-9]\\d{9}$");
			if (!phone && !account.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")) {
				throw new StubServer.Fail("00001", "账号应为手机号或邮箱");
			}
			String type = r.param("userType");
			if (!type.equals("personal") && !type.equals("organization")) {
				throw new StubServer.Fail("00001", "注册类型错误");
			}
			if (AccountRoutes.byAccount(server, account) != null) {
				throw new StubServer.Fail("00003", "该账号已注册");
			}
			String password = password(r.required("password"));
			checkCode(server, "register", account, r.required("verifyCode"));
			JSONObject user = new JSONObject().put("userId", server.nextId("users", "userId"))
					.put("password", password).put("mobile", phone ? account : "").put("email", phone ? "" : account)
					.put("nickName", "").put("realName", "").put("avatar", "").put("status", "1").put("sex", "")
					.put("userType", type).put("introduction", "").put("address", "").put("orgId", "");
			user.put("certifyCode", UserRoutes.certify(new JSONObject().put("certifyCode", "000"), phone ? 2 : 1));
			server.list("users").put(user);
			return new JSONObject().put("userId", user.optString("userId"));
		});
		server.route("PATCH", "/api/login/password", r -> {
			String account = r.required("account");
			JSONObject user = AccountRoutes.byAccount(server, account);
			if (user == null) {
				throw new StubServer.Fail("00002", "账号不存在");
			}
			String password = password(r.required("newPassword"));
			checkCode(server, "resetPassword", account, r.required("verifyCode"));
			user.put("password", password);
			for (Iterator<String> tokens = server.sessions.values().iterator(); tokens.hasNext();) {
				if (tokens.next().equals(user.optString("userId"))) {
					tokens.remove();
				}
			}
			return null;
		});
	}
}
