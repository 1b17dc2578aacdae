/*
 * Exercises the community area reached from the home grid: switching between the micro blog and
 * go-with tabs, adding a micro blog photo by camera or album with a crop step, paging the go-with
 * lists and opening a detail, and the about page. Robolectric only records the intents an activity
 * starts, so each test reads the recorded intent and builds the target activity from it. idle
 * advances the main looper's clock so delayed UI work also runs. MediaScanner is registered under
 * MediaStore's authority only in the photo test.
 */
package com.weltemex.tripawaySp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltemex.tripawaySp.activity.CommunityActivity;
import com.weltemex.tripawaySp.activity.GoWithDetailActivity;
import com.weltemex.tripawaySp.activity.HomeActivity;
import com.weltemex.tripawaySp.activity.MicroBlogPublishedActivity;
import com.weltemex.tripawaySp.activity.SettingAboutAppActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

public class CommunityTest extends AppTest {

	/** The system's media store as the camera intent's file Uri needs it: a scanned file keeps its Uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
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
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private void idle() {
		// idleFor moves the clock forward one second and runs every task that falls due in that
		// time, not only those due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private CommunityActivity community() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((GridView) home.findViewById(R.id.home_gridview)).performItemClick(null, 5, 5);
		// getNextStartedActivity removes the intent it returns, so each started screen is read
		// once.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(CommunityActivity.class.getName(), intent.getComponent().getClassName());
		CommunityActivity activity = Robolectric.buildActivity(CommunityActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	@Test
	public void communitySwitchesBetweenMicroBlogAndGoWith() throws Exception {
		CommunityActivity activity = community();
		assertTrue(activity.findViewById(R.id.addPhotoBtn).isShown());
		// The go-with pager does not exist in the view tree until the right tab has been chosen.
		assertNull(activity.findViewById(R.id.go_with_viewpager));
		activity.findViewById(R.id.community_right_rb).performClick();
		idle();
		assertTrue(activity.findViewById(R.id.go_with_viewpager).isShown());
		assertFalse(activity.findViewById(R.id.addPhotoBtn).isShown());
		activity.findViewById(R.id.community_left_rb).performClick();
		idle();
		assertTrue(activity.findViewById(R.id.addPhotoBtn).isShown());
		// After switching back, both views still exist and the inactive one is only hidden.
		assertFalse(activity.findViewById(R.id.go_with_viewpager).isShown());
	}

	/**
	 * Opens the publish screen from the last started intent and checks it shows exactly one photo
	 * whose pixels equal the given bitmap.
	 */
	private void assertPublished(Activity activity, Bitmap bitmap) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MicroBlogPublishedActivity.class.getName(), intent.getComponent().getClassName());
		MicroBlogPublishedActivity published = Robolectric.buildActivity(MicroBlogPublishedActivity.class, intent).setup().get();
		assertEquals("发布微游记", ((TextView) published.findViewById(R.id.second_title_text)).getText().toString());
		GridView photos = (GridView) published.findViewById(R.id.micro_blog_published_gv);
		assertEquals(1, photos.getAdapter().getCount());
		ImageView photo = (ImageView) photos.getAdapter().getView(0, null, photos).findViewById(R.id.item_blog_photo);
		// sameAs compares size, config and pixels, so the two colours used below cannot be
		// confused.
		assertTrue(bitmap.sameAs(((BitmapDrawable) photo.getDrawable()).getBitmap()));
	}

	@Test
	public void microBlogCameraOrAlbumThenCropOpensThePublishScreen() throws Exception {
		// without storage neither the camera nor the album opens
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		CommunityActivity bare = community();
		for (int option : new int[] { R.id.layout_photo_by_phone_taken_container, R.id.layout_photo_by_album_taken_container }) {
			int toasts = ShadowToast.shownToastCount();
			bare.findViewById(R.id.addPhotoBtn).performClick();
			idle();
			bare.findViewById(option).performClick();
			idle();
			assertNull(shadowOf(bare).getNextStartedActivity());
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals("无sd卡", ShadowToast.getTextOfLatestToast());
		}

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The provider is registered before the activity is built, and the camera path resolves
		// its file Uri through it.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		CommunityActivity activity = community();
		View overlay = activity.findViewById(R.id.topPhotoLayout);
		activity.findViewById(R.id.addPhotoBtn).performClick();
		idle();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		activity.findViewById(R.id.layout_photo_by_phone_taken_container).performClick();
		idle();
		// Choosing an option hides the photo overlay again.
		assertEquals(View.GONE, overlay.getVisibility());
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Clearing the recorded intents makes the next getNextStartedActivityForResult return the
		// crop request and not the camera request again.
		shadowOf(activity).clearNextStartedActivities();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A cancelled camera result starts nothing, not even a crop.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).clearNextStartedActivities();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop must work on the same Uri the camera was told to write to.
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
		Bitmap shot = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		shot.eraseColor(0xFF336699);
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		assertPublished(activity, shot);

		activity.findViewById(R.id.addPhotoBtn).performClick();
		idle();
		activity.findViewById(R.id.layout_photo_by_album_taken_container).performClick();
		idle();
		Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).clearNextStartedActivities();
		// The album goes through GET_CONTENT and asks for the crop itself, so its result goes
		// straight to the publish screen with no separate crop step.
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// The album request asks for an 80-pixel wide output, matching the 80×80 test bitmaps.
		assertEquals(80, album.getIntExtra("outputX", 0));
		Bitmap picked = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		picked.eraseColor(0xFF993366);
		shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("data", picked));
		assertPublished(activity, picked);

		// a picker that ignores the crop returns only the picture's address
		activity.findViewById(R.id.addPhotoBtn).performClick();
		idle();
		activity.findViewById(R.id.layout_photo_by_album_taken_container).performClick();
		idle();
		album = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).clearNextStartedActivities();
		File file = new File(activity.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG at quality 100 is lossless, so the picture loaded from the file has the same pixels
		// as picked.
		picked.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// This result has no data extra, only the file Uri, which the screen must load itself.
		shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertPublished(activity, picked);
	}

	@Test
	public void goWithTabsPagesAndDetail() throws Exception {
		CommunityActivity activity = community();
		activity.findViewById(R.id.community_right_rb).performClick();
		idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.go_with_viewpager);
		// The go-with pager holds three pages.
		assertEquals(3, pager.getAdapter().getCount());
		activity.findViewById(R.id.hot_go_with_table).performClick();
		idle();
		// The hot tab selects page 1, shows its marker and hides the latest tab's marker.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.hot_point).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.latest_point).getVisibility());
		// a swipe back to the first page, then the hot tab again
		pager.setCurrentItem(0);
		activity.findViewById(R.id.hot_go_with_table).performClick();
		idle();
		assertEquals(1, pager.getCurrentItem());
		ListView hot = (ListView) pager.getChildAt(1);
		// The hot list holds seven rows, and the first row's author, route and counts are checked
		// below.
		assertEquals(7, hot.getAdapter().getCount());
		View row = hot.getAdapter().getView(0, null, hot);
		assertEquals("热门结伴", ((TextView) row.findViewById(R.id.author_name)).getText().toString());
		assertEquals("洛杉矶-纽约-火星-月球一日游", ((TextView) row.findViewById(R.id.destination_address)).getText().toString());
		assertEquals("邀请3人", ((TextView) row.findViewById(R.id.invite_people_num)).getText().toString());
		assertEquals("13人响应", ((TextView) row.findViewById(R.id.responce_people_num)).getText().toString());

		// Clicking a row at position 2 opens the go-with detail screen.
		hot.performItemClick(row, 2, 2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoWithDetailActivity.class.getName(), intent.getComponent().getClassName());
		Activity detail = Robolectric.buildActivity(GoWithDetailActivity.class, intent).setup().get();
		assertEquals("结伴详情", ((TextView) detail.findViewById(R.id.second_title_text)).getText().toString());
	}

	@Test
	public void aboutPage() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_about_tv).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(SettingAboutAppActivity.class.getName(), intent.getComponent().getClassName());
		Activity about = Robolectric.buildActivity(SettingAboutAppActivity.class, intent).setup().get();
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.second_title_text)).getText().toString());
		// The back button in the title bar finishes the about screen.
		about.findViewById(R.id.layout_back_button).performClick();
		assertTrue(about.isFinishing());
	}
}
