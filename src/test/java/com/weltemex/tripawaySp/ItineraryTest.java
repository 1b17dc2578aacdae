/*
 * Exercises the itinerary lists and the itinerary detail against the stub server. It covers an
 * organisation's list split into tabs, a member's dispatched-itinerary fragments, paging by
 * refresh and load-more, failures by error code and by HTTP error, answering a dispatch and reuse
 * of row views. Helpers count and read rows past the XListView header and footer, tap rows, and
 * read which detail id was started. Server data is seeded with addItinerary and addDispatched
 * before a screen opens, or before a broadcast tells the screens to reload. The expected counts
 * follow from pages of ten rows.
 */
package com.weltemex.tripawaySp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltemex.tripawaySp.activity.CustomerTravelAlone;
import com.weltemex.tripawaySp.activity.LeadershipTralver;
import com.weltemex.tripawaySp.activity.TripOrdeDetailActivity;
import com.weltemex.tripawaySp.activity.WorkOrderAssignmentActivity;
import com.weltemex.tripawaySp.fragment.HandledFragment;
import com.weltemex.tripawaySp.fragment.alltravFragment;
import com.weltemex.tripawaySp.fragment.nottravFragment;
import com.weltemex.tripawaySp.fragment.overtravFragment;
import com.weltemex.tripawaySp.fragment.travFragment;
import com.weltemex.tripawaySp.view.refreshandload.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import server.ItineraryRoutes;
import server.StubServer;
import server.UploadRoutes;

public class ItineraryTest extends AppTest {

	/**
	 * Header and footer views sit in the adapter too, so they are subtracted; with one header and
	 * one footer, 10 loaded rows show as an adapter count of 12.
	 */
	static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The text of view id in row i (from 0) of the list. */
	static String text(ListView lv, int i, int id) {
		// Row i is offset by the header count because header views take the first adapter
		// positions.
		return ((TextView) lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv).findViewById(id)).getText().toString();
	}

	static void tap(ListView lv, int i) {
		int position = i + lv.getHeaderViewsCount();
		// Passes the adapter position and id the list itself would, so a listener that subtracts
		// the header count sees row i.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
	}

	static int startedId(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TripOrdeDetailActivity.class.getName(), intent.getComponent().getClassName());
		// Also checks that the started screen is the detail; 0 means the id extra was absent.
		return intent.getIntExtra("id", 0);
	}

	/**
	 * Each added itinerary belongs to organisation 10003, begins and ends on the same day, is
	 * unpaid, has no partners and an empty status, and its product title is "行程" followed by the
	 * id.
	 */
	private void addItinerary(int id, String beginDate) throws Exception {
		server.list("itineraries").put(new JSONObject().put("id", String.valueOf(id)).put("orgId", "10003")
				.put("code", "XC" + id).put("beginDate", beginDate).put("endDate", beginDate).put("price", "100")
				.put("paid", "0").put("status", "").put("partners", new org.json.JSONArray())
				.put("product", new JSONObject().put("title", "行程" + id).put("titleImg", "").put("price", "100")));
	}

	@Test
	public void organisationListsItinerariesByTab() throws Exception {
		loginAs("10003");
		CustomerTravelAlone activity = Robolectric.buildActivity(CustomerTravelAlone.class).setup().get();
		final XListView lv = (XListView) activity.findViewById(R.id.my_travels_listview);
		// The seeded data gives this organisation five itineraries in the all tab.
		waitFor(() -> rows(lv) == 5);
		assertEquals("西湖徒步", text(lv, 0, R.id.title));
		assertEquals("出行中", text(lv, 0, R.id.status));
		assertEquals("2020/01/01", text(lv, 0, R.id.tvtime));
		assertEquals("派单取消", text(lv, 3, R.id.status));

		activity.findViewById(R.id.notravel).performClick();
		waitFor(() -> rows(lv) == 2);
		assertEquals("上海一日游", text(lv, 0, R.id.title));
		assertEquals("未出行", text(lv, 1, R.id.status));
		// A click on the row view itself, not only an item click on the list, opens the detail
		// with that row's id.
		lv.getAdapter().getView(1, null, lv).performClick();
		assertEquals(502, startedId(activity));

		activity.findViewById(R.id.travelEnd).performClick();
		waitFor(() -> rows(lv) == 1);
		assertEquals("北京三日游", text(lv, 0, R.id.title));

		// An empty server list makes the reload show the empty-state image and hide the list.
		server.data.put("itineraries", new org.json.JSONArray());
		activity.findViewById(R.id.all).performClick();
		waitFor(() -> activity.findViewById(R.id.image).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, lv.getVisibility());
	}

	@Test
	public void organisationListRefreshesAndLoadsMore() throws Exception {
		// Eight more itineraries with begin dates in sequence make 13; the first page holds 10,
		// and load-more adds the other 3, with the latest date last.
		for (int i = 0; i < 8; i++) {
			addItinerary(600 + i, "2099110" + (i + 1));
		}
		loginAs("10003");
		CustomerTravelAlone activity = Robolectric.buildActivity(CustomerTravelAlone.class).setup().get();
		final XListView lv = (XListView) activity.findViewById(R.id.my_travels_listview);
		waitFor(() -> rows(lv) == 10);
		activity.onLoadMore();
		waitFor(() -> rows(lv) == 13);
		assertEquals("行程607", text(lv, 12, R.id.title));

		// An itinerary with an earlier begin date is expected first after refresh; refresh
		// restarts at page 1, so the list drops to 10 rows, and the 14 items then load as 10 + 4.
		addItinerary(700, "20100101");
		activity.onRefresh();
		waitFor(() -> rows(lv) == 10 && "行程700".equals(text(lv, 0, R.id.title)));
		activity.onLoadMore();
		waitFor(() -> rows(lv) == 14);
	}

	@Test
	public void memberListsDispatchedItinerariesByTab() throws Exception {
		loginAs("10001");
		LeadershipTralver activity = Robolectric.buildActivity(LeadershipTralver.class).setup().get();
		// The first tab's list exists at once; the other lists exist only after their fragments
		// are shown, so the waits below also test for null.
		final ListView handled = (ListView) activity.findViewById(R.id.hand__listview);
		waitFor(() -> rows(handled) == 1);
		assertEquals("上海一日游", text(handled, 0, R.id.mytra_title));
		assertEquals("待处理", text(handled, 0, R.id.mytra_status));
		// Rows name the dispatching organisation and the number of travellers.
		assertEquals("派单人：远行旅行社", text(handled, 0, R.id.mytra_dispatchedBy));
		assertEquals("1人出行", text(handled, 0, R.id.mytra_partnerNum));
		tap(handled, 0);
		assertEquals(502, startedId(activity));

		activity.findViewById(R.id.text2).performClick();
		waitFor(() -> activity.findViewById(R.id.all__listview) != null && rows((ListView) activity.findViewById(R.id.all__listview)) == 2);
		ListView all = (ListView) activity.findViewById(R.id.all__listview);
		assertEquals("北京三日游", text(all, 0, R.id.mytra_title));
		assertEquals("出行结束", text(all, 0, R.id.mytra_status));
		tap(all, 1);
		assertEquals(505, startedId(activity));

		// button2 to button4 switch sub-tabs inside the all tab, each one a separate fragment
		// found by class through list.
		activity.findViewById(R.id.button2).performClick();
		waitFor(() -> list(activity, nottravFragment.class) != null && rows(list(activity, nottravFragment.class)) == 1);
		assertEquals("未出行", text(list(activity, nottravFragment.class), 0, R.id.mytra_status));
		activity.findViewById(R.id.button3).performClick();
		// The trav sub-tab is empty, shown by the empty-state image beside its list.
		waitFor(() -> list(activity, travFragment.class) != null
				&& ((View) list(activity, travFragment.class).getParent()).findViewById(R.id.image).getVisibility() == View.VISIBLE);

		activity.findViewById(R.id.text3).performClick();
		waitFor(() -> activity.findViewById(R.id.refu_listview) != null && rows((ListView) activity.findViewById(R.id.refu_listview)) == 1);
		ListView refused = (ListView) activity.findViewById(R.id.refu_listview);
		assertEquals("西湖徒步", text(refused, 0, R.id.mytra_title));
		assertEquals("已拒绝", text(refused, 0, R.id.mytra_status));
		tap(refused, 0);
		assertEquals(503, startedId(activity));

		// changed dispatches, announced by the broadcast: every list reloads from page 1
		server.find("dispatches", "orderId", "505").put("status", 0);
		// Moving 505 to pending and 503 to accepted makes the pending list two rows long and
		// empties the refused list.
		server.find("dispatches", "orderId", "503").put("status", 1);
		activity.sendBroadcast(new Intent("com.weltemex.travelOrder"));
		waitFor(() -> rows(handled) == 2 && rows(list(activity, nottravFragment.class)) == 0
				&& rows(list(activity, travFragment.class)) == 1 && rows(refused) == 0);
		handledRefreshesAndLoadsMore(activity, handled);
	}

	private void handledRefreshesAndLoadsMore(LeadershipTralver activity, ListView handled) throws Exception {
		// Eleven more pending dispatches make 13 pending in all: refresh shows the first 10 and
		// load-more adds 3, the last being the one with the latest begin date.
		for (int i = 0; i < 11; i++) {
			addItinerary(600 + i, "209912" + (10 + i));
			server.list("dispatches").put(new JSONObject().put("orderId", String.valueOf(600 + i)).put("userId", "10001")
					.put("status", 0).put("dispatchedBy", "10003"));
		}
		for (Fragment f : activity.getFragmentManager().getFragments()) {
			if (f instanceof HandledFragment) {
				((HandledFragment) f).onRefresh();
				// Load-more is issued only once the refreshed first page is showing.
				waitFor(() -> rows(handled) == 10);
				((HandledFragment) f).onLoadMore();
			}
		}
		waitFor(() -> rows(handled) == 13);
		assertEquals("行程610", text(handled, 12, R.id.mytra_title));
	}

	static ListView list(Activity activity, Class<?> fragment) {
		for (Fragment f : activity.getFragmentManager().getFragments()) {
			// Fragments never shown, or whose view is gone, are skipped, so a caller can wait for
			// a non-null result.
			if (fragment.isInstance(f) && f.getView() != null) {
				return (ListView) f.getView().findViewById(R.id.all__listview);
			}
		}
		return null;
	}

	@Test
	public void memberAnswersPendingDispatch() throws Exception {
		loginAs("10001");
		LeadershipTralver lists = Robolectric.buildActivity(LeadershipTralver.class).setup().get();
		final ListView handled = (ListView) lists.findViewById(R.id.hand__listview);
		waitFor(() -> rows(handled) == 1);

		TripOrdeDetailActivity activity = Robolectric.buildActivity(TripOrdeDetailActivity.class,
				new Intent().putExtra("id", 502)).setup().get();
		final TextView status = (TextView) activity.findViewById(R.id.trip_orde_detail_status);
		waitFor(() -> status.getText().length() > 0);
		assertEquals("待处理", status.getText().toString());
		assertEquals("上海一日游", ((TextView) activity.findViewById(R.id.trip_orde_detail_title)).getText().toString());
		assertEquals("2099/06/01 - 2099/06/01", ((TextView) activity.findViewById(R.id.trip_orde_detail_date)).getText().toString());
		ListView tourists = (ListView) activity.findViewById(R.id.trip_orde_detail_tourists);
		assertEquals(2, tourists.getAdapter().getCount());
		assertEquals("剩余尾款：￥600", text(tourists, 0, R.id.deposit));
		assertEquals("陈静", text(tourists, 1, R.id.name));
		ListView members = (ListView) activity.findViewById(R.id.trip_orde_detail_members);
		assertEquals("待处理", text(members, 0, R.id.isAccept));
		assertEquals(View.GONE, activity.findViewById(R.id.trip_orde_detail_dispatch).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.trip_orde_detail_answer).getVisibility());

		activity.findViewById(R.id.trip_orde_detail_accept).performClick();
		waitFor(() -> "已接受".equals(ShadowToast.getTextOfLatestToast()) && "未出行".equals(status.getText().toString()));
		assertEquals(1, server.find("dispatches", "orderId", "502").optInt("status"));
		assertEquals(View.GONE, activity.findViewById(R.id.trip_orde_detail_answer).getVisibility());
		assertEquals("已接受", text(members, 0, R.id.isAccept));
		waitFor(() -> rows(handled) == 0 && lists.findViewById(R.id.image).getVisibility() == View.VISIBLE);

		// the answer is given once
		activity.findViewById(R.id.trip_orde_detail_refuse).performClick();
		// A second answer, here a refusal, is rejected by the server with a toast.
		waitFor(() -> "没有待处理的派单".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void dispatcherOpensAssignmentAndDetailReloads() throws Exception {
		loginAs("10003");
		TripOrdeDetailActivity activity = Robolectric.buildActivity(TripOrdeDetailActivity.class,
				new Intent().putExtra("id", 501)).setup().get();
		final ListView members = (ListView) activity.findViewById(R.id.trip_orde_detail_members);
		// The organisation sees one member, no answer buttons, and a dispatch button that opens
		// the assignment screen for this order.
		waitFor(() -> members.getAdapter().getCount() == 1);
		assertEquals("王明", text(members, 0, R.id.club_meb_name));
		assertEquals("已接受", text(members, 0, R.id.isAccept));
		assertEquals(View.GONE, activity.findViewById(R.id.trip_orde_detail_answer).getVisibility());
		activity.findViewById(R.id.trip_orde_detail_dispatch).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WorkOrderAssignmentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("501", intent.getStringExtra("orderId"));

		// Making user 10002 a member and adding a refused dispatch for 501 gives the detail a
		// second member once refreshOrder makes it reload.
		server.find("users", "userId", "10002").put("orgId", "10003");
		server.list("dispatches").put(new JSONObject().put("orderId", "501").put("userId", "10002").put("status", 2));
		activity.sendBroadcast(new Intent("com.weltemex.refreshOrder"));
		waitFor(() -> members.getAdapter().getCount() == 2);
		assertEquals("已拒绝", text(members, 1, R.id.isAccept));

		// a member whose role holds order_dispatch may dispatch too; others may not
		server.find("users", "userId", "10001").put("orgRole", new JSONObject().put("roleCode", "manager")
				.put("roleName", "经理").put("permission", "order_dispatch,order_receive"));
		// With order_dispatch in the manager's permissions, the dispatch button appears; user
		// 10002, a plain member, sees the same members but no button.
		loginAs("10001");
		TripOrdeDetailActivity manager = Robolectric.buildActivity(TripOrdeDetailActivity.class,
				new Intent().putExtra("id", 501)).setup().get();
		waitFor(() -> manager.findViewById(R.id.trip_orde_detail_dispatch).getVisibility() == View.VISIBLE);
		loginAs("10002");
		TripOrdeDetailActivity member = Robolectric.buildActivity(TripOrdeDetailActivity.class,
				new Intent().putExtra("id", 501)).setup().get();
		final ListView list = (ListView) member.findViewById(R.id.trip_orde_detail_members);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(View.GONE, member.findViewById(R.id.trip_orde_detail_dispatch).getVisibility());
	}

	/**
	 * Each added itinerary shares one begin date and gets a dispatch to user 10001 from
	 * organisation 10003 with the given status.
	 */
	private void addDispatched(int from, int count, int status) throws Exception {
		for (int i = from; i < from + count; i++) {
			addItinerary(i, "20991201");
			server.list("dispatches").put(new JSONObject().put("orderId", String.valueOf(i)).put("userId", "10001")
					.put("status", status).put("dispatchedBy", "10003"));
		}
	}

	/** A full first page, load-mores that fail by code and by HTTP, then one that finds the last page empty. */
	private void loadsMoreAfterFailures(XListView lv) throws Exception {
		// The list must start with a full page of 10 rows; with the data seeded by the caller, the
		// second page is empty.
		waitFor(() -> rows(lv) == 10);
		// The first failure answers with an error code; the second throws in the handler, which
		// fails at the HTTP level.
		server.route("GET", "/api/itinerary", r -> { throw new StubServer.Fail("00001", "失败"); });
		loadMore(lv);
		server.route("GET", "/api/itinerary", r -> { throw new IllegalStateException("down"); });
		loadMore(lv);
		// With the normal routes back, load-more reaches the empty last page; the earlier failures
		// must have left exactly 10 rows, the list visible and the footer's loading content
		// hidden.
		ItineraryRoutes.register(server);
		loadMore(lv);
		assertEquals(10, rows(lv));
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(View.GONE, lv.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	/** The rows of each list fragment, once the app's requests have been quiet for a while. */
	private String settledRows(Activity activity) throws Exception {
		settle(10);
		String shown = "";
		for (Fragment f : activity.getFragmentManager().getFragments()) {
			if (f instanceof XListView.IXListViewListener) {
				// A listing fragment's list is the first child of its view.
				shown += f.getClass().getSimpleName() + " " + rows((ListView) ((ViewGroup) f.getView()).getChildAt(0)) + "; ";
			}
		}
		return shown;
	}

	@Test
	public void memberListsKeepTheirPagesAndReloadOnce() throws Exception {
		// The counts give each tab exactly one full page: 1 seeded + 9 pending, 1 seeded + 9
		// refused, and 8 accepted plus the 2 seeded rows of the all tab.
		addDispatched(600, 9, 0);
		addDispatched(700, 9, 2);
		addDispatched(800, 8, 1);
		loginAs("10001");
		LeadershipTralver activity = Robolectric.buildActivity(LeadershipTralver.class).setup().get();
		XListView handled = (XListView) activity.findViewById(R.id.hand__listview);
		loadsMoreAfterFailures(handled);
		// a scroll while the broadcast's reload is under way
		activity.sendBroadcast(new Intent("com.weltemex.travelOrder"));
		// Idling the main looper lets the broadcast's reload start before the scroll; the list
		// must end with exactly 10 rows, with no extra page added by the scroll.
		shadowOf(Looper.getMainLooper()).idle();
		handled.scrollListBy(300);
		waitFor(() -> rows(handled) == 10);

		activity.findViewById(R.id.text3).performClick();
		waitFor(() -> activity.findViewById(R.id.refu_listview) != null);
		loadsMoreAfterFailures((XListView) activity.findViewById(R.id.refu_listview));
		activity.findViewById(R.id.text2).performClick();
		waitFor(() -> list(activity, alltravFragment.class) != null);
		loadsMoreAfterFailures((XListView) list(activity, alltravFragment.class));
		activity.findViewById(R.id.button4).performClick();
		// Opening the last sub-tab makes every list fragment exist before their views are rebuilt.
		waitFor(() -> list(activity, overtravFragment.class) != null && rows(list(activity, overtravFragment.class)) == 1);

		// each list's view made again: one broadcast reloads each list once
		for (Fragment f : activity.getFragmentManager().getFragments()) {
			if (f instanceof XListView.IXListViewListener) {
				// Detaching and attaching destroys and recreates each fragment's view while the
				// fragment object stays the same.
				activity.getFragmentManager().beginTransaction().detach(f).commitNow();
				activity.getFragmentManager().beginTransaction().attach(f).commitNow();
			}
		}
		// The first call only lets the rebuilt views' own loads finish before the broadcast.
		settledRows(activity);
		activity.sendBroadcast(new Intent("com.weltemex.travelOrder"));
		// One reload per list leaves the same counts as before; a list reloaded twice would show
		// duplicated rows.
		assertEquals("HandledFragment 10; RefusedFragment 10; alltravFragment 10; overtravFragment 1; ", settledRows(activity));
	}

	/** Pulls the list down past its header's height and lets go. */
	static void pull(XListView lv) {
		// Each pair is an action and a y position: down at 0, a move to 400 and a release at 400,
		// all at x 10.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			lv.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
		}
	}

	@Test
	public void organisationListKeepsItsPagesAndRowsAfterFailures() throws Exception {
		// A 7x7 PNG is served under a name and set as one itinerary's title image, so its width
		// identifies the loaded bitmap.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		UploadRoutes.images.put("xihu.png", png.toByteArray());
		server.find("itineraries", "id", "503").getJSONObject("product").put("titleImg", "xihu.png");
		// Five more itineraries give exactly 10 rows, one full page, so load-more finds nothing
		// further.
		for (int i = 0; i < 5; i++) {
			addItinerary(600 + i, "20991201");
		}
		loginAs("10003");
		CustomerTravelAlone activity = Robolectric.buildActivity(CustomerTravelAlone.class).setup().get();
		XListView lv = (XListView) activity.findViewById(R.id.my_travels_listview);
		waitFor(() -> rows(lv) == 10);
		server.route("GET", "/api/itinerary", r -> { throw new IllegalStateException("down"); });
		// A load-more that fails at the HTTP level, followed by one that succeeds, must leave the
		// 10 rows as they were.
		loadMore(lv);
		ItineraryRoutes.register(server);
		loadMore(lv);
		assertEquals(10, rows(lv));

		// With the server down, a failed pull-to-refresh leaves the list showing the empty-state
		// image.
		server.route("GET", "/api/itinerary", r -> { throw new IllegalStateException("down"); });
		pull(lv);
		waitFor(() -> activity.findViewById(R.id.image).getVisibility() == View.VISIBLE);
		ItineraryRoutes.register(server);
		activity.findViewById(R.id.all).performClick();
		waitFor(() -> rows(lv) == 10);
		// Adapter position 0 is the header; after a successful reload its progress bar is hidden
		// again.
		assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.xlistview_header_progressbar).getVisibility());

		// a scroll while the next tab loads
		activity.findViewById(R.id.travelEnd).performClick();
		// Scrolling while the next tab loads must not add rows of the old tab to the new one.
		lv.scrollListBy(300);
		waitFor(() -> rows(lv) == 1);

		// the row of 西湖徒步, with its title image, scrolled off and reused for a row without one
		activity.findViewById(R.id.all).performClick();
		waitFor(() -> rows(lv) == 10);
		// Child 0 is the header, so child 1 is the first data row, the one with the title image.
		View row = lv.getChildAt(1);
		ImageView image = (ImageView) row.findViewById(R.id.titleimage);
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 7);
		// 900 pixels of scrolling push that row off screen so that the list reuses its view for a
		// later row.
		for (int i = 0; i < 3; i++) {
			lv.scrollListBy(300);
		}
		assertEquals("黄山观光", ((TextView) row.findViewById(R.id.title)).getText().toString());
		// The reused view shows the other itinerary's title and no image, so no bitmap is carried
		// over.
		assertNull(image.getDrawable());
	}

	@Test
	public void reloadedDetailKeepsNoTouristTextOfBefore() throws Exception {
		loginAs("10001");
		TripOrdeDetailActivity activity = Robolectric.buildActivity(TripOrdeDetailActivity.class,
				new Intent().putExtra("id", 502)).setup().get();
		ListView tourists = (ListView) activity.findViewById(R.id.trip_orde_detail_tourists);
		// Both tourist rows must be laid out as children so that the second row's view can be held
		// across the reload.
		waitFor(() -> tourists.getChildCount() == 2);
		View row = tourists.getChildAt(1);
		assertEquals("陈静", ((TextView) row.findViewById(R.id.name)).getText().toString());
		// The first partner's name is blanked and its id number changed on the server; the
		// refreshOrder broadcast then makes the detail reload.
		server.find("itineraries", "id", "502").getJSONArray("partners").getJSONObject(0).put("realName", "").put("idNo", "310101199503031229");
		activity.sendBroadcast(new Intent("com.weltemex.refreshOrder"));
		waitFor(() -> "310101199503031229".equals(((TextView) row.findViewById(R.id.id)).getText().toString()));
		// The held row now shows the new id and an empty name, not the name it showed before.
		assertEquals("", ((TextView) row.findViewById(R.id.name)).getText().toString());
	}

	/** A tap on the header while it refreshes is no tap on a row. */
	@Test
	public void aTapOnTheRefreshingHeaderOpensNothing() throws Exception {
		loginAs("10001");
		LeadershipTralver activity = Robolectric.buildActivity(LeadershipTralver.class).setup().get();
		XListView handled = (XListView) activity.findViewById(R.id.hand__listview);
		waitFor(() -> rows(handled) > 0);
		// The latch holds the refresh request open until the tap is done, keeping the header in
		// its refreshing state.
		CountDownLatch tapped = new CountDownLatch(1);
		server.route("GET", "/api/itinerary", r -> {
			tapped.await();
			// Once released, the refresh fails by error code.
			throw new StubServer.Fail("00001", "失败");
		});
		pull(handled);
		try {
			// 400 ms of main-looper time lets the pull settle into refreshing before the down and
			// up events at y 10 land on the header.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
				handled.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		} finally {
			// Released in finally, so the request thread is never left blocked if the tap throws.
			tapped.countDown();
		}
		// The tap on the header must not have started a detail screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
