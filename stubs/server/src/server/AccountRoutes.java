package server;

import org.json.JSONObject;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Login and logout. Users are the "users" of the data file, with their plain "password". */
public class AccountRoutes {
	/** The app's password cipher (its MCryptUtil): AES/CBC of the UTF-8 text, as hex. */
	private static final String KEY = "tripawaySp#2015k", IV = "weltemex@iv#2015";

	public static String decrypt(String hex) {
		try {
			byte[] bytes = new byte[hex.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
					new IvParameterSpec(IV.getBytes("UTF-8")));
			return new String(cipher.doFinal(bytes), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** The user with this phone number or e-mail, or null. */
	public static JSONObject byAccount(StubServer server, String account) {
		for (JSONObject user : server.items("users")) {
			if (account.equals(user.optString("mobile")) || account.equals(user.optString("email"))) {
				return user;
			}
		}
		return null;
	}

	/** The user as the app reads it: the record without its password, with its organisation's name, logo and phone. */
	public static JSONObject userInfo(StubServer server, JSONObject user) throws Exception {
		JSONObject info = new JSONObject(user.toString());
		info.remove("password");
		JSONObject org = server.find("users", "userId", user.optString("orgId"));
		info.put("orgInfo", org == null ? "" : org.optString("nickName"));
		info.put("orgLogo", org == null ? "" : org.optString("avatar"));
		info.put("respTel", org == null ? "" : org.optString("mobile"));
		return info;
	}

	public static void register(final StubServer server) {
		server.route("POST", "/api/login", r -> {
			if (!"Server".equals(r.param("type"))) {
				throw new StubServer.Fail("00001", "登录类型错误");
			}
			JSONObject user = byAccount(server, r.param("account"));
			String password = decrypt(r.param("password"));
			if (user == null || password == null || !password.equals(user.optString("password"))) {
				throw new StubServer.Fail(StubServer.LOGIN_FAILED, "账号或密码错误");
			}
			String token = server.newToken();
			server.sessions.put(token, user.optString("userId"));
			return new JSONObject().put("token", token).put("session", server.newToken())
					.put("userInfo", userInfo(server, user));
		});
		// a random code per account and purpose; nothing is mailed: it is printed
		server.route("POST", "/api/verifyCode", r -> {
			String account = r.required("account");
			String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
			server.codes.put(r.required("type") + ":" + account, code);
			System.out.println("verification code for " + account + ": " + code);
			return null;
		});
		server.route("GET", "/api/logout", r -> {
			server.sessions.remove(r.exchange.getRequestHeaders().getFirst("token"));
			return null;
		});
	}
}
