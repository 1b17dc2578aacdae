/*
 * Shows a role picker after an account step. Then it either opens the verification screen for the
 * chosen role or skips ahead by logging in directly. The account, password, regType and from
 * values arrive as intent extras and are kept in fields. The confirm button forwards them
 * unchanged, while the skip path uses the account and password to build a login request. Checking
 * a radio button records the choice in currentIndex, which onClick reads when the confirm button
 * is pressed. A successful login saves the session in preferences and the local user table, then
 * opens HomeActivity.
 */
package com.weltemex.tripawaySp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.bean.UserInfo;
import com.weltemex.tripawaySp.db.UserInfoDB;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.AppManager;
import com.weltemex.tripawaySp.utils.MCryptUtil;
import com.weltemex.tripawaySp.utils.PreferenceUtil;
import com.weltemex.tripawaySp.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class JobChooseActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout backLayout;
	private RadioGroup choose;
	/**
	 * 0 means nothing has been chosen yet; otherwise it holds the checked button's position plus
	 * one.
	 */
	private int currentIndex = 0;
	private TextView account;
	private String accountStr;
	private String password;
	private String regType;
	private String from;
	private LinearLayout ok,skipStep;//完成，跳过
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_choose);
		AppManager.getAppManager().addActivity(this);
		Intent intent = getIntent();
		// Each extra is null when the caller did not put it; later steps pass these values on as
		// they are.
		accountStr = intent.getStringExtra("account");
		password = intent.getStringExtra("password");
		regType = intent.getStringExtra("regType");
		from = intent.getStringExtra("from");
		// Runs after the extras are read, because init uses accountStr for the greeting and from
		// to decide whether to show skipStep.
		init();
	}
	
	private void init(){
		backLayout = (LinearLayout)findViewById(R.id.layout_back_button);
		backLayout.setOnClickListener(this);
		choose = (RadioGroup)findViewById(R.id.choose);
        // Every child of the group is cast to RadioButton, so the layout must hold only radio
        // buttons here.
        for (int i = 0; i < choose.getChildCount(); i++) {
            final RadioButton rb = (RadioButton) choose.getChildAt(i);
            // The tag keeps the button's position so the shared listener can work out which option
            // was picked.
            rb.setTag(i);
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    if (isChecked) {
                        // Only a check event updates the index, and unchecking is ignored. For
                        // example, checking the third button gives tag 2, so currentIndex becomes
                        // 3 and confirm opens LeaderAuthActivity.
                        currentIndex = (Integer) buttonView.getTag() + 1;
                    }
                }
            });
        }
		account = (TextView)findViewById(R.id.account);
		account.setText("你好，"+accountStr);
		ok = (LinearLayout)findViewById(R.id.ok);
		ok.setOnClickListener(this);
		skipStep = (LinearLayout)findViewById(R.id.skipStep);
		skipStep.setOnClickListener(this);
		if (from!=null && from.equals("reg")) {//从注册页面过来的不显示“跳过这一步”的布局
			skipStep.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.skipStep:
			testClientUserLoginUrl();
			break;
		case R.id.layout_back_button:
			// The activity finishes first, then the closing transition is applied.
			finish();
			activityAnimationClose();
			break;
		case R.id.ok:
			// The target screen gets the same four extras this screen received, so it can carry on
			// with the same account.
			Intent it = new Intent();
			it.putExtra("account", accountStr);
			it.putExtra("password", password);
			it.putExtra("regType", regType);
			it.putExtra("from", from);
			// With currentIndex 0 or any value outside 1 to 3, no case matches, so pressing
			// confirm stays on this screen.
			switch(currentIndex){
			case 1://司机实名认证
				it.setClass(JobChooseActivity.this,DriverAuthActivityStepOne.class);
				startActivity(it);
				break;
			case 2://导游实名认证
				it.setClass(JobChooseActivity.this,GuideAuthActivity.class);
				startActivity(it);
				break;
			case 3://经理领队实名认证
				it.setClass(JobChooseActivity.this,LeaderAuthActivity.class);
				startActivity(it);
				break;
			}
			break;
		}
	}
	/**
	 * 跳过本页
	 * */
	private void testClientUserLoginUrl() {
		// Any exception from encryption, building the JSON or creating the entity is only printed,
		// and no request is sent.
		try {
			MCryptUtil mcryptUtil = new MCryptUtil();
			// The encrypted form is both sent to the server and, after success, stored as the
			// saved password.
			String loginPwdString = mcryptUtil.Encrypt(password);
			String clientId = PreferenceUtil.getClientId();
			System.out.println("这个id="+clientId);
			/**
			 * 拼参数
			 * */
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("clientid", clientId);
			jsonObject.put("account", accountStr);
			jsonObject.put("password", loginPwdString);
			jsonObject.put("type", "Server");
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			
			// The post is asynchronous, so this method returns at once and the handler below
			// receives the result later.
			HttpUtil.post(Url.loginUrl, stringEntity,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// Only the code "00000" counts as success; "00009" and every other
							// code fall through to the toast branches below.
							if ("00000".equals(response
									.optString("code"))) {
								UserInfo myInfo = new UserInfo();
								JSONObject valueObj = response
										.optJSONObject("data");
								// 保存账号密码
								PreferenceUtil
										.setAccount(JobChooseActivity.this.accountStr);
								PreferenceUtil
										.setPassword(loginPwdString);
								// userId and avatar are stored in preferences and also copied into
								// the UserInfo record below, read from the same userInfo object.
								PreferenceUtil.setUserId(valueObj.optJSONObject(
										"userInfo").optString(
										"userId"));
								PreferenceUtil.setToken(valueObj
										.optString("token"));
								PreferenceUtil
										.setSession(valueObj
												.optString("session"));
								PreferenceUtil.setString("avatar", valueObj.optJSONObject("userInfo")
										.optString("avatar"));
								// 拼装个人登录返回信息
								myInfo.setUserId(valueObj.optJSONObject("userInfo").optString("userId"));
								myInfo.setAvatar(valueObj.optJSONObject("userInfo").optString("avatar"));
								myInfo.setNickname(valueObj.optJSONObject("userInfo").optString("nickName"));
								myInfo.setRealName(valueObj.optJSONObject("userInfo").optString("realName"));
								myInfo.setMobile(valueObj.optJSONObject("userInfo").optString("mobile"));
								myInfo.setEmail(valueObj.optJSONObject("userInfo").optString("email"));
								myInfo.setStatus(valueObj.optJSONObject("userInfo").optString("status"));
								myInfo.setGender(valueObj.optJSONObject("userInfo").optString("sex"));
								myInfo.setIntroduction(valueObj.optJSONObject("userInfo").optString("introduction"));
								myInfo.setAddress(valueObj.optJSONObject("userInfo").optString("address"));
								
								// The assembled profile goes into the local database before the
								// home screen opens.
								UserInfoDB.getInstance().insertData(myInfo);
								
								Intent intentForMain = new Intent(JobChooseActivity.this,
										HomeActivity.class);
								startActivity(intentForMain);
								JobChooseActivity.this
										.finish();
								JobChooseActivity.this
										.finish();
								JobChooseActivity.this
										.activityAnimationOpen();
							} else if ("00009".equals(response
									.optString("code"))) {
								// For "00009" the app's own errorInfo string is shown instead of
								// the server's message.
								ToastUtil.showToast(
										JobChooseActivity.this,
										JobChooseActivity.this
												.getString(R.string.errorInfo));
							} else {
								ToastUtil.showToast(
										JobChooseActivity.this,
										response.optString("msg"));
							}

						}

						@Override
						public void onFailure(
								int statusCode,
								Header[] headers,
								String responseString,
								Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							// The toast shows only a colon followed by the HTTP status code; the
							// response body is not shown.
							ToastUtil.showToast(JobChooseActivity.this, ":" + statusCode);
							throwable.printStackTrace();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
