/*
 * Drives the password-recovery flow against the stub server. It covers the login screen's forgot
 * link and the first step, which sends a code to a phone or e-mail account and shows a dialog
 * saying where it went. It also covers the reset screen, which checks its fields, submits the code
 * with the new password and returns to login. The helpers type into views by id, click the real
 * buttons and wait on dialogs or toasts, because server replies arrive after the click returns.
 * Codes are read from server.codes under a key of purpose and account, so a code must be asked for
 * before it can be submitted.
 */
package com.weltemex.tripawaySp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.weltemex.tripawaySp.activity.FindPassWordActivity;
import com.weltemex.tripawaySp.activity.LoginActivity;
import com.weltemex.tripawaySp.activity.ResetPassWordActivity;
import com.weltemex.tripawaySp.dialog.FindPassWordResultByPhoneDialog;
import com.weltemex.tripawaySp.dialog.FindPassWordResultDialog;
import com.weltemex.tripawaySp.utils.MCryptUtil;
import com.weltemex.tripawaySp.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AccountRoutes;
import server.StubServer;

public class PasswordTest extends AppTest {

	/**
	 * Sets the text of any TextView by id; EditText fields are TextViews, so one cast serves every
	 * input here.
	 */
	private void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Asks for a code on the first step; returns the dialog that says where it went. */
	private Dialog askCode(FindPassWordActivity activity, String account) throws Exception {
		type(activity, R.id.find_pwd_account, account);
		activity.findViewById(R.id.find_pwd_next).performClick();
		// Waiting for a showing dialog rather than any latest one matters on a second call: the
		// earlier dialog stays the latest after it is dismissed, and isShowing is false for it.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Opens the second step directly with the account extra, the same extra the first step's
	 * confirm passes. A test can then reset without going through the first screen.
	 */
	private ResetPassWordActivity reset(String account) {
		return Robolectric.buildActivity(ResetPassWordActivity.class, new Intent().putExtra("account", account))
				.setup().get();
	}

	/**
	 * Validation toasts appear during the click itself; only a submit that passes every local
	 * check goes to the server and must be waited for.
	 */
	private void submit(ResetPassWordActivity activity, String code, String password, String again) {
		type(activity, R.id.inputPhoneAuthCode, code);
		type(activity, R.id.inputNewPwd, password);
		type(activity, R.id.inputNewPwdAgain, again);
		activity.findViewById(R.id.resetBtn).performClick();
	}

	@Test
	public void forgotPasswordOpensTheFirstStep() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_forgetpwd_tv).performClick();
		// Only the started intent is checked; the first-step activity is never created here.
		assertEquals(FindPassWordActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstStepSendsACodeAndSaysWhere() throws Exception {
		FindPassWordActivity activity = Robolectric.buildActivity(FindPassWordActivity.class).setup().get();
		Dialog dialog = askCode(activity, "13800000001");
		// A phone account gets the phone result dialog, and its code is stored under the reset
		// purpose joined to that number.
		assertTrue(dialog instanceof FindPassWordResultByPhoneDialog);
		assertTrue(server.codes.containsKey("resetPassword:13800000001"));
		// Confirming dismisses the dialog and starts the reset screen, carrying the account that
		// was typed.
		dialog.findViewById(R.id.dialog_reminder_single_confirm).performClick();
		assertFalse(dialog.isShowing());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ResetPassWordActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("13800000001", intent.getStringExtra("account"));

		// The same activity asks again, now with an e-mail account; that dialog type includes the
		// address in its text.
		dialog = askCode(activity, "club@example.com");
		assertTrue(dialog instanceof FindPassWordResultDialog);
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_reminder_single_text)).getText().toString()
				.contains("club@example.com"));
		dialog.findViewById(R.id.dialog_reminder_single_confirm).performClick();
		assertEquals("club@example.com", shadowOf(activity).getNextStartedActivity().getStringExtra("account"));
	}

	@Test
	public void firstStepRefusesAnEmptyOrMalformedAccount() {
		FindPassWordActivity activity = Robolectric.buildActivity(FindPassWordActivity.class).setup().get();
		// With nothing typed the empty-account toast shows at once, before any request.
		activity.findViewById(R.id.find_pwd_next).performClick();
		assertEquals("账号不能为空!", ShadowToast.getTextOfLatestToast());
		// An address with no domain suffix is refused with the same toast as any account that is
		// neither phone nor e-mail.
		type(activity, R.id.find_pwd_account, "guide@example");
		activity.findViewById(R.id.find_pwd_next).performClick();
		assertEquals("请输入正确的手机号或邮箱!", ShadowToast.getTextOfLatestToast());
		// Neither refusal reached the server or opened a dialog.
		assertTrue(server.codes.isEmpty());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void resetWithTheCodeChangesThePasswordAndReturnsToLogin() throws Exception {
		// The token of the live session is kept so the test can check afterwards that the reset
		// ended it.
		loginAs("10001");
		String token = PreferenceUtil.getToken();
		FindPassWordActivity first = Robolectric.buildActivity(FindPassWordActivity.class).setup().get();
		// Asking first stores the code that the reset then submits.
		askCode(first, "guide@example.com");

		ResetPassWordActivity activity = reset("guide@example.com");
		String code = server.codes.get("resetPassword:guide@example.com");
		submit(activity, code, "newpass88", "newpass88");
		// The first step's result dialog is still the latest until the reset reply shows its own.
		// The wait therefore requires a showing dialog owned by another activity.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().getOwnerActivity() != first);
		// The server's stored password is replaced, and the old session is removed from
		// server.sessions.
		assertEquals("newpass88", AccountRoutes.byAccount(server, "guide@example.com").optString("password"));
		assertNull(server.sessions.get(token));

		// Confirming the success dialog starts login with CLEAR_TOP and saves the account and new
		// password for the login form. It also finishes the reset screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_reminder_single_confirm).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("guide@example.com", PreferenceUtil.getAccount());
		// The preference holds the password encrypted; decrypting it with MCryptUtil gives back
		// exactly what was typed.
		assertEquals("newpass88", new MCryptUtil().Decrypt(PreferenceUtil.getPassword()));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void resetChecksTheFieldsAndShowsAWrongCode() throws Exception {
		// The checks run in order (code, password, repeat, match, then length), and the toast
		// names the first one that fails.
		ResetPassWordActivity activity = reset("13800000002");
		submit(activity, "", "abc1234", "abc1234");
		assertEquals("请输入验证码!", ShadowToast.getTextOfLatestToast());
		submit(activity, "123456", "", "");
		assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
		submit(activity, "123456", "abc1234", "");
		assertEquals("请再次输入密码!", ShadowToast.getTextOfLatestToast());
		submit(activity, "123456", "abc1234", "abc1235");
		assertEquals("两次输入的密码不一样!", ShadowToast.getTextOfLatestToast());
		// A mismatch also clears both password fields, so the user must type them again.
		assertEquals("", ((TextView) activity.findViewById(R.id.inputNewPwd)).getText().toString());
		assertEquals("", ((TextView) activity.findViewById(R.id.inputNewPwdAgain)).getText().toString());
		// Five characters is below the six-character minimum.
		submit(activity, "123456", "abc12", "abc12");
		assertEquals("密码不能少于6位!", ShadowToast.getTextOfLatestToast());
		// This password has nineteen characters, one over the eighteen allowed.
		submit(activity, "123456", "abcdefghij123456789", "abcdefghij123456789");
		assertEquals("密码不能大于18位!", ShadowToast.getTextOfLatestToast());

		// The server holds a different code from the one submitted, so the request passes the
		// local checks and is refused by the server. The seeded password stays, and the button is
		// enabled again.
		server.codes.put("resetPassword:13800000002", "654321");
		submit(activity, "123456", "abc1234", "abc1234");
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("abc123", AccountRoutes.byAccount(server, "13800000002").optString("password"));
		assertTrue(activity.findViewById(R.id.resetBtn).isEnabled());

		// A raw route answering PATCH with status 500 replaces the reset endpoint. Even the right
		// code then ends in the failure toast, and the button is re-enabled.
		server.raw("PATCH", "/api/login/password", (ex, body) -> StubServer.send(ex, 500, "application/json", "{\"code\":\"1\"}".getBytes("UTF-8")));
		submit(activity, "654321", "abc1234", "abc1234");
		waitFor(() -> "重置密码失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(activity.findViewById(R.id.resetBtn).isEnabled());
	}
}
