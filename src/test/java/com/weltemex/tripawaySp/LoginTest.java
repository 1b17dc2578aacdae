/*
 * Drives the login screen under Robolectric and checks what a login leaves behind: stored
 * preferences, the server's session map, the local user record and the next screen started. Each
 * test builds a fresh LoginActivity, fills the two fields and clicks through submit. It then waits
 * on a visible effect, such as the activity finishing or a toast, before asserting, because the
 * outcome of a click arrives after the click returns. Stored credentials and loginAs decide
 * whether a newly built login screen stays or forwards to HomeActivity, so preferences must be set
 * before the activity is built.
 */
package com.weltemex.tripawaySp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.weltemex.tripawaySp.activity.HomeActivity;
import com.weltemex.tripawaySp.activity.LoginActivity;
import com.weltemex.tripawaySp.db.UserInfoDB;
import com.weltemex.tripawaySp.utils.MCryptUtil;
import com.weltemex.tripawaySp.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	/**
	 * Every call builds and sets up a new LoginActivity, so repeated calls in one test each get an
	 * empty form and their own toast. The click goes to the layout container id rather than to a
	 * button view.
	 */
	private LoginActivity submit(String account, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.loginAccount_tv)).setText(account);
		((EditText) activity.findViewById(R.id.loginPassword_tv)).setText(password);
		activity.findViewById(R.id.layout_loginBtn_container).performClick();
		return activity;
	}

	@Test
	public void loginStoresTheUserAndOpensHome() throws Exception {
		final LoginActivity activity = submit("13800000001", "abc123");
		// Without this wait the assertions would run before the login reply is handled; the screen
		// finishing is the sign that it has moved on to home.
		waitFor(() -> activity.isFinishing());
		assertEquals(HomeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13800000001", PreferenceUtil.getAccount());
		// The password is kept encrypted, so a new MCryptUtil decrypts it before comparing with
		// the typed text.
		assertEquals("abc123", new MCryptUtil().Decrypt(PreferenceUtil.getPassword()));
		assertEquals("10001", PreferenceUtil.getUserId());
		// The stored token must be a key in the server's sessions map whose value is the same user
		// id, which ties the local login to a live server session.
		assertEquals("10001", server.sessions.get(PreferenceUtil.getToken()));
		assertTrue(!PreferenceUtil.getSession().isEmpty());
		assertEquals("远行旅行社", PreferenceUtil.getOrgInfo());
		assertEquals("guide", PreferenceUtil.getOccupationName());
		assertEquals("导游小王", UserInfoDB.getInstance().queryUserInfoById("10001").getNickname());
	}

	@Test
	public void wrongPasswordByEmailShowsTheErrorInfo() throws Exception {
		final LoginActivity activity = submit("guide@example.com", "wrong99");
		String error = activity.getString(R.string.errorInfo);
		// The expected text comes from resources, so the wait matches whatever errorInfo holds; an
		// empty token and no started activity show that a failed login stores and opens nothing.
		waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(PreferenceUtil.getToken().isEmpty());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void formChecksSendNothing() throws Exception {
		// Each row is account, password and expected toast: empty account, empty password, a
		// password containing an underscore, and a five-digit account that fails the account
		// check.
		String[][] cases = { { "", "abc123", "账号不能为空!" }, { "13800000001", "", "密码不能为空!" },
				{ "13800000001", "abc_12", "密码为6-16位字母或数字!" }, { "12345", "abc123", "登录账号不合法!" } };
		for (String[] c : cases) {
			submit(c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// These failures give no asynchronous signal to wait on, so a fixed sleep gives any stray
		// request time to reach the server before checking that no session was created.
		Thread.sleep(200);
		assertTrue(server.sessions.isEmpty());
	}

	@Test
	public void storedLoginFillsTheFormOrGoesHome() throws Exception {
		// Set before the activity is built, so onCreate finds a stored account and encrypted
		// password and fills the form instead of navigating.
		PreferenceUtil.setAccount("13800000002");
		PreferenceUtil.setPassword(new MCryptUtil().Encrypt("abc123"));
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000002", ((EditText) activity.findViewById(R.id.loginAccount_tv)).getText().toString());
		assertEquals("abc123", ((EditText) activity.findViewById(R.id.loginPassword_tv)).getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// After loginAs the stored login is complete, so the next build of the screen forwards
		// straight to HomeActivity and finishes itself.
		loginAs("10002");
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Sends a down and then an up at horizontal offset x, vertically centred, so the field sees
	 * one complete tap at that spot; both events use time 0 and meta state 0.
	 */
	private static void tap(EditText field, float x) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			field.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, field.getHeight() / 2f, 0));
		}
	}

	@Test
	public void tapInFilledFieldOpensTheKeyboardAndTheIconClears() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText account = (EditText) activity.findViewById(R.id.loginAccount_tv);
		// Focus and text are set first and the keyboard is hidden afterwards, so the first tap has
		// to open it again by itself.
		account.requestFocus();
		account.setText("13800000001");
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(account.getWindowToken(), 0);
		// A quarter of the width lands on the text, away from the trailing icon, so the tap must
		// show the keyboard and keep the text.
		tap(account, account.getWidth() / 4f);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		assertEquals("13800000001", account.getText().toString());
		// Five pixels inside the right padding edge lands on the trailing icon: for a 400 px field
		// with 40 px right padding, x is 355. That tap must empty the field.
		tap(account, account.getWidth() - account.getPaddingRight() - 5);
		assertEquals("", account.getText().toString());
	}

	@Test
	public void backClosesEveryRegisteredScreen() throws Exception {
		loginAs("10002");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Clearing the token keeps the new LoginActivity open instead of forwarding home, which
		// leaves two live screens for the back key to close.
		PreferenceUtil.setToken("");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Back on the login screen must finish every screen opened so far, including the earlier
		// HomeActivity.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
		assertTrue(login.isFinishing());
	}
}
