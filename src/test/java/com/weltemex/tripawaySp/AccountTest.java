package com.weltemex.tripawaySp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weltemex.tripawaySp.activity.MyAccountDetailActivity;
import com.weltemex.tripawaySp.activity.MyAccountDetailActivityOld;
import com.weltemex.tripawaySp.activity.MyAccountDetailFilterActivity;
import com.weltemex.tripawaySp.bean.AccountWaterDetailItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import server.AccountRecordRoutes;
import server.StubServer;

public class AccountTest extends AppTest {

	private MyAccountDetailActivity statement() throws Exception {
		MyAccountDetailActivity activity = Robolectric.buildActivity(MyAccountDetailActivity.class).setup().get();
		waitFor(() -> activity.findViewById(R.id.account_footerBar).getVisibility() == View.GONE
				|| ShadowToast.getTextOfLatestToast() != null);
		return activity;
	}

	/** The rows: month headers as they read, records as "amount order". */
	private List<String> rows(Activity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.my_account_water_expenses_detail_listview)).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 1; i < adapter.getCount() - 1; i++) {
			AccountWaterDetailItem item = (AccountWaterDetailItem) adapter.getItem(i);
			rows.add(item.getMonthDate() != null ? item.getMonthDate() : item.getAmount() + " " + item.getOrderNo());
		}
		return rows;
	}

	private String total(Activity activity) {
		return ((TextView) activity.findViewById(R.id.my_account_total_salary_number_tv)).getText().toString();
	}

	@Test
	public void statementByMonthWithLoadMoreAndRefresh() throws Exception {
		loginAs("10001");
		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		server.list("records").put(new JSONObject().put("recordId", "99").put("accountId", "10001")
				.put("orderNo", "TA0099").put("recordTime", now).put("amount", 9.5).put("flag", "0")
				.put("fromUser", new JSONObject().put("userId", "20001").put("nickName", "张游客")));
		MyAccountDetailActivity activity = statement();
		assertEquals("¥ 1820.00", total(activity));
		List<String> rows = rows(activity);
		assertEquals(16, rows.size());
		assertEquals("本月", rows.get(0));
		assertEquals("¥ +9.50 TA0099", rows.get(1));
		assertEquals("9月", rows.get(2));
		assertEquals("¥ +300.00 TA202609150001", rows.get(3));
		assertEquals("8月", rows.get(5));
		assertEquals("¥ -80.00 TA202608200003", rows.get(6));
		ListView list = (ListView) activity.findViewById(R.id.my_account_water_expenses_detail_listview);
		View row = list.getAdapter().getView(7, null, list);
		TextView amount = (TextView) row.findViewById(R.id.account_water_expenses_number_tv);
		assertEquals(activity.getResources().getColor(R.color.shadow_pink), amount.getCurrentTextColor());
		assertEquals("张游客", ((TextView) row.findViewById(R.id.account_water_expenses_customer_name_tv)).getText().toString());
		assertEquals("2026/08/20 14:00", ((TextView) row.findViewById(R.id.account_water_expenses_date_tv)).getText().toString());

		View footer = activity.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		waitFor(() -> rows(activity).size() > 16);
		assertEquals("5月", rows(activity).get(16));
		assertEquals("¥ +70.00 TA202603300012", rows(activity).get(21));
		assertEquals(View.GONE, footer.getVisibility());

		activity.onRefresh();
		waitFor(() -> rows(activity).size() == 16);
		assertEquals("本月", rows(activity).get(0));
	}

	@Test
	public void statementEmptyAndFailed() throws Exception {
		loginAs("10003");
		Activity activity = statement();
		assertEquals("¥ 0.00", total(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.fragment).getVisibility());
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());

		server.sessions.clear();
		ShadowToast.reset();
		statement();
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
	}

	private Intent openFilter(Activity statement) {
		statement.findViewById(R.id.second_title_right_line).performClick();
		ShadowActivity.IntentForResult started = shadowOf(statement).getNextStartedActivityForResult();
		assertEquals(MyAccountDetailFilterActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(250, started.requestCode);
		return started.intent;
	}

	private void pick(View dateLabel, int okId, int year, int month, int day) {
		dateLabel.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.day_picker_date)).updateDate(year, month, day);
		dialog.findViewById(okId).performClick();
	}

	@Test
	public void filterRangeAndOrderNumberReloadFromPageOne() throws Exception {
		loginAs("10001");
		MyAccountDetailActivity statement = statement();
		Intent request = openFilter(statement);
		MyAccountDetailFilterActivity filter = Robolectric.buildActivity(MyAccountDetailFilterActivity.class, request).setup().get();
		ListView conditions = (ListView) filter.findViewById(R.id.my_account_detail_filter_condition_listview);
		conditions.performItemClick(null, 3, 3);
		filter.findViewById(R.id.account_filter_okbutton).performClick();
		assertEquals("请选择时间!", ShadowToast.getTextOfLatestToast());
		TextView begin = (TextView) filter.findViewById(R.id.account_comfire_date_begin);
		pick(begin, R.id.ok_button_date, 2099, 0, 1);
		assertEquals("选择的开始时间不能晚于当前时间", ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().dismiss();
		pick(begin, R.id.ok_button_date, 2026, 5, 1);
		assertEquals("2026/6/1", begin.getText().toString());
		pick(filter.findViewById(R.id.account_comfire_date_end), R.id.ok_button_enddate, 2026, 7, 31);
		filter.findViewById(R.id.account_filter_okbutton).performClick();
		assertEquals(300, shadowOf(filter).getResultCode());
		Intent range = shadowOf(filter).getResultIntent();
		assertEquals("20260601000000", range.getStringExtra("begindate"));
		assertEquals("20260831235959", range.getStringExtra("enddate"));

		shadowOf(statement).receiveResult(request, 300, range);
		waitFor(() -> "¥ 920.00".equals(total(statement)));
		assertEquals(9, rows(statement).size());
		assertEquals("¥ -80.00 TA202608200003", rows(statement).get(1));

		request = openFilter(statement);
		filter = Robolectric.buildActivity(MyAccountDetailFilterActivity.class, request).setup().get();
		filter.findViewById(R.id.my_account_order_number_filter_confirm_tv).performClick();
		assertEquals("订单号不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) filter.findViewById(R.id.my_account_order_number_filter_tv)).setText("TA202607250005");
		filter.findViewById(R.id.my_account_order_number_filter_confirm_tv).performClick();
		assertEquals(400, shadowOf(filter).getResultCode());
		shadowOf(statement).receiveResult(request, 400, shadowOf(filter).getResultIntent());
		waitFor(() -> "¥ 150.00".equals(total(statement)));
		assertEquals(2, rows(statement).size());

		request = openFilter(statement);
		filter = Robolectric.buildActivity(MyAccountDetailFilterActivity.class, request).setup().get();
		((ListView) filter.findViewById(R.id.my_account_detail_filter_condition_listview)).performItemClick(null, 0, 0);
		assertEquals(300, shadowOf(filter).getResultCode());
		shadowOf(statement).receiveResult(request, 300, shadowOf(filter).getResultIntent());
		waitFor(() -> "¥ 1810.50".equals(total(statement)));
		assertEquals(15, rows(statement).size());
	}

	/** A record of 10 for user 10003. */
	private void record(String no, Date time) throws Exception {
		server.list("records").put(new JSONObject().put("accountId", "10003").put("orderNo", no)
				.put("recordTime", new SimpleDateFormat("yyyyMMddHHmmss").format(time)).put("amount", 10));
	}

	/** A load-more that fails, then one that is refused; both leave the next page to ask for. */
	private void failLoadMore(Activity activity) throws Exception {
		server.route("POST", "/api/account/record", r -> { throw new RuntimeException(); });
		loadMore(activity.getWindow().getDecorView());
		server.route("POST", "/api/account/record", r -> { throw new StubServer.Fail("00001", "失败"); });
		loadMore(activity.getWindow().getDecorView());
		AccountRecordRoutes.register(server);
	}

	@Test
	public void failedLoadMoreAndAnEmptyLastPageKeepTheList() throws Exception {
		loginAs("10003");
		for (int i = 0; i < 10; i++) {
			record("TB000" + i, new Date());
		}
		MyAccountDetailActivity activity = statement();
		assertEquals(11, rows(activity).size());
		failLoadMore(activity);
		ShadowToast.reset();
		loadMore(activity.getWindow().getDecorView());
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		assertEquals(11, rows(activity).size());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.xlistview_footer_content).getVisibility());

		Intent request = openFilter(activity);
		shadowOf(activity).receiveResult(request, 400, new Intent().putExtra("no", "TB0003"));
		ListView list = (ListView) activity.findViewById(R.id.my_account_water_expenses_detail_listview);
		assertEquals(list.getAdapter().getCount(), list.getCount());
		waitFor(() -> rows(activity).size() > 0);
		assertEquals(2, rows(activity).size());
	}

	private void receive(Activity activity, int resultCode, Intent result) throws Exception {
		activity.findViewById(R.id.second_title_right_iv).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, result);
		waitFor(() -> rows(activity).size() > 1);
	}

	@Test
	public void oldStatementByMonthThreeMonthsAndOrderNumber() throws Exception {
		loginAs("10003");
		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, -1);
		record("TB0000", month.getTime());
		month.add(Calendar.MONTH, -4);
		record("TB0005", month.getTime());
		record("TB0001", new Date());
		record("TB0002", new Date());
		MyAccountDetailActivityOld activity = Robolectric.buildActivity(MyAccountDetailActivityOld.class).setup().get();
		// this month, then the three months before it
		waitFor(() -> rows(activity).size() >= 4);
		assertEquals(4, rows(activity).size());
		assertEquals("本月", rows(activity).get(0));
		assertEquals("¥ +10.00 TB0000", rows(activity).get(3));
		receive(activity, 300, new Intent().putExtra("date", 2));
		assertEquals(4, rows(activity).size());
		assertEquals("三月", rows(activity).get(0));
		receive(activity, 300, new Intent().putExtra("date", 1));
		assertEquals(3, rows(activity).size());

		for (int i = 3; i < 12; i++) {
			record("TB00" + i, new Date());
		}
		receive(activity, 300, new Intent().putExtra("date", 1));
		assertEquals(11, rows(activity).size());
		failLoadMore(activity);
		loadMore(activity.getWindow().getDecorView());
		assertEquals(12, rows(activity).size());
		receive(activity, 400, new Intent().putExtra("no", "TB0000"));
		assertEquals(2, rows(activity).size());
		assertEquals("TB0000", rows(activity).get(0));
	}
}
