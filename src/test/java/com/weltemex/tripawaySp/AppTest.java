package com.weltemex.tripawaySp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weltemex.tripawaySp.bean.UserInfo;
import com.weltemex.tripawaySp.db.SqliteDBHelper;
import com.weltemex.tripawaySp.db.UserInfoDB;
import com.weltemex.tripawaySp.utils.AppManager;
import com.weltemex.tripawaySp.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.StubServer;

/** Base of the app's tests: the stand-in server on the setting's port with the tests' data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		for (Class<?> c : new Class<?>[] { UserInfoDB.class, AppManager.class, SqliteDBHelper.class }) {
			Field field = c.getDeclaredField(c == SqliteDBHelper.class ? "helper" : "instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		server = StubServer.start(new File("src/test/resources/data.json"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (the server's answer has arrived). */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** Stores a login of the user as LoginActivity does, with a token the server knows. */
	protected void loginAs(String userId) throws Exception {
		String token = server.newToken();
		server.sessions.put(token, userId);
		org.json.JSONObject user = server.find("users", "userId", userId);
		PreferenceUtil.setUserId(userId);
		PreferenceUtil.setToken(token);
		PreferenceUtil.setSession(server.newToken());
		UserInfo info = new UserInfo();
		info.setUserId(userId);
		info.setNickname(user.optString("nickName"));
		info.setUserType(user.optString("userType"));
		info.setAvatar(user.optString("avatar"));
		UserInfoDB.getInstance().insertData(info);
	}
}
