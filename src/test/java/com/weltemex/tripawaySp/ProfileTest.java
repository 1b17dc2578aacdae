/*
 * Exercises the profile screen, which loads the server's copy of the user and shows nickname,
 * introduction, verification states, identity, affiliation and travel rows. Each change (avatar,
 * nickname, school, e-mail, identity, affiliation) goes through another screen, whose result comes
 * back through the activity's result handling. profile() logs in, copies the certify code and
 * organisation name into preferences, and waits until the title is set. The tests drive each
 * follow-up screen themselves, hand its result intent back with receiveResult, and check both the
 * views and the stub server's records. Media answers the media store calls that album and camera
 * picks make.
 */
package com.weltemex.tripawaySp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.weltemex.tripawaySp.activity.ClubAuthActivity;
import com.weltemex.tripawaySp.activity.ClubJoinActivity;
import com.weltemex.tripawaySp.activity.DriverAuthActivity;
import com.weltemex.tripawaySp.activity.EditPhoneNumberActivity;
import com.weltemex.tripawaySp.activity.EditUserInfoActivity;
import com.weltemex.tripawaySp.activity.GuideAuthActivity;
import com.weltemex.tripawaySp.activity.HomeActivity;
import com.weltemex.tripawaySp.activity.JobChooseActivity;
import com.weltemex.tripawaySp.activity.ModifyInfoActivity;
import com.weltemex.tripawaySp.activity.TravelActivity;
import com.weltemex.tripawaySp.bean.UserInfo;
import com.weltemex.tripawaySp.db.UserInfoDB;
import com.weltemex.tripawaySp.utils.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import server.UploadRoutes;

/**
 * Native graphics keeps real pixels in bitmaps, which the QR decoding and the saved PNG check rely
 * on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {

	/** Logs in as LoginActivity does (certifyCode, orgInfo) and opens the profile once the server's copy is shown. */
	private EditUserInfoActivity profile(String userId) throws Exception {
		loginAs(userId);
		JSONObject user = server.find("users", "userId", userId);
		// Both values are stored before the screen is built, so it starts from the same
		// preferences a real login leaves.
		PreferenceUtil.setCertifyCode(user.optString("certifyCode"));
		PreferenceUtil.setOrgInfo(orgName(user));
		final EditUserInfoActivity activity = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
		// The title is filled only when the user reply is applied, so a non-empty title shows the
		// server's copy is on screen.
		waitFor(() -> text(activity, R.id.second_title_text).length() > 0);
		return activity;
	}

	private String orgName(JSONObject user) {
		// An organisation is itself a user record; its name is that record's nickName, or empty
		// when orgId matches no user.
		JSONObject org = server.find("users", "userId", user.optString("orgId"));
		return org == null ? "" : org.optString("nickName");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String decode(Bitmap bitmap) throws Exception {
		// Copies the pixels into an int array for ZXing's luminance source. The pure-barcode hint
		// suits the card's plain, unrotated code. decode throws when no code is found, so a
		// missing QR fails the test.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}

	/** The device's media store: the picked image's file, and the scan the camera intent asks for. */
	public static class Media extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query returns one row whose DATA column is a path built from the Uri's last
			// segment; a pick of media item 7 resolves to 7.jpg under DCIM.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { "/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg" });
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Any call returns the same media Uri as EXTRA_STREAM, whatever the method or arg.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/9"));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void homeHeaderOpensProfileShowingServerUser() throws Exception {
		EditUserInfoActivity activity = profile("10001");
		// The home header click only has to start the profile screen; the values checked below
		// come from the profile opened above.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_user_layout).performClick();
		assertEquals(EditUserInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		assertEquals("导游小王", text(activity, R.id.nick_name_txt));
		assertEquals("十年导游经验", text(activity, R.id.introduce_txt));
		assertEquals("个人信息", text(activity, R.id.second_title_text));
		assertEquals("身份认证", text(activity, R.id.identity_approve_title));
		// For this user the phone and identity rows read verified and the e-mail row does not.
		assertEquals("已认证", text(activity, R.id.phone_approve_tv));
		assertEquals("13800000001", text(activity, R.id.phone_approve_txt));
		assertEquals("未认证", text(activity, R.id.emall_approve_tv));
		assertEquals("已认证", text(activity, R.id.identity_approve_tv));
		// The affiliation row's second child holds the organisation name that profile() looked up
		// from orgId.
		assertEquals("远行旅行社", ((TextView) ((RelativeLayout) activity.findViewById(R.id.affiliated_layout)).getChildAt(1)).getText());

		EditUserInfoActivity driver = profile("10002");
		// An empty introduction shows the placeholder text instead.
		assertEquals("未填写", text(driver, R.id.introduce_txt));

		EditUserInfoActivity org = profile("10003");
		// An organisation account gets the company titles and has no affiliation or travel rows.
		assertEquals("企业信息", text(org, R.id.second_title_text));
		assertEquals("企业认证", text(org, R.id.identity_approve_title));
		assertEquals(View.GONE, org.findViewById(R.id.affiliated_layout).getVisibility());
		assertEquals(View.GONE, org.findViewById(R.id.travel_layout).getVisibility());

		// a reply without the user leaves the rows as laid out
		AtomicInteger replies = new AtomicInteger();
		// The route answers every user id with a cats array and a counter but no user object. It
		// counts the replies so the test knows one arrived.
		server.route("GET", "/api/userInfo/*", r -> new JSONObject().put("cats", new JSONArray()).put("guide", replies.incrementAndGet()));
		EditUserInfoActivity bare = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
		waitFor(() -> replies.get() > 0);
		// One reply proves only that the request finished. The loop lets queued work run thirty
		// more times over roughly 300 ms before checking that nothing was applied.
		for (int i = 0; i < 30; i++) {
			waitFor(() -> true);
			Thread.sleep(10);
		}
		assertEquals("", text(bare, R.id.nick_name_txt));
	}

	@Test
	public void avatarFromAlbumOrCameraIsCroppedUploadedAndSaved() throws Exception {
		// Mounted storage and the Media provider must be in place before the screen handles a
		// pick.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		EditUserInfoActivity activity = profile("10001");

		activity.findViewById(R.id.user_icon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_pic_album).performClick();
		Intent album = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// The album result starts the crop on the picked Uri itself.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, shadowOf(activity).getNextStartedActivity().getData());

		// a cancelled camera starts no crop
		activity.findViewById(R.id.user_icon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_pic_camera).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A cancelled result with null data must start nothing.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.user_icon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_pic_camera).performClick();
		camera = shadowOf(activity).getNextStartedActivity();
		// An OK camera result with no data crops the file the camera was told to write.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// That file lies in a tripaway folder, named with fourteen digits followed by photo.jpg;
		// the crop asks for a width of 150.
		assertTrue(crop.getData().getPath().matches(".*/tripaway/\\d{14}photo\\.jpg"));
		assertEquals(150, crop.getIntExtra("outputX", 0));

		// The crop returns its bitmap in the data extra. The e-mail state text is blanked first,
		// so the wait below can tell when the view has been refreshed after the save.
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
		((TextView) activity.findViewById(R.id.emall_approve_tv)).setText("");
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, cropped);
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// the save sends the unverified e-mail along: it stays unverified
		waitFor(() -> text(activity, R.id.emall_approve_tv).length() > 0);
		assertEquals("未认证", text(activity, R.id.emall_approve_tv));
		// The save leaves the certify code as it was.
		assertEquals("101", server.find("users", "userId", "10001").optString("certifyCode"));
		// The avatar key was stored by the upload route, and the same key is written to the server
		// user, the local UserInfoDB row and preferences.
		String avatar = server.find("users", "userId", "10001").optString("avatar");
		assertTrue(UploadRoutes.images.containsKey(avatar));
		assertEquals(avatar, UserInfoDB.getInstance().queryUserInfoById("10001").getAvatar());
		assertEquals(avatar, PreferenceUtil.getString("avatar"));
		boolean sent = false;
		// The change is announced by a broadcast with the modifyUserInfo action; finding it
		// anywhere among the sent broadcasts is enough.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			sent |= "com.weltemex.modifyUserInfo".equals(intent.getAction());
		}
		assertTrue(sent);
	}

	@Test
	public void nicknameAndSchoolAreEditedAndReturned() throws Exception {
		EditUserInfoActivity profile = profile("10001");
		profile.findViewById(R.id.nick_layout).performClick();
		Intent started = shadowOf(profile).getNextStartedActivity();
		// Type 0 selects nickname editing, and the editor opens with the current nickname.
		assertEquals(0, started.getIntExtra("type", -1));

		ModifyInfoActivity modify = Robolectric.buildActivity(ModifyInfoActivity.class, started).setup().get();
		EditText edit = (EditText) modify.findViewById(R.id.modify_info_edt);
		assertEquals("导游小王", edit.getText().toString());
		// A name of only spaces is refused like an empty one, and the editor stays open.
		edit.setText(" ");
		modify.findViewById(R.id.event_commit_button).performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		assertFalse(modify.isFinishing());

		edit.setText("王导");
		modify.findViewById(R.id.event_commit_button).performClick();
		// The editor finishes only after the server save, so the stored nickName can be checked
		// straight after.
		waitFor(modify::isFinishing);
		assertEquals("王导", server.find("users", "userId", "10001").optString("nickName"));
		Intent result = shadowOf(modify).getResultIntent();
		// The editor returns code 1001; handing that result to the profile updates the nickname
		// row.
		assertEquals(1001, shadowOf(modify).getResultCode());
		shadowOf(profile).receiveResult(started, 1001, result);
		assertEquals("王导", text(profile, R.id.nick_name_txt));

		// the travel profile's school: result 1001 "school", stored with the user's exts
		Intent school = new Intent(RuntimeEnvironment.getApplication(), ModifyInfoActivity.class).putExtra("type", 5);
		modify = Robolectric.buildActivity(ModifyInfoActivity.class, school).setup().get();
		((EditText) modify.findViewById(R.id.modify_info_edt)).setText("复旦大学");
		modify.findViewById(R.id.event_commit_button).performClick();
		waitFor(modify::isFinishing);
		assertEquals("复旦大学", shadowOf(modify).getResultIntent().getStringExtra("school"));
		assertEquals("复旦大学", server.find("users", "userId", "10001").optJSONObject("exts").optString("school"));
	}

	@Test
	public void emailIsVerifiedWithCodeAndSaved() throws Exception {
		EditUserInfoActivity profile = profile("10002");
		profile.findViewById(R.id.emall_approve_layout).performClick();
		Intent started = shadowOf(profile).getNextStartedActivity();
		// Type 1 selects e-mail editing.
		assertEquals(1, started.getIntExtra("type", -1));

		final EditPhoneNumberActivity edit = Robolectric.buildActivity(EditPhoneNumberActivity.class, started).setup().get();
		EditText account = (EditText) edit.findViewById(R.id.edit_phone_account_edt);
		EditText code = (EditText) edit.findViewById(R.id.edit_phone_code_edt);
		// An address with nothing after the @ is refused before any code is sent.
		account.setText("driver@");
		edit.findViewById(R.id.edit_phone_send_tv).performClick();
		assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());

		account.setText("guide@example.com");
		edit.findViewById(R.id.edit_phone_send_tv).performClick();
		// An address already used by another account still gets a code, but the commit is refused.
		waitFor(() -> server.codes.containsKey("bind:guide@example.com"));
		code.setText(server.codes.get("bind:guide@example.com"));
		edit.findViewById(R.id.edit_phone_commit_btn).performClick();
		waitFor(() -> "该账号已被使用".equals(ShadowToast.getTextOfLatestToast()));

		account.setText("li@example.com");
		edit.findViewById(R.id.edit_phone_send_tv).performClick();
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		String sent = server.codes.get("bind:li@example.com");
		// Any code other than the one sent; if the sent code happens to be 123456, 654321 is used
		// instead.
		code.setText(sent.equals("123456") ? "654321" : "123456");
		edit.findViewById(R.id.edit_phone_commit_btn).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());

		// With the right code the editor finishes OK, and handing its result to the profile makes
		// the profile save the address.
		code.setText(sent);
		edit.findViewById(R.id.edit_phone_commit_btn).performClick();
		waitFor(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		shadowOf(profile).receiveResult(started, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject user = server.find("users", "userId", "10002");
		assertEquals("li@example.com", user.optString("email"));
		// Once the e-mail is verified, the stored certify code becomes 011.
		assertEquals("011", user.optString("certifyCode"));
		assertEquals("li@example.com", text(profile, R.id.emall_approve_txt));
		assertEquals("已认证", text(profile, R.id.emall_approve_tv));
	}

	@Test
	public void identityRowOpensMatchingScreenAndReloadsOnChange() throws Exception {
		// A guide identity is added for user 10001 before the profile loads, with the fields the
		// guide screen then receives as extras.
		server.list("identities").put(new JSONObject().put("userId", "10001").put("verifyType", "guide")
				.put("realName", "王明").put("idNo", "110101199001011234").put("idcardFront", "f").put("idcardBack", "b")
				.put("tourGuideLicense", "t"));
		final EditUserInfoActivity profile = profile("10001");
		// The identity arrives in a separate reply, so the row is clicked again until it leads to
		// the guide screen.
		waitFor(() -> {
			profile.findViewById(R.id.identity_approve_layout).performClick();
			Intent next = shadowOf(profile).getNextStartedActivity();
			return next.getComponent().getClassName().equals(GuideAuthActivity.class.getName());
		});
		// The guide screen was started for a result, so its intent is read back from the
		// for-result record.
		Intent guide = shadowOf(profile).peekNextStartedActivityForResult().intent;
		assertEquals("personalInfo", guide.getStringExtra("from"));
		assertEquals("t", guide.getStringExtra("tourGuideLicense"));
		assertEquals("110101199001011234", guide.getStringExtra("idNo"));

		// the certification reports a change: the identity is read again
		server.find("identities", "userId", "10001").put("verifyType", "driver").put("plateNumber", "京A12345");
		shadowOf(profile).receiveResult(guide, Activity.RESULT_OK, new Intent().putExtra("change", true));
		waitFor(() -> {
			profile.findViewById(R.id.identity_approve_layout).performClick();
			return shadowOf(profile).getNextStartedActivity().getComponent().getClassName().equals(DriverAuthActivity.class.getName());
		});

		EditUserInfoActivity person = profile("10002");
		// A user with no identity is sent to choose a job, with from set to reg.
		person.findViewById(R.id.identity_approve_layout).performClick();
		Intent job = shadowOf(person).getNextStartedActivity();
		assertEquals(JobChooseActivity.class.getName(), job.getComponent().getClassName());
		assertEquals("reg", job.getStringExtra("from"));

		EditUserInfoActivity org = profile("10003");
		// An organisation goes to club certification with tagInfo 0, and the profile finishes.
		org.findViewById(R.id.identity_approve_layout).performClick();
		Intent club = shadowOf(org).getNextStartedActivity();
		assertEquals(ClubAuthActivity.class.getName(), club.getComponent().getClassName());
		assertEquals("0", club.getStringExtra("tagInfo"));
		assertTrue(org.isFinishing());
	}

	@Test
	public void travelAndAffiliationRows() throws Exception {
		EditUserInfoActivity profile = profile("10002");
		profile.findViewById(R.id.travel_layout).performClick();
		Intent travel = shadowOf(profile).getNextStartedActivity();
		assertEquals(TravelActivity.class.getName(), travel.getComponent().getClassName());
		// The travel screen receives the loaded user as a Parcelable.
		assertEquals("10002", ((UserInfo) travel.getParcelableExtra("userInfo")).getUserId());

		// With no affiliation the row opens the join screen. Its OK result fills in the
		// organisation name and at once shows the club sheet with the returned phone.
		profile.findViewById(R.id.affiliated_layout).performClick();
		Intent join = shadowOf(profile).getNextStartedActivity();
		assertEquals(ClubJoinActivity.class.getName(), join.getComponent().getClassName());
		shadowOf(profile).receiveResult(join, Activity.RESULT_OK, new Intent().putExtra("orgId", "10003")
				.putExtra("orgName", "远行旅行社").putExtra("tel", "13800000003").putExtra("logo", ""));
		assertEquals("远行旅行社", ((TextView) ((RelativeLayout) profile.findViewById(R.id.affiliated_layout)).getChildAt(1)).getText());
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		assertEquals("13800000003", ((TextView) sheet.findViewById(R.id.club_tel)).getText().toString());

		// already affiliated: the sheet, no join screen
		EditUserInfoActivity guide = profile("10001");
		guide.findViewById(R.id.affiliated_layout).performClick();
		assertNull(shadowOf(guide).getNextStartedActivity());
		assertEquals("远行旅行社", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.club_name)).getText().toString());
	}

	@Test
	public void businessCardShowsAndSavesQr() throws Exception {
		// With storage unmounted, the save button only shows the storage-unavailable toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		EditUserInfoActivity profile = profile("10001");
		profile.findViewById(R.id.business_card_right_arrow).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.product_service_share_button).performClick();
		assertEquals("存储卡不可用", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		profile.findViewById(R.id.business_card_right_arrow).performClick();
		Dialog card = ShadowDialog.getLatestDialog();
		assertEquals("导游小王", ((TextView) card.findViewById(R.id.club_name)).getText().toString());
		Bitmap shown = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
		// The QR holds the share page address with the user id as its token.
		assertEquals("http://www.app.example/site/wap/share.do?token=10001", decode(shown));

		// Saving writes exactly one PNG into myImage on external storage, and the toast names that
		// folder. Decoding the saved file gives the same text as the code shown on the card.
		card.findViewById(R.id.product_service_share_button).performClick();
		File dir = new File(Environment.getExternalStorageDirectory(), "myImage");
		assertEquals("已保存在目录" + dir.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		byte[] png = Files.readAllBytes(files[0].toPath());
		Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertNotNull(saved);
		assertEquals(decode(shown), decode(saved));
	}
}
