/*
 * Shows one trip order fetched by its id and lets the signed-in user answer or forward its
 * dispatch. onCreate reads the id, builds the views and adapters, registers refreshReceiver and
 * then calls getDetail. Every later reload, from the receiver or after a successful reply, goes
 * through getDetail again, and its success path hands the data object to showDetail. showDetail
 * clears and refills the tourists and dispatchInfos lists behind the two adapters and decides
 * which action views appear. reply posts the user's answer and, on success, broadcasts a change
 * and reloads.
 */
package com.weltemex.tripawaySp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltemex.tripawaySp.AppConfig;
import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.adapter.ClubMebAdapter2;
import com.weltemex.tripawaySp.adapter.TouristAdapter;
import com.weltemex.tripawaySp.bean.OrderDispatch;
import com.weltemex.tripawaySp.bean.OrgRole;
import com.weltemex.tripawaySp.bean.ProductNewInfo;
import com.weltemex.tripawaySp.bean.UserInfo;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.DateUtil;
import com.weltemex.tripawaySp.utils.EnumUtil;
import com.weltemex.tripawaySp.utils.JsonUtil;
import com.weltemex.tripawaySp.utils.PreferenceUtil;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.weltemex.tripawaySp.utils.ToastUtil;
import com.weltemex.tripawaySp.view.listview.MyListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 行程详情：产品、日期、价格、状态、游客和派单成员。被派单的成员接受或拒绝，有派单权限的用户去分派。
 */
public class TripOrdeDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Order id from the launching intent, 0 when the extra is absent; it is appended to the detail
	 * URL and sent as orderId in replies.
	 */
	private int id;
	private TextView code, status, title, productCode, price, date;
	private ImageView img;
	private View answer, dispatch;
	/**
	 * The adapters are built over these two lists in initView. showDetail only clears and refills
	 * them and then notifies, so the lists are never reassigned.
	 */
	private List<HashMap<String, String>> tourists = new ArrayList<HashMap<String, String>>();
	private List<OrderDispatch> dispatchInfos = new ArrayList<OrderDispatch>();
	private TouristAdapter touristAdapter;
	private ClubMebAdapter2 mebAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trip_orde_detail);
		setSecondTitle("行程详情");
		id = getIntent().getIntExtra("id", 0);
		initView();
		// Registered before the first load, so a refresh broadcast that arrives while that request
		// runs also triggers getDetail; it is paired with the unregister in onDestroy.
		registerReceiver(refreshReceiver, new IntentFilter("com.weltemex.refreshOrder"));
		getDetail();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	@Override
	protected void initView() {
		code = (TextView) findViewById(R.id.trip_orde_detail_code);
		status = (TextView) findViewById(R.id.trip_orde_detail_status);
		title = (TextView) findViewById(R.id.trip_orde_detail_title);
		productCode = (TextView) findViewById(R.id.trip_orde_detail_productCode);
		price = (TextView) findViewById(R.id.trip_orde_detail_price);
		date = (TextView) findViewById(R.id.trip_orde_detail_date);
		img = (ImageView) findViewById(R.id.trip_orde_detail_img);
		answer = findViewById(R.id.trip_orde_detail_answer);
		dispatch = findViewById(R.id.trip_orde_detail_dispatch);
		findViewById(R.id.trip_orde_detail_accept).setOnClickListener(this);
		findViewById(R.id.trip_orde_detail_refuse).setOnClickListener(this);
		dispatch.setOnClickListener(this);
		touristAdapter = new TouristAdapter(this, tourists);
		((MyListView) findViewById(R.id.trip_orde_detail_tourists)).setAdapter(touristAdapter);
		mebAdapter = new ClubMebAdapter2(this, dispatchInfos);
		((MyListView) findViewById(R.id.trip_orde_detail_members)).setAdapter(mebAdapter);
	}

	private void getDetail() {
		// The id is concatenated straight onto the URL. Only a response whose code is "00000" is
		// rendered; any other code shows the server's msg and leaves the screen as it was.
		HttpUtil.get(Url.tra_detail + id, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if ("00000".equals(response.optString("code"))) {
					showDetail(response.optJSONObject("data"));
				} else {
					ToastUtil.showToast(TripOrdeDetailActivity.this, response.optString("msg"));
				}
			}
		});
	}

	private void showDetail(JSONObject data) {
		ProductNewInfo product = JsonUtil.getProductNewInfo(data.optJSONObject("product"));
		code.setText("行程单号：" + data.optString("code"));
		EnumUtil.Status s = EnumUtil.getStatus(data.optString("status"), this);
		status.setText(s.getValue());
		status.setTextColor(s.getColor());
		title.setText(data.optString("title"));
		productCode.setText(product.getProductCode());
		price.setText("￥" + data.optString("price"));
		date.setText(DateUtil.formateDateToTime(data.optString("beginDate"), "yyyy/MM/dd") + " - "
				+ DateUtil.formateDateToTime(data.optString("endDate"), "yyyy/MM/dd"));
		// The cover image loads only when a title image path exists, and the path is prefixed with
		// the image host.
		if (!StringUtils.isEmpty(product.getTitleImg())) {
			ImageLoader.getInstance().displayImage(Url.imgHost + product.getTitleImg(), img, AppConfig.options(R.drawable.ic_launcher));
		}

		// 第一行是游客汇总：人数、支付状态、已支付、剩余尾款
		JSONArray partners = data.optJSONArray("partners");
		tourists.clear();
		HashMap<String, String> summary = new HashMap<String, String>();
		// The remaining balance is price minus paid, with absent fields counted as "0". Example:
		// price "1500.50" and paid "500" give 1000.50, printed as "1000.5", so the state reads
		// 待付尾款. Only a difference that prints as "0" gives 已付全款.
		String deposit = new BigDecimal(data.optString("price", "0")).subtract(new BigDecimal(data.optString("paid", "0")))
				.stripTrailingZeros().toPlainString();
		// The summary row is tagged type "1" and always comes first, even when partners is missing
		// and num is "0"; each tourist row after it is tagged type "0".
		summary.put("type", "1");
		summary.put("num", String.valueOf(partners == null ? 0 : partners.length()));
		summary.put("state", "0".equals(deposit) ? "已付全款" : "待付尾款");
		summary.put("price", data.optString("paid"));
		summary.put("deposit", deposit);
		tourists.add(summary);
		for (int i = 0; partners != null && i < partners.length(); i++) {
			JSONObject partner = partners.optJSONObject(i);
			HashMap<String, String> tourist = new HashMap<String, String>();
			tourist.put("type", "0");
			tourist.put("name", partner.optString("realName"));
			tourist.put("sex", partner.optString("sex"));
			tourist.put("id", partner.optString("idNo"));
			tourists.add(tourist);
		}
		touristAdapter.notifyDataSetChanged();

		// 派单成员及其回复；当前用户有待处理的派单时可以接受或拒绝
		JSONArray dispatches = data.optJSONArray("dispatches");
		dispatchInfos.clear();
		boolean pending = false;
		for (int i = 0; dispatches != null && i < dispatches.length(); i++) {
			JSONObject userObj = dispatches.optJSONObject(i).optJSONObject("userInfo");
			JSONObject roleObj = userObj.optJSONObject("role");
			UserInfo info = new UserInfo();
			info.setUserId(userObj.optString("userId"));
			info.setAvatar(userObj.optString("avatar"));
			info.setNickname(userObj.optString("nickName"));
			info.setRealName(userObj.optString("realName"));
			OrgRole role = new OrgRole();
			// Without a role object the member still gets an empty OrgRole rather than none.
			if (roleObj != null) {
				role.setRoleCode(roleObj.optString("roleCode"));
				role.setRoleName(roleObj.optString("roleName"));
			}
			info.setOrgRole(role);
			OrderDispatch orderDispatch = new OrderDispatch();
			orderDispatch.setDispatchTo(info);
			// optInt yields 0 when dispatchStatus is missing, so such an entry counts as
			// unanswered in the check below.
			orderDispatch.setStatus(dispatches.optJSONObject(i).optInt("dispatchStatus"));
			dispatchInfos.add(orderDispatch);
			// The answer buttons appear when at least one dispatch with status 0 belongs to the
			// user id stored in preferences. Several matches still only set the flag.
			if (info.getUserId().equals(PreferenceUtil.getUserId()) && orderDispatch.getStatus() == 0) {
				pending = true;
			}
		}
		mebAdapter.notifyDataSetChanged();
		answer.setVisibility(pending ? View.VISIBLE : View.GONE);
		// The dispatch button follows the server's dispatchable flag, which is false when absent.
		dispatch.setVisibility(data.optBoolean("dispatchable") ? View.VISIBLE : View.GONE);
	}

	/** 回复派单：1 接受，2 拒绝 */
	private void reply(final int answerStatus) {
		// The body is a JSON object holding the order id and answerStatus. Errors while building
		// the JSON or the entity are only printed, and then no request is sent.
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("orderId", id);
			jsonObject.put("status", answerStatus);
			HttpUtil.post(Url.dispatch_reply, new StringEntity(jsonObject.toString(), "UTF-8"), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if ("00000".equals(response.optString("code"))) {
						ToastUtil.showToast(TripOrdeDetailActivity.this, answerStatus == 1 ? "已接受" : "已拒绝");
						// On success a different action, com.weltemex.travelOrder, is broadcast,
						// and this screen reloads itself directly because its own receiver listens
						// for com.weltemex.refreshOrder instead.
						sendBroadcast(new Intent("com.weltemex.travelOrder"));
						getDetail();
					} else {
						ToastUtil.showToast(TripOrdeDetailActivity.this, response.optString("msg"));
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
		case R.id.trip_orde_detail_accept:
			reply(1);
			break;
		case R.id.trip_orde_detail_refuse:
			reply(2);
			break;
		case R.id.trip_orde_detail_dispatch:
			Intent intent = new Intent(this, WorkOrderAssignmentActivity.class);
			// The assignment screen receives the order id as a string extra named orderId, unlike
			// the int id this screen was started with.
			intent.putExtra("orderId", String.valueOf(id));
			startActivity(intent);
			activityAnimationOpen();
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads the detail whenever com.weltemex.refreshOrder is broadcast while this activity is
	 * registered, between onCreate and onDestroy.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getDetail();
		}
	};
}
