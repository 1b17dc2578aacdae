/*
 * Edits one text field of the user profile, chosen by the type extra. It posts the new value to
 * the user edit endpoint and returns it to the caller.
 */
package com.weltemex.tripawaySp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.bean.UserInfo;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.weltemex.tripawaySp.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 修改一项文字信息：type 0 昵称，3 自我介绍，5 毕业院校
 */
public class ModifyInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * All three arrays are indexed by type, which must lie in 0 to 5. Only 0, 3 and 5 have
	 * entries; other values give an empty title and key.
	 */
	private static final String[] TITLES = { "修改昵称", "", "", "自我介绍", "", "毕业院校" };
	private static final String[] POST_KEYS = { "nickname", "", "", "introduction", "", "school" };
	/**
	 * The nickname is posted as nickname but returned as nickName; the other keys match.
	 */
	private static final String[] RESULT_KEYS = { "nickName", "", "", "introduction", "", "school" };

	private int type;
	private EditText infoEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_info);
		type = getIntent().getIntExtra("type", 0);
		initView();
	}

	@Override
	protected void initView() {
		setSecondTitle(TITLES[type]);
		TextView saveBtn = (TextView) findViewById(R.id.event_commit_button);
		saveBtn.setVisibility(View.VISIBLE);
		saveBtn.setOnClickListener(this);
		infoEdt = (EditText) findViewById(R.id.modify_info_edt);
		// The hint is derived from the title: 修改昵称 becomes 请输入昵称, and 自我介绍 becomes 请输入自我介绍. The
		// same hint is reused as the empty-input message.
		infoEdt.setHint("请输入" + TITLES[type].replace("修改", ""));
		UserInfo userInfo = getIntent().getParcelableExtra("userInfo");
		// Only nickname and introduction are prefilled; school starts empty.
		if (userInfo != null) {
			if (type == 0) {
				infoEdt.setText(userInfo.getNickname());
			} else if (type == 3) {
				infoEdt.setText(userInfo.getIntroduction());
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.event_commit_button) {
			String value = infoEdt.getText().toString().trim();
			// Input is trimmed, so spaces alone count as empty.
			if (StringUtils.isEmpty(value)) {
				ToastUtil.showToast(this, infoEdt.getHint().toString());
			} else {
				modifyInfo(value);
			}
		}
	}

	/*
	 * 提交修改，成功后把新值带回上一页
	 */
	private void modifyInfo(final String value) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(POST_KEYS[type], value);
			StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
			HttpUtil.post(Url.userInfo_Edit_Url, stringEntity, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if ("00000".equals(response.optString("code"))) {
						Intent intent = new Intent();
						intent.putExtra(RESULT_KEYS[type], value);
						// The caller receives result code 1001, not RESULT_OK.
						setResult(1001, intent);
						finish();
						activityAnimationClose();
					} else {
						ToastUtil.showToast(ModifyInfoActivity.this, response.optString("msg"));
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
