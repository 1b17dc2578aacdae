/*
 * Shows the user's travel orders as a paged list filtered by a status tab, with pull-to-refresh
 * and load-more. onCreate sets the status to "all" and runs queryData, which sends the status,
 * page number and page size to the server. On success it turns each item into a TravelAlone and
 * appends it through notifyMoreData. The lists, pageNum, status and the two loading flags are
 * shared between the tab, refresh and load-more handlers and the response callbacks. When the
 * first page fails or comes back empty, the image is shown in place of the list.
 */
package com.weltemex.tripawaySp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.adapter.CustomerTravelAloneItemAdapter;
import com.weltemex.tripawaySp.bean.TravelAlone;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.JsonUtil;
import com.weltemex.tripawaySp.view.MBProgressHUD.MyMBProgressHUD;
import com.weltemex.tripawaySp.view.refreshandload.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: CustomerTravelAlone
 * @Description：我的出行单
 */
public class CustomerTravelAlone extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {

	private CustomerTravelAloneItemAdapter adapter;

	/**
	 * Backing list shared with the adapter: each page is appended here, and it is cleared on
	 * refresh or tab change.
	 */
	private ArrayList<TravelAlone> lists = new ArrayList<TravelAlone>();

	private XListView myListView;

	private MyMBProgressHUD myFooterBar;
	
	/**
	 * Set by onRefresh and onLoadMore so the response callback knows which XListView indicator to
	 * stop; both are cleared after every response.
	 */
	private boolean isPullRefresh = false;

	private boolean isLoadmore = false;
	
	/**
	 * Page number sent as "pagenum", starting at 1; it only advances after a full page arrives.
	 */
	private int pageNum = 1;

	private int pageSize = 10;

	private RelativeLayout all;

	private RelativeLayout notravel;

	private RelativeLayout travelling;

	private RelativeLayout travelend;
	
	private ImageView image;

	/**
	 * Tabs in display order, walked by resetTabs to give every tab the unselected look.
	 */
	List<RelativeLayout> tabList = new ArrayList<RelativeLayout>();
	
	// 出行单状态（all：全部，wait：待出行，process：出行中，end：结束）
	private String status;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.customer_travel_alone);
		this.setSecondTitle("出行单");
		initView();
		// Must be set before queryData, because it is sent as itineraryStatus.
		status = "all";
		queryData();

	}

	@Override
	protected void initView() {
		// The adapter wraps this same lists instance, so later addAll and clear calls show up
		// after notifyDataSetChanged.
		adapter = new CustomerTravelAloneItemAdapter(CustomerTravelAlone.this,
				lists);
		
		all = (RelativeLayout) this.findViewById(R.id.all);
		notravel = (RelativeLayout) this.findViewById(R.id.notravel);
		travelling = (RelativeLayout) this.findViewById(R.id.travelling);
		travelend = (RelativeLayout) this.findViewById(R.id.travelEnd);

		image = (ImageView) this.findViewById(R.id.image);
		all.setOnClickListener(this);
		notravel.setOnClickListener(this);
		travelling.setOnClickListener(this);
		travelend.setOnClickListener(this);
		
		tabList.add(all);
		tabList.add(notravel);
		tabList.add(travelling);
		tabList.add(travelend);
		
		myFooterBar = (MyMBProgressHUD) this.findViewById(R.id.myfooterBar);
		myListView = (XListView) this.findViewById(R.id.my_travels_listview);
		// Load-more starts off and is turned on only after a full page has been received.
		myListView.setPullLoadEnable(false);
		myListView.setPullRefreshEnable(true);
		myListView.setXListViewListener(CustomerTravelAlone.this);
		myListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	/**
	 * 按当前状态和页码查询出行单
	 */
	private void queryData() {
		try {
			RequestParams params = new RequestParams();
			params.put("itineraryStatus", status);
			params.put("pagenum", pageNum);
			params.put("pagesize", pageSize);
			HttpUtil.get(Url.tra, params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// Stops the load-more footer and the refresh header before the code check, so
					// they also stop when the server returns an error code.
					if (isLoadmore) {
						myListView.stopLoadMore();
					}
					if (isPullRefresh) {
						myListView.stopRefresh();
					}
					String responseFlag = response.optString("code");
					if (responseFlag.equals("00000")) {	
						ArrayList<TravelAlone> list = new ArrayList<TravelAlone>();	
						JSONArray data = response.optJSONArray("data");
						if(data!=null && data.length() > 0){
							for (int i = 0; i < data.length(); i++) {
								JSONObject jsonObject = data.optJSONObject(i);
								TravelAlone tAlone = new TravelAlone();
								tAlone.setId(jsonObject.optInt("id"));
								tAlone.setBeginDate(jsonObject.optString("beginDate"));
								tAlone.setCode(jsonObject.optString("code"));
								tAlone.setDispatchedBy(jsonObject.optString("dispatchedBy"));
								tAlone.setPartnerNum(jsonObject.optInt("partnerNum"));
								tAlone.setStatus(jsonObject.optString("status"));
								tAlone.setTitle(jsonObject.optString("title"));
								// The nested "product" object is converted by JsonUtil; it may be
								// absent, since optJSONObject returns null for a missing key.
								tAlone.setProductNewInfo(JsonUtil.getProductNewInfo(jsonObject.optJSONObject("product")));
								list.add(tAlone);
								}
							
							// With pageSize 10, a page of 10 items moves pageNum from 1 to 2 and
							// turns on load-more; a page of 7 leaves pageNum alone and turns it
							// off.
							if (list.size() >= pageSize) {
								pageNum++;
								myListView.setPullLoadEnable(true);
							} else {
								myListView.setPullLoadEnable(false);
							}
							notifyMoreData(list);
						} else {
							// The empty placeholder appears only for the first page; an empty
							// later page keeps the items already shown.
							if(pageNum == 1){
								image.setVisibility(View.VISIBLE);
								myListView.setVisibility(View.GONE);
							}
						}
						
					} else {
						if(pageNum == 1){
							image.setVisibility(View.VISIBLE);
							myListView.setVisibility(View.GONE);
						}
					}
					
					// Cleared so the next refresh guard and the next callback start from a clean
					// state.
					isLoadmore = false;
					isPullRefresh = false;
					
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					if (isLoadmore) {
						myListView.stopLoadMore();
					}
					if (isPullRefresh) {
						myListView.stopRefresh();
					}
					isPullRefresh = false;
					isLoadmore = false;
					// As with an error code, only a first-page failure hides the list.
					if(pageNum == 1){
						image.setVisibility(View.VISIBLE);
						myListView.setVisibility(View.GONE);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Appends one page to the shared list and swaps the empty image back for the list, since an
	 * earlier query may have hidden it.
	 */
	private void notifyMoreData(ArrayList<TravelAlone> list) {
		image.setVisibility(View.GONE);
		myListView.setVisibility(View.VISIBLE);
		lists.addAll(list);
		myFooterBar.setLoadSuccess();
		adapter.notifyDataSetChanged();

	}


	@Override
	public void onRefresh() {
		// Ignores a new pull while a refresh is still running; otherwise a second clear and query
		// would interleave with the first response.
		if(!isPullRefresh){
			if (lists != null) {
				lists.clear();
				adapter.notifyDataSetChanged();
			}
			pageNum = 1;
			isPullRefresh = true;
			queryData();
		}
	}

	@Override
	public void onLoadMore() {
		// No page reset here: pageNum was already advanced by the last full page, so this requests
		// the next one.
		isLoadmore = true;
		queryData();
	}

	@Override
	public void onClick(View v) {
		resetTabs();
		// A new status always starts again from the first page.
		pageNum = 1;
		switch (v.getId()) {
		case R.id.all:
			status = "all";
			break;
		case R.id.notravel:
			status = "wait";
			break;
		case R.id.travelling:
			status = "process";
			break;
		case R.id.travelEnd:
			status = "end";
			break;
		}
		
		// Highlights the clicked tab after resetTabs has set every tab back to white.
		v.setBackgroundColor(this.getResources().getColor(R.color.title_bg));
		RelativeLayout rl = (RelativeLayout) v;
		// Expects the tab's first child to be its TextView label, as resetTabs does.
		TextView txt = (TextView) rl.getChildAt(0);
		txt.setTextColor(this.getResources().getColor(R.color.white));
		
		// Clears the old status's items first so the new results are not appended after them.
		lists.clear();
		adapter.notifyDataSetChanged();
		queryData();
	}
	
	/** 恢复原来的状态 **/
	private void resetTabs(){
		// Each tab's first child must be a TextView, or the cast fails.
		for (int i = 0; i < tabList.size(); i++) {
			tabList.get(i).setBackgroundColor(this.getResources().getColor(R.color.white));
			TextView txt = (TextView) tabList.get(i).getChildAt(0);
			txt.setTextColor(this.getResources().getColor(R.color.gray_text));
		}
	}
}
