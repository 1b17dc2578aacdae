/*
 * Shows a paged list of account ledger records fetched from Url.payment_account_url, with the
 * account total above it. onCreate sets up the XListView and its adapter and asks for page 1.
 * Pull-to-refresh, load-more and the filter screen's result all send the same POST, carrying the
 * current date range, order number and pageNum. On the success code "00000" the handler passes the
 * response to QueryAccountWaterInfos. That method formats each record, inserts a month header row
 * through setdatefoot, appends to the shared accountlist and decides whether another page may be
 * loaded.
 */
package com.weltemex.tripawaySp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.adapter.AccountWaterExpenseDetailListAdapter;
import com.weltemex.tripawaySp.bean.AccountWaterDetailItem;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.AppManager;
import com.weltemex.tripawaySp.view.MBProgressHUD.MyMBProgressHUD;
import com.weltemex.tripawaySp.view.date.MyDateFormat;
import com.weltemex.tripawaySp.view.refreshandload.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账户流水明细
 * 
 */
public class MyAccountDetailActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Request state: pageNum is the 1-based page to ask for next. It advances only when a full
	 * page arrives, so a failed page is asked for again.
	 */
	private XListView myAccountWaterExpensesDetailListView;
    private TextView accountTotalSalaryNumber;
	private ImageView secondRightTitleIv;
	
	private AccountWaterExpenseDetailListAdapter accountWaterListAdapter;
	private ArrayList<AccountWaterDetailItem> accountlist;
	private int pageNum=1;
	/**
	 * Sent as the pagesize field, but QueryAccountWaterInfos tests for a full page against the
	 * literal 10, so the two must change together.
	 */
	private String pageSize="10";
	/**
	 * Set by onRefresh and onLoadMore before their request and cleared in both response callbacks;
	 * onRefresh ignores a new pull while isPullRefresh is still true.
	 */
	private boolean isPullRefresh = false;
	private boolean isLoadmore = false;
	
	/**
	 * Filters sent with every page; testPaymentAccountUrl overwrites beginDate and endDate with
	 * its arguments, while orderNo changes only in onActivityResult.
	 */
	private String accountId = "";
	private String beginDate="";
	private String endDate="";
	private String orderNo="";
	/**
	 * QueryAccountWaterInfos shows either the empty-state imageView or the list containers linear1
	 * and fragment, hiding the other side.
	 */
	private LinearLayout imageView;
	private LinearLayout linear1;
	private FrameLayout fragment;
	private MyMBProgressHUD accountFooterBar ;
	/**
	 * Two-digit month of the last header row setdatefoot added; cleared at the start of each
	 * request, so every parsed page begins with a header row.
	 */
	private String datemonth="";
	/**
	 * True between onResume and onPause; handed to accountFooterBar's toast methods.
	 */
	private boolean isshowing =true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account_detail);
		setSecondTitle(R.string.my_account_detail_text);
		AppManager.getAppManager().addActivity(this);
		imageView=(LinearLayout) this.findViewById(R.id.imageView);
		linear1=(LinearLayout) this.findViewById(R.id.linear1);
		fragment=(FrameLayout) this.findViewById(R.id.fragment);
        accountTotalSalaryNumber=(TextView) this.findViewById(R.id.my_account_total_salary_number_tv);
		secondRightTitleIv =(ImageView) this.findViewById(R.id.second_title_right_iv);
		LinearLayout rightLineLayout=(LinearLayout) this.findViewById(R.id.second_title_right_line);
		rightLineLayout.setOnClickListener(mOnClickListener);
		accountFooterBar =(MyMBProgressHUD) this.findViewById(R.id.account_footerBar);
		accountFooterBar .setTextGone();
		secondRightTitleIv.setBackgroundResource(R.drawable.filter);
		secondRightTitleIv.setVisibility(View.VISIBLE);
		
		myAccountWaterExpensesDetailListView=(XListView) findViewById(R.id.my_account_water_expenses_detail_listview);
		// Load-more stays off until a page of at least 10 records has arrived.
		myAccountWaterExpensesDetailListView.setPullLoadEnable(false);
		myAccountWaterExpensesDetailListView.setPullRefreshEnable(true);
		myAccountWaterExpensesDetailListView.setXListViewListener(this);
		
		accountlist=new ArrayList<AccountWaterDetailItem>();
		accountWaterListAdapter=new AccountWaterExpenseDetailListAdapter(accountlist,this);
		myAccountWaterExpensesDetailListView.setAdapter(accountWaterListAdapter);
		
		// First request with no date range; accountId and orderNo are still empty at this point.
		testPaymentAccountUrl("","");
		
	}
	
	
	
   @Override
	protected void onResume() {
		isshowing=true;
		super.onResume();
	}



	@Override
	protected void onPause() {
		isshowing=false;
		super.onPause();
	}



/**
 * Stores the range so refresh and load-more reuse it, resets month tracking, starts the footer
 * progress and POSTs the filters as a JSON body; the answer arrives later on the handler, and
 * errors while building the body are only printed.
 */
private void testPaymentAccountUrl(String begindate,String enddate) {
	   
	   this.beginDate=begindate;
	   this.endDate=enddate;
	   datemonth="";
	   accountFooterBar.setStart();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("accountId", accountId);
            jsonObject.put("beginDate", beginDate);
            jsonObject.put("endDate", endDate);
            jsonObject.put("orderNo", orderNo);
            jsonObject.put("pagenum", pageNum);
            jsonObject.put("pagesize", pageSize);
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			HttpUtil.post(Url.payment_account_url, stringEntity,
					new JsonHttpResponseHandler() {
							
						@Override
						public void onSuccess(int statusCode,Header[] headers,JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// The load-more spinner is stopped whatever the response code, before
							// any parsing.
							if(isLoadmore){
								myAccountWaterExpensesDetailListView.stopLoadMore();
							}
							// Any other code is treated as a failure: the list is kept as it is
							// and pageNum does not move.
							if("00000".equals(response.optString("code"))){
								if(isPullRefresh){
									myAccountWaterExpensesDetailListView.successRefresh();
								}
								QueryAccountWaterInfos(response);
							}else{
								accountFooterBar.setLoadFailedToast(isshowing);
								if(isPullRefresh){
									myAccountWaterExpensesDetailListView.stopRefresh();
								}
							}
							// The flags are cleared only after parsing, because
							// QueryAccountWaterInfos reads them to decide whether to replace the
							// list and whether to show the empty state.
							isLoadmore = false;
							isPullRefresh = false;
						}

						@Override
						public void onFailure(int statusCode,Header[] headers,String responseString,Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							throwable.printStackTrace();
							accountFooterBar.setLoadFailedToast(isshowing);
							if(isLoadmore){
								myAccountWaterExpensesDetailListView.stopLoadMore();
							}
							if(isPullRefresh){
								myAccountWaterExpensesDetailListView.stopRefresh();
							}
							isPullRefresh = false;
							isLoadmore = false;
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads data.financeRecord as the page and data.amount as the total; for example a total of
	 * 1234.5 is shown as "¥ 1234.50" through the "0.00" format.
	 */
	private void QueryAccountWaterInfos(JSONObject response) {
	JSONArray financeRecordsArray = response.optJSONObject("data").optJSONArray("financeRecord");
	Double amountTotal=response.optJSONObject("data").optDouble("amount");
	DecimalFormat fm = new DecimalFormat("0.00");
	accountTotalSalaryNumber.setText("¥ "+fm.format(amountTotal));
		// An empty or absent array turns load-more off and, unless it answers a load-more, shows
		// the empty-state layout. It returns without touching accountlist or pageNum.
		if (financeRecordsArray == null || financeRecordsArray.length() == 0) {
			myAccountWaterExpensesDetailListView.setPullLoadEnable(false);
			if(!isLoadmore){
				imageView.setVisibility(View.VISIBLE);
				linear1.setVisibility(View.GONE);
				fragment.setVisibility(View.GONE);
			}
			accountFooterBar.setLoadEmptyInfoToast(isshowing);
			return;
		}else{
			ArrayList<AccountWaterDetailItem> myaccountItem =new ArrayList<AccountWaterDetailItem>();
			int monthtitlenum=0;
		  // Each record becomes one row; recordTime is parsed as yyyyMMddHHmmss and shown as
		  // yyyy/MM/dd HH:mm.
		  for(int i=0;i<financeRecordsArray.length();i++){
			  AccountWaterDetailItem accountWaterDetailItem =new AccountWaterDetailItem();
			  JSONObject financeObj = financeRecordsArray.optJSONObject(i);
			  String dateStr = financeObj.optString("recordTime");
			  accountWaterDetailItem.setOrderNo(financeObj.optString("orderNo"));
			  Date datetemp = MyDateFormat.ConverToDate(dateStr,
					  "yyyyMMddHHmmss");
			  String mydate =MyDateFormat.ConverToString(datetemp,
			  "yyyy/MM/dd HH:mm");
			  accountWaterDetailItem.setRecordTime(mydate);
			  Double amount = financeObj.optDouble("amount");
			  accountWaterDetailItem.setAmount(String.valueOf(amount));
			  // Positive amounts get flag 0 and a plus sign; zero and negatives get flag 1 and a
			  // minus sign on the absolute value, so -12.5 shows as "¥ -12.50" and 0 as "¥ -0.00".
			  if(amount>0){
				 accountWaterDetailItem.setFlag("0");
				 accountWaterDetailItem.setAmount("¥ +"+fm.format(amount)); 
			  }else{
				  accountWaterDetailItem.setFlag("1");
				  accountWaterDetailItem.setAmount("¥ -"+fm.format(Math.abs(amount))); 
			  }
			  JSONObject userObj = financeObj.optJSONObject("fromUser");
			  accountWaterDetailItem.getFromUser().setUserId(userObj.optString("userId"));
			  accountWaterDetailItem.getFromUser().setNickname(userObj.optString("nickName"));
			  // The header row is added before the record it labels and counted, so the full-page
			  // test can subtract it.
			  if(setdatefoot(myaccountItem,dateStr)){
				  monthtitlenum++;
			  }
			  myaccountItem.add(accountWaterDetailItem);
		  }
		  // A refresh clears the old rows only now, after the new page has been parsed, so a
		  // failed refresh leaves them on screen.
		  if(isPullRefresh){
				accountlist.clear();
		  }
		  accountlist.addAll(myaccountItem);
		  // month header rows are not counted as records of the page
		  if((myaccountItem.size()-monthtitlenum)<10){
			  myAccountWaterExpensesDetailListView.setPullLoadEnable(false);
		  }else{
			  // Example: 10 records over two months give 12 rows; 12 - 2 = 10, so pageNum moves
			  // from 1 to 2 and load-more is enabled.
			  pageNum+=1;
			  myAccountWaterExpensesDetailListView.setPullLoadEnable(true);
		  }
		  accountFooterBar.setLoadSuccess();
		  if(accountlist.size()>0){
			  imageView.setVisibility(View.GONE);
			  linear1.setVisibility(View.VISIBLE);
			  fragment.setVisibility(View.VISIBLE);
		  }else{
			  imageView.setVisibility(View.VISIBLE);
			  linear1.setVisibility(View.GONE);
			  fragment.setVisibility(View.GONE);
		  }
		  accountWaterListAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * Restarts from page 1 with the stored range; the old rows are cleared when the answer is
	 * parsed, not here.
	 */
	@Override
	public void onRefresh() {
			if (!isPullRefresh) {
					isPullRefresh = true;
					pageNum = 1;
					testPaymentAccountUrl(beginDate,endDate);
			}
	}
	

	/**
	 * Requests pageNum, already advanced by the last full page, with the same range and order
	 * number.
	 */
	@Override
	public void onLoadMore() {
			isLoadmore = true;
			testPaymentAccountUrl(beginDate,endDate);
	}

	/**
	 * Adds a header row when the record's month (characters 4-5 of yyyyMMddHHmmss) differs from
	 * datemonth, and returns whether it did. The label is 本月 when both month and year match the
	 * current date. Otherwise it is the month without a leading zero plus 月, so "03" becomes "3月"
	 * and "11" becomes "11月".
	 */
	private boolean setdatefoot(ArrayList<AccountWaterDetailItem> myaccountItem,String date) {

		boolean havefoot=false;
		String newmonth=date.substring(4, 6);
		if(datemonth.equals(newmonth)){
			return false;
		}
		AccountWaterDetailItem myaccountdate=new AccountWaterDetailItem();
		datemonth=newmonth;
		String currentyearandmonth = MyDateFormat.ConverToString(
				new Date(System.currentTimeMillis()), "yyyyMM");
		if(newmonth.equals(currentyearandmonth.substring(4, 6)) && date.substring(0, 4).equals(currentyearandmonth.substring(0, 4))){
			myaccountdate.setMonthDate("本月");
		}else{
			if(newmonth.substring(0, 1).equals("0")){
				myaccountdate.setMonthDate(newmonth.substring(1)+"月");
			}else{
				myaccountdate.setMonthDate(newmonth+"月");
			}
		}
		myaccountItem.add(myaccountdate);
		havefoot=true;
		return havefoot;
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Request 250 with result 300 brings a new date range, without an order number. The
			// list is emptied on screen before the new range is fetched from page 1.
			if (requestCode == 250&& resultCode == 300) {
					String begindate=data.getStringExtra("begindate");
					String enddate = data.getStringExtra("enddate");
					orderNo="";
					pageNum=1;
	                accountlist.clear();
					accountWaterListAdapter.notifyDataSetChanged();
					testPaymentAccountUrl(begindate,enddate);
			}
			// Result 400 brings an order number, kept in orderNo for refresh and load-more; the
			// date range is cleared.
			if (requestCode == 250&& resultCode == 400) {
					orderNo=data.getStringExtra("no");
					pageNum=1;
                    accountlist.clear();
					accountWaterListAdapter.notifyDataSetChanged();
					testPaymentAccountUrl("","");
			}
	}
}
