/*
 * A filter screen for account details that hands a date range or an order number back to
 * MyAccountDetailActivity through setResult and then closes itself. List rows 0 to 2 build preset
 * ranges directly. Row 3 slides open a drawer where the user picks a begin day and an end day in
 * two dialogs, and the OK buttons of those dialogs route back into onClick. The picks are kept as
 * yyyyMMdd strings in beginDate and endDate, and the drawer's OK button returns them only once
 * both are set. Result code 300 carries a date range and 400 carries an order number.
 */
package com.weltemex.tripawaySp.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.editText.DeletedEditText;
import com.weltemex.tripawaySp.utils.AppManager;
import com.weltemex.tripawaySp.utils.DateUtil;
import com.weltemex.tripawaySp.utils.ToastUtil;
import com.weltemex.tripawaySp.view.date.DayPicker;
import com.weltemex.tripawaySp.view.date.MyDateFormat;

import java.util.Calendar;
import java.util.Date;

public class MyAccountDetailFilterActivity extends BaseActivity implements AdapterView.OnItemClickListener , View.OnClickListener{ 

	private ListView accountDetailFilterLv;
	private ArrayAdapter<String> filterAdapter;
	/**
	 * Records whether the overlay is shown. Row 3 flips it, and an overlay or cancel tap resets it
	 * to false.
	 */
	private boolean isRotate;
	private LinearLayout fullScreenLayout;
	private SlidingDrawer udpSlidingDrawer;
	private TextView comfireDateBegin,comfireDateEnd;
	/**
	 * An empty string means no day has been picked yet. The drawer's OK button refuses to return
	 * until both hold an 8-digit yyyyMMdd value.
	 */
	private String beginDate = "",endDate = "";
	/**
	 * Holds the picker of whichever dialog was built most recently. Both dialog OK branches read
	 * from it.
	 */
	private DayPicker mdayPicker;
	private AlertDialog begindialog;
	private AlertDialog endDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account_detail_filter);
		setSecondTitle(R.string.my_account_detail_filter_titlebar_name);
		AppManager.getAppManager().addActivity(this);
		LinearLayout accountbackLayout = (LinearLayout)findViewById(R.id.layout_back_button);
		accountbackLayout.setOnClickListener(this);
		TextView orderNumberFilterConfirm = (TextView)findViewById(R.id.my_account_order_number_filter_confirm_tv);
		orderNumberFilterConfirm.setOnClickListener(this);
		//滑动页面相关
		udpSlidingDrawer = (SlidingDrawer)findViewById(R.id.account_filter_udpSlidingDrawer);
		Button filterOkbutton = (Button)findViewById(R.id.account_filter_okbutton);
		filterOkbutton.setOnClickListener(this);
		Button filterCancelbutton = (Button)findViewById(R.id.account_filter_cancelbutton);
		filterCancelbutton.setOnClickListener(this);
		fullScreenLayout = (LinearLayout)findViewById(R.id.account_filter_topPhotoLayout);
		fullScreenLayout.setOnClickListener(this);
		
		comfireDateBegin = (TextView)findViewById(R.id.account_comfire_date_begin);
		comfireDateEnd = (TextView)findViewById(R.id.account_comfire_date_end);
		comfireDateBegin.setOnClickListener(this);
		comfireDateEnd.setOnClickListener(this);
		
		String [] dateFilter = getResources().getStringArray(R.array.account_date_filter);
		accountDetailFilterLv = (ListView)findViewById(R.id.my_account_detail_filter_condition_listview);
		filterAdapter = new ArrayAdapter<String>(this, R.layout.item_my_account_detail_filter, android.R.id.text1,dateFilter);
		accountDetailFilterLv.setAdapter(filterAdapter);
		accountDetailFilterLv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent backtoAccountDetail = new Intent(MyAccountDetailFilterActivity.this, MyAccountDetailActivity.class);
		switch (position) {
		case 0:
			// Row 0 sends empty strings for both dates.
			backtoAccountDetail.putExtra("begindate", "");
			backtoAccountDetail.putExtra("enddate", "");
			break;
		case 1:
			// Row 1 covers the current month so far. Appending "01000000" to yyyyMM gives day 01
			// at 00:00:00, which matches the 14-digit yyyyMMddHHmmss end value.
			String currentyearandmonth = MyDateFormat.ConverToString(new Date(System.currentTimeMillis()), "yyyyMM");
			backtoAccountDetail.putExtra("begindate", currentyearandmonth + "01000000");
			backtoAccountDetail.putExtra("enddate", MyDateFormat.ConverToString(new Date(System.currentTimeMillis()), "yyyyMMddHHmmss"));
			break;
		case 2:
			Calendar ca = Calendar.getInstance();  
			// Calendar.add rolls back across a year boundary when needed. The range then starts on
			// day 1 of that earlier month and ends now.
			ca.add(Calendar.MONTH, -3);
			String threeyearandmon = MyDateFormat.ConverToString(ca.getTime(), "yyyyMM");
			backtoAccountDetail.putExtra("begindate", threeyearandmon + "01000000");
			backtoAccountDetail.putExtra("enddate", MyDateFormat.ConverToString(new Date(System.currentTimeMillis()), "yyyyMMddHHmmss"));
			break;
		case 3:
			// Row 3 returns no result. It only toggles the overlay and the drawer, then returns
			// before setResult is reached.
			Animation alphaAnimation1 = AnimationUtils.loadAnimation(this, R.anim.alpha_animation1);
			Animation alphaAnimation2 = AnimationUtils.loadAnimation(this, R.anim.alpha_animation2);
			if (!isRotate) {
				fullScreenLayout.setAnimation(alphaAnimation1);
				fullScreenLayout.setVisibility(View.VISIBLE);
				udpSlidingDrawer.setVisibility(View.VISIBLE);
				isRotate = true;
			} else {
				fullScreenLayout.setAnimation(alphaAnimation2);
				fullScreenLayout.setVisibility(View.GONE);
				// The drawer stays VISIBLE in both branches, and animateToggle below is what opens
				// or closes it.
				udpSlidingDrawer.setVisibility(View.VISIBLE);
				isRotate = false;
			}
			udpSlidingDrawer.animateToggle();
			return;
		default:
			break;
		}
		// Rows 0 to 2 reach this line, and so does any other position through default. For a
		// position past 3 the intent carries no extras.
		setResult(300, backtoAccountDetail);
		finish();
		activityAnimationCloseUpDown();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back_button:
			finish();
			activityAnimationCloseUpDown();
			break;
		case R.id.my_account_order_number_filter_confirm_tv:
			// An empty order number shows a toast and keeps the screen open.
			DeletedEditText orderNumEt = (DeletedEditText)findViewById(R.id.my_account_order_number_filter_tv);
			String no = orderNumEt.getText().toString();
			if(no == null || no.length() == 0){
				Toast.makeText(getBaseContext(), "订单号不能为空!", Toast.LENGTH_SHORT).show();
			}else{
				Intent backtoAccountDetail = new Intent(MyAccountDetailFilterActivity.this, MyAccountDetailActivity.class);
				backtoAccountDetail.putExtra("no", no);
				// Code 400 tells the caller this is an order-number result and not a 300 date
				// range.
				setResult(400, backtoAccountDetail);
				finish();
				activityAnimationCloseUpDown();
			}
			break;
		case R.id.account_filter_topPhotoLayout:
		case R.id.account_filter_cancelbutton:
			// A tap on the overlay and a tap on cancel share this path. It hides the overlay,
			// resets isRotate, and closes the drawer only if it is open.
			Animation alphaAnimation3 = AnimationUtils.loadAnimation(this, R.anim.alpha_animation2);
			fullScreenLayout.setAnimation(alphaAnimation3);
			fullScreenLayout.setVisibility(View.GONE);
			isRotate = false;
			if (udpSlidingDrawer != null && udpSlidingDrawer.isOpened()) {
					udpSlidingDrawer.animateClose();
			}
			break;
		case R.id.account_comfire_date_begin:
			dayPickerDialog();
			break;
		case R.id.account_comfire_date_end:
			dayEndPickerDialog();
			break;
		case R.id.account_filter_okbutton:
			if (beginDate.equals("") || endDate.equals("")) {
				Toast.makeText(getBaseContext(), "请选择时间!", Toast.LENGTH_SHORT).show();
			} else {
				Intent backtoAccountDetailfilter = new Intent(MyAccountDetailFilterActivity.this, MyAccountDetailActivity.class);
				// The begin day gets 000000 and the end day gets 235959, so both picked days are
				// included whole. This also gives the same 14-digit form as the presets.
				backtoAccountDetailfilter.putExtra("begindate", beginDate + "000000");
				backtoAccountDetailfilter.putExtra("enddate", endDate + "235959");
				setResult(300, backtoAccountDetailfilter);
				finish();
				activityAnimationCloseUpDown();
			}
			break;
		case R.id.ok_button_date:
			// Calendar.MONTH is zero-based, hence the +1. Month and day are zero-padded to form
			// yyyyMMdd: month index 2 and day 5 give "03" and "05".
			Calendar calendar = mdayPicker.getCalendar();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			String monthStr = month + 1 + "";
			String dayStr = day + "";
			if(month + 1 < 10){
				monthStr = "0" + (month + 1);
			}
			if(day<10){
				dayStr = "0" + day;
			}
			// A day later than now, as DateUtil measures it, is rejected. The dialog stays open so
			// the user can pick again.
			if(DateUtil.getcurrentTimeMillis() < DateUtil.getTimeInMillis(year + monthStr + dayStr)){
				ToastUtil.showToast(this,"选择的开始时间不能晚于当前时间");
			} else {
				beginDate = year + monthStr + dayStr;
				// The label uses unpadded parts joined by slashes, so it shows 3 and 5 rather than
				// 03 and 05.
				comfireDateBegin.setText(year + "/" + (month + 1) + "/" + day);
				comfireDateBegin.setTextColor(getResources().getColor(R.color.dark_gray));
				begindialog.cancel();
			}
			break;
		case R.id.ok_button_enddate:
			// Same steps as the begin branch, writing to endDate and the end label and closing
			// endDialog.
			Calendar endCalendar = mdayPicker.getCalendar();
			int endYear = endCalendar.get(Calendar.YEAR);
			int endMonth = endCalendar.get(Calendar.MONTH);
			int endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
			String endMonthStr = endMonth + 1 + "";
			String endDayStr = endDay + "";
			if(endMonth + 1 < 10){
				endMonthStr = "0" + (endMonth + 1);
			}
			if(endDay<10){
				endDayStr = "0" + endDay;
			}
			if(DateUtil.getcurrentTimeMillis() < DateUtil.getTimeInMillis(endYear + endMonthStr + endDayStr)){
				ToastUtil.showToast(this,"选择的结束时间不能晚于当前时间");
			} else {
				endDate = endYear + endMonthStr + endDayStr;
				comfireDateEnd.setText(endYear + "/" + (endMonth + 1) + "/" + endDay);
				comfireDateEnd.setTextColor(getResources().getColor(R.color.dark_gray));
				endDialog.cancel();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a new dialog only when the begin dialog is absent or not showing, so repeated taps
	 * don't stack dialogs. Each build re-points mdayPicker and routes the OK button to this
	 * activity's onClick.
	 */
	private void dayPickerDialog() {
		if (begindialog == null || !begindialog.isShowing()) {
			begindialog = new AlertDialog.Builder(this).create();
			begindialog.show();
			Window window = begindialog.getWindow();
			window.setContentView(R.layout.day_picker_dialog);
			mdayPicker = (DayPicker) window.findViewById(R.id.alarm_date_picker);
			Button ok = (Button) window.findViewById(R.id.ok_button_date);
			Button cancel = (Button) window.findViewById(R.id.cancel_button_date);
			ok.setOnClickListener(this);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					begindialog.cancel();
				}
			});
		}
	}
	
	 /**
	  * Mirrors dayPickerDialog for the end day, using the end layout and its own buttons.
	  */
	 private void dayEndPickerDialog() {
		if (endDialog == null || !endDialog.isShowing()) {
			endDialog = new AlertDialog.Builder(this).create();
			endDialog.show();
			Window window = endDialog.getWindow();
			window.setContentView(R.layout.day_picker_enddialog);
			mdayPicker = (DayPicker) window.findViewById(R.id.alarm_date_endpicker);
			Button ok = (Button) window.findViewById(R.id.ok_button_enddate);
			Button cancel = (Button) window.findViewById(R.id.cancel_button_enddate);
			ok.setOnClickListener(this);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					endDialog.cancel();
				}
			});
		}
	}

}
