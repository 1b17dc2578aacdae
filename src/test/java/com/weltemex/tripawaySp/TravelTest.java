/*
 * Tests the travel résumé screen (TravelActivity) and the editors it opens, logged in through
 * loginAs. User 10001 has a filled profile and one experience, and user 10002 has neither. No
 * editor is launched by the system. A test clicks a field, takes the started intent and builds the
 * editor from it, then saves. It passes the editor's result back to the résumé with back() and
 * checks both the server's stored JSON and the résumé's text. Some tests replace server routes to
 * force failures, then restore them with TravelRoutes.register.
 */
package com.weltemex.tripawaySp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weltemex.tripawaySp.activity.AddRelateTravel;
import com.weltemex.tripawaySp.activity.AddTravel;
import com.weltemex.tripawaySp.activity.AddressActivity;
import com.weltemex.tripawaySp.activity.CountryActivity;
import com.weltemex.tripawaySp.activity.LabelActivity;
import com.weltemex.tripawaySp.activity.ModifyInfoActivity;
import com.weltemex.tripawaySp.activity.TravelActivity;
import com.weltemex.tripawaySp.activity.WorkTimeActivity;
import com.weltemex.tripawaySp.bean.Address;
import com.weltemex.tripawaySp.bean.AreaInfo;
import com.weltemex.tripawaySp.bean.Experience;
import com.weltemex.tripawaySp.db.UploadPicturesRecordDB;
import com.weltemex.tripawaySp.utils.PreferenceUtil;
import com.wefika.flowlayout.FlowLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import server.StubServer;
import server.TravelRoutes;

/** The travel résumé: its header fields and their editors, the experiences and their dated details. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TravelTest extends AppTest {

	/**
	 * Runs the full create, start and resume lifecycle with the given intent. This stands in for
	 * the system starting the screen.
	 */
	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Casts to EditText, so it only works on editable fields.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** The screen started by the click on id, checked to be of that class. */
	static Intent started(Activity activity, int id, Class<?> screen) {
		// If the click starts nothing, getNextStartedActivity returns null, and the next line
		// fails with a NullPointerException rather than an assertion.
		click(activity, id);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Hands the result of the screen back to the caller as the system would. */
	static void back(Activity caller, Intent request, Activity screen) {
		// The screen must already have set its result and finished. The result is then delivered
		// to the caller's onActivityResult with the original request intent.
		assertTrue(screen.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/**
	 * This order matches the expected array in the first test: address, work time, tag, service
	 * area, service content, language, education, school.
	 */
	static final int[] HEADER = { R.id.address_txt, R.id.work_time_txt, R.id.label_txt, R.id.service_area_txt,
			R.id.service_content_txt, R.id.language_txt, R.id.education_txt, R.id.school_txt };

	JSONObject user() {
		// Reads user 10001 from the server each time, so assertions see whatever an editor has
		// just saved.
		return server.find("users", "userId", "10001");
	}

	void save(Activity screen) throws Exception {
		// Waits for the screen to finish. A save refused on the screen never finishes it, so those
		// cases go through toastAfterSave instead.
		click(screen, R.id.event_commit_button);
		waitFor(screen::isFinishing);
	}

	static int experiences(TravelActivity travel) {
		// The list carries header and footer views, so only the wrapped adapter's count is the
		// number of experiences.
		return ((HeaderViewListAdapter) list(travel).getAdapter()).getWrappedAdapter().getCount();
	}

	TravelActivity resume(String userId) throws Exception {
		loginAs(userId);
		final TravelActivity travel = start(TravelActivity.class, new Intent());
		// Both the header fields and the first page must have arrived. The wait needs at least one
		// experience, which is why the first test adds experiences for 10002 before resuming as
		// that user.
		waitFor(() -> !text(travel, R.id.work_time_txt).isEmpty() && experiences(travel) > 0);
		return travel;
	}

	@Test
	public void resumeShowsDetailAndPagesExperiences() throws Exception {
		TravelActivity travel = resume("10001");
		String[] shown = { "中国 北京", "10年", "摄影", "北京", "北京", "中文", "本科", "北京大学" };
		for (int i = 0; i < HEADER.length; i++) {
			assertEquals(shown[i], text(travel, HEADER[i]));
		}
		assertEquals(1, experiences(travel));

		for (int i = 0; i < 12; i++) {
			server.list("experiences").put(new JSONObject().put("id", String.valueOf(100 + i)).put("userId", "10002")
					.put("destName", "地点" + i).put("desc", "心得" + i));
		}
		final TravelActivity empty = resume("10002");
		for (int id : HEADER) {
			// Every empty header field shows the same placeholder text.
			assertEquals("未填写", text(empty, id));
		}
		assertEquals(10, experiences(empty));
		View more = empty.findViewById(R.id.xlistview_footer_content);
		final View loading = empty.findViewById(R.id.xlistview_footer_progressbar);
		// The first load-more gets an HTTP 500 response. The progress bar must still hide, and no
		// rows are added.
		server.raw("GET", "/api/myexp", (ex, body) -> StubServer.send(ex, 500, "application/json", "{\"code\":\"1\"}".getBytes("UTF-8")));
		more.performClick();
		waitFor(() -> loading.getVisibility() == View.GONE);
		// The second failure is a normal response carrying error code 00001, which must also end
		// the loading.
		server.route("GET", "/api/myexp", r -> { throw new StubServer.Fail("00001", "失败"); });
		more.performClick();
		waitFor(() -> loading.getVisibility() == View.GONE);
		// With the real routes back, the third click adds the remaining two rows: 10 + 2 = 12.
		TravelRoutes.register(server);
		more.performClick();
		waitFor(() -> loading.getVisibility() == View.GONE);
		assertEquals(12, experiences(empty));
		more.performClick(); // a short page is asked again and merged by id
		// The progress bar shows right after the click, so a new request is made even after a
		// short page.
		assertEquals(View.VISIBLE, loading.getVisibility());
		waitFor(() -> loading.getVisibility() == View.GONE);
		// The repeated page adds no duplicates, so the count stays at 12.
		assertEquals(12, experiences(empty));
	}

	@Test
	public void residenceIsPickedSavedAndShown() throws Exception {
		TravelActivity travel = resume("10001");
		Intent request = started(travel, R.id.address_layout, AddressActivity.class);
		AddressActivity address = start(AddressActivity.class, request);
		click(address, R.id.event_commit_button);
		assertEquals("请选择国家", ShadowToast.getTextOfLatestToast());
		// Clears toasts, so the next assertion cannot pass on the identical earlier toast.
		ShadowToast.reset();
		click(address, R.id.area_layout);
		assertEquals("请选择国家", ShadowToast.getTextOfLatestToast());

		Intent countries = started(address, R.id.country_layout, CountryActivity.class);
		// The country picker receives its rows as the areaList extra. China comes first, and the
		// HK, TW and MO entries are left out.
		ArrayList<AreaInfo> list = countries.getParcelableArrayListExtra("areaList");
		assertEquals("中国", list.get(0).getAreaName());
		for (AreaInfo area : list) {
			assertFalse(area.getAreaId().equals("HK") || area.getAreaId().equals("TW") || area.getAreaId().equals("MO"));
		}
		pick(address, countries, "泰国");
		assertEquals("泰国", text(address, R.id.country_txt));
		// A country with no areas gives a toast and starts no picker.
		click(address, R.id.area_layout);
		assertEquals("暂无地区选择", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(address).getNextStartedActivity());

		pick(address, started(address, R.id.country_layout, CountryActivity.class), "中国");
		// The area picker is CountryActivity as well, started from area_layout after a country is
		// chosen.
		pick(address, started(address, R.id.area_layout, CountryActivity.class), "上海");
		assertEquals("上海", text(address, R.id.area_txt));
		type(address, R.id.address_txt, "南京路1号");
		save(address);
		// Result code 1001 marks a saved address. The street goes into the result and the
		// preferences.
		assertEquals(1001, shadowOf(address).getResultCode());
		Address result = shadowOf(address).getResultIntent().getParcelableExtra("address");
		assertEquals("南京路1号", result.getAddress());
		assertEquals("南京路1号", PreferenceUtil.getAddress());
		// The server's address field holds country and area joined by a space, without the street.
		assertEquals("中国 上海", user().optString("address"));
		back(travel, request, address);
		assertEquals("中国 上海", text(travel, R.id.address_txt));
	}

	/** Opens the picker the caller started, taps the named row and hands its result back. */
	static void pick(Activity caller, Intent request, String name) {
		// Builds the picker from the intent the caller started, rather than letting the system
		// open it.
		CountryActivity country = start(CountryActivity.class, request);
		ListView list = (ListView) country.findViewById(R.id.country_listview);
		int position = 0;
		// Compares the name to each item with String.equals, so the adapter's items must be
		// strings. An unknown name walks past the end and getItem throws.
		while (!name.equals(list.getAdapter().getItem(position))) {
			position++;
		}
		// Clicks with a null view, passing the position as the row id.
		list.performItemClick(null, position, position);
		assertEquals(Activity.RESULT_OK, shadowOf(country).getResultCode());
		Object area = shadowOf(country).getResultIntent().getExtras().get("area");
		// When the request carries a "country" extra, the "area" result is an AreaInfo. Otherwise
		// it is the plain name string.
		assertEquals(name, request.hasExtra("country") ? ((AreaInfo) area).getAreaName() : area);
		back(caller, request, country);
	}

	@Test
	public void workYearsAreSavedAndShown() throws Exception {
		TravelActivity travel = resume("10001");
		Intent request = started(travel, R.id.work_time_layout, WorkTimeActivity.class);
		// The résumé opens the work-time editor with type 0.
		assertEquals(0, request.getIntExtra("type", -1));
		WorkTimeActivity workTime = start(WorkTimeActivity.class, request);
		click(workTime, R.id.event_commit_button);
		// An empty input is refused with a toast, and the screen stays open.
		assertEquals("请输入从业时间", ShadowToast.getTextOfLatestToast());
		assertFalse(workTime.isFinishing());
		type(workTime, R.id.work_time_edt, "12");
		save(workTime);
		assertEquals("12", shadowOf(workTime).getResultIntent().getStringExtra("worktime"));
		assertEquals("12", user().optJSONObject("exts").optString("work_time"));
		back(travel, request, workTime);
		// The server stores the bare number under exts.work_time, while the résumé adds the unit
		// when it shows it.
		assertEquals("12年", text(travel, R.id.work_time_txt));
	}

	static void tap(FlowLayout flow, String name) {
		// Every child of the FlowLayout is cast to TextView. The tag is found by its text, and an
		// unknown name fails with an AssertionError carrying that name.
		for (int i = 0; i < flow.getChildCount(); i++) {
			if (((TextView) flow.getChildAt(i)).getText().toString().equals(name)) {
				flow.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError(name);
	}

	LabelActivity label(Intent request, final int count) throws Exception {
		final LabelActivity label = start(LabelActivity.class, request);
		// Tags arrive from the server after the screen starts, so this waits until exactly count
		// tags are shown.
		waitFor(() -> ((FlowLayout) label.findViewById(R.id.clubtype_flowlayout)).getChildCount() == count);
		return label;
	}

	@Test
	public void interestTagsAreToggledAddedAndSaved() throws Exception {
		TravelActivity travel = resume("10001");
		Intent request = started(travel, R.id.label_layout, LabelActivity.class);
		final LabelActivity label = label(request, 3);
		final FlowLayout flow = (FlowLayout) label.findViewById(R.id.clubtype_flowlayout);
		click(label, R.id.add_label);
		// Adding with an empty input is refused.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// Separated by a full-width comma, this input becomes two tags, so 3 + 2 = 5.
		type(label, R.id.info_edt, "骑行，潜水");
		click(label, R.id.add_label);
		waitFor(() -> flow.getChildCount() == 5);
		// 摄影 was already selected (the résumé showed it), so this tap deselects it, while the next
		// one selects 美食.
		tap(flow, "摄影");
		tap(flow, "美食");
		save(label);
		assertEquals("美食,骑行,潜水", shadowOf(label).getResultIntent().getStringExtra("interest"));
		JSONObject tags = user().optJSONObject("tags");
		assertEquals("[\"美食\",\"骑行\",\"潜水\"]", tags.optJSONArray("interest").toString());
		// The footprint tags are unchanged, so saving replaces only the interest list.
		assertEquals("[\"北京\"]", tags.optJSONArray("footprint").toString());
		back(travel, request, label);
		assertEquals("美食,骑行,潜水", text(travel, R.id.label_txt));

		// the new tags are the user's tags of that type from now on
		label(started(travel, R.id.label_layout, LabelActivity.class), 5);
		// The service-area picker still offers 3, so the added tags are kept only for the interest
		// type.
		label(started(travel, R.id.service_area_layout, LabelActivity.class), 3);
	}

	@Test
	public void languagesEducationAndSchoolAreSavedAndShown() throws Exception {
		TravelActivity travel = resume("10001");
		Intent request = started(travel, R.id.language_layout, LabelActivity.class);
		// Offers 4 languages with 中文 already selected. Tapping 英语 adds it beside 中文.
		LabelActivity label = label(request, 4);
		tap((FlowLayout) label.findViewById(R.id.clubtype_flowlayout), "英语");
		save(label);
		assertEquals("[\"中文\",\"英语\"]", user().optJSONArray("languages").toString());
		back(travel, request, label);
		assertEquals("中文,英语", text(travel, R.id.language_txt));

		request = started(travel, R.id.education_layout, LabelActivity.class);
		// The education picker receives the current value and shows 8 choices. Picking 硕士 replaces
		// 本科.
		assertEquals("本科", request.getStringExtra("education"));
		label = label(request, 8);
		tap((FlowLayout) label.findViewById(R.id.clubtype_flowlayout), "硕士");
		save(label);
		assertEquals("硕士", user().optJSONObject("exts").optString("education"));
		back(travel, request, label);
		assertEquals("硕士", text(travel, R.id.education_txt));

		request = started(travel, R.id.school_layout, ModifyInfoActivity.class);
		// The school editor is ModifyInfoActivity with type 5. It is never built here: the test
		// feeds the résumé result code 1001 with a "school" extra directly.
		assertEquals(5, request.getIntExtra("type", -1));
		shadowOf(travel).receiveResult(request, 1001, new Intent().putExtra("school", "清华大学"));
		assertEquals("清华大学", text(travel, R.id.school_txt));
	}

	static ListView list(TravelActivity travel) {
		return (ListView) travel.findViewById(R.id.my_travels_listview);
	}

	static Experience experience(TravelActivity travel, int position) {
		// Reads from the wrapped adapter so positions count experiences only, not the header.
		return (Experience) ((HeaderViewListAdapter) list(travel).getAdapter()).getWrappedAdapter().getItem(position);
	}

	/** The row of the experience at position, as the list shows it. */
	static View row(TravelActivity travel, int position) {
		ListView list = list(travel);
		// Passing a null convertView makes the adapter build a fresh row, whose buttons act
		// through the adapter's own listeners.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
	}

	static String toastAfterSave(Activity activity) {
		// Clears earlier toasts first, so a save that shows no toast returns null. It is used for
		// saves refused on the screen, which do not finish it.
		ShadowToast.reset();
		click(activity, R.id.event_commit_button);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void experienceIsAddedEditedAndDeleted() throws Exception {
		final TravelActivity travel = resume("10001");
		Intent request = started(travel, R.id.add_travel_txt, AddTravel.class);
		AddTravel add = start(AddTravel.class, request);
		// The destination is checked before the description.
		assertEquals("请输入旅行目的地", toastAfterSave(add));
		type(add, R.id.destName, "西藏");
		assertEquals("请输入旅行心得", toastAfterSave(add));
		type(add, R.id.desc, "布达拉宫");
		save(add);
		assertEquals(1001, shadowOf(add).getResultCode());
		// Result code 1001 marks an added experience. The server gave it id 2, after the existing
		// experience 1.
		assertEquals("2", ((Experience) shadowOf(add).getResultIntent().getParcelableExtra("addresult")).getExperienceId());
		assertEquals("布达拉宫", server.find("experiences", "id", "2").optString("desc"));
		back(travel, request, add);
		assertEquals(2, experiences(travel));

		// The new experience is row 1, after the existing one. Its edit button starts AddTravel
		// with operation "edit".
		row(travel, 1).findViewById(R.id.edit_travel).performClick();
		request = shadowOf(travel).getNextStartedActivity();
		assertEquals("edit", request.getStringExtra("operation"));
		AddTravel edit = start(AddTravel.class, request);
		assertEquals("西藏", text(edit, R.id.destName));
		type(edit, R.id.desc, "拉萨三日");
		save(edit);
		// Result code 1002 marks an edit and 1003 a deletion. The résumé applies each one to its
		// list.
		assertEquals(1002, shadowOf(edit).getResultCode());
		assertEquals("拉萨三日", server.find("experiences", "id", "2").optString("desc"));
		back(travel, request, edit);
		assertEquals("拉萨三日", experience(travel, 1).getDescription());

		row(travel, 1).findViewById(R.id.edit_travel).performClick();
		request = shadowOf(travel).getNextStartedActivity();
		AddTravel delete = start(AddTravel.class, request);
		click(delete, R.id.delete_relative);
		waitFor(delete::isFinishing);
		assertEquals(1003, shadowOf(delete).getResultCode());
		assertNull(server.find("experiences", "id", "2"));
		back(travel, request, delete);
		assertEquals(1, experiences(travel));

		// A row's own delete button removes the experience without opening an editor, and the
		// server loses id 1.
		row(travel, 0).findViewById(R.id.delete_travel).performClick();
		waitFor(() -> experiences(travel) == 0);
		assertNull(server.find("experiences", "id", "1"));
	}

	static File png(File file, int width, int height) throws Exception {
		// Writes a blank PNG of the given size, creating parent directories. Its pixel size is
		// what the saved picture's width and height later show.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** The editor the row starts for the detail at position (the footer position adds one). */
	static Intent detail(TravelActivity travel, int position) {
		// Row 0 is experience 1, which has one detail. So position 0 edits that detail, and
		// position 1 is the footer that adds one.
		ListView details = (ListView) row(travel, 0).findViewById(R.id.show_travels_info_listview);
		details.performItemClick(null, position, position);
		Intent request = shadowOf(travel).getNextStartedActivity();
		assertEquals(AddRelateTravel.class.getName(), request.getComponent().getClassName());
		return request;
	}

	static JSONArray details(AppTest test) {
		// Reads experience 1's details from the server each call, so the latest save is seen.
		return test.server.find("experiences", "id", "1").optJSONArray("details");
	}

	@Test
	public void detailIsAddedWithPhotosAndReviewsEditedAndDeleted() throws Exception {
		TravelActivity travel = resume("10001");
		Intent request = detail(travel, 1);
		assertEquals("add", request.getStringExtra("operation"));
		AddRelateTravel add = start(AddRelateTravel.class, request);
		// The time is required first, then the scale.
		assertEquals("请选择时间", toastAfterSave(add));
		click(add, R.id.timeLayout);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.day_picker_date)).updateDate(2015, 2, 7);
		dialog.findViewById(R.id.ok_button_date).performClick();
		assertEquals("2015-03-07", text(add, R.id.time_txt));
		assertEquals("请输入规模", toastAfterSave(add));
		type(add, R.id.scale_people, "20");

		ListView reviews = (ListView) add.findViewById(R.id.review_listview);
		// Position 0 of the review list is the input form. review_add appends the typed review,
		// making two rows.
		View form = reviews.getAdapter().getView(0, null, reviews);
		((EditText) form.findViewById(R.id.review_name_edt)).setText("李女士");
		((EditText) form.findViewById(R.id.review_content_edt)).setText("很满意");
		form.findViewById(R.id.review_add).performClick();
		assertEquals(2, reviews.getAdapter().getCount());

		// Installs CommunityTest.MediaScanner as the content provider for MediaStore.AUTHORITY
		// before any photo is taken.
		Robolectric.buildContentProvider(CommunityTest.MediaScanner.class).create(MediaStore.AUTHORITY);
		click(add, R.id.layout_photo_by_phone_taken_container);
		Intent camera = shadowOf(add).getNextStartedActivity();
		// The camera intent names the output file. The test writes a 30x20 PNG there, then returns
		// RESULT_OK with no data, since the file is already known.
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(new File(photo.getPath()).getParentFile().isDirectory());
		png(new File(photo.getPath()), 30, 20);
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		// The camera photo's Uri is recorded in upload_pictures_record.
		Cursor record = new UploadPicturesRecordDB().getReadableDatabase().rawQuery(
				"SELECT uri FROM upload_pictures_record", null);
		assertTrue(record.moveToFirst());
		assertEquals(photo.toString(), record.getString(0));
		click(add, R.id.layout_photo_by_album_taken_container);
		Intent album = shadowOf(add).getNextStartedActivity();
		File picked = png(new File(add.getCacheDir(), "picked.png"), 40, 10);
		// The album result carries the picked file's Uri in its data, here a 40x10 PNG.
		shadowOf(add).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		save(add);
		Experience result = shadowOf(add).getResultIntent().getParcelableExtra("experience");
		assertEquals(2, result.getExpDetail().size());
		JSONObject saved = details(this).optJSONObject(1);
		assertEquals("20150307", saved.optString("travelTime"));
		assertEquals("20", saved.optString("scale"));
		assertEquals("李女士", saved.optJSONArray("appraise").optJSONObject(0).optString("name"));
		assertEquals(2, saved.optJSONArray("pics").length());
		// The saved sizes are the PNGs' pixel sizes: 30 wide for the camera photo and 10 high for
		// the album photo.
		assertEquals("30", saved.optJSONArray("pics").optJSONObject(0).optString("width"));
		assertEquals("10", saved.optJSONArray("pics").optJSONObject(1).optString("height"));
		back(travel, request, add);
		ListView shown = (ListView) row(travel, 0).findViewById(R.id.show_travels_info_listview);
		assertEquals("2015-03-07", ((TextView) shown.getAdapter().getView(1, null, shown)
				.findViewById(R.id.travel_detail_time)).getText().toString());

		// the new day holds its keys: one more picture keeps them
		AddRelateTravel more = start(AddRelateTravel.class, detail(travel, 1));
		// A 50x10 album picture on the same new day adds a third entry to its pics: 2 + 1 = 3.
		click(more, R.id.layout_photo_by_album_taken_container);
		shadowOf(more).receiveResult(shadowOf(more).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png(new File(more.getCacheDir(), "more.png"), 50, 10))));
		save(more);
		assertEquals(3, details(this).optJSONObject(1).optJSONArray("pics").length());

		request = detail(travel, 0);
		AddRelateTravel edit = start(AddRelateTravel.class, request);
		assertEquals("2015-03-07", text(edit, R.id.time_txt));
		// The existing detail loads with scale 12 from the server data.
		assertEquals("12", text(edit, R.id.scale_people));
		type(edit, R.id.scale_people, "15");
		// a refused save, then a second one
		AtomicInteger refused = new AtomicInteger();
		// Every save is refused with error 00001, and the refusals are counted. The wait below
		// ensures the request reached the route before the real routes are restored.
		server.route("POST", "/api/myexp/detail", r -> {
			refused.incrementAndGet();
			throw new StubServer.Fail("00001", "失败");
		});
		click(edit, R.id.event_commit_button);
		waitFor(() -> refused.get() == 1);
		TravelRoutes.register(server);
		save(edit);
		assertEquals("15", details(this).optJSONObject(0).optString("scale"));
		// The detail still holds one review, so re-saving after a failure does not duplicate
		// reviews.
		assertEquals(1, details(this).optJSONObject(0).optJSONArray("appraise").length());
		// edited again, the day sends its picture once
		back(travel, request, edit);
		edit = start(AddRelateTravel.class, detail(travel, 0));
		save(edit);
		// After another save the day still lists exp1.png once. The server keeps a single picture
		// entry with its stored 640x480 size.
		assertEquals("[exp1.png]", ((Experience) shadowOf(edit).getResultIntent().getParcelableExtra("experience"))
				.getExpDetail().get(0).getPhotoList().toString());
		assertEquals("[{\"url\":\"exp1.png\",\"width\":\"640\",\"height\":\"480\",\"desc\":\"\"}]",
				details(this).optJSONObject(0).optJSONArray("pics").toString());

		// Position 1 is the day added above. Deleting it leaves one detail, both on the server and
		// in the returned experience.
		AddRelateTravel delete = start(AddRelateTravel.class, detail(travel, 1));
		click(delete, R.id.delete_relatetravel);
		waitFor(delete::isFinishing);
		assertEquals(1, details(this).length());
		assertEquals(1, ((Experience) shadowOf(delete).getResultIntent().getParcelableExtra("experience")).getExpDetail().size());
	}
}
