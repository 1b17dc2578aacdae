/*
 * Lists trip schedules fetched with dispatchStatus "2", ten per page, in a list with
 * pull-to-refresh and pull-to-load-more. getSchedulets requests the current pageNum; allRefu
 * parses the reply into MySchedule rows, appends them, and advances pageNum only after a full
 * page. isPullRefresh and isLoadmore record which gesture started a request, so the response stops
 * the matching indicator, and a refresh replaces the old rows. A receiver registered in
 * onCreateView and removed in onDestroyView clears the list and reloads from page 1; tapping a row
 * opens its detail screen.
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
import com.weltemex.tripawaySp.adapter.MytraAdapter2;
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

/**
 * 拒绝行程
 * 行程列表有下拉刷新，上拉加载
 */
public class RefusedFragment extends BaseFragment implements XListView.IXListViewListener {

    private XListView refuListView;
    private List<MySchedule> lists;
    private MytraAdapter2 myAdapter;
    /**
     * Set on each row tap from the row's id and sent as the "id" extra.
     */
    private int itineraryId; // 行程id, 点击某一行程的时候，将id回传，用于查看详情
    private ImageView image;
    /**
     * Next page to request: starts at 1, reset to 1 by a refresh or the broadcast, and raised only
     * after a full page.
     */
    private int pageNum = 1;
    /**
     * Sent as "pagesize"; allRefu compares the page length with the literal 10, so both must
     * change together.
     */
    private String pageSize = "10";
    /**
     * Set by onRefresh and cleared when a response or failure arrives, which also blocks a second
     * refresh while one is pending.
     */
    private boolean isPullRefresh = false;
    private boolean isLoadmore = false;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.refusedfragment, null);
        refuListView = (XListView) view.findViewById(R.id.refu_listview);
        image = (ImageView) view.findViewById(R.id.image);
        lists = new ArrayList<MySchedule>();
        // Load-more starts disabled; allRefu enables it only after receiving a full page.
        refuListView.setPullLoadEnable(false);
		refuListView.setPullRefreshEnable(true);
		refuListView.setXListViewListener(this);
        myAdapter = new MytraAdapter2(getActivity(), lists);
        refuListView.setAdapter(myAdapter);
        refuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is shifted down by one before indexing lists, so the first row maps to
                // position 1.
                itineraryId = Integer.parseInt(lists.get(position - 1).getId());
                Intent intent = new Intent(getActivity(), TripOrdeDetailActivity.class);
                intent.putExtra("id", itineraryId);
                startActivity(intent);
                animationOpen();
            }
        });

        // Loads page 1 as soon as the view is built.
        getSchedulets();
        // Any "com.weltemex.travelOrder" broadcast reloads the list from page 1.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.weltemex.travelOrder");
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super so the receiver does not outlive the view; each onCreateView
        // registers it again.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onDestroyView();
    }

    private void getSchedulets() {
        RequestParams params = new RequestParams();
        
        params.put("dispatchStatus", "2");
        params.put("pagenum", pageNum);
		params.put("pagesize", pageSize);
		
        HttpUtil.get(Url.tra, params, new JsonHttpResponseHandler() {

            @SuppressWarnings("deprecation")
			@Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The load-more indicator stops whatever code the server returns.
                if (isLoadmore) {
					refuListView.stopLoadMore();
				}
                // Only code "00000" counts as success; any other code is treated like an empty
                // first page.
                if (response.optString("code").equals("00000")) {
                	if (isPullRefresh) {
						refuListView.successRefresh();
					}
                    allRefu(response);
                } else {
                	if (isPullRefresh) {
						refuListView.stopRefresh();
					}
                	// An error on page 1 swaps the list for the empty image; on later pages the
                	// rows already shown stay.
                	if (pageNum==1) {
						refuListView.setVisibility(View.GONE);
						image.setVisibility(View.VISIBLE);
				    }
                }
                // Both flags are cleared after every response so the next gesture starts fresh.
                isLoadmore = false;
                isPullRefresh = false;
            }
            @SuppressWarnings("deprecation")
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (isLoadmore) {
					refuListView.stopLoadMore();
				}

				if (isPullRefresh) {
					refuListView.stopRefresh();
				}

				isPullRefresh = false;
		        isLoadmore = false;
				
				if (pageNum==1) {
					refuListView.setVisibility(View.GONE);
					image.setVisibility(View.VISIBLE);
			    }
				
				super.onFailure(statusCode, headers, responseString, throwable);
			}
        });
    }

    private void allRefu(JSONObject response) {
    	 // optJSONArray gives null when "data" is missing or not an array, which falls to the
    	 // empty branch.
    	 JSONArray dataJsonS = response.optJSONArray("data");
 		if (dataJsonS != null && dataJsonS.length() > 0) {
 			image.setVisibility(View.GONE);
 			refuListView.setVisibility(View.VISIBLE);
 			List<MySchedule> scheduleList = new ArrayList<MySchedule>();
 			for (int i = 0; i < dataJsonS.length(); i++) {
 				JSONObject scheduleObj = dataJsonS.optJSONObject(i);
 				MySchedule schedule = new MySchedule();
 				schedule.setId(scheduleObj.optString("id"));
 				schedule.setTitle(scheduleObj.optString("title"));
 				// The server's "status" is stored in the schedule's type field.
 				schedule.setType(scheduleObj.optString("status"));
 				schedule.setBeginDate(scheduleObj.optString("beginDate"));
 				schedule.setCode(scheduleObj.optString("code"));
 				schedule.setPartnerNum(scheduleObj.optString("partnerNum"));
 				schedule.setDispatchedBy(scheduleObj.optString("dispatchedBy"));
 				JSONObject productObj = scheduleObj.optJSONObject("product");
 				ProductNewInfo productNewInfo = new ProductNewInfo();
 				productNewInfo.setTitleImg(productObj.optString("titleImg"));
 				schedule.setProduct(productNewInfo);

 				scheduleList.add(schedule);
 			}
 			
 			// Fewer than 10 rows marks the last page; exactly 10 raises pageNum. For example, 10
 			// rows on page 1 set pageNum to 2, while 4 rows leave it at 1 and disable load-more.
 			if (scheduleList.size() < 10) {
				refuListView.setPullLoadEnable(false);
			}else {
				pageNum++;
				refuListView.setPullLoadEnable(true);
			}
 			// A pull-to-refresh replaces the old rows instead of appending to them.
 			if(isPullRefresh){
 				lists.clear();
 			}
 			lists.addAll(scheduleList);
            if (lists.size() <= 0) {
            	refuListView.setVisibility(View.GONE);
            }else {
            	refuListView.setVisibility(View.VISIBLE);
            }
            myAdapter.notifyDataSetChanged();
        } else {
        	refuListView.setPullLoadEnable(false);
        	if (pageNum==1) {
        		refuListView.setVisibility(View.GONE);
        		image.setVisibility(View.VISIBLE);
        	}
        }
    }
    
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.weltemex.travelOrder")) {

                // Clears and redraws before reloading; isPullRefresh stays false, so the new page
                // is appended to the emptied list.
                lists.clear();
                myAdapter.notifyDataSetChanged();
                pageNum = 1;
                getSchedulets();
            }
        }
    };

	@Override
	public void onRefresh() {
		// Ignores a refresh while one is still pending.
		if (!isPullRefresh) {
			isPullRefresh = true;
			pageNum = 1;
			getSchedulets();
		}
	}

	@Override
	public void onLoadMore() {
		// Requests the pageNum that allRefu last advanced to.
		isLoadmore = true;
	    getSchedulets();
	}
}
