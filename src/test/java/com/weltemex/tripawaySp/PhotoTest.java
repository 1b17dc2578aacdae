/*
 * Shared helpers for the certification screen tests. They write real PNG files, feed them back as
 * album or camera results, fill text fields, find photo slots and wait for the next screen. A pick
 * clicks the slot, chooses the album in the latest dialog and answers the pick intent with the
 * file's Uri. photos() waits for exactly one new toast per slot, so each upload finishes before
 * the next one starts. Native graphics mode makes Bitmap hold and encode real pixels, so each
 * written file has its own content.
 */
package com.weltemex.tripawaySp;

import static org.junit.Assert.assertEquals;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.json.JSONObject;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Base of the certification tests: pictures from the album or the camera, typing, the next screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class PhotoTest extends AppTest {
	/**
	 * Counts the PNGs written in this JVM; each count shifts the blue channel, so the next image
	 * differs from the last.
	 */
	private static int colour;

	/** A small PNG written to the file, a new colour each time (so a new key). */
	Uri png(File file) throws Exception {
		// Creates missing parent folders, because a camera output path may point into a folder
		// that does not exist yet.
		file.getParentFile().mkdirs();
		// A 40 by 30 bitmap filled with one colour, compressed losslessly at quality 100.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(10, 20, ++colour * 7));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(file);
	}

	/** Picks a picture from the album for the photo slot behind the view. */
	void pick(Activity activity, int viewId) throws Exception {
		pick(activity, activity.findViewById(viewId));
	}

	void pick(Activity activity, View view) throws Exception {
		view.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_pic_album).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, intent.getAction());
		// A fresh temp file per pick, so a later pick never overwrites the source of an earlier
		// upload.
		Uri uri = png(File.createTempFile("pick", ".png"));
		// Delivers the result as if the album returned it, which runs the activity's result
		// handling with the picked Uri.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** Opens the camera for the photo slot behind the view, which writes its picture; returns its intent. */
	Intent camera(Activity activity, View view) throws Exception {
		// Storage is marked mounted before the click, because the camera path writes to external
		// storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the media scanner, which starting the camera asks for the uri of its file:// output
		ContentProvider scanner = new ContentProvider() {
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle out = new Bundle();
				// Answers any call with a file Uri for the path passed as arg.
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return out;
			}

			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		// The provider is attached and registered under the media store authority, so resolver
		// calls made while starting the camera reach it.
		scanner.attachInfo(activity, info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, scanner);
		view.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_pic_camera).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The camera's output Uri is read from the intent's first clip data item. A PNG is written
		// at its path, so the file exists when the result is handled.
		Uri output = intent.getClipData().getItemAt(0).getUri();
		png(new File(output.getPath()));
		return intent;
	}

	void photos(Activity activity, int... viewIds) throws Exception {
		// Resolves each id to its view and picks in the order given.
		for (int viewId : viewIds) {
			photos(activity, activity.findViewById(viewId));
		}
	}

	/** Picks a picture for each photo slot and waits for its upload. */
	void photos(Activity activity, View... views) throws Exception {
		for (View view : views) {
			// The target is one more than the current count, so the wait ends at the first toast
			// after this pick, and that toast must be the upload success.
			int toasts = ShadowToast.shownToastCount() + 1;
			pick(activity, view);
			waitFor(() -> ShadowToast.shownToastCount() == toasts);
			assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		}
	}

	/** The view of the n-th added photo slot. */
	View slot(Activity activity, int n, int id) {
		// Slots are the children of the upload layout in the order they were added; n counts from
		// zero.
		return ((ViewGroup) activity.findViewById(R.id.upload_photo_layout)).getChildAt(n).findViewById(id);
	}

	void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	JSONObject identity(String userId) {
		return server.find("identities", "userId", userId);
	}

	/** Waits for the activity to start the screen and returns its intent. */
	Intent next(Activity activity, Class<?> screen) throws Exception {
		// The peek leaves the intent queued, so the get that follows returns the same intent.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
