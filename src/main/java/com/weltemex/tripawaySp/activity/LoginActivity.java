/*
 * Signs a user in by email or phone and a password, and skips the form entirely when a session and
 * token are already stored. onResume refills the fields from the stored account and the decrypted
 * stored password. A login click validates the input, encrypts the password and posts a JSON body.
 * When the response code is 00000, the handler writes the token, session and profile fields to
 * PreferenceUtil, inserts a UserInfo into UserInfoDB, sets the profile-completeness flag and opens
 * HomeActivity. The back key closes every activity that AppManager tracks.
 */
package com.weltemex.tripawaySp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.bean.UserInfo;
import com.weltemex.tripawaySp.db.UserInfoDB;
import com.weltemex.tripawaySp.editText.DeletedEditText;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.AppManager;
import com.weltemex.tripawaySp.utils.LogUtil;
import com.weltemex.tripawaySp.utils.MCryptUtil;
import com.weltemex.tripawaySp.utils.PreferenceUtil;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.weltemex.tripawaySp.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static String TAG = "LoginActivity";
	private DeletedEditText accountEditText, passwordEditText;
	private TextView registerBtn, forgetPwdTv;
	private LinearLayout loginBtn;
	private String loginAccount, loginPassword, loginPwdString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Registering with AppManager lets finishAllActivity in onKeyDown close this screen
		// together with the others.
		AppManager.getAppManager().addActivity(this);

		accountEditText = (DeletedEditText) findViewById(R.id.loginAccount_tv);
		passwordEditText = (DeletedEditText) findViewById(R.id.loginPassword_tv);
		loginBtn = (LinearLayout) findViewById(R.id.layout_loginBtn_container);
		forgetPwdTv = (TextView) findViewById(R.id.login_forgetpwd_tv);
		// The forgot-password view uses mOnClickListener rather than this activity's onClick,
		// which has no case for its id.
		forgetPwdTv.setOnClickListener(mOnClickListener);
		loginBtn.setOnClickListener(this);

		registerBtn = (TextView) findViewById(R.id.register);
		registerBtn.setOnClickListener(this);

		// This check runs after the views are bound. When both the session and the token are
		// non-empty, the activity starts HomeActivity and finishes, so the form is never used.
		loggedOn();

	}

	private void loggedOn() {
		if (!StringUtils.isEmpty(PreferenceUtil.getSession())
				&& !StringUtils.isEmpty(PreferenceUtil.getToken())) {
			Intent intentForMain = new Intent(LoginActivity.this,
					HomeActivity.class);
			startActivity(intentForMain);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The fields are cleared only when both stored values are empty. If just one is stored,
		// the else branch runs. If Decrypt throws, the exception is caught and the password field
		// keeps whatever text it already had.
		if (StringUtils.isEmpty(PreferenceUtil.getAccount())
				&& StringUtils.isEmpty(PreferenceUtil.getPassword())) {
			accountEditText.setText("");
			passwordEditText.setText("");
		} else {
			MCryptUtil mcryptUtil = new MCryptUtil();
			accountEditText.setText(PreferenceUtil.getAccount());
			try {
				passwordEditText.setText(mcryptUtil.Decrypt(PreferenceUtil
						.getPassword()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.layout_loginBtn_container:
			// Both inputs are trimmed, so an input of spaces only counts as empty in the checks
			// below.
			loginAccount = accountEditText.getText().toString().trim();
			loginPassword = passwordEditText.getText().toString().trim();
			if (TextUtils.isEmpty(loginAccount)) {
				Toast.makeText(LoginActivity.this, "账号不能为空!", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (TextUtils.isEmpty(loginPassword)) {
				Toast.makeText(LoginActivity.this, "密码不能为空!", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// This accepts 6 to 16 ASCII letters or digits only. For example, "abc12" fails at 5
			// characters, "abc123" passes, and "abc12!" fails on the symbol.
			Pattern passwordPattern = Pattern
					.compile("^[a-zA-Z\\d]{6,16}$");
			Matcher passwordMatcher = passwordPattern.matcher(loginPassword);

			if (!passwordMatcher.matches()) {
				Toast.makeText(LoginActivity.this, "密码为6-16位字母或数字!",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// The account format is checked only after all password checks, so a bad password
			// message is shown first.
			if (!(StringUtils.isEmail(loginAccount) || StringUtils
					.isPhone(loginAccount))) {
				ToastUtil.showToast(LoginActivity.this, "登录账号不合法!");
				return;
			}
			testClientUserLoginUrl();
			break;

		case R.id.register:
			Intent it = new Intent(LoginActivity.this,
					RegisterStepOneActivity.class);
			startActivity(it);
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void testClientUserLoginUrl() {
		try {
			MCryptUtil mcryptUtil = new MCryptUtil();
			// The encrypted form is kept in a field so the success handler stores it. onResume
			// later decrypts it to refill the form.
			loginPwdString = mcryptUtil.Encrypt(loginPassword);
			String clientId = PreferenceUtil.getClientId();
			System.out.println("这个id=" + clientId);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("clientid", clientId);
			jsonObject.put("account", loginAccount);
			jsonObject.put("password", loginPwdString);
			jsonObject.put("type", "Server");

			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			LogUtil.d(TAG, "testClientLoginUrl", stringEntity.toString());
			HttpUtil.post(Url.loginUrl, stringEntity,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject responses) {
							// only the result code is logged; the response carries the token and session
							LogUtil.d(TAG, "testClientLoginUrl",
									responses.optString("code"));
							super.onSuccess(statusCode, headers, responses);
							// Only code 00000 takes the success path. Code 00009 shows the
							// errorInfo string resource, and any other code shows the server's msg
							// text.
							if ("00000".equals(responses.optString("code"))) {
								UserInfo myInfo = new UserInfo();
								JSONObject valueObj = responses
										.optJSONObject("data");
								// 登陆成功后为保存账号信息做准备
								PreferenceUtil.setAccount(loginAccount);
								PreferenceUtil.setPassword(loginPwdString);
								PreferenceUtil.setUserId(valueObj
										.optJSONObject("userInfo").optString(
												"userId"));
								PreferenceUtil.setToken(valueObj
										.optString("token"));
								PreferenceUtil.setSession(valueObj
										.optString("session"));
								PreferenceUtil.setString("avatar", valueObj
										.optJSONObject("userInfo").optString(
												"avatar"));
								// 个人信息所属状态
								PreferenceUtil
										.setCertifyCode(valueObj
												.optJSONObject("userInfo")
												.optString("certifyCode"));
								// 机构信息（旅行社）
								PreferenceUtil.setOrgInfo(valueObj
										.optJSONObject("userInfo").optString(
												"orgInfo"));
								PreferenceUtil.setOrgLogo(valueObj
										.optJSONObject("userInfo").optString(
												"orgLogo"));
								PreferenceUtil.setOrgTel(valueObj
										.optJSONObject("userInfo").optString(
												"respTel"));
								JSONObject orgRole = valueObj
										.optJSONObject("userInfo").optJSONObject(
												"orgRole");
								// roleCode is stored only when the response has an orgRole object.
								// Otherwise the previously stored role code is left as it is.
								if (orgRole != null
										&& orgRole.optString("roleCode") != null) {
									PreferenceUtil
											.setRoleCode(orgRole
													.optString("roleCode"));
								}
								// 保存到本地数据库
								myInfo.setUserId(valueObj
										.optJSONObject("userInfo").optString(
												"userId"));
								myInfo.setAvatar(valueObj
										.optJSONObject("userInfo").optString(
												"avatar"));
								myInfo.setNickname(valueObj
										.optJSONObject("userInfo").optString(
												"nickName"));
								myInfo.setRealName(valueObj
										.optJSONObject("userInfo").optString(
												"realName"));
								myInfo.setMobile(valueObj
										.optJSONObject("userInfo").optString(
												"mobile"));
								myInfo.setEmail(valueObj
										.optJSONObject("userInfo").optString(
												"email"));
								myInfo.setStatus(valueObj
										.optJSONObject("userInfo").optString(
												"status"));
								myInfo.setGender(valueObj
										.optJSONObject("userInfo").optString(
												"sex"));
								myInfo.setUserType(valueObj
										.optJSONObject("userInfo").optString(
												"userType"));
								myInfo.setIntroduction(valueObj
										.optJSONObject("userInfo").optString(
												"introduction"));
								myInfo.setAddress(valueObj
										.optJSONObject("userInfo").optString(
												"address"));
								
								// The occupation name is written only when an occupation object is
								// present. If it is missing, the earlier stored value stays.
								if(valueObj
										.optJSONObject("userInfo").optJSONObject("occupation")!=null){
									String occupationName = valueObj
											.optJSONObject("userInfo").optJSONObject("occupation").optString("name");
									PreferenceUtil.setOccupationName(occupationName);
								}

								JSONObject userInfoJson = valueObj
										.optJSONObject("userInfo");
								// The completeness flag is set before the database insert and the
								// switch to HomeActivity.
								if (userInfoJson != null)
									checkIsInputTravel(userInfoJson);
								// The profile row is saved before HomeActivity starts, so the next
								// screen can read it from the database.
								UserInfoDB.getInstance().insertData(myInfo);
								Intent intentForMain = new Intent(
										LoginActivity.this, HomeActivity.class);
								startActivity(intentForMain);
								finish();
								activityAnimationOpen();
							} else if ("00009".equals(responses
									.optString("code"))) {
								ToastUtil.showToast(LoginActivity.this,
										LoginActivity.this
												.getString(R.string.errorInfo));
							} else {
								ToastUtil.showToast(LoginActivity.this,
										responses.optString("msg"));
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							// The toast shows a colon followed by the HTTP status code.
							ToastUtil.showToast(LoginActivity.this, ":"
									+ statusCode);
							throwable.printStackTrace();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key, so the default single-activity close does not
			// run after all activities are finished.
			AppManager.getAppManager().finishAllActivity();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 检查用户信息是否完善
	 * 
	 * @param jsonObject
	 */
	private void checkIsInputTravel(JSONObject jsonObject) {
		try {
			// The list gathers the address, the three exts fields, the three tag arrays and the
			// languages array. Each array is joined into one comma-separated string. The user
			// counts as having entered profile data when any entry is non-empty.
			List<String> list = new ArrayList<String>();
			String address = jsonObject.optString("address");
			list.add(address);
			JSONObject exts = jsonObject.optJSONObject("exts");
			if (exts != null) {
				String work_time = exts.optString("work_time");
				String education = exts.optString("education");
				String school = exts.optString("school");
				list.add(work_time);
				list.add(education);
				list.add(school);
			}

			JSONObject tag = jsonObject.optJSONObject("tags");
			if (tag != null) {
				JSONArray interest = tag.optJSONArray("interest");
				JSONArray footprint = tag.optJSONArray("footprint");
				JSONArray serv_area = tag.optJSONArray("serv_area");
				if (interest != null) {
					String joined = "";
					// The loop adds a comma after every element but the last. For example,
					// ["beach","museum"] becomes "beach,museum", and an empty array gives "".
					for (int i = 0; i < interest.length(); i++) {
						joined += interest.getString(i);
						if (i != interest.length() - 1) {
							joined += ",";
						}
					}
					list.add(joined);
				}
				if (footprint != null) {
					String joined = "";
					for (int i = 0; i < footprint.length(); i++) {
						joined += footprint.getString(i);
						if (i != footprint.length() - 1) {
							joined += ",";
						}
					}
					list.add(joined);
				}
				if (serv_area != null) {
					String joined = "";
					for (int i = 0; i < serv_area.length(); i++) {
						joined += serv_area.getString(i);
						if (i != serv_area.length() - 1) {
							joined += ",";
						}
					}
					list.add(joined);
				}
			}
			JSONArray language = jsonObject.optJSONArray("languages");
			if (language != null) {
				String joined = "";
				for (int i = 0; i < language.length(); i++) {
					joined += language.getString(i);
					if (i != language.length() - 1) {
						joined += ",";
					}
				}
				list.add(joined);
			}
			// If every gathered value is empty, including when only the address was present and it
			// is empty, the flag is set to false.
			boolean found = false;
			for (int i = 0; i < list.size(); i++) {
				if (!StringUtils.isEmpty(list.get(i))) {
					PreferenceUtil.setIsInputTravel(true);
					found = true;
					break;
				}
			}
			if (!found) {
				PreferenceUtil.setIsInputTravel(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
