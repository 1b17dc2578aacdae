/*
 * Verifies a new phone number (type 0, the default) or email (type 1). The user requests a bind
 * code, then submits it. When the server accepts it, the screen returns the value under mobile or
 * email with RESULT_OK. Both buttons first validate the account through getAccount, which shows a
 * toast and yields null on a bad format.
 */
package com.weltemex.tripawaySp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.weltemex.tripawaySp.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 手机认证（type 0）或邮箱认证（type 1）：发送验证码，校验后把号码或邮箱带回上一页
 */
public class EditPhoneNumberActivity extends BaseActivity implements View.OnClickListener {
	private int type;
	private EditText accountEdt, codeEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_phone_number);
		// Any type other than 0 is treated as email in the title, hint and result key, but only 0
		// and 1 are format-checked.
		type = getIntent().getIntExtra("type", 0);
		initView();
	}

	@Override
	protected void initView() {
		setSecondTitle(type == 0 ? "手机认证" : "邮箱认证");
		accountEdt = (EditText) findViewById(R.id.edit_phone_account_edt);
		accountEdt.setHint(type == 0 ? "请输入手机号码" : "请输入邮箱地址");
		codeEdt = (EditText) findViewById(R.id.edit_phone_code_edt);
		findViewById(R.id.edit_phone_send_tv).setOnClickListener(this);
		findViewById(R.id.edit_phone_commit_btn).setOnClickListener(this);
	}

	/** 输入的号码或邮箱，格式不对时提示并返回 null */
	private String getAccount() {
		String account = accountEdt.getText().toString().trim();
		if (type == 0 && !StringUtils.isPhone(account)) {
			ToastUtil.showToast(this, "请输入正确的手机号码");
			return null;
		}
		if (type == 1 && !StringUtils.isEmail(account)) {
			ToastUtil.showToast(this, "请输入正确的邮箱地址");
			return null;
		}
		return account;
	}

	@Override
	public void onClick(View v) {
		// Validation runs before the id switch, so a malformed account blocks both sending and
		// committing.
		String account = getAccount();
		if (account == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.edit_phone_send_tv:
			sendVerifyCode(account);
			break;
		case R.id.edit_phone_commit_btn:
			String code = codeEdt.getText().toString().trim();
			if (StringUtils.isEmpty(code)) {
				ToastUtil.showToast(this, "请输入验证码");
			} else {
				checkVerifyCode(account, code);
			}
			break;
		}
	}

	private void sendVerifyCode(String account) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("account", account);
			// bind selects the kind of code; FindPassWordActivity posts to the same endpoint with
			// resetPassword.
			jsonObject.put("type", "bind");
			StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
			HttpUtil.post(Url.sendVerifyCode_url, stringEntity, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if ("00000".equals(response.optString("code"))) {
						ToastUtil.showToast(EditPhoneNumberActivity.this, "验证码已发送");
					} else {
						ToastUtil.showToast(EditPhoneNumberActivity.this, response.optString("msg"));
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					ToastUtil.showToast(EditPhoneNumberActivity.this, "验证码发送失败");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * account is final because the response callback puts it into the result intent.
	 */
	private void checkVerifyCode(final String account, String code) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("account", account);
			jsonObject.put("verifyCode", code);
			StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
			HttpUtil.post(Url.checkBindCode_url, stringEntity, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if ("00000".equals(response.optString("code"))) {
						Intent intent = new Intent();
						// The key depends on type, so the caller reads mobile for type 0 and email
						// otherwise.
						intent.putExtra(type == 0 ? "mobile" : "email", account);
						setResult(RESULT_OK, intent);
						finish();
						activityAnimationClose();
					} else {
						ToastUtil.showToast(EditPhoneNumberActivity.this, response.optString("msg"));
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
