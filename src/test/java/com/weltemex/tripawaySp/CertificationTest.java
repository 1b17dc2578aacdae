package com.weltemex.tripawaySp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weltemex.tripawaySp.activity.AuthActivitySuccessStepEnd;
import com.weltemex.tripawaySp.activity.GuideAuthActivity;
import com.weltemex.tripawaySp.activity.JobChooseActivity;
import com.weltemex.tripawaySp.activity.DriverAuthActivityStepOne;
import com.weltemex.tripawaySp.activity.LeaderAuthActivity;
import com.weltemex.tripawaySp.utils.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import server.StubServer;
import server.UploadRoutes;

/** Photos and the guide and leader certification, and the role choice before them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CertificationTest extends AppTest {
	private static int colour;

	/** A small PNG written to the file, a new colour each time (so a new key). */
	static Uri png(File file) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(10, 20, ++colour * 7));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(file);
	}

	/** Picks a picture from the album for the photo slot behind the view. */
	static void pick(Activity activity, int viewId) throws Exception {
		activity.findViewById(viewId).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_pic_album).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, intent.getAction());
		Uri uri = png(File.createTempFile("pick", ".png"));
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** Takes a picture with the camera for the photo slot behind the view. */
	static void shoot(Activity activity, int viewId) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the media scanner, which starting the camera asks for the uri of its file:// output
		ContentProvider scanner = new ContentProvider() {
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return out;
			}

			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
				return null;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String s, String[] a) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String s, String[] a) {
				return 0;
			}
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		scanner.attachInfo(activity, info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, scanner);
		activity.findViewById(viewId).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_pic_camera).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Uri output = intent.getClipData().getItemAt(0).getUri();
		png(new File(output.getPath()));
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
	}

	void uploaded(int toasts) throws Exception {
		waitFor(() -> ShadowToast.shownToastCount() == toasts);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	JSONObject identity(String userId) {
		return server.find("identities", "userId", userId);
	}

	@Test
	public void roleChoiceOpensItsCertification() {
		Intent in = new Intent().putExtra("account", "13800000002").putExtra("password", "abc123")
				.putExtra("regType", "personal");
		JobChooseActivity activity = Robolectric.buildActivity(JobChooseActivity.class, in).setup().get();
		activity.findViewById(R.id.ok).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		RadioGroup choose = (RadioGroup) activity.findViewById(R.id.choose);
		Class<?>[] screens = { DriverAuthActivityStepOne.class, GuideAuthActivity.class, LeaderAuthActivity.class };
		for (int i = 0; i < 3; i++) {
			((RadioButton) choose.getChildAt(i)).setChecked(true);
			activity.findViewById(R.id.ok).performClick();
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertEquals("13800000002", started.getStringExtra("account"));
			assertEquals("abc123", started.getStringExtra("password"));
			assertEquals("personal", started.getStringExtra("regType"));
		}
	}

	@Test
	public void guideRegistersWithThreePhotos() throws Exception {
		Intent in = new Intent().putExtra("account", "13800000002").putExtra("password", "abc123");
		GuideAuthActivity activity = Robolectric.buildActivity(GuideAuthActivity.class, in).setup().get();
		type(activity, R.id.name, "李强");
		type(activity, R.id.ID, "110101199001011234");
		pick(activity, R.id.take_photo);
		uploaded(1);
		pick(activity, R.id.take_photo1);
		uploaded(2);
		assertFalse(activity.findViewById(R.id.nextStep).isEnabled());
		shoot(activity, R.id.take_photo2);
		uploaded(3);
		assertTrue(activity.findViewById(R.id.nextStep).isEnabled());
		type(activity, R.id.ID, "");
		assertFalse(activity.findViewById(R.id.nextStep).isEnabled());
		type(activity, R.id.ID, "110101199001011234");

		activity.findViewById(R.id.nextStep).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent end = shadowOf(activity).getNextStartedActivity();
		assertEquals(AuthActivitySuccessStepEnd.class.getName(), end.getComponent().getClassName());
		assertEquals("guide", end.getStringExtra("from"));
		assertEquals("10002", PreferenceUtil.getUserId());
		JSONObject identity = identity("10002");
		assertEquals("guide", identity.getString("verifyType"));
		assertEquals("李强", identity.getString("realName"));
		for (String key : new String[] { "tourGuideLicense", "idcardFront", "idcardBack" }) {
			assertTrue(UploadRoutes.images.containsKey(identity.getString(key)));
		}
		assertEquals('1', server.find("users", "userId", "10002").getString("certifyCode").charAt(0));
	}

	@Test
	public void refusedGuideIdentityLogsOutInRegistration() throws Exception {
		server.route("POST", "/api/userInfo/identity", r -> {
			throw new StubServer.Fail("00004", "认证未通过");
		});
		Intent in = new Intent().putExtra("account", "13800000001").putExtra("password", "abc123");
		GuideAuthActivity activity = Robolectric.buildActivity(GuideAuthActivity.class, in).setup().get();
		type(activity, R.id.name, "王明");
		type(activity, R.id.ID, "110101198001011234");
		pick(activity, R.id.take_photo);
		uploaded(1);
		pick(activity, R.id.take_photo1);
		uploaded(2);
		pick(activity, R.id.take_photo2);
		uploaded(3);
		activity.findViewById(R.id.nextStep).performClick();
		waitFor(() -> "认证未通过".equals(ShadowToast.getTextOfLatestToast()) && PreferenceUtil.getToken().isEmpty());
		assertTrue(server.sessions.isEmpty());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void guideSavesFromProfile() throws Exception {
		loginAs("10001");
		Intent in = new Intent().putExtra("from", "personalInfo").putExtra("realName", "王明")
				.putExtra("idNo", "110101198001011234").putExtra("idcardFront", "f1")
				.putExtra("idcardBack", "b1").putExtra("tourGuideLicense", "g1");
		GuideAuthActivity activity = Robolectric.buildActivity(GuideAuthActivity.class, in).setup().get();
		assertFalse(activity.findViewById(R.id.name).isEnabled());
		pick(activity, R.id.modify_photo1);
		uploaded(1);
		activity.findViewById(R.id.event_commit_button).performClick();
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("change", false));
		JSONObject identity = identity("10001");
		assertEquals("g1", identity.getString("tourGuideLicense"));
		assertEquals("b1", identity.getString("idcardBack"));
		assertTrue(UploadRoutes.images.containsKey(identity.getString("idcardFront")));
		assertEquals("guide", PreferenceUtil.getOccupationName());
	}

	@Test
	public void failedUploadKeepsTheScreen() throws Exception {
		AtomicInteger uploads = new AtomicInteger();
		server.raw("POST", "/", (exchange, body) -> {
			uploads.incrementAndGet();
			StubServer.send(exchange, 401, "application/json", "{\"error\":\"invalid token\"}".getBytes("UTF-8"));
		});
		Intent in = new Intent().putExtra("account", "13800000002").putExtra("password", "abc123");
		GuideAuthActivity guide = Robolectric.buildActivity(GuideAuthActivity.class, in).setup().get();
		pick(guide, R.id.take_photo);
		waitFor(() -> uploads.get() > 0);
		for (int i = 0; i < 30; i++) {
			waitFor(() -> true);
			Thread.sleep(10);
		}
		assertEquals(0, ShadowToast.shownToastCount());

		LeaderAuthActivity leader = Robolectric.buildActivity(LeaderAuthActivity.class, in).setup().get();
		pick(leader, R.id.take_photo1);
		waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(leader.findViewById(R.id.nextStep).isEnabled());
	}

	@Test
	public void leaderRegistersAndOpensTheEnd() throws Exception {
		Intent in = new Intent().putExtra("account", "13800000002").putExtra("password", "abc123")
				.putExtra("regType", "personal");
		LeaderAuthActivity activity = Robolectric.buildActivity(LeaderAuthActivity.class, in).setup().get();
		type(activity, R.id.name, "李强");
		type(activity, R.id.ID, "110101199001011234");
		pick(activity, R.id.take_photo1);
		uploaded(1);
		assertFalse(activity.findViewById(R.id.nextStep).isEnabled());
		pick(activity, R.id.take_photo2);
		uploaded(2);
		activity.findViewById(R.id.nextStep).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent end = shadowOf(activity).getNextStartedActivity();
		assertEquals(AuthActivitySuccessStepEnd.class.getName(), end.getComponent().getClassName());
		assertEquals("leader", end.getStringExtra("from"));
		assertEquals("13800000002", PreferenceUtil.getAccount());
		assertEquals("abc123", new com.weltemex.tripawaySp.utils.MCryptUtil().Decrypt(PreferenceUtil.getPassword()));
		JSONObject identity = identity("10002");
		assertEquals("leader", identity.getString("verifyType"));
		assertTrue(UploadRoutes.images.containsKey(identity.getString("idcardBack")));
		assertEquals("leader", server.find("users", "userId", "10002").getJSONObject("occupation").getString("name"));
	}

	@Test
	public void leaderSavesFromProfile() throws Exception {
		loginAs("10001");
		Intent in = new Intent().putExtra("from", "personalInfo").putExtra("realName", "王明")
				.putExtra("idNo", "110101198001011234").putExtra("idcardFront", "f1").putExtra("idcardBack", "b1");
		LeaderAuthActivity activity = Robolectric.buildActivity(LeaderAuthActivity.class, in).setup().get();
		assertEquals("王明", ((EditText) activity.findViewById(R.id.name)).getText().toString());
		pick(activity, R.id.modify_photo2);
		uploaded(1);
		activity.findViewById(R.id.event_commit_button).performClick();
		waitFor(activity::isFinishing);
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("change", false));
		JSONObject identity = identity("10001");
		assertEquals("leader", identity.getString("verifyType"));
		assertEquals("f1", identity.getString("idcardFront"));
		assertTrue(UploadRoutes.images.containsKey(identity.getString("idcardBack")));
	}
}
