/*
 * Lets the user attach to an organization, either by typing its name or by scanning a code in
 * CaptureActivity. A typed name is posted to the server; a scan result comes back through
 * onActivityResult. Both paths end the same way: they set RESULT_OK with orgId, orgName, tel and
 * logo extras, show a toast and finish. The calling screen therefore receives the same four keys
 * whichever path was taken. Server failures and empty replies leave the screen open without a
 * message.
 */
package com.weltemex.tripawaySp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.utils.AppManager;
import com.weltemex.tripawaySp.utils.PreferenceUtil;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.weltemex.tripawaySp.utils.ToastUtil;
import com.weltemex.tripawaySp.zxing.CaptureActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ClubJoinActivity extends BaseActivity implements OnClickListener {

	private LinearLayout nextStep;
	private LinearLayout mPersonalLy, mCompanyLy;
	private EditText clubName;
	private RelativeLayout scanLayout;
	private RelativeLayout secondLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.club_join);
		AppManager.getAppManager().addActivity(this);
		init();
	}

	private void init() {
		nextStep = (LinearLayout) findViewById(R.id.nextStep);
		nextStep.setOnClickListener(this);
		scanLayout = (RelativeLayout) findViewById(R.id.scan_layout);
		scanLayout.setOnClickListener(this);
		clubName = (EditText) findViewById(R.id.club_name);

		setSecondTitle("组织挂靠");
		secondLayout = (RelativeLayout) findViewById(R.id.second_title);
		// Alpha runs from 0 to 255, so 255 makes the title bar background fully opaque.
		secondLayout.getBackground().setAlpha(255);
	}

	private AlertDialog joinClubDialog;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextStep:
			// An empty name sends nothing and shows nothing; a typed name is sent with an empty
			// orgId, so the server resolves the organization by name alone.
			if (!StringUtils.isEmpty(clubName.getText().toString())) {
				String name = clubName.getText().toString();
				joinClub("", name);
			}
			break;
		case R.id.scan_layout:
			Intent it = new Intent(this, CaptureActivity.class);
			it.putExtra("from", "personalInfo");
			// Request code 1 must match the check in onActivityResult, or the scan result is
			// ignored.
			startActivityForResult(it, 1);
			activityAnimationOpen();
			break;
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful scan with data is handled; a cancelled scan or null data leaves this
		// screen open. Each extra is copied one-to-one, so any key the scanner did not set is
		// passed on as null.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (data != null) {
				Intent intent = new Intent();
				intent.putExtra("orgId", data.getStringExtra("orgId"));
				intent.putExtra("orgName", data.getStringExtra("orgName"));
				intent.putExtra("tel", data.getStringExtra("tel"));
				intent.putExtra("logo", data.getStringExtra("logo"));
				setResult(RESULT_OK, intent);
				ToastUtil.showToast(ClubJoinActivity.this, "保存成功");
				finish();
				activityAnimationClose();
			}
		}
	}

	// 提交组织
	private void joinClub(String clubId, String name) {
		// The body is a JSON object such as {"orgId":"","orgName":"name"}, sent as UTF-8. An
		// encoding or JSON error is caught below and only logged.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("orgId", clubId);
			jsonObject.put("orgName", name);
			StringEntity stringEntity = new StringEntity(jsonObject.toString(),
					"utf-8");
			HttpUtil.post("http://app.host.example/api/club/join", stringEntity,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// The status code "00000" marks success. optString returns an empty
							// string when "code" is absent, so the equals call cannot throw.
							if (response.optString("code").equals("00000")) {
								JSONObject clubInfo = response
										.optJSONObject("data");
								// A success reply with a missing or empty data object does nothing
								// at all: there is no toast and no result, and the screen stays
								// open.
								if (null != clubInfo
										&& clubInfo.length() != 0) {
									String orgId = clubInfo.optString("orgId");
									String name = clubInfo
											.optString("orgName");
									// The organization name is also saved in preferences, so it
									// outlives this screen.
									PreferenceUtil.setOrgInfo(name);
									String tel = clubInfo.optString("tel");
									String logo = clubInfo.optString("logo");
									Intent intent = new Intent();
									intent.putExtra("orgId", orgId);
									intent.putExtra("orgName", name);
									intent.putExtra("tel", tel);
									intent.putExtra("logo", logo);
									// The result must be set before finish() so that the caller
									// receives these extras.
									setResult(RESULT_OK, intent);
									ToastUtil.showToast(ClubJoinActivity.this,
											"保存成功");
									finish();
									activityAnimationClose();
								}
							} else {
								ToastUtil.showToast(ClubJoinActivity.this,
										response.optString("msg"));
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// A network or HTTP failure is passed only to the library default, so
							// the user sees no message.
							super.onFailure(statusCode, headers,
									responseString, throwable);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a full-width dialog anchored to the bottom of the screen with the join_club_sucess
	 * layout, using the same sizing steps as the authentication end screen. Only the cancel button
	 * is wired; no organization details are filled in.
	 */
	@SuppressLint("ResourceAsColor")
	private void joinClubPickerDialog() {
		joinClubDialog = new AlertDialog.Builder(this).create();
		joinClubDialog.show();
		Window window = joinClubDialog.getWindow();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = 0;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			width = windowManager.getDefaultDisplay().getWidth();
		} else {
			Point outSize = new Point();
			windowManager.getDefaultDisplay().getSize(outSize);
			width = outSize.x;
		}
		window.setGravity(Gravity.BOTTOM);

		android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();
		layoutParams.copyFrom(joinClubDialog.getWindow().getAttributes());
		layoutParams.width = width;
		joinClubDialog.getWindow().setAttributes(layoutParams);
		window.setContentView(R.layout.join_club_sucess);
		ImageView cancel = (ImageView) window.findViewById(R.id.cancel_button);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				joinClubDialog.cancel();
			}
		});
	}
}
