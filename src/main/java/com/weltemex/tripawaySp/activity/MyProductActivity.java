/*
 * Lists the signed-in user's products page by page in a pull-to-refresh list, and opens a detail
 * screen or hands a product back when a row is tapped. getAllMyProductUrl requests page pageNum;
 * its success callback passes the reply to AllMyProduct, which parses the "data" array into
 * ProductNewInfo objects, adds them to productList (the list the adapter draws) and switches
 * between the list and the empty view. isPullRefresh and isLoadmore record which gesture started
 * the current request, so the callbacks stop the right indicator and AllMyProduct knows whether to
 * replace or append. Both flags are reset after every response.
 */
package com.weltemex.tripawaySp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.adapter.MyProductAdapter;
import com.weltemex.tripawaySp.bean.ProductNewInfo;
import com.weltemex.tripawaySp.bean.UserInfo;
import com.weltemex.tripawaySp.db.UserInfoDB;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.AppManager;
import com.weltemex.tripawaySp.utils.PreferenceUtil;
import com.weltemex.tripawaySp.view.MBProgressHUD.MyMBProgressHUD;
import com.weltemex.tripawaySp.view.refreshandload.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyProductActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		XListView.IXListViewListener, View.OnClickListener {
	private XListView myProListView;
	private List<ProductNewInfo> productList;
	private MyProductAdapter productAdapter;
	private MyMBProgressHUD myFooterBar;
	private RelativeLayout secondLayout;
	private LinearLayout noProduct;
	private TextView howreleaseproduct;
	/**
	 * Next page to request: starts at 1, goes back to 1 on refresh, and moves forward only when a
	 * full page arrives.
	 */
	private int pageNum = 1;
	/**
	 * Sent as the string "10", while AllMyProduct tests against the number 10, so the two must
	 * change together.
	 */
	private String pageSize = "10";
	/**
	 * While true, onRefresh ignores further pull gestures.
	 */
	private boolean isPullRefresh = false;
	private boolean isLoadmore = false;
	/**
	 * Read from the "fromChat" extra; when true a tap returns the product as the result instead of
	 * opening details.
	 */
	private boolean isFromChat = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_product);
		setSecondTitle("我的产品");
		AppManager.getAppManager().addActivity(this);
		noProduct = (LinearLayout) findViewById(R.id.noproduct);
		howreleaseproduct = (TextView) findViewById(R.id.howreleaseproduct);
		howreleaseproduct.setOnClickListener(this);
		isFromChat = this.getIntent().getBooleanExtra("fromChat", false);
		myFooterBar = (MyMBProgressHUD) findViewById(R.id.myfooterBar);
		productList = new ArrayList<ProductNewInfo>();
		myProListView = (XListView) findViewById(R.id.myproduct_listview);
		// Load-more stays off until a full page has arrived.
		myProListView.setPullLoadEnable(false);
		myProListView.setPullRefreshEnable(true);
		myProListView.setXListViewListener(this);
		// The adapter shares productList, so clear/addAll followed by notifyDataSetChanged is
		// enough to redraw the rows.
		productAdapter = new MyProductAdapter(productList, this);
		myProListView.setAdapter(productAdapter);
		myProListView.setOnItemClickListener(this);
		getAllMyProductUrl();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 跳过列表头部和底部
		if (position == 0 || position == (parent.getAdapter().getCount() - 1)) {
			return;
		}
		if (isFromChat) {
			Intent intent = new Intent();
			// Row 0 is the header, so list position p maps to productList index p-1, e.g. tapping
			// position 3 picks productList.get(2).
			intent.putExtra("productInfo", productList.get(position - 1));
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			Intent intent = null;
			ProductNewInfo productNewInfo = productList.get(position - 1);

			// Routing: "single" with services "traffic" opens the car detail, "stay" the house
			// detail and anything else the general detail; "base" or "customization" opens the
			// general detail and "team" the group detail.
			if (productNewInfo.getProductType().equals("single")) {
				if (productNewInfo.getServices().equals("traffic")) {
					intent = new Intent(this, CarProductDetailActivity.class);
					intent.putExtra("productId", productNewInfo.getId());
				} else if (productNewInfo.getServices().equals("stay")) {
					intent = new Intent(this, HouseProductDetailActivity.class);
					intent.putExtra("productId", productNewInfo.getId());
				} else {
					intent = new Intent(this, ProductDetailNewActivity.class);
					intent.putExtra("productId", productNewInfo.getId());
				}
			} else {
				if (productNewInfo.getProductType().equals("base")
						|| productNewInfo.getProductType().equals("customization")) {
					intent = new Intent(this, ProductDetailNewActivity.class);
					intent.putExtra("productId", productNewInfo.getId());
				} else if (productNewInfo.getProductType().equals("team")) {
					intent = new Intent(this, GrouponProductNewDetailActivity.class);
					intent.putExtra("productId", productNewInfo.getId());
				}
			}
			startActivity(intent);
			activityAnimationOpen();
		}
	}

	private void getAllMyProductUrl() {
		RequestParams params = new RequestParams();
		params.put("pagenum", pageNum);
		params.put("pagesize", pageSize);
		HttpUtil.get(Url.myproduct_list_url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Load-more is stopped before the code is checked, so its indicator ends on every
				// reply.
				if (isLoadmore) {
					myProListView.stopLoadMore();
				}
				if ("00000".equals(response.optString("code"))) {
					if (isPullRefresh)
						myProListView.successRefresh();
					AllMyProduct(response);
				} else if ("00099".equals(response.optString("code"))) {
					PreferenceUtil.delUserInfo();
					UserInfoDB.getInstance().deleteAll();
					goLoginActivity();
				} else {
					// Any other code shows the empty message and keeps the rows already loaded.
					myFooterBar.setLoadEmptyInfo();
					if (isPullRefresh) {
						myProListView.stopRefresh();
					}
				}
				isLoadmore = false;
				isPullRefresh = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A network failure stops whichever indicator is running and clears both flags so
				// that later gestures can issue new requests.
				myFooterBar.setLoadFailed();
				if (isLoadmore) {
					myProListView.stopLoadMore();
				}
				if (isPullRefresh) {
					myProListView.stopRefresh();
				}
				isPullRefresh = false;
				isLoadmore = false;
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}

	private void AllMyProduct(JSONObject response) {
		JSONArray productsArray = response.optJSONArray("data");
		// Without a "data" array the empty view is shown even if rows from earlier pages exist.
		if (productsArray != null) {
			List<ProductNewInfo> myproductList = new ArrayList<ProductNewInfo>();
			for (int i = 0; i < productsArray.length(); i++) {
				JSONObject productsObj = productsArray.optJSONObject(i);
				ProductNewInfo productInfo = new ProductNewInfo();
				// Each field comes from optString, so a missing key becomes "" rather than null.
				productInfo.setId(productsArray.optJSONObject(i).optString("id"));
				productInfo.setExpStart(productsArray.optJSONObject(i).optString("expStart"));
				productInfo.setExpend(productsArray.optJSONObject(i).optString("expend"));
				productInfo.setProductType(productsArray.optJSONObject(i).optString("productType"));
				productInfo.setDistance(productsArray.optJSONObject(i).optString("distance"));
				productInfo.setTitle(productsArray.optJSONObject(i).optString("title"));
				productInfo.setPoiCount(productsArray.optJSONObject(i).optString("poiCount"));
				productInfo.setPrice(productsArray.optJSONObject(i).optString("price"));
				productInfo.setDays(productsArray.optJSONObject(i).optString("days"));
				productInfo.setDescription(productsArray.optJSONObject(i).optString("description"));
				productInfo.setPriceMax(productsArray.optJSONObject(i).optString("priceMax"));
				productInfo.setTitleImg(productsArray.optJSONObject(i).optString("titleImg"));
				productInfo.setMaxMember(productsArray.optJSONObject(i).optString("maxMember"));
				productInfo.setServices(productsArray.optJSONObject(i).optString("serviceCodes"));
				productInfo.setQuickPayment(productsArray.optJSONObject(i).optString("quickPayment"));
				JSONArray topicArray = productsObj.optJSONArray("topics");
				int j;
				// Topics are set only when the array has entries; otherwise the product keeps its
				// default.
				if (!(topicArray == null || topicArray.length() == 0)) {
					ArrayList<String> topics = new ArrayList<String>();
					for (j = 0; j < topicArray.length(); j++) {
						topics.add(topicArray.optString(j));
					}
					productInfo.setTopics(topics);
				}
				JSONArray receiversArray = productsObj.optJSONArray("receivers");
				// Receivers are always set, as an empty list when the array is missing.
				ArrayList<UserInfo> receivers = new ArrayList<UserInfo>();
				if (receiversArray != null) {
					for (j = 0; j < receiversArray.length(); j++) {
						JSONObject receiverObj = receiversArray.optJSONObject(j);
						UserInfo info = new UserInfo();
						info.setNickname(receiverObj.optString("nickname"));
						info.setAge(receiverObj.optString("age"));
						info.setAvatar(receiverObj.optString("avatar"));
						info.setGender(receiverObj.optString("sex"));
						receivers.add(info);
					}
				}
				productInfo.setReceiveList(receivers);
				myproductList.add(productInfo);
			}

			// A short page is the last one: 7 items turns load-more off and keeps pageNum, while
			// 10 items moves pageNum from 1 to 2 and turns load-more on.
			if (myproductList.size() < 10) {
				myProListView.setPullLoadEnable(false);
			} else {
				pageNum += 1;
				myProListView.setPullLoadEnable(true);
			}
			// Old rows are cleared only after a refresh reply has been parsed, so a refresh
			// replaces the list while load-more appends to it.
			if (isPullRefresh) {
				productList.clear();
			}
			productList.addAll(myproductList);
			myFooterBar.setLoadSuccess();
			// The empty check covers the whole list, not just this page.
			if (productList.size() <= 0) {
				myProListView.setVisibility(View.GONE);
				noProduct.setVisibility(View.VISIBLE);
				myFooterBar.setVisibility(View.GONE);
			} else {
				myProListView.setVisibility(View.VISIBLE);
				noProduct.setVisibility(View.GONE);
				myFooterBar.setVisibility(View.VISIBLE);
			}
			productAdapter.notifyDataSetChanged();
		} else {
			myFooterBar.setLoadEmptyInfo();
			myFooterBar.setVisibility(View.GONE);
			myProListView.setVisibility(View.GONE);
			noProduct.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRefresh() {
		// A pull during a refresh that is still pending is ignored; otherwise paging starts again
		// from page 1.
		if (!isPullRefresh) {
			isPullRefresh = true;
			pageNum = 1;
			getAllMyProductUrl();
		}
	}

	@Override
	public void onLoadMore() {
		// No guard here; the request uses pageNum as already advanced by the last full page.
		isLoadmore = true;
		getAllMyProductUrl();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.howreleaseproduct:
			Intent intent = new Intent(this, HowReleaseProductActivity.class);
			startActivity(intent);
			this.activityAnimationOpen();
			break;
		}
	}
}
