/*
 * Exercises the order list, order detail and refund-answer screens against the test server,
 * checking both what each screen shows and what each action writes to the server's collections.
 * The list helpers read rows straight from the adapter, which places one view before the data rows
 * and one after them. As a result, data row i is adapter position i + 1 and the row count is the
 * adapter count minus two. Detail screens are opened with an OrderId extra and treated as loaded
 * only once their order number field has text. Several tests replace a server route with one that
 * throws or fails, then register the normal routes again to show the screen recovers.
 */
package com.weltemex.tripawaySp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltemex.tripawaySp.activity.ChatActivity;
import com.weltemex.tripawaySp.activity.LoginActivity;
import com.weltemex.tripawaySp.activity.MyOrderActivity;
import com.weltemex.tripawaySp.activity.MyOrderOperateActivity;
import com.weltemex.tripawaySp.activity.TripOrderDetailActivity;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.OrderRoutes;
import server.StubServer;

public class OrderTest extends AppTest {

	private ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.myorder_listview);
	}

	/** The text of a view in data row i (from 0) of the list. */
	private String rowText(ListView lv, int i, int id) {
		// A null convertView makes the adapter inflate a new row, so the text read comes only from
		// row i's data.
		return ((TextView) lv.getAdapter().getView(i + 1, null, lv).findViewById(id)).getText().toString();
	}

	private int rows(ListView lv) {
		// Example: ten loaded orders give an adapter count of 12, and rows returns 10.
		return lv.getAdapter().getCount() - 2;
	}

	private TripOrderDetailActivity detail(String id) throws Exception {
		final TripOrderDetailActivity a = Robolectric.buildActivity(TripOrderDetailActivity.class,
				new Intent().putExtra("OrderId", id)).setup().get();
		// A non-empty order number is taken as the sign that the detail reply has been applied;
		// callers can read the other fields only after this.
		waitFor(() -> ((TextView) a.findViewById(R.id.product_order_number_tv)).getText().length() > 0);
		return a;
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void listsOrdersByTabAndPages() throws Exception {
		loginAs("10001");
		final MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		final ListView lv = list(a);
		// The first page holds ten rows. Clicking the footer fetches the next page, which in this
		// data adds exactly one.
		waitFor(() -> rows(lv) == 10);
		assertEquals("TW2026000001", rowText(lv, 0, R.id.myorder_num));
		assertEquals("2026/11/30 12:00", rowText(lv, 0, R.id.myorder_time));
		assertEquals("北京接送机", rowText(lv, 0, R.id.myorder_itemtitle));
		assertEquals("退订申请", rowText(lv, 0, R.id.myorder_itemstatus));
		assertEquals("灵活", rowText(lv, 0, R.id.myorder_itemreimburse));
		assertEquals("300", rowText(lv, 0, R.id.myorder_itemprice));
		lv.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows(lv) == 11);
		assertEquals("TW2026000011", rowText(lv, 10, R.id.myorder_num));

		// Switching tabs replaces the list with that tab's orders, here two rows in refund states.
		a.findViewById(R.id.status_refused).performClick();
		waitFor(() -> rows(lv) == 2);
		assertEquals("TW2026000012", rowText(lv, 0, R.id.myorder_num));
		assertEquals("退订中", rowText(lv, 0, R.id.myorder_itemstatus));
		// back on the first tab the list starts again from its first page
		a.findViewById(R.id.status_normal).performClick();
		waitFor(() -> rows(lv) == 10);
		assertEquals("TW2026000001", rowText(lv, 0, R.id.myorder_num));
		// A refresh on the first tab must reload page one rather than append to it, so the count
		// stays at ten and the first row is unchanged.
		a.onRefresh();
		waitFor(() -> rows(lv) == 10);
		assertEquals("TW2026000001", rowText(lv, 0, R.id.myorder_num));

		// Adapter position 2 is the second data row; the started detail screen receives that
		// order's id as the string extra OrderId.
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 1);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(TripOrderDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("2", started.getStringExtra("OrderId"));
	}

	@Test
	public void failedLoadMoreKeepsTheNextPageAndARecycledRowIsRedrawn() throws Exception {
		loginAs("10001");
		// Order 3 is moved to a refund state and product 111 loses its refund policy before the
		// list loads. Nine copies of order 13, with ids 20 to 28, are also added, so the refused
		// tab fills a first page and has more to load.
		server.find("orders", "id", "3").put("status", "refund_process");
		server.find("products", "id", "111").remove("refundPolicy");
		for (int i = 20; i < 29; i++) {
			server.list("orders").put(new JSONObject(server.find("orders", "id", "13").toString()).put("id", "" + i));
		}
		final MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		final ListView lv = list(a);
		waitFor(() -> rows(lv) == 10);
		// Row 3 is built first and then passed as convertView for row 1, so the adapter must
		// overwrite every field of a recycled view. The grey status colour and the empty reimburse
		// text show that nothing from the earlier row survives.
		View row = lv.getAdapter().getView(1, lv.getAdapter().getView(3, null, lv), lv);
		TextView status = (TextView) row.findViewById(R.id.myorder_itemstatus);
		assertEquals("退订申请", status.getText().toString());
		assertEquals(a.getResources().getColor(R.color.dark_gray), status.getCurrentTextColor());
		assertEquals("", ((TextView) row.findViewById(R.id.myorder_itemreimburse)).getText().toString());

		a.findViewById(R.id.status_refused).performClick();
		// Right after the tab switch, before any reply, the list's count must still agree with its
		// adapter.
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		waitFor(() -> rows(lv) == 10);
		// The first load-more meets a thrown exception and the second a failure reply; neither may
		// advance the page. Once the normal routes are back, the third request must fetch the next
		// page, which adds exactly one row.
		server.route("GET", "/api/order", r -> { throw new RuntimeException(); });
		loadMore(lv);
		server.route("GET", "/api/order", r -> { throw new StubServer.Fail("00001", "失败"); });
		loadMore(lv);
		OrderRoutes.register(server);
		loadMore(lv);
		assertEquals(11, rows(lv));
	}

	@Test
	public void expiredTokenLogsOut() throws Exception {
		// A user id paired with a token the server does not know: the list's first request is
		// refused, which must clear the token and open LoginActivity.
		PreferenceUtil.setUserId("10001");
		PreferenceUtil.setToken("unknown");
		MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		// peek leaves the intent queued, so the following getNextStartedActivity can still read
		// it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", PreferenceUtil.getToken());
	}

	@Test
	public void detailShowsTheOrder() throws Exception {
		loginAs("10001");
		TripOrderDetailActivity a = detail("1");
		assertEquals("张伟", text(a, R.id.product_order_detail_responsor_zhCN_name_tv));
		assertEquals("(旅行者小张...)", text(a, R.id.product_order_detail_responsor_enUS_name_tv));
		assertEquals("110101199001011234", text(a, R.id.product_order_detail_responsor_identify_number_tv));
		assertEquals("13900000001", text(a, R.id.product_order_detail_responsor_telephone_tv));
		assertEquals("行程有变，申请退订", text(a, R.id.layout_product_order_detail_unsubscribe_message_text_container));
		assertEquals("2026/11/30 12:00", text(a, R.id.product_order_date_tv));
		assertEquals("2", text(a, R.id.product_base_expenses_amount_tv));
		assertEquals("600", text(a, R.id.product_order_total_prices_tv));
		assertEquals("灵活", text(a, R.id.product_order_total_price_level_tv));
		assertEquals("2026/12/01", text(a, R.id.product_order_circle_start_time_tv));
		assertEquals("退订申请", text(a, R.id.product_order_state_value_tv));
		assertEquals("北京接送机", text(a, R.id.product_order_detail_orderItem_name_tv));
		// The image URI must begin with Url.imgHost followed by the product's image key;
		// startsWith lets the loader add to the end of the URI.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(
				(ImageView) a.findViewById(R.id.product_order_detail_orderItem_img)).startsWith(Url.imgHost + "product111.png"));
		ListView members = (ListView) a.findViewById(R.id.product_order_detail_members_listview);
		assertEquals(2, members.getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_unsubscribe_agreement_container).getVisibility());
		// only a refund request offers the decision
		TripOrderDetailActivity other = detail("2");
		assertEquals(View.GONE, other.findViewById(R.id.layout_unsubscribe_agreement_container).getVisibility());
	}

	private void confirmLatestDialog() {
		// Confirms whichever reminder dialog was shown last, which is the confirmation opened by
		// the preceding click.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_reminder_confirm).performClick();
	}

	/**
	 * Waits for a dialog newer than the given one that also has the single-text view. This keeps
	 * the confirmation dialog, which uses a different text id, from being mistaken for the result.
	 */
	private String resultText(final Dialog before) throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_reminder_single_text) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_reminder_single_text)).getText()
				.toString();
	}

	@Test
	public void agreeingToARefundRecordsItAndMovesTheOrder() throws Exception {
		loginAs("10001");
		TripOrderDetailActivity a = detail("1");
		a.findViewById(R.id.layout_unsubscribe_agreement_container).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.setting_unsubscribe_agreement),
				((TextView) confirm.findViewById(R.id.dialog_reminder_text)).getText().toString());
		// Confirming sends the agreement; the result dialog's text and the state field both change
		// once the reply arrives.
		confirmLatestDialog();
		assertEquals(a.getString(R.string.setting_unsubscribe_agreement_success), resultText(confirm));
		assertEquals("退订中", text(a, R.id.product_order_state_value_tv));
		// Agreeing sets order 1 to refund_running with statements refund. It also appends a record
		// that charges account 10001 with -600, the order total, from user 20001, with a
		// 14-character recordTime.
		JSONObject order = server.find("orders", "id", "1");
		assertEquals("refund_running", order.getString("status"));
		assertEquals("refund", order.getString("statements"));
		List<JSONObject> records = server.items("records");
		JSONObject record = records.get(records.size() - 1);
		assertEquals("10001", record.getString("accountId"));
		assertEquals("TW2026000001", record.getString("orderNo"));
		assertEquals(-600, record.getDouble("amount"), 0);
		assertEquals("1", record.getString("flag"));
		assertEquals("20001", record.getJSONObject("fromUser").getString("userId"));
		assertEquals(14, record.getString("recordTime").length());

		// The agreed order now belongs on the refused tab, which grows from two rows to three.
		MyOrderActivity list = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		list.findViewById(R.id.status_refused).performClick();
		final ListView lv = list(list);
		waitFor(() -> rows(lv) == 3);
		assertEquals("TW2026000001", rowText(lv, 0, R.id.myorder_num));
	}

	@Test
	public void refusingARefundAndAnsweringTwice() throws Exception {
		loginAs("10001");
		// Counted before any action, so both the refusal and the later failed agreement must leave
		// the record count unchanged.
		int records = server.items("records").size();
		TripOrderDetailActivity a = detail("1");
		a.findViewById(R.id.layout_unsubscribe_refusement_container).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirmLatestDialog();
		assertEquals(a.getString(R.string.setting_unsubscribe_refusement_success), resultText(confirm));
		JSONObject order = server.find("orders", "id", "1");
		// Refusing sets the status to refund_failure and statements to serv_process, and unlike
		// agreeing it writes no record.
		assertEquals("refund_failure", order.getString("status"));
		assertEquals("serv_process", order.getString("statements"));
		assertEquals(records, server.items("records").size());
		// the request has been answered: agreeing now fails and records nothing
		a.findViewById(R.id.layout_unsubscribe_agreement_container).performClick();
		confirm = ShadowDialog.getLatestDialog();
		confirmLatestDialog();
		assertEquals(a.getString(R.string.setting_unsubscribe_agreement_fail), resultText(confirm));
		assertEquals(records, server.items("records").size());
	}

	@Test
	public void callingTheCustomer() throws Exception {
		loginAs("10001");
		TripOrderDetailActivity a = detail("1");
		// The tap only offers a confirmation; ACTION_CALL with a tel: URI for the shown number is
		// started only after confirming.
		a.findViewById(R.id.product_order_detail_responsor_telephone_tv).performClick();
		confirmLatestDialog();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());
		// no phone number: nothing is offered
		TripOrderDetailActivity b = detail("2");
		// Order 2 has no phone number, so the tap must raise no dialog: the latest dialog stays
		// the same object, and nothing is started.
		Dialog latest = ShadowDialog.getLatestDialog();
		b.findViewById(R.id.product_order_detail_responsor_telephone_tv).performClick();
		assertTrue(ShadowDialog.getLatestDialog() == latest);
		assertNull(shadowOf(b).getNextStartedActivity());
	}

	@Test
	public void chattingWithTheCustomer() throws Exception {
		loginAs("10001");
		TripOrderDetailActivity a = detail("1");
		a.findViewById(R.id.layout_contactment_container).performClick();
		// The chat is addressed to the order's customer id, and its title is the customer's shown
		// name.
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("20001", chat.getStringExtra("receiveId"));
		assertEquals("张伟", chat.getStringExtra("title"));
		// an order that could not be loaded has no one to chat with
		TripOrderDetailActivity b = Robolectric.buildActivity(TripOrderDetailActivity.class,
				new Intent().putExtra("OrderId", "999")).setup().get();
		b.findViewById(R.id.layout_contactment_container).performClick();
		assertNull(shadowOf(b).getNextStartedActivity());
		// a detail without receiver or product shows the order, and has no one to chat with
		server.find("orders", "id", "1").put("customerId", "").put("productId", "");
		TripOrderDetailActivity c = detail("1");
		assertEquals("", text(c, R.id.product_order_detail_responsor_zhCN_name_tv));
		assertEquals("", text(c, R.id.product_order_detail_orderItem_name_tv));
		c.findViewById(R.id.layout_contactment_container).performClick();
		assertNull(shadowOf(c).getNextStartedActivity());
	}

	@Test
	public void operateScreenSendsTheTypedRemark() throws Exception {
		loginAs("10001");
		// flag 1 with order 1, which has a refund request, refuses it with the typed remark.
		// Success finishes with result code 400 and a status extra of true.
		final MyOrderOperateActivity a = Robolectric.buildActivity(MyOrderOperateActivity.class,
				new Intent().putExtra("flag", 1).putExtra("orderId", "1")).setup().get();
		((EditText) a.findViewById(R.id.my_order_operate_reason_tv)).setText("行程已开始，不能退订");
		a.findViewById(R.id.my_order_operate_button_tv).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals(400, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("status", false));
		JSONObject order = server.find("orders", "id", "1");
		assertEquals("refund_failure", order.getString("status"));
		assertEquals("行程已开始，不能退订", order.getJSONObject("refundCheck").getString("remark"));
		// an order without a refund request: closed with no result
		final MyOrderOperateActivity b = Robolectric.buildActivity(MyOrderOperateActivity.class,
				new Intent().putExtra("flag", 0).putExtra("orderId", "2")).setup().get();
		b.findViewById(R.id.my_order_operate_button_tv).performClick();
		waitFor(() -> b.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
		assertEquals("book_success", server.find("orders", "id", "2").getString("status"));
	}
}
