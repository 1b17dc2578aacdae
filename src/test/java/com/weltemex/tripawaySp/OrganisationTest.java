/*
 * Covers enterprise certification, joining an organisation, the member list and the chat screen,
 * each run against the test server's collections. open builds any screen from an intent whose
 * component it sets itself, so intents captured from one screen can start the next. pickPhoto
 * simulates the gallery round trip by writing a small PNG per slot and delivering it as an
 * activity result. Many tests swap server routes to force failures, then register the normal
 * routes again and expect the next attempt to succeed with the state kept from before.
 */
package com.weltemex.tripawaySp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.weltemex.tripawaySp.activity.AuthActivitySuccessStepEnd;
import com.weltemex.tripawaySp.activity.ChatActivity;
import com.weltemex.tripawaySp.activity.ClubAuthActivity;
import com.weltemex.tripawaySp.activity.ClubJoinActivity;
import com.weltemex.tripawaySp.activity.ClubMebActivity;
import com.weltemex.tripawaySp.activity.HomeActivity;
import com.weltemex.tripawaySp.activity.LoginActivity;
import com.weltemex.tripawaySp.activity.MyProductActivity;
import com.weltemex.tripawaySp.bean.ProductNewInfo;
import com.weltemex.tripawaySp.utils.PreferenceUtil;
import com.weltemex.tripawaySp.zxing.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.ClubRoutes;
import server.StubServer;
import server.UploadRoutes;

/** Enterprise certification, joining an organisation, its members and the chat. */
public class OrganisationTest extends AppTest {

	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Setting the component here lets callers pass a bare Intent, or one taken from another
		// screen's started-activity queue, and still build the right screen.
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Picks an image from the gallery for the photo slot whose button is given. */
	private void pickPhoto(Activity activity, View button, int n) throws Exception {
		button.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_pic_album).performClick();
		// The gallery pick is started for result, and the same intent also appears in the plain
		// started queue, so it is drained there too. Otherwise a later getNextStartedActivity in
		// the test would return it.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).getNextStartedActivity();
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + n + ".png");
		// Each n gives a distinct size of 8 + n by 8 and a distinct grey: n = 2 writes a 10 by 8
		// image filled with 0xff202020 to photo2.png.
		Bitmap bitmap = Bitmap.createBitmap(8 + n, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff000000 + n * 0x101010);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// RESULT_OK with the file URI goes through the screen's onActivityResult as if the gallery
		// had answered with that image.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	public void clubAuthShowsStoredRecordReadOnlyWhenCertified() throws Exception {
		loginAs("10003");
		// tagInfo "0" with isCertified true loads the stored record and shows it read-only.
		ClubAuthActivity activity = open(ClubAuthActivity.class, new Intent().putExtra("tagInfo", "0").putExtra("isCertified", true));
		waitFor(() -> text(activity, R.id.club_name).equals("远行旅行社"));
		assertEquals("13800000003", text(activity, R.id.club_num));
		assertEquals("L-SH-2015-001", text(activity, R.id.license_num));
		assertEquals("赵远", text(activity, R.id.name));
		assertEquals("E12345678", text(activity, R.id.ID));
		// The stored id type selects radio2 and relabels the id field; photo4 shows its stored
		// image in place of the take-photo layout.
		assertTrue(((RadioButton) activity.findViewById(R.id.radio2)).isChecked());
		assertEquals("护照号", text(activity, R.id.text2));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.photo4).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.take_photo_layout4).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.take_photo_layout3).getVisibility());
		// The stored record's extra photos fill two slots, and in read-only mode the fields are
		// disabled and the modify and save controls are hidden.
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.upload_photo_layout)).getChildCount());
		assertFalse(activity.findViewById(R.id.club_name).isEnabled());
		assertEquals(View.GONE, activity.findViewById(R.id.modify_photo4).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.event_commit_button).getVisibility());
	}

	@Test
	public void clubAuthSaveKeepsStoredPhotosAndRefusalShowsCode() throws Exception {
		loginAs("10003");
		// Without isCertified the stored record is editable, and save goes through the same
		// request path as registration.
		ClubAuthActivity activity = open(ClubAuthActivity.class, new Intent().putExtra("tagInfo", "0"));
		waitFor(() -> text(activity, R.id.club_name).equals("远行旅行社"));
		((EditText) activity.findViewById(R.id.club_num)).setText("021-12345678");
		((RadioButton) activity.findViewById(R.id.radio1)).setChecked(true);
		activity.findViewById(R.id.event_commit_button).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AuthActivitySuccessStepEnd.class.getName(), next.getComponent().getClassName());
		assertEquals("enterprise", next.getStringExtra("from"));
		JSONObject auth = server.find("clubAuths", "userId", "10003");
		assertEquals("021-12345678", auth.getString("contacts"));
		assertEquals("1", auth.getString("idType"));
		// Photos the user did not change are saved by their stored keys, so idFront keeps its key
		// and both certify pictures remain; the user's certifyCode becomes 011.
		assertEquals("idfront-10003", auth.getString("idFront"));
		assertEquals(2, auth.getJSONArray("certifyPics").length());
		assertEquals("011", server.find("users", "userId", "10003").getString("certifyCode"));

		// For user 10001 the same save is refused, and the toast includes the server's error code.
		loginAs("10001");
		ClubAuthActivity personal = open(ClubAuthActivity.class, new Intent().putExtra("tagInfo", "0"));
		((EditText) personal.findViewById(R.id.club_name)).setText("王明工作室");
		personal.findViewById(R.id.event_commit_button).performClick();
		waitFor(() -> "修改失败errorCode=00004".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void clubAuthRegistrationUploadsPhotosAndCertifies() throws Exception {
		loginAs("10003");
		ClubAuthActivity activity = open(ClubAuthActivity.class, new Intent());
		waitFor(() -> text(activity, R.id.club_name).equals("远行旅行社"));
		// Next step with the required fields empty stops with a toast and leaves the screen open.
		activity.findViewById(R.id.nextStep).performClick();
		assertEquals("请完善必填的信息", ShadowToast.getTextOfLatestToast());

		// Slots are filled in the order photo4, 1, 2 and 3 with images 0 to 3; add_view then
		// appends a third dynamic slot, which receives image 4.
		int[] buttons = { R.id.take_photo4, R.id.take_photo1, R.id.take_photo2, R.id.take_photo3 };
		for (int i = 0; i < buttons.length; i++) {
			pickPhoto(activity, activity.findViewById(buttons[i]), i);
		}
		activity.findViewById(R.id.add_view).performClick();
		ViewGroup slots = (ViewGroup) activity.findViewById(R.id.upload_photo_layout);
		assertEquals(3, slots.getChildCount());
		pickPhoto(activity, slots.getChildAt(2).findViewById(R.id.take_photo), 4);
		assertEquals(View.VISIBLE, slots.getChildAt(2).findViewById(R.id.photo).getVisibility());

		activity.findViewById(R.id.nextStep).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(AuthActivitySuccessStepEnd.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ShadowToast.showedToast("已上传图片1张"));
		JSONObject auth = server.find("clubAuths", "userId", "10003");
		assertFalse(auth.getString("localCertificatePhoto").isEmpty());
		// Fresh uploads replace the stored idFront key and extend the certify pictures to three,
		// the first keeping its stored key; certifyCode becomes 111.
		assertNotEquals("idfront-10003", auth.getString("idFront"));
		assertEquals(3, auth.getJSONArray("certifyPics").length());
		assertEquals("pic1-10003", auth.getJSONArray("certifyPics").getJSONObject(0).getString("url"));
		assertEquals("111", server.find("users", "userId", "10003").getString("certifyCode"));
	}

	/** Taps save and waits for the toast. */
	private void saveShows(Activity activity, String toast) throws Exception {
		// The count is taken before the click, so the wait passes only on a toast raised by this
		// save, even when its text matches the previous toast.
		int toasts = ShadowToast.shownToastCount();
		activity.findViewById(R.id.event_commit_button).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts && toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void clubAuthSavesAgainAfterAFailedTokenUploadOrSave() throws Exception {
		loginAs("10003");
		ClubAuthActivity activity = open(ClubAuthActivity.class, new Intent().putExtra("tagInfo", "0"));
		waitFor(() -> text(activity, R.id.club_name).equals("远行旅行社"));
		pickPhoto(activity, activity.findViewById(R.id.take_photo4), 0);
		// The upload token request fails first; next the upload POST answers 401; then the auth
		// save throws. Each attempt reuses the photo already picked, and once every route is
		// restored the save succeeds with a newly uploaded idFront.
		server.route("GET", "/api/upload/token", r -> {
			throw new StubServer.Fail("00001", "失败");
		});
		saveShows(activity, "上传失败");
		UploadRoutes.register(server);
		server.raw("POST", "/", (exchange, body) -> StubServer.send(exchange, 401, "application/json",
				"{\"error\":\"invalid token\"}".getBytes("UTF-8")));
		saveShows(activity, "上传失败");
		UploadRoutes.register(server);
		server.route("POST", "/api/club/auth", r -> {
			throw new RuntimeException("down");
		});
		// A thrown route exception reaches the app as HTTP 500, which the toast reports as the
		// error code.
		saveShows(activity, "修改失败errorCode=500");
		ClubRoutes.register(server);
		activity.findViewById(R.id.event_commit_button).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertNotEquals("idfront-10003", server.find("clubAuths", "userId", "10003").getString("idFront"));
	}

	@Test
	public void clubAuthSkipOpensHome() throws Exception {
		loginAs("10003");
		ClubAuthActivity activity = open(ClubAuthActivity.class, new Intent());
		// Skipping opens HomeActivity and finishes the certification screen.
		activity.findViewById(R.id.skipStep).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void joinByNameReturnsTheOrganisation() throws Exception {
		loginAs("10002");
		ClubJoinActivity activity = open(ClubJoinActivity.class, new Intent());
		((EditText) activity.findViewById(R.id.club_name)).setText("远行旅行社");
		// A known name finishes with RESULT_OK and the organisation's id, name and phone. It also
		// stores the org name in preferences and sets the user's orgId on the server.
		activity.findViewById(R.id.nextStep).performClick();
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("10003", result.getStringExtra("orgId"));
		assertEquals("远行旅行社", result.getStringExtra("orgName"));
		assertEquals("13800000003", result.getStringExtra("tel"));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("远行旅行社", PreferenceUtil.getOrgInfo());
		assertEquals("10003", server.find("users", "userId", "10002").getString("orgId"));
	}

	@Test
	public void joinWithEmptyOrUnknownName() throws Exception {
		loginAs("10002");
		ClubJoinActivity activity = open(ClubJoinActivity.class, new Intent());
		activity.findViewById(R.id.nextStep).performClick();
		// An empty name gives no signal to wait on, so the main looper is run thirty times with 10
		// ms pauses to let any reply or toast appear.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNull(ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.club_name)).setText("无名社");
		activity.findViewById(R.id.nextStep).performClick();
		// An unknown name raises the toast but keeps the screen open, and the user's orgId stays
		// empty.
		waitFor(() -> "组织不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertEquals("", server.find("users", "userId", "10002").getString("orgId"));
	}

	@Test
	public void joinByQrPassesTheScannedOrganisationBack() throws Exception {
		loginAs("10002");
		ClubJoinActivity activity = open(ClubJoinActivity.class, new Intent());
		activity.findViewById(R.id.scan_layout).performClick();
		// Scanning starts CaptureActivity for result with from set to personalInfo. The extras it
		// returns, logo included, are passed back unchanged as this screen's result, and the
		// screen finishes.
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("personalInfo", scan.getStringExtra("from"));
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("orgId", "10003")
				.putExtra("orgName", "远行旅行社").putExtra("tel", "13800000003").putExtra("logo", "logo-key"));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("10003", shadowOf(activity).getResultIntent().getStringExtra("orgId"));
		assertEquals("logo-key", shadowOf(activity).getResultIntent().getStringExtra("logo"));
	}

	private int rows(ClubMebActivity activity) {
		// The list is wrapped in a HeaderViewListAdapter, so counting the wrapped adapter excludes
		// header and footer views.
		return ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.club_meb_list)).getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void membersListedAndTappingOneOpensChat() throws Exception {
		loginAs("10003");
		ClubMebActivity activity = open(ClubMebActivity.class, new Intent());
		waitFor(() -> rows(activity) == 1);
		ListView list = (ListView) activity.findViewById(R.id.club_meb_list);
		// Position 1 is the first member row, since position 0 is the list header.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("王明", ((TextView) row.findViewById(R.id.club_meb_name)).getText().toString());
		assertEquals("导游", ((TextView) row.findViewById(R.id.club_meb_pro)).getText().toString());
		// The chat intent targets the member's user id with isTeam false; a chat built from it
		// shows the member's name as its title.
		list.performItemClick(row, 1, list.getAdapter().getItemId(1));
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("10001", chat.getStringExtra("receiveId"));
		assertFalse(chat.getBooleanExtra("isTeam", true));
		ChatActivity chatActivity = open(ChatActivity.class, chat);
		assertEquals("王明", text(chatActivity, R.id.second_title_text));
	}

	/** Eleven more members of 10003, so its list has a second page of two. */
	private void addMembers() throws Exception {
		// The ids run 30000 to 30009 and then 300010 for i = 10. With the organisation's existing
		// member this makes twelve members.
		for (int i = 0; i < 11; i++) {
			server.list("users").put(new JSONObject().put("userId", "3000" + i).put("nickName", "成员" + i)
					.put("realName", "").put("userType", "personal").put("orgId", "10003"));
		}
	}

	@Test
	public void membersSearchRefreshAndLoadMore() throws Exception {
		addMembers();
		loginAs("10003");
		ClubMebActivity activity = open(ClubMebActivity.class, new Intent());
		waitFor(() -> rows(activity) == 10);
		// Load more adds the second page of two, refresh drops back to the first ten, and typing a
		// query narrows the list to the one matching member.
		activity.onLoadMore();
		waitFor(() -> rows(activity) == 12);
		activity.onRefresh();
		waitFor(() -> rows(activity) == 10);
		((EditText) activity.findViewById(R.id.friendship_query_tv)).setText("王");
		waitFor(() -> rows(activity) == 1);

		loginAs("10001");
		ClubMebActivity member = open(ClubMebActivity.class, new Intent());
		waitFor(() -> rows(member) == 10);
		((EditText) member.findViewById(R.id.friendship_query_tv)).setText("成");
		Thread.sleep(300);
		((EditText) member.findViewById(R.id.friendship_query_tv)).setText("成员1");
		waitFor(() -> rows(member) >= 2);
		assertEquals(2, rows(member));
	}

	@Test
	public void membersLoadMoreAfterFailuresFetchesTheNextPage() throws Exception {
		addMembers();
		loginAs("10003");
		ClubMebActivity activity = open(ClubMebActivity.class, new Intent());
		waitFor(() -> rows(activity) == 10);
		TextView footer = (TextView) activity.findViewById(R.id.hud_text);
		// A failure reply must leave the footer showing the empty-data text, and an HTTP 500 the
		// load-failed text. Neither may advance the page, so after the routes are restored one
		// load-more brings exactly twelve rows.
		server.route("POST", "/api/club/member", r -> { throw new StubServer.Fail("00001", "失败"); });
		activity.onLoadMore();
		waitFor(() -> "暂无数据".equals(footer.getText().toString()));
		server.raw("POST", "/api/club/member", (ex, body) -> StubServer.send(ex, 500, "application/json", "{\"code\":\"1\"}".getBytes("UTF-8")));
		activity.onLoadMore();
		waitFor(() -> "加载失败".equals(footer.getText().toString()));
		ClubRoutes.register(server);
		activity.onLoadMore();
		waitFor(() -> rows(activity) >= 12);
		assertEquals(12, rows(activity));
	}

	@Test
	public void membersWithoutLoginGoToLogin() throws Exception {
		// With no loginAs, the members screen's request cannot be authorised and it must send the
		// user to LoginActivity.
		ClubMebActivity activity = open(ClubMebActivity.class, new Intent());
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chatShowsOrderPartnerAndPicksAProduct() throws Exception {
		ChatActivity activity = open(ChatActivity.class, new Intent().putExtra("receiveId", "10009").putExtra("title", "张三"));
		assertEquals("张三", text(activity, R.id.second_title_text));
		// Picking a product opens MyProductActivity for result with fromChat true; the returned
		// ProductNewInfo's title is shown on the chat screen.
		activity.findViewById(R.id.chat_product_layout).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MyProductActivity.class.getName(), pick.getComponent().getClassName());
		assertTrue(pick.getBooleanExtra("fromChat", false));
		ProductNewInfo product = new ProductNewInfo();
		product.setTitle("北京三日游");
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("productInfo", product));
		assertEquals("北京三日游", text(activity, R.id.chat_product_tv));
	}

	@Test
	public void homeTilesOpenMembersAndJoin() throws Exception {
		loginAs("10001");
		HomeActivity activity = open(HomeActivity.class, new Intent());
		GridView grid = (GridView) activity.findViewById(R.id.home_gridview);
		// performItemClick with a null view relies on position alone: tile 4 opens the member list
		// and tile 7 opens the join screen.
		grid.performItemClick(null, 4, 4);
		assertEquals(ClubMebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		grid.performItemClick(null, 7, 7);
		assertEquals(ClubJoinActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
