/*
 * Shows a paged list of schedules fetched from Url.tra with dispatchStatus "0", in an XListView
 * with pull-to-refresh and load-more. getSchedulets sends the request for the current pageNum; its
 * handler calls allTra on a "00000" code, which parses rows, decides whether another page exists,
 * and appends or replaces. The isPullRefresh and isLoadmore flags carry the kind of request into
 * the shared callback and are reset on each outcome. A broadcast registered for the view's
 * lifetime clears the list and reloads from page 1.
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
import com.weltemex.tripawaySp.adapter.MytraAdapter;
import com.weltemex.tripawaySp.bean.MySchedule;
import com.weltemex.tripawaySp.bean.ProductNewInfo;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.view.MBProgressHUD.MyMBProgressHUD;
import com.weltemex.tripawaySp.view.refreshandload.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class HandledFragment extends BaseFragment implements  com.weltemex.tripawaySp.view.refreshandload.XListView.IXListViewListener {
	private XListView traListView;
	private List<MySchedule>lists;
	/**
	 * Next page to request, 1-based; allTra advances it only after a full page arrives.
	 */
	private int pageNum=1;
	/**
	 * Must agree with the 10 tested in allTra; changing one without the other breaks the decision
	 * on whether more pages exist.
	 */
	private String pageSize="10";
	private MytraAdapter myAdapter;
	private int itineraryId;
	private boolean isPullRefresh=false;
	private boolean isLoadmore=false;
	private MyMBProgressHUD myFooterBar;
	private ImageView image;
	private ImageView nopic;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.handledfragment, null);
		traListView=(XListView) view.findViewById(R.id.hand__listview);
		image=(ImageView) view.findViewById(R.id.image);
		lists=new ArrayList<MySchedule>();
		// Load-more stays off until allTra sees a full first page.
		traListView.setPullLoadEnable(false);
		traListView.setPullRefreshEnable(true);
		traListView.setXListViewListener(this);
		myAdapter=new MytraAdapter(getActivity(), lists);
		traListView.setAdapter(myAdapter);
		getSchedulets();
		traListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Rows start at list position 1, so position 1 reads lists.get(0); the id must be
				// a numeric string or parseInt throws NumberFormatException.
				itineraryId=Integer.parseInt(lists.get(position-1).getId());
				Intent intent = new Intent(getActivity(),TripOrdeDetailActivity.class);
				intent.putExtra("id", itineraryId);
				startActivity(intent);			
				animationOpen();
			}
		});
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.weltemex.travelOrder");
		// Any "com.weltemex.travelOrder" broadcast triggers a reload from page 1.
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
		return view;
	}
	@Override
	public void onDestroyView() {
		// Pairs with the registerReceiver in onCreateView; both must stay in the view lifecycle,
		// or a recreated view would register twice or unregister a receiver not registered.
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDestroyView();
	}
	private void getSchedulets() {
		RequestParams params=new RequestParams();
		params.put("dispatchStatus","0");
		params.put("pagenum", pageNum);
		params.put("pagesize", pageSize);
		// The request runs asynchronously; by the time a callback fires, the flags set by
		// onRefresh or onLoadMore describe which request it answers.
		HttpUtil.get(Url.tra, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The load-more footer is stopped before the code is checked, so it closes on both
				// success and error codes.
				if(isLoadmore){
					traListView.stopLoadMore();
				}
				String code=response.optString("code");
				if("00000".equals(code)){
					if(isPullRefresh){
						traListView.successRefresh();
					}
					allTra(response);
				}else{			
					if(isPullRefresh){
						traListView.stopRefresh();
					}
					// A failed first page swaps the list for the placeholder image. A failed later
					// page keeps pageNum, the page still to load.
					if(pageNum == 1)
					{
						traListView.setVisibility(View.GONE);
						image.setVisibility(View.VISIBLE);
					}
				}
				// Clearing both flags here, and in onFailure, lets the next onRefresh pass its
				// guard.
				isLoadmore=false;
				isPullRefresh=false;
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if(isLoadmore){
					traListView.stopLoadMore();
				}
				if(pageNum == 1)
				{
					traListView.setVisibility(View.GONE);
					image.setVisibility(View.VISIBLE);
				}
				if(isPullRefresh){
			    	traListView.stopRefresh();
		    	}
				isPullRefresh=false;
				isLoadmore=false;
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}
	/**
	 * Each array element becomes a MySchedule, reading absent string fields as empty; the row
	 * image comes from the nested "product" object's titleImg.
	 */
	private void allTra(JSONObject response) {
			JSONArray data = response.optJSONArray("data");
			// A missing or empty data array ends load-more. Only on page 1 does it show the
			// placeholder image; a later page keeps the rows already loaded.
			if(data != null && data.length() > 0)
			{
				traListView.setVisibility(View.VISIBLE);
				image.setVisibility(View.GONE);
				List<MySchedule> dataList = new ArrayList<MySchedule>();
				for(int i=0;i<data.length();i++)
				{
					JSONObject scheduleObj = data.optJSONObject(i);
					MySchedule schedule =new MySchedule();
					schedule.setTitle(scheduleObj.optString("title"));
					schedule.setType(scheduleObj.optString("status"));
					schedule.setBeginDate(scheduleObj.optString("beginDate"));
					schedule.setCode(scheduleObj.optString("code"));
					schedule.setId(scheduleObj.optString("id"));
					schedule.setPartnerNum(scheduleObj.optString("partnerNum"));
					schedule.setDispatchedBy(scheduleObj.optString("dispatchedBy"));
					JSONObject productObj=scheduleObj.optJSONObject("product");
					ProductNewInfo productNewInfo= new ProductNewInfo();
					productNewInfo.setTitleImg(productObj.optString("titleImg"));					
					schedule.setProduct(productNewInfo);
					dataList.add(schedule);
				}
				//不足一页时关闭加载更多
				if(dataList.size()<10){
					traListView.setPullLoadEnable(false);
				}else{
					// Example: page 1 returns 10 rows, so pageNum becomes 2 and load-more turns
					// on; if page 2 then returns 4 rows, load-more turns off and pageNum stays 2.
					pageNum++;
					traListView.setPullLoadEnable(true);
				}
				if(isPullRefresh){
					// Only a pull refresh replaces the rows; load-more and the broadcast reload
					// both append, the broadcast having emptied the list itself.
					lists.clear();
					
				}
				lists.addAll(dataList);
				if(lists.size() <= 0 )
				{
					traListView.setVisibility(View.GONE);
				}else{
					traListView.setVisibility(View.VISIBLE);
				}
				myAdapter.notifyDataSetChanged();					
			}else
				{
					traListView.setPullLoadEnable(false);
					if(pageNum == 1)
					{
						traListView.setVisibility(View.GONE);
						image.setVisibility(View.VISIBLE);
					}
				}
			
	}
	
	@Override
	public void onRefresh() {
		// A refresh already in flight makes further pulls no-ops; the flag is cleared in the
		// response handler.
		if(!isPullRefresh)
		{
			isPullRefresh=true;
			pageNum=1;
			getSchedulets();
		}
	}
	@Override
	public void onLoadMore() {    
		// There is no in-flight guard here; the request uses whatever pageNum allTra last advanced
		// to.
		isLoadmore=true;
		getSchedulets();
		
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.weltemex.travelOrder"))
			{
				// The list is emptied and redrawn before the request, so the screen is blank until
				// page 1 arrives; isPullRefresh stays false, so allTra appends to the now-empty
				// list.
				lists.clear();
				myAdapter.notifyDataSetChanged();
				pageNum = 1;
				getSchedulets();
			}
		}
	};
	
}
