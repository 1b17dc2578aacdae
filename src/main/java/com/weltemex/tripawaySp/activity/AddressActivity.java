/*
 * Lets the user pick a country and a region and type an address, then saves the place of
 * residence. Both pickers start CountryActivity for a result and pass it area lists read through
 * the local SQLite helper. Request 0 returns the chosen country as an AreaInfo, and request 1
 * returns the region name as a string. Saving stores the typed address in preferences and posts
 * country and region to the user-info endpoint. On code "00000" it returns result 1001 with the
 * Address.
 */
package com.weltemex.tripawaySp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.bean.Address;
import com.weltemex.tripawaySp.bean.AreaInfo;
import com.weltemex.tripawaySp.db.SqliteDBHelper;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.PreferenceUtil;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.weltemex.tripawaySp.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 当前居住地
 */
public class AddressActivity extends BaseActivity implements View.OnClickListener {
	private Address address;
	private RelativeLayout country_layout;
	private RelativeLayout area_layout;
	private TextView country_txt;
	private TextView area_txt;
	private EditText address_txt;
	private TextView saveBtn;
	/**
	 * Name used to look up China's AreaInfo row when building the country list.
	 */
	private static final String CH = "中国";
	/**
	 * Country from the last request-0 result; its id selects the regions that the area picker
	 * offers.
	 */
	private AreaInfo areaInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address);
		initView();
	}

	@Override
	protected void initView() {
		initTitleLayout("目前居住地", "保存");
		country_layout = (RelativeLayout) this
				.findViewById(R.id.country_layout);

		area_layout = (RelativeLayout) this.findViewById(R.id.area_layout);
		country_txt = (TextView) this.findViewById(R.id.country_txt);
		area_txt = (TextView) this.findViewById(R.id.area_txt);
		address_txt = (EditText) this.findViewById(R.id.address_txt);
		// Prefills the field from the address kept in preferences by an earlier save.
		address_txt.setText(PreferenceUtil.getAddress());
		country_layout.setOnClickListener(this);
		area_layout.setOnClickListener(this);
	}

	/**
	 * 设置标题
	 */
	private void initTitleLayout(String title, String rightText) {
		TextView titleTV = (TextView) this.findViewById(R.id.second_title_text);
		LinearLayout backButton = (LinearLayout) this
				.findViewById(R.id.layout_back_button);
		saveBtn = (TextView) this.findViewById(R.id.event_commit_button);
		saveBtn.setVisibility(View.VISIBLE);
		titleTV.setText(title);
		saveBtn.setText(rightText);
		saveBtn.setOnClickListener(this);
		// Back uses the base class's listener, while save goes to this activity's onClick.
		backButton.setOnClickListener(mOnClickListener);
	}



	/*
	 * 修改当前居住地
	 */
	private void updataUserInfo(final Address address) {
		try {
			JSONObject jsonObject = new JSONObject();
			// Only country and region are sent, joined by one space: "France" with an empty region
			// gives "France ". The typed address is not part of the request.
			String strAddress = address.getCountry() + " " + address.getArea();
			jsonObject.put("address", strAddress);
			StringEntity stringEntity = new StringEntity(jsonObject.toString(),
					"UTF-8");

			HttpUtil.post(Url.userInfo_Edit_Url, stringEntity,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// Only code "00000" closes the screen; other codes and failures leave
							// it open with no message.
							if (response.optString("code").equals("00000")) {
								Intent intent = new Intent();
								intent.putExtra("address", address);
								AddressActivity.this.setResult(1001, intent);
								AddressActivity.this.finish();
								activityAnimationClose();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.country_layout:// 国家
			// The country list is built from the rows that the helper returns for "0" and China's
			// area id.
			AreaInfo chinaInfo = SqliteDBHelper.getHelper().getAreaInfoByName(CH);
			ArrayList<AreaInfo> newAreaList = SqliteDBHelper.getHelper()
					.getAreaListByPid("0", chinaInfo.getAreaId());
			// 删除掉'HK','MO','TW'三项再传到下一个Activity
			Iterator<AreaInfo> sListIterator = newAreaList.iterator();
			while (sListIterator.hasNext()) {
				// Iterator.remove drops entries while walking the list without a
				// ConcurrentModificationException.
				AreaInfo area = sListIterator.next();
				if (area.getAreaId().equals("HK") || area.getAreaId().equals("MO")
						|| area.getAreaId().equals("TW"))
					sListIterator.remove();
			}
			Intent intent = new Intent(this, CountryActivity.class);
			intent.putParcelableArrayListExtra("areaList", newAreaList);
			// The "country" extra is passed only on the country request; the region request leaves
			// it out.
			intent.putExtra("country", 0);
			startActivityForResult(intent, 0);
			activityAnimationOpen();
			break;
		case R.id.area_layout:
			// Within this class country_txt is set only in onActivityResult, next to areaInfo, so
			// a non-empty country means areaInfo holds the matching id.
			if (StringUtils.isEmpty(country_txt.getText().toString())) {
				ToastUtil.showToast(this, "请选择国家");
			} else {
				ArrayList<AreaInfo> areaList = SqliteDBHelper.getHelper()
						.getAreaListByPid(areaInfo.getAreaId());
				// A country without child rows shows a toast instead of an empty picker.
				if (areaList != null && areaList.size() > 0) {
					Intent areaintent = new Intent(this, CountryActivity.class);
					areaintent.putParcelableArrayListExtra("areaList", areaList);
					startActivityForResult(areaintent, 1);
					activityAnimationOpen();
				} else {
					ToastUtil.showToast(this, "暂无地区选择");
				}
			}
			break;
		case R.id.event_commit_button:
			if (StringUtils.isEmpty(country_txt.getText().toString())) {
				ToastUtil.showToast(this, "请选择国家");
			} else {
				address = new Address();
				address.setCountry(country_txt.getText().toString());
				address.setArea(area_txt.getText().toString());
				address.setAddress(address_txt.getText().toString());
				// The typed address is saved locally before the request, so it is kept even if the
				// post fails.
				PreferenceUtil.setAddress(address.getAddress());
				updataUserInfo(address);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// A cancelled picker or missing data leaves the current selection as it is.
		if (requestCode == 0 && resultCode == RESULT_OK && intent != null) { // 国家
			areaInfo = intent.getParcelableExtra("area");
			if (areaInfo != null) {
				// An area picked before belongs to the old country.
				if (!country_txt.getText().toString().equals(areaInfo.getAreaName())) area_txt.setText("");
				country_txt.setText(StringUtils.isEmpty(areaInfo.getAreaName())?"":areaInfo.getAreaName());
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK
				&& intent != null) {
			// The region picker returns a plain name string under "area", unlike the country
			// picker's AreaInfo.
			String data = intent.getStringExtra("area");
			area_txt.setText(StringUtils.isEmpty(data)?"":data);
		}
	}

}
