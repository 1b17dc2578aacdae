/*
 * Shows the same paged account ledger list, but derives its date range from a mode code instead of
 * explicit dates. testPaymentAccountUrl records the mode and label; setdatefoot then sets
 * beginDate and endDate and, on page 1, adds a header row before the POST. QueryAccountWaterInfos
 * appends each page. In the starting mode ALLDATEFORCURRET, a short page switches to
 * ALLDATEFORTHREEMONTH and requests its first page, so the list runs on into the three preceding
 * months. Refresh turns that continuation back into the starting mode.
 */
package com.weltemex.tripawaySp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.adapter.AccountWaterExpenseDetailListAdapter;
import com.weltemex.tripawaySp.bean.AccountWaterDetailItem;
import com.weltemex.tripawaySp.net.HttpUtil;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.AppManager;
import com.weltemex.tripawaySp.view.date.MyDateFormat;
import com.weltemex.tripawaySp.view.refreshandload.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的账户明细
 * 
 */
public class MyAccountDetailActivityOld extends BaseActivity implements XListView.IXListViewListener{
	/**
	 * Date modes kept in datetype; setdatefoot maps each one to a date range and a header label.
	 */
	private static final int ALLDATEFORCURRET=0;
	private static final int DATEFORCURRENT=1;
	private static final int THREEMONTHDATE=2;
	private static final int CUSTOMSETTINGS=3;
	private static final int SERCHBYNO=4;
	private static final int ALLDATEFORTHREEMONTH=5;
	private XListView myAccountWaterExpensesDetailListView;
    private TextView accountTotalSalaryNumber;
	private ImageView secondRightTitleIv;
	
	private AccountWaterExpenseDetailListAdapter accountWaterListAdapter;
	private ArrayList<AccountWaterDetailItem> accountlist;
	private int pageNum=1;
	private String pageSize="10";
	private boolean isPullRefresh = false;
	private boolean isLoadmore = false;
	
	private String accountId = "";
	private String beginDate="";
	private String endDate="";
	private String orderNo="";
	
	/**
	 * Current mode and header label, reused by refresh and load-more.
	 */
	private int datetype=ALLDATEFORCURRET;
	private String datetext="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account_detail);
		setSecondTitle(R.string.my_account_detail_text);
		AppManager.getAppManager().addActivity(this);
		
        accountTotalSalaryNumber=(TextView) this.findViewById(R.id.my_account_total_salary_number_tv);
		secondRightTitleIv =(ImageView) this.findViewById(R.id.second_title_right_iv);
		secondRightTitleIv.setBackgroundResource(R.drawable.filter);
		secondRightTitleIv.setVisibility(View.VISIBLE);
		secondRightTitleIv.setOnClickListener(mOnClickListener);
		
		myAccountWaterExpensesDetailListView=(XListView) findViewById(R.id.my_account_water_expenses_detail_listview);
		myAccountWaterExpensesDetailListView.setPullLoadEnable(false);
		myAccountWaterExpensesDetailListView.setPullRefreshEnable(true);
		myAccountWaterExpensesDetailListView.setXListViewListener(this);
		
		accountlist=new ArrayList<AccountWaterDetailItem>();
		accountWaterListAdapter=new AccountWaterExpenseDetailListAdapter(accountlist,this);
		myAccountWaterExpensesDetailListView.setAdapter(accountWaterListAdapter);
		// Stays hidden until QueryAccountWaterInfos gets past its early return.
		myAccountWaterExpensesDetailListView.setVisibility(View.GONE);
		// Starts in current-month mode; setdatefoot fills in the dates.
		testPaymentAccountUrl(ALLDATEFORCURRET,"");
		
	}
	
	
	/**
	 * setdatefoot runs before the body is built, so the dates it sets are the ones sent; on page 1
	 * it also adds the header row straight into accountlist.
	 */
	private void testPaymentAccountUrl(int mydatetype,String text) {
	   this.datetype=mydatetype;
	   this.datetext=text;
	   setdatefoot(datetype,datetext);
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
							if(isLoadmore){
								myAccountWaterExpensesDetailListView.stopLoadMore();
							}
							// Other codes leave the list and pageNum unchanged and show no
							// message.
							if("00000".equals(response.optString("code"))){
								if(isPullRefresh){
									myAccountWaterExpensesDetailListView.successRefresh();
								}
								QueryAccountWaterInfos(response);
							}else{
								if(isPullRefresh){
									myAccountWaterExpensesDetailListView.stopRefresh();
								}
							}
							isLoadmore = false;
							isPullRefresh = false;
						}

						@Override
						public void onFailure(int statusCode,Header[] headers,String responseString,Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							throwable.printStackTrace();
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
	 * Reads data.financeRecord and data.amount; unlike record rows, header rows here come only
	 * from setdatefoot.
	 */
	private void QueryAccountWaterInfos(JSONObject response) {
	JSONArray financeRecordsArray = response.optJSONObject("data").optJSONArray("financeRecord");
	Double amountTotal=response.optJSONObject("data").optDouble("amount");
	DecimalFormat fm = new DecimalFormat("0.00");
	accountTotalSalaryNumber.setText("¥ "+fm.format(amountTotal));
		// An empty page returns without showing the list or changing load-more, except in the
		// starting mode, where it ends the current-month pages like a short page does.
		if (financeRecordsArray == null || financeRecordsArray.length() == 0 && datetype!=ALLDATEFORCURRET) {
			return;
		}else{
			ArrayList<AccountWaterDetailItem> myaccountItem =new ArrayList<AccountWaterDetailItem>();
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
			  // Zero counts as negative: flag 1 and "¥ -0.00"; -12.5 shows as "¥ -12.50".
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
			  myaccountItem.add(accountWaterDetailItem);
		  }
		  // On refresh, setdatefoot already added a header next to the old rows at request time;
		  // after clearing, it runs again so the new list starts with one.
		  if(isPullRefresh){
				accountlist.clear();
				setdatefoot(datetype,datetext);
		  }
		  accountlist.addAll(myaccountItem);
		  myAccountWaterExpensesDetailListView.setVisibility(View.VISIBLE);
		  // myaccountItem holds only records here, so the raw count is compared to 10.
		  if(myaccountItem.size()<10){
			  // current month exhausted: continue with the three-month range
			  if(datetype==ALLDATEFORCURRET){
				  // Resetting pageNum lets setdatefoot set the new range and makes the chained
				  // request start at that range's first page. That response comes after the flags
				  // are cleared, so its rows are appended even during a refresh.
				  pageNum=1;
				  // setdatefoot adds no header for ALLDATEFORTHREEMONTH; it sets the three months
				  // before the current one.
				  testPaymentAccountUrl(ALLDATEFORTHREEMONTH,"");
			  }else{
				  myAccountWaterExpensesDetailListView.setPullLoadEnable(false);
			  }
			  
		  }else{
			  // Example: a full page of 10 moves pageNum from 1 to 2 and enables load-more.
			  pageNum+=1;
			  myAccountWaterExpensesDetailListView.setPullLoadEnable(true);
		  }
		  accountWaterListAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * Refreshing from the three-month continuation goes back to the current-month mode, so the
	 * chain repeats from the start.
	 */
	@Override
	public void onRefresh() {
			if (!isPullRefresh) {
					isPullRefresh = true;
					pageNum = 1;
					if(datetype==ALLDATEFORTHREEMONTH)
						datetype=ALLDATEFORCURRET;
					testPaymentAccountUrl(datetype,datetext);
			}
	}
	

	/**
	 * Keeps mode and label; setdatefoot adds nothing because pageNum is above 1 once load-more is
	 * enabled.
	 */
	@Override
	public void onLoadMore() {
			isLoadmore = true;
			testPaymentAccountUrl(datetype,datetext);
	}

	/**
	 * Adds a header row only for page 1. The current-month modes set begin to day 01, 00:00:00 of
	 * this month and end to now; THREEMONTHDATE sets begin to day 01, 00:00:00 of the month three
	 * months back, and end to now, all as yyyyMMddHHmmss. CUSTOMSETTINGS and SERCHBYNO clear the
	 * range and use datetext as the label. ALLDATEFORTHREEMONTH adds no header and sets the three
	 * months before this one.
	 */
	private void setdatefoot(int mydatetype,String datetext) {
		
		if(pageNum!=1)
			return;
		AccountWaterDetailItem myaccountdate=new AccountWaterDetailItem();
				switch(mydatetype){
				case ALLDATEFORCURRET:
				case DATEFORCURRENT:
					String currentyearandmonth = MyDateFormat.ConverToString(
							new Date(System.currentTimeMillis()), "yyyyMM");
					beginDate=currentyearandmonth+"01000000";
					endDate=MyDateFormat.ConverToString(
							new Date(System.currentTimeMillis()), "yyyyMMddHHmmss");
					myaccountdate.setMonthDate("本月");
					accountlist.add(myaccountdate);
					break;
				case THREEMONTHDATE:
					// Calendar month arithmetic rolls the year over, so going back three months
					// from an early month lands in the previous year.
					Calendar ca = Calendar.getInstance();
					ca.add(Calendar.MONTH, -3);
					String threeyearandmon = MyDateFormat.ConverToString(
							ca.getTime(), "yyyyMM");
					beginDate=threeyearandmon+"01000000";
					endDate=MyDateFormat.ConverToString(
							new Date(System.currentTimeMillis()), "yyyyMMddHHmmss");
					myaccountdate.setMonthDate("三月");
					accountlist.add(myaccountdate);
					break;
				case CUSTOMSETTINGS:
				case SERCHBYNO:
					beginDate="";
					endDate="";
					myaccountdate.setMonthDate(datetext);
					accountlist.add(myaccountdate);
					break;
				case ALLDATEFORTHREEMONTH:
					Calendar last = Calendar.getInstance();
					last.add(Calendar.MONTH, -1);
					// getActualMaximum gives the last day of that month (28 to 31, always two
					// digits), so the end is the last second of the previous month; the begin is
					// two further months back, day 01.
					endDate=MyDateFormat.ConverToString(last.getTime(), "yyyyMM")
							+last.getActualMaximum(Calendar.DAY_OF_MONTH)+"235959";
					last.add(Calendar.MONTH, -2);
					beginDate=MyDateFormat.ConverToString(last.getTime(), "yyyyMM")+"01000000";
					break;
				}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == 250&& resultCode == 300) {
					// Mode code from the filter screen, defaulting to current month; a code
					// outside 0-5 matches no case, so dates stay unchanged and no header is added.
					int datetypereq=data.getIntExtra("date",ALLDATEFORCURRET);
					orderNo="";
					pageNum=1;
	                accountlist.clear();
					accountWaterListAdapter.notifyDataSetChanged();
					testPaymentAccountUrl(datetypereq,"");
			}
			if (requestCode == 250&& resultCode == 400) {
					// The order number is both sent as orderNo and used as the header label.
					String datetextreq = data.getStringExtra("no");
					orderNo=datetextreq;
					pageNum=1;
                    accountlist.clear();
					accountWaterListAdapter.notifyDataSetChanged();
					testPaymentAccountUrl(SERCHBYNO,datetextreq);
			}
	}
}
