/*
 * Drives the driver certification screens under Robolectric against the stub server from the base
 * test. The flow covers picking a city, choosing the car by brand and series, taking car and
 * licence photos, posting the identity, joining an organisation by name or by QR code, and editing
 * the identity from the profile. Each step's test starts its screen with the Intent extras the
 * previous step is asserted to send, so these extras chain step one, step two, step three and the
 * end screen together. Server state such as the car list, the sessions and the user records is
 * changed before or between actions to steer which path a screen takes.
 */
package com.weltemex.tripawaySp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weltemex.tripawaySp.activity.AuthActivitySuccessStepEnd;
import com.weltemex.tripawaySp.activity.DriverAuthActivity;
import com.weltemex.tripawaySp.activity.DriverAuthActivityStepOne;
import com.weltemex.tripawaySp.activity.DriverAuthActivityStepThree;
import com.weltemex.tripawaySp.activity.DriverAuthActivityStepTwo;
import com.weltemex.tripawaySp.activity.HomeActivity;
import com.weltemex.tripawaySp.activity.LocationSelectAreaActivity;
import com.weltemex.tripawaySp.net.Url;
import com.weltemex.tripawaySp.utils.PreferenceUtil;
import com.weltemex.tripawaySp.view.wheelview.WheelView;
import com.weltemex.tripawaySp.zxing.CaptureActivity;
import com.weltemex.tripawaySp.zxing.encode.EncodingHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import server.UploadRoutes;

/** The driver's certification: car, identity, organisation, the profile edit and the QR scanner. */
public class DriverCertificationTest extends PhotoTest {

	@Test
	public void citiesAreChinasAreasWithTheCurrentFirst() {
		// The extra names the current area, which the list is expected to show first among its
		// five entries.
		Intent in = new Intent().putExtra("areaAddress", "四川");
		LocationSelectAreaActivity activity = Robolectric.buildActivity(LocationSelectAreaActivity.class, in)
				.setup().get();
		ListView list = (ListView) activity.findViewById(R.id.area_list);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("四川", list.getAdapter().getItem(0));
		// Tapping position 1 should finish with that entry as the "area" result, so the expected
		// value is read from the adapter itself.
		list.performItemClick(null, 1, 1);
		assertEquals(list.getAdapter().getItem(1), shadowOf(activity).getResultIntent().getStringExtra("area"));
	}

	@Test
	public void stepOneSendsCityCarPlateAndPhotos() throws Exception {
		Intent in = new Intent().putExtra("account", "13800000002").putExtra("password", "abc123");
		DriverAuthActivityStepOne activity = Robolectric.buildActivity(DriverAuthActivityStepOne.class, in)
				.setup().get();
		activity.findViewById(R.id.city_choose).performClick();
		// The city screen is started for a result; handing back an Intent with "area" makes step
		// one take that city as chosen.
		Intent city = next(activity, LocationSelectAreaActivity.class);
		shadowOf(activity).receiveResult(city, Activity.RESULT_OK, new Intent().putExtra("area", "上海"));
		// The car type dialog only opens once the brand list has arrived from the server, so the
		// click is repeated until a dialog exists.
		waitFor(() -> {
			activity.findViewById(R.id.type_choose).performClick();
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) dialog.findViewById(R.id.brand_name)).setCurrentItem(1);
		((WheelView) dialog.findViewById(R.id.serial_name)).setCurrentItem(1);
		dialog.findViewById(R.id.ok_button).performClick();
		// Index 1 on both wheels selects the second brand and its second series; the label joins
		// brand and series with a space.
		assertEquals("丰田 凯美瑞", ((TextView) activity.findViewById(R.id.type)).getText().toString());
		type(activity, R.id.plateNumber, "沪A12345");
		// City, type and plate alone are not enough: the next button stays disabled until a car
		// photo exists.
		assertFalse(activity.findViewById(R.id.nextStep).isEnabled());
		photos(activity, R.id.take_photo);
		assertTrue(activity.findViewById(R.id.nextStep).isEnabled());

		activity.findViewById(R.id.nextStep).performClick();
		Intent two = next(activity, DriverAuthActivityStepTwo.class);
		assertEquals("上海", two.getStringExtra("city"));
		assertEquals("沪A12345", two.getStringExtra("plateNumber"));
		// carSerial carries the chosen series' id, while carName carries the brand alone.
		assertEquals("202", two.getStringExtra("carSerial"));
		assertEquals("丰田", two.getStringExtra("carName"));
	}

	/** Picks the brand at the index in the car type dialog once the brands have come. */
	private void pickBrand(Activity activity, int brand) throws Exception {
		// The same retry as in step one: a click before the brands have loaded shows no dialog.
		waitFor(() -> {
			activity.findViewById(R.id.type_choose).performClick();
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) dialog.findViewById(R.id.brand_name)).setCurrentItem(brand);
		dialog.findViewById(R.id.ok_button).performClick();
	}

	@Test
	public void stepOneKeepsPhotosWhenRemadeAndSendsTheTypedOrBrandOnlyCar() throws Exception {
		// A brand is appended to the server's car list so that index 3 in pickBrand lands on it.
		server.list("cars").put(new JSONObject().put("brandId", "4").put("brandName", "红旗"));
		ActivityController<DriverAuthActivityStepOne> screen = Robolectric.buildActivity(DriverAuthActivityStepOne.class)
				.setup();
		// One photo is taken; add_view then opens a second slot, whose camera request is captured
		// before the activity is recreated.
		photos(screen.get(), R.id.take_photo);
		screen.get().findViewById(R.id.add_view).performClick();
		Intent camera = camera(screen.get(), slot(screen.get(), 1, R.id.take_photo));
		// The camera result is delivered to the recreated instance, which must still show both
		// photo slots filled.
		DriverAuthActivityStepOne activity = screen.recreate().get();
		// Exactly one more toast marks the end of handling the delivered photo.
		int toasts = ShadowToast.shownToastCount() + 1;
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> ShadowToast.shownToastCount() == toasts);
		assertEquals(View.VISIBLE, slot(activity, 0, R.id.photo).getVisibility());
		assertEquals(View.VISIBLE, slot(activity, 1, R.id.photo).getVisibility());

		activity.findViewById(R.id.city_choose).performClick();
		shadowOf(activity).receiveResult(next(activity, LocationSelectAreaActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("area", "上海"));
		type(activity, R.id.plateNumber, "沪A12345");
		// Text typed into the type field also enables the next step and is sent as carName in
		// place of a dialog choice.
		type(activity, R.id.type, "红旗 H9");
		assertTrue(activity.findViewById(R.id.nextStep).isEnabled());
		activity.findViewById(R.id.nextStep).performClick();
		// Both photos are sent as keys: the one taken before recreation and the one delivered
		// after it.
		assertEquals(2, next(activity, DriverAuthActivityStepTwo.class).getStringArrayExtra("carPicKeys").length);
		type(activity, R.id.type, "红旗 H5");
		activity.findViewById(R.id.nextStep).performClick();
		assertEquals("红旗 H5", next(activity, DriverAuthActivityStepTwo.class).getStringExtra("carName"));
		// A brand picked in the dialog after typing replaces the typed name; with only a brand
		// chosen, carSerial is sent as an empty string rather than left out.
		pickBrand(activity, 3);
		activity.findViewById(R.id.nextStep).performClick();
		Intent two = next(activity, DriverAuthActivityStepTwo.class);
		assertEquals("红旗", two.getStringExtra("carName"));
		assertEquals("", two.getStringExtra("carSerial"));
	}

	@Test
	public void stepTwoLogsInPostsTheDriverAndOpensStepThree() throws Exception {
		Intent in = new Intent().putExtra("carPicKeys", new String[] { "car1", "car2" }).putExtra("city", "上海")
				.putExtra("plateNumber", "沪A12345").putExtra("carSerial", "202").putExtra("carName", "丰田")
				.putExtra("account", "13800000002").putExtra("password", "abc123");
		DriverAuthActivityStepTwo activity = Robolectric.buildActivity(DriverAuthActivityStepTwo.class, in)
				.setup().get();
		type(activity, R.id.name, "李强");
		type(activity, R.id.ID, "110101199001011234");
		photos(activity, R.id.take_photo1);
		// Both licence photos are required: with only the first one taken, next stays disabled.
		assertFalse(activity.findViewById(R.id.nextStep).isEnabled());
		photos(activity, R.id.take_photo2);
		activity.findViewById(R.id.nextStep).performClick();
		// Step three receives the car data forwarded unchanged from step one's extras.
		Intent three = next(activity, DriverAuthActivityStepThree.class);
		assertArrayEquals(new String[] { "car1", "car2" }, three.getStringArrayExtra("carPicKeys"));
		assertEquals("丰田", three.getStringExtra("carName"));
		// The step logs in with the passed account and password; afterwards the saved occupation
		// is driver and the server holds user 10002's identity with the forwarded car image keys.
		assertEquals("driver", PreferenceUtil.getOccupationName());
		JSONObject identity = identity("10002");
		assertEquals("driver", identity.getString("verifyType"));
		assertEquals("car2", identity.getJSONArray("carImgs").getString(1));
		// The driving licence field holds a key that the upload route stored, not a local path.
		assertTrue(UploadRoutes.images.containsKey(identity.getString("drivingLicense")));
	}

	@Test
	public void stepThreeJoinsByNameOrSkipsToTheEnd() throws Exception {
		loginAs("10002");
		DriverAuthActivityStepThree activity = Robolectric.buildActivity(DriverAuthActivityStepThree.class)
				.setup().get();
		// With an empty organisation name the step refuses at once with a toast.
		activity.findViewById(R.id.nextStep).performClick();
		assertEquals("组织名称不能为空", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.club_name, "没有这个社");
		activity.findViewById(R.id.nextStep).performClick();
		// An unknown name is checked against the server, so its toast arrives asynchronously.
		waitFor(() -> "组织不存在".equals(ShadowToast.getTextOfLatestToast()));
		activity.findViewById(R.id.skipStep).performClick();
		// Skip goes straight to the end screen, tagged with from=driver.
		assertEquals("driver", next(activity, AuthActivitySuccessStepEnd.class).getStringExtra("from"));
		type(activity, R.id.club_name, "远行旅行社");
		activity.findViewById(R.id.nextStep).performClick();
		// A known name resolves to the organisation's id and stores its name in preferences.
		Intent end = next(activity, AuthActivitySuccessStepEnd.class);
		assertEquals("10003", end.getStringExtra("orgId"));
		assertEquals("远行旅行社", PreferenceUtil.getOrgInfo());
		activity.findViewById(R.id.scan_layout).performClick();
		Intent scan = next(activity, CaptureActivity.class);
		// The text of a scan result is shown back as a toast.
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("text", "远行旅行社"));
		assertEquals("远行旅行社", ShadowToast.getTextOfLatestToast());

		AuthActivitySuccessStepEnd last = Robolectric.buildActivity(AuthActivitySuccessStepEnd.class, end)
				.setup().get();
		// The end screen opens with a dialog showing; its next button starts home and finishes the
		// screen.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		last.findViewById(R.id.nextStep).performClick();
		next(last, HomeActivity.class);
		assertTrue(last.isFinishing());
	}

	@Test
	public void driverEditsTheIdentityFromTheProfile() throws Exception {
		loginAs("10002");
		// from=personalInfo makes the screen open prefilled from these extras, including two
		// existing car image keys.
		Intent in = new Intent().putExtra("from", "personalInfo").putExtra("realName", "李强")
				.putExtra("idNo", "110101199001011234").putExtra("vehicleLicense", "v1")
				.putExtra("drivingLicense", "d1").putExtra("city", "上海").putExtra("plateNumber", "沪A12345")
				.putExtra("carName", "丰田").putStringArrayListExtra("carImgs", new ArrayList<>(Arrays.asList("car1", "car2")));
		server.list("cars").put(new JSONObject().put("brandId", "4").put("brandName", "红旗"));
		ActivityController<DriverAuthActivity> screen = Robolectric.buildActivity(DriverAuthActivity.class, in).setup();
		// A third car slot is added and its camera request captured before recreation, as in step
		// one.
		screen.get().findViewById(R.id.add_view).performClick();
		Intent camera = camera(screen.get(), slot(screen.get(), 2, R.id.take_photo));
		DriverAuthActivity activity = screen.recreate().get();
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		activity.findViewById(R.id.city_choose).performClick();
		Intent city = next(activity, LocationSelectAreaActivity.class);
		shadowOf(activity).receiveResult(city, Activity.RESULT_OK, new Intent().putExtra("area", "四川"));
		photos(activity, R.id.modify_photo1);
		// The licence photo and the second car photo are retaken through their modify buttons.
		photos(activity, slot(activity, 1, R.id.modify_photo));
		pickBrand(activity, 3);
		// With the sessions cleared, the first commit fails with one toast and leaves the screen
		// open; after logging in again, the second commit finishes it.
		server.sessions.clear();
		int toasts = ShadowToast.shownToastCount() + 1;
		activity.findViewById(R.id.event_commit_button).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == toasts);
		loginAs("10002");
		activity.findViewById(R.id.event_commit_button).performClick();
		waitFor(activity::isFinishing);
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("change", false));
		JSONObject identity = identity("10002");
		assertEquals("四川", identity.getString("city"));
		assertEquals("红旗", identity.getString("carName"));
		assertTrue(UploadRoutes.images.containsKey(identity.getString("drivingLicense")));
		// Three car images: the untouched first key kept as it was and the added third one freshly
		// uploaded.
		assertEquals(3, identity.getJSONArray("carImgs").length());
		assertEquals("car1", identity.getJSONArray("carImgs").getString(0));
		assertTrue(UploadRoutes.images.containsKey(identity.getJSONArray("carImgs").getString(2)));
	}

	/** Shows the camera a preview frame (NV21) holding a QR code of the text, or a blank one. */
	private void showCamera(CaptureActivity activity, String text) throws Exception {
		// The activity keeps its Camera in a private field, so reflection fetches it to push
		// frames through the Robolectric shadow.
		Field field = CaptureActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(activity);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// An NV21 frame is a full-size luminance plane followed by a half-size interleaved chroma
		// plane, hence width*height*3/2 bytes; a 640x480 preview gives 307200 + 153600 = 460800.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Every byte set to 0xff makes the luminance plane white, so a frame without text holds
		// nothing to decode.
		Arrays.fill(frame, (byte) 0xff);
		if (text != null) {
			// The code is drawn with a 20-pixel margin on each side; for 640x480, side is 440 and
			// the code covers rows and columns 20 to 459, inside the luminance plane.
			int side = Math.min(size.width, size.height) - 40;
			Bitmap qr = EncodingHandler.createQRCode(text, side);
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					// The low byte of an ARGB pixel is its blue channel, which is 0 for black and
					// 255 for white and is written as luminance.
					frame[(y + 20) * size.width + x + 20] = (byte) (qr.getPixel(x, y) & 0xff);
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	@Test
	public void scannerJoinsTheOrganisationOfTheCard() throws Exception {
		loginAs("10002");
		Intent in = new Intent().putExtra("from", "driver");
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, in).setup().get();
		// A blank frame decodes to nothing and so shows no toast.
		showCamera(activity, null);
		assertEquals(0, ShadowToast.shownToastCount());
		showCamera(activity, "hello");
		// Decoded text that is not an organisation's share link is rejected without a request.
		assertEquals("不是组织的二维码", ShadowToast.getTextOfLatestToast());
		showCamera(activity, Url.ShareUrlOfUser + "99999.html");
		// A user-style share link with an unknown id is looked up on the server, hence the wait.
		waitFor(() -> "组织不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The other link form carries the id in a token parameter; for an existing organisation
		// the scanner joins it, finishes with RESULT_OK and the server records the user's orgId.
		showCamera(activity, "http://www.app.example/site/wap/share.do?token=10003");
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("10003", result.getStringExtra("orgId"));
		assertEquals("远行旅行社", result.getStringExtra("orgName"));
		assertEquals("远行旅行社", result.getStringExtra("text"));
		assertEquals("10003", server.find("users", "userId", "10002").getString("orgId"));

		// A second user scanning the user-style link of the same organisation also gets its id
		// back.
		loginAs("10001");
		CaptureActivity saved = Robolectric.buildActivity(CaptureActivity.class, in).setup().get();
		showCamera(saved, Url.ShareUrlOfUser + "10003.html");
		waitFor(saved::isFinishing);
		assertEquals("10003", shadowOf(saved).getResultIntent().getStringExtra("orgId"));
	}
}
