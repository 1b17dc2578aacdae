/*
 * Gives every Robolectric test a fresh app state and a running StubServer. Before each test it
 * clears the static singletons of UserInfoDB, AppManager and SqliteDBHelper by reflection and
 * starts the server from data.json. After each test it lets outstanding HTTP requests drain before
 * stopping the server. Tests click views and then call settle or waitFor, which pump the main
 * looper so that callbacks posted by the background HTTP threads run on the test thread. loginAs
 * writes preference and database state directly, so screens that need a user can open without
 * going through a login.
 */
package com.weltemex.tripawaySp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.weltemex.tripawaySp.bean.UserInfo;
import com.weltemex.tripawaySp.db.SqliteDBHelper;
import com.weltemex.tripawaySp.db.UserInfoDB;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.utils.AppManager;
import com.weltemex.tripawaySp.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import server.StubServer;

/** Base of the app's tests: the stand-in server on the setting's port with the tests' data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * The current test's server: subclasses add or replace routes on it and read its sessions map.
	 */
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// Nulling these static fields makes each singleton build anew on next use, so nothing from
		// the previous test's application carries over. SqliteDBHelper keeps its singleton in a
		// field named helper, the other two in one named instance.
		for (Class<?> c : new Class<?>[] { UserInfoDB.class, AppManager.class, SqliteDBHelper.class }) {
			Field field = c.getDeclaredField(c == SqliteDBHelper.class ? "helper" : "instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		server = StubServer.start(new File("src/test/resources/data.json"));
	}

	/** The test's last requests end on its own server, before the next test's starts on the port. */
	@After
	public void stopServer() throws Exception {
		// Five quiet rounds means about 50 ms in a row with no request pending.
		settle(5);
		server.stop();
	}

	/** Runs the main looper until the app's requests have been done for the given rounds of 10 ms (at most 3 s). */
	protected void settle(int rounds) throws Exception {
		Field field = HttpUtil.class.getDeclaredField("client");
		field.setAccessible(true);
		// HttpUtil's static AsyncHttpClient runs requests on this pool, so its task counts show
		// whether any request is still in flight.
		ThreadPoolExecutor requests = (ThreadPoolExecutor) ((AsyncHttpClient) field.get(null)).getThreadPool();
		// quiet counts consecutive idle rounds and drops back to 0 on any busy round. The
		// 300-round cap bounds the wait at about 3 s, and on reaching it the method returns
		// without failing.
		for (int i = 0, quiet = 0; i < 300 && quiet < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// A round counts as busy while fewer tasks have completed than were submitted.
			quiet = requests.getCompletedTaskCount() < requests.getTaskCount() ? 0 : quiet + 1;
			Thread.sleep(10);
		}
	}

	/** Runs the main looper until the condition holds (the server's answer has arrived). */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// 3000 rounds of 10 ms allow about 30 s before the test fails. The looper is idled before
		// each check, so a condition met by an already queued callback is seen on the first round.
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** Clicks the load-more footer of the list in the view and waits until its answer has come. */
	protected void loadMore(View list) throws Exception {
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// The footer's progress bar turning GONE is taken as the end of the load.
		waitFor(() -> list.findViewById(R.id.xlistview_footer_progressbar).getVisibility() == View.GONE);
	}

	/** Stores a login of the user as LoginActivity does, with a token the server knows. */
	protected void loginAs(String userId) throws Exception {
		// Putting the token in sessions lets the server map requests carrying it to userId. The
		// session preference gets a second fresh token that is not registered in sessions.
		String token = server.newToken();
		server.sessions.put(token, userId);
		org.json.JSONObject user = server.find("users", "userId", userId);
		PreferenceUtil.setUserId(userId);
		PreferenceUtil.setToken(token);
		PreferenceUtil.setSession(server.newToken());
		UserInfo info = new UserInfo();
		info.setUserId(userId);
		// optString yields an empty string for any field the user record lacks.
		info.setNickname(user.optString("nickName"));
		info.setUserType(user.optString("userType"));
		info.setAvatar(user.optString("avatar"));
		info.setMobile(user.optString("mobile"));
		info.setEmail(user.optString("email"));
		UserInfoDB.getInstance().insertData(info);
	}
}
