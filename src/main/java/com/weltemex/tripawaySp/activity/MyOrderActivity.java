/*
 * Lists the user's orders in two tabs, "serv_process" and "refund", loading them page by page from
 * the order list endpoint into a single list that MyOrderAdapter shows. Each tab keeps its own
 * page counter. Switching tabs or pulling to refresh clears the list and resets the counter before
 * calling getOrdertUrl, while load-more calls it with the current counter. The response handler
 * parses the page, keeps only orders whose statements field matches the active tab, and advances
 * the counter only after a full page. isPullRefresh and isLoadmore record which gesture started a
 * request, so the handler can end the right list animation.
 */
package com.weltemex.tripawaySp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.adapter.MyOrderAdapter;
import com.weltemex.tripawaySp.bean.Customer;
import com.weltemex.tripawaySp.bean.MyOrderInfo;
import com.weltemex.tripawaySp.bean.ProductNewInfo;
import com.weltemex.tripawaySp.db.UserInfoDB;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.AppManager;
import com.weltemex.tripawaySp.utils.PreferenceUtil;
import com.weltemex.tripawaySp.utils.StringUtils;
import com.weltemex.tripawaySp.view.MBProgressHUD.MyMBProgressHUD;
import com.weltemex.tripawaySp.view.refreshandload.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,XListView.IXListViewListener{

	private MyOrderAdapter adapter;
	/**
	 * list backs the adapter and holds only the active tab's orders.
	 */
	private List<MyOrderInfo> list,norList;
	private MyMBProgressHUD myFooterBar;
	private XListView myOrderListView;
	private Button mNorBtn;
	private Button mRefusedBtn;
	/**
	 * true selects the serv_process tab and false selects the refund tab.
	 */
	private boolean isNorStatus = true;
	/**
	 * pageNum pages the refund tab and norPageNum pages the normal tab. Both start at 1.
	 */
	private int pageNum = 1;
	private int norPageNum = 1;
	/**
	 * myOrder treats fewer than 10 matching orders as the last page.
	 */
	private String pageSize = "10";
	private boolean isPullRefresh = false;
	private boolean isLoadmore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		setSecondTitle(R.string.my_order);
		AppManager.getAppManager().addActivity(this);
		myFooterBar = (MyMBProgressHUD)findViewById(R.id.myfooterBar);
		myOrderListView = (XListView)findViewById(R.id.myorder_listview);
		// Load-more starts off. myOrder enables it only after a full page arrives.
		myOrderListView.setPullLoadEnable(false);
		myOrderListView.setPullRefreshEnable(true);
		myOrderListView.setXListViewListener(this);
		list = new ArrayList<MyOrderInfo>();
		adapter = new MyOrderAdapter(list,this);
		myOrderListView.setAdapter(adapter);
		// This first request uses the default normal tab at page 1.
		getOrdertUrl();
		myOrderListView.setOnItemClickListener(this);
		mNorBtn = (Button)findViewById(R.id.status_normal);
		mNorBtn.setOnClickListener(this);
		mRefusedBtn = (Button)findViewById(R.id.status_refused);
		mRefusedBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.status_normal:
			if(list != null){
				list.clear();
				adapter.notifyDataSetChanged();
			}
			mNorBtn.setBackgroundResource(R.drawable.green_bottom_border_bg);   
			mRefusedBtn.setBackgroundResource(R.drawable.white_bottom_border_bg);
			mRefusedBtn.setTextColor(getResources().getColor(R.color.gray_more));
			mNorBtn.setTextColor(getResources().getColor(R.color.title_bg));
			isNorStatus = true;
			norPageNum = 1;
			getOrdertUrl();
			break;
		case R.id.status_refused:
			if(list != null){
				list.clear();
				adapter.notifyDataSetChanged();
			}
			mNorBtn.setBackgroundResource(R.drawable.white_bottom_border_bg);
			mRefusedBtn.setBackgroundResource(R.drawable.green_bottom_border_bg);       
			mRefusedBtn.setTextColor(getResources().getColor(R.color.title_bg));
			mNorBtn.setTextColor(getResources().getColor(R.color.gray_more));
			isNorStatus = false;
			pageNum = 1;
			getOrdertUrl();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The first and last adapter positions are skipped. position - 1 maps a tapped row to its
		// list index, so position 1 opens list.get(0).
		if (position != 0 && position != adapterView.getAdapter().getCount() - 1) {
			Intent intentForOrderDetail = new Intent(MyOrderActivity.this,TripOrderDetailActivity.class);
			intentForOrderDetail.putExtra("OrderId", list.get(position - 1).getId());
			startActivity(intentForOrderDetail);
			activityAnimationOpen();
		}
	}
	
	private void getOrdertUrl(){
		RequestParams params = new RequestParams();
		// The statement value names the tab, and pagenum comes from that tab's own counter.
		if(isNorStatus){//正常状态
			params.put("statement", "serv_process");
			params.put("pagenum", norPageNum);
		}else{//拒绝状态
			params.put("statement", "refund");
			params.put("pagenum", pageNum);
		}
		params.put("pagesize", pageSize);
		HttpUtil.get(Url.myOrder_list_url,params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Any successful response stops the load-more spinner, whatever its code.
				if (isLoadmore) {
					myOrderListView.stopLoadMore();
				}
				// "00000" means success. "00099" clears stored user info and the user table, then
				// goes to login. Any other code shows the empty footer.
				if("00000".equals(response.optString("code"))){
					if(isPullRefresh){
						myOrderListView.successRefresh();
					}
					myOrder(response);
				}else if("00099".equals(response.optString("code"))){
					PreferenceUtil.delUserInfo();
					UserInfoDB.getInstance().deleteAll();
					goLoginActivity();
				} else {
					myFooterBar.setLoadEmptyInfo();
					if(isPullRefresh){
						myOrderListView.stopRefresh();
					}
				}
				// Both flags are reset after every response so the next gesture can start.
				isLoadmore = false;
				isPullRefresh = false;
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				// A failed request shows the failed footer and ends whichever animation was
				// running. The list and the page counters are left as they were.
				myFooterBar.setLoadFailed();
				super.onFailure(statusCode, headers, responseString, throwable);
				if (isLoadmore) {
					myOrderListView.stopLoadMore();
				}
				if(isPullRefresh){
					myOrderListView.stopRefresh();
				}
				isPullRefresh = false;
				isLoadmore = false;
			}
		});
	}
	private void myOrder(JSONObject response) {
		// If "data" is missing or is not an array, the empty footer is shown and the list is left
		// untouched.
		JSONArray orderArray = response.optJSONArray("data");
		if(orderArray != null){
			ArrayList<MyOrderInfo> myOrders = new ArrayList<MyOrderInfo>();
			ArrayList<MyOrderInfo> myOrdersNor = new ArrayList<MyOrderInfo>();
			for (int i = 0; i < orderArray.length(); i++) {
				MyOrderInfo order = new MyOrderInfo();
				order.setId(orderArray.optJSONObject(i).optString("id"));
				order.setOrderNum(orderArray.optJSONObject(i).optString("no"));
				order.setOrderTime(orderArray.optJSONObject(i).optString("createTime"));
				order.setPeriodStart(orderArray.optJSONObject(i).optString("beginDate"));
				order.setPeriodEnd(orderArray.optJSONObject(i).optString("endDate"));
				order.setOrderStatus(orderArray.optJSONObject(i).optString("status"));
				order.setPrice(orderArray.optJSONObject(i).optString("price"));
				order.setTotalPrice(orderArray.optJSONObject(i).optString("totalPrice"));
				order.setLeaveword(orderArray.optJSONObject(i).optString("leaveword"));
				order.setStatements(orderArray.optJSONObject(i).optString("statements"));
				// receiver and product are optional. When either is missing, a blank Customer or
				// ProductNewInfo is attached instead. The avatar URL is prefixed with Url.imgHost.
				JSONObject receiverObj =orderArray.optJSONObject(i).optJSONObject("receiver");
				Customer customer = new Customer();
				if(receiverObj != null){
					customer.setCname(receiverObj.optString("nickName"));
					customer.setUserId(receiverObj.optString("userId"));
					customer.setOrderMessage(receiverObj.optString("introduction"));
					customer.setcHeadIconUrl(Url.imgHost
							+ receiverObj.optString("avatar"));
				}
				order.setCustomer(customer);
				JSONObject productObj =orderArray.optJSONObject(i).optJSONObject("product");
				ProductNewInfo productInfo = new ProductNewInfo();
				if(productObj != null){
					productInfo.setTitleImg(productObj.optString("titleImg"));
					productInfo.setTitle(productObj.optString("title"));
					productInfo.setDescription(productObj.optString("description"));
					JSONObject policyObj = productObj.optJSONObject("policy");
					if (policyObj != null) {
						order.setRefundEasy(policyObj.optString("type"));
					}
				}
				order.setMyProductInfo(productInfo);
				// Orders with an empty or unrecognized statements value go into neither list.
				if (!StringUtils.isEmpty(order.getStatements())) {
					if ("refund".equals(order.getStatements())) {
						myOrders.add(order);
					}else if("serv_process".equals(order.getStatements())){
						myOrdersNor.add(order);
					}
				}
			}
			if (isNorStatus) {
				list.addAll(myOrdersNor);
			}else{
				list.addAll(myOrders);
			}
			// A page counts as full only when at least 10 orders of the active tab were parsed.
			// For example, 10 serv_process orders raise norPageNum from 1 to 2 and enable
			// load-more, while 7 disable load-more and keep the counter.
			if((isNorStatus ? myOrdersNor : myOrders).size() < 10){
				myOrderListView.setPullLoadEnable(false);
			}else{
				if(isNorStatus){
					norPageNum++;
				}else{
					pageNum++;
				}
				myOrderListView.setPullLoadEnable(true);
			}
			myFooterBar.setLoadSuccess();
			adapter.notifyDataSetChanged();
		}else{
			myFooterBar.setLoadEmptyInfo();
		}
	}

	@Override
	public void onRefresh() {
		// A refresh request is ignored while one is already in flight. Otherwise it clears the
		// list and resets both tab counters.
		if(!isPullRefresh){
			isPullRefresh = true;
			if(list != null){
				list.clear();
				adapter.notifyDataSetChanged();
			}
			pageNum = 1;
			norPageNum = 1;
			getOrdertUrl();
		}
	}

	@Override
	public void onLoadMore() {
		// Uses the current counter, which the last full page has already advanced to the next
		// page.
		isLoadmore = true;
		getOrdertUrl();
	}
}
