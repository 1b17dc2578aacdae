/*
 * Handles the second step of password recovery: the user enters a verification code and a new
 * password twice. onClick checks the input, shows a spinner and disables the button.
 * textResetPassWord then encrypts the password and sends a PATCH request with the account, the
 * encrypted password and the code. Whatever the response, the spinner stops and the button is
 * enabled again. A "00000" code shows the confirmation dialog built in getDailog, and its confirm
 * view is routed back to onClick. That branch stores the account and encrypted password in
 * PreferenceUtil and returns to LoginActivity. finalPwdString is shared between the request and
 * that confirm step.
 */
package com.weltemex.tripawaySp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.dialog.FindPassWordResultDialog;
import com.weltemex.tripawaySp.editText.DeletedEditText;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.AppManager;
import com.weltemex.tripawaySp.utils.LogUtil;
import com.weltemex.tripawaySp.utils.MCryptUtil;
import com.weltemex.tripawaySp.utils.PreferenceUtil;
import com.weltemex.tripawaySp.view.MBProgressHUD.rotateProgressHUD;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 功能说明：找回密码第二步重置密码
 */
public class ResetPassWordActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Taken from the launching intent's "account" extra; it is sent in the request and saved as
	 * the remembered login on success.
	 */
	private String account;
	private FindPassWordResultDialog resetPassWordDialog;//确认弹窗
	private LinearLayout resetBtn;
	private rotateProgressHUD resetpwdByEmailRotate;
	/**
	 * Set to the encrypted password just before the request is sent; the confirm branch saves this
	 * encrypted value, not the typed text.
	 */
	private String finalPwdString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		AppManager.getAppManager().addActivity(this);
		setSecondTitle(R.string.resetPassword);
		
		account = getIntent().getStringExtra("account");
		
		resetpwdByEmailRotate = (rotateProgressHUD) findViewById(R.id.resetpwd_by_email_rotate);
		resetBtn = (LinearLayout) findViewById(R.id.resetBtn);
		resetBtn.setOnClickListener(this);
		// The confirmation dialog is built once here and shown only after a successful reset.
		getDailog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 重置密码
		case R.id.resetBtn:
			DeletedEditText inputPhoneAuthCode = (DeletedEditText) findViewById(R.id.inputPhoneAuthCode);
			DeletedEditText inputNewPwd = (DeletedEditText) findViewById(R.id.inputNewPwd);
			DeletedEditText inputNewPwdAgain = (DeletedEditText) findViewById(R.id.inputNewPwdAgain);

			String inputPhoneAuthCodetext = inputPhoneAuthCode.getText().toString();
			String inputNewPwdtext = inputNewPwd.getText().toString();
			String inputNewPwdAgaintext = inputNewPwdAgain.getText().toString();

			// The checks run in order, and the first failure shows its toast and stops the method:
			// empty code, empty password, empty repeat, mismatch, too short, too long. For
			// example, "abc12" typed twice passes the first four checks and stops at the length
			// check, since 5 < 6.
			if (TextUtils.isEmpty(inputPhoneAuthCodetext)) {
				Toast.makeText(getBaseContext(), "请输入验证码!", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			if (TextUtils.isEmpty(inputNewPwdtext)) {
				Toast.makeText(getBaseContext(), "请输入密码!", Toast.LENGTH_SHORT)
						.show();
				return;

			}

			if (TextUtils.isEmpty(inputNewPwdAgaintext)) {
				Toast.makeText(getBaseContext(), "请再次输入密码!", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			if (!inputNewPwdtext.equals(inputNewPwdAgaintext)) {
				Toast.makeText(getBaseContext(), "两次输入的密码不一样!",
						Toast.LENGTH_SHORT).show();
				// On a mismatch both password fields are cleared, so the user has to type them
				// again together.
				inputNewPwd.setText("");
				inputNewPwdAgain.setText("");
				return;
			}

			// The accepted length is 6 to 18 characters inclusive, checked only once both entries
			// match.
			if (inputNewPwdtext.length() < 6) {
				Toast.makeText(getBaseContext(), "密码不能少于6位!",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (inputNewPwdtext.length() > 18) {
				Toast.makeText(getBaseContext(), "密码不能大于18位!",
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			resetpwdByEmailRotate.setVisibility(View.VISIBLE);
			resetpwdByEmailRotate.startAnimation();
			// The button stays disabled while a request is pending, so repeated taps do not send
			// more requests; both response handlers below enable it again.
			resetBtn.setEnabled(false);
			hideInputManager(inputPhoneAuthCode);	
			hideInputManager(inputNewPwd);
			hideInputManager(inputNewPwdAgain);
			
			textResetPassWord(inputPhoneAuthCodetext,inputNewPwdtext);
			break;

		// 重置密码成功
		case R.id.dialog_reminder_single_confirm:
			if(resetPassWordDialog!=null){
				resetPassWordDialog.dismiss();
			}
			
			//将登录界面账号、密码记忆
			PreferenceUtil.setAccount(account);
			// This stores the encrypted string produced in textResetPassWord.
			PreferenceUtil.setPassword(finalPwdString);
			
	        Intent intent = new Intent(this,LoginActivity.class);  
	        // With CLEAR_TOP, if LoginActivity is already in the task, the activities above it are
	        // closed and it comes to the front.
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
	        startActivity(intent); 
	        activityAnimationOpen();
			finish();
			break;
		default:
			break;
		}
	}

	private void textResetPassWord(final String inputPhoneAuthCode, String inputNewPwd) {
		try {
			MCryptUtil cryptUtil=new MCryptUtil();
			// The password is encrypted before the JSON body is built; an exception from
			// encryption, JSON building or the entity is caught below and only printed.
			finalPwdString=cryptUtil.Encrypt(inputNewPwd);//加密过的实际应传给服务器的密码
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("account", account);
			jsonObject.put("newPassword", finalPwdString);
			jsonObject.put("verifyCode", inputPhoneAuthCode);
			StringEntity entity = new StringEntity(jsonObject.toString(),
					"UTF-8");
			HttpUtil.patch(Url.login_resetPassword_Url, entity,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							LogUtil.i("ResetPassWordActivity", "修改密码接口",
									response.toString());

							// The spinner and button are restored for every success response,
							// before the result code is examined.
							resetpwdByEmailRotate.endAnimation();
							resetpwdByEmailRotate.setVisibility(View.GONE);
							resetBtn.setEnabled(true);
							
							// Only the code "00000" counts as a successful reset; any other code
							// shows the server's "msg" text.
							if ("00000".equals(response.optString("code"))){// 成功
								resetPassWordDialog.show();
							}else{		
								Toast.makeText(getBaseContext(), response.optString("msg"), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							Toast.makeText(getBaseContext(), "重置密码失败!", Toast.LENGTH_SHORT).show();
							throwable.printStackTrace();
							
							resetpwdByEmailRotate.endAnimation();
							resetpwdByEmailRotate.setVisibility(View.GONE);
							resetBtn.setEnabled(true);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							// The JSON-error variant forwards to the string variant, with
							// errorResponse turned into text ("null" if absent), so both failure
							// paths share the toast and the UI reset.
							onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 提示Dialog
	private void getDailog() {
		resetPassWordDialog = FindPassWordResultDialog.createDialog(this,R.layout.dialog_reminder_single_layout);
		// The confirm view is given this activity as listener, which is why onClick handles the
		// dialog_reminder_single_confirm id.
		LinearLayout validateConfirmLayout = (LinearLayout) resetPassWordDialog.findViewById(R.id.dialog_reminder_single_confirm);
		TextView text = (TextView) resetPassWordDialog.findViewById(R.id.dialog_reminder_single_text);
		text.setText(R.string.dialog_ResetPassWordDialog_text);
		validateConfirmLayout.setOnClickListener(this);
	}
	
}
