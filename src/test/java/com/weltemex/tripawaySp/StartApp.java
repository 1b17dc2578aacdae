/*
 * Loads a StubServer from stubs/server/data.json, starts the app's launcher activity under
 * Robolectric with native graphics, and saves what it draws as target/start.png. The launcher
 * class comes from the package manager's launch intent, so it follows the manifest. The server is
 * stopped at the end.
 */
package com.weltemex.tripawaySp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.StubServer;

/**
 * The start: the stand-in server on stubs/server/data.json, the manifest's launcher activity,
 * and its screen saved as target/start.png (Robolectric is the app's host here).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(new File("stubs/server/data.json"));
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
		View root = activity.getWindow().getDecorView();
		// The decor view has a real size only because setup() has already run layout.
		// Bitmap.createBitmap rejects a width or height of zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("start: " + screen.getSimpleName() + " shown, saved target/start.png");
		server.stop();
	}
}
