/*
 * Edits the user's work time. The save button in the title bar takes the trimmed text, rejects it
 * with a toast when empty, and otherwise posts it as workTime to the user edit endpoint. Only when
 * the response code is "00000" does the screen return result code 1001 carrying the value under
 * worktime and close. Otherwise the server's msg is shown and the screen stays open.
 */
package com.weltemex.tripawaySp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
 * 从业时间（type 0）：保存后以 1001 返回 worktime
 */
public class WorkTimeActivity extends BaseActivity implements View.OnClickListener {
	private EditText work_time_edt;
	private TextView saveBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_time_activity);
		initView();
	}

	@Override
	protected void initView() {
		setSecondTitle("从业时间");
		work_time_edt = (EditText) findViewById(R.id.work_time_edt);
		saveBtn = (TextView) findViewById(R.id.event_commit_button);
		saveBtn.setVisibility(View.VISIBLE);
		saveBtn.setText("保存");
		saveBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.event_commit_button) {
			String workTime = work_time_edt.getText().toString().trim();
			if (StringUtils.isEmpty(workTime)) {
				ToastUtil.showToast(this, "请输入从业时间");
			} else {
				updateWorkTime(workTime);
			}
		}
	}

	/** 修改从业时间 */
	private void updateWorkTime(final String workTime) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("workTime", workTime);
			// Errors while building the JSON or the entity are only printed, so no request is sent
			// and nothing is shown.
			StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
			HttpUtil.post(Url.userInfo_Edit_Url, stringEntity, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if (response.optString("code").equals("00000")) {
						Intent intent = new Intent();
						intent.putExtra("worktime", workTime);
						// The result is set before finish so the caller receives 1001 with the
						// saved text; the returned value is the local input, not anything read
						// from the response.
						setResult(1001, intent);
						finish();
						activityAnimationClose();
					} else {
						ToastUtil.showToast(WorkTimeActivity.this, response.optString("msg"));
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
