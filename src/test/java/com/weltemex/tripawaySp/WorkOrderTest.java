/*
 * Robolectric tests of WorkOrderAssignmentActivity, which lists the members who can take an order
 * and dispatches the order to the ones checked, run against the stub server. Each test seeds
 * members into the server's users with addMember, logs in, and calls open to start the activity
 * for an order id. Because the list loads asynchronously, open then waits until the list has the
 * expected row count. The tests then drive the search box, the row checkboxes, the ok button,
 * onLoadMore and onRefresh. They check toasts, the receivers line, broadcasts, started activities
 * and the dispatch records the server keeps.
 */
package com.weltemex.tripawaySp;

import static com.weltemex.tripawaySp.ItineraryTest.rows;
import static com.weltemex.tripawaySp.ItineraryTest.tap;
import static com.weltemex.tripawaySp.ItineraryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weltemex.tripawaySp.activity.ChatActivity;
import com.weltemex.tripawaySp.activity.WorkOrderAssignmentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.ItineraryRoutes;
import server.StubServer;

public class WorkOrderTest extends AppTest {

	/**
	 * Creates the user record when the userId is absent, then sets its names, puts it in
	 * organisation 10003 and gives it a role whose permission decides whether the receive route
	 * lists it. The first test expects the fixed roleName 司机 to show up as 李强(司机) in the receivers
	 * line.
	 */
	private void addMember(String userId, String nickName, String realName, String permission) throws Exception {
		JSONObject user = server.find("users", "userId", userId);
		if (user == null) {
			user = new JSONObject().put("userId", userId).put("avatar", "");
			server.list("users").put(user);
		}
		user.put("nickName", nickName).put("realName", realName).put("orgId", "10003").put("orgRole",
				new JSONObject().put("roleCode", "staff").put("roleName", "司机").put("permission", permission));
	}

	/**
	 * setup() takes the activity through create, start and resume, which starts the member
	 * request, but the list fills later. The method therefore blocks until the list shows exactly
	 * rows data rows. The int parameter does not hide the statically imported rows method, since
	 * Java keeps method and variable names apart.
	 */
	private WorkOrderAssignmentActivity open(String orderId, final int rows) throws Exception {
		WorkOrderAssignmentActivity activity = Robolectric.buildActivity(WorkOrderAssignmentActivity.class,
				new Intent().putExtra("orderId", orderId)).setup().get();
		final ListView lv = (ListView) activity.findViewById(R.id.club_meb_list);
		waitFor(() -> rows(lv) == rows);
		return activity;
	}

	/**
	 * The adapter of a ListView with header views counts those headers in its positions, so data
	 * row i sits at i plus the header count. Clicking the check of a freshly built row view is how
	 * these tests select a member.
	 */
	private static void check(ListView lv, int i) {
		lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv).findViewById(R.id.check).performClick();
	}

	@Test
	public void organisationDispatchesToChosenMembers() throws Exception {
		// 10004 has only the finance permission, and the test expects it to be left out, so order
		// 505 loads two rows.
		addMember("10002", "司机老李", "李强", "order_receive");
		addMember("10004", "会计小赵", "赵红", "finance");
		loginAs("10003");
		WorkOrderAssignmentActivity activity = open("505", 2);
		ListView lv = (ListView) activity.findViewById(R.id.club_meb_list);
		assertEquals("王明", text(lv, 0, R.id.club_meb_name));
		assertEquals("已接受", text(lv, 0, R.id.isAccept));
		assertEquals("李强", text(lv, 1, R.id.club_meb_name));
		// Here getView takes an adapter position, which counts header views, unlike the row index
		// that text takes.
		assertEquals(View.GONE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.isAccept).getVisibility());

		EditText search = (EditText) activity.findViewById(R.id.friendship_query_tv);
		// No wait follows, so the filter must apply to the loaded rows at once; "司" matches only
		// 李强's nickname 司机老李.
		search.setText("司");
		assertEquals(1, rows(lv));
		assertEquals("李强", text(lv, 0, R.id.club_meb_name));
		search.setText("");
		assertEquals(2, rows(lv));

		// With nothing checked, ok only raises a toast and sends nothing.
		activity.findViewById(R.id.ok).performClick();
		assertEquals("没有选择任何成员", ShadowToast.getTextOfLatestToast());
		check(lv, 1);
		assertEquals("李强(司机)", ((TextView) activity.findViewById(R.id.receivers)).getText().toString());
		// The dispatch route stores a dispatch with status 0 and dispatchedBy set to the caller,
		// 10003. The activity is then expected to finish and broadcast com.weltemex.refreshOrder.
		activity.findViewById(R.id.ok).performClick();
		waitFor(() -> "派单成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(activity.isFinishing());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.weltemex.refreshOrder", sent.get(sent.size() - 1).getAction());
		JSONObject dispatch = null;
		// If no record matches order 505 and user 10002, dispatch stays null and the assertions
		// below fail by throwing.
		for (JSONObject d : server.items("dispatches")) {
			if (d.optString("orderId").equals("505") && d.optString("userId").equals("10002")) {
				dispatch = d;
			}
		}
		assertEquals(0, dispatch.optInt("status"));
		assertEquals("10003", dispatch.optString("dispatchedBy"));
	}

	@Test
	public void refusedDispatchShowsServerMessage() throws Exception {
		loginAs("10003");
		WorkOrderAssignmentActivity activity = open("504", 1);
		check((ListView) activity.findViewById(R.id.club_meb_list), 0);
		// The dispatch route refuses an itinerary whose status is cancel with exactly this
		// message. The test expects order 504 to be such an itinerary, the message to reach the
		// toast and the activity to stay open.
		activity.findViewById(R.id.ok).performClick();
		waitFor(() -> "行程已取消，不能派单".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void memberTapChatsWithThatMemberAndOwnRowIsLeftOut() throws Exception {
		// The receive route only answers a caller who may dispatch: 10001 qualifies through its
		// orgId 10003 and its order_dispatch permission. Both 10001 and 10002 hold order_receive,
		// and that route does not skip the caller, so the single expected row shows that the app
		// leaves its own user out.
		addMember("10001", "导游小王", "王明", "order_dispatch,order_receive");
		addMember("10002", "司机老李", "李强", "order_receive");
		loginAs("10001");
		WorkOrderAssignmentActivity activity = open("502", 1);
		ListView lv = (ListView) activity.findViewById(R.id.club_meb_list);
		assertEquals("李强", text(lv, 0, R.id.club_meb_name));
		// Tapping a row opens a chat keyed by the member's userId and titled with the real name,
		// not the nickname 司机老李.
		tap(lv, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("10002", intent.getStringExtra("receiveId"));
		assertEquals("李强", intent.getCharSequenceExtra("nickname").toString());
	}

	@Test
	public void loadMoreFetchesTheNextPage() throws Exception {
		// The test expects the twelve added members plus one other receivable member, 13 in all,
		// with 10 on the first page.
		for (int i = 0; i < 12; i++) {
			addMember(String.valueOf(20001 + i), "成员" + i, "", "order_receive");
		}
		loginAs("10003");
		WorkOrderAssignmentActivity activity = open("505", 10);
		final ListView lv = (ListView) activity.findViewById(R.id.club_meb_list);
		final TextView footer = (TextView) activity.findViewById(R.id.hud_text);
		EditText search = (EditText) activity.findViewById(R.id.friendship_query_tv);
		search.setText("成员");
		search.setText("");
		// The receive route is replaced by one that answers 500, so this load-more fails and the
		// footer shows 加载失败. Registering ItineraryRoutes again is expected to bring the normal
		// route back.
		server.raw("GET", "/api/order/receive", (ex, body) -> StubServer.send(ex, 500, "application/json", "{\"code\":\"1\"}".getBytes("UTF-8")));
		activity.onLoadMore();
		waitFor(() -> "加载失败".equals(footer.getText().toString()));
		ItineraryRoutes.register(server);
		activity.onLoadMore();
		waitFor(() -> rows(lv) >= 13);
		assertEquals(13, rows(lv));
		// Thirteen distinct names show that the failed attempt neither skipped nor repeated a
		// page.
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < 13; i++) {
			names.add(text(lv, i, R.id.club_meb_name));
		}
		assertEquals(13, names.size());
		assertEquals("已接受", text(lv, 0, R.id.isAccept));
		// Refresh reloads only the first page of ten rows, nine of them added members whose
		// nicknames contain 成员, so the filter then leaves 9.
		activity.onRefresh();
		waitFor(() -> rows(lv) == 10);
		search.setText("成员");
		assertEquals(9, rows(lv));
	}

	@Test
	public void loadMoreOfAnEmptyPageKeepsTheRows() throws Exception {
		// Nine added members plus the one other make exactly one full page of 10, so the next page
		// is empty. The footer bar appears and the rows stay at 10.
		for (int i = 0; i < 9; i++) {
			addMember(String.valueOf(20001 + i), "成员" + i, "", "order_receive");
		}
		loginAs("10003");
		WorkOrderAssignmentActivity activity = open("505", 10);
		activity.onLoadMore();
		waitFor(() -> activity.findViewById(R.id.myfooterBar).getVisibility() == View.VISIBLE);
		assertEquals(10, rows((ListView) activity.findViewById(R.id.club_meb_list)));
	}

}
