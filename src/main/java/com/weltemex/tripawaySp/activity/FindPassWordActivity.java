/*
 * First step of password recovery. The phone or email account is checked locally and sent to the
 * verify-code endpoint with type resetPassword. On success a one-button dialog, chosen by whether
 * the account is a phone number, says where the code went. Its confirm button shares this
 * activity's click handler and opens ResetPassWordActivity with the account.
 */
package com.weltemex.tripawaySp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.dialog.FindPassWordResultByPhoneDialog;
import com.weltemex.tripawaySp.dialog.FindPassWordResultDialog;
import com.weltemex.tripawaySp.editText.DeletedEditText;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.AppManager;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.weltemex.tripawaySp.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 功能说明：找回密码第一步，向手机或邮箱发送验证码
 */
public class FindPassWordActivity extends BaseActivity implements View.OnClickListener {
	private DeletedEditText accountEditText;
	private LinearLayout nextBtn;
	/**
	 * Captured when Next is tapped and reused by the dialog text and the next screen, so edits
	 * after sending do not change it.
	 */
	private String account;
	private Dialog resultDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		AppManager.getAppManager().addActivity(this);
		setSecondTitle("找回密码");
		accountEditText = (DeletedEditText) findViewById(R.id.find_pwd_account);
		nextBtn = (LinearLayout) findViewById(R.id.find_pwd_next);
		nextBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_pwd_next:
			account = accountEditText.getText().toString().trim();
			// An empty account and a malformed one get different messages, and both stop before
			// any request.
			if (TextUtils.isEmpty(account)) {
				ToastUtil.showToast(this, "账号不能为空!");
				return;
			}
			if (!(StringUtils.isEmail(account) || StringUtils.isPhone(account))) {
				ToastUtil.showToast(this, "请输入正确的手机号或邮箱!");
				return;
			}
			hideInputManager(accountEditText);
			sendVerifyCode();
			break;
		case R.id.dialog_reminder_single_confirm:
			resultDialog.dismiss();
			Intent intent = new Intent(this, ResetPassWordActivity.class);
			intent.putExtra("account", account);
			startActivity(intent);
			activityAnimationOpen();
			break;
		}
	}

	private void sendVerifyCode() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("account", account);
			jsonObject.put("type", "resetPassword");
			// Next is disabled while the request is in flight and re-enabled in both callbacks,
			// which stops duplicate sends.
			nextBtn.setEnabled(false);
			HttpUtil.post(Url.sendVerifyCode_url, new StringEntity(jsonObject.toString(), "UTF-8"),
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							nextBtn.setEnabled(true);
							if ("00000".equals(response.optString("code"))) {
								showResultDialog();
							} else {
								ToastUtil.showToast(FindPassWordActivity.this, response.optString("msg"));
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString,
								Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							nextBtn.setEnabled(true);
							ToastUtil.showToast(FindPassWordActivity.this, "获取验证码失败!");
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 验证码发送结果：手机或邮箱
	private void showResultDialog() {
		// Phone is tested first; an account that fails isPhone was already accepted as email in
		// onClick.
		if (StringUtils.isPhone(account)) {
			resultDialog = FindPassWordResultByPhoneDialog.createDialog(this, R.layout.dialog_reminder_single_layout);
			((TextView) resultDialog.findViewById(R.id.dialog_reminder_single_text))
					.setText("验证码已发送至手机" + account + "，请查收短信");
		} else {
			resultDialog = FindPassWordResultDialog.createDialog(this, R.layout.dialog_reminder_single_layout);
			((TextView) resultDialog.findViewById(R.id.dialog_reminder_single_text))
					.setText("验证码已发送至邮箱" + account + "，请查收邮件");
		}
		// The confirm button routes back into onClick, where resultDialog is known to be set.
		resultDialog.findViewById(R.id.dialog_reminder_single_confirm).setOnClickListener(this);
		resultDialog.show();
	}
}
