/*
 * Registers a personal or enterprise account through two buttons and up to three requests. The
 * code button validates the account and asks for a register code. The register button also checks
 * the code and password, encrypts the password into pwdString and posts the registration. A
 * personal account then goes to JobChooseActivity with the plain password. An enterprise account
 * logs in at once with pwdString, saveLogin stores the session and profile, and ClubAuthActivity
 * opens. login and saveLogin read the account and pwdString fields, so register must run first.
 */
package com.weltemex.tripawaySp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.bean.UserInfo;
import com.weltemex.tripawaySp.db.UserInfoDB;
import com.weltemex.tripawaySp.editText.DeletedEditText;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.AppManager;
import com.weltemex.tripawaySp.utils.MCryptUtil;
import com.weltemex.tripawaySp.utils.PreferenceUtil;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.weltemex.tripawaySp.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能说明：注册第二步，账号（手机号/邮箱）、验证码、密码
 */
public class RegisterStepTwoAcitvity extends BaseActivity implements View.OnClickListener {
	private DeletedEditText accountEditText, codeEditText, passwordEditText;
	private TextView getCodeTv;
	private LinearLayout registerBtn;
	/**
	 * regType enterprise selects the organization user type and the login path. Any other value,
	 * including null, registers a personal account.
	 */
	private String regType;
	/**
	 * account is refreshed on every click. password is the plain input, and pwdString is its
	 * encrypted form, set in register.
	 */
	private String account, password, pwdString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step_two);
		AppManager.getAppManager().addActivity(this);
		regType = getIntent().getStringExtra("regType");
		setSecondTitle(getIntent().getStringExtra("title"));

		accountEditText = (DeletedEditText) findViewById(R.id.register_account);
		codeEditText = (DeletedEditText) findViewById(R.id.register_code);
		passwordEditText = (DeletedEditText) findViewById(R.id.register_password);
		getCodeTv = (TextView) findViewById(R.id.register_get_code);
		getCodeTv.setOnClickListener(this);
		registerBtn = (LinearLayout) findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons share these account checks. An empty account, or one matching neither the
		// email nor the phone form, blocks requesting a code as well as registering.
		account = accountEditText.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			ToastUtil.showToast(this, "账号不能为空!");
			return;
		}
		if (!(StringUtils.isEmail(account) || StringUtils.isPhone(account))) {
			ToastUtil.showToast(this, "注册账号不合法!");
			return;
		}
		switch (v.getId()) {
		case R.id.register_get_code:
			sendVerifyCode();
			break;
		case R.id.register_btn:
			String code = codeEditText.getText().toString().trim();
			password = passwordEditText.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				ToastUtil.showToast(this, "请输入验证码!");
				return;
			}
			if (TextUtils.isEmpty(password)) {
				ToastUtil.showToast(this, "密码不能为空!");
				return;
			}
			// The password must be 6 to 16 ASCII letters or digits: abc123 passes, while abc12 and
			// abc_123 fail.
			if (!password.matches("^[a-zA-Z\\d]{6,16}$")) {
				ToastUtil.showToast(this, "密码为6-16位字母或数字!");
				return;
			}
			hideInputManager(passwordEditText);
			register(code);
			break;
		}
	}

	/**
	 * 获取注册验证码
	 */
	private void sendVerifyCode() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("account", account);
			jsonObject.put("type", "register");
			HttpUtil.post(Url.sendVerifyCode_url, new StringEntity(jsonObject.toString(), "UTF-8"),
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if ("00000".equals(response.optString("code"))) {
								ToastUtil.showToast(RegisterStepTwoAcitvity.this, "验证码已发送至" + account);
							} else {
								ToastUtil.showToast(RegisterStepTwoAcitvity.this, response.optString("msg"));
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString,
								Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							ToastUtil.showToast(RegisterStepTwoAcitvity.this, "获取验证码失败!");
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册：个人选择职业，企业登录后进入企业认证
	 */
	private void register(String code) {
		try {
			pwdString = new MCryptUtil().Encrypt(password);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("account", account);
			jsonObject.put("password", pwdString);
			jsonObject.put("verifyCode", code);
			jsonObject.put("userType", "enterprise".equals(regType) ? "organization" : "personal");
			// The button is disabled for the request and re-enabled in both callbacks, so a second
			// tap cannot submit twice meanwhile.
			registerBtn.setEnabled(false);
			HttpUtil.post(Url.register_url, new StringEntity(jsonObject.toString(), "UTF-8"),
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							registerBtn.setEnabled(true);
							if (!"00000".equals(response.optString("code"))) {
								ToastUtil.showToast(RegisterStepTwoAcitvity.this, response.optString("msg"));
							} else if ("enterprise".equals(regType)) {
								login();
							} else {
								Intent intent = new Intent(RegisterStepTwoAcitvity.this, JobChooseActivity.class);
								intent.putExtra("account", account);
								intent.putExtra("password", password);
								intent.putExtra("regType", regType);
								startActivity(intent);
								finish();
								activityAnimationOpen();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString,
								Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							registerBtn.setEnabled(true);
							ToastUtil.showToast(RegisterStepTwoAcitvity.this, "注册失败!");
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 企业注册成功后登录
	 */
	private void login() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("clientid", PreferenceUtil.getClientId());
			jsonObject.put("account", account);
			// Uses the pwdString set in register, so login is only valid after register has run.
			jsonObject.put("password", pwdString);
			jsonObject.put("type", "Server");
			HttpUtil.post(Url.loginUrl, new StringEntity(jsonObject.toString(), "UTF-8"),
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (!"00000".equals(response.optString("code"))) {
								ToastUtil.showToast(RegisterStepTwoAcitvity.this, response.optString("msg"));
								return;
							}
							JSONObject data = response.optJSONObject("data");
							JSONObject user = data.optJSONObject("userInfo");
							// data must carry userInfo; token and session come from data itself.
							saveLogin(data.optString("token"), data.optString("session"), user);
							startActivity(new Intent(RegisterStepTwoAcitvity.this, ClubAuthActivity.class));
							finish();
							activityAnimationOpen();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString,
								Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							// Failure shows only a colon and the HTTP status, for example :500.
							ToastUtil.showToast(RegisterStepTwoAcitvity.this, ":" + statusCode);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 同登录界面：保存账号、加密密码和登录信息
	 */
	private void saveLogin(String token, String session, JSONObject user) {
		// Stores the same basics as LeaderAuthActivity.saveLogin plus organization, role,
		// occupation and a travel-profile flag. It then inserts UserInfo with introduction and
		// address as well.
		PreferenceUtil.setAccount(account);
		PreferenceUtil.setPassword(pwdString);
		PreferenceUtil.setUserId(user.optString("userId"));
		PreferenceUtil.setToken(token);
		PreferenceUtil.setSession(session);
		PreferenceUtil.setString("avatar", user.optString("avatar"));
		PreferenceUtil.setCertifyCode(user.optString("certifyCode"));
		PreferenceUtil.setOrgInfo(user.optString("orgInfo"));
		PreferenceUtil.setOrgLogo(user.optString("orgLogo"));
		PreferenceUtil.setOrgTel(user.optString("respTel"));
		// Role and occupation are optional objects; when either is absent, its stored value is not
		// touched.
		if (user.optJSONObject("orgRole") != null) {
			PreferenceUtil.setRoleCode(user.optJSONObject("orgRole").optString("roleCode"));
		}
		if (user.optJSONObject("occupation") != null) {
			PreferenceUtil.setOccupationName(user.optJSONObject("occupation").optString("name"));
		}
		// isInputTravel is true if any travel detail is present: a non-empty address; any of
		// work_time, education or school; a non-empty interest, footprint or serv_area tag array;
		// or a non-empty languages array. For example, only a non-empty footprint array gives
		// true, and all fields empty gives false.
		boolean isInputTravel = !StringUtils.isEmpty(user.optString("address"));
		JSONObject exts = user.optJSONObject("exts");
		if (exts != null) {
			// Concatenating the three values means one non-empty value is enough.
			isInputTravel |= !StringUtils.isEmpty(exts.optString("work_time") + exts.optString("education")
					+ exts.optString("school"));
		}
		JSONObject tags = user.optJSONObject("tags");
		for (String key : new String[] { "interest", "footprint", "serv_area" }) {
			JSONArray tag = tags == null ? null : tags.optJSONArray(key);
			isInputTravel |= tag != null && tag.length() > 0;
		}
		JSONArray languages = user.optJSONArray("languages");
		isInputTravel |= languages != null && languages.length() > 0;
		PreferenceUtil.setIsInputTravel(isInputTravel);

		UserInfo myInfo = new UserInfo();
		myInfo.setUserId(user.optString("userId"));
		myInfo.setAvatar(user.optString("avatar"));
		myInfo.setNickname(user.optString("nickName"));
		myInfo.setRealName(user.optString("realName"));
		myInfo.setMobile(user.optString("mobile"));
		myInfo.setEmail(user.optString("email"));
		myInfo.setStatus(user.optString("status"));
		myInfo.setGender(user.optString("sex"));
		myInfo.setUserType(user.optString("userType"));
		myInfo.setIntroduction(user.optString("introduction"));
		myInfo.setAddress(user.optString("address"));
		UserInfoDB.getInstance().insertData(myInfo);
	}
}
