/*
 * Drives the two registration steps and the job-choice screen under Robolectric against the
 * StubServer inherited from AppTest. Each test checks what the app shows or starts, and also what
 * the server recorded in its codes, sessions and users. The helpers build step two with the same
 * extras step one sends. They fill the form with the verification code the server stored under
 * "register:" plus the account. The tests assume the server data already holds account 13800000001
 * with password abc123, and a user 10002 reachable as account 13800000002.
 */
package com.weltemex.tripawaySp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.weltemex.tripawaySp.activity.ClubAuthActivity;
import com.weltemex.tripawaySp.activity.HomeActivity;
import com.weltemex.tripawaySp.activity.JobChooseActivity;
import com.weltemex.tripawaySp.activity.RegisterStepOneActivity;
import com.weltemex.tripawaySp.activity.RegisterStepTwoAcitvity;
import com.weltemex.tripawaySp.db.UserInfoDB;
import com.weltemex.tripawaySp.utils.MCryptUtil;
import com.weltemex.tripawaySp.utils.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AccountRoutes;

public class RegisterTest extends AppTest {

	/**
	 * Builds step two directly, with the regType and title extras step one puts on its intent, so
	 * later tests need not go through step one.
	 */
	private RegisterStepTwoAcitvity stepTwo(String regType, String title) {
		return Robolectric.buildActivity(RegisterStepTwoAcitvity.class,
				new Intent().putExtra("regType", regType).putExtra("title", title)).setup().get();
	}

	/**
	 * Casting to TextView also covers the EditText fields, since EditText extends TextView.
	 */
	private void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Types the account, asks for the code, then types the code the server sent and the password. */
	private void fill(Activity activity, String account, String password) throws Exception {
		// The account is typed before the code is requested, so the request has an account to
		// send.
		type(activity, R.id.register_account, account);
		activity.findViewById(R.id.register_get_code).performClick();
		// The code reaches server.codes only after the request is handled, so reading it any
		// earlier would return null. The key for 13900000009 is "register:13900000009".
		waitFor(() -> server.codes.containsKey("register:" + account));
		type(activity, R.id.register_code, server.codes.get("register:" + account));
		type(activity, R.id.register_password, password);
	}

	@Test
	public void stepOneOpensStepTwoAndTheTips() {
		RegisterStepOneActivity activity = Robolectric.buildActivity(RegisterStepOneActivity.class).setup().get();
		// getNextStartedActivity removes the intent it returns, so the company click below is read
		// as the next intent, not the personal one again.
		activity.findViewById(R.id.layout_personal_register).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(RegisterStepTwoAcitvity.class.getName(), intent.getComponent().getClassName());
		assertEquals("personal", intent.getStringExtra("regType"));
		assertEquals("个人注册", intent.getStringExtra("title"));
		activity.findViewById(R.id.layout_company_register).performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("enterprise", intent.getStringExtra("regType"));
		assertEquals("企业注册", intent.getStringExtra("title"));

		// The tips dialog must be shown after the click and hidden once its cancel button is
		// clicked.
		activity.findViewById(R.id.tip_layout).performClick();
		Dialog tips = ShadowDialog.getLatestDialog();
		assertTrue(tips.isShowing());
		tips.findViewById(R.id.cancel_button).performClick();
		assertFalse(tips.isShowing());
	}

	@Test
	public void personalRegistrationGoesOnToJobChoice() throws Exception {
		RegisterStepTwoAcitvity activity = stepTwo("personal", "个人注册");
		assertEquals("个人注册", ((TextView) activity.findViewById(R.id.second_title_text)).getText().toString());
		fill(activity, "13900000009", "pass1234");
		activity.findViewById(R.id.register_btn).performClick();
		// peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
		// still finds it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(JobChooseActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("13900000009", intent.getStringExtra("account"));
		assertEquals("pass1234", intent.getStringExtra("password"));
		assertEquals("personal", intent.getStringExtra("regType"));
		JSONObject user = AccountRoutes.byAccount(server, "13900000009");
		assertEquals("personal", user.optString("userType"));
		assertEquals("pass1234", user.optString("password"));
		assertFalse(server.codes.containsKey("register:13900000009"));
	}

	@Test
	public void enterpriseRegistrationLogsInAndOpensClubAuth() throws Exception {
		RegisterStepTwoAcitvity activity = stepTwo("enterprise", "企业注册");
		fill(activity, "newclub@example.com", "club2015");
		activity.findViewById(R.id.register_btn).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		assertEquals(ClubAuthActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		JSONObject user = AccountRoutes.byAccount(server, "newclub@example.com");
		// The enterprise regType is stored on the server as userType "organization".
		assertEquals("organization", user.optString("userType"));
		// Enterprise registration also logs in. The preferences hold the userId, and a token that
		// the server's sessions map to that same userId. They also hold the account and the
		// password encrypted by MCryptUtil, and the local UserInfoDB holds the user.
		assertEquals(user.optString("userId"), PreferenceUtil.getUserId());
		assertEquals(user.optString("userId"), server.sessions.get(PreferenceUtil.getToken()));
		assertEquals("newclub@example.com", PreferenceUtil.getAccount());
		assertEquals("club2015", new MCryptUtil().Decrypt(PreferenceUtil.getPassword()));
		assertEquals("organization", UserInfoDB.getInstance().queryUserInfoById(user.optString("userId")).getUserType());
	}

	@Test
	public void badInputIsRefusedBeforeSending() throws Exception {
		// Every refusal here comes before any request: the empty server.codes and the missing user
		// at the end prove nothing was sent.
		RegisterStepTwoAcitvity activity = stepTwo("personal", "个人注册");
		activity.findViewById(R.id.register_get_code).performClick();
		assertEquals("账号不能为空!", ShadowToast.getTextOfLatestToast());
		// Seven digits is refused as an account.
		type(activity, R.id.register_account, "1390000");
		activity.findViewById(R.id.register_get_code).performClick();
		assertEquals("注册账号不合法!", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.register_account, "13900000009");
		// With a valid account, register first complains about the missing code, so the checks run
		// in the order account, code, then password.
		activity.findViewById(R.id.register_btn).performClick();
		assertEquals("请输入验证码!", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.register_code, "123456");
		activity.findViewById(R.id.register_btn).performClick();
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		// The underscore breaks the rule named by the last toast, even though the length of 7 is
		// within 6 to 16.
		type(activity, R.id.register_password, "abc_123");
		activity.findViewById(R.id.register_btn).performClick();
		assertEquals("密码为6-16位字母或数字!", ShadowToast.getTextOfLatestToast());
		assertTrue(server.codes.isEmpty());
		assertNull(AccountRoutes.byAccount(server, "13900000009"));
	}

	@Test
	public void wrongCodeAndTakenAccountShowTheServersMsg() throws Exception {
		RegisterStepTwoAcitvity activity = stepTwo("personal", "个人注册");
		fill(activity, "13900000009", "pass1234");
		// Replaces the real code with a wrong one, so the server refuses it and its message is
		// shown as a toast.
		type(activity, R.id.register_code, "000000");
		activity.findViewById(R.id.register_btn).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(AccountRoutes.byAccount(server, "13900000009"));

		// Plants a code straight into server.codes for an account that already exists, skipping
		// the get-code step.
		server.codes.put("register:13800000001", "123456");
		type(activity, R.id.register_account, "13800000001");
		type(activity, R.id.register_code, "123456");
		activity.findViewById(R.id.register_btn).performClick();
		waitFor(() -> "该账号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The existing user keeps password abc123, so a refused registration changes nothing on
		// the server.
		assertEquals("abc123", AccountRoutes.byAccount(server, "13800000001").optString("password"));
	}

	@Test
	public void jobChoiceSkipLogsInAndStoresTheEncryptedPassword() throws Exception {
		// Starts job choice with the three extras step two passes it.
		JobChooseActivity activity = Robolectric.buildActivity(JobChooseActivity.class, new Intent()
				.putExtra("account", "13800000002").putExtra("password", "abc123").putExtra("regType", "personal"))
				.setup().get();
		activity.findViewById(R.id.skipStep).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		assertEquals(HomeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The new token maps to user 10002, the user that account 13800000002 belongs to in the
		// server data.
		assertEquals("10002", server.sessions.get(PreferenceUtil.getToken()));
		assertEquals("13800000002", PreferenceUtil.getAccount());
		assertEquals("abc123", new MCryptUtil().Decrypt(PreferenceUtil.getPassword()));
		assertNotNull(UserInfoDB.getInstance().queryUserInfoById("10002"));
	}
}
