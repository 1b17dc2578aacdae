/*
 * Shows a paged list of in-progress, dispatched itineraries fetched from the server, with
 * pull-to-refresh and load-more. getdata requests the current page, and its handler stops
 * whichever list spinner is active. On code "00000" the handler passes the response to allTra,
 * which parses the entries, decides whether another page exists, and appends to or replaces the
 * list. pageNum, isPullRefresh and isLoadmore are shared between the list callbacks and the async
 * handler, and the handler resets both flags on every response. A broadcast clears the list and
 * reloads from page one; its receiver lives from onCreateView to onDestroyView.
 */
package com.weltemex.tripawaySp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.activity.TripOrdeDetailActivity;
import com.weltemex.tripawaySp.adapter.MyaccAdapter3;
import com.weltemex.tripawaySp.bean.MySchedule;
import com.weltemex.tripawaySp.bean.ProductNewInfo;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.view.refreshandload.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class travFragment extends BaseFragment implements
		XListView.IXListViewListener {

	/**
	 * Next page to request; starts at 1 and advances only after a full page of 10 arrives.
	 */
	private int pageNum = 1;

	/**
	 * allTra tests for the last page against a literal 10, so changing this size needs the same
	 * change there.
	 */
	private String pageSize = "10";

	private ImageView image;
	private XListView all__listview;
	private List<MySchedule> lists;
	private MyaccAdapter3 myAdapter;
	private int itineraryId;

	/**
	 * Set by onRefresh before the request so the handler knows to stop the refresh spinner and
	 * allTra knows to replace the old rows.
	 */
	private boolean isPullRefresh = false;

	/**
	 * Set by onLoadMore so the handler stops the load-more footer.
	 */
	private boolean isLoadmore = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.traitemfragment, null);
		image = (ImageView) view.findViewById(R.id.image);
		all__listview = (XListView) view.findViewById(R.id.all__listview);
		lists = new ArrayList<MySchedule>();
		// Load-more stays off until allTra receives a full page.
		all__listview.setPullLoadEnable(false);
		all__listview.setPullRefreshEnable(true);
		all__listview.setXListViewListener(travFragment.this);
		myAdapter = new MyaccAdapter3(getActivity(), lists);
		all__listview.setAdapter(myAdapter);
		all__listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the list header
				travFragment.this.itineraryId = Integer
						.parseInt(lists.get(position - 1).getId());
				Intent intent = new Intent(getActivity(),
						TripOrdeDetailActivity.class);
				intent.putExtra("id", itineraryId);
				startActivity(intent);
				animationOpen();
			}
		});
		// Initial load of page one, with neither flag set, so results are appended to the empty
		// list.
		getdata();
		IntentFilter mintentFilter = new IntentFilter();
		mintentFilter.addAction("com.weltemex.travelOrder");
		// Must stay paired with the unregister in onDestroyView; unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		getActivity().registerReceiver(mBroadcastReceiver, mintentFilter);
		return view;
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDestroyView();
	}

	private void getdata() {
		RequestParams params = new RequestParams();
		params.put("dispatchStatus", "1");
		params.put("itineraryStatus", "process");
		params.put("pagenum", pageNum);
		params.put("pagesize", pageSize);
		HttpUtil.get(Url.tra, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				if (isLoadmore) {
					all__listview.stopLoadMore();
				}
				// Any other code, like a network failure, shows the placeholder image only when
				// page one was requested.
				if ("00000".equals(response.optString("code"))) {
					if (isPullRefresh) {
						all__listview.successRefresh();
					}
					allTra(response);
				} else {

					if (isPullRefresh) {
						all__listview.stopRefresh();
					}

					// Later pages keep the rows already shown.
					if (pageNum == 1) {
						image.setVisibility(View.VISIBLE);
						all__listview.setVisibility(View.GONE);
					}
				}
				isLoadmore = false;
				isPullRefresh = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {

				if (isLoadmore) {
					all__listview.stopLoadMore();
				}
				if (isPullRefresh) {
					all__listview.stopRefresh();
				}
				isPullRefresh = false;
				isLoadmore = false;

				if (pageNum == 1) {
					image.setVisibility(View.VISIBLE);
					all__listview.setVisibility(View.GONE);
				}
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}

	private void allTra(JSONObject response) {
		JSONArray data = response.optJSONArray("data");
		// A missing or empty data array ends load-more; on page one it shows the placeholder
		// image, even on a refresh.
		if (data != null && data.length() > 0) {
			all__listview.setVisibility(View.VISIBLE);
			image.setVisibility(View.GONE);
			List<MySchedule> dataList = new ArrayList<MySchedule>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject scheduleObj = data.optJSONObject(i);
				MySchedule schedule = new MySchedule();
				schedule.setId(scheduleObj.optString("id"));
				schedule.setTitle(scheduleObj.optString("title"));
				schedule.setType(scheduleObj.optString("status"));
				schedule.setBeginDate(scheduleObj.optString("beginDate"));
				schedule.setCode(scheduleObj.optString("code"));
				schedule.setPartnerNum(scheduleObj.optString("partnerNum"));
				schedule.setDispatchedBy(scheduleObj.optString("dispatchedBy"));
				JSONObject productObj = scheduleObj.optJSONObject("product");
				ProductNewInfo productNewInfo = new ProductNewInfo();
				productNewInfo.setTitleImg(productObj.optString("titleImg"));
				schedule.setProduct(productNewInfo);
				dataList.add(schedule);
			}
			// A short page marks the end. For example, 10 rows on page 1 move pageNum to 2 and
			// enable load-more, while 4 rows leave pageNum at 1 and disable it.
			if (dataList.size() < 10) {
				all__listview.setPullLoadEnable(false);
			} else {
				pageNum = pageNum + 1;
				all__listview.setPullLoadEnable(true);
			}

			// Old rows are cleared only once new data has arrived, so the list is not blank during
			// a refresh.
			if (isPullRefresh) {
				lists.clear();
			}
			lists.addAll(dataList);
			if(lists.size()<=0){
				all__listview.setVisibility(View.GONE);
			}else{
				all__listview.setVisibility(View.VISIBLE);
			}
			myAdapter.notifyDataSetChanged();
		} else {
			all__listview.setPullLoadEnable(false);
			if (pageNum == 1) {
				all__listview.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onRefresh() {
		// Ignores a second pull while a refresh request is still pending.
		if (!isPullRefresh) {
			isPullRefresh = true;
			pageNum = 1;
			getdata();
		}
	}

	@Override
	public void onLoadMore() {
		// Requests the pageNum that allTra already advanced after the previous full page.
		isLoadmore = true;
		getdata();
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.weltemex.travelOrder")) {
				// Clears at once and restarts at page one; with isPullRefresh false, allTra
				// appends to the emptied list.
				lists.clear();
				myAdapter.notifyDataSetChanged();
				pageNum = 1;
				getdata();
			}
		}
	};

}
