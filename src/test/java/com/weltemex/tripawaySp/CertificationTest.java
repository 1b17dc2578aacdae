/*
 * Drives the guide, leader and driver certification screens against StubServer. Registration runs
 * pass account and password extras, fill the name and ID fields, add pictures for the photo
 * buttons and submit. They then check the screen that opens next and the identity record stored on
 * the server; each of its image keys must name an upload held in UploadRoutes.images. Profile runs
 * log in first, pass "from" as personalInfo with existing image keys, and expect the screen to
 * finish with a change flag. Failure cases replace server routes to force errors.
 */
package com.weltemex.tripawaySp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weltemex.tripawaySp.activity.AuthActivitySuccessStepEnd;
import com.weltemex.tripawaySp.activity.GuideAuthActivity;
import com.weltemex.tripawaySp.activity.JobChooseActivity;
import com.weltemex.tripawaySp.activity.DriverAuthActivity;
import com.weltemex.tripawaySp.activity.DriverAuthActivityStepOne;
import com.weltemex.tripawaySp.activity.LeaderAuthActivity;
import com.weltemex.tripawaySp.utils.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import server.StubServer;
import server.UploadRoutes;

/** Photos and the guide and leader certification, and the role choice before them. */
public class CertificationTest extends PhotoTest {
	@Test
	public void roleChoiceOpensItsCertification() throws Exception {
		Intent in = new Intent().putExtra("account", "13800000002").putExtra("password", "abc123")
				.putExtra("regType", "personal");
		JobChooseActivity activity = Robolectric.buildActivity(JobChooseActivity.class, in).setup().get();
		// With no radio button checked, ok starts nothing.
		activity.findViewById(R.id.ok).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		RadioGroup choose = (RadioGroup) activity.findViewById(R.id.choose);
		// Indexed in the same order as the radio group's children: child 0 driver, 1 guide, 2
		// leader.
		Class<?>[] screens = { DriverAuthActivityStepOne.class, GuideAuthActivity.class, LeaderAuthActivity.class };
		for (int i = 0; i < 3; i++) {
			((RadioButton) choose.getChildAt(i)).setChecked(true);
			activity.findViewById(R.id.ok).performClick();
			// The same activity is reused for all three clicks; each one must pass account and
			// regType through unchanged.
			Intent started = next(activity, screens[i]);
			assertEquals("13800000002", started.getStringExtra("account"));
			assertEquals("personal", started.getStringExtra("regType"));
		}
	}

	@Test
	public void guideRegistersWithThreePhotos() throws Exception {
		Intent in = new Intent().putExtra("account", "13800000002").putExtra("password", "abc123");
		ActivityController<GuideAuthActivity> screen = Robolectric.buildActivity(GuideAuthActivity.class, in).setup();
		// the screen is made again while the camera is open
		Intent camera = camera(screen.get(), screen.get().findViewById(R.id.take_photo2));
		// recreate destroys the activity and builds a new one. The camera result is then delivered
		// to the new instance, so the screen must still know which photo it was taking after
		// recreation.
		GuideAuthActivity activity = screen.recreate().get();
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		// The upload started by the recreated screen must finish with its success toast before the
		// form is filled.
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		type(activity, R.id.name, "李强");
		type(activity, R.id.ID, "110101199001011234");
		photos(activity, R.id.take_photo);
		// take_photo2 and take_photo are done here, which still leaves next step disabled; it
		// turns on only after take_photo1, the third picture.
		assertFalse(activity.findViewById(R.id.nextStep).isEnabled());
		photos(activity, R.id.take_photo1);
		assertTrue(activity.findViewById(R.id.nextStep).isEnabled());

		activity.findViewById(R.id.nextStep).performClick();
		assertEquals("guide", next(activity, AuthActivitySuccessStepEnd.class).getStringExtra("from"));
		// The server assigns 10002 to the account 13800000002 that registers here.
		assertEquals("10002", PreferenceUtil.getUserId());
		JSONObject identity = identity("10002");
		assertEquals("guide", identity.getString("verifyType"));
		for (String key : new String[] { "tourGuideLicense", "idcardFront", "idcardBack" }) {
			assertTrue(UploadRoutes.images.containsKey(identity.getString(key)));
		}
	}

	@Test
	public void refusedGuideIdentityLogsOutInRegistration() throws Exception {
		// Every identity submission now fails with code 00004 and that message.
		server.route("POST", "/api/userInfo/identity", r -> {
			throw new StubServer.Fail("00004", "认证未通过");
		});
		Intent in = new Intent().putExtra("account", "13800000001").putExtra("password", "abc123");
		GuideAuthActivity activity = Robolectric.buildActivity(GuideAuthActivity.class, in).setup().get();
		type(activity, R.id.name, "王明");
		type(activity, R.id.ID, "110101198001011234");
		photos(activity, R.id.take_photo, R.id.take_photo1, R.id.take_photo2);
		activity.findViewById(R.id.nextStep).performClick();
		// The wait ends only after the failure toast is shown and the stored token has been
		// cleared.
		waitFor(() -> "认证未通过".equals(ShadowToast.getTextOfLatestToast()) && PreferenceUtil.getToken().isEmpty());
		// The session opened by the registration must also be gone from the server, not just
		// locally.
		assertTrue(server.sessions.isEmpty());
		// No next screen may open after the refusal.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void guideSavesFromProfile() throws Exception {
		loginAs("10001");
		Intent in = new Intent().putExtra("from", "personalInfo").putExtra("realName", "王明")
				.putExtra("idNo", "110101198001011234").putExtra("idcardFront", "f1")
				.putExtra("idcardBack", "b1").putExtra("tourGuideLicense", "g1");
		GuideAuthActivity activity = Robolectric.buildActivity(GuideAuthActivity.class, in).setup().get();
		// In profile mode the name comes from the extras and cannot be edited.
		assertFalse(activity.findViewById(R.id.name).isEnabled());
		// Only the front ID card is replaced. The saved identity then keeps the g1 and b1 keys
		// from the extras, and the front key is the new upload's.
		photos(activity, R.id.modify_photo1);
		activity.findViewById(R.id.event_commit_button).performClick();
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("change", false));
		JSONObject identity = identity("10001");
		assertEquals("g1", identity.getString("tourGuideLicense"));
		assertEquals("b1", identity.getString("idcardBack"));
		assertTrue(UploadRoutes.images.containsKey(identity.getString("idcardFront")));
	}

	@Test
	public void failedUploadKeepsTheScreen() throws Exception {
		// Every POST under the root path now gets a 401 JSON reply, so each photo upload fails.
		server.raw("POST", "/", (exchange, body) -> StubServer.send(exchange, 401, "application/json",
				"{\"error\":\"invalid token\"}".getBytes("UTF-8")));
		Intent in = new Intent().putExtra("account", "13800000002").putExtra("password", "abc123");
		for (Class<? extends Activity> screen : Arrays.asList(GuideAuthActivity.class, LeaderAuthActivity.class,
				DriverAuthActivityStepOne.class, DriverAuthActivity.class)) {
			Activity activity = Robolectric.buildActivity(screen, in).setup().get();
			// The expected count is one above the current total, so the wait ends on exactly one
			// new toast.
			int toasts = ShadowToast.shownToastCount() + 1;
			// The leader screen is driven through take_photo1 and the others through take_photo.
			pick(activity, screen == LeaderAuthActivity.class ? R.id.take_photo1 : R.id.take_photo);
			waitFor(() -> ShadowToast.shownToastCount() == toasts);
			assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
			// DriverAuthActivity makes the expression false, so its next step is not checked. For
			// the other screens, next step must stay disabled after a failed upload.
			assertFalse(screen != DriverAuthActivity.class && activity.findViewById(R.id.nextStep).isEnabled());
		}
	}

	@Test
	public void leaderRegistersAndOpensTheEnd() throws Exception {
		Intent in = new Intent().putExtra("account", "13800000002").putExtra("password", "abc123")
				.putExtra("regType", "personal");
		LeaderAuthActivity activity = Robolectric.buildActivity(LeaderAuthActivity.class, in).setup().get();
		type(activity, R.id.name, "李强");
		type(activity, R.id.ID, "110101199001011234");
		photos(activity, R.id.take_photo1);
		// With only take_photo1 done the leader form stays disabled; take_photo2 completes it.
		assertFalse(activity.findViewById(R.id.nextStep).isEnabled());
		photos(activity, R.id.take_photo2);
		activity.findViewById(R.id.nextStep).performClick();
		assertEquals("leader", next(activity, AuthActivitySuccessStepEnd.class).getStringExtra("from"));
		// The password is stored encrypted with MCryptUtil; decrypting it must give back the
		// password from the intent.
		assertEquals("abc123", new com.weltemex.tripawaySp.utils.MCryptUtil().Decrypt(PreferenceUtil.getPassword()));
		JSONObject identity = identity("10002");
		assertEquals("leader", identity.getString("verifyType"));
		assertTrue(UploadRoutes.images.containsKey(identity.getString("idcardBack")));
	}

	@Test
	public void leaderSavesFromProfile() throws Exception {
		loginAs("10001");
		Intent in = new Intent().putExtra("from", "personalInfo").putExtra("realName", "王明")
				.putExtra("idNo", "110101198001011234").putExtra("idcardFront", "f1").putExtra("idcardBack", "b1");
		LeaderAuthActivity activity = Robolectric.buildActivity(LeaderAuthActivity.class, in).setup().get();
		// modify_photo2 replaces only the back of the ID card, so the saved front stays f1.
		photos(activity, R.id.modify_photo2);
		activity.findViewById(R.id.event_commit_button).performClick();
		waitFor(activity::isFinishing);
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("change", false));
		JSONObject identity = identity("10001");
		assertEquals("leader", identity.getString("verifyType"));
		assertEquals("f1", identity.getString("idcardFront"));
		assertTrue(UploadRoutes.images.containsKey(identity.getString("idcardBack")));
	}
}
